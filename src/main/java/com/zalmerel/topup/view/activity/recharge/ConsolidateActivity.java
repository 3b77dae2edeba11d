/*
 * Lists pre-invoice summaries grouped by tag for the logged-in user, optionally narrowed to a date
 * range picked in a calendar dialog, and lets the user open a top-up's details or export a tag's
 * top-ups to PDF. Loading goes through initView, which runs again after each range pick using the
 * start_date and end_date fields. Export is a chain: the adapter's export click stores tagName, a
 * storage permission check follows, and only on a grant does OnGeneratePDF build the file and
 * offer to open it. A pattern-lock overlay hides the toolbar after the app returns from the
 * background, until the saved pattern is drawn.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.logic.task.GeneratePDFTask;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.adapter.ConsolidateAdapter;
import com.zalmerel.topup.view.fragment.bottomsheet.TopupDetailBottomSheet;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;
import com.zalmerel.topup.view.widget.VMultipleCalendarSelected;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConsolidateActivity extends BaseActivity {

    @BindView(R.id.recycleViewConsolidate)
    RecyclerView recycleViewConsolidate;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textRangeDate)
    TextView textRangeDate;

    /**
     * Both bounds stay null until a range is chosen, so the first load passes nulls to
     * getPreInvoice; onRangeDate sets them together.
     */
    Date start_date = null;
    Date end_date = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consolidate);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Por etiquetas");

        recycleViewConsolidate.setHasFixedSize(true);
        recycleViewConsolidate.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recycleViewConsolidate.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        showProgressBar(getString(R.string.invoice));
        // Posting initView a moment later lets the progress bar appear before the query runs on
        // the main thread; initView dismisses it once the adapter is set.
        new Handler().postDelayed(() -> initView(), 100);

        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    private void initView() {
        List<HashMap<String, Object>> list;
        // With no session the query still runs, for an empty username.
        if(baseApplication.getSession() != null)
            list = applicationController.getPreInvoice(baseApplication.getSession().getUsername(), start_date, end_date);
        else
            list = applicationController.getPreInvoice("", start_date, end_date);

        // A new adapter replaces the old one on every load, so a range change rebuilds the whole
        // list; the two click listeners passed here drive detail viewing and PDF export.
        ConsolidateAdapter consolidateAdapter = new ConsolidateAdapter(this, list,
                iOnclickViewDetail, iOnClickExportRecharge, applicationController);
        recycleViewConsolidate.setAdapter(consolidateAdapter);

        dismissProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item handled; any other id falls through to the superclass.
        switch (item.getItemId()){
            /* Select range date*/
            case R.id.item_date_range:{
                showViewDateRange();
                return true;
            }
            case android.R.id.home:{
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showViewDateRange() {
        VMultipleCalendarSelected dlg = new VMultipleCalendarSelected(this);
        dlg.init();
        dlg.addListenerMultipleDates(syncCalendarListener);
        dlg.show();
    }

    private VMultipleCalendarSelected.IMultipleDates syncCalendarListener = new VMultipleCalendarSelected.IMultipleDates() {
        @Override
        public void onSingleDate(String aDate) {

        }

        @Override
        public void onRangeDate(String aDate1, String aDate2) {
            String date2 = aDate2;
            if(date2.isEmpty())
                date2 = aDate1;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                start_date = formatter.parse(aDate1 + "T00:00:00");
                end_date = formatter.parse(date2 + "T23:59:59");
                showProgressBar(getString(R.string.invoice));
                new Handler().postDelayed(() -> initView(), 100);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMultipleDates(List<String> aDates) {

        }
    };

    /**
     * Refresh the recharges list
     */
    private IRefresh refreshListener = new IRefresh() {
        // Runs when the detail sheet reports a change; it casts the current adapter, which works
        // because the sheet is opened from a row of the ConsolidateAdapter that initView
        // installed.
        @Override
        public void refresh() {
            ((ConsolidateAdapter)recycleViewConsolidate.getAdapter()).setRefreshRechargesList();
        }

        @Override
        public void refreshMail() {

        }
    };

    /**
     * View details of recharge
     */
    private IOnclick iOnclickViewDetail = object -> {
        // The adapter passes a top-up entity; only its id goes to the bottom sheet, in the bundle
        // under the key topupId.
        ETopups eTopups = (ETopups) object;
        Bundle pBundle = new Bundle();
        pBundle.putString("topupId", eTopups.getId());
        TopupDetailBottomSheet topupDetailBottomSheet = TopupDetailBottomSheet.newInstance(pBundle);
        topupDetailBottomSheet.addRefreshListener(refreshListener);
        topupDetailBottomSheet.show(getSupportFragmentManager(), "TopupDetailBottomSheet");
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.consolidate_menu, menu);
        return true;
    }

    /**
     * Carries the clicked tag from the export click to OnGeneratePDF, because the permission
     * result arrives later through a separate callback.
     */
    private String tagName = "";

    private IOnclick iOnClickExportRecharge = object -> {
        // The export click passes the tag name as its object; it is stored before the check
        // because a grant can call OnGeneratePDF immediately or only after the rationale dialog.
        tagName = (String) object;
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new AppPermissionListener(this)).check();
    };

    private void OnGeneratePDF(){
        // Exports every top-up stored under the saved tag; with none, a toast is shown and neither
        // the progress bar nor the task is started.
        List<ETopups> list = applicationController.getTopupsByTag(tagName);
        if(list.isEmpty()){
            Toast.makeText(this, "No hay recargas para exportar", Toast.LENGTH_SHORT).show();
            return;
        }

        ETag eTag = applicationController.getTagByName(tagName);
        showProgressBar(getString(R.string.export));
        // The callback dismisses the progress bar in both outcomes; on success, folder is the path
        // of the written file, which OnExplorerAsQuestion then offers to open.
        new GeneratePDFTask(this, (status, folder) -> {
            dismissProgressBar();
            if(status) {
                Log.e(ConsolidateActivity.class.getName(), "Full Path: " + folder);
                OnExplorerAsQuestion(folder);
            }else
                Toast.makeText(this, "No se pudo exportar las recargas.", Toast.LENGTH_SHORT).show();

        }, list, eTag).execute();
    }

    /**
     * Shows the exported path in a dialog; the positive button opens it in a PDF viewer if the
     * file still exists, otherwise a toast reports it missing.
     */
    private void OnExplorerAsQuestion(String folder){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Revisa tu memoria interna o externa.\n\nCarpeta:\n"+folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton("Abrir", (dialog, id) -> {
            dialog.dismiss();
            File file = new File(folder);
            if(file.exists()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving viewer open the content URI; FileProvider
                // throws IllegalArgumentException for a file outside its configured paths, and the
                // authority string must match the provider declared for the app.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(this, "com.zalmerel.topup", file);
                Log.e(ConsolidateActivity.class.getName(), fileUri.getPath());
                intent.setDataAndType(fileUri, "application/pdf");
                PackageManager pm = getPackageManager();
                // resolveActivity returns null when no installed app handles PDFs, so a toast is
                // shown instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(pm) != null) {
                    startActivity(intent);
                }else{
                    Log.e(ConsolidateActivity.class.getName(), "resolve activity null");
                    Toast.makeText(this, "Error al abrir el archivo.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Log.e(ConsolidateActivity.class.getName(), "File no found");
                Toast.makeText(this, "Fichero no encontrado.", Toast.LENGTH_SHORT).show();
            }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forwards Dexter's results to the activity: a grant leads to PDF generation, a denial closes
     * the screen, and a rationale request shows a dialog holding the token.
     */
    public class AppPermissionListener implements PermissionListener {
        private final ConsolidateActivity activity;

        public AppPermissionListener(ConsolidateActivity activity) {
            this.activity = activity;
        }

        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
            activity.showPermissionGranted(response.getPermissionName());
        }

        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }

    public void showPermissionGranted(String permission) {
        OnGeneratePDF();
    }

    /**
     * Any denial, permanent or not, shows a toast and finishes the activity.
     */
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getBaseContext(), "Permiso denegado", Toast.LENGTH_SHORT).show();
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle("Asignar permisos")
                .setMessage("Para exportar PDF hay que asignar el permiso.")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    //Patter lock *************************************************
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Starting a new pattern cancels any pending clear, so it cannot wipe the cells being
            // drawn.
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
            // A correct pattern hides the overlay's parent and shows the toolbar; a wrong one
            // keeps the overlay, shows the Wrong state and a toast. Both then clear the pattern
            // for the next attempt.
            if(PatternLockUtils.isPatternCorrect(pattern, ConsolidateActivity.this)){
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            }else{
                toolbar.setVisibility(View.GONE);
                Toast.makeText(ConsolidateActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    protected void onResume() {
        super.onResume();
        // The overlay is shown only when the application flags a return from the background and a
        // pattern has been saved; wasInBackground is read before stopActivityTransitionTimer,
        // which pairs with the timer started in onPause.
        BaseApplication myApp = (BaseApplication) this.getApplication();
        if (myApp.wasInBackground){
            if(PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    // Remove the clear runnable from the pattern view.
    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    // Post the clear runnable to the pattern view
    protected void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending, so repeated detections restart the 100
        // ms delay instead of stacking.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }
}
