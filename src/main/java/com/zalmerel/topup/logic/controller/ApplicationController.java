/*
 * Acts as the app's data controller: it sends HTTPS calls to a topup server through the
 * connectivity controller, stores the parsed replies in a local greenDAO SQLite database, and
 * answers local queries about recharges, offers, tags, child accounts, mails and the signed-in
 * user. Each public *Service method checks Wi-Fi first and mobile data second, then asks for a
 * reachability probe, and only then calls its private *Request method, which builds the URL,
 * headers and body. The Volley listener hands the reply to a process* method, which writes rows
 * and reports to the callback's getSyncResult with a HashMap holding at least "code" and
 * "message". Every method shares the one DaoSession opened at construction, and the mail parsers
 * turn Jsoup-read HTML report tables into TopupMail rows that are merged into the same recharge
 * table the downloads fill.
 */
package com.zalmerel.topup.logic.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.IApplicationCallback;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IConnectivityController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.impl.IInternetAvailable;
import com.zalmerel.topup.logic.service.OfferService;
import com.zalmerel.topup.persistence.domain.Account;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.persistence.domain.EmailToken;
import com.zalmerel.topup.persistence.domain.Login;
import com.zalmerel.topup.persistence.domain.NewAccount;
import com.zalmerel.topup.persistence.domain.Offer;
import com.zalmerel.topup.persistence.domain.SendTopup;
import com.zalmerel.topup.persistence.domain.TagValues;
import com.zalmerel.topup.persistence.domain.TopupMail;
import com.zalmerel.topup.persistence.domain.TopupSummary;
import com.zalmerel.topup.persistence.domain.Topups;
import com.zalmerel.topup.persistence.domain.TransferCredit;
import com.zalmerel.topup.persistence.domain.UpdateAccount;
import com.zalmerel.topup.persistence.entities.DaoMaster;
import com.zalmerel.topup.persistence.entities.DaoSession;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.persistence.entities.EChildrenDao;
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.persistence.entities.EMailsDao;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.entities.EOfferDao;
import com.zalmerel.topup.persistence.entities.ESummary;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETagDao;
import com.zalmerel.topup.persistence.entities.ETopupByTagTemp;
import com.zalmerel.topup.persistence.entities.ETopupByTagTempDao;
import com.zalmerel.topup.persistence.entities.ETopupHistory;
import com.zalmerel.topup.persistence.entities.ETopupHistoryDao;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.entities.ETopupsDao;
import com.zalmerel.topup.persistence.entities.EUser;
import com.zalmerel.topup.persistence.entities.EUserDao;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.persistence.migration.DbOpenHelper;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements IApplicationController by combining network calls with DAO access on one shared
 * session, so a DAO write made by a network reply is visible to any later local query on the same
 * instance.
 */
public class ApplicationController implements IApplicationController {
    /**
     * Used for string resources (URLs, messages), the database path, assets and the Utils calls
     * that take a context; it must be set before initORM runs.
     */
    Context context;
    /**
     * Supplies the connectivity controller that every *Service method uses for network checks and
     * for sending requests.
     */
    IControllerManager manager;
    /**
     * The shared greenDAO session; every DAO lookup and write in this class goes through it, and
     * cacheClear empties its entity cache.
     */
    DaoSession daoSession;
    /**
     * Created from the open database; it exists only to produce the session above.
     */
    DaoMaster daoMaster;
    private SQLiteDatabase database;

    /**
     * Stores the context first, because both the manager lookup and initORM read it, then obtains
     * the manager from ControllerManager.Instance and opens the database.
     */
    public ApplicationController(Context context) {
        this.context = context;
        this.manager = ControllerManager.Instance(this.context);
        // Must run last in the constructor: initORM reads this.context for the file paths and the
        // DbOpenHelper.
        this.initORM();
    }

