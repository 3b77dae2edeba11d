/*
 * Shows the installed app version next to the version described by a JSON string stored under the
 * "SERVER_SETTING" preference, and reveals the download controls when the stored version is
 * higher. Accepting enqueues a DownloadManager request that saves to a fixed file in the app's
 * external downloads folder. The receiver registered in onCreate watches for completion of that
 * download and calls onInstalledAPK, which checks the archive's package name and signatures
 * against the installed app before it opens the system installer. Refusing stores a pending-update
 * flag and closes the screen. When the app was in the background, a pattern-lock overlay covers
 * the screen on resume until a matching pattern is drawn.
 */
package com.zalmerel.topup.view.activity.other;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.persistence.domain.Apk;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ApkActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.txtVersionInstalled)
    TextView txtVersionInstalled;

    @BindView(R.id.txtVersionUpdate)
    TextView txtVersionUpdate;

    @BindView(R.id.btnRechazar)
    Button btnRefuse;

    @BindView(R.id.btnAceptar)
    Button btnDownload;
    @BindView(R.id.rlyInfo)
    RelativeLayout rlyInfo;
    @BindView(R.id.txtInfoUpdate)
    TextView txtInfoUpdate;

    /**
     * Obtained in onUpdateAPK when a download is enqueued; the completion receiver runs its status
     * query through it.
     */
    private DownloadManager dm;

    /**
     * Id returned by dm.enqueue for the latest request. The receiver filters its query by this id,
     * so it only checks the row for this screen's own download; it stays 0 until the first
     * enqueue.
     */
    private long enqueue;
    private BroadcastReceiver receiver;
    /**
     * Expands or collapses the features panel. The tag on rlyInfo records the state (0 collapsed,
     * 1 expanded), so it must already hold a number on the first click.
     */
    private View.OnClickListener onClickFeaturesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tag of 0 shows the parent of txtInfoUpdate, flips the tag to 1 and points the
            // arrow up; any other value collapses the panel and points the arrow down.
            if (Integer.valueOf(rlyInfo.getTag().toString()) == 0) {
                ((View)txtInfoUpdate.getParent()).setVisibility(View.VISIBLE);
                rlyInfo.setTag(1);
                ((TextView) rlyInfo.findViewById(R.id.txt)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
            } else {
                ((View)txtInfoUpdate.getParent()).setVisibility(View.GONE);
                rlyInfo.setTag(0);
                ((TextView) rlyInfo.findViewById(R.id.txt)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
            }
        }
    };

    private View.OnClickListener onClickRefuseListener =  v-> onRechazar();

    private View.OnClickListener onClickDownloadListener = v-> onUpdateAPK();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_apk);
        // Binding must come before setSupportActionBar, because the toolbar field is empty until
        // ButterKnife fills it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.upgrade);

        btnRefuse.setOnClickListener(onClickRefuseListener);
        btnDownload.setOnClickListener(onClickDownloadListener);
        rlyInfo.setOnClickListener(onClickFeaturesListener);
        initUpdate();

        // Until the screen is destroyed, this receives every DOWNLOAD_COMPLETE broadcast. It starts
        // installation only when the row for the tracked id reports STATUS_SUCCESSFUL.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // The query below is filtered by the stored enqueue id, not by this extra.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);
                    // If no row exists for the id, nothing happens, but the cursor is still closed
                    // below.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {
                            String uriString = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Log.e(ApkActivity.class.getName(), Uri.parse(uriString).getPath());
                            onInstalledAPK();
                        }
                    }
                    c.close();
                }
            }
        };

        // The receiver is paired with the unregisterReceiver call in onDestroy, so it lives
        // exactly as long as this activity.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    /**
     * Reads the same fixed file name that onUpdateAPK uses as the download destination. If the
     * file is missing or fails the signature check, a toast is shown and the screen stays open.
     */
    private void onInstalledAPK() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "topup_download.apk");
        if (!file.exists() || !matchesInstalledSignature(file)) {
            Toast.makeText(ApkActivity.this,
                    R.string.ups_try_agin,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName(), file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        Intent install = new Intent(Intent.ACTION_VIEW, fileUri);
        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // The installer opens in a fresh task, the read grant lets it open the content URI, and
        // this screen then finishes.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
        finish();
    }

    /**
     * Returns true only when the archive parses, carries signatures, declares this app's package
     * name, and its signature array equals the installed one element by element and in the same
     * order. It returns false if the installed package cannot be found.
     */
    private boolean matchesInstalledSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds the installed versionName to the label's existing text, then fills the update views
     * from the stored JSON. Malformed JSON is only logged and leaves the update views as they
     * were. An empty preference shows the default features text and hides the panel.
     */
    private void initUpdate() {
        try {
            PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            Log.e("version", version);
            txtVersionInstalled.setText(txtVersionInstalled.getText().toString() + " " + version);
            String settingServer = Preferences.getStringPreference(getBaseContext(), "SERVER_SETTING", "");
            if (!settingServer.isEmpty()) {
                Gson gson = new Gson();
                Type type = new TypeToken<Apk>() {
                }.getType();
                try {
                    Apk details = gson.fromJson(settingServer, type);
                    // Appended with no separator, unlike the installed version above, which gets a
                    // space.
                    txtVersionUpdate.setText(txtVersionUpdate.getText().toString() + details.version);
                    // The versions are compared part by part. For example, "1.3" is above "1.2.3",
                    // so the update is offered.
                    txtInfoUpdate.setText(details.features);
                    // A positive result means the stored version is higher. Zero or below, for
                    // example equal versions, hides the label, the button and the panel.
                    if (Utils.compareVersions(details.version, version) > 0) {
                        txtVersionUpdate.setVisibility(View.VISIBLE);
                        btnDownload.setVisibility(View.VISIBLE);
                        rlyInfo.setVisibility(View.VISIBLE);
                    } else {
                        txtVersionUpdate.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.GONE);
                        rlyInfo.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    Log.e(ApkActivity.class.getName() + " - UpdateAPK", e.toString());
                }
            }
            else{
                txtInfoUpdate.setText(getString(R.string.features));
                rlyInfo.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error PackageManager " + ApkActivity.class.getName(), e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super
                        .onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation first. OK stores PENDING_UPDATE_APK as true and closes the screen;
     * Cancel only dismisses the dialog.
     */
    private void onRechazar() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ApkActivity.this, R.style.MyDialogTheme);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setMessage(R.string.message_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            Preferences.saveBooleanPreference(getBaseContext(), "PENDING_UPDATE_APK", true);
            dialog.dismiss();
            finish();
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        Dialog dlg = alertDialog.create();
        dlg.show();
    }

    /**
     * Parses the same preference again. details.file is the download source, and details.url is
     * passed separately to apkDownloadService, whose response body is only logged. Malformed JSON
     * is logged and nothing is enqueued.
     */
    private void onUpdateAPK() {
        try {
            String settingServer =  Preferences.getStringPreference(getBaseContext(), "SERVER_SETTING","");
            if(!settingServer.isEmpty()) {
                Gson gson = new Gson();
                Type type = new TypeToken<Apk>(){}.getType();
                try {
                    Apk details = gson.fromJson(settingServer, type);
                    dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(details.file));
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                            "topup_download.apk");
                    // Removes any earlier copy, so a leftover file is not taken for the new
                    // download when onInstalledAPK checks file.exists().
                    if (file.exists()) {
                        file.delete();
                    }
                    Uri fileUri = Uri.fromFile(file);
                    Log.e(ApkActivity.class.getName(), fileUri.getPath());
                    request.setDestinationUri(fileUri);
                    // The completion receiver identifies this download by the stored id.
                    enqueue = dm.enqueue(request);

                    btnDownload.setText(getString(R.string.download));
                    // Disabling the button stops a second tap from enqueueing another download,
                    // which would overwrite the stored id.
                    btnDownload.setEnabled(false);

                    applicationController.apkDownloadService((success, result) -> {
                        Log.e(ApkActivity.class.getName(), "Counter " + result.get("body"));
                    }, details.url);
                }
                catch (JsonSyntaxException e){
                    Log.e(ApkActivity.class.getName() + " - UpdateAPK", e.toString());
                }
            }

        }catch (NullPointerException e){

        }
    }

    /**
     * wasInBackground is read before stopActivityTransitionTimer, which undoes the timer that
     * onPause starts. If a pattern is saved, the toolbar is hidden and the pattern overlay is
     * shown; otherwise the overlay is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication myApp = ((BaseApplication) getApplication());
        if (myApp.wasInBackground)
        {
            if(PatternLockUtils.hasPattern(this)){
                toolbar.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            }
            else{
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen","Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, before the activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
        }
    };

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Clear the pattern view shortly after the view's update
     */
    protected void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending, so each new result restarts the 100 ms
        // delay.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    /**
     * @return whether the {@link PatternView} hides the drawn pattern
     */
    protected boolean isStealthModeEnabled() {
      return false;
    }

    /**
     * A correct pattern hides the overlay, shows the toolbar and clears the drawing 100 ms later.
     * A wrong one keeps the toolbar hidden, shows a toast, marks the drawing as wrong and clears
     * it after the same delay so the user can try again.
     */
    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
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
            if (PatternLockUtils.isPatternCorrect(pattern, ApkActivity.this)) {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                toolbar.setVisibility(View.GONE);
                Toast.makeText(ApkActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();

            }
        }
    };

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

}
