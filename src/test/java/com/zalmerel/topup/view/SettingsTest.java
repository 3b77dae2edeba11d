/*
 * Drives the settings sheet opened from Main's drawer and the screens its rows lead to, and checks
 * what each one shows or stores. Most tests open the app with openApp or logIn, reach the sheet
 * through settings, then click rows and read the texts of views, sheets, dialogs and toasts. The
 * helpers saveTag, prices, row and search work on the tag screen. The helper send pushes a
 * recharge through Main's form and waits until `server` records it. Tests share `server`'s store,
 * so counts such as the topups size are read before acting and compared afterwards.
 */
package com.zalmerel.topup.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.other.AboutActivity;
import com.zalmerel.topup.view.activity.other.RetrieveAppLogActivity;
import com.zalmerel.topup.view.activity.other.TagActivity;
import com.zalmerel.topup.view.activity.recharge.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens and rows of the settings sheet, and the Reports screen from Main's drawer. */
public class SettingsTest extends ScreenTest {

    /**
     * Opens the sheet through the drawer on every call. The tests call it again after each row
     * click rather than keep an earlier view, so each read is taken from a sheet that was just
     * opened.
     */
    private View settings(MainActivity main) {
        drawer(main, R.id.nav_settings);
        return sheet(main, "AppSettingBottomSheet");
    }

    /**
     * On the tag sheet just opened (FAB or a tap on a tag): the name, the retail price of Recarga 30,
     * Save. Gives what the sheet showed with the Recarga offers open.
     */
    private String saveTag(TagActivity tags, String name, String price) {
        // Lets the sheet's opening settle before it is looked up by its tag.
        idleFor(100);
        View sheet = sheet(tags, "TagBottomSheet");
        type(sheet, R.id.nameEdit, name);
        String shown = null;
        // A null price skips the offers entirely, as the empty-name case needs, and shown then
        // stays null.
        if (price != null) {
            clickText(sheet, "Recarga");
            // The texts are captured after Recarga is opened and before the price is typed, so
            // they list the offers with their public prices as the offers test expects. The field
            // tagged Recarga_3 is then set to the price.
            shown = texts(sheet);
            ((android.widget.EditText) sheet.findViewWithTag("Recarga_3")).setText(price);
        }
        // With an empty name, Save only toasts and leaves the sheet open, so the next saveTag can
        // fill that same sheet without tapping the FAB again.
        click(sheet, R.id.btnAddTag);
        return shown;
    }

    /** The prices of the tag's row, once its arrow is tapped. */
    private String prices(TagActivity tags, String name) {
        // Finds the row by name and taps its arrow so the per-offer prices join the row's texts. A
        // typed 35 shows with one decimal, as "Recarga de 3: 35.0".
        View row = row(root(tags), name);
        click(row, R.id.btnOpenAndClose);
        return texts(row);
    }

