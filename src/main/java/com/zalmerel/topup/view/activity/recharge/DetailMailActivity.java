/*
 * Shows one stored mail, chosen by the id passed under Mail_ID, as HTML in a WebView, and marks it
 * ready before rendering. onCreate sets up the toolbar and pattern view, then posts initView,
 * which loads the mail, saves the updated flag through the controller and writes the title and
 * body into the page. The same pattern-lock overlay as in ConsolidateActivity hides the toolbar
 * after a return from the background until the saved pattern is drawn.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.view.activity.BaseActivity;

import java.util.List;

public class DetailMailActivity extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.webview)
    WebView webview;

    /**
     * Intent extra key for the mail id; initView reads it with getLong, which yields 0 when the
     * extra is absent.
     */
    public static final String Mail_ID = "Mail_ID";
    Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mail);
        ButterKnife.bind(this);
        // Kept in a field so that initView, which runs after onCreate returns, can read the mail
        // id.
        bundle = getIntent().getExtras();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("");
        // The title starts empty and is replaced with the mail's title when the posted initView
        // runs.
        new Handler().postDelayed(() -> initView(), 100);

        //region Optional override - Pattern
        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
        //endregion
    }

    private void initView() {
        EMails eMails = applicationController.getMail(bundle.getLong(Mail_ID));

        // The mail is flagged ready and saved through upMail as soon as it is opened, before the
        // page renders.
        eMails.setReady(true);
        applicationController.upMail(eMails);

        // The style sets a Roboto face from the app's assets and a small font size; the mail body
        // is inserted unchanged between the body tags.
        String head = "<head><style>@font-face {font-family: 'Roboto';src: url('file://android_asset/font/Roboto-Light.ttf');}body {font-family: 'Roboto'; font-size: small;}</style></head>";
        String htmlData = "<html>"+ head + "<body>" + eMails.getBody() + "</body></html>";
        getSupportActionBar().setTitle(eMails.getTitle());

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    super.onPageFinished(view, url);

                    view.setBackgroundColor(ContextCompat.getColor(getBaseContext(), android.R.color.transparent));

                    // Hardware layer on KitKat and newer, software layer below.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    else
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                view.setVisibility(View.VISIBLE);
            }
        };

        webview.setWebViewClient(client);
        webview.setBackgroundResource(android.R.color.transparent);
        // The page is given as it is, so a "%" or "#" in the body is not read as URL encoding; the
        // body text decodes as UTF-8.
        webview.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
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
            // A correct pattern hides the overlay and restores the toolbar; a wrong one shows the
            // Wrong state and a toast. Both clear the pattern after 100 ms so it can be drawn
            // again.
            if(PatternLockUtils.isPatternCorrect(pattern, DetailMailActivity.this)){
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            }else{
                toolbar.setVisibility(View.GONE);
                Toast.makeText(DetailMailActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    protected void onResume() {
        super.onResume();
        BaseApplication myApp = (BaseApplication) this.getApplication();
        // The overlay appears only after a return from the background with a saved pattern;
        // otherwise it stays hidden and the toolbar shows.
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
        // Starts the application's transition timer; onResume stops it again when this screen
        // comes back.
        super.onPause();
        ((BaseApplication) this.getApplication()).startActivityTransitionTimer();
    }

    // Remove the clear runnable from the pattern view.
    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    // Post the clear runnable to the pattern view
    protected void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending, so a new detection restarts the 100 ms
        // delay.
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
