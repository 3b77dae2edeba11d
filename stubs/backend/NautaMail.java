/*
 * Stand-in for the Nauta mail servers the app reaches in Nauta mode (SendingMessageTask: SMTP
 * smtp.nauta.cu:25; ReadingMessageTask and ReadingMailService: IMAP imap.nauta.cu:143), and for
 * the recharge robot behind the command mailbox. GreenMail serves both protocols on 127.0.0.1;
 * stubs/hosts, given to the app's JVM as -Djdk.net.hosts.file, maps both host names there.
 *
 * The robot is part of the backend stand-in: each "make <digest> <offerId> 161 <price>" mail that
 * reaches ROBOT_MAILBOX (the recipients in its body, separated by spaces; the Nonce header) is
 * checked against the e-mail token of the account behind the sender's Nauta mailbox (HMAC-SHA256
 * hex of the nonce keyed with the token, as Utils.getKeyedDigest makes it), performed in the
 * backend's store (BackendStore.sendTopups) and answered from ROBOT_SENDER with an "Informe de
 * Recarga" (credit in the first <b>, one table row per recharge: UTC date, offer, destination,
 * transaction, status, message). A bad digest, a reused nonce or an unknown sender is refused
 * with a "Recarga rechazada" mail and nothing is performed. report() mails the day's
 * "Reporte de Recargas" (<h4>Total: n / Exitosas: n / Crédito: n</h4> and the same table).
 *
 * Run alone (with the backend): mvn -q -B test-compile exec:java -Dexec.mainClass=backend.NautaMail -Dexec.classpathScope=test
 * In a test: NautaMail mail = NautaMail.start(server.store()); ... mail.stop();
 */
package backend;

