/*
 * Shows a list of top-ups chosen by the intent extras and lets the user narrow it by text search
 * or by status. The "type" extra picks the source: "view_recharge" loads by tag, or by an id list
 * when "data" is "Sin Etiquetar". "view_recharge_children" loads one child's top-ups within a date
 * range. initView, the search listener and the two status buttons each re-query into the shared
 * list field and install a new TopupsAdapter. The export writes whatever that field last held.
 * When the app returns from background with a stored pattern, a pattern lock overlay hides the
 * toolbar until the pattern is drawn correctly.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.logic.task.GenerateExcelTask;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.impl.ITopups;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.TopupsAdapter;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.bottomsheet.TopupDetailBottomSheet;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewRechargeActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewRecharge)
    RecyclerView recycleViewRecharge;
    @BindView(R.id.layoutEmptyRecharge)
    LinearLayout layoutEmptyRecharge;
    Menu menu;

    @BindView(R.id.txtTotalTopups)
    TextView txtTotalTopups;
    @BindView(R.id.btnSuccessful)
    Button btnSuccessful;
    @BindView(R.id.txtErrors)
    TextView txtErrors;
    @BindView(R.id.btnErrors)
    Button btnErrors;

    /**
     * The week current when the activity is created, until the from/to extras replace it. Every
     * search and every filter queries this range.
     */
    Date start_date = Utils.firstDayOfWeek();
    Date end_date = Utils.lastDayOfWeek();

    /**
     * Holds the unfiltered result of the last query and is replaced by reassignment on every
     * reload. Search and the status filters display separate lists, so this field, which startXls
     * exports, keeps the full set.
     */
    List<ETopups> list = new ArrayList<>();
    /**
     * Handed to each detail bottom sheet. When the sheet calls refresh, the list, title and
     * dashboard reload behind a progress dialog. refreshMail does nothing here.
     */
    private IRefresh refreshListener = new IRefresh() {
        @Override
        public void refresh() {
            showProgressBar(getString(R.string.loading));
            initView();
        }

        @Override
        public void refreshMail() {

        }

    };
    /**
     * Row click handler: casts the item to ITopups, fetches the top-up again by id and opens a
     * TopupDetailBottomSheet with that id under "topupId". Only adapters built by initView receive
     * this handler; those built by search and by the status buttons get null.
     */
    private IOnclick iOnClick = item -> {
        ITopups iTopups = (ITopups) item;
        ETopups eTopups = applicationController.getTopup(iTopups.getId());
        Bundle pBundle = new Bundle();
        pBundle.putString("topupId", eTopups.getId());
        TopupDetailBottomSheet topupDetailBottomSheet =
                TopupDetailBottomSheet.newInstance(pBundle);
        topupDetailBottomSheet.addRefreshListener(refreshListener);
        topupDetailBottomSheet.show(getSupportFragmentManager(), "TopupDetailBottomSheet");
    };

    /**
     * Intent extras, read once in onCreate. They must be non-null, because initView, the search
     * and the filters call getString on them directly.
     */
    Bundle bundle;

    //region < PatternListener >
    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();
    //endregion

    //region < onCreate() >
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound before any use. The first load is posted to run 100 ms later behind a
        // progress dialog instead of running inline.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_recharge);

        //region Initialize
        ButterKnife.bind(this);
        bundle = getIntent().getExtras();
        //endregion

        //region setSupportActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Recargas");
        //endregion

        //region Recycler settings
        recycleViewRecharge.setHasFixedSize(true);
        recycleViewRecharge.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewRecharge.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        //endregion

        //region InitView...
        showProgressBar(getString(R.string.loading));
        // Posting lets onCreate return and the progress dialog appear before initView runs its
        // queries on the main thread.
        new Handler().postDelayed(() -> initView(), 100);
        //endregion

        //region setup PatternLock
        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
        //endregion

        //region setOnClickListener...
        btnSuccessful.setOnClickListener(successfulListener);
        btnErrors.setOnClickListener(errorListener);
        //endregion
    }
    //endregion

    //region < Convert ArrayList<Interger> to List<Long> >
    private List<Long> convertTo(ArrayList<Integer> arrayList) {
        // Widens each id for getTopupsByIds, e.g. [3, 7] becomes [3L, 7L]. A null element throws
        // on unboxing.
        List<Long> ids = new ArrayList<>();
        for (Integer id : arrayList) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }
    //endregion

    //region < Subrutines... >
    private void initView() {

        // Reloads from the source named by "type". Any other value changes nothing except
        // dismissing the progress dialog.
        String type = bundle.getString("type");
        if (type.equals("view_recharge")) {
            list.clear();
            // The "Sin Etiquetar" data value switches from a tag lookup to loading the explicit
            // ids in the "ids" extra.
            if (bundle.getString("data").equals("Sin Etiquetar")) {
                list = applicationController.getTopupsByIds(convertTo(bundle.getIntegerArrayList("ids")));
            } else {
                list = applicationController.getTopupsByTag(bundle.getString("data"));
            }
            //recycleView with Data View...
            TopupsAdapter topupsAdapter = new TopupsAdapter(this, list, null, iOnClick, null);
            recycleViewRecharge.setAdapter(topupsAdapter);
            getSupportActionBar().setTitle("Recargas (" + list.size() + ")");
            // The placeholder is hidden first and then shown only for an empty result, so a later
            // non-empty reload removes it.
            layoutEmptyRecharge.setVisibility(View.GONE);
            if (list.isEmpty()) {
                layoutEmptyRecharge.setVisibility(View.VISIBLE);
            }
            initMyDashboard(list); //init my dashboard...
        } else if (type.equals("view_recharge_children")) {
            EChildren eChildren = applicationController.getChildrenById(bundle.getString("data"));
            // Defaults to the start_date and end_date fields, which may already hold a range
            // copied from the extras on an earlier load.
            Date from = start_date;
            Date to = end_date;
            // Either key alone switches to the explicit range, and then both values are parsed as
            // yyyy-MM-dd. They pass through Utils.startDate and Utils.endDate before the query and
            // are kept for the search and the filters.
            if (bundle.containsKey("from") || bundle.containsKey("to")) {
                from = Utils.convertStringToDate(bundle.getString("from"), "yyyy-MM-dd");
                to = Utils.convertStringToDate(bundle.getString("to"), "yyyy-MM-dd");
                from = Utils.startDate(from);
                to = Utils.endDate(to);
                start_date = from;
                end_date = to;
            }
            // If no child matches the id, the list, title, adapter and dashboard keep their
            // previous content.
            if (eChildren != null) {
                list.clear();
                list = applicationController.getTopupsByChildren(eChildren.getUserName(), from, to);
                //recycleView with Data View...
                TopupsAdapter topupsAdapter = new TopupsAdapter(this, list, null, iOnClick, null);
                recycleViewRecharge.setAdapter(topupsAdapter);
                getSupportActionBar().setTitle("Recargas (" + list.size() + ")");

                layoutEmptyRecharge.setVisibility(View.GONE);
                if (list.isEmpty()) {
                    layoutEmptyRecharge.setVisibility(View.VISIBLE);
                }
                initMyDashboard(list); //init my dashboard...
            }
        }
        // Runs for every type, including one that matches no branch.
        dismissProgressBar();
    }

    //region < initMyDashboard() >
    private void initMyDashboard(List<ETopups> topups) {
        // Counts Utils.TOPUPS_STATUS_0 as successful and every other status as an error. For
        // example, three top-ups where two have that status give 2 and 1. The successful count is
        // written to txtTotalTopups.
        int successful = 0, error = 0;
        for (ETopups eTopups : topups) {
            if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
                successful++;
            } else {
                error++;
            }
        }
        this.txtErrors.setText(String.valueOf(error));
        this.txtTotalTopups.setText(String.valueOf(successful));
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starts the spreadsheet export of the current list.
            case R.id.item_xls:
                startXls();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Exports list, which holds the unfiltered result of the last query, under the external
     * storage root. The file name is the "children_name" extra plus "_recargas.xls", so "kid1"
     * gives "kid1_recargas.xls" and a missing extra gives "null_recargas.xls".
     */
    private void startXls() {
        String filename = bundle.getString("children_name") + "_recargas.xls";
        showProgressBar(getString(R.string.generate_xls));
        // Both outcomes dismiss the progress dialog first. On success a dialog shows the folder;
        // on failure a toast asks the user to check permissions and free space.
        new GenerateExcelTask(getBaseContext(), (status, folder) -> {
            dismissProgressBar();
            if (status) {
                Log.e("ExcelProductTask", folder);
                OnExplorerAsQuestion(folder);
            } else {
                Log.e("ExcelProductTask", "Error");
                Toast.makeText(ViewRechargeActivity.this, "Verifique: 1.Permisos asignados. "
                        +"\n2.Poco espacio libre en la SD.", Toast.LENGTH_SHORT).show();
            }
        }, Environment.getExternalStorageDirectory().getAbsolutePath(),
                applicationController, list, filename).execute();
    }

    //region < OnExplorerAsQuestion(folder) >
    private void OnExplorerAsQuestion(String folder) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Revisa tu memoria interna o externa.\n\n"+"Carpeta:\n"+folder)
                .setTitle(getString(R.string.app_name)).setIcon(R.drawable.ic_app_logo);


        builder.setPositiveButton("Ok", (dialog, id) -> {
            // User clicked OK button
            dialog.dismiss();
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        //Show
        dialog.show();
    }
    //endregion

    //endregion

    //region < Listeners OnBackground/Resume... >
    @Override
    protected void onResume() {
        // The lock overlay replaces the toolbar only when BaseApplication flags a return from
        // background and a pattern is stored. The transition timer is stopped on every resume,
        // pairing with its start in onPause.
        super.onResume();
        BaseApplication myApp = (BaseApplication) this.getApplication();
        if (myApp.wasInBackground) {
            if (PatternLockUtils.hasPattern(this)) { //If AppLock exist
                toolbar.setVisibility(View.GONE);
                ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }

    @Override
    protected void onPause() {
        // Starts the application's transition timer, which the next onResume stops.
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }
    //endregion

    //region < PatternLock Subrutines... >
    protected void removeClearPatternRunnable() {
        // Cancels a pending clear so it cannot wipe an attempt that is being drawn.
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Removing the runnable first keeps at most one clear pending. The drawing is wiped 100 ms
        // after a result.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    //region < PatternListener >
    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Resets the display to Correct so a previous Wrong highlight does not carry into the
            // new attempt.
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
            // The pattern is checked against the stored one through PatternLockUtils. A correct
            // pattern hides the overlay and restores the toolbar. A wrong one keeps the toolbar
            // hidden, shows a toast and marks the drawing Wrong. Both cases clear the drawing
            // after 100 ms.
            if (PatternLockUtils.isPatternCorrect(pattern, ViewRechargeActivity.this)) { //unlock
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {// wrong pattern
                toolbar.setVisibility(View.GONE);
                Toast.makeText(ViewRechargeActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    /**
     * Read once in onCreate to configure the pattern view; subclasses may override it.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }
    //endregion

    //endregion

    //region < OnCreateOptionsMenu(Menu menu) >
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and wires the search view to onQueryTextListener. The action bar is
        // tinted bg_action_mode while search is expanded and set back to colorPrimary when it
        // collapses.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.view_recharge_menu, this.menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        //Find Search item...
        searchMenuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Buscar...");
        // Takes this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        //Get event listener on text changed...
        searchView.setOnQueryTextListener(onQueryTextListener);

        //ACTION_MENU OnActionExpandListener...
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(ViewRechargeActivity.this, R.color.bg_action_mode)));
                }
                // Returning true lets the search item expand; the collapse handler below does the
                // same for collapsing.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(ViewRechargeActivity.this, R.color.colorPrimary)));
                }
                return true;
            }
        });
        return true;
    }
    //endregion

    //region < SearchView Event Listener... >

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happens on every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            //Load all topups with this text...
            if (newText.isEmpty()) { //Reload recharges...
                // Clearing the text reloads through initView, which restores the full list, the
                // title and the dashboard.
                initView();
            } else {
                // Non-empty text re-queries the source for the current type and filters it. An
                // unknown type does nothing.
                String type = bundle.getString("type");
                if (type.equals("view_recharge")) {
                    OnSearchViewRecharge(newText);
                } else if (type.equals("view_recharge_children")) {
                    OnSearchViewRechargeByChildren(newText);
                }
            }
            return true;
        }
    };

    //region < History by Children... >
    private void OnSearchViewRechargeByChildren(String newText) {
        // Re-queries the child's top-ups for start_date to end_date. A row is kept when its
        // destination, as stored, contains the lowercased text, or when its status message or
        // offer unique name contains the text case-insensitively. For example, "OK" becomes "ok"
        // and matches a status message "Recarga OK". The title and dashboard keep their unfiltered
        // values.
        EChildren eChildren = applicationController.getChildrenById(bundle.getString("data"));
        if (eChildren != null) {
            list.clear();
            list = applicationController.getTopupsByChildren(eChildren.getUserName(), start_date, end_date);

            //New recycler by search
            List<ETopups> search = new ArrayList<>();
            for (ETopups eTopups : list) {
                if (eTopups.getDestination().contains(newText.toLowerCase())
                        || eTopups.getStatusMessage().toLowerCase().contains(newText.toLowerCase())
                        || eTopups.getOffer().getNameUnique().toLowerCase().contains(newText.toLowerCase())) {
                    search.add(eTopups);
                }
            }
            // Search results get applicationController but no click handler.
            TopupsAdapter topupsAdapter = new TopupsAdapter(this, search, null,
                    null, applicationController);
            recycleViewRecharge.setAdapter(topupsAdapter);

            layoutEmptyRecharge.setVisibility(View.GONE);
            if (search.isEmpty()) {
                layoutEmptyRecharge.setVisibility(View.VISIBLE);
            }

        }
    }
    //endregion

    //region < Recharge View... >
    private void OnSearchViewRecharge(String newText) {
        // Applies the same filter as the child search to the tag or id source that initView uses.
        // The title and dashboard keep their unfiltered values.
        list.clear();
        list = bundle.getString("data").equals("Sin Etiquetar") ? applicationController.getTopupsByIds(convertTo(bundle.getIntegerArrayList("ids")))
                : applicationController.getTopupsByTag(bundle.getString("data"));

        //New recycler by search
        List<ETopups> search = new ArrayList<>();
        for (ETopups eTopups : list) {
            if (eTopups.getDestination().contains(newText.toLowerCase())
                    || eTopups.getStatusMessage().toLowerCase().contains(newText.toLowerCase())
                    || eTopups.getOffer().getNameUnique().toLowerCase().contains(newText.toLowerCase())) {
                search.add(eTopups);
            }
        }
        TopupsAdapter topupsAdapter = new TopupsAdapter(this, search, null,
                null, applicationController);
        recycleViewRecharge.setAdapter(topupsAdapter);

        layoutEmptyRecharge.setVisibility(View.GONE);
        if (search.isEmpty()) {
            layoutEmptyRecharge.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //endregion

    private MenuItem searchMenuItem;
    private SearchView searchView;

    //region < SuccessfulListener, ErrorListener... >

    private View.OnClickListener successfulListener = v -> {
        // Re-queries the source and shows only rows with status Utils.TOPUPS_STATUS_0, with the
        // title set to that count. For example, 10 rows with 7 matching show "Recargas (7)", while
        // list keeps all 10 and the dashboard is not changed.
        String type = bundle.getString("type");
        if (type.equals("view_recharge")) {
            list.clear();
            list = bundle.getString("data").equals("Sin Etiquetar") ? applicationController.getTopupsByIds(convertTo(bundle.getIntegerArrayList("ids")))
                    : applicationController.getTopupsByTag(bundle.getString("data"));
            List<ETopups> successful = new ArrayList<>();
            for (ETopups eTopups : list) {
                if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
                    successful.add(eTopups);
                }
            }
            TopupsAdapter topupsAdapter = new TopupsAdapter(this, successful, null,
                    null, null);
            recycleViewRecharge.setAdapter(topupsAdapter);

            //Load Size....
            getSupportActionBar().setTitle("Recargas ("+successful.size()+")");
            layoutEmptyRecharge.setVisibility(View.GONE);
            if (successful.isEmpty()) {
                layoutEmptyRecharge.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("view_recharge_children")) {
            EChildren eChildren = applicationController.getChildrenById(bundle.getString("data"));
            // If no child matches the id, the screen keeps its previous content.
            if (eChildren != null) {
                list.clear();
                list = applicationController.getTopupsByChildren(eChildren.getUserName(), start_date, end_date);
                List<ETopups> successful = new ArrayList<>();
                for (ETopups eTopups : list) {
                    if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
                        successful.add(eTopups);
                    }
                }

                //recycleView with Data View...
                TopupsAdapter topupsAdapter = new TopupsAdapter(this, successful, null,
                        null, null);
                recycleViewRecharge.setAdapter(topupsAdapter);
                getSupportActionBar().setTitle("Recargas ("+successful.size()+")");
                layoutEmptyRecharge.setVisibility(View.GONE);
                if (successful.isEmpty()) {
                    layoutEmptyRecharge.setVisibility(View.VISIBLE);
                }
            }
        }
    };

   /**
    * Mirrors successfulListener but keeps rows whose status is not Utils.TOPUPS_STATUS_0. With 10
    * rows and 7 successful, 3 remain and the title reads "Recargas (3)".
    */
   private View.OnClickListener errorListener = v -> {
        String type = bundle.getString("type");
       if (type.equals("view_recharge")) {
           list.clear();
           list = bundle.getString("data").equals("Sin Etiquetar") ? applicationController.getTopupsByIds(convertTo(bundle.getIntegerArrayList("ids")))
                   : applicationController.getTopupsByTag(bundle.getString("data"));
           List<ETopups> errors = new ArrayList<>();
           for (ETopups eTopups : list) {
               if (!eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
                   errors.add(eTopups);
               }
           }
           TopupsAdapter topupsAdapter = new TopupsAdapter(this, errors, null,
                   null, null);
           recycleViewRecharge.setAdapter(topupsAdapter);
           //Load Size....
           getSupportActionBar().setTitle("Recargas ("+errors.size()+")");
           layoutEmptyRecharge.setVisibility(View.GONE);
           if (errors.isEmpty()) {
               layoutEmptyRecharge.setVisibility(View.VISIBLE);
           }
       } else if (type.equals("view_recharge_children")) {
           EChildren eChildren = applicationController.getChildrenById(bundle.getString("data"));
           if (eChildren != null) {
               list.clear();
               list = applicationController.getTopupsByChildren(eChildren.getUserName(), start_date, end_date);
               List<ETopups> errors = new ArrayList<>();
               for (ETopups eTopups : list) {
                   if (!eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
                       errors.add(eTopups);
                   }
               }

               //recycleView with Data View...
               TopupsAdapter topupsAdapter = new TopupsAdapter(this, errors, null,
                       null, null);
               recycleViewRecharge.setAdapter(topupsAdapter);
               getSupportActionBar().setTitle("Recargas ("+errors.size()+")");
               layoutEmptyRecharge.setVisibility(View.GONE);
               if (errors.isEmpty()) {
                   layoutEmptyRecharge.setVisibility(View.VISIBLE);
               }
           }
       }
    };
    //endregion
}
