/*
 * Drives Main's recharge form against the backend server. It chooses an offer, types one number, a
 * Nauta account or a batch list, and sends through the send sheet. Each test then checks what the
 * backend store recorded and what Main and the local controller show. chooseOffer and send wrap
 * the sheet steps, and send waits until the store holds the expected count. Other tests cover
 * contacts read through FakeContacts registered under the contacts authority, a send without a
 * session and the form's validation messages.
 */
package com.zalmerel.topup.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing an offer and sending recharges from Main in data mode, then a recharge's detail. */
public class RechargeTest extends ScreenTest {

    /**
     * Opens the offers sheet and picks the group, then the offer, checking that the group's list
     * leaves out Recarga 100.
     */
    private void chooseOffer(MainActivity main, String group, String offer) {
        click(root(main), R.id.btnAmount);
        idleFor(20);
        View sheet = sheet(main, "OffersBottomSheet");
        clickText(sheet, group);
        assertFalse(texts(sheet).contains("Recarga 100")); // inactive in offers.json
        clickText(sheet, offer);
    }

    /** Taps the FAB and, on the send sheet, "send"; waits for the stand-in to hold n recharges. */
    private void send(MainActivity main, int recharges) {
        // The FAB opens the send sheet after a delay. The wait then polls the backend store rather
        // than the screen, and the final idle lets Main refresh.
        click(root(main), R.id.btnRecharge);
        idleFor(150);
        View sheet = sheet(main, "SendRechargeBottomSheet");
        click(sheet, R.id.btnSendRecharge);
        await(() -> server.store().topups().size() == recharges);
        idleFor(200);
    }

    @Test
    public void sendToOneNumberShowsItAmongTheLastFiveAndTagsItPaid() throws Exception {
        inCuba();
        MainActivity main = logIn();
        chooseOffer(main, "Recarga", "Recarga 30");
        assertTrue(texts(root(main)).contains("Recarga 30"));

        // Eight digits are typed, and the backend receives them with a 53 prefix, as
        // topup.destination shows.
        type(root(main), R.id.editRecharge, "52345678");
        send(main, 1);
        BackendStore.Topup topup = server.store().topups().get(0);
        assertEquals("5352345678", topup.destination);
        assertEquals("Recarga 30", topup.name);
        await(() -> texts(root(main)).contains("Últimas 5 recargas"));
        String screen = texts(root(main));
        assertTrue(screen, screen.contains("5352345678"));
        // Main shows the reseller's remaining credit as the backend holds it.
        assertTrue(screen.contains("$" + server.store().user(BackendStore.RESELLER_EMAIL).credit));

        clickText(root(main), "5352345678");
        idleFor(50);
        View detail = sheet(main, "TopupDetailBottomSheet");
        assertTrue(texts(detail).contains("Recarga 30"));
        // The detail shows the send time in the device's default time zone, to the minute.
        String sent = new java.text.SimpleDateFormat("d/M/yyyy HH:mm").format(new java.util.Date(topup.created));
        assertTrue(texts(detail), texts(detail).contains(sent));
        type(detail, R.id.tagEdit, "Cliente A");
        click(detail, R.id.txtPaid);
        click(detail, R.id.btnUpdateTopup);
        // The tag and paid flag are saved locally, and last5Recharge reads them back.
        List<ETopups> stored = controller().last5Recharge(BackendStore.RESELLER_EMAIL);
        assertTrue(stored.get(0).getPaid());
        assertEquals("Cliente A", stored.get(0).getTag().getName());

        // "Repetir recarga" on the same number, with another tag typed on the send sheet
        Thread.sleep(1100); // the app keys a number's recharges by the second they were made
        type(root(main), R.id.editRecharge, "52345678");
        click(root(main), R.id.chbWeRepeat);
        click(root(main), R.id.btnRecharge);
        idleFor(150);
        View sheet = sheet(main, "SendRechargeBottomSheet");
        // The tag typed on the send sheet must land on the new local recharge.
        type(sheet, R.id.tagEdit, "Cliente B");
        click(sheet, R.id.btnSendRecharge);
        await(() -> server.store().topups().size() == 2);
        BackendStore.Topup repeat = server.store().topups().get(1);
        assertEquals(BackendStore.TOPUP_SUCCESS, repeat.status);
        assertEquals("5352345678", repeat.destination);
        await(() -> controller().last5Recharge(BackendStore.RESELLER_EMAIL).size() == 2);
        // Two local recharges exist for the same number, so the new one is found by the backend's
        // transaction id.
        ETopups made = controller().last5Recharge(BackendStore.RESELLER_EMAIL).stream()
                .filter(t -> repeat.transactionId.equals(t.getTransationId())).findFirst().get();
        assertEquals("Cliente B", made.getTag().getName());
    }

