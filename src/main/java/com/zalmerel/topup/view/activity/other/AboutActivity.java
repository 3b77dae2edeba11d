/*
 * Shows an about screen with a toolbar and a features text, and hides it behind the unlock pattern
 * when the app returns from the background. onResume reads the application's wasInBackground flag.
 * If the flag is set and a pattern is stored, it hides the toolbar and shows the pattern overlay.
 * A correct pattern hides the overlay and restores the toolbar, and a wrong one keeps the toolbar
 * hidden. onPause starts and onResume stops the application's transition timer, so both lifecycle
 * methods share that application-level state.
 */
package com.zalmerel.topup.view.activity.other;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.view.activity.BaseActivity;

import java.util.List;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtFeatures)
    TextView txtFeatures;
    /**
     * Wipes the drawn pattern when posted. It is a single instance, so removeCallbacks can cancel
     * a pending post of it.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };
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
            // A correct pattern only unveils this screen; nothing is started or finished.
            if (PatternLockUtils.isPatternCorrect(pattern, AboutActivity.this)) {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                // Hiding the toolbar on failure keeps its controls out of reach while the overlay
                // stays up.
                toolbar.setVisibility(View.GONE);
                Toast.makeText(AboutActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar ran just before with
        // the bound toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.app_name);

        txtFeatures.setText(getString(R.string.features));

        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in onCreate closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast requires the application object to be a BaseApplication; any other class throws
        // ClassCastException here.
        BaseApplication myApp = (BaseApplication) getApplication();
        // Coming back from background: lock the screen behind the pattern if one is set
        if (myApp.wasInBackground) {

            // Without a stored pattern, the overlay is hidden and the toolbar shown, so a return
            // from the background leaves the screen usable.
            if (PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }

        // Paired with startActivityTransitionTimer in onPause: each pause starts the timer and the
        // next resume stops it.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) getApplication()).startActivityTransitionTimer();
    }



    protected boolean isStealthModeEnabled() {
        return false;
    }


    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        // Cancels any queued clear, then wipes the pattern 100 ms later.
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

}
