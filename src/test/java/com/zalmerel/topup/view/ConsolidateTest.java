package com.zalmerel.topup.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.recharge.ConsolidateActivity;
import com.zalmerel.topup.view.activity.recharge.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static backend.BackendStore.CHILD_EMAIL;
import static backend.BackendStore.RESELLER_EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pre-invoice ("Por etiquetas") opened from Main's drawer: rows per tag, range, detail, PDF. */
public class ConsolidateTest extends ScreenTest {

    /** Three days; the last is today. */
    private final LocalDate first = LocalDate.now().minusDays(2);
    /**
     * Both fields use LocalDate.now(), so the three days always end on the day the tests run and
     * the recharges fall inside the screen's starting range.
     */
    private final LocalDate last = first.plusDays(2);

    /**
     * Ana's three recharges (one on the first day, two on the last, one of them at 02:00) and one of Luis, synced in "Mis
     * recargas"; the numbers given are tagged there with "Tienda", whose retail price for Recarga 20
     * is 25 (set on the tags screen). Then "Por etiquetas".
     */
    private ConsolidateActivity preInvoice(String... tagged) {
        // The child's recharge is not counted by the sync below, which expects exactly 3
        // downloaded: only the reseller's three reach "Mis recargas" and the pre-invoice.
        made(RESELLER_EMAIL, "5352222222", first);
        made(RESELLER_EMAIL, "5353333333", last.atTime(2, 0));
        made(RESELLER_EMAIL, "5355555555", last);
        made(CHILD_EMAIL, "5354444444", last);
        MainActivity main = logIn();
        ETag shop = new ETag();
        shop.setName("Tienda");
        shop.setUserId(application().getSession().getId());
        // The JSON gives the tag a retail price of 25.0 for "Recarga 20"; with a cost of 18 per
        // recharge, two tagged recharges give 50 to charge and 14 profit (50 - 36), the figures
        // the tests assert.
        shop.setRetailPrice("[{\"name\":\"Recarga 20\",\"offer\":2,\"retailPrice\":25.0}]");
        controller().addTag(shop);

        drawer(main, R.id.nav_my_recharges);
        RechargeActivity mine = next(RechargeActivity.class);
        idleFor(150);
        sync(mine, first, last, "Se descargaron 3 recargas");
        // A long click on each number selects its row, so "Etiquetar" then tags every selected
        // recharge at once; with no numbers passed nothing is tagged.
        for (String number : tagged) longClickText(root(mine), number);
        clickText(root(mine), "Etiquetar");
        type(dialog(), R.id.editText, "Tienda");
        click(dialog(), R.id.btnOk);
        // The recharges screen is finished before opening the pre-invoice so that next() finds
        // ConsolidateActivity as the newly started activity.
        mine.finish();

        drawer(main, R.id.nav_consolidate);
        ConsolidateActivity invoice = next(ConsolidateActivity.class);
        idleFor(150);
        return invoice;
    }

    /** The row of the pre-invoice that shows the text. */
    private static View row(ConsolidateActivity invoice, String text) {
        // Only the rows the RecyclerView has laid out are searched, so a row scrolled out of view
        // is reported as missing.
        RecyclerView rows = invoice.findViewById(R.id.recycleViewConsolidate);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in\n" + texts(rows));
    }

    @Test
    public void rowsPerTagAndUntaggedWithTheirTotals() {
        ConsolidateActivity invoice = preInvoice("5353333333", "5355555555");
        // Worked totals: 3 recharges at 18 each give 54; the two tagged ones sell at 25 each,
        // giving 50; profit is 50 - 36 = 14. The untagged row keeps one recharge at 18.
        assertEquals("Total de Recargas: 3\nTotal a pagar: $54.00\nTotal a pagar(Etiquetados): $50.00\nGanancia total: $14.00\n",
                texts(row(invoice, "Total de Recargas")));
        assertTrue(texts(row(invoice, "Sin Etiquetar")).startsWith("Recargas: 1\nA pagar: $18.00\n"));
        assertTrue(texts(row(invoice, "A pagar(Tienda)")).startsWith(
                "Recargas: 2\nA pagar: $36.00\nA pagar(Tienda): $50.00\nMi ganancia: $14.00\n"));
    }

    @Test
    public void aRangeOfOneDayOrOfSeveral() {
        inCuba();
        // Only the 02:00 recharge is tagged; it sits close to the start of the last day, so the
        // one-day range must still count it there for the totals below to hold.
        ConsolidateActivity invoice = preInvoice("5353333333");
        shadowOf(invoice).clickMenuItem(R.id.item_date_range);
        pickDays(last, last);
        idleFor(150);
        // With last..last, the two last-day recharges remain (total 2), and the single untagged
        // one among them is 5355555555; the first-day recharge drops out.
        assertTrue(texts(row(invoice, "Total de Recargas")).startsWith("Total de Recargas: 2\n"));
        assertTrue(texts(row(invoice, "Sin Etiquetar")).startsWith("Recargas: 1\n"));

        shadowOf(invoice).clickMenuItem(R.id.item_date_range);
        pickDays(first, last);
        idleFor(150);
        assertTrue(texts(row(invoice, "Total de Recargas")).startsWith("Total de Recargas: 3\n"));
    }