    @Test
    public void aNautaOfferTakesTheAccountFormAndRechargesTheAccount() {
        MainActivity main = logIn();
        chooseOffer(main, "Nauta", "Nauta 10");
        idleFor(200);
        // Choosing a Nauta offer switches the form, and the contacts option is no longer shown.
        assertFalse(texts(root(main)).contains("Contactos"));
        type(root(main), R.id.editRecharge, "@"); // the form keeps what comes before it
        assertEquals("", ((EditText) main.findViewById(R.id.editRecharge)).getText().toString());
        type(root(main), R.id.editRecharge, "pedro.perez");
        send(main, 1);
        // The app appends the Nauta domain to the typed account.
        assertEquals("pedro.perez@nauta.com.cu", server.store().topups().get(0).destination);
        assertEquals(BackendStore.TOPUP_SUCCESS, server.store().topups().get(0).status);
    }

    @Test
    public void batchSendsToEachNumberOfTheListWithAContactJoined() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = logIn();
        click(root(main), R.id.swLotes);
        assertTrue(texts(root(main)).contains("Recarga por lotes"));
        click(root(main), R.id.editDelimiter);
        // With the vertical bar as delimiter, the picked numbers join as 52345678|53456789.
        clickText(sheet(main, "MenuBottomSheet"), "Barra vertical");
        click(root(main), R.id.btnLoadContact);
        grantPermission(Manifest.permission.READ_CONTACTS);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Answers the pick intent with contact 7's URI, which FakeContacts serves.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
        View contacts = sheet(main, "ContactPhoneBottomSheet");
        clickText(contacts, "52345678");
        clickText(contacts, "53456789");
        click(contacts, R.id.btnSelectedPhone);
        assertEquals("52345678|53456789", ((EditText) main.findViewById(R.id.editRechargeLote)).getText().toString());
        send(main, 2);
        // The second recharge goes to the second listed number, with the 53 prefix added.
        assertEquals("5353456789", server.store().topups().get(1).destination);
    }

    @Test
    public void withoutASessionTheSendFailsAndSaysSo() {
        // The app is opened with no login, so the send must fail with a toast and nothing reaches
        // the backend.
        MainActivity main = openApp();
        type(root(main), R.id.editRecharge, "52345678");
        click(root(main), R.id.btnRecharge);
        idleFor(150);
        click(sheet(main, "SendRechargeBottomSheet"), R.id.btnSendRecharge);
        await(() -> "No se puedo enviar la recarga. Verfique su acceso a intenet.".equals(toast()));
        assertTrue(server.store().topups().isEmpty());
    }

    @Test
    public void formsRefuseAMalformedNumberAndABadDelimiter() {
        MainActivity main = logIn();
        // The number is refused on the form itself, before any send sheet.
        type(root(main), R.id.editRecharge, "4234567");
        click(root(main), R.id.btnRecharge);
        assertTrue(texts(root(main)).contains("Teléfono inválido"));

        click(root(main), R.id.swLotes);
        // With semicolons between the numbers the batch is refused, and no send sheet is created.
        type(root(main), R.id.editRechargeLote, "52345678;53456789");
        click(root(main), R.id.btnRecharge);
        assertTrue(texts(root(main)).contains("Existen números de teléfonos inválidos"));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("SendRechargeBottomSheet"));
    }

    @Test
    public void pickANumberFromContacts() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = openApp();
        click(root(main), R.id.btnLoadContact);
        grantPermission(Manifest.permission.READ_CONTACTS);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with contact 7, whose numbers the sheet then lists for choosing.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();

        View sheet = sheet(main, "ContactPhoneBottomSheet");
        assertTrue(texts(sheet).contains("52345678"));
        assertFalse(texts(sheet).contains("71234567"));
        clickText(sheet, "53456789");
        click(sheet, R.id.btnSelectedPhone);
        assertEquals("53456789", ((EditText) main.findViewById(R.id.editRecharge)).getText().toString());
    }
}
