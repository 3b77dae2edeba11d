/*
 * Connects to an IMAP mailbox on a background thread, finds messages from one fixed sender that
 * still lack a chosen flag, turns each into an EmailMessage and hands the list to an INauta
 * callback on the UI thread. doInBackground opens the store and INBOX, searches, and calls
 * fetchMessage for each hit. fetchMessage reads the text through the recursive getContentMessage,
 * appends it to messagesForRobot and then flags the message on the server. onPostExecute reads
 * messagesForRobot and code, which doInBackground filled, so results reach the callback only after
 * the background work ends. The UNREAD_MESSAGE and RETRIEVE_AND_DELETE_NAUTA preferences switch
 * the search flag and deletion.
 */
package com.zalmerel.topup.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.zalmerel.topup.logic.impl.INauta;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;

/**
 * Asynchronous mail task.
 *
 */
public class ReadingMessageTask extends AsyncTask<String, String, Boolean> {

    private IMAPStore store;
    private IMAPFolder inbox;
    private Session imapSession;
    private Context context;

    private String user;
    private String pass;
    private INauta callback;
    private Boolean wait;
    /**
     * Filled by fetchMessage during doInBackground and read in onPostExecute; AsyncTask runs these
     * in that order, so the list is complete when the callback sees it.
     */
    private ArrayList<EmailMessage> messagesForRobot;
    /**
     * Status passed to the callback: stays 200 on success and is set to 500 by each catch in
     * doInBackground.
     */
    private Integer code = 200;

    public ReadingMessageTask(Context context, String user, String pass, INauta callback, Boolean wait) {

        this.user = user;
        this.pass = pass;
        this.wait = wait;
        this.messagesForRobot = new ArrayList<>();
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /*
    * Opens the inbox and collects the pending messages from the robot sender.
    * */
    @Override
    protected Boolean doInBackground(String... values) {

        try {

            Properties props = new Properties();
            props.put("mail.imap.host", "imap.nauta.cu");
            props.put("mail.imap.port", 143);
            props.put("mail.imap.starttls.enable", true);
            // Timeouts are in milliseconds, so 200000 allows 200 seconds for connecting and for
            // each read.
            props.put("mail.imap.connectiontimeout", 200000);
            props.put("mail.imap.connectionpooltimeout", 200000);
            props.put("mail.imap.timeout", 200000);
            props.put("mail.imap.compress.enable", true);

            Log.e(ReadingMessageTask.class.getName(), "Conectando...");
            // getDefaultInstance returns the process-wide default Session; once that exists, props
            // passed on later calls are ignored, so changes to these values apply only if this is
            // the first call.
            imapSession = Session.getDefaultInstance(props);
            store = (IMAPStore) imapSession.getStore("imap");

            if (!store.isConnected()) {

                store.connect(this.user, this.pass);
            }

            inbox = (IMAPFolder) store.getFolder("INBOX");
            // READ_WRITE is needed because fetchMessage changes flags and close(true) expunges.
            inbox.open(Folder.READ_WRITE);

            boolean unreadMessage = Preferences.getBooleanPreference(context, "UNREAD_MESSAGE", false);

            Log.e(ReadingMessageTask.class.getName(), "++++ " + String.valueOf(unreadMessage));

            // With UNREAD_MESSAGE true the search keeps messages without SEEN; with false, the
            // default, it keeps messages without FLAGGED, since a FlagTerm built with false
            // matches messages where the flag is not set.
            Flags seen = new Flags(unreadMessage ? Flags.Flag.SEEN : Flags.Flag.FLAGGED);
            FlagTerm unseenFlagTerm = new FlagTerm(seen, false);

            FromStringTerm senderTerm = new FromStringTerm("no-reply@robot.example");
            // Both terms must match: the flag is unset and the From header contains the sender
            // string.
            AndTerm andTerm = new AndTerm(unseenFlagTerm, senderTerm);
            Message[] arrayMessages = inbox.search(andTerm);

            Log.e(ReadingMessageTask.class.getName(), "Mensajes a procesar: " + arrayMessages.length);

            // An empty search result skips the loop and leaves messagesForRobot empty, which still
            // counts as success.
            for (int i = 0; i < arrayMessages.length; i++) {

                Message message = arrayMessages[i];
                fetchMessage(message);
            }

            // compareToDate gets m2 before m1, so the list ends up in the reverse of that method's
            // order.
            Collections.sort(messagesForRobot, (m1, m2) -> Utils.compareToDate(m2.date,m1.date));

            // close(true) expunges, which removes for good the messages fetchMessage marked
            // DELETED; with false they would only stay flagged.
            inbox.close(true);
            store.close();
        }
        catch (NoClassDefFoundError no) {

            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to
            // turn a missing mail class into a false result.
            no.printStackTrace();
            // Each failure returns false with code 500, and flags already stored on earlier
            // messages stay set on the server.
            code = 500;
            return false;
        } catch (NoSuchProviderException nsp) {

            nsp.printStackTrace();
            code = 500;
            return false;
        } catch (MessagingException messager) {

            messager.printStackTrace();
            code = 500;
            return false;
        } catch (IOException io) {

            io.printStackTrace();
            code = 500;
            return false;
        }

        return true;
    }

    /*
    * Last method to be executed when an instance of callback is available to receive the parameters.
    * */
    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        try {

            if (this.callback != null) {

                HashMap<String, Object> params = new HashMap<>();
                // On failure the callback gets a new empty list, not the partly filled
                // messagesForRobot.
                params.put("body", result ? this.messagesForRobot : new ArrayList<>());
                params.put("message", result ? "Ok" : "Error");
                params.put("code", this.code);
                this.callback.getResult(result, params);
            }

            Log.e(ReadingMessageTask.class.getName(), "----- Revisión terminada -----");
        }
        catch (NullPointerException npe) {

        }
        catch (IllegalStateException ise) {

        }
    }

