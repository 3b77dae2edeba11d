/*
 * Lists the signed-in user's child accounts, filters them from the search box, and runs
 * per-account actions picked from a bottom-sheet menu: view details, edit, transfer credit, enable
 * or disable, change the e-mail token, toggle steril/fertil, and view recharges over a picked date
 * range. A row tap stores the child in eChildrenSelected, and the menu callbacks read that field.
 * Each server action hides input behind the progress bar and builds an auth string from the
 * session token and its type. On reply it either redraws or refreshes the list, or opens an error
 * sheet whose retry button re-runs the action by a numeric method code. When the app returns from
 * background and a pattern is set, a pattern-lock overlay covers the screen until the correct
 * pattern is drawn.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IInternetAvailable;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.domain.EmailToken;
import com.zalmerel.topup.persistence.domain.TransferCredit;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.AccountAdapter;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.bottomsheet.MenuBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.MessageErrorBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.NewAccountBottomSheet;
import com.zalmerel.topup.view.impl.IMenuBottomSheet;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;
import com.zalmerel.topup.view.widget.ProgressBarV3;
import com.zalmerel.topup.view.widget.VMultipleCalendarSelected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IRefresh so that NewAccountBottomSheet, which gets this activity as its refresh
 * listener, can ask for a server refresh through refresh(); refreshMail does nothing here.
 */
