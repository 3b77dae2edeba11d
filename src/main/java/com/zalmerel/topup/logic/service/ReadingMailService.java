/*
 * Connects to an IMAP mailbox with the account from Utils.getNauta, finds messages from one fixed
 * sender, and turns those received in the current week into EmailMessage objects that are routed
 * to the application controller. onHandleIntent clears the shared messagesForRobot list and calls
 * readyToMail. readyToMail searches the inbox and passes each hit to fetchMessage, which builds
 * the EmailMessage, keeps it only if it passes the week check and flags it on the server.
 * readyToMail then sorts the list, closes the mailbox and dispatches each message by subject.
 * fetchMessage uses getContentMessage to flatten the body to text, and isWeekDateRange with
 * isBelongsToRange for the date filter.
 */
package com.zalmerel.topup.logic.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.controller.ControllerManager;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.task.ReadingMessageTask;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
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
 * IntentService handles queued intents one at a time on a single worker thread, so runs of
 * readyToMail in this service never overlap on the shared list.
 */
public class ReadingMailService extends IntentService {

    private Session imapSession;
    private IMAPStore store;
    private IMAPFolder inbox;
    /**
     * Filled by fetchMessage during a run and read at the end of readyToMail; the field outlives
     * one intent, hence the clear in onHandleIntent.
     */
    List<EmailMessage> messagesForRobot = new ArrayList<>();
    /**
     * Starts at 200 and is set to 500 by any of the catch blocks in readyToMail.
     */
    private Integer code = 200;


