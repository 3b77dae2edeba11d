/*
 * Gates entry to the app behind a stored unlock pattern or, when none is stored, behind the
 * storage-write permission, then forwards to the next screen. onCreate shows the version text and
 * either reveals the pattern overlay or starts the permission check. A correct pattern or a
 * granted permission each lead, after one second, to nextActivity. nextActivity picks the info
 * screen or the main screen from a saved preference and finishes this activity. A wrong pattern
 * shows a toast, marks the drawing wrong and clears it 100 ms later, while a denied permission
 * closes the activity.
 */
package com.zalmerel.topup.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import com.zalmerel.topup.view.activity.other.InfoActivity;
import com.zalmerel.topup.view.common.Preferences;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.textInfo)
    TextView textInfo;

    /**
     * Queued on the pattern view to wipe the drawn cells. It is kept as one instance so
     * removeCallbacks can cancel the exact pending post.
     */
    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Starting a new stroke cancels any pending clear, so the new drawing is not wiped
            // mid-gesture. It also resets the colouring from Wrong back to Correct.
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
            // The library compares the drawing with the stored pattern; isPatternCorrect declared
            // below is not consulted.
            if (PatternLockUtils.isPatternCorrect(pattern, SplashActivity.this)) {
                // Hide the pattern overlay and continue after a short delay
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                postClearPatternRunnable();

                // Navigation waits 1000 ms. By then the 100 ms clear queued just above has already
                // run.
                new Handler().postDelayed(() -> {
                    nextActivity();
                }, 1000);

            } else {
                Toast.makeText(SplashActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                // Wrong mode stays shown only until the clear queued next fires 100 ms later.
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        mPatternView = findViewById(R.id.patternView);
        // isStealthModeEnabled returns false here, so the drawn path stays visible while the user
        // draws.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);

        // getVersion returns an empty string if the package lookup fails, which leaves the label
        // blank.
        textInfo.setText(getVersion());
        // With a stored pattern, the permission check is not started from here. The overlay's
        // parent is made visible and the flow waits for onPatternDetected.
        if (PatternLockUtils.hasPattern(this)) {
            ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
        } else {
            OnCheckingPermissionAccount();
        }
    }

    private void OnCheckingPermissionAccount() {
        // Dexter reports the outcome through AppPermissionListener, which forwards it to the three
        // show methods below.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new AppPermissionListener(this))
                .check();
    }

    /**
     * permissionName is not read. The same one-second delay as the pattern path precedes
     * navigation.
     */
    public void showPermissionGranted(String permissionName) {
        new Handler().postDelayed(() -> {
            nextActivity();
        }, 1000);

    }

    public void showPermissionDenied(String permissionName, boolean permanentlyDenied) {
        Toast.makeText(getBaseContext(), "Permiso denegado", Toast.LENGTH_SHORT).show();
        // Finishing here closes the entry screen without moving on to any other screen.
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        // OK continues the request on to the system prompt, and Cancel cancels it through the
        // token.
        new AlertDialog.Builder(this)
                .setTitle("Asignar permisos")
                .setMessage("Para escribir y guardar las recargas. Hay que asignar el permiso.")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> {
                    token.cancelPermissionRequest();
                })
                .show();
    }

    /**
     * Turns Dexter's callbacks into calls on the given activity. It passes on only the permission
     * name, the permanent-denial flag and the token.
     */
    public class AppPermissionListener implements PermissionListener {

        private final SplashActivity activity;

        public AppPermissionListener(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            activity.showPermissionGranted(response.getPermissionName());
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }

    private void nextActivity() {
        // The flag defaults to false when unset, so a launch with no saved value goes to
        // InfoActivity, and once it is true launches go straight to MainActivity. Each branch
        // finishes this activity, so Back does not return to the splash screen.
        if (!Preferences.getBooleanPreference(this, "INFO_APP", false)) {
            Intent i = new Intent(SplashActivity.this, InfoActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    private String getVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For a versionName of "1.2", the result is the title string, a space, then "1.2".
            String version = getString(R.string.title_app_info) + " " + pInfo.versionName;
            Log.e("version", version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error PackageManager ", e.toString());
        }
        return "";
    }


    protected boolean isStealthModeEnabled() {
        return false;
    }


    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        // Any earlier pending clear is removed first, so at most one is queued. The pattern is
        // then wiped 100 ms after this call.
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }


}
