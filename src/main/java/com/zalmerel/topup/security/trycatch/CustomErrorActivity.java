/*
 * Crash screen shown through CustomActivityOnCrash: it displays the error details from the
 * launching intent, writes them to a log file under the app's external Logs folder, and lets the
 * user restart, close or email a report. onCreate reads the error and config first. The log write
 * runs 200 ms later and sets path, which onSend reads to choose between attaching the file and
 * putting the error text in the mail body.
 */
package com.zalmerel.topup.security.trycatch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.BaseActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CustomErrorActivity extends BaseActivity {

    @BindView(R.id.sendButton)
    Button sendButton;
    @BindView(R.id.error_details)
    TextView errorDetailsText;
    @BindView(R.id.restart_button)
    Button restartButton;
    @BindView(R.id.closeButton)
    Button closeButton;

    /**
     * Full crash text, filled in onCreate and used both by the log file and by the fallback mail.
     */
    String error = "";
    /**
     * Chooses the recipient in onSend: true picks developer_mail, and false (the value here) picks
     * deployment_mail.
     */
    Boolean Test_Mode = false;
    CaocConfig config;
    /**
     * Absolute path of the log file, empty until onWriteLogsError runs. An empty path never names
     * an existing file, so onSend then falls back to the text mail.
     */
    String path = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_error);
        ButterKnife.bind(this);

        error = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        errorDetailsText.setText(error);

        //Get the configuration from the intent.
        config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        if (config == null) {
            //Just finish this activity to release resources.
            finish();
            return;
        }

        // The restart button only gets a listener when the config allows restarting and also names
        // a restart activity.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.restart_app);
            restartButton.setOnClickListener((v) -> { CustomActivityOnCrash.restartApplication(this, config); });
        } else {
            closeButton.setOnClickListener((v) -> { CustomActivityOnCrash.closeApplication(this, config); });
        }

        closeButton.setOnClickListener((v) -> { CustomActivityOnCrash.closeApplication(this, config); });
        sendButton.setOnClickListener(view -> this.onSend());

        // The write is deferred 200 ms, so pressing send before it runs finds path still empty and
        // mails the error text instead.
        new Handler().postDelayed(() -> {
            onWriteLogsError();
        },200);
    }

    private void onWriteLogsError(){

        File dir = getExternalFilesDir("Logs");
        // Without external storage there is no folder; the mail then carries the error text.
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        // File names are epoch seconds and the writer appends, so two crashes within the same
        // second share one file.
        Long actualDate = System.currentTimeMillis() / 1000;
        File file = new File(getExternalFilesDir("Logs"), String.valueOf(actualDate) + ".logs");
        path = file.getAbsolutePath();
        Log.e("onWriteLogsError",path);
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try{

            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(error);
            buf.newLine();
            buf.close();
        }catch (IOException e) {
            Log.e("Error","Create file logs");
        }
    }

    private void onSend(){

        File filelocation = new File(path);
        if(filelocation.exists()){

            try {
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_report));
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+path));
                emailIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.subject_mail));
                emailIntent.setData(Uri.parse(Test_Mode? "mailto:"+getString(R.string.developer_mail) : "mailto:"+getString(R.string.deployment_mail)));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailIntent);
                // The app closes as soon as the mail app is launched; if the launch throws, the
                // exception is only logged and the screen stays open.
                CustomActivityOnCrash.closeApplication(this, config);
            }catch (Exception ex){
                Log.e("Error","Durante el envio de logs adjunto:  "+ex);
            }
        }else{
            // With no log file, the error text itself becomes the mail body, sent through a
            // chooser.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Test_Mode? getString(R.string.developer_mail) : getString(R.string.deployment_mail), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_report));
            intent.putExtra(Intent.EXTRA_TEXT,  error);
            startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
            CustomActivityOnCrash.closeApplication(this, config);
        }
    }
}
