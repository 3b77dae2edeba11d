/*
 * Fills or refreshes the offer catalogue in the background. While the DEFAULT_OFFERS preference is
 * false, it reads the bundled json/offers.json asset, stores each Offer through addOffers and then
 * sets the flag. Later runs call offerService with a token built from the session user instead,
 * and on success they forward the server's message to the ResultReceiver passed as the "receiver"
 * extra. The resultReceiver field is the state that links onHandleIntent to showNotification.
 */
package com.zalmerel.topup.logic.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.persistence.domain.Offer;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Background process implement IntentService (code-async)
 */
public class OfferService extends IntentService {
    /**
     * Set at the start of each onHandleIntent; it is null when the caller passed no "receiver"
     * extra, and then showNotification only logs.
     */
    private ResultReceiver resultReceiver;

    public OfferService() {
        super(OfferService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        resultReceiver = intent.getParcelableExtra("receiver");
        // The flag turns true only after the whole list is saved, so a JsonSyntaxException leaves
        // it false and the next run parses the asset again.
        if(!Preferences.getBooleanPreference(getBaseContext(),"DEFAULT_OFFERS", false)){
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Offer>>() {}.getType();

            // Lines are joined without separators; JSON still parses because newlines are only
            // whitespace between tokens.
            String json = onReaderFileFromAssets("json/offers.json", this.getBaseContext());
            try {
                List<Offer> offers = gson.fromJson(json, listType);
                // Offers are added one at a time, so an exception other than JsonSyntaxException
                // partway through leaves the earlier offers stored and the flag unset.
                for (Offer offer : offers) {
					BaseApplication.getControllerManager().getApplicationController().addOffers(offer);
                }
                Log.e(OfferService.class.getName(), "Save Offers");
                Preferences.saveBooleanPreference(getBaseContext(), "DEFAULT_OFFERS", true);
            } catch (JsonSyntaxException e) {
                Log.e(OfferService.class.getName() + " - Defaults", e.toString());
            }
        }else{
            // This branch is reached only after the defaults are stored; the token combines the
            // session user's token and token type.
            IUser oUser = ((BaseApplication) getApplication()).getSession();
            String textToken = Utils.createToken(oUser.getToken(), oUser.getTokenType());
            Log.e(OfferService.class.getName(), "offerService");
			BaseApplication.getControllerManager().getApplicationController().offerService((result, response)-> {
                if(result){
                    // Only a successful reply reaches the receiver; failures are just logged.
                    showNotification(response.get("message").toString());
                    Log.e(OfferService.class.getName(), "Ok: " + response.get("message").toString());
                }else{
                    Log.e(OfferService.class.getName(), "Error: " + response.get("message").toString());
                }
            }, textToken);
        }

    }

    /**
     * Sends RESULT_OK with the text under "message"; the log line runs whether or not a receiver
     * is set.
     */
    private void showNotification(String text) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("message", text);
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
        Log.e(OfferService.class.getName(), "Notificar: Se han actualizado todas las categorias!!!");
    }
    /**
     * Reads a text asset line by line into one string. Every exception is caught and dropped, so a
     * missing asset yields an empty string and a failure midway yields only the lines read before
     * it.
     */
    private String onReaderFileFromAssets(String routeJson, Context context){
        StringBuilder returnString = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getResources().getAssets().open(routeJson, Context.MODE_PRIVATE);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Closing happens in finally, so it runs on both the success and the failure path;
            // errors while closing are also dropped.
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }
}