import com.icegreen.greenmail.store.FolderListener;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class NautaMail {

    public static final String HOST = "127.0.0.1";
    public static final int SMTP_PORT = 25;
    public static final int IMAP_PORT = 143;

    /** Where the app's command mails go (its "cloud mailing" address). */
    public static final String ROBOT_MAILBOX = "recargas@robot.example";
    /** The sender of the robot's answers, the one the app's readers look for. */
    public static final String ROBOT_SENDER = "no-reply@robot.example";

    // Seeded Nauta mailboxes and the backend account each one recharges for (named in README).
    public static final String NAUTA_EMAIL = "ana@nauta.cu";
    public static final String NAUTA_PASSWORD = "ana-nauta";
    public static final String CHILD_NAUTA_EMAIL = "luis@nauta.cu";
    public static final String CHILD_NAUTA_PASSWORD = "luis-nauta";

    private final GreenMail greenMail;
    private final BackendStore store;
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final Session session = Session.getInstance(new Properties());

    public NautaMail(BackendStore store) {
        this.store = store;
        this.greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(IMAP_PORT, HOST, ServerSetup.PROTOCOL_IMAP)});
    }

    public static NautaMail start(BackendStore store) throws Exception {
        return new NautaMail(store).start();
    }

    public NautaMail start() throws Exception {
        greenMail.start();
        greenMail.setUser(ROBOT_MAILBOX, ROBOT_MAILBOX, "robot");
        account(NAUTA_EMAIL, NAUTA_PASSWORD, BackendStore.RESELLER_EMAIL);
        account(CHILD_NAUTA_EMAIL, CHILD_NAUTA_PASSWORD, BackendStore.CHILD_EMAIL);
        MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(robot());
        inbox.addListener(new FolderListener() {
            @Override
            public void added(int msn) {
                readCommands(inbox);
            }

            @Override
            public void expunged(int msn) {
            }

            @Override
            public void flagsUpdated(int msn, jakarta.mail.Flags flags, Long uid) {
            }

            @Override
            public void mailboxDeleted() {
            }
        });
        return this;
    }

    public void stop() {
        greenMail.stop();
    }

    /** A Nauta mailbox whose commands recharge for the backend user. */
    public void account(String nautaEmail, String password, String backendUser) {
        greenMail.setUser(nautaEmail, nautaEmail, password);
        accounts.put(nautaEmail, backendUser);
    }

    private GreenMailUser robot() {
        return greenMail.getManagers().getUserManager().getUser(ROBOT_MAILBOX);
    }

    // ---- the robot ----

    private synchronized void readCommands(MailFolder inbox) {
        for (StoredMessage stored : inbox.getMessages()) {
            if (stored.isSet(jakarta.mail.Flags.Flag.SEEN)) continue;
            stored.setFlag(jakarta.mail.Flags.Flag.SEEN, true);
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                stored.getMimeMessage().writeTo(raw);
                command(new MimeMessage(session, new ByteArrayInputStream(raw.toByteArray())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void command(MimeMessage mail) throws Exception {
        String from = ((InternetAddress) mail.getFrom()[0]).getAddress().toLowerCase(Locale.ROOT);
        String[] words = mail.getSubject() == null ? new String[0] : mail.getSubject().trim().split("\\s+");
        String[] nonce = mail.getHeader("Nonce");
        BackendStore.User user = accounts.containsKey(from) ? store.user(accounts.get(from)) : null;
        if (user == null) {
            answer(from, "Recarga rechazada", "<p>El buzón " + from + " no está asociado a ninguna cuenta.</p>");
            return;
        }
        if (words.length != 5 || !words[0].equals("make") || nonce == null || !nonces.add(from + " " + nonce[0])
                || !words[1].equals(digest(user.emailToken, nonce[0]))) {
            answer(from, "Recarga rechazada", "<p>Comando no válido: la firma no corresponde al token de la cuenta.</p>");
            return;
        }
        List<String> recipients = new ArrayList<>();
        for (String r : text(mail).trim().split("\\s+")) {
            if (!r.isEmpty()) recipients.add(r);
        }
        int before = store.topups().size();
        try {
            store.sendTopups(user, Long.valueOf(words[2]), Long.valueOf(words[3]), Double.valueOf(words[4]), recipients);
        } catch (BackendStore.Refused | NumberFormatException e) {
            answer(from, "Recarga rechazada", "<p>" + e.getMessage() + "</p>");
            return;
        }
        List<BackendStore.Topup> made = store.topups();
        answer(from, "Informe de Recarga", "<p>Su crédito actual es: <b>" + user.credit + "</b></p>"
                + table(made.subList(before, made.size())));
    }

    /** The day's recharges of the Nauta mailbox's account, mailed as "Reporte de Recargas". */
    public void report(String nautaEmail) throws Exception {
        BackendStore.User user = store.user(accounts.get(nautaEmail));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String today = day.format(new java.util.Date());
        List<BackendStore.Topup> list = new ArrayList<>();
        int success = 0;
        for (BackendStore.Topup t : store.topups()) {
            if (t.userId.equals(user.id) && day.format(new java.util.Date(t.created)).equals(today)) {
                list.add(t);
                if (t.status == BackendStore.TOPUP_SUCCESS) success++;
            }
        }
        answer(nautaEmail, "Reporte de Recargas", "<h4>Total: " + list.size() + " / Exitosas: " + success
                + " / Crédito: " + user.credit + "</h4>" + table(list));
    }

    private static String table(List<BackendStore.Topup> topups) {
        SimpleDateFormat utc = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder html = new StringBuilder("<table><tr><th>Fecha</th><th>Oferta</th><th>Destino</th>"
                + "<th>Transacción</th><th>Estado</th><th>Mensaje</th></tr>");
        for (BackendStore.Topup t : topups) {
            html.append("<tr><td>").append(utc.format(new java.util.Date(t.created))).append("</td><td>").append(t.name)
                    .append("</td><td>").append(t.destination).append("</td><td>").append(t.transactionId)
                    .append("</td><td>").append(t.status).append("</td><td>").append(t.statusMessage).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    /** Delivers an HTML mail from ROBOT_SENDER to the Nauta mailbox (answers and notices). */
    public void answer(String to, String subject, String html) throws Exception {
        MimeMessage reply = new MimeMessage(session);
        reply.setFrom(new InternetAddress(ROBOT_SENDER));
        reply.setRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        reply.setSubject(subject, "UTF-8");
        reply.setSentDate(new java.util.Date());
        reply.setContent("<html><body>" + html + "</body></html>", "text/html; charset=UTF-8");
        reply.saveChanges();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        reply.writeTo(raw);
        GreenMailUser user = greenMail.getManagers().getUserManager().getUser(to);
        if (user != null) {
            user.deliver(new jakarta.mail.internet.MimeMessage(jakarta.mail.Session.getInstance(new Properties()),
                    new ByteArrayInputStream(raw.toByteArray())));
        }
    }

    private static String text(MimeMessage mail) throws Exception {
        Object content = mail.getContent();
        if (content instanceof Multipart) content = ((Multipart) content).getBodyPart(0).getContent();
        return content.toString();
    }

    /** Utils.getKeyedDigest's algorithm: HMAC-SHA256 of the message keyed with the token, hex. */
    static String digest(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
        NautaMail mail = start(server.store());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            mail.stop();
            server.stop();
        }));
        System.out.println("Backend stand-in on " + server.baseUrl() + "; Nauta mail on " + HOST + " (SMTP "
                + SMTP_PORT + ", IMAP " + IMAP_PORT + "), robot at " + ROBOT_MAILBOX + ". Mailboxes: "
                + NAUTA_EMAIL + " / " + NAUTA_PASSWORD + ", " + CHILD_NAUTA_EMAIL + " / " + CHILD_NAUTA_PASSWORD
                + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