    /**
     * Opens the session through DaoMaster.DevOpenHelper with null context, name and factory;
     * context and manager stay null here, so methods that read resources or call the network
     * cannot be used on an instance built this way.
     */
    public ApplicationController() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(null, null, null);
        this.database = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(this.database);
        this.daoSession = this.daoMaster.newSession();
    }

    /**
     * Opens topup.db through DbOpenHelper and builds the DaoMaster and DaoSession from the
     * writable database; every DAO call in the class depends on this having run.
     */
    private void initORM() {
        // The database lives in the app's own folder. One that an earlier version kept in the
        // external files folder, which other apps can read, is moved there first.
        File external = new File(this.context.getExternalFilesDir("databases"), "topup.db");
        // getDatabasePath gives the private location the helper below opens under the same name,
        // so a migrated copy is the one that gets used.
        File internal = this.context.getDatabasePath("topup.db");
        // Migration runs only when the external file exists and the private one does not, so an
        // existing private database is never overwritten by an older external copy.
        if (external.exists() && !internal.exists()) {
            // Creates the databases folder first, since FileOutputStream fails when the parent
            // folder is missing.
            internal.getParentFile().mkdirs();
            // try-with-resources closes both streams even when the copy throws, before the catch
            // block deletes the partial file.
            try (InputStream in = new FileInputStream(external); OutputStream out = new FileOutputStream(internal)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1; a 20,000-byte file takes three
                // reads of 8192, 8192 and 3616 bytes, and each count is written exactly as read.
                for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            } catch (IOException e) {
                // Removes a partial copy, so the helper below creates or opens a complete database
                // rather than a truncated one, and the external file stays for the next attempt.
                internal.delete();
                Log.e(ApplicationController.class.getName(), "initORM: " + e.toString());
            }
            // The external file is removed only after the private copy exists; when the copy
            // fails, the private file was deleted above and the external file remains.
            if (internal.exists()) external.delete();
        }
        // The name here must match the file used in the migration check above, or the migrated
        // copy would sit next to a new empty database.
        DbOpenHelper dbOpenHelper = new DbOpenHelper(this.context, "topup.db", null);
        this.database = dbOpenHelper.getWritableDatabase();
        this.daoMaster = new DaoMaster(this.database);
        this.daoSession = this.daoMaster.newSession();
    }

    /**
     * Returns three localized strings, a title and two hints in that order, for the 503 replies
     * that processRequestError sends when the server cannot be reached or its reply cannot be
     * read.
     */
    private List<String> slowNetwork() {
        List<String> messages = new ArrayList<>();
        messages.add(this.context.getString(R.string.slow_network_title));
        messages.add(this.context.getString(R.string.slow_network_try_01));
        messages.add(this.context.getString(R.string.slow_network_try_02));
        return messages;
    }

    /**
     * Turns a Volley failure into exactly one of two replies through the callback: 503 with the
     * slow-network list when there is no HTTP reply or the error body cannot be read, and 500 with
     * a single message when the server answered with a JSON error.
     */
    private void processRequestError(VolleyError error, HashMap<String, Object> result, IApplicationCallback callback) {
        try {
            // A null networkResponse means Volley got no HTTP reply at all, for example after a
            // timeout or with no route, so no body is read.
            if (error.networkResponse == null) {
                result.put("code", 503);
                result.put("message", this.slowNetwork());
                callback.getSyncResult(false, result);
            } else {
                String body;
                // Decodes the error bytes with the platform default charset and parses them as a
                // JSON object; a non-JSON body throws JSONException, which the catch below turns
                // into the 503 reply.
                body = new String(error.networkResponse.data);
                JSONObject object = new JSONObject(body);

                // getString throws when "error_description" is absent, so a JSON error body
                // without that key also ends in the 503 branch instead of the 500 one.
                String errorDescription = object.getString("error_description");

                List<String> messages = new ArrayList<>();
                // Both branches put slow_network_try_03 in the list; the server's description only
                // goes to the log, so the user never sees the server's own text.
                if (errorDescription != null && !errorDescription.isEmpty()) {
                    messages.add(this.context.getString(R.string.slow_network_try_03));
                    Log.e(ApplicationController.class.getName(), "processRequestError: " + errorDescription);
                } else {
                    messages.add(this.context.getString(R.string.slow_network_try_03));
                }
                // The message here is a List<String>, while the connectivity failures in the
                // service methods put a plain String under "message", so callers must handle both
                // types.
                result.put("code", 500);
                result.put("message", messages);
                callback.getSyncResult(false, result);

            }
        } catch (Exception e) {
            // Any exception in the block above, parse errors included, is reported like a missing
            // reply: code 503 with the three slow-network strings.
            result.put("code", 503);
            result.put("message", this.slowNetwork());
            callback.getSyncResult(false, result);

            e.printStackTrace();
        }
    }

    /**
     * Opens the asset named "certificate" for the request to use; a missing asset is logged and
     * null is passed on, and the connectivity controller decides what a null certificate means.
     */
    private InputStream loadCertificate(Context context) {
        InputStream certificate;
        try {
            // Opens a new stream on each call, so every request gets its own unread stream rather
            // than one shared and already consumed.
            certificate = context.getAssets().open("certificate");
        } catch (IOException e) {
            certificate = null;
            e.printStackTrace();
        }
        return certificate;
    }

    /**
     * loginService
     *
     * @param callback          listen for request
     * @param userName,password user that authenticate
     */
    @Override
    public void loginService(IApplicationCallback callback, String userName, String password) {

        // The result map is created once and filled either by the offline branches below or, after
        // the request, by processRequestError or processLogin.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        /**
         * Necceary values for login
         */
        final HashMap<String, Object> params = new HashMap<>();
        // Form fields for a password grant, sent URL-encoded by loginRequest; the user name and
        // password are passed exactly as entered.
        params.put("username", userName);
        params.put("password", password);
        params.put("grant_type", "password");

        // Wi-Fi is tested first; mobile data is tested only when Wi-Fi is not available, so each
        // branch reports its own "no internet" string when the probe fails.
        if (connectivityController.isWifiAvailable(this.context)) {
            // isInternetAvailable reports back asynchronously through one of the two listener
            // methods, so the request starts only when the probe reaches onInternetAvailable.
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    loginRequest(connectivityController, result, callback, params);
                }

                @Override
                public void onNotAvailable() {
                    // Code 404 here means that no internet was reachable, not an HTTP 404 from the
                    // server; the message is a plain String.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            // Reached only without Wi-Fi; the mobile-data probe uses its own failure message so
            // the user can tell which network failed.
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        loginRequest(connectivityController, result, callback, params);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                // With neither network type present, the 404 reply is sent at once, with no probe
                // and no request.
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Builds the login POST to URL_SERVER plus URL_LOGIN with no Authorization header, since no
     * token exists yet; a success goes to processLogin, a failure to processRequestError.
     */
    private void loginRequest(IConnectivityController connectivityController, HashMap<String, Object> result, final IApplicationCallback callback, final HashMap<String, Object> params) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        // An empty header map is still passed because makeRequestFormUrlEncoded takes headers as
        // an argument.
        Map<String, String> headers = new HashMap<>();
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_LOGIN);

        // processLogin builds its own result map, so the map passed in is used only by the error
        // listener.
        listener = (Response.Listener<String>) response -> {
            this.processLogin(callback, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // The parameters travel form-url-encoded, not as JSON, unlike most of the other calls in
        // this class.
        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url,
                listener, errorListener, this.context, params, this.loadCertificate(this.context), headers);
    }

    /**
     * Process data and save into BD
     *
     * @param callback listen for data
     * @param body     content data
     */
    public void processLogin(IApplicationCallback callback, String body) {
        // Parses the reply as a Login with a plain Gson, then inserts or updates the EUser row
        // keyed by login.Id and records that id as the session id.
        Gson gson = new Gson();
        Type type = new TypeToken<Login>() {
        }.getType();
        try {
            // Gson maps JSON keys to the Login field names as spelled, including the mixed case
            // such as Id, FullName and Credit.
            Login login = gson.fromJson(body, type);

            // unique() returns null when no row has this id and throws when more than one does;
            // the id is the primary lookup key for the user table.
            EUser record = this.daoSession.getEUserDao().queryBuilder().where(EUserDao.Properties.Id.eq(login.Id)).unique();
            // A new user gets an inserted row with its id set; a known user keeps its row and id
            // and has every other field overwritten.
            if (record == null) {
                EUser recordInsert = new EUser();
                // Marks the row as signed in; sessionOpened lists users by this flag and
                // closedSession clears it.
                recordInsert.setSession(true);
                recordInsert.setUsername(login.username);
                recordInsert.setExpires_in(login.expires_in);
                recordInsert.setToken(login.token);
                recordInsert.setTokenType(login.tokenType);
                recordInsert.setId(login.Id);
                recordInsert.setFullName(login.FullName);
                recordInsert.setRoles(login.roles);
                recordInsert.setCredit(login.Credit);
                recordInsert.setSterile(login.Sterile);
                recordInsert.setCountChildren(login.CountChildren);
                recordInsert.setEmailToken(login.EmailToken);
                recordInsert.setUserStatus(login.UserStatus);

                // The insert happens before Utils.setSessionId, so the stored id always refers to
                // a row that already exists.
                this.daoSession.getEUserDao().insert(recordInsert);
                Utils.setSessionId(login.Id, this.context);
                Log.e(ApplicationController.class.getName() + " - processLogin", "Insert Record");
            } else {
                // The update path refreshes token, credit and status on each login, so values
                // stored by an earlier session are replaced with the server's current ones.
                record.setSession(true);
                record.setUsername(login.username);
                record.setExpires_in(login.expires_in);
                record.setToken(login.token);
                record.setTokenType(login.tokenType);
                record.setFullName(login.FullName);
                record.setRoles(login.roles);
                record.setCredit(login.Credit);
                record.setSterile(login.Sterile);
                record.setCountChildren(login.CountChildren);
                record.setEmailToken(login.EmailToken);
                record.setUserStatus(login.UserStatus);

                this.daoSession.getEUserDao().update(record);
                Utils.setSessionId(login.Id, this.context);
                Log.e(ApplicationController.class.getName() + " - processLogin", "Update Record");
            }
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processLogin", e.toString());
            Log.e(ApplicationController.class.getName() + " - body", body);

            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
            return;
        }

        // Success is reported only after the user row and the session id are stored, so a caller
        // can read the session at once in its callback.
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("message", this.context.getString(R.string.login_success));
        callback.getSyncResult(true, result);
    }

    @Override
    public void apkDownloadService(IApplicationCallback callback, String baseUrl) {
        // Same network gate as loginService; the URL comes from the caller and is used exactly as
        // given.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        // Wi-Fi first, then mobile data, then an immediate 404 when neither is present.
        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkDownloadCounterRequest(connectivityController, result, callback, baseUrl);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        apkDownloadCounterRequest(connectivityController, result, callback, baseUrl);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends a GET with an empty JSON body and no headers to the given URL; a success goes to
     * processApkDownloadCounter, a failure to processRequestError.
     */
    private void apkDownloadCounterRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                           IApplicationCallback callback, String baseUrl) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();

        listener = (Response.Listener<String>) response -> {
            this.processApkDownloadCounter(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // The given URL is not prefixed with URL_SERVER, unlike the server calls, so it must
        // already be a full address.
        connectivityController.makeRequestJsonBody(Request.Method.GET, baseUrl,
                listener, errorListener, this.context, new JSONObject(), this.loadCertificate(this.context),
                headers);

    }

    /**
     * Passes the raw reply back under "body" with code 200; nothing is parsed or stored.
     */
    private void processApkDownloadCounter(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        result.put("code", 200);
        result.put("body", body);
        result.put("message", this.context.getString(R.string.successful));
        callback.getSyncResult(true, result);
    }

    @Override
    public void apkService(IApplicationCallback callback, String namespace) {
        // Same network gate as the other services; the namespace is captured by both probe
        // listeners and later placed in the download URL.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkRequest(connectivityController, result, callback, namespace);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        apkRequest(connectivityController, result, callback, namespace);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    private void apkRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                            IApplicationCallback callback, String namespace) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        // URL_DOWNLOAD is used alone, without URL_SERVER, and its {app_name_space} placeholder is
        // replaced with the namespace; every occurrence is replaced.
        String url = this.context.getString(R.string.URL_DOWNLOAD).replace("{app_name_space}", namespace);

        listener = (Response.Listener<String>) response -> {
            this.processApk(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // GET with an empty JSON body, no headers and the bundled certificate, like the download
        // counter request.
        connectivityController.makeRequestJsonBody(Request.Method.GET, url,
                listener, errorListener, this.context, new JSONObject(), this.loadCertificate(this.context),
                headers);

    }

    /**
     * Returns the raw body under "body"; the message is the literal "Successful" rather than the
     * localized R.string.successful used by processApkDownloadCounter.
     */
    private void processApk(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        result.put("code", 200);
        result.put("body", body);
        result.put("message", "Successful");
        callback.getSyncResult(true, result);
    }

    @Override
    public void offerService(IApplicationCallback callback, String token) {
        // Same network gate; the token is captured by both probe listeners and passed to
        // offerRequest unchanged.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    offerRequest(connectivityController, result, callback, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        offerRequest(connectivityController, result, callback, token);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Builds an authorized GET for the offer list; a success goes to processOffers, which stores
     * each offer locally.
     */
    private void offerRequest(IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        // The token string is sent as the Authorization value exactly as given, so the caller
        // supplies any scheme prefix it needs.
        headers.put("Authorization", token);

        // Server base plus the offer path; nothing is substituted into this URL.
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_GET_OFFER);

        listener = (Response.Listener<String>) response -> {
            this.processOffers(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // GET requests here still carry an empty JSONObject because makeRequestJsonBody takes a
        // body argument.
        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * Process offer to BD
     *
     * @param callback
     * @param result
     * @param body
     */
    private void processOffers(IApplicationCallback callback, HashMap<String, Object> result, String body) {

        // Parses the reply as a list of Offer and upserts each through addOffers, which keeps the
        // user's current selection on offers already stored.
        Gson gson = new Gson();
        Type type = new TypeToken<List<Offer>>() {
        }.getType();
        try {
            List<Offer> offers = gson.fromJson(body, type);
            // Offers stored earlier but missing from the reply are not deleted, and an empty array
            // stores nothing yet still reports success.
            for (Offer newOffer : offers) {
                this.addOffers(newOffer);
            }

            // Success carries code 200 and the localized all_offers_updated text.
            result.put("code", 200);
            result.put("message", this.context.getString(R.string.all_offers_updated));

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processOffers", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    // <editor-fold desc="ACCOUNT CHILDREN">

    /**
     * myChildrenService Download the children accounts and store them in the DB
     *
     * @param callback Listener for request
     * @param token    User that is authenticate
     */
    @Override
    public void myChildrenService(IApplicationCallback callback, String token) {
        // Same network gate; the token is captured and passed to myChildrenRequest.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    myChildrenRequest(connectivityController, result, callback, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        myChildrenRequest(connectivityController, result, callback, token);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Builds an authorized GET for the child accounts; a success goes to processMyChildren.
     */
    private void myChildrenRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback,
                                   final String token) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        // The Authorization header is the caller's token as given.
        headers.put("Authorization", token);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_MY_CHILDREN);

        listener = (Response.Listener<String>) response -> {
            this.processMyChildren(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);
    }

    /**
     * @param callback
     * @param result
     * @param body
     */
    private void processMyChildren(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        // Parses the reply as a list of Account and upserts each into the children table through
        // addOrUpdateAccount.
        Gson gson = new Gson();
        Type type = new TypeToken<List<Account>>() {
        }.getType();

        try {
            List<Account> accounts = gson.fromJson(body, type);

            // Children missing from the reply stay in the local table; only accounts present in
            // the reply are inserted or updated.
            for (Account account : accounts) {
                this.addOrUpdateAccount(account);
            }

            // The message counts the accounts in the reply, for example three accounts give "Se
            // descargaron 3 hijos".
            result.put("code", 200);
            result.put("message", "Se descargaron " + accounts.size() + " hijos");


            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processMyChildren", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    // </editor-fold>

    @Override
    public void disableOrEnableAccountService(IApplicationCallback callback, String token, Boolean status, String userId) {
        // Same network gate; token, status and userId are captured and passed to the request
        // builder.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    disableOrEnableAccountRequest(connectivityController, result, callback, token, status, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        disableOrEnableAccountRequest(connectivityController, result, callback, token, status, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends an authorized GET that carries the user id and the status flag in the URL; the local
     * database is not touched.
     */
    private void disableOrEnableAccountRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                               IApplicationCallback callback, String token, Boolean status, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // Method-call precedence makes both replace calls apply only to the path string, which is
        // then appended to the server base; status becomes "true", "false" or, for a null Boolean,
        // "null".
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_ENABLE_OR_DISABLE_USER)
                .replace("{id}", userId).replace("{disableLineage}", String.valueOf(status));

        // The reply body is only logged and the fixed Spanish message is returned.
        listener = (Response.Listener<String>) response -> {
            this.processDisableOrEnableAccount(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * Nothing is stored; callers refresh local data through myChildrenService or
     * accountDetailService if they need the new state.
     */
    private void processDisableOrEnableAccount(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processDisableOrEnableAccount: " + body);
        result.put("code", 200);
        result.put("message", "Activado o desactivado");
        callback.getSyncResult(true, result);
    }

    @Override
    public void sterilOrFertilService(IApplicationCallback callback, String token, String userId) {
        // Same network gate; token and userId are captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    sterilOrFertilRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        sterilOrFertilRequest(connectivityController, result, callback, token, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends an authorized GET with only {id} filled in; the reply is logged and reported with a
     * fixed message.
     */
    private void sterilOrFertilRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                       IApplicationCallback callback, String token, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // As above, replace applies to the path resource before concatenation with the server
        // base.
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_CHANGE_STERIL_STATUS)
                .replace("{id}", userId);

        listener = (Response.Listener<String>) response -> {
            this.processSterilOrFertil(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * No local row is changed here; the Sterile field reaches the local tables only through later
     * downloads.
     */
    private void processSterilOrFertil(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processSterilOrFertil: " + body);
        result.put("code", 200);
        result.put("message", "Steril o fertil");
        callback.getSyncResult(true, result);
    }

    @Override
    public void transferCreditService(IApplicationCallback callback, String token, TransferCredit transferCredit) {
        // Same network gate; the TransferCredit object is captured and serialized later by the
        // request builder.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    transferCreditRequest(connectivityController, result, callback, token, transferCredit);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        transferCreditRequest(connectivityController, result, callback, token, transferCredit);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the TransferCredit as a JSON body with the Authorization header; the local credit
     * value is not changed here.
     */
    private void transferCreditRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                       IApplicationCallback callback, String token, TransferCredit transferCredit) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // Gson turns the object into a JSON string using its field names, and JSONObject parses
        // that string back into the body type the connectivity controller expects.
        Gson gson = new Gson();
        // Stays null when JSONObject rejects the Gson output, in which case an empty JSON object
        // is sent below.
        JSONObject body = null;
        try {
            body = new JSONObject(gson.toJson(transferCredit));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_TRANSFER_CREDIT);

        listener = (Response.Listener<String>) response -> {
            this.processTransferCredit(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // POST; the null check swaps in an empty object so the request is still sent.
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener,
                this.context, body == null ? new JSONObject() : body, this.loadCertificate(this.context), headers);

    }

    /**
     * Logs the body and replies 200 with a fixed Spanish message; the transfer result is not
     * checked here.
     */
    private void processTransferCredit(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processTransferCredit: " + body);
        result.put("code", 200);
        result.put("message", "Credito transferido");
        callback.getSyncResult(true, result);
    }

    @Override
    public void newAccountService(IApplicationCallback callback, String token, NewAccount newAccount) {
        // Same network gate; the NewAccount object is captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    newAccountRequest(connectivityController, result, callback, token, newAccount);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        newAccountRequest(connectivityController, result, callback, token, newAccount);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Serializes NewAccount to JSON the same way as the credit transfer and posts it to
     * URL_MAKE_CHILD with the token.
     */
    private void newAccountRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                   IApplicationCallback callback, String token, NewAccount newAccount) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        Gson gson = new Gson();
        JSONObject body = null;
        try {
            body = new JSONObject(gson.toJson(newAccount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the server base and the path are joined; no placeholders are filled in for this
        // endpoint.
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_MAKE_CHILD);

        listener = (Response.Listener<String>) response -> {
            this.processMakeChild(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // An empty object is sent when serialization failed above.
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener,
                this.context, body == null ? new JSONObject() : body, this.loadCertificate(this.context), headers);

    }

    /**
     * The new child is not added to the local children table here; it appears after the next
     * myChildrenService download.
     */
    private void processMakeChild(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processMakeChild: " + body);
        result.put("code", 200);
        result.put("message", "Usuario creado");
        callback.getSyncResult(true, result);
    }

    @Override
    public void updateAccountService(IApplicationCallback callback, String token, UpdateAccount updateAccount) {
        // Same network gate; the UpdateAccount object is captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    updateAccountRequest(connectivityController, result, callback, token, updateAccount);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        updateAccountRequest(connectivityController, result, callback, token, updateAccount);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Serializes UpdateAccount to JSON and sends it with PUT to URL_UPDATE_A_CHILD; the id, if
     * any, travels inside the body since the URL has no placeholder.
     */
    private void updateAccountRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                      IApplicationCallback callback, String token, UpdateAccount updateAccount) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        Gson gson = new Gson();
        JSONObject body = null;
        try {
            body = new JSONObject(gson.toJson(updateAccount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_UPDATE_A_CHILD);

        listener = (Response.Listener<String>) response -> {
            this.processUpdateChild(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // PUT is the only update verb used in this class; the other writes use POST or DELETE.
        connectivityController.makeRequestJsonBody(Request.Method.PUT, url, listener, errorListener,
                this.context, body == null ? new JSONObject() : body, this.loadCertificate(this.context), headers);

    }

    /**
     * Local child rows are not updated here; the fixed message only confirms that the server
     * answered.
     */
    private void processUpdateChild(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processUpdateChild: " + body);
        result.put("code", 200);
        result.put("message", "Usuario actualizado");
        callback.getSyncResult(true, result);
    }

    @Override
    public void accountDetailService(IApplicationCallback callback, String token, final String userId) {
        // Same network gate; userId is captured but never sent to the server, it only selects the
        // local row to update.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    accountDetailRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        accountDetailRequest(connectivityController, result, callback, token, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends an authorized GET to URL_ACCOUNT_DETAIL, whose URL identifies no user, so the server
     * resolves the account from the token.
     */
    private void accountDetailRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                      IApplicationCallback callback, String token, final String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // No placeholders are filled; the userId parameter is forwarded to processAccountDetail
        // instead.
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_ACCOUNT_DETAIL);

        listener = (Response.Listener<String>) response -> {
            // The listener passes userId along so the reply updates that user's row.
            this.processAccountDetail(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * Parses one Account and copies five of its fields onto the stored EUser with the given id; a
     * user with no local row is skipped and success is still reported.
     */
    private void processAccountDetail(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        Gson gson = new Gson();
        Type type = new TypeToken<Account>() {
        }.getType();
        try {
            Account account = gson.fromJson(body, type);

            // Looks the user up by the caller's id, not by an id in the reply, so the reply is
            // written onto whatever local user id the caller names.
            EUser eUser = this.daoSession.getEUserDao().queryBuilder().where(EUserDao.Properties.Id.eq(userId)).unique();
            if (eUser != null) {
                // Only user name, credit, status, sterile flag and email token are refreshed;
                // token and roles from the login stay as they were.
                eUser.setUsername(account.UserName);
                eUser.setCredit(account.Credit);
                eUser.setUserStatus(account.UserStatus);
                eUser.setSterile(account.Sterile);
                // The account's SecretToken field is stored in the user's EmailToken column.
                eUser.setEmailToken(account.SecretToken);

                this.daoSession.getEUserDao().update(eUser);
            }

            result.put("code", 200);
            result.put("message", "Detalle del perfil");

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processAccountDetail", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    //<editor-fold desc="RECARGAS">

    /**
     * myTopupsService Download the user's recharges in a date range
     *
     * @param callback   Listener for request
     * @param token      User that is authenticate
     * @param start_date Date in starting
     * @param end_date   Date in ending
     */
    @Override
    public void myTopupsService(IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        // Same network gate; the date strings and userId are captured for the request.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    myTopupsRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        myTopupsRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends an authorized GET for the signed-in user's recharges in a date range; userId is
     * carried to the processor but not sent.
     */
    private void myTopupsRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                 IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // The date strings are inserted into the path exactly as given, so they must already be in
        // the form the server expects; both placeholders sit in the path resource, not in the
        // server base.
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_MY_TOPUPS)
                .replace("{start_date}", start_date).replace("{end_date}", end_date);

        listener = (Response.Listener<String>) response -> {
            this.processMyTopups(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);
    }

    /**
     * Process data of topups into db
     *
     * @param callback Listener of result
     * @param body     content to parsing
     */
    private void processMyTopups(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        // The date format has no time-zone part, so CreationDate is parsed as a wall-clock value;
        // addTopups then shifts it with Utils.convertUtcToLocalDate before storing.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type type = new TypeToken<List<Topups>>() {
        }.getType();

        try {
            // The parsed list goes row by row through addTopups, which merges each recharge with
            // any stored row for the same destination and time.
            List<Topups> topups = gson.fromJson(body, type);

            // Each addTopups call first deletes processing rows for the destination, so the order
            // of the reply matters only when it holds two recharges for one destination.
            for (Topups topup : topups) {
                this.addTopups(topup);
            }

            result.put("code", 200);
            result.put("message", "Se descargaron " + topups.size() + " recargas");
            // "count" carries the number of recharges in the reply, not the number of rows
            // inserted.
            result.put("count", topups.size());

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processMyTopups", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    /**
     * Deletes stored recharges for a destination whose status equals Utils.TOPUPS_STATUS_600, then
     * clears the session cache, so a final status from the server or a mail replaces the pending
     * row rather than sitting beside it.
     */
    private void verifyTopupInProcessing(String destinations) {
        // Matches both the destination with every "D" removed and the destination as given; for
        // "123D" the query finds rows stored as "123" and as "123D", and for "123" both conditions
        // are the same.
        List<ETopups> topups = this.daoSession.getETopupsDao().queryBuilder()
                .whereOr(ETopupsDao.Properties.Destination.eq(destinations.contains("D") ? destinations.replace("D", "") : destinations),
                        ETopupsDao.Properties.Destination.eq(destinations))
                .list();
        for (ETopups eTopups : topups) {
            // Only rows with this status are deleted; recharges with any other status for the same
            // destination are kept.
            if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_600)) {
                this.daoSession.getETopupsDao().delete(eTopups);
            }
        }

        // Clears the session's entity cache after the deletes, so later queries load their objects
        // from the database again.
        this.cacheClear();
    }

    /**
     * Finds a stored recharge for the destination whose Created time matches the given time to the
     * second; option 0 first converts the given time with Utils.convertUtcToLocalDate, option 1
     * uses it as is.
     */
    private ETopups getTopup(String destination, Date topupDate, int option) {
        ETopups ret = null;
        String formatDate1, formatDate2;

        // Uses the same "D"-stripped-or-exact destination match as verifyTopupInProcessing.
        List<ETopups> records = this.daoSession.getETopupsDao().queryBuilder()
                .whereOr(ETopupsDao.Properties.Destination.eq(destination.contains("D") ? destination.replace("D", "") : destination),
                        ETopupsDao.Properties.Destination.eq(destination))
                .list();

        // The first row whose formatted time matches wins and the loop stops; null is returned
        // when none match.
        for (ETopups eTopups : records) {
            // Both sides go through the same pattern, so the comparison is exact to the second;
            // times that differ by one second do not match.
            formatDate2 = DateFormat.format("yyy-MM-dd HH:mm:ss", eTopups.getCreated()).toString();

            switch (option) {
                // Option 0 is used for server downloads, whose times are converted the same way
                // before being stored, so both sides are compared in local time.
                case 0:
                    Date date = Utils.convertUtcToLocalDate(topupDate);
                    formatDate1 = DateFormat.format("yyy-MM-dd HH:mm:ss", date).toString();
                    break;
                // Option 1 is used for mail rows, whose dates upTopups stores without a further
                // conversion.
                case 1:
                    formatDate1 = DateFormat.format("yyy-MM-dd HH:mm:ss", topupDate).toString();
                    break;
                // Any other option compares against an empty string, which a formatted date never
                // equals, so nothing is found.
                default:
                    formatDate1 = "";
                    break;

            }

            // For example, a stored time of 10:15:30 matches a given time of 10:15:30.900, because
            // milliseconds are not part of the formatted string.
            if (formatDate1.equals(formatDate2)) {
                ret = eTopups;
                break;
            }
        }

        return ret;
    }

    /**
     * Add a new topup into db
     *
     * @param newTopup To add
     */
    private void addTopups(Topups newTopup) {

        // The pending rows are purged before the lookup, so a processing row for this destination
        // cannot be picked up and overwritten with the final data.
        this.verifyTopupInProcessing(newTopup.Destination);
        // A missing CreationDate is replaced by the current time, which in practice matches no
        // stored row, so such recharges are inserted as new rows.
        ETopups eTopups = this.getTopup(newTopup.Destination, newTopup.CreationDate == null ? new Date() : newTopup.CreationDate, 0);
        // The tag mapping is looked up by the destination string exactly as the server sent it.
        ETopupByTagTemp eTopupByTagTemp = this.getTopupByTagTemp(newTopup.Destination);
        ETag eTag = null;

        // Try to get the tag name
        if (eTopupByTagTemp != null) {
            // The mapping stores a tag name, and the tag entity is resolved from it; a name with
            // no matching tag leaves eTag null.
            eTag = this.getTagByName(eTopupByTagTemp.getTagName());
        }

        // Get offer by name
        EOffer eOffer = this.getOfferByName(newTopup.Name);

        // Update the stored recharge if found, otherwise insert it
        if (eTopups != null) {
            // Set recharge info
            eTopups.setStatusMessage(newTopup.StatusMessage);
            // The update path keeps the row's existing StoreId, while the insert path below takes
            // it from the server ID.
            eTopups.setStatus(newTopup.Status);
            eTopups.setDestination(newTopup.Destination);
            eTopups.setTransationId(newTopup.TransactionID);
            // The stored time is the converted one, which is what getTopup compares against with
            // option 0 on the next download.
            eTopups.setCreated(newTopup.CreationDate == null ? new Date() : Utils.convertUtcToLocalDate(newTopup.CreationDate));
            eTopups.setUserName(newTopup.UserName);
            eTopups.setLinage(newTopup.Lineage);
            eTopups.setPublicPrice(newTopup.PublicPrice);
            eTopups.setRetailPrice(newTopup.RetailPrice);
            // The tag is written even when null, so a row whose destination lost its mapping also
            // loses its tag.
            eTopups.setTag(eTag);
            if (eOffer != null) {
                eTopups.setOfferId(eOffer.getId());
            }

            // Save updated recharge
            this.daoSession.getETopupsDao().update(eTopups);
        } else {
            // New rows take every field from the server record, including StoreId, which
            // getTopupsByIds and the pre-invoice id lists use.
            ETopups newETopups = new ETopups();
            // The server ID becomes the StoreId; mail-made rows use -1 instead (see upTopups).
            newETopups.setStoreId(newTopup.ID);
            newETopups.setStatusMessage(newTopup.StatusMessage);
            newETopups.setStatus(newTopup.Status);
            newETopups.setDestination(newTopup.Destination);
            newETopups.setTransationId(newTopup.TransactionID);
            newETopups.setCreated(newTopup.CreationDate == null ? new Date() : Utils.convertUtcToLocalDate(newTopup.CreationDate));
            newETopups.setUserName(newTopup.UserName);
            newETopups.setLinage(newTopup.Lineage);
            newETopups.setPublicPrice(newTopup.PublicPrice);
            newETopups.setRetailPrice(newTopup.RetailPrice);
            if (eOffer != null) {
                newETopups.setOfferId(eOffer.getId());
            }
            newETopups.setTag(eTag);
            this.daoSession.getETopupsDao().insert(newETopups);
        }
    }

    /**
     * allMyTopupsService Download all the topups in a date range
     *
     * @param callback   Listener request
     * @param token      Identity to make the request
     * @param start_date Date in starting
     * @param end_date   Date in ending
     */
    @Override
    public void allMyTopupsService(IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        // Same network gate as myTopupsService, for the wider recharge list.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    allMyTopupsRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        allMyTopupsRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Same as myTopupsRequest but with the URL_ALL_MY_TOPUPS path; the date strings are again
     * inserted into the path exactly as given.
     */
    private void allMyTopupsRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                    IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_ALL_MY_TOPUPS)
                .replace("{start_date}", start_date).replace("{end_date}", end_date);

        listener = (Response.Listener<String>) response -> {
            // The listener hands the reply to processAllTopups, which stores each row through
            // addTopups like processMyTopups.
            this.processAllTopups(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * Process data of topups into db
     *
     * @param callback Listener of result
     * @param body     content to parsing
     */
    private void processAllTopups(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        // Shares the date format, the per-row addTopups merge and the reply keys with
        // processMyTopups.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type type = new TypeToken<List<Topups>>() {
        }.getType();

        try {
            List<Topups> topups = gson.fromJson(body, type);

            for (Topups topup : topups) {
                this.addTopups(topup);
            }

            result.put("code", 200);
            result.put("message", "Se descargaron " + topups.size() + " recargas");
            result.put("count", topups.size());

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processAllTopups", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    /**
     * userTopups Get processed recharges form a user
     *
     * @param callback   Listener request
     * @param token      Identity to make the request
     * @param childrenId Identifier of user registered in the system
     * @param username   User name whose stored recharges are replaced
     * @param from       Date in starting
     * @param to         Date in ending
     */
    @Override
    public void userTopupsService(IApplicationCallback callback, String token, final String childrenId, final String username, final Date from, final Date to) {
        // Same network gate; childrenId, username and the Date range are captured for the request
        // and the filtering.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    userTopupsRequest(connectivityController, result, callback, token, childrenId, username, from, to);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        userTopupsRequest(connectivityController, result, callback, token, childrenId, username, from, to);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * The server gets only the child id; the from/to range is applied locally in processUserTopups
     * after the whole list arrives.
     */
    private void userTopupsRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                   IApplicationCallback callback, String token, String childrenId, final String username, final Date from, final Date to) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // Only {id} is replaced, and only in the path resource before the server base is
        // prepended.
        String url = this.context.getString(R.string.URL_SERVER) +
                this.context.getString(R.string.URL_GET_USER_TOPUPS)
                        .replace("{id}", childrenId);

        listener = (Response.Listener<String>) response -> {
            // username, from and to are passed along so the processor can replace that user's
            // stored rows.
            this.processUserTopups(callback, result, response, childrenId, username, from, to);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);
    }

    /**
     * Process data of topups into db
     *
     * @param callback Listener of result
     * @param body     content to parsing
     */
    private void processUserTopups(IApplicationCallback callback, HashMap<String, Object> result,
                                   String body, String childrenId, String username, Date from, Date to) {
        // Replaces every stored recharge whose UserName equals username with the downloaded ones
        // that fall inside [from, to]; the inserted rows take their UserName from the stored child
        // record.
        EChildren eChildren;
        List<Topups> topups;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type type = new TypeToken<List<Topups>>() {
        }.getType();

        try {
            // Parsing comes before the delete, so a malformed body leaves the stored rows
            // untouched.
            topups = gson.fromJson(body, type);
            // The child is looked up by id; when it is missing, nothing is inserted below.
            eChildren = this.daoSession.getEChildrenDao().queryBuilder()
                    .where(EChildrenDao.Properties.Id.eq(childrenId))
                    .unique();

            // The delete runs even when the child was not found, so an unknown childrenId still
            // empties the stored rows for username.
            this.delChildrenTopup(username);

            for (Topups topup : topups) {

                // Rows are inserted one by one with insert, with no check against existing rows;
                // the delete above has already removed the user's earlier rows.
                if (eChildren != null) {
                    // Both ends are inclusive and compared in milliseconds after conversion to
                    // local time; with from at 00:00:00.000 and to at 23:59:59.999 of one day, a
                    // recharge at 23:59:59.500 is kept.
                    if (Utils.convertUtcToLocalDate(topup.CreationDate).getTime() >= from.getTime() && Utils.convertUtcToLocalDate(topup.CreationDate).getTime() <= to.getTime()) {

                        ETopups newETopups = new ETopups();
                        newETopups.setStoreId(topup.ID);
                        newETopups.setStatusMessage(topup.StatusMessage);
                        newETopups.setStatus(topup.Status);
                        newETopups.setDestination(topup.Destination);
                        newETopups.setTransationId(topup.TransactionID);
                        newETopups.setCreated(Utils.convertUtcToLocalDate(topup.CreationDate));
                        // The user name comes from the child record, so the rows are stored under
                        // the child's UserName whatever the server recorded.
                        newETopups.setUserName(eChildren.getUserName());
                        newETopups.setLinage(topup.Lineage);
                        newETopups.setPublicPrice(topup.PublicPrice);
                        newETopups.setRetailPrice(topup.RetailPrice);

                        EOffer eOffer = this.getOfferByName(topup.Name);
                        if (eOffer != null) {
                            newETopups.setOfferId(eOffer.getId());
                        }

                        ETopupByTagTemp eTopupByTagTemp = this.getTopupByTagTemp(topup.Destination);
                        if (eTopupByTagTemp != null) {
                            // Here only the tag id is copied from the mapping, while addTopups
                            // resolves the tag entity by name and sets it with setTag.
                            newETopups.setTagId(eTopupByTagTemp.getTagId());
                        }

                        this.daoSession.getETopupsDao().insert(newETopups);
                    }
                }
            }

            // The count is the size of the whole reply, not of the rows inserted: ten recharges
            // with four in range still read "Se descargaron 10 recargas".
            result.put("code", 200);
            result.put("message", "Se descargaron " + topups.size() + " recargas");

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processUserTopups", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }

    /**
     * Deletes, one key at a time, every recharge whose UserName equals the argument; despite the
     * parameter name, the value is compared with the UserName column.
     */
    private void delChildrenTopup(String email) {
        List<ETopups> topups = this.daoSession.getETopupsDao().queryBuilder()
                .where(ETopupsDao.Properties.UserName.eq(email))
                .list();

        // Each delete goes through delTopup and deleteByKey, one statement per row.
        for (ETopups et : topups) {
            this.delTopup(et.getId());
        }
    }

    /**
     * topupSummaryService
     *
     * @param callback   Listener response
     * @param token      Identify to make request
     * @param start_date Starting date
     * @param end_date   Ending date
     */
    @Override
    public void topupSummaryService(IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        // Create object to response
        final HashMap<String, Object> result = new HashMap<>();
        // Get connection controller to verify
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        // Check if wifi is available
        if (connectivityController.isWifiAvailable(this.context)) {

            // Verify if has internet available
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                                                           @Override
                                                           public void onInternetAvailable() {
                                                               // The probe listeners capture the date strings and
                                                               // userId so they can pass them to
                                                               // topupsSummaryRequest.
                                                               topupsSummaryRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                                                           }

                                                           @Override
                                                           public void onNotAvailable() {
                                                               result.put("code", 404);
                                                               result.put("message", context.getString(R.string.wifi_no_internet_connection));
                                                               callback.getSyncResult(false, result);
                                                           }
                                                       }
                    , this.context);
        } else {
            // Check if mobile data is available
            if (connectivityController.isMobileDataAvailable(this.context)) {

                // Verify if has internet available
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                                                               @Override
                                                               public void onInternetAvailable() {
                                                                   topupsSummaryRequest(connectivityController, result, callback, token, start_date, end_date, userId);
                                                               }

                                                               @Override
                                                               public void onNotAvailable() {
                                                                   result.put("code", 404);
                                                                   result.put("message", context.getString(R.string.data_no_internet_connection));
                                                                   callback.getSyncResult(false, result);
                                                               }
                                                           }
                        , this.context);
            } else {
                // No network at all gives the immediate 404 reply, as in the other services.
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the date range as form fields with the token; userId and the date strings are also
     * passed on to the processor.
     */
    private void topupsSummaryRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                      IApplicationCallback callback, String token, String start_date, String end_date, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // The keys StartDate and EndDate are the form field names as sent.
        HashMap<String, Object> body = new HashMap<>();
        body.put("StartDate", start_date);
        body.put("EndDate", end_date);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_TOPUP_SUMMARY);

        listener = (Response.Listener<String>) response -> {
            this.processTopupsSummary(callback, result, response, userId, start_date, end_date);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // Form-url-encoded POST, like login, forgot-password and change-password.
        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url,
                listener, errorListener, this.context, body, this.loadCertificate(this.context), headers);
    }

    /**
     * Process data of recharges summary into the database
     *
     * @param callback
     * @param result
     * @param body
     */
    private void processTopupsSummary(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId, String start_date, String end_date) {
        // Replaces the whole local summary table with the users in the reply that have at least
        // one recharge.
        Gson gson = new Gson();
        Type type = new TypeToken<List<TopupSummary>>() {
        }.getType();
        try {
            // Parsing happens before the delete, so a malformed body keeps the old summary rows.
            List<TopupSummary> topupSummaries = gson.fromJson(body, type);

            // deleteAll runs before the inserts, so users missing from the new reply drop out of
            // the summary.
            this.daoSession.getESummaryDao().deleteAll();

            for (TopupSummary topup : topupSummaries) {
                // Entries with a count of zero are not stored; a reply of three users with counts
                // 4, 0 and 2 stores two rows.
                if (topup.CountTopups > 0) {
                    ESummary eSummary = new ESummary();
                    eSummary.setId(topup.Id);
                    eSummary.setFullName(topup.FullName);
                    eSummary.setCountTopups(topup.CountTopups);
                    eSummary.setEmail(topup.Email);
                    // The per-offer breakdown is turned back into a JSON string and kept in one
                    // column, so readers must parse it again.
                    eSummary.setTopupsByOffers(gson.toJson(topup.topupsByOffer));

                    this.daoSession.getESummaryDao().insert(eSummary);
                }
            }

            result.put("code", 200);
            result.put("message", "El resumen de recarga ha sido actualizado");

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(ApplicationController.class.getName() + " - processTopupsSummary", e.toString());

            result.put("code", 200);
            result.put("message", "catch json");
            callback.getSyncResult(true, result);
        }
    }
    //</editor-fold>

    @Override
    public void sendTopupsService(IApplicationCallback callback, String token, SendTopup topup, String email, ETag tag) {
        // Same network gate; the SendTopup, the email and the optional tag are captured for the
        // request and the tag bookkeeping.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    sendTopupsRequest(connectivityController, result, callback, token, topup, email, tag);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        sendTopupsRequest(connectivityController, result, callback, token, topup, email, tag);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the SendTopup as JSON with the token; on success processSendTopups records the tag
     * mapping for each recipient.
     */
    private void sendTopupsRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                   IApplicationCallback callback, String token, SendTopup topup, String email, ETag tag) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        Gson gson = new Gson();
        JSONObject body = null;
        try {
            // Gson field names become the JSON keys; a JSONException leaves body null and an empty
            // object is sent.
            body = new JSONObject(gson.toJson(topup));
            // The outgoing payload is written to the log.
            Log.e(ApplicationController.class.getName(), gson.toJson(topup));
        } catch (JSONException e) {
            Log.e(ApplicationController.class.getName(), "sendTopupsRequest: " + e.toString());
        }

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_TOPUP_SEND);

        listener = (Response.Listener<String>) response -> {
            // The topup and tag are passed on so the response handler can map each recipient to
            // the chosen tag.
            this.processSendTopups(callback, result, response, email, tag, topup);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener,
                this.context, body == null ? new JSONObject() : body, this.loadCertificate(this.context), headers);
    }

    /**
     * On a server reply it maps each recipient's phone to the chosen tag in the temporary tag
     * table, then forwards the raw reply as the message; it inserts no recharge rows, which arrive
     * later through downloads or mails.
     */
    private void processSendTopups(IApplicationCallback callback, HashMap<String, Object> result, String response, String email, ETag eTag, SendTopup topup) {
        Log.e(ApplicationController.class.getName(), "processSendTopups: " + response);
        // Recipients is read from the object that was sent, not from the reply, so every recipient
        // is mapped whatever the server reports.
        for (String recipient : topup.Recipients) {
            // Removes one trailing "D" only: "123D" becomes "123", while "1D23" stays as it is.
            String phone = recipient.replaceAll("D$", "");
            // Without a tag nothing is stored, and existing mappings for these phones are left as
            // they are.
            if (eTag != null) {
                ETopupByTagTemp eTopupByTagTemp = this.getTopupByTagTemp(phone);
                // An existing mapping for the phone is moved to the new tag instead of adding a
                // second row, which keeps getTopupByTagTemp's unique lookup to one row.
                if (eTopupByTagTemp != null) {
                    eTopupByTagTemp.setDestination(phone);
                    eTopupByTagTemp.setTagId(eTag.getId());
                    eTopupByTagTemp.setTagName(eTag.getName());
                    this.daoSession.getETopupByTagTempDao().update(eTopupByTagTemp);
                } else {
                    // New mappings get a random UUID string as their key.
                    ETopupByTagTemp eTopupInsert = new ETopupByTagTemp();
                    eTopupInsert.setId(UUID.randomUUID().toString());
                    eTopupInsert.setDestination(phone);
                    eTopupInsert.setTagId(eTag.getId());
                    eTopupInsert.setTagName(eTag.getName());
                    this.daoSession.getETopupByTagTempDao().insert(eTopupInsert);
                }
            }
        }

        // The reply is reported as a success with code 200 whatever text the server sent.
        result.put("code", 200);
        // The raw server reply becomes the message shown to the caller.
        result.put("message", response);
        callback.getSyncResult(true, result);
    }

    @Override
    public void forgotPasswordService(IApplicationCallback callback, String email) {
        // Same network gate; only the email is captured, since no token exists at this point.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    forgotPasswordRequest(connectivityController, result, callback, email);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        forgotPasswordRequest(connectivityController, result, callback, email);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the email as a form field with no Authorization header.
     */
    private void forgotPasswordRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                       IApplicationCallback callback, String email) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        // The single form field is named "email".
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", email);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_FORGOT_PASSWORD);

        listener = (Response.Listener<String>) response -> {
            this.processForgotPassword(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // The certificate is loaded for this call as for every other request.
        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url,
                listener, errorListener, this.context, body, this.loadCertificate(this.context), headers);
    }

    /**
     * The body is logged and a fixed Spanish message asks the user to check their mail.
     */
    private void processForgotPassword(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processForgotPassword" + body);
        result.put("code", 200);
        result.put("message", "Revise su correo electrónico.");
        callback.getSyncResult(true, result);
    }

    @Override
    public void changePasswordService(IApplicationCallback callback, String token, String oldPassword, String newPassword, String confirmPassword, String userId) {
        // Same network gate; all three password strings and userId are captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    changePasswordRequest(connectivityController, result, callback, token, oldPassword, newPassword, confirmPassword, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        changePasswordRequest(connectivityController, result, callback, token, oldPassword, newPassword, confirmPassword, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the three password fields as a form with the token; userId is passed on to
     * processChangePassword but not sent.
     */
    private void changePasswordRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, String oldPassword, String newPassword, String confirmPassword, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // The passwords are sent exactly as given; this method does not compare new and confirm.
        HashMap<String, Object> body = new HashMap<>();
        body.put("oldPassword", oldPassword);
        body.put("newPassword", newPassword);
        body.put("confirmPassword", confirmPassword);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_CHANGE_PASSWORD);

        listener = (Response.Listener<String>) response -> {
            // userId reaches the processor, which uses it only in its parameter list.
            this.processChangePassword(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url,
                listener, errorListener, this.context, body, this.loadCertificate(this.context), headers);
    }

    /**
     * No local data changes on success; the stored login token is left as it was.
     */
    private void processChangePassword(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        Log.e(ApplicationController.class.getName(), "processChangePassword: " + body);
        result.put("code", 200);
        result.put("message", "La contraseña a sido cambiada");
        callback.getSyncResult(true, result);
    }

    @Override
    public void enableOrDisableUserService(IApplicationCallback callback, String token, String userId) {
        // Same network gate; token and userId are captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    enableOrDisableUserRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        enableOrDisableUserRequest(connectivityController, result, callback, token, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Uses the same endpoint as disableOrEnableAccountRequest, but with {disableLineage} fixed to
     * "false".
     */
    private void enableOrDisableUserRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                            IApplicationCallback callback, String token, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        // Only {id} varies here; the lineage flag is always the literal "false".
        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_ENABLE_OR_DISABLE_USER)
                .replace("{id}", userId).replace("{disableLineage}", "false");

        listener = (Response.Listener<String>) response -> {
            this.processEnableOrDisableUser(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.GET, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * The body is logged and a fixed Spanish message is returned; nothing is stored.
     */
    private void processEnableOrDisableUser(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        Log.e(ApplicationController.class.getName(), "processEnableOrDisableUser : " + body);

        result.put("code", 200);
        result.put("message", "Se ha realizado el cambio");
        callback.getSyncResult(true, result);
    }

    @Override
    public void deleteChildService(IApplicationCallback callback, String token, String userId) {
        // Same network gate; token and userId are captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    deleteChildRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        deleteChildRequest(connectivityController, result, callback, token, userId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Sends an authorized DELETE with the child id in the path.
     */
    private void deleteChildRequest(IConnectivityController connectivityController, HashMap<String, Object> result,
                                    IApplicationCallback callback, String token, String userId) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_DELETE_A_CHILD)
                .replace("{id}", userId);

        listener = (Response.Listener<String>) response -> {
            this.processDeleteChild(callback, result, response, userId);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        // DELETE still carries an empty JSON body because of the shared request helper.
        connectivityController.makeRequestJsonBody(Request.Method.DELETE, url, listener, errorListener,
                this.context, new JSONObject(), this.loadCertificate(this.context), headers);

    }

    /**
     * The local EChildren row is not removed here; callers use delChildren or a fresh download to
     * update the local list.
     */
    private void processDeleteChild(IApplicationCallback callback, HashMap<String, Object> result, String body, String userId) {
        Log.e(ApplicationController.class.getName(), "processDeleteChild : " + body);
        result.put("code", 200);
        result.put("message", "El hijo ha sido eliminado");
        callback.getSyncResult(true, result);
    }

    @Override
    public void changeEmailTokenService(IApplicationCallback callback, String token, EmailToken emailToken) {
        // Same network gate; the EmailToken object is captured.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = this.manager.getConnectionController();

        if (connectivityController.isWifiAvailable(this.context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    changeEmailTokenRequest(connectivityController, result, callback, token, emailToken);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, this.context);
        } else {
            if (connectivityController.isMobileDataAvailable(this.context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        changeEmailTokenRequest(connectivityController, result, callback, token, emailToken);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, this.context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
        }
    }

    /**
     * Posts the EmailToken as JSON with the token header; the local user's EmailToken column is
     * not updated here.
     */
    private void changeEmailTokenRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, EmailToken emailToken) {
        Response.Listener listener;
        Response.ErrorListener errorListener;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        Gson gson = new Gson();
        JSONObject body = null;
        try {
            // A JSONException leaves body null and an empty object is sent.
            body = new JSONObject(gson.toJson(emailToken));
        } catch (JSONException e) {

        }

        String url = this.context.getString(R.string.URL_SERVER) + this.context.getString(R.string.URL_CHANGE_EMAIL_TOKEN);

        listener = (Response.Listener<String>) response -> {
            this.processEmailToken(callback, result, response);
        };

        errorListener = error -> this.processRequestError(error, result, callback);

        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener,
                this.context, body == null ? new JSONObject() : body, this.loadCertificate(this.context), headers);

    }

    /**
     * The body is logged and a fixed Spanish confirmation is returned.
     */
    private void processEmailToken(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        Log.e(ApplicationController.class.getName(), "processEmailToken : " + body);
        result.put("code", 200);
        result.put("message", "El EmailToken ha sido actualizado");
        callback.getSyncResult(true, result);
    }

    //<editor-fold desc="BD METHODS">

    @Override
    public void cacheClear() {
        // Empties the session's identity cache, so entities loaded earlier are read again from the
        // database on the next query instead of being served from memory.
        this.daoSession.clear();
    }

    /**
     * detachAll Return the current DAO session
     */
    @Override
    public DaoSession detachAll() {
        // Returns the shared session object itself; nothing is detached or cleared.
        return this.daoSession;
    }
    //</editor-fold>

    //<editor-fold desc="SESSION">

    /**
     * Return the stored user with the given id
     *
     * @return User
     */
    @Override
    public IUser getSession(String id) {
        // Returns null when no user has this id; unique() throws if more than one does.
        return this.daoSession.getEUserDao().queryBuilder()
                .where(EUserDao.Properties.Id.eq(id))
                .unique();
    }

    @Override
    public Boolean closedSession(String id) {
        // Marks the stored user as signed out and clears the saved session id; returns false
        // without changes when the id is unknown.
        EUser record = this.daoSession.getEUserDao().queryBuilder().where(EUserDao.Properties.Id.eq(id)).unique();
        if (record != null) {
            record.setSession(false);
            this.daoSession.getEUserDao().update(record);
            // The saved session id is replaced by an empty string rather than removed.
            Utils.setSessionId("", this.context);
            return true;
        }
        // Returns false for an unknown id, so callers can tell that nothing was signed out.
        return false;
    }

    /**
     * return list session opened
     *
     * @return List <EUser>
     */
    @Override
    public List<EUser> sessionOpened() {
        // Returns every stored user whose Session flag is true; more than one can appear if
        // several logins never signed out.
        return this.daoSession.getEUserDao().queryBuilder().where(EUserDao.Properties.Session.eq(true)).list();
    }

    @Override
    public void processMail(IApplicationCallback callback, String recipient, String messageBody, Long credit) {

    }
    //</editor-fold>

    //<editor-fold desc="MAILS">

    /**
     * Return all mails register
     *
     * @return List<EMails>
     */
    @Override
    public List<EMails> getMails() {
        // Loads every stored mail and sorts the list in memory using Utils.compareToDate on the
        // mail dates.
        List<EMails> mails = this.daoSession.getEMailsDao().loadAll();

        // Collections.sort is stable, so mails with equal dates keep their load order.
        Collections.sort(mails, (o1, o2) -> Utils.compareToDate(o1.getDate(), o2.getDate()));
        return mails;
    }

    /**
     * Remove a mail by id
     *
     * @param id To search
     */
    @Override
    public void delMail(Long id) {
        // Deleting a key that does not exist changes nothing.
        this.daoSession.getEMailsDao().deleteByKey(id);
    }

    /**
     * Add a new mail
     *
     * @param mail To add
     */
    @Override
    public void addMail(EMails mail) {
        // Upserts by id: an existing id is updated with the object passed in, otherwise the object
        // is inserted.
        EMails _mail = this.daoSession.getEMailsDao().queryBuilder().where(EMailsDao.Properties.Id.eq(mail.getId())).unique();
        if (_mail != null) {
            // The passed object, not the loaded one, is written, so every column takes the
            // caller's values.
            this.daoSession.getEMailsDao().update(mail);
        } else {
            this.daoSession.getEMailsDao().insert(mail);
        }
    }

    /**
     * Return mail by id
     *
     * @param id To search
     * @return EMails
     */
    @Override
    public EMails getMail(Long id) {
        // Returns null when no mail has this id.
        return this.daoSession.getEMailsDao().queryBuilder().where(EMailsDao.Properties.Id.eq(id)).unique();
    }

    /**
     * update mail
     *
     * @param mail To update
     */
    @Override
    public void upMail(EMails mail) {
        // The row must already exist; the fields are written as given.
        this.daoSession.getEMailsDao().update(mail);
    }

    /**
     * Add conten body to mail
     *
     * @param emailMessage Content email
     */
    @Override
    public void addMail(EmailMessage emailMessage) {
        // The mail id is the message time in whole seconds: 90,500 ms gives id 90, so two messages
        // in the same second share one id.
        Long id = emailMessage.date.getTime() / 1000;
        // A second message with the same id updates the first instead of adding a row.
        EMails _mail = this.getMail(id);
        if (_mail != null) {
            _mail.setBody(emailMessage.body);
            _mail.setTitle(emailMessage.title);
            // Only the update path sets Ready to true; a first-time mail is inserted with Ready
            // false, and a second call for the same id flips it to true.
            _mail.setReady(true);
            this.upMail(_mail);
            Log.e(ApplicationController.class.getName(), "AddMail - Update");
        } else {
            // New mails take title, body and date from the message and use the seconds value as
            // their key.
            EMails newEmail = new EMails();
            newEmail.setTitle(emailMessage.title);
            newEmail.setBody(emailMessage.body);
            newEmail.setDate(emailMessage.date);
            newEmail.setId(id);
            // New rows start with Ready false; the update path above is what sets it.
            newEmail.setReady(false);
            this.addMail(newEmail);
            Log.e(ApplicationController.class.getName(), "AddMail - Insert");
        }
    }

    //</editor-fold>

    //<editor-fold desc="PROCESS MAILS">
    @Override
    public Boolean isRechargeCurrentDate(String phone, Date date) {
        // Tells whether the history table holds a recharge to the same phone within the 24 hours
        // up to and including date.
        Boolean is = false;

        // The window starts 24 hours before date and ends at date itself, both ends inclusive.
        Date before = Utils.addHours(date, -24);

        // Loads the whole history table and scans it in memory, so the cost grows with the history
        // size.
        List<ETopupHistory> list = this.daoSession.getETopupHistoryDao().queryBuilder().list();

        for (ETopupHistory eTopupHistory : list) {
            // Every "D" is removed from both numbers before comparing, so "123D" and "123" count
            // as the same phone.
            if (phone.replace("D", "").equals(eTopupHistory.getDestination().replace("D", ""))) {
                // For example, with date at 18:00, a history row at 18:00 the day before counts,
                // and one at 17:59 that day does not.
                if (eTopupHistory.getCreated().getTime() >= before.getTime() && eTopupHistory.getCreated().getTime() <= date.getTime()) {
                    is = true;
                    break;
                }
            }
        }

        return is;
    }

    @Override
    public void addRechargeByTag(String recipient, ETag tag, EOffer offer, String userEmail) {
        // Stores or moves the phone's tag mapping the same way processSendTopups does, without a
        // server call; a null tag changes nothing.
        String phone = recipient.replaceAll("D$", "");
        // The trailing "D" is removed first, so the mapping key matches the one processSendTopups
        // writes for the same recipient.
        if (tag != null) {
            // An existing mapping for the phone is updated rather than duplicated, which keeps
            // getTopupByTagTemp's unique lookup to one row.
            ETopupByTagTemp eTopupByTagTemp = this.getTopupByTagTemp(phone);
            if (eTopupByTagTemp != null) {
                eTopupByTagTemp.setDestination(phone);
                eTopupByTagTemp.setTagId(tag.getId());
                eTopupByTagTemp.setTagName(tag.getName());
                this.daoSession.getETopupByTagTempDao().update(eTopupByTagTemp);
            } else {
                ETopupByTagTemp eTopupInsert = new ETopupByTagTemp();
                // New mappings are keyed by a random UUID string.
                eTopupInsert.setId(UUID.randomUUID().toString());
                eTopupInsert.setDestination(phone);
                eTopupInsert.setTagId(tag.getId());
                eTopupInsert.setTagName(tag.getName());
                this.daoSession.getETopupByTagTempDao().insert(eTopupInsert);
            }
        }
    }


    @Override
    public List<ETopups> last5Recharge(String userEmail) {
        // Newest first by Created, at most five rows, matched by exact UserName.
        return this.daoSession.getETopupsDao().queryBuilder()
                .where(ETopupsDao.Properties.UserName.eq(userEmail))
                .orderDesc(ETopupsDao.Properties.Created)
                .limit(5).list();

    }

    //</editor-fold>

    //<editor-fold desc="OFFER SECTION">

    /**
     * Add new offer
     *
     * @param offer Offer to add
     */
    @Override
    public void addOffers(Offer offer) {
        // Builds a fresh entity from the offer, then either updates the stored row with the same
        // ID or inserts it.
        EOffer eOffer = new EOffer();
        eOffer.setId(offer.ID);
        eOffer.setActive(offer.Active);
        eOffer.setDescription(offer.Description);

        // The name is lowercased and compared with the resource string, so the resource text must
        // itself be lowercase for an offer ever to be selected by default.
        if (offer.Name.toLowerCase().equals(this.context.getString(R.string.default_offer_selected))) {
            eOffer.setSelected(true);
        } else {
            eOffer.setSelected(false);
        }

        // The group name is the offer name without digits
        eOffer.setName(offer.Name.replaceAll("[0-9]", "").trim());
        // NameUnique keeps the full trimmed name, while Name drops the digits: "Plan 25" gives
        // Name "Plan" and NameUnique "Plan 25"; getOfferByName and the mail matching use
        // NameUnique.
        eOffer.setNameUnique(offer.Name.trim());
        eOffer.setPublicPrice(offer.PublicPrice);
        eOffer.setValidationRegex(offer.ValidationRegex);
        eOffer.setDefaultRetailPrice(offer.DefaultRetailPrice);

        // Looks up by server ID so a repeated download updates the row instead of inserting a
        // second one.
        EOffer record = this.daoSession.getEOfferDao().queryBuilder().where(EOfferDao.Properties.Id.eq(offer.ID)).unique();
        if (record != null) {
            eOffer.setSelected(record.getSelected()); // a refresh keeps the offer the user chose
            // The update writes every column from the fresh entity, so description, prices and
            // regex follow the server.
            this.daoSession.getEOfferDao().update(eOffer);
        } else {
            this.daoSession.getEOfferDao().insert(eOffer);
        }
    }

    /**
     * Get offer by a name
     *
     * @param nameUnique Name to filter
     * @return EOffer to return
     */
    @Override
    public EOffer getOfferByName(String nameUnique) {
        // The argument is trimmed to match the trimmed names stored by addOffers; unique() throws
        // if two offers share a NameUnique.
        return this.daoSession.getEOfferDao().queryBuilder().where(EOfferDao.Properties.NameUnique.eq(nameUnique.trim())).unique();
    }

    /**
     * Get the offer group
     *
     * @return List<EOffer> To return
     */
    @Override
    public List<EOffer> getOfferGroup() {
        // Keeps the first active offer for each Name in load order, giving one entry per group:
        // active "Plan 10" and "Plan 25", both named "Plan", yield only the first one loaded.
        List<EOffer> list = this.daoSession.getEOfferDao().loadAll();

        List<EOffer> groups = new ArrayList<>();
        for (EOffer eOffer : list) {
            // The name test runs first, so an inactive offer never takes a group slot, and a later
            // active offer with the same Name can still fill it.
            if (!this.isOfferByName(groups, eOffer.getName()) && eOffer.getActive()) {
                groups.add(eOffer);
            }

        }
        return groups;
    }

    /**
     * Linear search of the list for an equal Name; returns true at the first hit.
     */
    private Boolean isOfferByName(List<EOffer> list, String name) {
        Boolean is = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                is = true;
                // Setting i to the list size ends the loop after the first match.
                i = list.size();
            }
        }
        return is;
    }

    /**
     * Get all offer by name
     *
     * @param name Name to filter
     * @return List<EOffer> To return
     */
    @Override
    public List<EOffer> getOffersByName(String name) {
        // Returns only the active offers in a group; both conditions are combined with AND.
        return this.daoSession.getEOfferDao().queryBuilder().where(EOfferDao.Properties.Name.eq(name), EOfferDao.Properties.Active.eq(true)).list();
    }

    /**
     * Mark the given offer as the selected one
     *
     * @param offer
     */
    @Override
    public void selectedOffer(EOffer offer) {
        // Loads all offers and writes each one back, so exactly the offer with the matching id
        // ends up selected, or none when the id is not stored.
        List<EOffer> list = this.daoSession.getEOfferDao().queryBuilder().list();
        for (EOffer eOffer : list) {
            // Ids are compared with equals, so matching works on the boxed id values.
            if (eOffer.getId().equals(offer.getId())) {
                eOffer.setSelected(true);
            } else {
                eOffer.setSelected(false);
            }

            // One update per stored offer, including those whose flag did not change.
            this.daoSession.getEOfferDao().update(eOffer);
        }
    }

    @Override
    public EOffer getSelectedOffer() {
        // Returns null when none is selected; unique() throws if more than one is.
        return this.daoSession.getEOfferDao().queryBuilder().where(EOfferDao.Properties.Selected.eq(true)).unique();
    }

    //</editor-fold>

    //<editor-fold desc="TAG SECTION">

    /**
     * Get a tag by id
     *
     * @param id To filter
     * @return ETag
     */
    @Override
    public ETag getTag(String id) {
        // Returns null when no tag has this id.
        return this.daoSession.getETagDao().queryBuilder().where(ETagDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Add new tag
     *
     * @param tag To add
     */
    @Override
    public void addTag(ETag tag) {
        // A plain insert; a tag whose id already exists makes SQLite reject the insert instead of
        // updating the row.
        this.daoSession.getETagDao().insert(tag);
    }

    /**
     * Del tag
     *
     * @param tag To delete
     */
    @Override
    public void delTag(ETag tag) {
        // Deletes by the entity's key; tag mappings and recharges that name this tag are not
        // touched.
        this.daoSession.getETagDao().delete(tag);
    }

    /**
     * Delete tag by Id
     *
     * @param id To search
     */
    @Override
    public void delTag(String id) {
        // Deletes by key alone, without loading the tag first.
        this.daoSession.getETagDao().deleteByKey(id);
    }

    /**
     * Update
     *
     * @param tag to update
     */
    @Override
    public void upTag(ETag tag) {
        // The row must already exist; all columns take the passed values.
        this.daoSession.getETagDao().update(tag);
    }

    /**
     * Get all tags
     *
     * @return List<ETag> to return
     */
    @Override
    public List<ETag> getTag() {
        // Returns every stored tag in table order.
        return this.daoSession.getETagDao().loadAll();
    }

    //</editor-fold>

    //<editor-fold desc="TOPUP SUMMARY">

    @Override
    public List<ESummary> getSummary() {
        // Returns the rows that processTopupsSummary stored for the last summary download.
        return this.daoSession.getESummaryDao().loadAll();
    }

    @Override
    public void upSummary(ESummary eSummary) {
        // Writes a changed summary row back; the row must already exist.
        this.daoSession.getESummaryDao().update(eSummary);
    }

    //</editor-fold>

    //<editor-fold desc="CHILDREN ACCOUNT">

    /**
     * Insert or update a child account
     *
     * @param account Account to store
     */
    @Override
    public void addOrUpdateAccount(Account account) {

        // Upserts the child by Id: an existing row has every field overwritten from the account, a
        // new row is inserted with the same fields plus the Id.
        EChildren eChildren = this.daoSession.getEChildrenDao().queryBuilder().where(EChildrenDao.Properties.Id.eq(account.Id)).unique();

        if (eChildren != null) {
            eChildren.setCi(account.IdentityCard);
            eChildren.setAddress(account.Address);
            eChildren.setCredit(account.Credit);
            // The account's LockoutEnabled value is stored in the child's Enable column.
            eChildren.setEnable(account.LockoutEnabled);
            eChildren.setFullName(account.FullName);
            eChildren.setNickName(account.NickName);
            eChildren.setPhoneNumber(account.PhoneNumber);
            eChildren.setSecretToken(account.SecretToken);
            // FatherId is stored in the UserId column, which getChildren filters on to list a
            // parent's children.
            eChildren.setUserId(account.FatherId);
            eChildren.setEmail(account.Email);
            eChildren.setLinage(account.Lineage);
            eChildren.setSterile(account.Sterile);
            eChildren.setUserName(account.UserName);
            eChildren.setUserStatus(account.UserStatus);

            // update writes the loaded entity after the field changes, so the row keeps its Id.
            this.daoSession.getEChildrenDao().update(eChildren);
        } else {
            // New children get the server Id as their key, so later downloads find and update
            // them.
            EChildren ech = new EChildren();
            ech.setId(account.Id);
            ech.setCi(account.IdentityCard);
            ech.setAddress(account.Address);
            ech.setCredit(account.Credit);
            ech.setEnable(account.LockoutEnabled);
            ech.setFullName(account.FullName);
            ech.setNickName(account.NickName);
            ech.setPhoneNumber(account.PhoneNumber);
            ech.setSecretToken(account.SecretToken);
            ech.setUserId(account.FatherId);
            ech.setEmail(account.Email);
            ech.setLinage(account.Lineage);
            ech.setSterile(account.Sterile);
            ech.setUserName(account.UserName);
            ech.setUserStatus(account.UserStatus);

            this.daoSession.getEChildrenDao().insert(ech);
        }

    }

    /**
     * Get all children
     *
     * @param userId
     * @return List<EChildren>
     */
    @Override
    public List<EChildren> getChildren(String userId) {
        // Matches children on the parent id kept in UserId, so the argument is the parent's id,
        // not the child's.
        return this.daoSession.getEChildrenDao().queryBuilder().where(EChildrenDao.Properties.UserId.eq(userId)).list();
    }

    /**
     * Get a child account by id
     *
     * @param id To search
     * @return EChildren
     */
    @Override
    public EChildren getChild(String id) {
        // Returns null when no child has this id.
        return this.daoSession.getEChildrenDao().queryBuilder().where(EChildrenDao.Properties.Id.eq(id)).unique();
    }

    @Override
    public void upChildren(EChildren eChildren) {
        // Writes the passed entity; the row must exist.
        this.daoSession.getEChildrenDao().update(eChildren);
    }

    @Override
    public void delChildren(EChildren eChildren) {
        // Removes only the child row; that child's recharges remain in the recharge table.
        this.daoSession.getEChildrenDao().delete(eChildren);
    }

    /**
     * return the number to recharges from current date
     * to account
     *
     * @param current date from query
     * @return Integer to number of records
     */
    @Override
    public Integer getCurrentMyTopups(Date current, String userName) {
        // A null date returns 0 instead of counting.
        if (current == null) return 0;
        // Counts the user's recharges created on the same calendar day as current, in the device's
        // default time zone.
        List<ETopups> list = this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.UserName.eq(userName)).list();

        // The two calendars are reused for every row and reset with setTime each time.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        boolean sameDay;
        Integer size = 0;
        for (ETopups eTopups : list) {

            // current is set again on each pass even though it does not change.
            cal1.setTime(current);
            cal2.setTime(eTopups.getCreated());
            // Same year and same day of year means the same date; times differ freely, so 00:05
            // and 23:55 of one day both count.
            sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) ==
                            cal2.get(Calendar.DAY_OF_YEAR);
            if (sameDay) {
                size++;
            }
        }
        return size;
    }

    /**
     * Return the list topups from current date
     *
     * @param current
     * @param userName
     * @return List<ETopups>
     */
    @Override
    public List<ETopups> getMyTopups(Date current, String userName) {
        // A null date gives an empty list.
        if (current == null) return new ArrayList<>();
        // Newest first; same-day rows keep that order in the result.
        List<ETopups> list = this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.UserName.eq(userName)).orderDesc(ETopupsDao.Properties.Created).list();
        List<ETopups> topups = new ArrayList<>();
        for (ETopups eTopups : list) {
            try {
                // New calendars are built per row in this method, unlike the reused pair in
                // getCurrentMyTopups.
                GregorianCalendar cal1 = new GregorianCalendar();
                cal1.setTime(current);

                GregorianCalendar cal2 = new GregorianCalendar();
                cal2.setTime(eTopups.getCreated());

                // Keeps rows whose Created falls on the same year and day of year as current.
                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                    topups.add(eTopups);
                }
            } catch (NullPointerException e) {

            }
        }

        return topups;
    }

    /**
     * Tests whether date falls on a day between the two bounds, both inclusive, ignoring the time
     * of day.
     */
    private Boolean isBelongsToRange(Date date, Date dateInitial, Date dateEnd) {
        GregorianCalendar cal1 = new GregorianCalendar();
        cal1.setTime(date);

        GregorianCalendar cal2 = new GregorianCalendar();
        cal2.setTime(dateInitial);

        GregorianCalendar cal3 = new GregorianCalendar();
        cal3.setTime(dateEnd);

        // Each day is encoded as year*1000 + dayOfYear; since dayOfYear is at most 366, the codes
        // sort like dates: day 365 of year 1 is 1365 and day 1 of year 2 is 2001.
        if (cal1.get(Calendar.YEAR) * 1000 + cal1.get(Calendar.DAY_OF_YEAR) >= cal2.get(Calendar.YEAR) * 1000 + cal2.get(Calendar.DAY_OF_YEAR)) {
            // The upper bound is also inclusive, so a recharge late on the end day still counts.
            if (cal1.get(Calendar.YEAR) * 1000 + cal1.get(Calendar.DAY_OF_YEAR) <= cal3.get(Calendar.YEAR) * 1000 + cal3.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return the list topups from current date
     *
     * @param current
     * @param userName
     * @return List<ETopups>
     */
    @Override
    public List<ETopups> getTopups(Date current, String userName) {
        // A null date gives an empty list; an empty userName selects every user's recharges.
        if (current == null) return new ArrayList<>();
        List<ETopups> list = new ArrayList<>();

        // The empty string is the "all users" switch here, while getTopupsByRange and
        // getAllMyTopups use null for that.
        if (userName.isEmpty()) {
            list = this.daoSession.getETopupsDao().queryBuilder().orderDesc(ETopupsDao.Properties.Created).list();
        } else {
            list = this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.UserName.eq(userName)).orderDesc(ETopupsDao.Properties.Created).list();
        }
        // Same-day filter as getMyTopups; rows whose date cannot be read are caught below and left
        // out.
        List<ETopups> topups = new ArrayList<>();
        for (ETopups eTopups : list) {
            try {
                GregorianCalendar cal1 = new GregorianCalendar();
                cal1.setTime(current);

                GregorianCalendar cal2 = new GregorianCalendar();
                cal2.setTime(eTopups.getCreated());

                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                    topups.add(eTopups);
                }
            } catch (NullPointerException e) {

            }
        }

        return topups;
    }

    /**
     * Return the list topups from current range
     *
     * @param current
     * @param end
     * @return List<ETopups>
     */
    @Override
    public List<ETopups> getTopupsByRange(Date current, Date end, String userName) {
        // Either bound null gives an empty list; a null userName selects every user.
        if (current == null || end == null) return new ArrayList<>();
        List<ETopups> list;
        // With a user name, only rows whose UserName equals it exactly are read.
        if (userName != null) {
            list = this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.UserName.eq(userName)).orderDesc(ETopupsDao.Properties.Created).list();
        } else {
            list = this.daoSession.getETopupsDao().queryBuilder().orderDesc(ETopupsDao.Properties.Created).list();
        }

        List<ETopups> topups = new ArrayList<>();
        for (ETopups eTopups : list) {
            try {
                // Delegates to isBelongsToRange, so rows are kept by calendar day, both ends
                // inclusive.
                if (this.isBelongsToRange(eTopups.getCreated(), current, end)) {
                    topups.add(eTopups);
                }

            } catch (NullPointerException e) {

            }
        }

        return topups;
    }
    //</editor-fold>

    //<editor-fold desc="TOPUP">

    /**
     * Get recharge
     *
     * @param id contain id to filter
     * @return topup
     */
    @Override
    public ETopups getTopup(String id) {
        // Looks up by the local row id, not by StoreId; returns null when absent.
        return this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.Id.eq(id)).unique();
    }

    /**
     * update the topup
     *
     * @param eTopups to update
     */
    @Override
    public void upTopup(ETopups eTopups) {
        // Writes the passed entity; the row must already exist.
        this.daoSession.getETopupsDao().update(eTopups);
    }

    /**
     * Get dates when have been a topup
     *
     * @return List<Date> To the response
     */
    @Override
    public List<Date> getGroupDate(String username) {
        // Collects one Date per calendar day with recharges across all stored rows; with the
        // newest-first order, each kept Date is the latest recharge of its day.
        List<ETopups> list = this.daoSession.getETopupsDao().queryBuilder().orderDesc(ETopupsDao.Properties.Created).list();

        List<Date> groups = new ArrayList<>();
        for (ETopups eTopups : list) {

            // A date is added only when no earlier entry has the same yyyy-MM-dd string.
            if (this.indexOfGroupDate(groups, eTopups.getCreated()) == -1) {
                groups.add(eTopups.getCreated());
            }

        }

        return groups;
    }

    /**
     * Returns the index of the first date on the same yyyy-MM-dd day as date, or -1 when there is
     * none.
     */
    private Integer indexOfGroupDate(List<Date> dates, Date date) {
        Integer index = -1;
        for (int i = 0; i < dates.size(); i++) {
            // Dates are compared as formatted strings, so the time of day plays no part.
            if (DateFormat.format("yyyy-MM-dd", dates.get(i)).toString()
                    .equals(DateFormat.format("yyyy-MM-dd", date).toString())) {

                index = i;
                // Setting i to the size ends the loop at the first match.
                i = dates.size();
            }
        }

        return index;
    }

    @Override
    public List<ETopups> getAllMyTopups(Date current, String userName) {
        // A null date gives an empty list; a null userName selects every row.
        if (current == null) return new ArrayList<>();

        List<ETopups> list = null;
        // Selects rows whose Linage contains userName anywhere, not ones equal to it: "abc"
        // matches "x/abc/y".
        if (userName != null) {
            // The LIKE pattern wraps the name in "%", so a name containing "%" or "_" acts as a
            // wildcard too.
            list = this.daoSession.getETopupsDao()
                    .queryBuilder().where(ETopupsDao.Properties.Linage.like("%" + userName + "%"))
                    .orderDesc(ETopupsDao.Properties.Created).list();
        } else
            list = this.daoSession.getETopupsDao().queryBuilder().orderDesc(ETopupsDao.Properties.Created).list();
        List<ETopups> topups = new ArrayList<>();
        for (ETopups eTopups : list) {

            // Same-day test by comparing yyyy-MM-dd strings; the first string does not change and
            // is rebuilt on each pass.
            String dateStart = DateFormat.format("yyyy-MM-dd", current).toString();
            String dateEnd = DateFormat.format("yyyy-MM-dd", eTopups.getCreated()).toString();

            // Rows from other days are dropped while the Created order is kept.
            if (dateStart.equals(dateEnd)) {
                topups.add(eTopups);
            }

        }

        return topups;
    }

    @Override
    public void delTopup(String id) {
        // Deletes by local row id.
        this.daoSession.getETopupsDao().deleteByKey(id);
    }

    //</editor-fold>

    //<editor-fold desc="Process Mail">

    @Override
    public List<HashMap<String, Object>> getPreInvoice(String username, Date initial, Date end) {
        // Builds the pre-invoice as a list of maps: one for untagged recharges, one per tag that
        // has any, and a summary map put first with the sums of total, payment, payment_tag and
        // sale.
        List<HashMap<String, Object>> pre = new ArrayList<>();
        HashMap<String, Object> re = null;

        try {

            // The untagged group comes first in the list before the summary is prepended; null
            // means there were no untagged rows.
            re = this.OnPreFacturaRecargasNoAsociadas(username, initial, end);

            if (re != null) {
                pre.add(re);
            }

            // Every stored tag is tried; tags with no matching recharges give null and are
            // skipped.
            List<ETag> tags = this.daoSession.getETagDao().loadAll();
            for (ETag tag : tags) {
                re = this.OnPreFacturaRecargasAsociadas(username, tag, initial, end);
                if (re != null) {
                    pre.add(re);
                }
            }

            // Summary example: an untagged group (total 2, payment 10.0) and a tag (total 3,
            // payment 15.0, payment_tag 18.0, sale 3.0) give total 5, payment 25.0, payment_tag
            // 18.0 and sale 3.0.
            HashMap<String, Object> rsummary = new HashMap<>();
            Integer total = 0;
            Double total_payment = 0.0;
            Double total_payment_tag = 0.0;
            Double total_sale = 0.0;
            for (HashMap<String, Object> summary : pre) {
                // The values are stored as Object, so they go through toString and are parsed back
                // to Integer and Double for the sums.
                total += Integer.valueOf(summary.get("total").toString());
                total_payment += Double.valueOf(summary.get("payment").toString());
                total_payment_tag += Double.valueOf(summary.get("payment_tag").toString());
                total_sale += Double.valueOf(summary.get("sale").toString());
            }

            rsummary.put("total", total);
            rsummary.put("payment", total_payment);
            rsummary.put("payment_tag", total_payment_tag);
            rsummary.put("tag", "-");
            rsummary.put("sale", total_sale);
            rsummary.put("type", "summary");

            // The summary goes to index 0, ahead of the groups.
            pre.add(0, rsummary);
        } catch (Exception e) {

        }

        // Any exception above ends the build early, and the list is returned as built so far,
        // possibly without the summary map.
        return pre;
    }

    /**
     * Sums the recharges with status Utils.TOPUPS_STATUS_0 that have no tag, optionally for one
     * user and one date range, and returns null when none qualify.
     */
    private HashMap<String, Object> OnPreFacturaRecargasNoAsociadas(String username, Date first, Date end) {
        HashMap<String, Object> re = new HashMap<>();
        List<ETopups> topups = null;
        QueryBuilder<ETopups> queryBuilder = null;
        // An empty username means every user; the tagged variant below has no such switch.
        if (username.isEmpty()) {
            // With both dates null there is no date filter.
            if (first == null && end == null) {
                queryBuilder = this.daoSession.getETopupsDao()
                        .queryBuilder()
                        .where(ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0));
            } else {
                // Chained where calls are combined with AND, and between includes both ends.
                queryBuilder = this.daoSession.getETopupsDao()
                        .queryBuilder()
                        .where(ETopupsDao.Properties.Created.between(first, end))
                        .where(ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0));
            }
        } else {
            if (first == null && end == null) {
                queryBuilder = this.daoSession.getETopupsDao()
                        .queryBuilder()
                        .where(ETopupsDao.Properties.UserName.eq(username),
                                ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0));
            } else {
                // Date range, exact UserName and status must all hold.
                queryBuilder = this.daoSession.getETopupsDao()
                        .queryBuilder()
                        .where(ETopupsDao.Properties.Created.between(first, end))
                        .where(ETopupsDao.Properties.UserName.eq(username),
                                ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0));
            }
        }

        // The query may return tagged rows too; they are filtered out in the loop below.
        topups = queryBuilder.list();

        // No rows with this status at all means no untagged group.
        if (topups.isEmpty()) return null;

        Double basic = 0.0;
        Integer topupsOk = 0;
        List<Long> storeId = new ArrayList<>();
        for (ETopups eTopups : topups) {
            // Only untagged rows count toward the total, the payment and the id list.
            if (eTopups.getTag() == null) {
                // A retail price of 0 with a known offer falls back to the offer's default retail
                // price: 0 with a default of 2.5 adds 2.5, while 3.0 adds 3.0 whatever the offer
                // says.
                basic += eTopups.getRetailPrice() == 0 && eTopups.getOffer() != null ? eTopups.getOffer().getDefaultRetailPrice() : eTopups.getRetailPrice();
                topupsOk++;
                storeId.add(eTopups.getStoreId());
            }
        }

        re.put("total", topupsOk);
        re.put("payment", basic);
        re.put("payment_tag", 0.0);
        re.put("tag", "Sin Etiquetar");
        re.put("sale", 0.0);
        re.put("type", "record");
        re.put("ids", storeId);

        // Returns null when every matching row carried a tag, so no empty untagged group is
        // listed.
        if (topupsOk > 0)
            return re;
        else
            return null;
    }

    /**
     * Sums one tag's recharges with status Utils.TOPUPS_STATUS_0 for one user: payment is the base
     * price, payment_tag is the tag's price for each offer, and sale is the positive difference.
     */
    private HashMap<String, Object> OnPreFacturaRecargasAsociadas(String username, ETag eTag, Date first, Date end) {
        HashMap<String, Object> re = new HashMap<>();
        List<ETopups> topups = null;
        // Both dates null means no date filter; otherwise between includes both ends.
        if (first == null && end == null) {
            topups = this.daoSession.getETopupsDao()
                    .queryBuilder().where(ETopupsDao.Properties.TagId.eq(eTag.getId()))
                    .where(ETopupsDao.Properties.UserName.eq(username))
                    .where(ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0)).list();
        } else {
            topups = this.daoSession.getETopupsDao()
                    .queryBuilder().where(ETopupsDao.Properties.TagId.eq(eTag.getId()))
                    .where(ETopupsDao.Properties.UserName.eq(username))
                    .where(ETopupsDao.Properties.Status.eq(Utils.TOPUPS_STATUS_0))
                    .where(ETopupsDao.Properties.Created.between(first, end))
                    .list();
        }

        // No matching rows means no group for this tag.
        if (topups.isEmpty()) return null;

        Double basic = 0.0;
        Double tag = 0.0;

        // The tag's RetailPrice column holds a JSON list of per-offer prices, parsed here once per
        // tag.
        List<TagValues> tagValues = this.initRetailPrice(eTag.getRetailPrice());

        Integer countOk = 0;

        List<Long> ids = new ArrayList<>();

        // Every matching row counts toward total and the id list, whether or not its offer has a
        // tag price.
        for (ETopups eTopups : topups) {
            // Same base-price fallback as the untagged group: a retail price of 0 with a known
            // offer uses the offer's default.
            basic += eTopups.getRetailPrice() == 0 && eTopups.getOffer() != null ? eTopups.getOffer().getDefaultRetailPrice() : eTopups.getRetailPrice();

            if (tagValues != null) {
                // Recharges whose offer has no entry in the tag's list add nothing to the tag
                // total.
                TagValues tagValue = this.getTagValueByOffer(eTopups.getOfferId(), tagValues);
                if (tagValue != null) {
                    tag += tagValue.retailPrice;
                }
            }

            countOk++;

            ids.add(eTopups.getStoreId());
        }

        // For example, a base of 10.0 with a tag total of 12.5 gives a sale of 2.5, while a tag
        // total of 8.0 gives 0.0 because the result is clamped.
        Double ganancia = tag - basic;

        re.put("total", countOk);
        re.put("payment", basic);
        re.put("payment_tag", tag);
        // A negative difference is reported as 0.0, so sale is never below zero.
        re.put("sale", ganancia > 0 ? ganancia : 0.0);
        re.put("tag", eTag.getName());
        re.put("type", "record");
        re.put("ids", ids);
        return re;
    }

    /**
     * Returns the first tag value whose id equals the offer id, or null; a null offerId matches
     * nothing because equals(null) is false.
     */
    private TagValues getTagValueByOffer(Long offerId, List<TagValues> tagValues) {
        TagValues tagValue = null;

        for (int i = 0; i < tagValues.size(); i++) {
            // Boxed ids are compared with equals, so values outside the small cached range still
            // match.
            if (tagValues.get(i).id.equals(offerId)) {
                tagValue = tagValues.get(i);
                // Setting i to the size ends the loop after the first hit.
                i = tagValues.size();
            }
        }

        return tagValue;
    }

    /**
     * Parses a tag's per-offer price JSON into a list; a syntax error is logged and an empty list
     * is returned.
     */
    private List<TagValues> initRetailPrice(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TagValues>>() {
        }.getType();
        try {
            // The result may be null for null input, which the caller checks before looking up
            // offer prices.
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.e(OfferService.class.getName() + " - processOffers", e.toString());
        }

        // Reached only after a syntax error; an empty list makes every recharge add nothing to the
        // tag total.
        return new ArrayList<>();
    }

    @Override
    public List<ETopups> getTopupsByTag(String tag) {
        // Loads every recharge and filters in memory: the literal "Sin Etiquetar", the name the
        // pre-invoice gives its untagged group, selects untagged rows, any other string selects
        // rows whose tag name equals it.
        List<ETopups> list = this.daoSession.getETopupsDao().queryBuilder().list();

        // The comparison is exact, so a differently spelled label is treated as a tag name and
        // usually matches nothing.
        if (tag.equals("Sin Etiquetar")) {
            List<ETopups> topups = new ArrayList<>();

            for (ETopups eTopups : list) {
                if (eTopups.getTag() == null) {
                    topups.add(eTopups);
                }
            }

            return topups;
        } else {
            List<ETopups> topups = new ArrayList<>();
            for (ETopups eTopups : list) {
                // Untagged rows are skipped before their tag name is read.
                if (eTopups.getTag() != null) {
                    if (eTopups.getTag().getName().equals(tag)) {
                        topups.add(eTopups);
                    }
                }
            }

            return topups;
        }
    }

    @Override
    public List<ETopups> getTopupsByIds(List<Long> listIds) {
        // Matches by StoreId; mail-made rows all carry -1, so a list containing -1 returns every
        // one of them.
        return this.daoSession.getETopupsDao().queryBuilder().where(ETopupsDao.Properties.StoreId.in(listIds)).list();
    }

    @Override
    public ETag getTagByName(String name) {
        // Exact name match; null when absent, and unique() throws if two tags share a name.
        return this.daoSession.getETagDao().queryBuilder().where(ETagDao.Properties.Name.eq(name)).unique();
    }

    @Override
    public void upTopups(List<TopupMail> topupMails, IUser user) {
        // Merges recharge rows parsed from a mail into the recharge table and, with a user given,
        // writes the credit from each row onto that user.
        ETopups eTopups = null;
        EOffer eOffer = null;
        EUser eUser = null;
        ETopupByTagTemp eTopupByTagTemp = null;
        ETag eTag = null;

        // Rows are handled in mail order, each with its own purge, lookup and write.
        for (TopupMail topupMail : topupMails) {
            // Reset on each pass so a tag found for one row cannot carry over to the next row.
            eTag = null;
            // Pending rows for the destination are removed first, as in addTopups, so the mail
            // result replaces them.
            this.verifyTopupInProcessing(topupMail.destination);
            // Option 1 matches the mail time as is; a row without a date uses now and so is
            // inserted as new.
            eTopups = this.getTopup(topupMail.destination, topupMail.receivedDate == null ? new Date() : topupMail.receivedDate, 1);
            // Looks up the offer by NameUnique exactly as read from the mail, with no trimming on
            // this side.
            eOffer = this.daoSession.getEOfferDao()
                    .queryBuilder().where(EOfferDao.Properties.NameUnique.eq(topupMail.offerName))
                    .unique();

            // The tag mapping is looked up by the destination as it appears in the mail.
            eTopupByTagTemp = this.getTopupByTagTemp(topupMail.destination);
            if (eTopupByTagTemp != null) {
                eTag = this.getTagByName(eTopupByTagTemp.getTagName());
            }

            // A stored recharge for the same destination and second is updated in place, keeping
            // its StoreId.
            if (eTopups != null) {
                if (eTopups.getOffer() != null) {
                    eTopups.setOffer(eOffer);
                }
                eTopups.setDestination(topupMail.destination);
                eTopups.setUserName(topupMail.userName);
                eTopups.setCreated(topupMail.receivedDate == null ? new Date() : topupMail.receivedDate);
                eTopups.setTransationId(topupMail.transactionId);
                eTopups.setStatusMessage(topupMail.message);
                eTopups.setStatus(topupMail.status);
                eTopups.setTag(eTag);

                // A given user's name replaces the mail's user name on the row.
                if (user != null) {
                    eTopups.setUserName(user.getUsername());
                }
                this.daoSession.getETopupsDao().update(eTopups);

                Log.e(ApplicationController.class.getName(), "Update Topups: " + eTopups.getDestination());

            } else {
                // New rows from mail get no server id; their StoreId is set to -1 below.
                eTopups = new ETopups();
                eTopups.setOffer(eOffer);
                eTopups.setDestination(topupMail.destination);
                eTopups.setUserName(topupMail.userName);
                eTopups.setCreated(topupMail.receivedDate == null ? new Date() : topupMail.receivedDate);
                eTopups.setTransationId(topupMail.transactionId);
                eTopups.setStatusMessage(topupMail.message);
                eTopups.setStatus(topupMail.status);
                // -1 marks rows created from mail rather than from a server download.
                eTopups.setStoreId(Long.valueOf(-1));
                eTopups.setTag(eTag);

                if (user != null) {
                    eTopups.setUserName(user.getUsername());
                }

                this.daoSession.getETopupsDao().insert(eTopups);

                Log.e(ApplicationController.class.getName(), "Insert Topups: " + eTopups.getDestination());
            }

            //Update Credit
            if (user != null) {
                // The user row is fetched by the given user's id for the credit update.
                eUser = this.daoSession.getEUserDao().queryBuilder().where(EUserDao.Properties.Id.eq(user.getId())).unique();
                // Runs once per mail row, so the credit left stored is the one from the last row.
                eUser.setCredit(topupMail.credit);

                this.daoSession.getEUserDao().update(eUser);
            }
        }
    }

    @Override
    public void OnMailRecharge(EmailMessage emailMessage, String email, IUser user) {
        // Parses a recharge-notice mail whose tables list one recharge per row, then stores the
        // rows through upTopups and saves the mail itself.
        Log.e(ApplicationController.class.getName(), "########### Informe Recargas ###########");

        // Jsoup tolerates malformed HTML, so a damaged body still parses into a document.
        Document document = Jsoup.parse(emailMessage.body);
        // Every table in the mail is read, and all their rows go into one list.
        Elements tables = document.select("table");
        Elements rows, cols;

        List<TopupMail> recharges = new ArrayList<>();
        TopupMail topupMail = null;

        // The signed-in user's name, when given, takes the place of the passed email for every
        // row.
        String _email = email;
        if (user != null) {
            _email = user.getUsername();
        }
        // Rows from all tables are gathered before anything is stored.
        for (Element element : tables) {
            // Selects every tr inside the table element.
            rows = element.select("tr");

            // Starts at index 1 to skip the header row.
            for (int i = 1; i < rows.size(); i++) {
                topupMail = new TopupMail();
                // Cells are read by position: 0 date, 1 offer name, 2 destination, 3 transaction
                // id, 4 status, 5 message; a short row leaves the later fields unset.
                cols = rows.get(i).select("td");
                for (int j = 0; j < cols.size(); j++) {

                    // Cells past index 5 fall through the switch and are ignored.
                    switch (j) {
                        case 0:
                            // The date cell is read with the "MM/dd/yyyy hh:mm:ss aa" pattern and
                            // passed through Utils.utcToLocal.
                            Date date = Utils.utcToLocal("MM/dd/yyyy hh:mm:ss aa", "yyyy-MM-dd HH:mm:ss", cols.get(0).text().trim());
                            if (date != null) {
                                topupMail.receivedDate = date;
                            } else {
                                // When the cell cannot be read, the mail's own date is formatted
                                // and passed through the same Utils.utcToLocal call.
                                topupMail.receivedDate = Utils.utcToLocal("MM/dd/yyyy hh:mm:ss aa", "yyyy-MM-dd HH:mm:ss", DateFormat.format("yyyy-MM-dd HH:mm:ss", emailMessage.date).toString());
                            }
                            break;
                        case 1:
                            topupMail.offerName = cols.get(1).text().trim();
                            break;
                        case 2:
                            topupMail.destination = cols.get(2).text().trim();
                            break;
                        case 3:
                            topupMail.transactionId = cols.get(3).text().trim();

                            break;
                        case 4:
                            // A non-numeric status throws NumberFormatException, which is not
                            // caught here, so the whole mail is left unprocessed.
                            topupMail.status = Long.valueOf(cols.get(4).text().trim());

                            break;
                        case 5:
                            topupMail.message = cols.get(5).text().trim();
                            break;
                    }
                }
                // Every row gets the same user name.
                topupMail.userName = _email;

                // The credit is the text of the first <b> element in the whole document, read
                // again for each row.
                Element credit = document.select("b").first();
                try {
                    // A non-numeric credit is skipped and the row keeps TopupMail's default
                    // credit.
                    topupMail.credit = Long.valueOf(credit.text());
                    // The credit is handed to Utils.setCredit for each row, the same value each
                    // time.
                    Utils.setCredit(this.context, topupMail.credit);
                } catch (NumberFormatException e) {

                }

                // The row is added whether or not its cells were all present.
                recharges.add(topupMail);
            }

            // Logs the list built so far after each table.
            Gson gson = new Gson();
            Log.e(ApplicationController.class.getName(), "Body: " + gson.toJson(recharges));
            Log.e(ApplicationController.class.getName(), "Total Body: " + recharges.size());
        }

        // Rows are stored before the mail itself, so a failure while storing rows leaves the mail
        // unsaved.
        this.upTopups(recharges, user);
        // addMail stores the message with the seconds-based id described above.
        this.addMail(emailMessage);
    }

    @Override
    public void OnMailReportRecharge(EmailMessage emailMessage, String email, IUser user) {
        // Parses a recharge-report mail: an h4 summary with total, successful and credit counts,
        // then the rows of the first table, which are stored through upTopups before the credit is
        // saved.
        Log.e(MainActivity.class.getName(), "########### Reporte de Recargas ###########");

        // The rows from this mail are parsed the same way as in OnMailRecharge, but dates are read
        // without the UTC conversion.
        Document document = Jsoup.parse(emailMessage.body);
        String _email = email;
        if (user != null) {
            _email = user.getUsername();
        }

        // The report is read from the first h4 element.
        Element h4 = document.select("h4").first();
        Log.e(ApplicationController.class.getName(), "H4: " + h4.text());
        // The h4 text is split on "/" into labelled parts: "Total: 5 / Exitosas: 4 / Crédito: 120"
        // gives total 5, exitosas 4 and credito 120.
        String[] tokenH4 = h4.text().split("/");
        HashMap<String, Long> summary = new HashMap<>();
        // Each part is checked for "Total" first, then "Exitosas", then "Crédito", and only the
        // first label found counts.
        for (String tk : tokenH4) {
            if (tk.contains("Total")) {
                String[] pr = tk.split("Total:");
                // The number after the last "Total:" is trimmed and read as a Long; a non-numeric
                // value throws and ends processing of the whole mail.
                summary.put("total", Long.valueOf(pr[pr.length - 1].trim()));
            } else {
                if (tk.contains("Exitosas")) {
                    String[] pr = tk.split("Exitosas:");
                    summary.put("exitosas", Long.valueOf(pr[pr.length - 1].trim()));
                } else {
                    if (tk.contains("Crédito")) {
                        String[] pr = tk.split("Crédito:");
                        summary.put("credito", Long.valueOf(pr[pr.length - 1].trim()));
                    }
                }
            }
        }
        // The parsed summary is logged as JSON.
        Log.e(ApplicationController.class.getName(), "Summary: " + new JSONObject(summary).toString());

        Elements tables = document.select("table");
        Elements rows, cols;

        List<TopupMail> recharges = new ArrayList<>();
        TopupMail topupMail = null;

        // Only the first table is read, unlike OnMailRecharge, which reads them all.
        rows = tables.get(0).select("tr");

        // Starts at index 1 to skip the header row.
        for (int i = 1; i < rows.size(); i++) {
            topupMail = new TopupMail();
            cols = rows.get(i).select("td");
            for (int j = 0; j < cols.size(); j++) {

                switch (j) {
                    case 0:
                        // Reads the date cell with the same pattern but through
                        // Utils.convertStringToDate, with no UTC conversion.
                        Date date = Utils.convertStringToDate(cols.get(0).text().trim(), "MM/dd/yyyy hh:mm:ss aa");
                        Log.e(ApplicationController.class.getName(), "OnMailReportRecharge: " + date);
                        if (date != null) {
                            topupMail.receivedDate = date;
                        } else {
                            // When the cell cannot be read, the mail's date goes through
                            // Utils.utcToLocal as in OnMailRecharge.
                            topupMail.receivedDate = Utils.utcToLocal("MM/dd/yyyy hh:mm:ss aa", "yyyy-MM-dd HH:mm:ss", DateFormat.format("yyyy-MM-dd HH:mm:ss", emailMessage.date).toString());
                        }
                        break;
                    case 1:
                        topupMail.offerName = cols.get(1).text().trim();
                        break;
                    case 2:
                        topupMail.destination = cols.get(2).text().trim();
                        break;
                    case 3:
                        topupMail.transactionId = cols.get(3).text().trim();

                        break;
                    case 4:
                        topupMail.status = Long.valueOf(cols.get(4).text().trim());

                        break;
                    case 5:
                        topupMail.message = cols.get(5).text().trim();
                        break;
                }
            }
            topupMail.userName = _email;
            // Every row carries the summary credit, or 0 when the h4 had no credit part.
            topupMail.credit = Long.valueOf(summary.containsKey("credito") ? summary.get("credito").toString() : "0");

            recharges.add(topupMail);
        }

        Gson gson = new Gson();
        Log.e(ApplicationController.class.getName(), "Body: " + gson.toJson(recharges));
        Log.e(ApplicationController.class.getName(), "Total Body: " + recharges.size());
        Log.e(ApplicationController.class.getName(), "########### Reporte de Recargas ###########");
        // Rows are merged first; upTopups also writes the row credit onto a given user.
        this.upTopups(recharges, user);
        // The credit is handed to Utils.setCredit once for the whole report, with 0 when absent.
        Utils.setCredit(this.context, Long.valueOf(summary.containsKey("credito") ? summary.get("credito").toString() : "0"));
        // The mail is saved last, after the rows and the credit.
        this.addMail(emailMessage);
    }
    //</editor-fold>

    @Override
    public List<ETopups> getTopupsByChildren(String username, Date initial, Date end) {
        // Both bounds are exclusive here (gt and lt), unlike the inclusive ranges elsewhere: a
        // recharge created exactly at initial or end is left out.
        return this.daoSession.getETopupsDao().queryBuilder()
                .where(ETopupsDao.Properties.UserName.eq(username),
                        ETopupsDao.Properties.Created.gt(initial),
                        ETopupsDao.Properties.Created.lt(end))
                .orderDesc(ETopupsDao.Properties.Created)
                .list();
    }

    @Override
    public EChildren getChildrenById(String id) {
        // Looks up a child by id; null when absent.
        return this.daoSession.getEChildrenDao().queryBuilder()
                .where(EChildrenDao.Properties.Id.eq(id))
                .unique();
    }

    @Override
    public void resetAppData() {
        // Clears children, summaries, recharges, tag mappings and mails; users, offers, tags and
        // recharge history are kept.
        this.daoSession.getEChildrenDao().deleteAll();
        this.daoSession.getESummaryDao().deleteAll();
        this.daoSession.getETopupsDao().deleteAll();
        this.daoSession.getETopupByTagTempDao().deleteAll();
        this.daoSession.getEMailsDao().deleteAll();

        // Clears the entity cache so objects loaded before the delete are not returned by later
        // queries.
        this.cacheClear();
    }

    @Override
    public void addTopupRelationshipTag(String destination, String tagName) {
        // Checks whether this exact destination-and-tag pair is already stored; if so, nothing
        // changes.
        ETopupByTagTemp _eTopupByTagTemp = this.daoSession
                .getETopupByTagTempDao()
                .queryBuilder()
                .where(ETopupByTagTempDao.Properties.Destination.eq(destination),
                        ETopupByTagTempDao.Properties.TagName.eq(tagName)).unique();

        // Otherwise every mapping for the destination is removed and one new mapping to this tag
        // is inserted, leaving at most one row per destination.
        if (_eTopupByTagTemp == null) {
            ETag eTag = this.getTagByName(tagName);

            // Loads all current mappings for the destination, whatever their tag.
            List<ETopupByTagTemp> list = this.daoSession
                    .getETopupByTagTempDao()
                    .queryBuilder()
                    .where(ETopupByTagTempDao.Properties.Destination.eq(destination)).list();
            // One delete per old mapping.
            for (ETopupByTagTemp etop : list) {
                this.daoSession.getETopupByTagTempDao().delete(etop);
            }

            // The tag is resolved by name so the row stores both the tag's id and its name.
            _eTopupByTagTemp = new ETopupByTagTemp();
            _eTopupByTagTemp.setTagName(eTag.getName());
            _eTopupByTagTemp.setTagId(eTag.getId());
            _eTopupByTagTemp.setDestination(destination);

            // The new mapping is inserted after the old ones are gone, so the unique lookup in
            // getTopupByTagTemp finds exactly this row.
            this.daoSession.getETopupByTagTempDao().insert(_eTopupByTagTemp);
        }
    }

    @Override
    public void addTopupHistory(ETopupHistory eTopupHistory) {
        // A plain insert; isRechargeCurrentDate reads these rows for the 24-hour check.
        this.daoSession.getETopupHistoryDao().insert(eTopupHistory);
    }

    @Override
    public List<ETopupByTagTemp> getAllETopupByTag() {
        // Returns every destination-to-tag mapping.
        return this.daoSession.getETopupByTagTempDao().loadAll();
    }

    @Override
    public ETopupByTagTemp getTopupByTagTemp(String destination) {
        // Exact destination match; unique() throws if two mappings share a destination, which the
        // upsert paths avoid by updating in place.
        return this.daoSession.getETopupByTagTempDao()
                .queryBuilder()
                .where(ETopupByTagTempDao.Properties.Destination.eq(destination))
                .unique();
    }

    @Override
    public List<ETopupHistory> getTopupHistory(String email) {
        // History rows for one exact UserName, newest first.
        return this.daoSession.getETopupHistoryDao().queryBuilder()
                .where(ETopupHistoryDao.Properties.UserName.eq(email))
                .orderDesc(ETopupHistoryDao.Properties.Created)
                .list();
    }

    @Override
    public List<ETopups> topups(List<Long> listIds) {
        // Same StoreId filter as getTopupsByIds, run through build() first; the results are the
        // same.
        return this.daoSession.getETopupsDao()
                .queryBuilder()
                .where(ETopupsDao.Properties.StoreId.in(listIds))
                .build()
                .list();
    }
}