    public ReadingMailService() {
        // The name passed to IntentService becomes the name of its worker thread.
        super(ReadingMailService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without this, messages from the previous intent would be dispatched and notified again.
        messagesForRobot.clear();
        readyToMail();

    }

    private void readyToMail() {
        Nauta nauta = Utils.getNauta(getBaseContext());
        try {

            // JavaMail timeouts are in milliseconds, so 200000 is 200 seconds; STARTTLS upgrades
            // the plain connection on port 143 to TLS.
            Properties props = new Properties();
            props.put("mail.imap.host", "imap.nauta.cu");
            props.put("mail.imap.port", 143);
            props.put("mail.imap.starttls.enable",true);
            props.put("mail.imap.connectiontimeout", 200000);
            props.put("mail.imap.connectionpooltimeout", 200000);
            props.put("mail.imap.timeout", 200000);
            props.put("mail.imap.compress.enable", true);


            Log.e(ReadingMessageTask.class.getName(), "Conectando...");
            // getDefaultInstance returns the process-wide default session, so the properties given
            // on its first call are the ones that stay in effect.
            imapSession = Session.getDefaultInstance(props);
            store = (IMAPStore) imapSession.getStore("imap");
            if (!store.isConnected())
                store.connect(nauta.email, nauta.password);

            inbox = (IMAPFolder) store.getFolder("INBOX");
            // Read-write access is required because fetchMessage sets SEEN and, optionally,
            // DELETED on each message.
            inbox.open(Folder.READ_WRITE);

            // With the UNREAD_MESSAGE preference on, the search flag is SEEN, otherwise FLAGGED;
            // because the FlagTerm below tests for false, the search matches messages without that
            // flag.
            Flags seen = new Flags(Preferences.getBooleanPreference(getBaseContext(), "UNREAD_MESSAGE",false ) ? Flags.Flag.SEEN : Flags.Flag.FLAGGED);
            FlagTerm unseenFlagTerm = new FlagTerm(seen,false);
            Log.e(ReadingMessageTask.class.getName(), "---- "+String.valueOf(Preferences.getBooleanPreference(getBaseContext(), "UNREAD_MESSAGE",false )));
            // FromStringTerm matches when the From header contains this string, so it only narrows
            // the search to one sender.
            FromStringTerm from = new FromStringTerm("no-reply@robot.example");

            AndTerm andTerm = new AndTerm(unseenFlagTerm, from);

            Message[] messages = inbox.search(andTerm);
            Log.e(ReadingMessageTask.class.getName(), "Mensajes a procesar: " + messages.length);
            for (Message message : messages) {
                fetchMessage(message);
            }

            // The lambda names its parameters in reverse, so compareToDate gets the second element
            // first, which inverts the order compareToDate defines.
            Collections.sort(messagesForRobot, (o2, o1) -> Utils.compareToDate(o1.date,o2.date));

            // Closing with expunge true removes the messages that fetchMessage flagged DELETED.
            // The list is already built, so the dispatch below needs no open connection.
            inbox.close(true);
            store.close();

            IControllerManager controllerManager = ControllerManager.Instance(getBaseContext());
            IApplicationController iApplicationController = controllerManager.getApplicationController();
            BaseApplication baseApplication = (BaseApplication)getApplication();
            // Routing tests the subject as a substring and the first match wins: a title
            // containing both phrases goes to OnMailRecharge. Any other title is only stored.
            for (EmailMessage emailMessage: messagesForRobot){
                Log.e(MainActivity.class.getName(), "Subject: "+emailMessage.title);
                Log.e(MainActivity.class.getName(), "Body: "+emailMessage.body);
                if (emailMessage.title.contains("Informe de Recarga")){
                    // Process mail message
                    iApplicationController.OnMailRecharge(emailMessage, nauta.email,baseApplication.getSession());
                }else if(emailMessage.title.contains("Reporte de Recargas")){
                    // Process Recharge Report
                    iApplicationController.OnMailReportRecharge(emailMessage, nauta.email,baseApplication.getSession());
                }else{
                    // Save Only
                    iApplicationController.addMail(emailMessage);
                }
            }

            // The vibration and the notification fire only when at least one message passed the
            // week filter.
            if (!messagesForRobot.isEmpty()){
                Log.e(ReadingMailService.class.getName(), "Size: "+messagesForRobot.size());
                controllerManager.getSystemController().vibrate(2000,this);
                baseApplication.onStartNotification(MainActivity.class, false,false, "Topup ha actualizado tu recargas!!!","");

            }else{
                Log.e(ReadingMailService.class.getName(), "Size: "+messagesForRobot.size());

            }


        } catch (NoSuchProviderException e) {
            // NoSuchProviderException extends MessagingException, so it must be caught before the
            // broader clause to be reached.
            e.printStackTrace();
            code = 500;
        } catch (MessagingException e) {
            e.printStackTrace();
            code = 500;
        } catch (IOException e) {
            e.printStackTrace();
            code = 500;
        }
    }

    @SuppressWarnings("Since15")
    public void fetchMessage(Message message) throws MessagingException, IOException {

        Log.e(ReadingMessageTask.class.getName(), "################################");
        Log.e(ReadingMessageTask.class.getName(), "Asunto: " + message.getSubject());
        Log.e(ReadingMessageTask.class.getName(), "From: " + message.getFrom()[0].toString());
        Log.e(ReadingMessageTask.class.getName(), "Tamaño: " + message.getSize());

        // The limit is in bytes: a 500000-byte message is parsed, a 2000000-byte one is skipped.
        // getSize returns -1 when the size is unknown, which passes this check.
        if (message.getSize() < 1024000) {

            EmailMessage emailMessage = new EmailMessage();
            emailMessage.title = message.getSubject();
            emailMessage.body = getContentMessage(message);
            emailMessage.date = message.getReceivedDate();

            if (isWeekDateRange(emailMessage.date))
                messagesForRobot.add(emailMessage);
        } else {
            Log.e(ReadingMessageTask.class.getName(), "El mensaje tiene un tamaño mayor al permitido");
        }
        Log.e(ReadingMessageTask.class.getName(), "################################");

        Flags flags = new Flags();
        Boolean isDelete = Preferences.getBooleanPreference(getBaseContext(), "RETRIEVE_AND_DELETE_NAUTA", false);
        if (isDelete)
        flags.add(Flags.Flag.DELETED);
        flags.add(Flags.Flag.SEEN);
        // With true, setFlags adds the flags to those already set. The DELETED flag only takes
        // effect when readyToMail closes the folder with expunge.
        message.setFlags(flags, true);
    }


    /**
     * Recurses through nested multiparts and logs attachments without reading them. Each
     * non-attachment part overwrites result, so the last one wins: text/plain followed by
     * text/html returns the HTML. An empty multipart returns "", and a non-multipart part returns
     * its content's toString.
     */
    public String getContentMessage(Part message) throws IOException, MessagingException {

        String result = "";

        if (message.getContent() instanceof Multipart) {
            Multipart multiPart = (Multipart) message.getContent();

            for (int i = 0; i < multiPart.getCount(); i++) {
                BodyPart part = multiPart.getBodyPart(i);
                String disposition = part.getDisposition();
                if (disposition != null && disposition.equalsIgnoreCase(Part.ATTACHMENT)) {
                    Log.e(ReadingMessageTask.class.getName(), "Mail have some attachment");

                    DataHandler handler = part.getDataHandler();
                    Log.e(ReadingMessageTask.class.getName(), "File name: " + handler.getName());

                } else {
                    result = getContentMessage(part);
                }
            }
        } else {
            result = message.getContent().toString();
        }

        return result;
    }

    /**
     * The week bounds come from Utils.firstDayOfWeek and lastDayOfWeek; both ends are inclusive.
     */
    private Boolean isWeekDateRange(Date date) {
        Date initial = Utils.firstDayOfWeek();
        Date last = Utils.lastDayOfWeek();
        return isBelongsToRange(date, initial, last);
    }

    /**
     * Only the message date is passed through convertUtcToLocalDate; the bounds are used as given.
     */
    private Boolean isBelongsToRange(Date date, Date initial, Date last) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(Utils.convertUtcToLocalDate(date));

        GregorianCalendar min = new GregorianCalendar();
        min.setTime(initial);

        GregorianCalendar max = new GregorianCalendar();
        max.setTime(last);

        // Year*1000 plus day-of-year (at most 366) gives a key that orders by calendar day and
        // ignores the time. Day 360 of year Y gives Y*1000+360, which sorts before (Y+1)*1000+2
        // for day 2 of the next year.
        if (c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) >= min.get(Calendar.YEAR) * 1000 + min.get(Calendar.DAY_OF_YEAR) &&
                c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) <= max.get(Calendar.YEAR) * 1000 + max.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }
}
