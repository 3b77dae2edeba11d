package com.zalmerel.topup.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.AppTest;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.SplashActivity;
import com.zalmerel.topup.view.activity.other.InfoActivity;
import com.zalmerel.topup.view.common.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: plays the user's side (taps, typing, drawing the pattern, the
 * permission answers) and Android's (starting the activities and services the app asks for).
 */
public abstract class ScreenTest extends AppTest {

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts, as Android would, the activity the app asked for last; it must be of that class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();

    /** The user leaves the app for a while and comes back to the activity. */
    protected void leaveAndReturn(Activity activity) throws InterruptedException {
        controllers.get(activity).pause().stop();
        Thread.sleep(2300); // the app counts as in the background after 2 s
        controllers.get(activity).restart().resume();
        idle();
    }

    /** The user turns the phone: Android makes the activity again; gives the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T turn(T activity) {
        org.robolectric.android.controller.ActivityController<T> controller =
                (org.robolectric.android.controller.ActivityController<T>) controllers.get(activity);
        android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Runs the services the app started, each to its end. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
                ServiceController<? extends android.app.Service> service = Robolectric.buildService(type, intent).create();
                java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service.get(), intent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** The user grants the permission Dexter asks for on its screen. */
    protected void grantPermission(String permission) {
        DexterActivity dexter = next(DexterActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        dexter.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Creates the manifest's content providers, as Android does when it starts the app's process. */
    protected void startProviders() throws Exception {
        for (android.content.pm.ProviderInfo provider : application().getPackageManager()
                .getPackageInfo(application().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            org.robolectric.android.controller.ContentProviderController.of(
                    (android.content.ContentProvider) Class.forName(provider.name).newInstance()).create(provider);
        }
    }

    /** The app as a user opens it the first time: Splash, the storage permission, Info, Main. */
    protected MainActivity openApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runServices();
        idleFor(1000);
        InfoActivity info = next(InfoActivity.class);
        info.findViewById(com.zalmerel.topup.R.id.btnContinue).performClick();
        MainActivity main = next(MainActivity.class);
        idleFor(200); // the recharge form fills its views 100 ms after it is shown
        return main;
    }

    /** Main's drawer menu. */
    protected static android.view.Menu drawer(MainActivity main) {
        return ((android.support.design.widget.NavigationView) main.findViewById(com.zalmerel.topup.R.id.nav_view)).getMenu();
    }

    /** The user picks the drawer entry. */
    protected void drawer(MainActivity main, int id) {
        drawer(main).performIdentifierAction(id, 0);
        idle();
    }

    protected BaseApplication application() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    protected boolean preference(String key) {
        return Preferences.getBooleanPreference(RuntimeEnvironment.getApplication(), key, false);
    }

    //<editor-fold desc="USER">

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Taps the row or button that shows the text (its nearest clickable ancestor). */
    protected void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no text " + text + " in\n" + texts(root), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the login screen from Main's drawer and logs in; gives the Main it opens, or null. */
    protected MainActivity logIn(MainActivity main, String user, String password) {
        drawer(main, com.zalmerel.topup.R.id.nav_login);
        com.zalmerel.topup.view.activity.LoginActivity login = next(com.zalmerel.topup.view.activity.LoginActivity.class);
        type(root(login), com.zalmerel.topup.R.id.editUserName, user);
        type(root(login), com.zalmerel.topup.R.id.editPassword, password);
        click(root(login), com.zalmerel.topup.R.id.btnLogin);
        await(() -> login.isFinishing() || texts(root(login)).contains("incorrectos"));
        if (!login.isFinishing()) return null;
        main = next(MainActivity.class);
        idleFor(200);
        return main;
    }

    protected MainActivity logIn() {
        return logIn(openApp(), backend.BackendStore.RESELLER_EMAIL, backend.BackendStore.RESELLER_PASSWORD);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The content of the dialog shown last (AlertDialog, Dialog or a bottom sheet). */
    protected static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(AppCompatActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static View sheet(AppCompatActivity activity, String tag) {
        DialogFragment fragment = fragment(activity, tag);
        assertNotNull("no sheet " + tag, fragment);
        return fragment.getDialog().getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the pattern on the view, cell by cell, as a finger would. */
    protected void draw(me.zhanghai.android.patternlock.PatternView view, List<PatternView.Cell> cells) {
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.size(); i++) {
            float x = view.getPaddingLeft() + (cells.get(i).getColumn() + 0.5f) * width;
            float y = view.getPaddingTop() + (cells.get(i).getRow() + 0.5f) * height;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, x, y, 0));
            if (i == cells.size() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }
    //</editor-fold>

    /** Every visible text of the view tree, one a line: what a user reads on the screen. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The stand-in's offer takes the price; the user brings it in from the settings sheet's offers row. */
    protected void newPrice(MainActivity main, String offer, double price) {
        server.store().offers().stream().filter(o -> o.Name.equals(offer)).findFirst().get().PublicPrice = price;
        drawer(main, com.zalmerel.topup.R.id.nav_settings);
        click(sheet(main, "AppSettingBottomSheet"), com.zalmerel.topup.R.id.btnOffer);
        runServices();
        await(() -> controller().getOfferByName(offer).getPublicPrice() == price);
    }

    /** A recharge the stand-in made at noon of that day: its own data, as if the user sent it then. */
    protected void made(String user, String destination, java.time.LocalDate day) {
        made(user, destination, day.atTime(12, 0));
    }

    /** A recharge the stand-in made at that local time. */
    protected void made(String user, String destination, java.time.LocalDateTime time) {
        java.time.Instant at = time.atZone(java.time.ZoneId.systemDefault()).toInstant();
        server.store().setClock(java.time.Clock.fixed(at, java.time.ZoneOffset.UTC));
        server.store().sendTopups(server.store().user(user), 2L, null, null, java.util.Collections.singletonList(destination));
        server.store().setClock(java.time.Clock.systemUTC());
    }

    /** On a recharge list, menu "Sincronizar" and the days on the calendar; waits for what the sync says. */
    protected void sync(Activity list, java.time.LocalDate from, java.time.LocalDate to, String said) {
        shadowOf(list).clickMenuItem(com.zalmerel.topup.R.id.item_sync_recharge);
        pickDays(from, to);
        await(() -> texts(root(list)).contains(said));
    }

    /**
     * On the range calendar shown last, the user taps the first day and then the last one, and
     * "Aceptar". Today comes selected: a later day makes a range with it, a second tap keeps it alone.
     */
    protected void pickDays(java.time.LocalDate first, java.time.LocalDate last) {
        View calendar = dialog();
        if (first.isAfter(java.time.LocalDate.now())) tapDay(calendar, first);
        if (!first.equals(java.time.LocalDate.now())) tapDay(calendar, first);
        if (!last.equals(first)) tapDay(calendar, last);
        click(calendar, com.zalmerel.topup.R.id.btnOkDlg);
    }

    private void tapDay(View calendar, java.time.LocalDate day) {
        com.squareup.timessquare.CalendarPickerView months = calendar.findViewById(com.zalmerel.topup.R.id.calendar_view);
        months.scrollToDate(java.sql.Date.valueOf(day));
        idleFor(100);
        // the months are the list's rows from January 2016 on
        long month = java.time.temporal.ChronoUnit.MONTHS.between(java.time.YearMonth.of(2016, 1), java.time.YearMonth.from(day));
        View row = months.getChildAt((int) (month - months.getFirstVisiblePosition()));
        assertNotNull("month not shown: " + day, row);
        clickDay(row, String.valueOf(day.getDayOfMonth()));
    }

    private void clickDay(View view, String day) {
        if (view instanceof com.squareup.timessquare.CalendarCellView) {
            com.squareup.timessquare.CalendarCellView cell = (com.squareup.timessquare.CalendarCellView) view;
            if (cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().equals(day)) {
                cell.performClick();
                idle();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickDay(((ViewGroup) view).getChildAt(i), day);
        }
    }

    /** Long-presses the row that shows the text (its nearest long-clickable ancestor). */
    protected void longClickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no text " + text + " in\n" + texts(root), view);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    /** Taps the item of the popup menu shown last (the support library's PopupMenu). */
    protected void popupItem(Activity activity, String text) {
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        android.widget.ListView items = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(text)) {
                items.performItemClick(items.getChildAt(i), items.getFirstVisiblePosition() + i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in\n" + texts(items));
    }

    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
