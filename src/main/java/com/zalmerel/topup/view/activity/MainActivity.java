/*
 * Runs the home screen: the dashboard of credit and today's recharge count, the chosen offer, a
 * recharge form fragment swapped by the swLotes switch, and a drawer that opens the other screens.
 * A send goes from the form's getPhones into SendRechargeBottomSheet. Its callbacks lead to
 * OnRechargeDone, or first to OnReadReply for mail sends. OnRechargeDone resets the form and
 * refreshes either from the server or from local data. The dashboard reloads the session from
 * baseApplication each time, so logins, logouts and syncs show after refreshDashboard. A pattern
 * overlay covers the screen on resume after a stay in the background; onPause starts
 * baseApplication's transition timer and onResume stops it.
 */
package com.zalmerel.topup.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.logic.service.ApkService;
import com.zalmerel.topup.logic.service.ReadingMailService;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.activity.recharge.AccountsActivity;
import com.zalmerel.topup.view.activity.recharge.ConsolidateActivity;
import com.zalmerel.topup.view.activity.recharge.RechargeActivity;
import com.zalmerel.topup.view.activity.recharge.ReportActivity;
import com.zalmerel.topup.view.activity.recharge.ViewMailsActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.BaseFragment;
import com.zalmerel.topup.view.fragment.MultipleRechargeFragment;
import com.zalmerel.topup.view.fragment.SingleRechargeFragment;
import com.zalmerel.topup.view.fragment.bottomsheet.AppSettingBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.OffersBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.SendRechargeBottomSheet;
import com.zalmerel.topup.view.impl.IReset;
import com.zalmerel.topup.view.widget.ChangePasswordDialog;
import com.zalmerel.topup.view.widget.MailProgressBarDialog;
import com.zalmerel.topup.view.widget.ProgressBarV3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Home screen: the dashboard with credit and today's recharges, the selected offer, the single or
 * batch recharge form, and the drawer that reaches the other screens.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.btnMyCredit)
    Button btnMyCredit;
    @BindView(R.id.btnTopups)
    Button btnTopups;
    @BindView(R.id.txtTotalTopups)
    TextView txtTotalTopups;
    @BindView(R.id.txtTotalCredit)
    TextView txtTotalCredit;
    @BindView(R.id.btnRecharge)
    FloatingActionButton btnRecharge;
    @BindView(R.id.textAmount)
    TextView textAmount;
    @BindView(R.id.swLotes)
    SwitchCompat swLotes;
    @BindView(R.id.textTitleFrm)
    TextView textTitleFrm;
    @BindView(R.id.btnAmount)
    LinearLayout btnAmount;
    @BindView(R.id.layoutFormMyDashboard)
    LinearLayout layoutFormMyDashboard;
    @BindView(R.id.progressbarV3)
    ProgressBarV3 progressbarV3;

    /** The recharge form on screen: SingleRechargeFragment or MultipleRechargeFragment. */
    private BaseFragment fragment;

    /**
     * A single shared instance, so removeCallbacks can cancel a clear that is still pending before
     * a new one is posted.
     */
    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ButterKnife fills the @BindView fields here, so every listener set below depends on this
        // call coming first.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Links the toolbar's home button to the drawer. syncState then draws the icon to match
        // whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);

        mPatternView = findViewById(R.id.patternView);
        // isStealthModeEnabled returns false here, so the drawn path stays visible unless a
        // subclass overrides it.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);

        // Each toggle builds a new form fragment, so anything typed into the previous form is
        // discarded.
        swLotes.setOnCheckedChangeListener((buttonView, isChecked) -> showForm());
        btnAmount.setOnClickListener(v -> OnShowOffers());
        btnRecharge.setOnClickListener(v -> OnSendRecharge());
        btnMyCredit.setOnClickListener(v -> OnSyncCredit());
        // Opens "Mis recargas" (action 0), which OnShowRecharges turns into action 4 when there is
        // no session.
        btnTopups.setOnClickListener(v -> OnShowRecharges(0));

        // The update check: a newer version lands in the settings sheet.
        startService(new Intent(this, ApkService.class));

        // refreshOffer saves DEFAULT_RECHARGE before showForm builds the first form.
        refreshOffer();
        showForm();
    }

    /** In Nauta mode the robot's new mails are read in the background each time Main shows. */
    @Override
    protected void onStart() {
        super.onStart();
        // The mail service starts only while REQUEST_BY_NAUTA is on. The dashboard refreshes on
        // every start, so changes made on other screens show when the user comes back.
        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false))
            startService(new Intent(this, ReadingMailService.class));
        refreshDashboard();
    }

    //<editor-fold desc="DASHBOARD">

    /**
     * With a session, its credit and today's recharges; without one, the credit the robot's mails
     * reported to the Nauta account and that account's recharges today.
     */
    private void refreshDashboard() {
        // Reloaded first, so a login or logout done in another activity is picked up here.
        baseApplication.reloadSession();
        IUser session = baseApplication.getSession();
        Nauta nauta = Utils.getNauta(this);
        // The credit and the name used for counting come either both from the session or both from
        // the Nauta settings.
        Long credit = session == null ? nauta.credit : session.getCredit();
        String username = session == null ? nauta.email : session.getUsername();

        // A null credit shows as "$0" rather than "$null".
        txtTotalCredit.setText("$" + (credit == null ? 0 : credit));
        // Counts today's recharges for the session's username, or for the Nauta email when there
        // is no session.
        txtTotalTopups.setText(String.valueOf(applicationController.getCurrentMyTopups(new Date(), username)));

        Menu menu = navigationView.getMenu();
        // Login shows only without a session; logout, change password, all recharges, summary and
        // accounts show only with one.
        menu.findItem(R.id.nav_login).setVisible(session == null);
        menu.findItem(R.id.nav_logout).setVisible(session != null);
        menu.findItem(R.id.nav_change_password).setVisible(session != null);
        menu.findItem(R.id.nav_all_recharges).setVisible(session != null);
        menu.findItem(R.id.nav_summary).setVisible(session != null);
        menu.findItem(R.id.nav_accounts).setVisible(session != null);
        // A null subtitle removes the username line from the toolbar.
        toolbar.setSubtitle(session == null ? null : session.getUsername());
    }

    /** Asks the server for the session's account, which brings its credit up to date. */
    private void OnSyncCredit() {
        IUser session = baseApplication.getSession();
        // Without a session there is nothing to sync, so the progress bar never appears.
        if (session == null) return;
        progressbarV3.setTitle(getString(R.string.loading));
        progressbarV3.setVisibility(View.VISIBLE);
        // Whatever the outcome, the callback hides the progress bar, reloads the session, and
        // refreshes the dashboard and any form that implements IRefresh. A failure only adds a
        // toast.
        applicationController.accountDetailService((success, result) -> {
            progressbarV3.setVisibility(View.GONE);
            if (!success) showToast(message(result));
            baseApplication.reloadSession();
            refreshDashboard();
            if (fragment instanceof IRefresh) ((IRefresh) fragment).refresh();
        }, Utils.createToken(session.getToken(), session.getTokenType()), session.getId());
    }

    /**
     * Brings today's recharges of the session from the server, then its credit. The day's bounds
     * go in UTC, as the recharge lists send them.
     */
    private void OnSyncToday() {
        IUser session = baseApplication.getSession();
        // The pattern has no zone field, so the UTC zone set next decides how each instant is
        // written; without it the bounds would be written in the device's local time.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date today = new Date();
        // The result of the list request is ignored; the credit sync runs after it either way, so
        // its progress bar appears only once the list request has returned.
        applicationController.myTopupsService((success, result) -> OnSyncCredit(),
                Utils.createToken(session.getToken(), session.getTokenType()),
                utc.format(Utils.startDate(today)), utc.format(Utils.endDate(today)), session.getUsername());
    }
    //</editor-fold>

    //<editor-fold desc="RECHARGE">

    /** The batch form while swLotes is on, otherwise the single one. */
    private void showForm() {
        // Decides the form only from the switch state; the title text follows the same choice.
        if (swLotes.isChecked()) {
            textTitleFrm.setText("Recarga por lotes");
            fragment = MultipleRechargeFragment.newInstance(new Bundle());
        } else {
            textTitleFrm.setText("Recarga individual");
            fragment = SingleRechargeFragment.newInstance(new Bundle());
        }
        // replace removes the previous form from layoutFormMyDashboard, so only one form sits
        // there. commit schedules the transaction instead of running it immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutFormMyDashboard, fragment).commit();
    }

    private void OnShowOffers() {
        OffersBottomSheet offersBottomSheet = OffersBottomSheet.newInstance(new Bundle());
        offersBottomSheet.addRefreshListener(new IRefresh() {
            @Override
            public void refresh() {
                // Read before refreshOffer can overwrite DEFAULT_RECHARGE, so the comparison below
                // shows whether the new offer switched between the phone and Nauta kinds.
                int form = Preferences.getIntPreference(MainActivity.this, "DEFAULT_RECHARGE", Utils.PHONE_RECHARGE);
                refreshOffer();
                // The single form changes between phone and Nauta account with the offer.
                if (form != Preferences.getIntPreference(MainActivity.this, "DEFAULT_RECHARGE", Utils.PHONE_RECHARGE)
                        && !swLotes.isChecked()) {
                    showForm();
                }
            }

            @Override
            public void refreshMail() {
            }
        });
        offersBottomSheet.show(getSupportFragmentManager(), "OffersBottomSheet");
    }

    /**
     * Shows the selected offer. A Nauta offer recharges an account, so it takes the account form
     * (DEFAULT_RECHARGE 1); any other offer the phone form.
     */
    private void refreshOffer() {
        EOffer offer = applicationController.getSelectedOffer();
        // With no offer selected, the amount text is emptied and DEFAULT_RECHARGE keeps its last
        // value.
        if (offer == null) {
            textAmount.setText("");
            return;
        }
        // Shows the offer's unique name followed by its public price, formatted by
        // Utils.getFormatDouble, in parentheses after a "$".
        textAmount.setText(offer.getNameUnique() + " ($" + Utils.getFormatDouble(offer.getPublicPrice()) + ")");
        // The match ignores case, so a name containing "NAUTA" or "Nauta" also selects form 1.
        Preferences.saveIntPreference(this, "DEFAULT_RECHARGE",
                offer.getNameUnique().toLowerCase().contains("nauta") ? 1 : Utils.PHONE_RECHARGE);
    }

    /** Takes the form's numbers to the send sheet; the form is reset once the sheet is done. */
    private void OnSendRecharge() {
        // A null map means the form offered nothing to send, and no sheet opens.
        HashMap<String, Object> phones = fragment.getPhones();
        if (phones == null) return;

        Bundle bundle = new Bundle();
        // The offer travels as the text shown on screen, not as a stored id.
        bundle.putString("offer", textAmount.getText().toString());
        // The map must hold "body" and an Integer "type"; "delimiter" is copied only when present.
        bundle.putString("body", phones.get("body").toString());
        if (phones.containsKey("delimiter")) bundle.putString("delimiter", phones.get("delimiter").toString());
        bundle.putInt("type", (Integer) phones.get("type"));

        SendRechargeBottomSheet sendRechargeBottomSheet = SendRechargeBottomSheet.newInstance(bundle);
        sendRechargeBottomSheet.addRefreshListener(new IRefresh() {
            // A completed send resets the form and refreshes the data.
            @Override
            public void refresh() {
                OnRechargeDone();
            }

            @Override
            public void refreshMail() {
                OnReadReply();
            }
        });
        sendRechargeBottomSheet.show(getSupportFragmentManager(), "SendRechargeBottomSheet");
    }

    /**
     * After a send by mail: waits for the robot's reply (the command is already sent) and stores the
     * mails that arrived as ReadingMailService does.
     */
    @SuppressWarnings("unchecked")
    private void OnReadReply() {
        // The dialog waits for mails with either subject: the recharge report or the recharges
        // report.
        MailProgressBarDialog mailProgressBarDialog = new MailProgressBarDialog(this);
        mailProgressBarDialog.setProgressTitle("Esperando la confirmación de la recarga");
        mailProgressBarDialog.setSubject("Informe de Recarga");
        mailProgressBarDialog.setOtherSubject("Reporte de Recargas");
        mailProgressBarDialog.setStatusSendMail(false);
        mailProgressBarDialog.addNautaListener((success, result) -> {
            mailProgressBarDialog.dismiss();
            // Mails that arrived are stored even when the wait failed, before the failure toast is
            // shown.
            if (result.containsKey("body")) OnMails((List<EmailMessage>) result.get("body"));
            if (!success) showToast(message(result));
            // The form is reset and the data refreshed whether or not a reply came.
            OnRechargeDone();
        });
        mailProgressBarDialog.show();
    }

    private void OnMails(List<EmailMessage> mails) {
        // Every reply is stored under the Nauta account's email, together with the current
        // session, which may be null.
        String email = Utils.getNauta(this).email;
        for (EmailMessage emailMessage : mails) {
            // Titles are matched with contains, and the first match wins: a title holding both
            // phrases is handled as "Informe de Recarga". Any other mail is stored as a plain
            // mail.
            if (emailMessage.title.contains("Informe de Recarga"))
                applicationController.OnMailRecharge(emailMessage, email, baseApplication.getSession());
            else if (emailMessage.title.contains("Reporte de Recargas"))
                applicationController.OnMailReportRecharge(emailMessage, email, baseApplication.getSession());
            else
                applicationController.addMail(emailMessage);
        }
    }

    /** After a send the form is cleared and the new recharges and credit come from the server. */
    private void OnRechargeDone() {
        ((IReset) fragment).OnReset();
        // Server data is fetched only with a session and outside Nauta mode. Otherwise only the
        // local form and dashboard are redrawn.
        if (baseApplication.getSession() != null && !Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false)) {
            OnSyncToday();
        } else {
            if (fragment instanceof IRefresh) ((IRefresh) fragment).refresh();
            refreshDashboard();
        }
    }
    //</editor-fold>

    //<editor-fold desc="DRAWER">

    private boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including ids not handled below.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_my_recharges:
                OnShowRecharges(0);
                return true;
            case R.id.nav_all_recharges:
                // The codes are not in menu order: 2 is all recharges and 1 is the summary.
                OnShowRecharges(2);
                return true;
            case R.id.nav_summary:
                OnShowRecharges(1);
                return true;
            case R.id.nav_consolidate:
                startActivity(new Intent(this, ConsolidateActivity.class));
                return true;
            case R.id.nav_accounts:
                startActivity(new Intent(this, AccountsActivity.class));
                return true;
            case R.id.nav_mails:
                startActivity(new Intent(this, ViewMailsActivity.class));
                return true;
            case R.id.nav_reports:
                startActivity(new Intent(this, ReportActivity.class));
                return true;
            case R.id.nav_login:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            case R.id.nav_logout:
                // refreshDashboard then rebuilds the credit and menu from whatever session remains
                // after closedSession.
                closedSession();
                refreshDashboard();
                return true;
            case R.id.nav_change_password:
                OnChangePassword();
                return true;
            case R.id.nav_settings:
                OnShowSettings();
                return true;
        }
        // Returning false means NavigationView does not show an unknown item as selected.
        return false;
    }

    /**
     * The recharge lists by ACTION: 0 "Mis recargas", 1 "Resumen", 2 "Todas las recargas"; without
     * a session, 4: "Mis recargas" as stored on the device.
     */
    private void OnShowRecharges(int action) {
        Bundle bundle = new Bundle();
        // Without a session, every action becomes 4, whatever was asked for.
        bundle.putInt(RechargeActivity.ACTION, baseApplication.getSession() == null ? 4 : action);
        startActivity(new Intent(this, RechargeActivity.class).putExtras(bundle));
    }

    private void OnChangePassword() {
        IUser session = baseApplication.getSession();
        ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(this, R.style.MyDialogTheme);
        // The message is shown on both outcomes; on failure the dialog stays open so the user can
        // try again.
        changePasswordDialog.addChangePasswordListener((currentPassword, newPassword, confirmNewPassword) ->
                applicationController.changePasswordService((success, result) -> {
                    showToast(message(result));
                    if (success) changePasswordDialog.dismiss();
                }, Utils.createToken(session.getToken(), session.getTokenType()), currentPassword, newPassword, confirmNewPassword, session.getId()));
        changePasswordDialog.show();
    }

    /** Code 1: the request mode changed; code 0: the app's local data is to be reset. */
    private void OnShowSettings() {
        AppSettingBottomSheet appSettingBottomSheet = AppSettingBottomSheet.newInstance(new Bundle());
        appSettingBottomSheet.addOnClickListener(object -> {
            // Integer.valueOf(0).equals is false for null, for 1 and for any non-Integer object,
            // so only code 0 wipes the data. The refresh below runs for every code.
            if (Integer.valueOf(0).equals(object)) {
                applicationController.resetAppData();
                showToast("Datos de la aplicación eliminados");
            }
            refreshDashboard();
            if (fragment instanceof IRefresh) ((IRefresh) fragment).refresh();
        });
        appSettingBottomSheet.show(getSupportFragmentManager(), "AppSettingBottomSheet");
    }

    /** The result's message, which is a list of lines when the request failed on the network. */
    private String message(HashMap<String, Object> result) {
        Object message = result.get("message");
        // A list such as ["a", "b"] becomes "a\nb"; a missing key becomes "null" through
        // String.valueOf.
        return message instanceof List ? TextUtils.join("\n", (List<?>) message) : String.valueOf(message);
    }
    //</editor-fold>

    //================================================================================
    // Pattern
    //================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay shows only after a trip to the background with a pattern stored.
        if (baseApplication.wasInBackground) {
            if (PatternLockUtils.hasPattern(this)) {
                // The toolbar is hidden while the overlay covers the screen, so the drawer cannot
                // be reached past it.
                toolbar.setVisibility(View.GONE);
                ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every resume, after wasInBackground has been read; onPause starts the timer
        // again.
        baseApplication.stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseApplication.startActivityTransitionTimer();
    }

    /**
     * A correct pattern hides the overlay; a wrong one is drawn in Wrong mode. The grid is cleared
     * 100 ms later either way.
     */
    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a clear still pending from the last attempt, so it cannot wipe the new
            // pattern halfway through drawing.
            removeClearPatternRunnable();
            // Resets a leftover Wrong display from the previous attempt.
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() {
            removeClearPatternRunnable();
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> mChosenPattern) {
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> mChosenPattern) {
            // A correct pattern hides the overlay and brings the toolbar back; a wrong one leaves
            // the overlay up and shows the grid in Wrong mode.
            if (PatternLockUtils.isPatternCorrect(mChosenPattern, MainActivity.this)) {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            }
            // Runs after both outcomes, so the grid is cleared 100 ms later either way.
            postClearPatternRunnable();
        }
    };

    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending at a time.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }
}
