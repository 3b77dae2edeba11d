package com.zalmerel.topup.view;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.recharge.DetailMailActivity;
import com.zalmerel.topup.view.activity.recharge.ViewMailsActivity;
import com.zalmerel.topup.view.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendStore;
import backend.NautaMail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nauta mode against the mail stand-in: the account in settings, recharges sent by mail with the
 * robot's reply read over IMAP, the background reading of new mails, and the mail screens.
 */
public class NautaTest extends ScreenTest {

    /**
     * Started on the same store as the backend so topups made through mail appear in
     * server.store() and reports can be mailed for its users.
     */
    private NautaMail mail;

    @Before
    public void startMail() throws Exception {
        mail = NautaMail.start(server.store());
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    /** In settings the user picks Nauta mode, fills the Nauta account and saves; gives the sheet. */
    private View nautaAccount(MainActivity main, String user, String password) {
        // Uses the reseller's email token, which lets the robot accept commands from this account;
        // tests pass another token to get a rejection.
        return nautaAccount(main, user, password, BackendStore.RESELLER_EMAIL_TOKEN);
    }

    private View nautaAccount(MainActivity main, String user, String password, String token) {
        drawer(main, R.id.nav_settings);
        View sheet = sheet(main, "AppSettingBottomSheet");
        // The order matters: Nauta mode is chosen first, then its account layout and the cloud
        // mailing section are opened so their fields exist before they are typed into.
        click(sheet, R.id.btnActionRequestNauta);
        click(sheet, R.id.layoutNauta);
        type(sheet, R.id.usernameEdit, user);
        type(sheet, R.id.passwordEdit, password);
        click(sheet, R.id.btnEditCloudMailing);
        type(sheet, R.id.toEdit, NautaMail.ROBOT_MAILBOX);
        type(sheet, R.id.emailTokenEdit, token);
        click(sheet, R.id.saveAccountNauta);
        // The sheet is returned so a test can read a field error when saving is refused and the
        // sheet stays open.
        return sheet;
    }

    private MainActivity nautaApp() {
        MainActivity main = openApp();
        nautaAccount(main, NautaMail.NAUTA_EMAIL, NautaMail.NAUTA_PASSWORD);
        return main;
    }

    /** Sends the form's numbers by mail, taps OK on "Recarga enviada"; gives the dialog that waits. */
    private Dialog sendAndWait(MainActivity main) {
        click(root(main), R.id.btnRecharge);
        idleFor(150);
        click(sheet(main, "SendRechargeBottomSheet"), R.id.btnSendRecharge);
        // Only after "Recarga enviada" has appeared is the latest dialog an AlertDialog whose
        // positive button can be clicked; pressing it opens the dialog that waits for the reply.
        await(() -> texts(dialog()).contains("Recarga enviada"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is captured right after idling, before the reply can close it, so callers can
        // wait on isShowing for that exact dialog.
        Dialog waiting = ShadowDialog.getLatestDialog();
        idleFor(200); // the reply is read 200 ms after the dialog opens
        return waiting;
    }

    /** Sends by mail and waits for the reply. */
    private void sendByMail(MainActivity main) {
        Dialog waiting = sendAndWait(main);
        await(() -> !waiting.isShowing());
        // The extra time lets the screen update with the stored reply and credit after the waiting
        // dialog closes.
        idleFor(200);
    }

    @Test
    public void settingsSwitchToNautaAndSaveTheAccountAfterAFormError() {
        MainActivity main = openApp();
        View sheet = nautaAccount(main, "ana", NautaMail.NAUTA_PASSWORD);
        // "ana" is not an email address, so saving shows invalid_email on the username field and
        // stores nothing; the stored Nauta email stays empty.
        assertEquals(main.getString(R.string.invalid_email),
                ((TextInputLayout) sheet.findViewById(R.id.usernameLabel)).getError().toString());
        assertEquals("", Utils.getNauta(main).email);

        type(sheet, R.id.usernameEdit, NautaMail.NAUTA_EMAIL);
        click(sheet, R.id.saveAccountNauta);
        // After a valid save the settings sheet is gone, Nauta mode is on, and all four values are
        // stored in the order user, password, robot mailbox, token.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("AppSettingBottomSheet"));
        assertTrue(preference("REQUEST_BY_NAUTA"));
        Nauta nauta = Utils.getNauta(main);
        assertEquals(NautaMail.NAUTA_EMAIL + " " + NautaMail.NAUTA_PASSWORD + " " + NautaMail.ROBOT_MAILBOX + " "
                + BackendStore.RESELLER_EMAIL_TOKEN, nauta.email + " " + nauta.password + " " + nauta.cloudmailing + " " + nauta.emailtoken);
    }

    @Test
    public void sendToOneNumberByMailStoresTheRobotsReplyAndCredit() throws Exception {
        MainActivity main = logIn();
        // A price with cents checks that the mailed command carries the amount unchanged.
        newPrice(main, "Recarga 20", 20.05); // the command sends it whole
        nautaAccount(main, NautaMail.NAUTA_EMAIL, NautaMail.NAUTA_PASSWORD);
        type(root(main), R.id.editRecharge, "52345678");
        sendByMail(main);
        idleFor(1000);
        // A next scheduled time of zero means nothing is left queued on the main looper, so the
        // closed waiting dialog has stopped its timer.
        assertEquals("the closed dialog still ticks", java.time.Duration.ZERO,
                shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());

        BackendStore.Topup topup = server.store().topups().get(0);
        assertEquals("5352345678", topup.destination);
        long credit = server.store().user(BackendStore.RESELLER_EMAIL).credit;
        assertTrue(credit < BackendStore.RESELLER_CREDIT);
        String screen = texts(root(main));
        // The trailing newline makes the check match the whole credit, not a longer amount that
        // starts with the same digits.
        assertTrue(screen, screen.contains("$" + credit + "\n"));
        assertTrue(screen.contains("5352345678 - " + topup.name));
        assertTrue(screen.contains("Transacción exitosa"));
        ETopups stored = controller().last5Recharge(BackendStore.RESELLER_EMAIL).get(0);
        assertEquals(topup.transactionId, stored.getTransationId());
        // Status 0 is what the app stores for the successful recharge, keyed by the robot's
        // transaction id.
        assertEquals(Long.valueOf(0), stored.getStatus());
        // The credit must still be shown after leaving Main and coming back, so it is kept and not
        // only drawn once.
        leaveAndReturn(main);
        assertTrue(texts(root(main)).contains("$" + credit + "\n"));
    }

    @Test
    public void sendToAListByMailStoresEachRechargeWithItsStatus() throws Exception {
        // 53456789 had a recharge today already (sent from another device).
        server.store().sendTopups(server.store().user(BackendStore.RESELLER_EMAIL), 2L, 161L, null,
                java.util.Collections.singletonList("5353456789"));
        MainActivity main = nautaApp();
        click(root(main), R.id.swLotes);
        type(root(main), R.id.editRechargeLote, "52345678,53456789");
        sendByMail(main);

        // The store then holds three topups: the earlier one plus one for each number in the list.
        assertEquals(3, server.store().topups().size());
        java.util.Map<String, Long> statuses = new java.util.TreeMap<>();
        for (ETopups topup : controller().last5Recharge(NautaMail.NAUTA_EMAIL)) {
            statuses.put(topup.getDestination(), topup.getStatus());
        }
        // A TreeMap orders destinations so the whole map compares as one string; only the fresh
        // number gets status 0.
        assertEquals("{5352345678=0, 5353456789=667}", statuses.toString());
        assertTrue(texts(root(main)).contains("$" + server.store().user(BackendStore.RESELLER_EMAIL).credit + "\n"));
    }

    @Test
    public void newMailsAreReadInTheBackgroundWithANotification() throws Exception {
        server.store().sendTopups(server.store().user(BackendStore.RESELLER_EMAIL), 2L, 161L, null,
                java.util.Collections.singletonList("5352345678"));
        MainActivity main = nautaApp();
        // The report mail lands in the Nauta mailbox without the app being told, so only the
        // background reading can pick it up.
        mail.report(NautaMail.NAUTA_EMAIL);

        // Leaving and returning, then running the services, is what starts the background reading
        // in these tests.
        leaveAndReturn(main);
        runServices();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Topup ha actualizado tu recargas!!!", shadowOf(posted.get(0)).getContentText());
        // The notification must have a registered channel; one that refers to a missing channel
        // fails the check.
        assertNotNull(notifications.getNotificationChannel(posted.get(0).getChannelId()));
        assertEquals("Reporte de Recargas", controller().getMails().get(0).getTitle());
        assertEquals("5352345678", controller().last5Recharge(NautaMail.NAUTA_EMAIL).get(0).getDestination());
        // The credit read from the report is saved in the Nauta settings and must equal the
        // reseller's credit in the store.
        assertEquals(server.store().user(BackendStore.RESELLER_EMAIL).credit, (long) Utils.getNauta(main).credit);
    }

    /** A notice from the robot's sender as mail programs write it: text and HTML inside a mixed mail. */
    private static void notice(String subject, String text) throws Exception {
        java.util.Properties smtp = new java.util.Properties();
        smtp.put("mail.smtp.host", NautaMail.HOST);
        smtp.put("mail.smtp.port", NautaMail.SMTP_PORT);
        javax.mail.internet.MimeMessage notice = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(smtp));
        notice.setFrom(NautaMail.ROBOT_SENDER);
        notice.setRecipients(javax.mail.Message.RecipientType.TO, NautaMail.NAUTA_EMAIL);
        notice.setSubject(subject, "UTF-8");
        javax.mail.internet.MimeBodyPart plain = new javax.mail.internet.MimeBodyPart();
        plain.setText(text, "UTF-8");
        javax.mail.internet.MimeBodyPart html = new javax.mail.internet.MimeBodyPart();
        html.setContent("<p>" + text + "</p>", "text/html; charset=UTF-8");
        javax.mail.internet.MimeBodyPart body = new javax.mail.internet.MimeBodyPart();
        // The text and HTML parts sit in an "alternative" multipart, itself wrapped in a mixed
        // multipart, so the app has to look one level deeper than the top part to find the body.
        body.setContent(new javax.mail.internet.MimeMultipart("alternative", plain, html));
        notice.setContent(new javax.mail.internet.MimeMultipart(body));
        javax.mail.Transport.send(notice);
    }

    @Test
    public void mailListSearchOpenAndDelete() throws Exception {
        MainActivity main = nautaApp();
        notice("Aviso de mantenimiento", "El servicio se detiene el domingo.");
        // Without the wait the notice and the report could arrive in the same second and the app
        // would store only one of them.
        Thread.sleep(1100); // the app keys its mails by the second they arrived
        mail.report(NautaMail.NAUTA_EMAIL);
        leaveAndReturn(main);
        runServices();

        drawer(main, R.id.nav_mails);
        ViewMailsActivity mails = next(ViewMailsActivity.class);
        idleFor(150);
        RecyclerView list = mails.findViewById(R.id.recycleViewMails);
        assertEquals(2, list.getAdapter().getItemCount());
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                ((android.support.v7.widget.Toolbar) mails.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_search).getActionView();
        // The lowercase query matches the capitalized title, so the search ignores case for this
        // title.
        search.setQuery("aviso", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Aviso de mantenimiento"));

        clickText(list, "Aviso de mantenimiento");
        DetailMailActivity detail = next(DetailMailActivity.class);
        idleFor(150);
        assertEquals("Aviso de mantenimiento", detail.getSupportActionBar().getTitle());
        // The stored body is the HTML variant of the notice, not the plain text.
        assertEquals("<p>El servicio se detiene el domingo.</p>", controller().getMails().stream()
                .filter(stored -> stored.getTitle().startsWith("Aviso")).findFirst().get().getBody());
        for (EMails stored : controller().getMails()) {
            // Opening the notice marks only it as read; the report, never opened, stays unread.
            assertEquals(stored.getTitle(), stored.getTitle().startsWith("Aviso"), stored.getReady());
        }

        // The query is cleared so both mails are back in the list before each is long-clicked into
        // the selection.
        search.setQuery("", false);
        idleFor(50);
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performLongClick();
            idleFor(50);
        }
        // The "2" shown is the count of selected mails in the selection bar.
        assertTrue(texts(root(mails)).contains("2\n"));
        click(root(mails), R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller().getMails().isEmpty());
        assertEquals(View.VISIBLE, mails.findViewById(R.id.layoutEmptyMail).getVisibility());
        // After confirming, the store has no mails, the empty placeholder shows and the selection
        // bar with "Eliminar" is gone.
        assertFalse(texts(root(mails)).contains("Eliminar"));
    }

    @Test
    public void aFailedRetryWhileWaitingKeepsTheMailsAlreadyRead() {
        MainActivity main = openApp();
        // A token the robot does not accept makes it answer with a rejection, which the app keeps
        // as a mail but does not take as the reply, so the dialog keeps retrying.
        nautaAccount(main, NautaMail.NAUTA_EMAIL, NautaMail.NAUTA_PASSWORD, "otro-token");
        type(root(main), R.id.editRecharge, "52345678");
        Dialog waiting = sendAndWait(main);
        await(() -> texts(dialog()).contains("1 de 6 intentos")); // the robot's rejection is no reply

        // With the mail server stopped the manual retry cannot connect, so the app gives its Nauta
        // access error and closes the dialog.
        mail.stop();
        click(dialog(), R.id.btnExecuteMailProgressBar);
        await(() -> !waiting.isShowing());
        assertEquals("Error su acceso a traves de nauta", toast());
        // The rejection read before the failed retry is still stored.
        assertEquals("Recarga rechazada", controller().getMails().get(0).getTitle());
    }

    @Test
    public void aWrongNautaPasswordGivesTheAppsError() {
        MainActivity main = openApp();
        nautaAccount(main, NautaMail.NAUTA_EMAIL, "wrong");
        type(root(main), R.id.editRecharge, "52345678");
        click(root(main), R.id.btnRecharge);
        idleFor(150);
        click(sheet(main, "SendRechargeBottomSheet"), R.id.btnSendRecharge);
        await(() -> toast() != null);
        assertTrue(toast(), toast().startsWith("La recarga no pudo ser enviada"));
        // With a wrong Nauta password the mail cannot be sent, so the app shows its send error and
        // the store records no topup.
        assertTrue(server.store().topups().isEmpty());
    }
}
