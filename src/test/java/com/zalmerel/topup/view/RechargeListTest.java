/*
 * Exercises the recharge list screen in the three modes Main's drawer opens: my recharges, all
 * recharges and the summary. Recharges are written straight into the backend store at fixed times
 * through made. Each test logs in, opens a list with open and syncs a calendar range with sync,
 * which waits for the expected message. Assertions read the visible text tree, the counters, an
 * exported workbook, the backend store and the local controller. For delete and tag, that
 * separates what changed on the device from what the backend keeps.
 */
package com.zalmerel.topup.view;

import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.recharge.RechargeActivity;

import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.BackendServer;
import jxl.Sheet;
import jxl.Workbook;

import static backend.BackendStore.CHILD_EMAIL;
import static backend.BackendStore.RESELLER_EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge lists opened from Main's drawer: sync by calendar, search, filters, Excel, tags, delete. */
public class RechargeListTest extends ScreenTest {

    /** Three days; the last is today. */
    private final LocalDate first = LocalDate.now().minusDays(2);
    /**
     * Two days after first, so first..last spans three days ending today.
     */
    private final LocalDate last = first.plusDays(2);

    /**
     * Picks the drawer item and builds the RechargeActivity that Main asked for. It also advances
     * the looper so the delayed load has run before the caller reads the list.
     */
    private RechargeActivity open(MainActivity main, int item) {
        drawer(main, item);
        RechargeActivity list = next(RechargeActivity.class);
        idleFor(150); // the list loads 100 ms after the screen opens
        return list;
    }

    /**
     * Two-digit day and month, then a four-digit year: the text the day rows show, used to find
     * and tap them.
     */
    private static String day(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void myRechargesSyncTheDayOrTheDaysPicked() {
        inCuba();
        // Made at 02:00 local time rather than the noon that the day-only overload uses; a one-day
        // sync of first must still count it.
        made(RESELLER_EMAIL, "5352222222", first.atTime(2, 0));
        made(RESELLER_EMAIL, "5353333333", last);
        // The sub-account's recharge must stay out of My recharges even over the full range.
        made(CHILD_EMAIL, "5354444444", last);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);

        // A one-day range yields one download, and the recharge from the last day must not appear.
        sync(mine, first, first, "Se descargaron 1 recargas");
        String screen = texts(root(mine));
        assertTrue(screen, screen.contains("5352222222 - Recarga 20"));
        assertFalse(screen.contains("5353333333"));

        // Widening to three days adds the last-day recharge, and the success counter then reads 2.
        sync(mine, first, last, "Se descargaron 2 recargas");
        screen = texts(root(mine));
        assertTrue(screen, screen.contains("5352222222") && screen.contains("5353333333"));
        assertFalse(screen.contains("5354444444"));
        assertEquals("2", ((android.widget.TextView) mine.findViewById(R.id.txtSuccefull)).getText().toString());
    }

    @Test
    public void aRangeAcrossTheYearAndADayKeepToTheirYears() {
        LocalDate today = LocalDate.now();
        // The recharges fall a year back, six months back and today, so the first range crosses a
        // year. The later one-day sync must not count the one from a year back, although it shares
        // today's day and month.
        made(RESELLER_EMAIL, "5352222222", today.minusYears(1));
        made(RESELLER_EMAIL, "5353333333", today.minusMonths(6));
        made(RESELLER_EMAIL, "5354444444", today);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);

        sync(mine, today.minusYears(1), today, "Se descargaron 3 recargas");
        String screen = texts(root(mine));
        assertTrue(screen, screen.contains("5352222222") && screen.contains("5353333333") && screen.contains("5354444444"));