    /**
     * Sets convenient flags and sends it to the main routine.
     *
     * @param message The email object.
     * @throws MessagingException
     * @throws IOException
     */
    public void fetchMessage(Message message) throws MessagingException, IOException {

        Log.e(ReadingMessageTask.class.getName(), "################################");
        Log.e(ReadingMessageTask.class.getName(), "Asunto: " + message.getSubject());
        Log.e(ReadingMessageTask.class.getName(), "From: " + message.getFrom()[0].toString());
        Log.e(ReadingMessageTask.class.getName(), "Tamaño: " + message.getSize());

        // Messages of 1024000 bytes or more are logged and not collected, but they are still
        // flagged below, so a SEEN-based search will not return them again. getSize returns -1
        // when the size is unknown, which passes this check.
        if (message.getSize() < 1024000) {

            EmailMessage tunedMessage = new EmailMessage();
            tunedMessage.title = message.getSubject();
            tunedMessage.body = getContentMessage(message);
            // getReceivedDate returns null when the server gives no date; the sort in
            // doInBackground compares this value.
            tunedMessage.date = message.getReceivedDate();

            this.messagesForRobot.add(tunedMessage);
        } else {

            Log.e(ReadingMessageTask.class.getName(), "El mensaje tiene un tamaño mayor al permitido");
        }
        Log.e(ReadingMessageTask.class.getName(), "################################");

        Flags flags = new Flags();

        // When RETRIEVE_AND_DELETE_NAUTA is true, DELETED is set along with SEEN; removal happens
        // when doInBackground closes the folder with expunge.
        Boolean deleteMessages = Preferences.getBooleanPreference(context, "RETRIEVE_AND_DELETE_NAUTA", false);

        if (deleteMessages) {

            flags.add(Flags.Flag.DELETED);
        }

        flags.add(Flags.Flag.SEEN);

        // setFlags with true adds these flags and leaves any existing ones in place.
        message.setFlags(flags, true);
    }

    /**
     * This method is responsible for extracting message parts.
     *
     * @param message
     * @return The body content.
     * @throws IOException
     * @throws MessagingException
     */
    public String getContentMessage(Part message) throws IOException, MessagingException {

        String contentMessage = "";
        // Walks the MIME tree: in a multipart, each non-attachment part is read recursively and
        // replaces contentMessage, so the last such part wins; for example text/plain followed by
        // text/html yields the HTML text. Attachments are only logged, and a multipart with no
        // readable part returns an empty string.
        if (message.getContent() instanceof Multipart) {

            Multipart multipart = (Multipart) message.getContent();

            for (int i = 0; i < multipart.getCount(); i++) {

                BodyPart bodyPart = multipart.getBodyPart(i);
                String disposition = bodyPart.getDisposition();

                if (disposition != null && (disposition.equalsIgnoreCase(Part.ATTACHMENT))) {

                    Log.e(ReadingMessageTask.class.getName(), "Mail have some attachment");

                    DataHandler handler = bodyPart.getDataHandler();
                    Log.e(ReadingMessageTask.class.getName(), "File name: " + handler.getName());
                } else {

                    contentMessage = getContentMessage(bodyPart);
                }
            }
        } else {

            // A single-part message's content object is turned into a string with toString; for
            // text parts that is the decoded text.
            contentMessage = message.getContent().toString();
        }

        return contentMessage;
    }
}
