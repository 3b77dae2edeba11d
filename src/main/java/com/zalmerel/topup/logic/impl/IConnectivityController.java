/*
 * Network contract: reachability checks plus Volley-based REST calls that differ only in how the
 * body is encoded. Each request reports through a Volley Response.Listener and ErrorListener and
 * takes an optional certificate stream and a header map.
 */
package com.zalmerel.topup.logic.impl;

import android.content.Context;

import com.android.volley.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IConnectivityController {
    //Check IP server or Internet access
    void isInternetAvailable(IInternetAvailable internetAvailable, Context context);
    boolean isServerUrlAvailable();
    boolean isMobileDataAvailable(Context context);
    boolean isWifiAvailable(Context context);
    
    //REST
    void setTimeOut(int time);
    /**
     * The variants send no body, a JSONArray, a JSONObject, form-encoded HashMap values or
     * multipart string pairs.
     */
    void makeRequest(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, InputStream certificate, Map<String, String> headers);
    void makeRequestJsonArrayBody(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, JSONArray jsonArray, InputStream certificate, Map<String, String> headers);
    void makeRequestJsonBody(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, JSONObject jsonObject, InputStream certificate, Map<String, String> header);
    void makeRequestFormUrlEncoded(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, HashMap<String, Object> bodyParams, InputStream certificate, Map<String, String> headers);


    void makeMultiPartRequest(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, Map<String, String> bodyParams, InputStream certificate, Map<String, String> headers);

    
    /**
     * Sends one method to every URL in the list and reports each reply with its URL through
     * IStringResponseListener.
     */
    void makeMultipleRequest(int firstMethod, List<String> urls, final IStringResponseListener methodCallback, IErrorListener errorsCallback, Context context, InputStream certificate);
}
