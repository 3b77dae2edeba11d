/*
 * Sends one text email over SMTP on a background thread and reports the outcome to an INauta
 * callback. The constructor stores credentials, recipient, subject, body and an optional nonce.
 * doInBackground builds a session, connects with those credentials, wraps the body as one inline
 * UTF-8 plain-text part in a multipart/mixed message and sends it to the single destination
 * address. After the connect attempt, a finally block closes the transport on every path.
 * onPostExecute then passes result, code and a message text to the callback.
 */
package com.zalmerel.topup.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;
import com.zalmerel.topup.logic.impl.INauta;
import com.zalmerel.topup.persistence.domain.EmailMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Asynchronous mail service sender
 *
 */
public class SendingMessageTask extends AsyncTask<Void, String, Boolean> {

    private String user;
    private String pass;
    private INauta callback;
    Context context;
    private String destination;
    private String subject;
    private String body;
    /**
     * An empty string sends no Nonce header; a null value fails at isEmpty, lands in the generic
     * catch and gives a false result.
     */
    private String nonce;

    private Session smtpSession;
    private SMTPTransport smtpTransport;
    private ArrayList<EmailMessage> messagesForRobot;
    /**
     * Stays 200 unless a catch in the send block sets it to 500.
     */
    private Integer code = 200;

    public SendingMessageTask(Context context, String user, String pass, String subject, String body, String destination, INauta callback, String nonce) {

        this.context = context;
        this.user = user;
        this.pass = pass;
        this.subject = subject;
        this.body = body;
        this.destination = destination;
        this.nonce = nonce;
        this.messagesForRobot = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void[] values) {

        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.nauta.cu");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // Port 25 with STARTTLS enabled; auth true makes connect log in with user and pass. Both
        // timeouts are 200000 ms, 200 seconds.
        props.put("mail.smtp.port", 25);
        props.put("mail.smtp.timeout", 200000);
        props.put("mail.smtp.connectiontimeout", 200000);

        // getInstance builds a new Session on each run, so these props always apply.
        this.smtpSession = Session.getInstance(props);
        Log.e(SendingMessageTask.class.getName(), "Sesion SMTP iniciada");

        try {

            this.smtpTransport = (SMTPTransport) smtpSession.getTransport("smtp");
        } catch (NoSuchProviderException nsp) {

            Log.e(SendingMessageTask.class.getName(), "catch 0: " + nsp.toString());
            // This early return leaves code at 200, so the callback can get false together with
            // code 200.
            return false;
        }

        try {

            smtpTransport.connect(this.user, this.pass);
            SMTPMessage message = new SMTPMessage(smtpSession);
            // The display name is the user string itself; this constructor can throw
            // UnsupportedEncodingException, handled below.
            message.setFrom(new InternetAddress(user, user));
            message.setSubject(subject);

            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            String format = "plain";

            // The body goes out as text/plain in UTF-8, a single inline part inside a
            // multipart/mixed container.
            mimeBodyPart.setText(this.body, "UTF-8", format);
            mimeBodyPart.setDisposition(MimeBodyPart.INLINE);
            // Set after setText so the transfer encoding stays fixed at 7bit instead of being
            // chosen by JavaMail when headers are updated before sending.
            mimeBodyPart.setHeader("Content-Transfer-Encoding", "7bit");

            Multipart mimeMultipart = new MimeMultipart("mixed");
            mimeMultipart.addBodyPart(mimeBodyPart);

            message.setContent(mimeMultipart);

            if (!this.nonce.isEmpty()) {

                message.setHeader("Nonce", this.nonce);
            }

            // Recipients come only from this address array; the message itself gets no To header.
            smtpTransport.sendMessage(message, new Address[]{new InternetAddress(destination)});

        } catch (NoClassDefFoundError no) {

            // NoClassDefFoundError is an Error, so the Exception catch below would not see it.
            no.printStackTrace();
            code = 500; // System internal error
            return false;
        } catch (MessagingException messager) {

            Log.e(SendingMessageTask.class.getName(), "catch 1: " + messager.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 1: " + "Error al conectarse con Nauta. Inténtelo más tarde.");
            code = 500; // System internal error
            return false;
        } catch (UnsupportedEncodingException unencoding) {

            Log.e(SendingMessageTask.class.getName(), "catch 2: " + unencoding.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 2: " + "Error en el envío. Codificación no soportada.");
            code = 500; // System internal error
            return false;
        } catch (Exception e) {

            // Catches anything else thrown in the block, such as the NullPointerException from a
            // null nonce.
            Log.e(SendingMessageTask.class.getName(), "catch 3: " + e.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 3: " + "Error al conectarse con Nauta. Inténtelo más tarde.");
            code = 500; // System internal error
            return false;
        } finally {

            try {
                // Runs on success and after each catch above, so the connection is closed before
                // any result is returned.
                smtpTransport.close();
            } catch (MessagingException close) {
                Log.e(SendingMessageTask.class.getName(), "close: " + close.toString());
            }
        }

        smtpTransport.addTransportListener(new TransportListener() {

            @Override
            public void messageDelivered(TransportEvent transportEvent) {

                    Log.e(SendingMessageTask.class.getName(), "messageDelivered: Confirmación enviada");
            }

            @Override
            public void messageNotDelivered(TransportEvent transportEvent) {

                Log.e(SendingMessageTask.class.getName(), "messageNotDelivered: No se envió... " + transportEvent.getMessage());
            }

            @Override
            public void messagePartiallyDelivered(TransportEvent transportEvent) {

                Log.e(SendingMessageTask.class.getName(), "messagePartiallyDelivered: Parcialmente enviado..." + transportEvent.getMessage());
            }
        });

        return true;
    }

    /*
    * Send a message to the View
    * */
    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        try {

            if (this.callback != null) {

                HashMap<String, Object> params = new HashMap<>();
                // Uses the same keys as ReadingMessageTask, message, body and code, so one
                // callback shape serves both tasks.
                params.put("message", result ? "Mesage enviado" : "Error al enviar mensaje");
                params.put("body", result ? this.messagesForRobot : new ArrayList<>());
                params.put("code", this.code);
                this.callback.getResult(result, params);
            }
        }
        catch (IllegalStateException ise) {

        }
    }
}
