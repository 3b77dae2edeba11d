/*
 * Answers questions about network state from the system's ConnectivityManager and sends HTTP
 * requests through one Volley queue. Each makeRequest variant turns its input into a raw body,
 * form parameters or neither. request() wraps these in a StringRequest with the current time-out
 * and no retries or caching, and send() queues it. The queue, with its TLS setup, is built on the
 * first send and reused after that. makeMultipleRequest fans out into one makeRequest per URL.
 */
package com.zalmerel.topup.logic.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalmerel.topup.logic.impl.IConnectivityController;
import com.zalmerel.topup.logic.impl.IErrorListener;
import com.zalmerel.topup.logic.impl.IInternetAvailable;
import com.zalmerel.topup.logic.impl.IStringResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Network state checks and the REST requests, sent with Volley. Every request answers with the
 * response body as a String; listeners and callbacks run on the main thread.
 */
public class ConnectivityController implements IConnectivityController {

    /**
     * Time-out in milliseconds for each request: 20000 ms, or 20 s.
     */
    private static final int DEFAULT_TIME_OUT = 20000;

    /**
     * Built on the first send and shared by every later request; the certificate given on that
     * first call sets the TLS trust for all of them.
     */
    private RequestQueue requestQueue;
    /**
     * Read when each request is built, so setTimeOut only affects requests made after it.
     */
    private int timeOut = DEFAULT_TIME_OUT;

    //<editor-fold desc="NETWORK STATE">
    @Override
    public void isInternetAvailable(IInternetAvailable internetAvailable, Context context) {
        // The state is read now, on the calling thread; only the callback is posted.
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        final boolean connected = info != null && info.isConnected();
        // Posting means the callback runs on a later main-loop turn, even when this is called from
        // the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) internetAvailable.onInternetAvailable();
            else internetAvailable.onNotAvailable();
        });
    }

    @Override
    public boolean isServerUrlAvailable() {
        throw new UnsupportedOperationException("isServerUrlAvailable");
    }

    @Override
    public boolean isMobileDataAvailable(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public boolean isWifiAvailable(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A null NetworkInfo, returned when the device lacks that network type, counts as not
     * connected.
     */
    private boolean isConnected(Context context, int type) {
        NetworkInfo info = getConnectivityManager(context).getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    //</editor-fold>

    //<editor-fold desc="REST">
    @Override
    public void setTimeOut(int time) {
        this.timeOut = time;
    }

    @Override
    public void makeRequest(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, InputStream certificate, Map<String, String> headers) {
        send(context, certificate, request(requestType, url, listener, errorListener, headers, null, null, null));
    }

    @Override
    public void makeRequestJsonArrayBody(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, JSONArray jsonArray, InputStream certificate, Map<String, String> headers) {
        send(context, certificate, request(requestType, url, listener, errorListener, headers, jsonArray.toString(), "application/json; charset=utf-8", null));
    }

    @Override
    public void makeRequestJsonBody(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, JSONObject jsonObject, InputStream certificate, Map<String, String> header) {
        send(context, certificate, request(requestType, url, listener, errorListener, header, jsonObject.toString(), "application/json; charset=utf-8", null));
    }

    @Override
    public void makeRequestFormUrlEncoded(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, HashMap<String, Object> bodyParams, InputStream certificate, Map<String, String> headers) {
        // Each value becomes its String form, so 5 becomes "5" and a null value becomes "null".
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // With no raw body, Volley's default getBody encodes these parameters as the form body.
        send(context, certificate, request(requestType, url, listener, errorListener, headers, null, null, params));
    }

    @Override
    public void makeMultiPartRequest(int requestType, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, Map<String, String> bodyParams, InputStream certificate, Map<String, String> headers) {
        throw new UnsupportedOperationException("makeMultiPartRequest");
    }

    @Override
    public void makeMultipleRequest(int firstMethod, List<String> urls, IStringResponseListener methodCallback, IErrorListener errorsCallback, Context context, InputStream certificate) {
        for (String url : urls) {
            // Every URL uses the same method and an empty header map. Each response is tagged with
            // its URL because replies may arrive in any order, and a null error message reaches
            // errorsCallback as "null".
            makeRequest(firstMethod, url, response -> methodCallback.onResponse(url, response),
                    error -> errorsCallback.onError(String.valueOf(error.getMessage())), context, certificate, new HashMap<>());
        }
    }

    /**
     * A String request with the given headers and either a raw body of the given content type or
     * form parameters.
     */
    private StringRequest request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                  Map<String, String> headers, String body, String contentType, Map<String, String> params) {
        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map falls back to Volley's default headers.
                return headers == null ? super.getHeaders() : headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Null here gives no form body when super.getBody is used.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return contentType == null ? super.getBodyContentType() : contentType;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A raw body wins over form parameters; the string is sent as UTF-8 to match the
                // charset in the JSON content type.
                return body == null ? super.getBody() : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        // Zero retries: a request that times out after timeOut milliseconds goes straight to the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        return request;
    }

    private void send(Context context, InputStream certificate, Request<String> request) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the caller's
            // context. A null socket factory leaves HurlStack with its default TLS setup.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, trusting(certificate)));
        }
        requestQueue.add(request);
    }

    /**
     * TLS trusting only the given certificate, or the system's trust when there is none.
     */
    private javax.net.ssl.SSLSocketFactory trusting(InputStream certificate) {
        // No certificate gives null, which send passes to HurlStack as no custom socket factory.
        if (certificate == null) return null;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A key store must be loaded before entries can be added; null, null makes an empty
            // one.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; the single trusted
            // entry decides which servers are accepted.
            sslContext.init(null, trust.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as an unreadable certificate, surfaces as an unchecked exception
            // from the first send.
            throw new IllegalStateException(e);
        }
    }
    //</editor-fold>
}
