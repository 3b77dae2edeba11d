/*
 * Shows locally stored topup records in one RecyclerView. The mode comes from the ACTION int in
 * the launching intent's extras. From this screen the user can refresh the records from the server
 * for a chosen date range, and can filter, search, tag, delete and export them. onCreate sets up
 * the toolbar and the pattern lock, then posts initView. initView routes the mode to a loader,
 * which builds the matching adapter, fills the success and error counters and the date labels, and
 * dismisses the loading bar. The start_date and end_date fields are shared by the loaders, the
 * calendar sync, the export and the status filters, so changing the range changes what every later
 * reload shows. Selecting rows in either topup adapter opens a contextual action mode, whose tag
 * and delete actions work on the selected ids and then reload the list.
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
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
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
import com.zalmerel.topup.persistence.entities.ESummary;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.TopupsAdapter;
import com.zalmerel.topup.view.adapter.TopupsRangeAdapter;
import com.zalmerel.topup.view.adapter.TopupsSummaryAdapter;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.bottomsheet.MessageErrorBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.TopupDetailBottomSheet;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;
import com.zalmerel.topup.view.widget.ProgressBarV3;
import com.zalmerel.topup.view.widget.RelationshipTagDialog;
import com.zalmerel.topup.view.widget.VMultipleCalendarSelected;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * baseApplication, applicationController, controllerManager and mPatternView are inherited from
 * BaseActivity, along with the showProgressBar, dismissProgressBar and showSnackbar helpers used
 * throughout.
 */
public class RechargeActivity extends BaseActivity
{

    /**
     * Extras key for the screen mode. Bundle.getInt returns 0 when the key is absent, so an intent
     * without it runs as mode 0. Modes 0 and 5 list the user's topups for the current range, mode
     * 1 lists summaries, and modes 2 and 4 list topups grouped by date.
     */
    public static final String ACTION =  "ACTION";

    /**
     * For Error, successful Button
     */
    @BindView(R.id.btnError)
    Button btnError;
    @BindView(R.id.btnSuccessful)
    Button btnSuccessful;

    /**
     * For Error, successful, sync and date range
     */
    @BindView(R.id.progressbarV3)
    ProgressBarV3 progressbarV3;
    /**
     * Receives the error count computed by whichever loader or search ran last.
     */
    @BindView(R.id.txtError)
    TextView txtError;
    /**
     * Receives the successful count, that is the number of topups whose status equals
     * TOPUPS_STATUS_0.
     */
    @BindView(R.id.txtSuccefull)
    TextView txtSuccefull;
    @BindView(R.id.textStartDate)
    TextView textStartDate;
    @BindView(R.id.textEndDate)
    TextView textEndDate;
    /**
     * Made visible when the current loader returns no rows. Each loader hides it first, so an
     * earlier empty state does not linger after data arrives.
     */
    @BindView(R.id.layoutEmptyRecharge)
    LinearLayout layoutEmptyRecharge;

    @BindView(R.id.recycleViewRecharge)
    RecyclerView recycleViewRecharge;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Holds the counters and the status filter buttons. It is hidden in mode 1 because the filter
     * listeners only act on the two topup adapters.
     */
    @BindView(R.id.layoutDashboard)
    LinearLayout layoutDashboard;

    Menu menu;
    /**
     * Kept for the life of the activity and read on every reload. OnSyncRecharge writes ACTION
     * back into it, so it serves as mutable mode state rather than a read-only copy of the intent.
     */
    Bundle bundle;

