/*
 * Shows a reports list behind a pattern lock that can appear when the app returns to the
 * foreground. onCreate sets up the toolbar, gives the RecyclerView a vertical linear layout, and
 * attaches patternLockListener to mPatternView. onResume reads the shared BaseApplication flag
 * wasInBackground; if it is set and a pattern is saved, it hides the toolbar and shows the pattern
 * view's parent. onPause starts the application's transition timer, and onResume stops it. A
 * correct pattern hides the lock and restores the toolbar, a wrong one marks the drawing as wrong,
 * and both clear the drawing 100 ms later.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.view.activity.BaseActivity;

import java.util.List;

public class ReportActivity extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycleViewReport)
    RecyclerView recycleViewReport;

    /**
     * The lambda reads mPatternView when it runs, not when it is created, so assigning the view
     * later in onCreate is enough.
     */
    private final Runnable clearPatternRunnable = () -> mPatternView.clearPattern();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Reportes");

        // Declares that the list's size does not change with adapter contents, which lets
        // RecyclerView skip some layout passes.
        recycleViewReport.setHasFixedSize(true);
        recycleViewReport.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        mPatternView = findViewById(R.id.patternView);
        // isStealthModeEnabled returns false here, so the drawn path stays visible unless a
        // subclass overrides it.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //================================================================================
    // Pattern
    //================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication myApp = (BaseApplication) getApplication();

        // When the flag is not set, visibility is left as it was, so a view unlocked earlier stays
        // unlocked.
        if (myApp.wasInBackground) {
            if (PatternLockUtils.hasPattern(this)) {
                toolbar.setVisibility(View.GONE);
                ((View)mPatternView.getParent()).setVisibility(View.VISIBLE);
            }
            else{
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        // Stopping the timer here pairs with the start in onPause.
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen","Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels any pending clear so a new drawing is not wiped mid-stroke, and resets the
            // display mode left as Wrong by a failed attempt.
            removeClearPatternRunnable();
            mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
            Log.e("onPatternStart","Yes");
        }

        @Override
        public void onPatternCleared() {
            removeClearPatternRunnable();
            Log.e("onPatternCleared","Yes");
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> mChosenPattern) {
            Log.e("onPatternCellAdded","Yes");
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> mChosenPattern) {
            Log.e("onPatternDetected","Yes");

            // The drawn cells are compared by PatternLockUtils with the saved pattern for this
            // context.
            boolean correct = PatternLockUtils.isPatternCorrect(mChosenPattern, ReportActivity.this);
            if (correct) {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                // On a wrong pattern the toolbar stays hidden and the lock stays visible for
                // another attempt.
                toolbar.setVisibility(View.GONE);
                Toast.makeText(ReportActivity.this,getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    protected boolean isStealthModeEnabled() {
        return  false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    /**
     * Removing a callback that was never posted has no effect, so this is harmless on the first
     * call.
     */
    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * The old callback is removed before posting, so at most one clear is pending at a time.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }
}
