package com.zalmerel.topup.view.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.common.Preferences;

/**
 * Shown on the first runs, until the user goes on: what the app is and does. Continuing sets
 * INFO_APP, so SplashActivity goes straight to MainActivity afterwards.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewById(R.id.btnContinue).setOnClickListener(v -> {
            Preferences.saveBooleanPreference(this, "INFO_APP", true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }
}