    /**
     * One callback instance is reused for every action mode that OnActionToolbar starts.
     */
    private ActionModeCallback actionModeCallback;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    /**
     * Current date range, starting from the Utils week bounds. OnSyncRecharge replaces it. It is
     * read by getMyTopupLocal, the date labels and the summary stamping after a server sync.
     */
    Date start_date = Utils.startDate(Utils.firstDayOfWeek());
    Date end_date = Utils.endDate(Utils.lastDayOfWeek());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);

        // Every later bundle.getInt call dereferences this value, so the launching intent must
        // carry extras.
        bundle = getIntent().getExtras();

        /**
         * Toolbar
         */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        /**
         * Replace color in the toolbar title
         */
        toolbar.setTitleTextColor(Color.WHITE);

        // Sets the title for each mode; modes 4 and 5 share one title. Any value other than 0, 1,
        // 2, 4 and 5 matches no branch here or in initView.
        if (bundle.getInt(ACTION) == 0)
        {
            getSupportActionBar().setTitle("Mis recargas");
        }
        else if (bundle.getInt(ACTION) == 1)
        {
            getSupportActionBar().setTitle("Resumen de recargas");
            layoutDashboard.setVisibility(View.GONE);
        }
        else if (bundle.getInt(ACTION) == 2)
        {
            getSupportActionBar().setTitle("Todas las Recargas");
        }
        else if (bundle.getInt(ACTION) == 4)
        {
            getSupportActionBar().setTitle("Mis Recargas");
        }
        else if (bundle.getInt(ACTION) == 5)
        {
            getSupportActionBar().setTitle("Mis Recargas");
        }

        /**
         * Enable Adapters
         */
        recycleViewRecharge.setHasFixedSize(true);
        // The layout manager is built on the base context, and one divider decoration is added
        // once for the whole lifetime of the list.
        recycleViewRecharge.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewRecharge.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        /**
         * Toolbar, Action Mode
         */
        actionModeCallback = new ActionModeCallback();

        /**
         * Init View
         */
        showProgressBar(getString(R.string.loading));

        // The 100 ms delay lets onCreate finish first, so the loading bar can draw before the
        // loader does its work on the main thread. The pattern view and the button listeners below
        // are wired before initView actually runs.
        new Handler().postDelayed(()->initView(), 100);

        /**
         * Unlock Pattern
         */
        mPatternView =  findViewById(R.id.patternView);
        // isStealthModeEnabled returns false here, so the drawn pattern path stays visible.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);

        /**
         * Button
         */
        btnError.setOnClickListener(errorRechargeListener);
        btnSuccessful.setOnClickListener(successfulListener);

        // Shows the default range until a loader rewrites the labels. The format gives the short
        // weekday, a two-digit day, the literal word de, the short month, a comma and the year.
        textStartDate.setText(DateFormat.format("EE dd 'de' MMM',' yyyy",start_date));
        textEndDate.setText(DateFormat.format("EE dd 'de' MMM',' yyyy",end_date));

    }

    /**
     * Toggles the inline progress bar used during server requests. It is separate from the
     * showProgressBar dialog. Hiding it also passes an empty title.
     */
    private void OnSetVisibilityProgressBarV3(String title, boolean value)
    {
        progressbarV3.setVisibility(value ? View.VISIBLE: View.GONE);
        progressbarV3.setTitle(title);
    }

    /**
     * Init Application
     */
    private void initView()
    {
        // Single reload entry point. It is called from onCreate, after a successful server sync,
        // after tagging or deleting, from the detail sheet's refresh and when the search text is
        // cleared. Mode 5 loads like mode 0, and mode 4 loads like mode 2.
        if (bundle.getInt(ACTION) == 0)
        {
            myTopupsLocal(0);
        }
        else if (bundle.getInt(ACTION) == 1)
        {
            topupsSummaryLocal();
        }
        else if (bundle.getInt(ACTION) == 2)
        {
            allMyTopupsLocal();
        }
        else if (bundle.getInt(ACTION) == 4)
        {
            allMyTopupsLocal();
        }
        else if (bundle.getInt(ACTION) == 5)
        {
            myTopupsLocal(0);
        }
    }

    /**
     * Get all topups locals
     */

    private List<Pair<Date,List<ETopups>>> getAllMyTopups()
    {
        // Resolves the user: the session username when a session exists, otherwise the email from
        // Utils.getNauta. getMyTopupLocal and allMyTopupsSearch repeat the same rule.
        String username;

        if(baseApplication.getSession() != null)
        {
            username = baseApplication.getSession().getUsername();
        }
        else
        {
            username = Utils.getNauta(this).email;
        }

        /**
         * Get all local date groups
         */
        List<Date> groups = applicationController.getGroupDate(username);

        List<Pair<Date,List<ETopups>>> topups = new ArrayList<>();

        int errors = 0;
        int successful = 0;
        int total = 0;

        for(Date date : groups)
        {
            // Mode 2 passes an empty string in place of the username; every other mode passes the
            // resolved one.
            List<ETopups> list = applicationController.getTopups(date, bundle.getInt(ACTION) == 2 ? "" : username);

            topups.add(Pair.create(date, list));

            total = total + list.size();

            // Any status other than TOPUPS_STATUS_0 lands in errors, because both non-zero
            // branches increment it. Example: a group holding TOPUPS_STATUS_0, TOPUPS_STATUS_214
            // and some other status adds 1 to successful and 2 to errors.
            for (ETopups eTopups : list)
            {
                if (eTopups.getStatus() == Utils.TOPUPS_STATUS_0)
                {
                    ++successful;
                }
                else if (eTopups.getStatus() == Utils.TOPUPS_STATUS_214 || eTopups.getStatus() == Utils.TOPUPS_STATUS_888)
                {
                    ++errors;
                }
                else
                {
                    ++errors;
                }
            }
        }

        // These side effects run on every call, including calls from the export and the status
        // filter buttons. Those callers therefore also refresh the counters and the title with the
        // unfiltered totals.
        txtError.setText(String.valueOf(errors));
        txtSuccefull.setText(String.valueOf(successful));
        // total is the sum of all group sizes, so seven stored topups give "Todas las recargas
        // (7)". Mode 4 replaces this title with "Mis recargas (7)".
        getSupportActionBar().setTitle("Todas las recargas (" + String.valueOf(total) + ")");

        if(bundle.getInt(ACTION) == 4)
        {
            getSupportActionBar().setTitle("Mis recargas (" + String.valueOf(total) + ")");
        }

        return topups;
    }

    private void allMyTopupsLocal()
    {
        List<Pair<Date,List<ETopups>>> topups = getAllMyTopups();

        // The range adapter gets four callbacks. A long click and a selection open the action
        // mode, a row click opens the detail sheet, and the consolidate callback shows per-offer
        // counts for one date group.
        TopupsRangeAdapter topupsRangeAdapter = new TopupsRangeAdapter(this,topups, iOnLongClickListener, iRangeOnClick, iOnClickConsolidateReport, iOnSelectedClick);

        recycleViewRecharge.setAdapter(topupsRangeAdapter);

        layoutEmptyRecharge.setVisibility(View.GONE);

        // Resets the date labels only when there is data. With no groups, the empty layout is
        // shown and the labels keep their previous text.
        if( topups.isEmpty() )
        {
            layoutEmptyRecharge.setVisibility(View.VISIBLE);
        }
        else
        {
            textStartDate.setText(DateFormat.format("EE dd 'de' MMM',' yyyy",start_date));
            textEndDate.setText(DateFormat.format("EE dd 'de' MMM',' yyyy",end_date));
        }

        dismissProgressBar();
    }

    private void topupsSummaryLocal()
    {
        // The stored summaries carry the range that topupsSummaryService stamped on them. The
        // labels below therefore show the range of the last summary sync, not the current
        // start_date and end_date fields.
        List<ESummary> summaries = applicationController.getSummary();

        TopupsSummaryAdapter topupsSummaryAdapter = new TopupsSummaryAdapter(this,summaries);

        recycleViewRecharge.setAdapter(topupsSummaryAdapter);

        layoutEmptyRecharge.setVisibility(View.GONE);

        if( summaries.isEmpty() )
        {
            layoutEmptyRecharge.setVisibility(View.VISIBLE);
        }
        else
        {
            // Looks up the same view that the layoutDashboard field holds and hides it again.
            findViewById(R.id.layoutDashboard).setVisibility(View.GONE);

            textStartDate.setText(Utils.getDate(summaries.get(0).getStartDate(), "EE dd 'de' MMM',' yyyy"));
            textEndDate.setText(Utils.getDate(summaries.get(0).getEndDate(),"EE dd 'de' MMM',' yyyy"));
        }

        dismissProgressBar();
    }

    private List<ETopups> getMyTopupLocal()
    {
        /**
         * Recharge Today
         */
        if( DateFormat.format("yyyy-MM-dd", start_date).toString().equals(DateFormat.format("yyyy-MM-dd", end_date).toString()) )
        {
            String username;

            if(baseApplication.getSession() != null)
            {
                username = baseApplication.getSession().getUsername();
            }
            else
            {
                username = Utils.getNauta(this).email;
            }

            return applicationController.getMyTopups(start_date, username);
        }
        else
        {
            String username;

            if(baseApplication.getSession() != null)
            {
                username = baseApplication.getSession().getUsername();
            }
            else
            {
                username = Utils.getNauta(this).email;
            }

            return applicationController.getTopupsByRange(start_date, end_date, username);
        }

    }

    private void myTopupsLocal(int type)
    {
        List<ETopups> topups = getMyTopupLocal();

        // A flat adapter for the current range. Its long-click callback opens the action mode, and
        // its click callback opens the detail sheet for the tapped ETopups.
        TopupsAdapter topupsAdapter = new TopupsAdapter(this,topups, iOnLongClick, iOnClick, applicationController);

        recycleViewRecharge.setAdapter(topupsAdapter);

        int errors = 0;
        int successful = 0;

        for(ETopups eTopups : topups)
        {
            if (eTopups.getStatus() == Utils.TOPUPS_STATUS_0)
            {
                ++successful;
            }
            else if( eTopups.getStatus() == Utils.TOPUPS_STATUS_214 || eTopups.getStatus() == Utils.TOPUPS_STATUS_888)
            {
                ++errors;
            }
            else
            {
                ++errors;
            }
        }
        // The counters cover the whole list loaded for the range. Example: four topups, three of
        // them TOPUPS_STATUS_0, show 1 error and 3 successful.
        txtError.setText(String.valueOf(errors));
        txtSuccefull.setText(String.valueOf(successful));

        textStartDate.setText(Utils.getDate(start_date, "EE dd 'de' MMM',' yyyy"));
        textEndDate.setText(Utils.getDate(end_date, "EE dd 'de' MMM',' yyyy"));


        layoutEmptyRecharge.setVisibility(View.GONE);

        if( topups.isEmpty() )
        {
            layoutEmptyRecharge.setVisibility(View.VISIBLE);
        }

        dismissProgressBar();
    }

    /**
     * XLS
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only items present in the menu inflated for the current mode can reach this switch. Home
        // finishes the activity instead of navigating up.
        switch (item.getItemId())
        {
            case R.id.item_xls:
                startXls();
                return  true;

            case R.id.item_sync_recharge:
                startViewCalendar();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the rows and the file name by mode, then hands them to GenerateExcelTask. Modes 2
     * and 4 flatten the grouped pairs into one list and keep the group order.
     */
    private void startXls()
    {
        List<ETopups> topupsList = null;
        String filename = "";

        if (bundle.getInt(ACTION) == 0 || bundle.getInt(ACTION) == 5)
        {
            // Modes 0 and 5 export the same list the screen loads for the current range.
            topupsList = getMyTopupLocal();
            filename = "mis_recargas.xls";
        }
        else if (bundle.getInt(ACTION) == 2)
        {
            // getAllMyTopups also rewrites the counters and the title as part of the export.
            List<Pair<Date,List<ETopups>>> pairs = getAllMyTopups();

            topupsList = new ArrayList<>();

            for (Pair<Date,List<ETopups>> it : pairs )
            {
                topupsList.addAll(it.second);
            }

            filename = "todas_recargas.xls";
        }
        else if (bundle.getInt(ACTION) == 4)
        {
            List<Pair<Date,List<ETopups>>> pairs = getAllMyTopups();

            topupsList = new ArrayList<>();

            for (Pair<Date,List<ETopups>> it : pairs )
            {
                topupsList.addAll(it.second);
            }

            filename = "todas_recargas.xls";
        }

        // The bar stays up until the task's callback dismisses it, whether the export succeeds or
        // fails.
        showProgressBar(getString(R.string.generate_xls));

        // The task writes under the external storage root. Its callback reports a success flag and
        // the output folder. Success opens a dialog naming the folder, and failure shows a toast
        // asking the user to check the granted permissions and the free space.
        new GenerateExcelTask(getBaseContext(), (status, folder) ->
        {
            dismissProgressBar();

            if(status)
            {
                Log.e("ExcelProductTask", folder);
                OnExplorerAsQuestion(folder);
            }
            else
            {
                Log.e("ExcelProductTask", "Error");
                Toast.makeText(this, "Verifique: 1.Permisos asignados. \n2.Poco espacio libre en la SD.", Toast.LENGTH_SHORT).show();
            }
        }, Environment.getExternalStorageDirectory().getAbsolutePath(), applicationController, topupsList, filename).execute();

    }

    private void OnExplorerAsQuestion(String folder)
    {
        // Informational dialog only; OK just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Revisa tu memoria interna o externa.\n\nCarpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton("Ok", (dialog, id) ->
        {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sync My Topups from a server
     */

    private void startViewCalendar()
    {
        // Opens the date picker with syncCalendarListener. The single and multiple date callbacks
        // are empty, so only a range selection starts a sync.
        VMultipleCalendarSelected dlg = new VMultipleCalendarSelected(this);
        dlg.init();
        dlg.addListenerMultipleDates(syncCalendarListener);
        dlg.show();
    }

    private VMultipleCalendarSelected.IMultipleDates syncCalendarListener = new VMultipleCalendarSelected.IMultipleDates()
    {
        @Override
        public void onSingleDate(String aDate)
        {

        }

        @Override
        public void onRangeDate(String aDate1, String aDate2)
        {
            // An empty second date means one day was picked, so that day is used for both bounds.
            // The sync then covers that day from 00:00:00 to 23:59:59.
            String date2 = aDate2;

            if (date2.isEmpty())
            {
                date2 = aDate1;
            }
            OnSyncRecharge(aDate1, date2);
        }

        @Override
        public void onMultipleDates(List<String> aDates)
        {

        }
    };

    /**
     * Parses the chosen days into the shared fields first, so that the initView run after a
     * successful request reads the new range. If parsing fails, the stack trace is printed and the
     * previous range is used for the request.
     */
    private void OnSyncRecharge(String aDate1, String aDate2)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try
        {
            start_date = formatter.parse(aDate1 + "T00:00:00");
            end_date = formatter.parse(aDate2 + "T23:59:59");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // The request bounds are sent as UTC. Example: on a device at UTC-5, local 00:00:00
        // becomes 05:00:00 UTC on the same day, and 23:59:59 becomes 04:59:59 UTC on the next day.
        final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
        final SimpleDateFormat sdf_output = new SimpleDateFormat(DATE_FORMAT);

        /**
         * Send a request with UTC time
         */
        sdf_output.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String output_start_date = sdf_output.format(start_date);
        final String output_end_date = sdf_output.format(end_date);

        Log.e(RechargeActivity.class.getName(), output_start_date);
        Log.e(RechargeActivity.class.getName(), output_end_date);

        // Modes 0 and 5 both fetch the user's topups. Writing 0 back means mode 5 carries on as
        // mode 0, and the loaders, search and export treat the two modes alike.
        if (bundle.getInt(ACTION) == 0 || bundle.getInt(ACTION) == 5)
        {
            bundle.putInt(ACTION, 0);
            myTopups(output_start_date, output_end_date);
        }
        else if (bundle.getInt(ACTION) == 1)
        {
            topupsSummary(output_start_date, output_end_date);
        }
        else if (bundle.getInt(ACTION) == 2)
        {
            allMyTopups(output_start_date, output_end_date);
        }
        else if(bundle.getInt(ACTION) == 4)
        {
            // Mode 4 sends no request. It reloads the local list for the new range through
            // TopupsAdapter, which replaces the grouped view with a flat one.
            myTopupsLocal(1);
        }
    }

    /**
     * Topups summary
     */

    private void allMyTopups(final String output_start_date, final String output_end_date)
    {
        // The preference defaults to false, so the server path runs unless the preference is set.
        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false))
        {
            allMyTopupsEMail(output_start_date, output_end_date);
        }
        else
        {
            allMyTopupsService(output_start_date, output_end_date);
        }
    }

    /**
     * Unlike the local loaders, this path reads the session directly for the token and the
     * username, so it needs a non-null session.
     */
    private void allMyTopupsService(final String output_start_date, final String output_end_date)
    {
        OnSetVisibilityProgressBarV3(getString(R.string.all_my_topup), true);

        // Combines the session token and its type into the value that is passed with the request.
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        /**
         * Set timeout 200 seconds
         */
        controllerManager.getConnectionController().setTimeOut(200000);

        applicationController.allMyTopupsService((success, result) ->
        {
            /**
             * Set timeout 20 segundos
             */
            controllerManager.getConnectionController().setTimeOut(20000);

            OnSetVisibilityProgressBarV3("", false);

            if (success)
            {
                showSnackbar(toolbar, result.get("message").toString());
                // Shows the "message" entry of the result, then rereads the local store for the
                // current mode.
                initView();
            }
            else
            {
                // Keeps the same UTC strings so that the retry button repeats the identical range;
                // code 1 routes the retry to allMyTopups.
                HashMap<String, Object> params = new HashMap<>();
                params.put("start_date", output_start_date);
                params.put("end_date", output_end_date);

                processingError(1, result, params);
            }

        }, token, output_start_date, output_end_date, baseApplication.getSession().getUsername());
    }

    private void allMyTopupsEMail(final String output_start_date, final String output_end_date)
    {
        // Only shows a toast; no request is sent on this path.
        Toast.makeText(this,"Esta funcionalidad no esta implementada por nauta", Toast.LENGTH_SHORT).show();

    }

    private void topupsSummary(final String output_start_date, final String output_end_date)
    {
        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false))
        {
            topupsSummaryEmail(output_start_date, output_end_date);
        }
        else
        {
            topupsSummaryService(output_start_date, output_end_date);
        }
    }

    private void topupsSummaryService(final String output_start_date, final String output_end_date)
    {
        // Same request pattern as allMyTopupsService. Failures pass code 0 so that a retry reruns
        // topupsSummary.
        OnSetVisibilityProgressBarV3(getString(R.string.top_summary), true);

        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        /**
         * Set timeout 200 seconds
         */
        controllerManager.getConnectionController().setTimeOut(200000);

        applicationController.topupSummaryService((success, result) ->
        {
            /**
             * Set timeout 20 segundos
             */
            controllerManager.getConnectionController().setTimeOut(20000);

            OnSetVisibilityProgressBarV3("", false);

            if (success)
            {
                // Stamps every stored summary with the current local range before the reload.
                // topupsSummaryLocal then labels the list from the first summary's dates.
                List<ESummary> summaries = applicationController.getSummary();

                for(ESummary summary : summaries)
                {
                    summary.setStartDate(start_date);
                    summary.setEndDate(end_date);
                    applicationController.upSummary(summary);
                }

                showSnackbar(toolbar, result.get("message").toString());
                initView();
            }
            else
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put("start_date", output_start_date);
                params.put("end_date", output_end_date);

                processingError(0, result, params);
            }

        }, token, output_start_date, output_end_date, baseApplication.getSession().getUsername());
    }

    private void topupsSummaryEmail(final String output_start_date, final String output_end_date)
    {
        Toast.makeText(this,"Esta funcionalidad no esta implementada por nauta", Toast.LENGTH_SHORT).show();
    }

    private void myTopups(final String output_start_date, final String output_end_date)
    {
        if (Preferences.getBooleanPreference(this, "REQUEST_BY_NAUTA", false))
        {
            myTopupsEmail(output_start_date, output_end_date);
        }
        else
        {
            myTopupsService(output_start_date, output_end_date);
        }
    }

    private void myTopupsService(final String output_start_date, final String output_end_date)
    {
        OnSetVisibilityProgressBarV3(getString(R.string.retrieve_my_topups), true);

        // Same request pattern. Failures pass code 2 so that a retry reruns myTopups with the
        // saved UTC bounds.
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        /**
         * Set timeout 200 seconds
         */
        controllerManager.getConnectionController().setTimeOut(200000);

        applicationController.myTopupsService((success, result) ->
        {
            /**
             * Set timeout 20 segundos
             */
            controllerManager.getConnectionController().setTimeOut(20000);

            OnSetVisibilityProgressBarV3("", false);

            if (success)
            {
                showSnackbar(toolbar, result.get("message").toString());
                initView();
            }
            else
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put("start_date", output_start_date);
                params.put("end_date", output_end_date);

                processingError(2, result, params);
            }
        }, token, output_start_date, output_end_date, baseApplication.getSession().getUsername());
    }

    private void myTopupsEmail(final String output_start_date, final String output_end_date)
    {
        Toast.makeText(this,"Esta funcionalidad no esta implementada por nauta", Toast.LENGTH_SHORT).show();
    }

    /**
     * Search
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the menu reference, and the resource below is inflated into it.
        this.menu = menu;

        // Mode 4 gets the no-session menu, mode 1 the plain menu, and the other modes the export
        // menu. Each of these must contain item_search, because its action view is cast and used
        // below without a null check.
        if (bundle.getInt(ACTION) == 4)
        {
            getMenuInflater().inflate(R.menu.recharge_menu_no_session, this.menu);
        }
        else if (bundle.getInt(ACTION) == 1)
        {
            getMenuInflater().inflate(R.menu.recharge_menu, this.menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.recharge_menu_export, this.menu);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.item_search);

        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint("Buscar...");

        // Ties the SearchView to the searchable configuration of this component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(onQueryTextListener);

        // Swaps the action bar background to the action-mode colour while search is open and
        // restores colorPrimary on collapse. Both methods return true so that expanding and
        // collapsing go ahead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                if( getSupportActionBar() != null )
                {
                    getSupportActionBar().setBackgroundDrawable( new ColorDrawable(ContextCompat.getColor(RechargeActivity.this, R.color.bg_action_mode)));
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                if( getSupportActionBar() != null )
                {
                    getSupportActionBar().setBackgroundDrawable( new ColorDrawable(ContextCompat.getColor(RechargeActivity.this, R.color.colorPrimary)));
                }

                return true;
            }
        });

        return true;
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Returning false leaves submit handling to the SearchView; filtering happens on every
            // text change instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Clearing the text rebuilds the full view for the mode. Mode 4 is searched through
            // myTopupsSearch, so its results show as a flat list for the current range rather than
            // as groups.
            if (newText.isEmpty())
            {
                initView();
            }
            else
            if (bundle.getInt(ACTION) == 0 || bundle.getInt(ACTION) == 5 || bundle.getInt(ACTION) == 4)
            {
                myTopupsSearch(newText);
            }
            else
            if (bundle.getInt(ACTION) == 1)
            {
                topupsSummarySearch(newText);
            }
            else
            if (bundle.getInt(ACTION) == 2)
            {
                allMyTopupsSearch(newText);
            }

            return true;
        }
    };

    /**
     * Group dates come from the resolved user, but each group's records are fetched through
     * getAllMyTopups with a null second argument. Groups with no match are dropped, and the
     * counters and title are left as they were.
     */
    private void allMyTopupsSearch(String newText)
    {
        String username;

        if(baseApplication.getSession() != null)
        {
            username = baseApplication.getSession().getUsername();
        }
        else
        {
            username = Utils.getNauta(this).email;
        }

        List<Date> groups = applicationController.getGroupDate(username);

        List<Pair<Date,List<ETopups>>> topups = new ArrayList<>();

        for(Date date : groups)
        {
            List<ETopups> list = applicationController.getAllMyTopups(date, null);

            List<ETopups> listSearch = new ArrayList<>();

            for(ETopups eTopups : list)
            {
                if(search(newText, eTopups))
                {
                    listSearch.add(eTopups);
                }
            }

            if( !listSearch.isEmpty())
            {
                topups.add(Pair.create(date, listSearch));
            }
        }

        TopupsRangeAdapter topupsRangeAdapter = new TopupsRangeAdapter(this,topups, iOnLongClickListener, iRangeOnClick, iOnClickConsolidateReport, iOnSelectedClick);

        recycleViewRecharge.setAdapter(topupsRangeAdapter);

        dismissProgressBar();
    }

    private void topupsSummarySearch(String newText)
    {
        // Case-insensitive substring match on the full name or the email. The summary date labels
        // are not touched here.
        List<ESummary> summaries = applicationController.getSummary();
        List<ESummary> search = new ArrayList<>();

        for( ESummary summary : summaries )
        {
            if( summary.getFullName().toLowerCase().contains(newText.toLowerCase()) || summary.getEmail().toLowerCase().contains(newText.toLowerCase()))
            {
                search.add(summary);
            }
        }

        TopupsSummaryAdapter topupsSummaryAdapter = new TopupsSummaryAdapter(this,search);

        recycleViewRecharge.setAdapter(topupsSummaryAdapter);

        dismissProgressBar();
    }

    /**
     * Match test shared by both topup searches. It checks destination, offer unique name,
     * transaction id, user name, status message and tag name, each as a case-insensitive
     * substring. A NullPointerException from any null field is caught, and the result is whatever
     * had already matched. Example: the query "ab" matches the destination "xAbc" on the first
     * check.
     */
    private Boolean search(String newText, ETopups eTopups)
    {
        boolean is = false;

        try
        {
            if ((eTopups.getDestination().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if (!is && eTopups.getOffer() != null && (eTopups.getOffer().getNameUnique().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if ((is || eTopups.getTransationId() != null) && (eTopups.getTransationId().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if (!is && (eTopups.getUserName().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if (!is && (eTopups.getStatusMessage().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if ((is || eTopups.getOffer() != null) && (eTopups.getOffer().getNameUnique().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
            if ((is || eTopups.getTag() != null) && eTopups.getTag().getName() != null && (eTopups.getTag().getName().toLowerCase()).contains(newText.toLowerCase()))
            {
                is = true;
            }
        }
        catch (NullPointerException ignored){}

        return is;
    }

    private void myTopupsSearch(String newText)
    {
        if(baseApplication.getSession() != null)
        {
            baseApplication.getSession().getUsername();
        }
        else
        {
            String email = Utils.getNauta(this).email;
        }


        // Searches only the topups of the current range, the same list that getMyTopupLocal gives
        // myTopupsLocal.
        List<ETopups> topups =  getMyTopupLocal();
        List<ETopups> search = new ArrayList<>();

        int errors = 0;
        int successful = 0;

        // The counters count only the matches. Example: five rows with two matches, one of them
        // TOPUPS_STATUS_0, show 1 successful and 1 error.
        for(ETopups eTopups : topups)
        {
            if(search(newText, eTopups))
            {
                search.add(eTopups);

                // As in the full list, every non-zero status counts as an error.
                if (eTopups.getStatus() == Utils.TOPUPS_STATUS_0)
                {
                    ++successful;
                }
                else
                {
                    ++errors;
                }
            }
        }

        // The empty-state layout is left unchanged, so a search with no hits shows an empty list.
        TopupsAdapter topupsAdapter = new TopupsAdapter(this,search, iOnLongClick, iOnClick ,applicationController);

        recycleViewRecharge.setAdapter(topupsAdapter);

        txtError.setText(String.valueOf(errors));
        txtSuccefull.setText(String.valueOf(successful));

        textStartDate.setText(Utils.getDate(start_date, "EE dd 'de' MMM',' yyyy"));
        textEndDate.setText(Utils.getDate(end_date, "EE dd 'de' MMM',' yyyy"));
    }

    /**
     * Relationship Tag and Delete
     */

    private void OnTopupsRelationShipTag()
    {
        // The dialog lists the stored tags. Its callback receives a HashMap whose "type" and
        // "value" entries OnAssociateLabels reads.
        List<ETag> tags = applicationController.getTag();

        RelationshipTagDialog relationshipTagDialog = new RelationshipTagDialog(this, R.style.MyDialogTheme);

        relationshipTagDialog.addOnClickListener(object -> OnProcessRelationshipTag((HashMap<String, Object>) object));

        relationshipTagDialog.addTags(tags);

        relationshipTagDialog.show();
    }

    private void OnProcessRelationshipTag(HashMap<String, Object> param)
    {
        showProgressBar(getString(R.string.loading));

        // Collects the selected ids from whichever adapter is on screen; the grouped selection is
        // flattened into one list.
        if (recycleViewRecharge.getAdapter() instanceof TopupsAdapter)
        {
            List<String> topupsSelected = ((TopupsAdapter) recycleViewRecharge.getAdapter()).getSelected();

            OnAssociateLabels(topupsSelected, param);
        }
        else if (recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
        {
            List<Pair<Date,List<String>>> topupsGroupSelected = ((TopupsRangeAdapter) recycleViewRecharge.getAdapter()).getSelected();

            List<String> topupsSelected = new ArrayList<>();

            for (Pair<Date,List<String>> pair : topupsGroupSelected)
            {
                for(String id : pair.second)
                {
                    topupsSelected.add(id);
                }
            }

            OnAssociateLabels(topupsSelected, param);
        }

        // The reload runs before the action mode ends; finishing it clears actionMode through
        // onDestroyActionMode.
        dismissProgressBar();
        initView();
        actionMode.finish();
    }

    private void OnAssociateLabels(List<String> topupsSelected, HashMap<String, Object> param)
    {
        ETag eTag;

        // Type 0 picks an existing tag by the name in "value". Any other type creates and stores a
        // new ETag with that name.
        if( Integer.valueOf(param.get("type").toString()) == 0)
        {
            eTag = applicationController.getTag(param.get("value").toString());
        }
        else
        {
            eTag = new ETag();
            eTag.setName(param.get("value").toString());
            applicationController.addTag(eTag);
        }

        // Ids with no stored topup are skipped. Each found topup gets the tag and is saved, and
        // its destination is linked to the tag name.
        for(String id : topupsSelected)
        {
            ETopups eTopups = applicationController.getTopup(id);

            if(eTopups != null)
            {
                eTopups.setTag(eTag);
                applicationController.upTopup(eTopups);
                applicationController.addTopupRelationshipTag(eTopups.getDestination(), eTag.getName());
            }
        }
    }

    private void OnDeleteTopups()
    {
        // Nothing is deleted unless the user presses OK.
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(R.string.app_name)
                .setMessage("Deseas eliminar las recargas seleccionadas?")
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        dialog.dismiss()
                )
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    dialog.dismiss();
                    OnDeleteTopupDB();
                })
                .show();
    }

    private void OnDeleteTopupDB()
    {
        // Deletes by id from the selection of the adapter on screen; grouped selections are walked
        // group by group.
        if (recycleViewRecharge.getAdapter() instanceof TopupsAdapter)
        {
            List<String> ids = ((TopupsAdapter) recycleViewRecharge.getAdapter()).getSelected();

            for( String re : ids)
            {
                applicationController.delTopup(re);
            }
        }
        else if (recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
        {
            List<Pair<Date,List<String>>> ids = ((TopupsRangeAdapter) recycleViewRecharge.getAdapter()).getSelected();

            for( Pair<Date,List<String>> row : ids)
            {
                for(String id : row.second)
                {
                    applicationController.delTopup(id);
                }
            }
        }

        // Ends the action mode before the reload, then shows the loading bar, which initView's
        // loader dismisses.
        actionMode.finish();

        showProgressBar(getString(R.string.loading));
        initView();
    }

    /**
     * Action Mode
     */
    private ActionMode actionMode;

    /**
     * Drives the contextual toolbar shown while rows are selected. Its menu offers tagging and
     * deleting.
     */
    private class ActionModeCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.recharge_menu_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed; OnActionToolbar
            // updates the count in the title separately.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.item_relationship_tag:
                    OnTopupsRelationShipTag();
                    return true;

                case R.id.item_delete:
                    OnDeleteTopups();
                    return true;

                default:
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing the field lets the next OnActionToolbar call start a new mode. Only the
            // range adapter is deselected here.
            actionMode = null;

            if (recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
            {
                ((TopupsRangeAdapter) recycleViewRecharge.getAdapter()).deselect();
            }
        }
    }

    /**
     * Every selection callback lands here. It starts the action mode if none is active, reads the
     * selected count from the current adapter and shows it as the title. Example: selecting two
     * rows shows "2"; deselecting both brings the count to 0 and ends the mode.
     */
    private void OnActionToolbar()
    {
        if( actionMode == null)
        {
            actionMode = startSupportActionMode(actionModeCallback);
        }

        int count = 0;

        if ( recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
        {
            count = ((TopupsRangeAdapter)recycleViewRecharge.getAdapter()).getCountSelected();
        }
        else
        if ( recycleViewRecharge.getAdapter() instanceof TopupsAdapter)
        {
            count = ((TopupsAdapter)recycleViewRecharge.getAdapter()).getSelected().size();
        }

        if(count == 0)
        {
            actionMode.finish();
        }
        else
        {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * method selects what the retry button re-runs: 0 calls topupsSummary, 1 calls allMyTopups and
     * 2 calls myTopups, each with the UTC dates saved in params. Any exception while building or
     * showing the sheet is only logged, so no sheet appears.
     */
    private void processingError(Integer method, HashMap<String, Object> errors, HashMap<String, Object> params)
    {
        try
        {
            Bundle messageBundle = new Bundle();
            ArrayList<String> arrays = new ArrayList<>();

            // The "message" entry may hold a list or a single value. The cast checks at runtime
            // for an ArrayList; on failure the value's toString is wrapped in the still-empty
            // list, so "Timeout" becomes a one-item list.
            try
            {
                arrays = (ArrayList<String>) errors.get("message");
            } catch (Exception e)
            {
                arrays.add(errors.get("message").toString());
            }

            messageBundle.putStringArrayList("Message", arrays);

            MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(messageBundle);

            /**
             * Listener Keeep try Button
             */
            messageErrorBottomSheet.addKeepOnTrynListener(() ->
            {
                switch (method)
                {
                    case 0:
                    {
                        topupsSummary(params.get("start_date").toString(), params.get("end_date").toString());
                        break;
                    }
                    case 1:
                    {
                        allMyTopups(params.get("start_date").toString(), params.get("end_date").toString());
                        break;
                    }
                    case 2:
                    {
                        myTopups(params.get("start_date").toString(), params.get("end_date").toString());
                        break;
                    }
                }
            });

            messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");
        }
        catch (Exception e)
        {
            Log.e(RechargeActivity.class.getName(), "processingError: " + e.toString());
        }
    }


    /**
     * Lock Pattern
     */

    @Override
    protected void onResume()
    {
        // When BaseApplication reports wasInBackground and a pattern is stored, the toolbar is
        // hidden and the pattern container (the parent of mPatternView) covers the screen until a
        // correct pattern is drawn.
        super.onResume();

        BaseApplication myApp = (BaseApplication) this.getApplication();

        if (myApp.wasInBackground)
        {
            if (PatternLockUtils.hasPattern(this))
            {
                toolbar.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            }
            else
            {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }

        // Pairs with the timer started in onPause. wasInBackground is read above before the timer
        // is stopped.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    /**
     * Pattern
     */

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern)
    {
        // Accepts every pattern. The listener below checks patterns through
        // PatternLockUtils.isPatternCorrect.
        return true;
    }

    protected void removeClearPatternRunnable()
    {
        // Cancels a pending clear so that it cannot wipe a pattern the user is drawing.
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();

    protected void postClearPatternRunnable()
    {
        removeClearPatternRunnable();
        // Removing before posting keeps at most one clear queued; the pattern is erased 100 ms
        // later.
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isStealthModeEnabled()
    {
        return false;
    }

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener()
    {
        @Override
        public void onPatternStart()
        {
            // Cancels any queued clear and resets the display mode, which a previous wrong attempt
            // left at Wrong.
            removeClearPatternRunnable();
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);

            Log.e("onPatternStart", "Yes");
        }

        @Override
        public void onPatternCleared()
        {
            removeClearPatternRunnable();
            Log.e("onPatternCleared", "Yes");
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern)
        {
            Log.e("onPatternCellAdded", "Yes");
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern)
        {
            Log.e("onPatternDetected", "Yes");

            // A correct pattern hides the overlay, shows the toolbar and clears the grid. A wrong
            // one keeps the overlay, marks the path Wrong, shows a toast and clears the grid after
            // the same 100 ms delay.
            if (PatternLockUtils.isPatternCorrect(pattern, RechargeActivity.this))
            {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            }
            else
            {
                toolbar.setVisibility(View.GONE);

                Toast.makeText(RechargeActivity.this, getString(R.string.pl_wrong_pattern),Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }

        }
    };

    /**
     * Interface
     */

    private IRefresh refreshListener = new IRefresh()
    {
        // Handed to every detail sheet. refresh shows the loading bar and reloads the current
        // mode; refreshMail does nothing.
        @Override
        public void refresh()
        {
            showProgressBar(getString(R.string.loading));
            initView();
        }

        @Override
        public void refreshMail()
        {

        }
    };

    /**
     * Used by TopupsAdapter, which passes the ETopups itself; the detail sheet gets only its id.
     */
    private IOnclick iOnClick = object -> {

        ETopups eTopups = (ETopups)object;

        Bundle pBundle =  new Bundle();

        pBundle.putString("topupId", eTopups.getId());

        TopupDetailBottomSheet topupDetailBottomSheet = TopupDetailBottomSheet.newInstance(pBundle);
        topupDetailBottomSheet.addRefreshListener(refreshListener);
        topupDetailBottomSheet.show(getSupportFragmentManager(), "TopupDetailBottomSheet");

    };

    /**
     * Used by TopupsRangeAdapter, which passes a topup id string, so the record is looked up
     * before its id is put in the bundle.
     */
    private IOnclick iRangeOnClick = v -> {

        ETopups eTopups = applicationController.getTopup((String)v);

        Bundle pBundle = new Bundle();
        pBundle.putString("topupId", eTopups.getId());

        TopupDetailBottomSheet topupDetailBottomSheet = TopupDetailBottomSheet.newInstance(pBundle);
        topupDetailBottomSheet.addRefreshListener(refreshListener);
        topupDetailBottomSheet.show(getSupportFragmentManager(), "TopupDetailBottomSheet");

    };

    /**
     * The selection and long-click callbacks of both adapters all route to OnActionToolbar, which
     * recounts the selection.
     */
    private IOnclick iOnSelectedClick = object -> OnActionToolbar();

    private IOnLongClick iOnLongClick = object -> OnActionToolbar();

    private IOnLongClick iOnLongClickListener = object -> OnActionToolbar();

    /**
     * Counts a date group's topups per offer unique name, so every topup in the group needs an
     * offer. Example: offers A, A and B give "A: <b>2</b>" and "B: <b>1</b>", joined with <br> and
     * rendered through Utils.getHtml. Because a HashMap is used, the lines may appear in any
     * order.
     */
    private IOnclick iOnClickConsolidateReport = object -> {

        Pair<Date,List<ETopups>> row = (Pair<Date,List<ETopups>>)object;

        /**
         * Processing information
         */
        HashMap<String, Integer> record = new HashMap<>();

        for(ETopups eTopups : row.second)
        {
            if(record.containsKey(eTopups.getOffer().getNameUnique()))
            {
                Integer count = record.get(eTopups.getOffer().getNameUnique());
                ++count;
                record.put(eTopups.getOffer().getNameUnique(), count);
            }
            else
            {
                record.put(eTopups.getOffer().getNameUnique(),1);
            }
        }

        List<String> groups = new ArrayList<>();

        Iterator it = record.entrySet().iterator();
        while ( it.hasNext())
        {
            Map.Entry pair = (Map.Entry)it.next();
            groups.add(pair.getKey() + ": <b>"+pair.getValue()+"</b>");
        }

        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Transacciones (" + DateFormat.format("yyyy-MM-dd", row.first).toString() + ")")
                .setMessage(Utils.getHtml( TextUtils.join("<br>",groups) ))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    };

    /**
     * Buttons
     */

    private View.OnClickListener errorRechargeListener = v ->
    {
        // Filters by the adapter currently on screen, rebuilding from the local store rather than
        // from the visible rows; a search result is therefore replaced by all errors in the range.
        // With the summary adapter nothing happens.
        if (recycleViewRecharge.getAdapter() instanceof TopupsAdapter)
        {
            List<ETopups> list = getMyTopupLocal();

            List<ETopups> errors = new ArrayList<>();

            for( ETopups eTopups : list)
            {
                // getStatus is compared with equals, and every status other than TOPUPS_STATUS_0
                // counts as an error.
                if ( !eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0) )
                {
                    errors.add(eTopups);
                }
            }

            TopupsAdapter topupsAdapter = new TopupsAdapter(this,errors, iOnLongClick, iOnClick, applicationController);

            recycleViewRecharge.setAdapter(topupsAdapter);
        }
        else
        if (recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
        {
            // getAllMyTopups also resets the counters and the title to the unfiltered totals.
            // Groups left with no errors are dropped.
            List<Pair<Date,List<ETopups>>> list = getAllMyTopups();

            List<Pair<Date,List<ETopups>>> errors = new ArrayList<>();

            for( Pair<Date,List<ETopups>> pair : list)
            {
                List<ETopups> error = new ArrayList<>();

                for (ETopups eTopups : pair.second)
                {
                    if (!eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0))
                    {
                        error.add(eTopups);
                    }
                }

                if(!error.isEmpty())
                {
                    errors.add(Pair.create(pair.first, error));
                }
            }

            TopupsRangeAdapter topupsRangeAdapter = new TopupsRangeAdapter(this,errors, iOnLongClickListener, iRangeOnClick, iOnClickConsolidateReport, iOnSelectedClick);

            recycleViewRecharge.setAdapter(topupsRangeAdapter);

        }
    };

    private View.OnClickListener successfulListener = v ->
    {
        // Mirror of the error filter that keeps only TOPUPS_STATUS_0 rows. The counters are not
        // recomputed for the flat list.
        if (recycleViewRecharge.getAdapter() instanceof TopupsAdapter)
        {
            List<ETopups> list = getMyTopupLocal();

            List<ETopups> successful = new ArrayList<>();

            for( ETopups eTopups : list)
            {
                if ( eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0) )
                {
                    successful.add(eTopups);
                }
            }

            TopupsAdapter topupsAdapter = new TopupsAdapter(this,successful, iOnLongClick, iOnClick, applicationController);

            recycleViewRecharge.setAdapter(topupsAdapter);
        }
        else
            if (recycleViewRecharge.getAdapter() instanceof TopupsRangeAdapter)
            {
                // Groups with no successful topups are left out, so the grouped view shows only
                // dates that had a successful topup.
                List<Pair<Date,List<ETopups>>> list = getAllMyTopups();

                List<Pair<Date,List<ETopups>>> successful = new ArrayList<>();

                for( Pair<Date,List<ETopups>> pair : list )
                {
                    List<ETopups> success = new ArrayList<>();

                    for( ETopups eTopups : pair.second )
                    {
                        if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0))
                        {
                            success.add(eTopups);
                        }
                    }

                    if ( !success.isEmpty() )
                    {
                        successful.add(Pair.create(pair.first, success));
                    }
                }

                TopupsRangeAdapter topupsRangeAdapter = new TopupsRangeAdapter(this,successful, iOnLongClickListener, iRangeOnClick, iOnClickConsolidateReport, iOnSelectedClick);

                recycleViewRecharge.setAdapter(topupsRangeAdapter);
            }
    };

}
