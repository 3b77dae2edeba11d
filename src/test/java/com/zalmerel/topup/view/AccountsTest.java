/*
 * Drives the sub-account screens under Robolectric against the local BackendServer. It lists,
 * searches, creates, edits, disables and credits the reseller's children, reads a child's
 * recharges over a calendar range with filters and an Excel export, and runs the register form's
 * field checks. Each test logs in, opens its screen from the drawer, taps views, menu sheets and
 * dialogs, and waits for server answers by polling the screen text with await. Server state is
 * read directly through server.store(), so each assertion pairs what the screen shows with what
 * the backend holds.
 */
package com.zalmerel.topup.view;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.LoginActivity;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.recharge.AccountsActivity;
import com.zalmerel.topup.view.activity.recharge.NewAccountActivity;
import com.zalmerel.topup.view.activity.recharge.ViewRechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import backend.BackendStore;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sub-accounts from Main's drawer "Subcuentas", a child's recharges, and the register form from Login. */
public class AccountsTest extends ScreenTest {

    /**
     * One day in milliseconds, 86,400,000, used to pick calendar dates some days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Logs in, opens the accounts entry from the drawer, and returns the AccountsActivity it
     * starts once that activity has had time to settle.
     */
    private AccountsActivity accounts() {
        MainActivity main = logIn();
        drawer(main, R.id.nav_accounts);
        AccountsActivity accounts = next(AccountsActivity.class);
        idleFor(150);
        return accounts;
    }

    /** Opens "Subcuentas" and syncs the children from the stand-in (menu "Sincronizar"). */
    private AccountsActivity synced() {
        return sync(accounts());
    }

    private AccountsActivity sync(AccountsActivity accounts) {
        // The sync menu item fetches the children. Waiting for the seeded child's name means the
        // list has been filled.
        shadowOf(accounts).clickMenuItem(R.id.item_sync_account);
        await(() -> texts(root(accounts)).contains("Luis Gómez"));
        return accounts;
    }

    /** Taps the child's row, then the option on its menu sheet. */
    private void option(AccountsActivity accounts, String child, String option) {
        // Tapping the row opens MenuBottomSheet, and the short wait comes before its option text
        // is looked up.
        clickText(root(accounts), child);
        idleFor(50);
        clickText(sheet(accounts, "MenuBottomSheet"), option);
        idleFor(150);
    }

    /**
     * Presses one of the DialogInterface button constants on the latest AlertDialog, then idles so
     * the click's effects run.
     */
    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private BackendStore.User luis() {
        // The seeded child as the server holds it now, used to check what a screen action changed.
        return server.store().user(BackendStore.CHILD_ID);
    }

    private String sterile(AccountsActivity accounts) {
        return ((TextView) accounts.findViewById(R.id.textSteril)).getText().toString();
    }

    @Test
    public void syncListsTheChildren() {
        AccountsActivity accounts = accounts();
        // Before the first sync the list is empty and shows its empty text.
        assertTrue(texts(root(accounts)).contains("No hay subcuentas"));
        sync(accounts);
        String screen = texts(root(accounts));
        // The count message and the row's status, credit and parent label all come from the single
        // seeded child.
        assertTrue(screen, screen.contains("Se descargaron 1 hijos"));
        assertTrue(screen.contains("Activo"));
        assertTrue(screen.contains("$" + BackendStore.CHILD_CREDIT));
        assertTrue(screen.contains("Ana Pérez (" + BackendStore.RESELLER_EMAIL + ")"));
        assertFalse(screen.contains("No hay subcuentas"));
    }