        sync(mine, today, today, "Se descargaron 1 recargas");
        screen = texts(root(mine));
        assertTrue(screen, screen.contains("5354444444"));
        assertFalse(screen.contains("5352222222"));
    }

    @Test
    public void allRechargesGroupTheDaysWithTheSubAccountsAndReportADay() {
        made(RESELLER_EMAIL, "5352222222", first);
        made(RESELLER_EMAIL, "5353333333", last);
        made(CHILD_EMAIL, "5354444444", last);
        RechargeActivity all = open(logIn(), R.id.nav_all_recharges);
        // All recharges include the sub-account's, so three come down and the title carries the
        // count.
        sync(all, first, last, "Se descargaron 3 recargas");
        assertEquals("Todas las recargas (3)", all.getSupportActionBar().getTitle());

        String screen = texts(root(all));
        // Day rows show the date, three spaces and a bracketed count: two for the last day and one
        // for the first.
        assertTrue(screen, screen.contains(day(last) + "   (2)") && screen.contains(day(first) + "   (1)"));
        // Opening the last day lists each recharge with the account that made it.
        clickText(root(all), day(last));
        screen = texts(root(all));
        assertTrue(screen, screen.contains("5354444444 - Recarga 20") && screen.contains("por luis@example.com"));

        click(root(all), R.id.btnMoreOption); // the newest day comes first
        // The day report counts per offer, and both last-day recharges are Recarga 20. Its title
        // uses LocalDate's ISO text of the day, not the dd/MM/yyyy of the rows.
        popupItem(all, "Reporte del día");
        String report = texts(dialog());
        assertTrue(report, report.contains("Transacciones (" + last + ")") && report.contains("Recarga 20: 2"));
    }

    /** An open day lists its recharges at the offer's price in full and shows a long-pressed one selected. */
    @Test
    public void anOpenDayShowsItsPricesAndTheLongPressedRechargeSelected() {
        made(RESELLER_EMAIL, "5352222222", last);
        MainActivity main = logIn();
        // Raises the offer's price on the backend and pulls it into the app before the list opens,
        // so the row must show the new price.
        newPrice(main, "Recarga 20", 20.05);
        RechargeActivity all = open(main, R.id.nav_all_recharges);
        sync(all, last, last, "Se descargaron 1 recargas");
        clickText(root(all), day(last));
        // Row text is the destination and offer, then the price on its own line with both
        // decimals.
        assertTrue(texts(root(all)).contains("5352222222 - Recarga 20\n$20.05\n"));

        // A long press selects the row; the selected row's head text turns white.
        longClickText(root(all), "5352222222");
        android.view.ViewGroup rows = all.findViewById(R.id.expandedList);
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.itemHead)).getCurrentTextColor());
    }

    @Test
    public void searchKeepsTheMatchingRecharges() {
        made(RESELLER_EMAIL, "5352222222", last);
        made(RESELLER_EMAIL, "5353333333", last);
        made(RESELLER_EMAIL, "12345", last); // "Destino no válido"
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 3 recargas");

        // Tapping Buscar opens the toolbar's search view. setQuery with submit false filters as
        // typed, without submitting.
        clickText(root(mine), "Buscar");
        Toolbar toolbar = mine.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        search.setQuery("53533", false);
        idle();
        String screen = texts(root(mine));
        assertTrue(screen, screen.contains("5353333333"));
        assertFalse(screen.contains("5352222222"));

        // The query also matches the status text. The counters then follow the filtered rows only:
        // one error and no successes.
        search.setQuery("no válido", false);
        idle();
        assertTrue(texts(root(mine)).contains("12345"));
        assertEquals("1", ((android.widget.TextView) mine.findViewById(R.id.txtError)).getText().toString());
        assertEquals("0", ((android.widget.TextView) mine.findViewById(R.id.txtSuccefull)).getText().toString());
    }

    @Test
    public void filtersShowTheSuccessfulOrTheFailed() {
        made(RESELLER_EMAIL, "5352222222", last);
        made(RESELLER_EMAIL, "12345", last);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 2 recargas");

        // The error filter keeps only the failed row with its status text; the success button
        // switches to the successful one.
        click(root(mine), R.id.btnError);
        String screen = texts(root(mine));
        assertTrue(screen, screen.contains("12345 - Recarga 20") && screen.contains("Destino no válido"));
        assertFalse(screen.contains("5352222222"));

        click(root(mine), R.id.btnSuccessful);
        screen = texts(root(mine));
        assertTrue(screen, screen.contains("5352222222") && screen.contains("Transacción exitosa"));
        assertFalse(screen.contains("12345"));
    }

    /** Menu "Exportar a Excel"; the dialog names the folder; gives the sheet read back. */
    private Sheet export(RechargeActivity list, String file) throws Exception {
        shadowOf(list).clickMenuItem(R.id.item_xls);
        await(() -> texts(dialog()).contains("TOPUPS_EXPORT"));
        // A dialog reading "Carpeta:\nX\n..." gives X.
        String folder = texts(dialog()).split("Carpeta:\n")[1].split("\n")[0];
        return Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), folder + "/" + file)).getSheet("Recargas");
    }

    @Test
    public void myAndAllRechargesExportToExcel() throws Exception {
        made(RESELLER_EMAIL, "5352222222", last);
        made(CHILD_EMAIL, "5354444444", last);
        MainActivity main = logIn();
        RechargeActivity mine = open(main, R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 1 recargas");
        Sheet sheet = export(mine, "mis_recargas.xls");
        // One header row plus one recharge. Row 1 holds the destination, offer, user and the
        // status followed by its bracketed code.
        assertEquals(2, sheet.getRows());
        assertEquals("Monto", sheet.getCell(2, 0).getContents());
        assertEquals("5352222222", sheet.getCell(1, 1).getContents());
        assertEquals("Recarga 20", sheet.getCell(2, 1).getContents());
        assertEquals(RESELLER_EMAIL, sheet.getCell(3, 1).getContents());
        assertEquals("Transacción exitosa [0]", sheet.getCell(4, 1).getContents());

        RechargeActivity all = open(main, R.id.nav_all_recharges);
        sync(all, last, last, "Se descargaron 2 recargas");
        sheet = export(all, "todas_recargas.xls");
        // All recharges adds the sub-account's recharge, so there are three rows and row 2 holds
        // that account.
        assertEquals(3, sheet.getRows());
        assertEquals(CHILD_EMAIL, sheet.getCell(3, 2).getContents());
    }

    @Test
    public void longPressTagsTheSelectionWithANewTagThenTheSameOne() {
        made(RESELLER_EMAIL, "5352222222", last);
        made(RESELLER_EMAIL, "5353333333", last);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 2 recargas");

        // The first row gets a new tag name, then the second row the same name. Both rows must
        // show it, and only one tag may be stored locally.
        tag(mine, "5352222222", "Tienda");
        assertTrue(texts(root(mine)).contains("Etiquetado para: Tienda"));
        tag(mine, "5353333333", "Tienda");
        String screen = texts(root(mine));
        // Splitting on the label yields one more part than there are matches, so the label appears
        // twice.
        assertEquals(screen, 2, screen.split("Etiquetado para: Tienda").length - 1);
        assertEquals(1, controller().getTag().size());
    }

    private void tag(RechargeActivity list, String number, String tag) {
        // The long press selects the row, so Etiquetar applies to that selection.
        longClickText(root(list), number);
        clickText(root(list), "Etiquetar");
        type(dialog(), R.id.editText, tag);
        click(dialog(), R.id.btnOk);
    }

    @Test
    public void longPressDeletesTheSelectionOnTheDeviceOnly() {
        made(RESELLER_EMAIL, "5352222222", last);
        made(RESELLER_EMAIL, "5353333333", last);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 2 recargas");

        // Deleting removes the row only from the list on the device; the backend store still holds
        // both recharges.
        longClickText(root(mine), "5352222222");
        clickText(root(mine), "Eliminar");
        assertTrue(texts(dialog()).contains("Deseas eliminar las recargas seleccionadas?"));
        // button1 is the AlertDialog's positive button.
        click(dialog(), android.R.id.button1);
        idleFor(150);
        String screen = texts(root(mine));
        assertFalse(screen, screen.contains("5352222222"));
        assertTrue(screen.contains("5353333333"));
        assertEquals(2, server.store().topups().size());
    }

    @Test
    public void summaryAfterItsSyncShowsEachAccountAndItsOffers() {
        made(RESELLER_EMAIL, "5352222222", first);
        made(RESELLER_EMAIL, "5353333333", last);
        made(CHILD_EMAIL, "5354444444", last);
        RechargeActivity summary = open(logIn(), R.id.nav_summary);
        // The summary sync reports an update message rather than a count, and the extra idle lets
        // the summary rows fill.
        sync(summary, first, last, "El resumen de recarga ha sido actualizado");
        idleFor(150);

        clickText(root(summary), "Ana Pérez");
        String screen = texts(root(summary));
        // Opening the reseller's entry shows its email, total and per-offer counts; the
        // sub-account's entry shows a total of one.
        assertTrue(screen, screen.contains("Ana Pérez\n" + RESELLER_EMAIL + "\nTotal: 2\nRecarga 20: 2"));
        assertTrue(screen.contains("Luis Gómez\n" + CHILD_EMAIL + "\nTotal: 1"));
    }

    @Test
    public void aFailedSyncShowsTheErrorSheetAndItsRetrySyncsMyRecharges() throws Exception {
        made(RESELLER_EMAIL, "5352222222", last);
        made(CHILD_EMAIL, "5354444444", last);
        RechargeActivity mine = open(logIn(), R.id.nav_my_recharges);
        // With the server stopped, the sync fails and opens the error sheet.
        server.stop();
        shadowOf(mine).clickMenuItem(R.id.item_sync_recharge);
        pickDays(last, last);
        await(() -> mine.getSupportFragmentManager().findFragmentByTag("MessageErrorBottomSheet") != null);
        idleFor(150);
        assertTrue(texts(sheet(mine, "MessageErrorBottomSheet")).contains("Conexión lenta"));

        // A new server on the same port over the same store, so the retry finds the recharges.
        server = new BackendServer(BackendServer.DEFAULT_PORT, server.store()).start();
        clickText(sheet(mine, "MessageErrorBottomSheet"), "Intentar de nuevo");
        await(() -> texts(root(mine)).contains("Se descargaron"));
        String screen = texts(root(mine));
        // The retry syncs My recharges, hence one download although the store holds two.
        assertTrue(screen, screen.contains("Se descargaron 1 recargas") && screen.contains("5352222222"));
    }

    @Test
    public void myRechargesWithoutASessionShowTheStoredOnes() {
        made(RESELLER_EMAIL, "5352222222", last);
        MainActivity main = logIn();
        RechargeActivity mine = open(main, R.id.nav_my_recharges);
        sync(mine, last, last, "Se descargaron 1 recargas");
        // The list is closed and the user logs out. Reopening must then show the recharge kept on
        // the device, with no sync.
        mine.finish();
        drawer(main, R.id.nav_logout);

        mine = open(main, R.id.nav_my_recharges);
        assertEquals("Mis recargas (1)", mine.getSupportActionBar().getTitle());
        clickText(root(mine), day(last));
        assertTrue(texts(root(mine)).contains("5352222222 - Recarga 20"));
    }
}