    /** The list row (the long-clickable view) that shows the text. */
    private static View row(View view, String text) {
        // A depth-first search that checks each view before its children, so the outermost
        // matching row wins. It returns null when nothing matches, as after a delete. Matching is
        // by substring, so a name contained in another name can match the wrong row.
        if (view.isLongClickable() && texts(view).contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void search(TagActivity tags, String query) {
        // The search item is expanded before its query is set so that the SearchView is live.
        // Passing false filters without submitting.
        MenuItem item = ((Toolbar) tags.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
    }

    @Test
    public void tagsWithARetailPricePerOfferAddEditSearchDelete() {
        MainActivity main = openApp();
        click(settings(main), R.id.btnTag);
        TagActivity tags = next(TagActivity.class);
        // With no tags saved yet, the list shows only its empty message.
        idleFor(100);
        assertTrue(texts(root(tags)).contains("No hay etiquetas"));

        click(root(tags), R.id.btnAddTag);
        saveTag(tags, "", null);
        assertEquals("Nombre de la etiqueta esta vacio.", toast());
        // The same sheet, still open after the refused save, now takes a name and a price.
        saveTag(tags, "Cliente A", "35");
        assertTrue(prices(tags, "Cliente A").contains("Recarga de 3: 35.0"));

        // Tapping a tag reopens its sheet with the saved price. Saving it under another name
        // renames that tag rather than adding one, which is why Cliente A is gone afterwards.
        clickText(root(tags), "Cliente A");
        idleFor(100);
        assertEquals("35.0", ((android.widget.EditText) sheet(tags, "TagBottomSheet").findViewWithTag("Recarga_3")).getText().toString());
        saveTag(tags, "Cliente B", "40");
        assertTrue(prices(tags, "Cliente B").contains("Recarga de 3: 40.0"));
        assertFalse(texts(root(tags)).contains("Cliente A"));

        click(root(tags), R.id.btnAddTag);
        saveTag(tags, "Casa", "."); // a price begun with its point
        // "cli" matches "Cliente B" despite the case difference and hides Casa. The empty query on
        // the next step brings the full list back before the long-click.
        search(tags, "cli");
        assertTrue(texts(root(tags)).contains("Cliente B"));
        assertFalse(texts(root(tags)).contains("Casa"));

        search(tags, "");
        // The long-click enters selection. Eliminar asks for confirmation, and only the positive
        // button deletes, so Casa remains.
        row(root(tags), "Cliente B").performLongClick();
        idle();
        clickText(root(tags), "Eliminar");
        assertTrue(texts(dialog()).contains("Deseas eliminar las etiquetas seleccionadas?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(texts(root(tags)).contains("Cliente B"));
        assertTrue(texts(root(tags)).contains("Casa"));
    }

    @Test
    public void theSheetChecksTheRequestModeInUse() {
        MainActivity main = logIn();
        // Right after login, Wi-Fi and mobile data is the mode that is checked.
        assertTrue(((RadioButton) settings(main).findViewById(R.id.radiobuttonWifiAndMobileData)).isChecked());
        // Each row click picks a mode. The sheet is reopened to read its radio buttons, and after
        // switching back only the Wi-Fi and mobile data button is checked.
        click(settings(main), R.id.btnActionRequestNauta);
        assertTrue(((RadioButton) settings(main).findViewById(R.id.radiobuttonNauta)).isChecked());
        click(settings(main), R.id.btnActionRequestWifiAndMobileDate);
        View sheet = settings(main);
        assertTrue(((RadioButton) sheet.findViewById(R.id.radiobuttonWifiAndMobileData)).isChecked());
        assertFalse(((RadioButton) sheet.findViewById(R.id.radiobuttonNauta)).isChecked());
    }

    /** Sends a recharge of the selected offer to the number from Main's single form. */
    private void send(MainActivity main, String number) {
        // The count is taken before sending so the wait below ends only when this one recharge
        // reaches `server`.
        int before = server.store().topups().size();
        type(root(main), R.id.editRecharge, number);
        click(root(main), R.id.btnRecharge);
        // Gives the confirmation sheet time to appear before its send button is tapped.
        idleFor(150);
        click(sheet(main, "SendRechargeBottomSheet"), R.id.btnSendRecharge);
        await(() -> server.store().topups().size() == before + 1);
        // The list shows the number with 53 in front, so 52345678 appears as 5352345678.
        await(() -> texts(root(main)).contains("53" + number)); // among the last five, once synced
    }

    @Test
    public void appLogShowsTheSentRechargesAndGoesByMail() throws Exception {
        MainActivity main = logIn();
        send(main, "52345678");
        // Older day logs are written where the app reads them, one file per day named with the
        // ddMMyyyy date. The value of ago runs from 1 to 11, and today's entry comes from the
        // recharge just sent.
        File days = new File(android.os.Environment.getExternalStorageDirectory(), "backups/system/log");
        for (int ago = 1; ago <= 11; ago++) { // twelve days of use
            Date day = new Date(System.currentTimeMillis() - ago * 24L * 3600 * 1000);
            Files.write(new File(days, "android_system_" + new SimpleDateFormat("ddMMyyyy").format(day) + ".log").toPath(),
                    ("Registro de hace " + ago + " días").getBytes(StandardCharsets.UTF_8));
        }
        // The row opens the log screen, which is given a second to load the files.
        click(settings(main), R.id.btnRetrieveAppLog);
        RetrieveAppLogActivity log = next(RetrieveAppLogActivity.class);
        idleFor(1000);
        String screen = texts(root(log));
        assertTrue(screen, screen.contains("Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertTrue(screen.contains("Recarga 20 a 5352345678 por ana@example.com (Wifi)"));
        // The log from 9 days ago shows, but those from 10 and 11 days ago do not, so the screen's
        // window ends before the tenth day back.
        assertTrue(screen.contains("Registro de hace 9 días"));
        assertFalse(screen.contains("Registro de hace 10 días") || screen.contains("Registro de hace 11 días"));

        // The menu item starts a SENDTO with a bare mailto and the log file as EXTRA_STREAM. The
        // attachment is read back from its path to check that it holds the recharge line.
        shadowOf(log).clickMenuItem(R.id.item_send_app_log);
        Intent mail = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Historial de transacciones", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = new String(Files.readAllBytes(Paths.get(attached.getPath())), StandardCharsets.UTF_8);
        assertTrue(text.contains("Recarga 20 a 5352345678 por ana@example.com (Wifi)"));
    }

    /**
     * The stand-in's catalogue changes; the row brings it in and keeps the offer the user chose. The
     * new price shows whole on the offers, the last recharges and the tag sheets.
     */
    @Test
    public void offersRowRefreshesTheOffersFromTheBackend() {
        MainActivity main = logIn();
        click(root(main), R.id.btnAmount);
        idleFor(20);
        clickText(sheet(main, "OffersBottomSheet"), "Recarga");
        // Before any refresh the offer shows the price it was seeded with.
        assertTrue(texts(sheet(main, "OffersBottomSheet")).contains("Recarga 30\n$30")); // seeded from the assets
        clickText(sheet(main, "OffersBottomSheet"), "Recarga 30");
        // Index 2 of the store's offers is taken to be Recarga 30. Its price changes only on
        // `server` here, so the app keeps showing $30 until the row refreshes it.
        server.store().offers().get(2).PublicPrice = 32.05;

        click(settings(main), R.id.btnOffer);
        // runServices runs the refresh the row started, and the wait polls the controller until
        // the stored price equals 32.05.
        runServices();
        await(() -> controller().getOfferByName("Recarga 30").getPublicPrice() == 32.05);
        click(root(main), R.id.btnAmount);
        idleFor(20);
        clickText(sheet(main, "OffersBottomSheet"), "Recarga");
        // The refreshed price appears twice on the offer, once ahead of the name after R and once
        // below it after $.
        assertTrue(texts(sheet(main, "OffersBottomSheet")).contains("R32.05\nRecarga 30\n$32.05\n"));
        // Back closes the offers sheet with Recarga 30 still selected, so send recharges that
        // offer.
        main.onBackPressed();

        send(main, "52345678");
        // The first topup in the store is this send, which shows the choice survived the refresh.
        assertEquals("Recarga 30", server.store().topups().get(0).name);
        assertTrue(texts(root(main)).contains("5352345678 - Recarga 30\n$32.05\n"));

        click(settings(main), R.id.btnTag);
        TagActivity tags = next(TagActivity.class);
        click(root(tags), R.id.btnAddTag);
        // saveTag returns the sheet's texts, which list the refreshed price beside the retail
        // field, both for a new tag and when that tag is edited.
        assertTrue(saveTag(tags, "Cliente A", "35").contains("32.05\n"));
        clickText(root(tags), "Cliente A");
        assertTrue(saveTag(tags, "Cliente A", "36").contains("32.05\n"));
    }

    @Test
    public void resetAppDataEmptiesTheLocalData() {
        MainActivity main = logIn();
        // A recharge is sent first so the reset has a stored recharge to remove. Afterwards Main
        // shows its empty message and no longer shows the number.
        send(main, "52345678");
        click(settings(main), R.id.btnResetAppData);
        idleFor(200);
        assertEquals("Datos de la aplicación eliminados", toast());
        String screen = texts(root(main));
        assertTrue(screen, screen.contains("Usted no tiene recargas registradas."));
        assertFalse(screen.contains("5352345678"));
    }

    @Test
    public void aboutShowsTheFeatures() {
        MainActivity main = openApp();
        // The About screen must list the tag feature among its texts.
        click(settings(main), R.id.btnAboutApp);
        AboutActivity about = next(AboutActivity.class);
        assertTrue(texts(root(about)).contains("Etiquetas con precios de venta por oferta"));
    }

    @Test
    public void reportsOpenAndReturnFromTheBackground() throws Exception {
        MainActivity main = openApp();
        // Reports is opened from the drawer, not from the settings sheet.
        drawer(main, R.id.nav_reports);
        ReportActivity reports = next(ReportActivity.class);
        assertTrue(texts(root(reports)).contains("Reportes"));
        // The title must still be there after leaveAndReturn sends the screen to the background
        // and back.
        leaveAndReturn(reports);
        assertTrue(texts(root(reports)).contains("Reportes"));
    }
}