    @Test
    public void searchKeepsTheMatchingChildren() {
        BackendStore store = server.store();
        // A second child is added on the server before the sync, so the filter has one row to keep
        // and one to drop.
        store.createChild(store.user(BackendStore.RESELLER_EMAIL), "marta@example.com", "marta123", "marta123",
                "Marta Ruiz", "52223344", "91010112345", "Calle 1", "marta", false, null, 1L, 0.0);
        AccountsActivity accounts = synced();
        assertTrue(texts(root(accounts)).contains("Marta Ruiz"));

        Toolbar toolbar = accounts.findViewById(R.id.toolbar);
        // The search item is expanded first, as a tap would do, before its SearchView gets a
        // query.
        toolbar.getMenu().findItem(R.id.item_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // The query is set without submitting, and the list is filtered once idle runs.
        search.setQuery("marta", false);
        idle();
        String screen = texts(root(accounts));
        assertTrue(screen.contains("Marta Ruiz"));
        assertFalse(screen.contains("Luis Gómez"));
        search.setQuery("9101011", false); // her CI
        idle();
        assertTrue(texts(root(accounts)).contains("Marta Ruiz"));
        search.setQuery("", false);
        idle();
        assertTrue(texts(root(accounts)).contains("Luis Gómez"));
    }

    /** The new-child sheet from its button, filled for Pedro with the phone and credit, sent; gives the sheet. */
    private View newChild(AccountsActivity accounts, String phone, String credit) {
        // Opens NewAccountBottomSheet from the list's add button and fills every field, so only
        // the phone and the credit vary between tests.
        click(root(accounts), R.id.btnAddNewAccount);
        idleFor(150);
        View form = sheet(accounts, "NewAccountBottomSheet");
        type(form, R.id.nameEdit, "Pedro Díaz");
        type(form, R.id.ciEdit, "88030334567");
        type(form, R.id.phoneEdit, phone);
        type(form, R.id.addressEdit, "Calle 5, Cerro");
        type(form, R.id.emailEdit, "pedro@example.com");
        type(form, R.id.emailConfirmEdit, "pedro@example.com");
        type(form, R.id.passwordEdit, "pedro123");
        type(form, R.id.passwordConfirmEdit, "pedro123");
        type(form, R.id.initialCreditEdit, credit);
        // The sheet is returned even when a field was refused, so a test can correct it and send
        // again.
        click(form, R.id.btnAddAccount);
        return form;
    }

    @Test
    public void createAChildAfterAFormError() {
        AccountsActivity accounts = synced();
        // A seven-digit phone, 5234567, is refused on the form, and nothing reaches the server.
        View form = newChild(accounts, "5234567", "50");
        assertTrue(texts(form).contains("Teléfono inválido"));
        assertNull(server.store().user("pedro@example.com"));

        // With eight digits the same sheet sends, and 50 moves from the reseller's credit to the
        // new child's.
        type(form, R.id.phoneEdit, "52345670");
        click(form, R.id.btnAddAccount);
        await(() -> texts(root(accounts)).contains("Pedro Díaz"));
        assertEquals(50, server.store().user("pedro@example.com").credit);
        assertEquals(BackendStore.RESELLER_CREDIT - 50, server.store().user(BackendStore.RESELLER_EMAIL).credit);
        assertTrue(texts(root(accounts)).contains("$50"));
    }

    @Test
    public void aLonePointAsCreditCreatesTheChildWithNone() {
        AccountsActivity accounts = synced();
        // A lone point as credit counts as zero: the new child gets 0 and the reseller keeps her
        // full credit.
        newChild(accounts, "52345670", ".");
        await(() -> texts(root(accounts)).contains("Pedro Díaz"));
        assertEquals(0, server.store().user("pedro@example.com").credit);
        assertEquals(BackendStore.RESELLER_CREDIT, server.store().user(BackendStore.RESELLER_EMAIL).credit);
    }

    @Test
    public void editAChild() {
        AccountsActivity accounts = synced();
        // Editar opens the same sheet in update mode, filled in with the child's current address.
        option(accounts, "Luis Gómez", "Editar");
        View form = sheet(accounts, "NewAccountBottomSheet");
        assertTrue(texts(form).contains("Actualizar subcuenta"));
        assertEquals("Calle 10 No. 4, Playa", ((EditText) form.findViewById(R.id.addressEdit)).getText().toString());
        type(form, R.id.addressEdit, "Calle 8 No. 12, Cerro");
        click(form, R.id.btnAddAccount);
        // Waiting on the list text shows that the row was refreshed from the server's answer.
        await(() -> texts(root(accounts)).contains("Calle 8 No. 12, Cerro"));
        assertEquals("Calle 8 No. 12, Cerro", luis().address);
    }

    @Test
    public void viewAChildsDetails() {
        AccountsActivity accounts = synced();
        option(accounts, "Luis Gómez", "Ver detalles");
        String details = texts(dialog());
        assertTrue(details, details.contains("Detalles de usuario"));
        assertTrue(details.contains(BackendStore.CHILD_EMAIL));
        assertTrue(details.contains("Habilitado"));
        assertTrue(details.contains(BackendStore.CHILD_EMAIL_TOKEN));
    }

    @Test
    public void transferCreditAndOneLargerThanTheCreditIsRefusedWithARetry() {
        AccountsActivity accounts = synced();
        option(accounts, "Luis Gómez", "Transferir crédito");
        button(DialogInterface.BUTTON_POSITIVE); // no amount typed: nothing is sent
        assertEquals(BackendStore.CHILD_CREDIT, luis().credit);
        option(accounts, "Luis Gómez", "Transferir crédito");
        // The child starts at CHILD_CREDIT, and 30 more shows $130, so the seeded credit is 100;
        // the reseller's balance drops by the same 30.
        type(dialog(), R.id.editText, "30");
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(root(accounts)).contains("$130"));
        assertEquals(BackendStore.RESELLER_CREDIT - 30, server.store().user(BackendStore.RESELLER_EMAIL).credit);

        option(accounts, "Luis Gómez", "Transferir crédito");
        // The server refuses 5000, so the error sheet opens and the child's credit stays at 130.
        type(dialog(), R.id.editText, "5000");
        button(DialogInterface.BUTTON_POSITIVE);
        // The sheet's fragment is awaited first and then given time before its views are read.
        await(() -> fragment(accounts, "MessageErrorBottomSheet") != null);
        idleFor(150);
        View error = sheet(accounts, "MessageErrorBottomSheet");
        assertTrue(texts(error).contains("Error en el servidor"));
        assertEquals(130, luis().credit);

        // The retry button reopens the transfer dialog, and 20 more takes the child from 130 to
        // 150.
        click(error, R.id.btnNextKeepOnTryn);
        assertTrue(texts(dialog()).contains("Transferir crédito"));
        type(dialog(), R.id.editText, "20");
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(root(accounts)).contains("$150"));
    }

    @Test
    public void theErrorSheetShowsTheSameAfterThePhoneTurns() {
        AccountsActivity accounts = synced();
        option(accounts, "Luis Gómez", "Transferir crédito");
        type(dialog(), R.id.editText, "5000");
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> fragment(accounts, "MessageErrorBottomSheet") != null);
        idleFor(150);
        String shown = texts(sheet(accounts, "MessageErrorBottomSheet"));
        // turn recreates the activity as a rotation would, and the restored error sheet must show
        // identical text.
        AccountsActivity turned = turn(accounts);
        idleFor(150);
        assertEquals(shown, texts(sheet(turned, "MessageErrorBottomSheet")));
    }

    @Test
    public void aDisabledChildHasItsOptionsRefused() {
        AccountsActivity accounts = synced();
        // Disabling asks for confirmation first; then the row turns Inactivo and the server marks
        // the child USER_DISABLED.
        option(accounts, "Luis Gómez", "Deshabilitar");
        assertTrue(texts(dialog()).contains("Esta seguro?"));
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(root(accounts)).contains("Inactivo"));
        assertEquals(BackendStore.USER_DISABLED, luis().status);

        // A disabled child's row answers a tap with a toast instead of opening its menu sheet.
        clickText(root(accounts), "Luis Gómez");
        assertTrue(toast().startsWith("Las opciones no esta habilitadas"));
        assertNull(fragment(accounts, "MenuBottomSheet"));
    }

    @Test
    public void changeAChildsEmailToken() {
        AccountsActivity accounts = synced();
        option(accounts, "Luis Gómez", "Cambiar email-token");
        // The dialog opens filled in with the child's current token.
        assertEquals(BackendStore.CHILD_EMAIL_TOKEN, ((EditText) dialog().findViewById(R.id.editText)).getText().toString());
        type(dialog(), R.id.editText, "luis-token-2");
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(root(accounts)).contains("El EmailToken ha sido actualizado"));
        assertEquals("luis-token-2", luis().emailToken);

        // The details dialog must show the new token, not the one loaded at sync.
        option(accounts, "Luis Gómez", "Ver detalles");
        assertTrue(texts(dialog()).contains("luis-token-2"));
    }

    @Test
    public void toggleSterile() {
        AccountsActivity accounts = synced();
        assertEquals("Sí", sterile(accounts));
        option(accounts, "Luis Gómez", "Cambiar estéril/fértil");
        // The label changes only after the server answers, so it is polled, and the server flag
        // ends up true.
        await(() -> "No".equals(sterile(accounts)));
        assertTrue(luis().sterile);
    }

    /** The child sends recharges on the stand-in at that local time. */
    private void childRecharges(LocalDateTime at, String... destinations) {
        BackendStore store = server.store();
        // A fixed clock at that local time, read in the system zone, dates the recharges. The
        // clock goes back to real UTC afterwards so later server actions use the current time.
        store.setClock(Clock.fixed(at.atZone(ZoneId.systemDefault()).toInstant(), ZoneOffset.UTC));
        // Sends offer 1 to each destination as the seeded child, directly on the server.
        store.sendTopups(luis(), 1L, null, null, Arrays.asList(destinations));
        store.setClock(Clock.systemUTC());
    }

    /** "Ver recargas" on Luis, the range picked on the calendar; gives the screen it opens. */
    private ViewRechargeActivity viewRecharges(int fromDaysAgo, int toDaysAgo) {
        // After the list opens, started activities are drained so that the wait below sees only
        // the screen the calendar opens.
        AccountsActivity accounts = synced();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // Dexter's request at the start
        option(accounts, "Luis Gómez", "Ver recargas");
        CalendarPickerView calendar = dialog().findViewById(R.id.calendar_view);
        long now = System.currentTimeMillis();
        // Two selectDate calls give the range's ends: 20 and 10 days back are 1,728,000,000 and
        // 864,000,000 ms before now.
        calendar.selectDate(new Date(now - fromDaysAgo * DAY));
        calendar.selectDate(new Date(now - toDaysAgo * DAY));
        click(dialog(), R.id.btnOkDlg);
        // The next activity is only peeked here, so next can still take it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ViewRechargeActivity recharges = next(ViewRechargeActivity.class);
        idleFor(150);
        return recharges;
    }

    @Test
    public void aChildsRechargesOverARangeWithSearchFiltersAndExcel() throws Exception {
        // The zone is set before the recharges are dated, since childRecharges reads the system
        // zone and the screen prints local times.
        inCuba();
        // Recharges 15 and 10 days back fall inside the 20-to-10-day range, including 20:00 on its
        // last day, while the one made now falls outside it.
        LocalDate day = LocalDate.now().minusDays(15), lastDay = LocalDate.now().minusDays(10);
        childRecharges(day.atTime(9, 0), "5352345678", "5353456789");
        childRecharges(lastDay.atTime(20, 0), "12345");
        childRecharges(LocalDateTime.now(), "5354567890");
        ViewRechargeActivity recharges = viewRecharges(20, 10);
        View root = root(recharges);
        String screen = texts(root);
        // Three rows show: two at 09:00 on the first day and 12345 at 20:00 on the last. The
        // counters read 2 and, for errors, 1.
        assertTrue(screen, screen.contains("Recargas (3)"));
        assertTrue(screen.contains(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 09:00:00"));
        assertTrue(screen.contains(lastDay.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 20:00:00"));
        assertTrue(screen.contains("5353456789"));
        assertFalse(screen.contains("5354567890"));
        assertEquals("2", ((TextView) recharges.findViewById(R.id.txtTotalTopups)).getText().toString());
        assertEquals("1", ((TextView) recharges.findViewById(R.id.txtErrors)).getText().toString());

        SearchView search = (SearchView) ((Toolbar) recharges.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.item_search).getActionView();
        // 5352 matches only the first number's prefix.
        search.setQuery("5352", false);
        idle();
        assertTrue(texts(root).contains("5352345678"));
        assertFalse(texts(root).contains("5353456789"));
        search.setQuery("", false);
        idle();

        // btnSuccessful keeps the two accepted recharges and btnErrors keeps only 12345, and each
        // filter updates the count in the title.
        click(root, R.id.btnSuccessful);
        assertTrue(texts(root).contains("Recargas (2)"));
        assertFalse(texts(root).contains("12345\n"));
        click(root, R.id.btnErrors);
        assertTrue(texts(root).contains("Recargas (1)"));
        assertTrue(texts(root).contains("12345"));

        // The export finishes after a wait, and a dialog that mentions TOPUPS_EXPORT marks its
        // end.
        shadowOf(recharges).clickMenuItem(R.id.item_xls);
        await(() -> ShadowDialog.getLatestDialog().isShowing() && texts(dialog()).contains("TOPUPS_EXPORT"));
        // The path is external storage, TOPUPS_EXPORT, today's date as dd_MM_yyyy, then the
        // child's email followed by _recargas.xls.
        File xls = new File(Environment.getExternalStorageDirectory(), "TOPUPS_EXPORT/"
                + DateFormat.format("dd_MM_yyyy", new Date()) + "/" + BackendStore.CHILD_EMAIL + "_recargas.xls");
        Sheet sheet = Workbook.getWorkbook(xls).getSheet("Recargas");
        // Four rows are a header plus the range's three recharges, even though the errors filter
        // was last active. Column 1 holds the destination and column 3 the child's email.
        assertEquals(4, sheet.getRows());
        HashSet<String> destinations = new HashSet<>();
        for (int row = 1; row < 4; row++) destinations.add(sheet.getCell(1, row).getContents());
        assertEquals(new HashSet<>(Arrays.asList("5352345678", "5353456789", "12345")), destinations);
        assertEquals(BackendStore.CHILD_EMAIL, sheet.getCell(3, 1).getContents());
    }

    @Test
    public void anEmptyFilterShowsTheEmptyState() {
        childRecharges(LocalDateTime.now(), "5352345678");
        // Yesterday to today takes in the single recharge made just now.
        ViewRechargeActivity recharges = viewRecharges(1, 0);
        assertTrue(texts(root(recharges)).contains("Recargas (1)"));
        // The errors filter leaves no rows, which must show the empty text with a zero count.
        click(root(recharges), R.id.btnErrors);
        String screen = texts(root(recharges));
        assertTrue(screen, screen.contains("Recargas (0)"));
        assertTrue(screen.contains("No hay recargas"));
    }

    @Test
    public void registerFormChecksEachFieldAndSendsNothing() {
        // The register form is reached without logging in, from Login's register button.
        MainActivity main = openApp();
        drawer(main, R.id.nav_login);
        LoginActivity login = next(LoginActivity.class);
        click(root(login), R.id.btnRegister);
        NewAccountActivity form = next(NewAccountActivity.class);
        View root = root(form);
        String empty = "El campo está vacio.";
        // Each step types text into a field, taps the add button, and expects one error. The
        // columns are field id (0 when nothing is typed), text, error view id, and expected
        // message.
        Object[][] steps = {
                {0, null, R.id.nameEditError, empty},
                {R.id.nameEdit, "Pedro Díaz", R.id.ciEditError, empty},
                {R.id.ciEdit, "8803033456", R.id.ciEditError, "Carnet de identidad inválido"},
                {R.id.ciEdit, "88030334567", R.id.phoneEditError, empty},
                {R.id.phoneEdit, "5234567", R.id.phoneEditError, "Teléfono inválido"},
                {R.id.phoneEdit, "52345670", R.id.addressEditError, empty},
                {R.id.addressEdit, "Calle 5, Cerro", R.id.emailEditError, empty},
                {R.id.emailEdit, "pedro", R.id.emailEditError, form.getString(R.string.invalid_email)},
                {R.id.emailEdit, "pedro@example.com", R.id.emailConfirmEditError, empty},
                {R.id.emailConfirmEdit, "pedro@example.org", R.id.emailConfirmEditError, "Correo electrónico diferente."},
                {R.id.emailConfirmEdit, "pedro@example.com", R.id.passwordEditError, empty},
                {R.id.passwordEdit, "pedro123", R.id.passwordConfirmEditError, empty},
                {R.id.passwordConfirmEdit, "pedro124", R.id.passwordConfirmEditError, "Contraseña diferente."},
        };
        // Fields are checked in form order, so each step fixes the previous error and brings up
        // the next one.
        for (Object[] step : steps) {
            if (step[1] != null) type(root, (int) step[0], (String) step[1]);
            click(root, R.id.btnAddAccount);
            TextView error = root.findViewById((int) step[2]);
            // A hidden error view reads as empty text, so only visible messages are compared.
            assertEquals(step[3], error.getVisibility() == View.VISIBLE ? error.getText().toString() : "");
        }
        // With every field valid the form shows no error, yet no user is created on the server and
        // the screen stays open.
        type(root, R.id.passwordConfirmEdit, "pedro123");
        click(root, R.id.btnAddAccount);
        String screen = texts(root);
        assertFalse(screen, screen.contains("El campo está vacio.") || screen.contains("diferente") || screen.contains("inválido"));
        assertNull(server.store().user("pedro@example.com"));
        assertFalse(form.isFinishing());
    }
}
