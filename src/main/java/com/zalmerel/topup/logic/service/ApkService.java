/*
 * Checks in the background whether the server offers a newer app build. onHandleIntent asks the
 * application controller's apkService for release data about this package. On success it parses
 * "body" into an Apk and, when that version is greater than BuildConfig.VERSION_NAME, stores the
 * raw body under the SERVER_SETTING preference. Parse errors and missing data are only logged, so
 * the preference keeps its earlier value.
 */
package com.zalmerel.topup.logic.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.BuildConfig;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.persistence.domain.Apk;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.lang.reflect.Type;

/**
 * Background process implement IntentService (code-async)
 */
public class ApkService extends IntentService {

    public ApkService() {
        super(ApkService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The app package name is passed as the namespace argument.
        BaseApplication.getControllerManager().getApplicationController().apkService((result, response)->{
			if(result){
                Gson gson = new Gson();
                // The TypeToken targets a single Apk object, not a list, despite the variable
                // name.
                Type listType = new TypeToken<Apk>() {}.getType();
                try {
                    Apk apk = gson.fromJson(response.get("body").toString(), listType);

                    // Versions are compared part by part. For example, a server version of 2.0.34
                    // or 2.1 counts as newer than 2.0.33.
                    String versionApp = BuildConfig.VERSION_NAME;
                    String versionNew = apk.version;
					
                    if(Utils.compareVersions(versionNew, versionApp) > 0){
                        // The raw JSON text is stored, not the parsed Apk; an equal or older
                        // version leaves the saved setting untouched.
                        Preferences.saveStringPreference(getBaseContext(), "SERVER_SETTING", response.get("body").toString());
                    }

                } catch (JsonSyntaxException e) {
                    Log.e(ApkService.class.getName(), e.toString());
                } catch (NullPointerException e) {
                    Log.e(ApkService.class.getName(), "Not found store: " + e.toString());
                }

				Log.e(ApkService.class.getName(), response.get("message").toString());

			}else{
				// A failed call only logs, so SERVER_SETTING stays as it was.
				Log.e(ApkService.class.getName(), "Error(Default)");
			}
		}, BuildConfig.APPLICATION_ID);
    }
}