    @Test
    public void expandARowAndOpenARechargesDetail() {
        ConsolidateActivity invoice = preInvoice("5353333333", "5355555555");
        View shop = row(invoice, "A pagar(Tienda)");
        click(shop, R.id.txtTitleRechargesList);
        String recharges = texts(shop);
        // Expanding the tag row lists only its own recharges as "number - offer name"; the
        // untagged 5352222222 must not appear in it.
        assertTrue(recharges, recharges.contains("5353333333 - Recarga 20") && recharges.contains("5355555555 - Recarga 20"));
        assertFalse(recharges.contains("5352222222"));

        clickText(shop, "5355555555");
        idleFor(150);
        String detail = texts(sheet(invoice, "TopupDetailBottomSheet"));
        assertTrue(detail, detail.contains("5355555555") && detail.contains("Tienda"));
    }

    @Test
    public void exportATagToPdfAndOpenItInAViewer() throws Exception {
        ConsolidateActivity invoice = preInvoice("5353333333", "5355555555");
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity");
        // A viewer activity that accepts ACTION_VIEW for application/pdf is registered so the
        // app's "Abrir" intent has something to resolve to; without it the app may not start any
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        String file = exportPdf(invoice, "A pagar(Tienda)");
        // Earlier started activities are cleared so getNextStartedActivity returns the intent
        // fired by "Abrir" and not the activities opened while setting up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickText(dialog(), "Abrir");

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared through a content URI whose authority is the app's package, with read
        // permission granted; the URI path, once "/external" is removed, must be the end of the
        // file's real path.
        assertEquals("com.zalmerel.topup", view.getData().getAuthority());
        assertTrue(file.endsWith(view.getData().getPath().replace("/external", "")));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        PdfReader reader = new PdfReader(file);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.contains("Tienda") && text.contains("5353333333") && text.contains("5355555555"));
        assertTrue(text.contains("Cantidad de recarga: 2") && text.contains("Importe total: $50.00"));

        text = PdfTextExtractor.getTextFromPage(new PdfReader(exportPdf(invoice, "Sin Etiquetar")), 1);
        assertTrue(text, text.contains("5352222222") && text.contains("Importe total: $18.00"));
    }

    /** The row's menu "Exportar a PDF"; gives the file that the dialog shown after it names. */
    private String exportPdf(ConsolidateActivity invoice, String row) {
        // The dialog shown before exporting is kept so the wait below only accepts a new dialog,
        // not a stale one that already mentions TOPUPS_PDF.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(row(invoice, row), R.id.btnMoreOption);
        popupItem(invoice, "Exportar a PDF"); // the storage permission was granted at the start
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before && texts(dialog()).contains("TOPUPS_PDF"));
        // The path is the text between "Carpeta:\n" and the next line break; for a dialog text
        // "...Carpeta:\n/x/TOPUPS_PDF/a.pdf\nAbrir" this gives "/x/TOPUPS_PDF/a.pdf".
        return texts(dialog()).split("Carpeta:\n")[1].split("\n")[0];
    }

    @Test
    public void aTagLeftWithNoRechargesHasNothingToExportAndNoRow() {
        ConsolidateActivity invoice = preInvoice("5353333333");
        View shop = row(invoice, "A pagar(Tienda)");
        click(shop, R.id.txtTitleRechargesList);
        clickText(shop, "5353333333");
        idleFor(150);
        View detail = sheet(invoice, "TopupDetailBottomSheet");
        // Retagging the only "Tienda" recharge as "Casa" in its detail sheet leaves "Tienda" with
        // no recharges while its row is still on screen.
        type(detail, R.id.tagEdit, "Casa");
        click(detail, R.id.btnUpdateTopup);

        click(shop, R.id.btnMoreOption);
        popupItem(invoice, "Exportar a PDF");
        assertEquals("No hay recargas para exportar", toast());

        // Only after the range is picked again does the list reload, dropping the empty "Tienda"
        // row and showing the new "Casa" one.
        shadowOf(invoice).clickMenuItem(R.id.item_date_range);
        pickDays(first, last);
        idleFor(150);
        String screen = texts(invoice.findViewById(R.id.recycleViewConsolidate));
        assertTrue(screen, screen.contains("A pagar(Casa)"));
        assertFalse(screen.contains("A pagar(Tienda)"));
    }
}