public class AccountsActivity extends BaseActivity implements IRefresh {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewAccountList)
    RecyclerView recycleViewAccountList;
    @BindView(R.id.progressbarV3)
    ProgressBarV3 progressbarV3;
    @BindView(R.id.btnAddNewAccount)
    FloatingActionButton btnAddNewAccount;
    @BindView(R.id.layoutEmptyAccount)
    LinearLayout layoutEmptyAccount;
    Menu menu;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Opens the account sheet with an empty bundle, so no childrenId is passed, unlike
     * OnEditAccount, which passes the selected child's id to the same sheet.
     */
    private View.OnClickListener newAccountOnClickListener = v -> {
        NewAccountBottomSheet newAccountBottomSheet = NewAccountBottomSheet.newInstance(
                new Bundle()
        );
        newAccountBottomSheet.addRefreshListener(this);
        newAccountBottomSheet.show(getSupportFragmentManager(), "NewAccountBottomSheet");
    };
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView run its default submit action; all filtering
            // happens in onQueryTextChange instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the box restores the full list through initView, which also resets the
            // empty-state layout.
            if (newText.isEmpty()) {
                initView();
            } else {
                // Each keystroke reads every child of the session user again and filters in
                // memory, so nothing is kept between keystrokes.
                List<EChildren> childrenList = applicationController.getChildren(baseApplication.getSession().getId());
                List<EChildren> search = new ArrayList<>();
                // Only name and address are lowercased before comparing. CI, e-mail, user name and
                // phone are compared as stored against the lowercased query, so typing "ABC" finds
                // an e-mail stored as "abc@x" but not one stored as "ABC@x".
                for (EChildren eChildren : childrenList) {
                    // A child matches when any of name, address, CI, e-mail, user name or phone holds the text
                    if (eChildren.getFullName() != null && eChildren.getFullName().toLowerCase().contains(newText.toLowerCase())
                            || eChildren.getAddress() != null && eChildren.getAddress().toLowerCase().contains(newText.toLowerCase())
                            || eChildren.getCi() != null && eChildren.getCi().contains(newText.toLowerCase())
                            || eChildren.getEmail() != null && eChildren.getEmail().contains(newText.toLowerCase())
                            || eChildren.getUserName() != null && eChildren.getUserName().contains(newText.toLowerCase())
                            || eChildren.getPhoneNumber() != null && eChildren.getPhoneNumber().contains(newText.toLowerCase())) {
                        search.add(eChildren);
                    }
                }
                // A fresh adapter is built for every change. The empty-state layout is not touched
                // here, so a search with no hits shows an empty list without the empty-account
                // message.
                AccountAdapter accountAdapter = new AccountAdapter(AccountsActivity.this, search, iOnLongClick, iOnClick);
                recycleViewAccountList.setAdapter(accountAdapter);
            }

            // Returning true marks the change as handled by this listener.
            return true;
        }
    };
    /**
     * Long presses on a row are accepted and ignored.
     */
    private IOnLongClick iOnLongClick = object -> {
    };
    /**
     * Dispatches the item id chosen in the MenuBottomSheet. Enable passes 1 and disable passes 0
     * to OnDisableOrEnable, which turns them into the boolean sent to the server. Ids not listed
     * fall to default and do nothing.
     */
    private IMenuBottomSheet iMenuOnClickListener = id -> {
        switch (id) {
            case R.id.item_view_account:
                OnViewAccount();
                break;
            case R.id.item_account_edit:
                OnEditAccount();
                break;
            case R.id.item_transfer_credit:
                OnTransferCredit();
                break;
            case R.id.item_enable:
                OnDisableOrEnable(1);
                break;
            case R.id.item_view_recharge:
                startViewCalendar();
                break;
            case R.id.item_change_emailtoken:
                OnChangeEmailToken();
                break;
            case R.id.item_steril:
                OnSterilOrFertil();
                break;
            case R.id.item_disable:
                OnDisableOrEnable(0);
                break;
            default:
                break;
        }
    };
    /**
     * Only range picks lead to a request; single and multiple date callbacks are empty.
     */
    private VMultipleCalendarSelected.IMultipleDates syncCalendarListener = new VMultipleCalendarSelected.IMultipleDates() {
        @Override
        public void onSingleDate(String aDate) {
        }

        @Override
        public void onRangeDate(String aDate1, String aDate2) {

            // An empty second date means one day was picked, so the range collapses to that day:
            // picking day D alone gives start D and end D.
            String date2 = aDate2;

            if (aDate2.isEmpty())
                date2 = aDate1;

            // Both strings must be in yyyy-MM-dd form to convert; the bounds then pass through
            // Utils.startDate and Utils.endDate before the request.
            Date start = Utils.convertStringToDate(aDate1, "yyyy-MM-dd");
            Date end = Utils.convertStringToDate(date2, "yyyy-MM-dd");

            start = Utils.startDate(start);
            end = Utils.endDate(end);

            // The request reads eChildrenSelected, so the range applies to whichever child was
            // last tapped.
            OnViewRecharge(start, end);


        }

        @Override
        public void onMultipleDates(List<String> aDates) {

        }


    };
    /**
     * Null until the first row tap. Every menu action dereferences it, so they only run after
     * iOnClick has set it.
     */
    EChildren eChildrenSelected = null;
    /**
     * Each row tap stores the child in eChildrenSelected, and every menu action reads it when it
     * runs. The token change and the delete keep the child they were sent for; the recharge view
     * reads it when its request ends, so tapping another row meanwhile shows that child's.
     */
    private IOnclick iOnClick = object -> {


        eChildrenSelected = (EChildren) object;

        // A disabled account stops here with a toast and no menu, but eChildrenSelected has
        // already been replaced by this child.
        if (eChildrenSelected.getUserStatus().equals(Utils.USER_STATUS_DISABLE)) {
            Toast.makeText(this, "Las opciones no esta habilitadas. La cuenta de usuario no ha sido aprobado/bloqueada. Contacte con el administrador.", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle pBundle = new Bundle();
        // The menu resource and the child id travel in the bundle, and MenuBottomSheet reports the
        // chosen item id back to iMenuOnClickListener.
        pBundle.putInt("MENU_ID", R.menu.account_menu_option);
        pBundle.putString("childrenId", eChildrenSelected.getId());

        MenuBottomSheet menuBottomSheet = MenuBottomSheet.newInstance(pBundle);
        menuBottomSheet.addMenuBottomSheetListener(iMenuOnClickListener);
        menuBottomSheet.show(getSupportFragmentManager(), "MenuBottomSheet");
    };
    /**
     * Posted by postClearPatternRunnable 100 after each finished attempt and removed when a new
     * attempt starts or the pattern clears, so a redraw in progress is not wiped.
     */
    private final Runnable clearPatternRunnable = new Runnable() {

        public void run() {
            mPatternView.clearPattern();
        }
    };
    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Starting to draw cancels any pending clear and resets the display from Wrong back to
            // Correct.
            removeClearPatternRunnable();
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
            Log.e("onPatternStart", "Yes");
        }

        @Override
        public void onPatternCleared() {
            removeClearPatternRunnable();
            Log.e("onPatternCleared", "Yes");
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            Log.e("onPatternCellAdded", "Yes");
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            Log.e("onPatternDetected", "Yes");
            // A correct pattern hides the lock overlay, which is the pattern view's parent, and
            // shows the toolbar and add button. A wrong one keeps them hidden, shows a toast,
            // marks the drawing Wrong and clears it after the delay so the user can draw again.
            if (PatternLockUtils.isPatternCorrect(pattern, AccountsActivity.this)) {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                btnAddNewAccount.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                toolbar.setVisibility(View.GONE);
                btnAddNewAccount.setVisibility(View.GONE);
                Toast.makeText(AccountsActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // Binding must follow setContentView so that the @BindView fields find their views in the
        // inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Subcuentas");
        recycleViewAccountList.setHasFixedSize(true);
        recycleViewAccountList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewAccountList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        btnAddNewAccount.setOnClickListener(newAccountOnClickListener);
        // initView is posted 100 after onCreate on the current thread's looper rather than called
        // directly, so for that moment the list has no adapter.
        new Handler().postDelayed(() -> {
            initView();
        }, 100);

        // The pattern view is looked up by id here, not bound by ButterKnife; stealth mode stays
        // off because isStealthModeEnabled returns false.
        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    /**
     * Shows or hides the progress bar and sets its title; every caller that hides it passes an
     * empty title.
     */
    private void OnSetVisibilityProgressBarV3(String title, boolean value) {
        progressbarV3.setVisibility(value ? View.VISIBLE : View.GONE);
        progressbarV3.setTitle(title);
    }

    /**
     * Rebuilds the adapter from the children applicationController holds for the session user,
     * with the row tap and long-press handlers. The empty-state layout is hidden first and shown
     * again only when that list is empty. It makes no server call; OnRefreshAccount does that and
     * then calls this.
     */
    private void initView() {
        List<EChildren> accounts = applicationController.getChildren(baseApplication.getSession().getId());
        AccountAdapter accountAdapter = new AccountAdapter(AccountsActivity.this, accounts, iOnLongClick, iOnClick);
        recycleViewAccountList.setAdapter(accountAdapter);

        layoutEmptyAccount.setVisibility(View.GONE);

        if (accounts.isEmpty())
            layoutEmptyAccount.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, the sync item fetches the children from the server, and
        // any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_sync_account:
                OnRefreshAccount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refresh() {
        // Called by NewAccountBottomSheet through IRefresh after it is shown from the add button
        // or from OnEditAccount.
        OnRefreshAccount();
    }

    @Override
    public void refreshMail() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a field; the search item inside it is wired to onQueryTextListener
        // below.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.account_menu, this.menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Buscar...");
        // The searchable configuration is looked up for this activity's own component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(onQueryTextListener);
        // Expanding the search tints the action bar with the action-mode colour, and collapsing
        // restores the primary colour. Both return true so the expand or collapse goes ahead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(AccountsActivity.this, R.color.bg_action_mode)));

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(AccountsActivity.this, R.color.colorPrimary)));
                return true;
            }
        });
        return true;
    }

    /**
     * Fetches the user's children from the server through myChildrenService, then redraws with
     * initView. Only the add button is disabled meanwhile; the other requests also disable the
     * list. A failure passes code 0, so the error sheet's retry calls this method again.
     */
    private void OnRefreshAccount() {

        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.my_account), true);
        // Each request builds its own auth string from the current session token and token type
        // just before sending.
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        applicationController.myChildrenService((success, result) -> {

            OnSetVisibilityProgressBarV3("", false);
            btnAddNewAccount.setEnabled(true);

            if (success) {
                // A success reply must carry a "message" entry, because its toString is shown in
                // the snackbar.
                showSnackbar(toolbar, result.get("message").toString());
                initView();
            } else {
                Log.e(AccountsActivity.class.getName(), "OnRefreshAccount: Error");
                processingError(0, result, null);
            }

        }, token);
    }

    /**
     * Shows the server's error messages in a bottom sheet and wires its retry button to the failed
     * action by method code. 0 refreshes; 1 re-asks enable or disable with params "status"; 2
     * steril/fertil; 3 reopens the transfer dialog; 4 resends the e-mail token from "email_token";
     * 5 deletes "deleteid"; 6 reopens the calendar. Codes 1, 2, 3 and 6 act on whatever
     * eChildrenSelected holds when retry is pressed.
     */
    private void processingError(Integer method, HashMap<String, Object> errors, HashMap<String, Object> params) {
        try {

            Bundle messageBundle = new Bundle();
            ArrayList<String> arrays = new ArrayList<>();
            // An ArrayList under "message" is used as the list. If the cast fails, the single
            // value's text becomes a one-item list instead; a null value casts to a null list.
            try {
                arrays = (ArrayList<String>) errors.get("message");
            } catch (Exception e) {
                arrays.add(errors.get("message").toString());
            }
            messageBundle.putStringArrayList("Message", arrays);

            MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(messageBundle);

            messageErrorBottomSheet.addKeepOnTrynListener(() -> {
                switch (method) {
                    case 0:
                        OnRefreshAccount();
                        break;
                    case 1:
                        // The status was stored as an int and is parsed back from its text, so 1
                        // or 0 reaches OnDisableOrEnable again.
                        Integer status = Integer.valueOf(params.get("status").toString());
                        OnDisableOrEnable(status);
                        break;
                    case 2:
                        OnSterilOrFertil();
                        break;
                    case 3:
                        OnTransferCredit();
                        break;
                    case 4:
                        OnEmailToken(params.get("email_token").toString());
                        break;
                    case 5:
                        OnDeleteChild(params.get("deleteid").toString());
                        break;
                    case 6:
                        startViewCalendar();
                        break;
                }
            });

            messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");

        } catch (Exception e) {
            // Any exception here, such as a null errors map, is only logged and no error sheet
            // appears.
            Log.e(AccountsActivity.class.getName(), "processingError: " + e.toString());
        }
    }

    /**
     * Prefills the dialog with the child's current secret token. Pressing Aceptar with the token
     * unchanged closes the dialog without a request.
     */
    private void OnChangeEmailToken() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Cambiar email-token");

        View view = getLayoutInflater().inflate(R.layout.dialog_emailtoken, null, false);

        EditText editText = view.findViewById(R.id.editText);
        editText.setText(eChildrenSelected.getSecretToken());

        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setPositiveButton("Aceptar", (dialog, id) -> {
            Dialog d = (Dialog) dialog;
            // The text is read back from the shown dialog by view id.
            EditText dialogEditText = d.findViewById(R.id.editText);
            String token = dialogEditText.getText().toString();
            if (!token.equals(eChildrenSelected.getSecretToken())) {
                OnEmailToken(token);
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reached from the dialog and from retry code 4. With the REQUEST_BY_NAUTA preference set,
     * which defaults to false, it only shows a toast. Otherwise it calls the server.
     */
    private void OnEmailToken(String token) {

        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false)) {
            OnChangeTokenByEmail(token);
        } else {
            OnChangeTokenService(token);
        }
    }

    /**
     * Disables the list and the add button while the request runs; the callback enables both again
     * whatever the outcome.
     */
    private void OnChangeTokenService(String emailToken) {

        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.progressbar_title_emailtoken), true);
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        EmailToken emailTokenRequest = new EmailToken();
        emailTokenRequest.DestinationUserId = eChildrenSelected.getId();
        emailTokenRequest.emailToken = emailToken;
        // The child is captured here, so the success branch updates this child even if
        // eChildrenSelected changes before the reply.
        EChildren eChildren = eChildrenSelected;

        // The connection timeout is set to 20000 before the call and set to the same value again
        // in the callback, so it stays 20000 after either outcome.
        controllerManager.getConnectionController().setTimeOut(20000);
        applicationController.changeEmailTokenService((success, result) -> {

            controllerManager.getConnectionController().setTimeOut(20000);
            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            OnSetVisibilityProgressBarV3("", false);

            if (success) {
                // The new token is written into the captured child and saved through upChildren
                // before initView redraws, so the list shows it without a server refresh.
                eChildren.setSecretToken(emailToken);
                applicationController.upChildren(eChildren);
                initView();
                showSnackbar(toolbar, result.get("message").toString());
            } else {
                HashMap<String, Object> param = new HashMap<>();
                param.put("email_token", emailToken);
                processingError(4, result, param);
            }

        }, token, emailTokenRequest);
    }

    private void OnChangeTokenByEmail(String token) {
        // The REQUEST_BY_NAUTA path only tells the user it is not available.
        Toast.makeText(this, "No está implementada a través del nauta", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation, then deletes the child that eChildrenSelected holds at the moment
     * Aceptar is pressed.
     */
    private void OnDeleteAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.app_name)
                .setMessage("Deseas eliminar el hijo seleccionado?")
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton("Aceptar", (dialog, id) -> {
            dialog.dismiss();
            OnDeleteChild(eChildrenSelected.getId());
        });
        builder.setNegativeButton("Cancelar", (dialog, i) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Takes the id as an argument, so a retry with code 5 deletes the same child even after
     * another row has been tapped.
     */
    private void OnDeleteChild(String id) {
        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.progressbar_title_delete_child), true);
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());


        controllerManager.getConnectionController().setTimeOut(20000);
        applicationController.deleteChildService((success, result) -> {

            controllerManager.getConnectionController().setTimeOut(20000);
            OnSetVisibilityProgressBarV3("", false);
            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            if (success) {
                // The local row removed is the one of the id the server call used. The retry keeps
                // that same id.
                applicationController.delChildren(applicationController.getChildrenById(id));
                initView();
                showSnackbar(toolbar, result.get("message").toString());
            } else {
                HashMap<String, Object> param = new HashMap<>();
                param.put("deleteid", id);
                processingError(5, result, param);
            }

        }, token, id);
    }

    /**
     * Checks connectivity before asking the server. With internet, OnRetrieveRechargeChildren
     * requests the topups and opens the view only after a successful reply.
     */
    private void OnViewRecharge(Date startDate, Date endDate) {
        Log.e(AccountsActivity.class.getName(), "ID: " + eChildrenSelected.getId());

        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.progressbar_title_retrieve_rechargue), true);

        connectivityController.isInternetAvailable(new IInternetAvailable() {
            @Override
            public void onInternetAvailable() {
                OnRetrieveRechargeChildren(startDate, endDate);
            }

            // Without internet, the controls come back and ViewRechargeActivity opens straight
            // away with the same extras as after a successful request.
            @Override
            public void onNotAvailable() {

                recycleViewAccountList.setEnabled(true);
                btnAddNewAccount.setEnabled(true);
                OnSetVisibilityProgressBarV3("", false);

                // Both bounds are sent as text in this pattern, with the time of day included.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Intent i = new Intent(AccountsActivity.this, ViewRechargeActivity.class);
                i.putExtra("type", "view_recharge_children");
                i.putExtra("data", eChildrenSelected.getId());
                i.putExtra("from", sdf.format(startDate));
                i.putExtra("to", sdf.format(endDate));
                // The child's e-mail, not its full name, is passed as children_name.
                i.putExtra("children_name", eChildrenSelected.getEmail());
                startActivity(i);
            }
        }, this);


    }

    /**
     * A new calendar dialog is built each time; only a range pick reaches syncCalendarListener's
     * request path.
     */
    private void startViewCalendar() {
        VMultipleCalendarSelected dlg = new VMultipleCalendarSelected(this);
        dlg.init();
        dlg.addListenerMultipleDates(syncCalendarListener);
        dlg.show();
    }

    /**
     * Sends the child's id, user name and the date range. The reply content is not read here: on
     * success the activity is opened with the same range and fetches what it shows.
     */
    private void OnRetrieveRechargeChildren(Date from, Date to) {
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        applicationController.userTopupsService((success, result) -> {

            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            OnSetVisibilityProgressBarV3("", false);

            if (success) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Intent i = new Intent(this, ViewRechargeActivity.class);
                i.putExtra("type", "view_recharge_children");
                i.putExtra("data", eChildrenSelected.getId());
                i.putExtra("from", sdf.format(from));
                i.putExtra("to", sdf.format(to));
                i.putExtra("children_name", eChildrenSelected.getEmail());
                startActivity(i);
            } else {
                HashMap<String, Object> param = new HashMap<>();
                // The param map stays empty, because retry code 6 reopens the calendar and the
                // user picks the range again.
                processingError(6, result, param);
            }
        }, token, eChildrenSelected.getId(), eChildrenSelected.getUserName(), from, to);
    }

    /**
     * 1 selects the enable message and any other value the disable message. OK then routes by the
     * REQUEST_BY_NAUTA preference to the mail stub or to the server call.
     */
    private void OnDisableOrEnable(int i) {
        String message = getString(R.string.message_disable);
        if (i == 1) {
            message = getString(R.string.message_enable);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Esta seguro?")
                .setMessage(message)
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton("OK", (dialog, id) -> {
            if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false)) {
                OnDisableOrEnableEmail(i);
            } else {
                OnDisableOrEnableService(i);
            }
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void OnDisableOrEnableService(int i) {

        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);

        // The progress title follows i: 0 shows the disable title and anything else the enable
        // title.
        OnSetVisibilityProgressBarV3(i == 0 ? getString(R.string.progressbar_title_disable) : getString(R.string.progressbar_title_enable), true);
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        // The flag sent is i != 0, so 1 enables and 0 disables. On success a full OnRefreshAccount
        // reloads the list so the new status comes from the server.
        applicationController.disableOrEnableAccountService((success, result) -> {

            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            OnSetVisibilityProgressBarV3("", false);

            if (success) {
                OnRefreshAccount();
            } else {
                HashMap<String, Object> param = new HashMap<>();
                param.put("status", i);
                processingError(1, result, param);
            }

        }, token, i != 0, eChildrenSelected.getId());

    }

    private void OnDisableOrEnableEmail(int i) {
        Toast.makeText(this, R.string.no_implement_mail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes by the REQUEST_BY_NAUTA preference; only the server path does anything beyond a
     * toast.
     */
    private void OnSterilOrFertil() {

        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false)) {
            OnSterilOrFertilMail();
        } else {
            OnSterilOrFertilService();
        }

    }

    /**
     * Sends only the child's id. On success the list is refreshed from the server, and on failure
     * code 2 lets the error sheet retry for the currently selected child.
     */
    private void OnSterilOrFertilService() {
        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.steril_or_fertil), true);
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        applicationController.sterilOrFertilService((success, result) -> {
            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            OnSetVisibilityProgressBarV3("", false);
            if (success) {
                OnRefreshAccount();
            } else {
                processingError(2, result, null);
            }

        }, token, eChildrenSelected.getId());
    }

    private void OnSterilOrFertilMail() {
        Toast.makeText(this, R.string.no_implement_mail, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog inflates dialog_edit itself, so its EditText is found through the shown dialog
     * once a button is pressed.
     */
    private void OnTransferCredit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.transfer_credit);
        builder.setView(R.layout.dialog_edit);

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        builder.setPositiveButton("Ok", (dialog, id) -> {

            Dialog d = (Dialog) dialog;
            EditText editText = d.findViewById(R.id.editText);
            // The text must parse as a decimal, for example "12.5". Empty or non-numeric text
            // sends nothing.
            Double credit;
            try {
                credit = Double.valueOf(editText.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }

            // Any parsed amount is passed on as it is, including zero or negative numbers; the
            // REQUEST_BY_NAUTA preference picks the mail stub or the server call.
            if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false)) {
                OnTransferCreditMail(credit);
            } else {
                OnTransferCreditService(credit);
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the transfer from the selected child's id and the amount. A failure passes code 3
     * without the amount, so the retry reopens the dialog and the amount must be typed again.
     */
    private void OnTransferCreditService(Double credit) {

        recycleViewAccountList.setEnabled(false);
        btnAddNewAccount.setEnabled(false);
        OnSetVisibilityProgressBarV3(getString(R.string.progressbar_transfer_credit), true);
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        TransferCredit transfer_credit = new TransferCredit();
        transfer_credit.DestinationUserId = eChildrenSelected.getId();
        transfer_credit.Credit = credit;

        applicationController.transferCreditService((success, result) -> {
            recycleViewAccountList.setEnabled(true);
            btnAddNewAccount.setEnabled(true);
            OnSetVisibilityProgressBarV3("", false);

            if (success) {
                // Credit balances change on both sides, so success reloads the children from the
                // server instead of editing the local row.
                OnRefreshAccount();
            } else {
                processingError(3, result, null);
            }

        }, token, transfer_credit);

    }

    private void OnTransferCreditMail(Double credit) {
        Toast.makeText(this, R.string.no_implement_mail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same sheet as the add button, but with childrenId set; the sheet reports back through
     * refresh().
     */
    private void OnEditAccount() {
        Bundle pBundle = new Bundle();
        pBundle.putString("childrenId", eChildrenSelected.getId());
        NewAccountBottomSheet newAccountBottomSheet = NewAccountBottomSheet.newInstance(pBundle);
        newAccountBottomSheet.addRefreshListener(this);
        newAccountBottomSheet.show(getSupportFragmentManager(), "NewAccountBottomSheet");
    }

    private void OnViewAccount() {
        String statusLabel = "";
        // The status is turned into text and parsed as an int: 0 gives the disabled label, 1
        // enabled, 2 deleted and 3 pending. Any other number leaves the label empty, and text that
        // is not a number throws NumberFormatException.
        int userStatus = Integer.valueOf(String.valueOf(eChildrenSelected.getUserStatus()));
        switch (userStatus) {
            case 0:
                statusLabel = getString(R.string.title_disable);
                break;
            case 1:
                statusLabel = getString(R.string.title_enable);
                break;
            case 2:
                statusLabel = getString(R.string.title_delete);
                break;
            case 3:
                statusLabel = getString(R.string.title_pending);
                break;
        }
        // Field values are concatenated into the markup as they are, so a null field prints as the
        // text "null". Utils.getHtml then renders the bold labels and line breaks.
        String body = "";
        body += "<b>" + "Nombre:" + "</b><br>" + eChildrenSelected.getFullName() + "<br>";
        body += "<b>" + "Usuario:" + "</b><br>" + eChildrenSelected.getUserName() + "<br>";
        body += "<b>" + "Email:" + "</b><br>" + eChildrenSelected.getEmail() + "<br>";
        body += "<b>" + "Crédito:" + "</b><br>" + eChildrenSelected.getCredit() + "<br>";
        body += "<b>" + "Estado:" + "</b><br>" + statusLabel + "<br>";
        body += "<b>" + "Token:" + "</b><br>" + eChildrenSelected.getSecretToken() + "<br>";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Detalles de usuario")
                .setMessage(Utils.getHtml(body))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.dismiss();

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseApplication myApp = (BaseApplication) getApplication();

        // The lock only applies after the application reports it was in the background. With a
        // saved pattern, the overlay covers the screen and the toolbar and add button stay hidden
        // until patternLockListener sees the correct pattern.
        if (myApp.wasInBackground) {
            if (PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                btnAddNewAccount.setVisibility(View.GONE);
                ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                btnAddNewAccount.setVisibility(View.VISIBLE);
            }
        }

        // The transition timer is stopped on every resume and started again in onPause, so
        // wasInBackground depends on how long the app stayed away between them.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    protected void removeClearPatternRunnable() {
        // Removing the callback by its runnable instance cancels only the pending pattern clear.
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Any earlier clear is dropped first, so at most one is pending and it fires 100 after the
        // latest attempt.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isStealthModeEnabled() {
        // Returns false, so the drawn path stays visible on the pattern view.
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // Returns true for any pattern; onPatternDetected decides through
        // PatternLockUtils.isPatternCorrect.
        return true;
    }
}
