/*
 * Shows up to ten log files from a fixed folder on external storage as one text, with each file
 * under a date heading taken from its name. A loading message stays visible until initView has
 * run. The send menu writes the shown text to a new file in the app's TEMP folder and starts a
 * mailto intent with that file attached. When the app was in the background, a pattern-lock
 * overlay hides the toolbar on resume until a matching pattern is drawn.
 */
package com.zalmerel.topup.view.activity.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RetrieveAppLogActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.txtLoadMessage)
    TextView txtLoadMessage;

    @BindView(R.id.txtTransactionHistory)
    TextView txtTransactionHistory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trasanction_history);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.transaction_history);

        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);
        // The Handler is created on the main thread, so initView runs there one second after
        // onCreate and reads the files on that thread.
        new Handler().postDelayed(()-> initView(), 1000);

    }

    private void initView(){
        int maxFiles = 10;
        String path = "/backups/system/log";
        // The path is external storage root plus "/backups/system/log".
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
        // directory.list() returns null when the path cannot be listed, and the history then stays
        // empty as for a missing directory.
        if (directory.exists() && directory.list() != null) {
            List<String> files = new ArrayList<>();
            for (String filename : directory.list()) {
                files.add(filename);
            }
            // Files are in the order of their days (named ddMMyyyy), and only the latest ten are
            // kept.
            Collections.sort(files, (o1, o2) -> o1.replaceAll("\\D*(\\d{2})(\\d{2})(\\d{4})\\D*", "$3$2$1")
                    .compareTo(o2.replaceAll("\\D*(\\d{2})(\\d{2})(\\d{4})\\D*", "$3$2$1")));

            // After the ascending sort the newest files are last; for example, 14 files give
            // subList(4, 14), which keeps the last ten.
            if(files.size() > maxFiles) {
                files = files.subList(files.size() - maxFiles, files.size());
            }
            else{
                files = files.subList(0, files.size());
            }
            StringBuilder content = new StringBuilder();
            for (String name : files) {
                // Expects at least four characters to remain once the prefix and ".log" are
                // removed. The heading is built as dd/MM/ followed by the rest.
                String dateString = name.replace("android_system_", "").replace(".log", "");
                content.append("Fecha: " + dateString.substring(0, 2) + "/" + dateString.substring(2, 4) + "/" + dateString.substring(4, dateString.length()));
                content.append('\n');
                content.append('\n');
                // A file that cannot be read only prints a stack trace; its heading is already in
                // the text but the two blank lines after the body are not.
                try {
                    File logFile = new File(directory.getAbsolutePath() + File.separator + name);
                    BufferedReader br = new BufferedReader(new FileReader(logFile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.append(line);
                        content.append('\n');
                    }
                    br.close();
                    content.append('\n');
                    content.append('\n');
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            txtTransactionHistory.setText(content.toString());
        }
        // Runs even when the folder is missing or unlistable, so the loading message always gives
        // way to the text view, which may be empty.
        txtLoadMessage.setVisibility(View.GONE);
        txtTransactionHistory.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The item comes from the retrieve_app_log_menu inflated in onCreateOptionsMenu.
            case R.id.item_send_app_log:
                OnSend();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super
                        .onOptionsItemSelected(item);
        }


    }

    /**
     * The file is named by the current time in milliseconds, so each send creates a new file. It
     * holds whatever the text view shows at that moment, including an empty text if loading has
     * not finished.
     */
    private void OnSend(){
        File directory = getExternalFilesDir("TEMP");
        if(!directory.exists()){
            directory.mkdirs();
        }
        try {
            File file = new File(directory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt");
            file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(txtTransactionHistory.getText().toString());
            writer.close();
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                String message = "Aquí te adjunto mi historial de transacciones.\nSaludos.";
                intent.putExtra(Intent.EXTRA_SUBJECT, "Historial de transacciones");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.retrieve_app_log_menu, menu);
        return true;
    }

    /**
     * wasInBackground is read before stopActivityTransitionTimer, which undoes the timer that
     * onPause starts. A saved pattern hides the toolbar and shows the overlay.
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

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    /**
     * A correct pattern hides the overlay and restores the toolbar. A wrong one shows a toast and
     * marks the drawing as wrong. In both cases the drawing is cleared after 100 ms.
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
            if (PatternLockUtils.isPatternCorrect(pattern, RetrieveAppLogActivity.this)) {
                ((View)mPatternView.getParent()).setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                postClearPatternRunnable();
            } else {
                toolbar.setVisibility(View.GONE);
                Toast.makeText(RetrieveAppLogActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();

            }
        }
    };
}
