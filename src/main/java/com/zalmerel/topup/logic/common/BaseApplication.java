/*
 * The application object builds the shared controller manager, restores the saved session,
 * configures fonts and the crash screen, and seeds first-run preferences. When no offers are
 * stored it starts OfferService, whose results come back on the main thread through a
 * NotificationReceiver and are shown as a system notification. It also keeps the current user
 * session, which other code can reload, close or switch, and a timer-based flag that marks the app
 * as backgrounded once a transition lasts longer than two seconds.
 */
package com.zalmerel.topup.logic.common;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.broadcast.NotificationReceiver;
import com.zalmerel.topup.logic.controller.ControllerManager;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.impl.IResultReceiverCallBack;
import com.zalmerel.topup.logic.service.OfferService;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.security.trycatch.CustomErrorActivity;
import com.zalmerel.topup.view.activity.SplashActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class BaseApplication extends Application {

    /**
     * Static so getControllerManager can hand it out without an application instance. It is null
     * until onCreate runs.
     */
    private static IControllerManager controllerManager = null;
    private IUser session = null;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    public boolean wasInBackground = false;
    /**
     * Delay in milliseconds after startActivityTransitionTimer before the app is treated as being
     * in the background.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * The order matters: the controller manager must exist before reloadSession and initServices,
     * because both call it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        controllerManager = ControllerManager.Instance(getBaseContext());
        reloadSession();
        // Fonts
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Roboto-Bold.ttf").setFontAttrId(R.attr.fontPath).build());

        CaocConfig.Builder.create()
                .enabled(true)
                .showErrorDetails(false)
                .showRestartButton(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .errorDrawable(R.drawable.ic_app_logo)
                .restartActivity(SplashActivity.class)
                .errorActivity(CustomErrorActivity.class)
                .eventListener(new CustomEventListener())
                .apply();
        initDefaults();
        initServices();
    }

    /**
     * Inicializa los parametros por defecto
     * que utiliza la aplicacion. Ademas
     * configura el identificador de la
     * aplicacion instalada
     */
    private void initDefaults(){
        // "DEFAULT_PREFERENCES" works as a run-once guard. It is written last, so the three
        // defaults are seeded only until one launch completes this block.
        if(!Preferences.getBooleanPreference(getApplicationContext(),"DEFAULT_PREFERENCES",false)){
            Preferences.saveBooleanPreference(getApplicationContext(),"RETRIEVE_AND_DELETE_NAUTA",false);
            Preferences.saveIntPreference(getApplicationContext(),"DEFAULT_RECHARGE",Utils.PHONE_RECHARGE);
            Preferences.saveBooleanPreference(getApplicationContext(),"UNREAD_MESSAGE",true);
            Preferences.saveBooleanPreference(getApplicationContext(),"DEFAULT_PREFERENCES",true);
        }

        // A random UUID is saved only when no id is stored yet, so the same id survives later
        // launches.
        final String APP_INSTALLED_ID = Preferences.getStringPreference(getApplicationContext(),"APP_INSTALLED_ID","");

        if(APP_INSTALLED_ID.isEmpty()){
            Preferences.saveStringPreference(getApplicationContext(),"APP_INSTALLED_ID", UUID.randomUUID().toString());
        }
    }

    /**
     * An empty stored "SESSION_ID" means no session. If a stored id no longer resolves to a
     * session, the id is cleared so the next launch does not look it up again.
     */
    public void reloadSession() {
        String session_id = Utils.getSessionId(getBaseContext());
        if (!session_id.isEmpty()) {
            session = controllerManager.getApplicationController().getSession(session_id);
            if (session == null) {
                Preferences.saveStringPreference(getBaseContext(), "SESSION_ID", "");
            }
            Log.e(BaseApplication.class.getName(), "Load Session");
        }else{
            Log.e(BaseApplication.class.getName(), "Not loaded Session");
        }
    }

    public static IControllerManager getControllerManager() {
        return controllerManager;
    }

    /**
     * Inicaliza los servicios en segundo plano
     */
    public void initServices() {
        // The service is started only when the stored offer group is empty. The receiver's Handler
        // is bound to the main looper, so its callbacks run on the UI thread.
        if (controllerManager.getApplicationController().getOfferGroup().isEmpty()) {
            NotificationReceiver<Bundle> mReceiver = new NotificationReceiver<Bundle>(new Handler(getMainLooper()));
            mReceiver.setReceiver(new NotificationResultReceiver(BaseApplication.this));
            Intent intent = new Intent(getApplicationContext(), OfferService.class);
            intent.putExtra("receiver", mReceiver);
            startService(intent);
        }
    }

    public IUser getSession() {
        return session;
    }

    /**
     * Returns true only when a session is held and the controller reports it closed. In that case
     * both the in-memory session and the stored id are cleared. Otherwise nothing changes and it
     * returns false.
     */
    public Boolean resetSession() {
        if (session != null) {
            boolean status = controllerManager.getApplicationController().closedSession(session.getId());
            if (status) {
                session = null;
                Preferences.saveStringPreference(getBaseContext(), "SESSION_ID", "");
                return true;
            }
        }
        return false;
    }

    /**
     * getId is called on the lookup result, so name must match an existing session. The new id is
     * persisted so reloadSession restores this session on the next launch.
     */
    public IUser switchSession(String name) {
        session = controllerManager.getApplicationController().getSession(name);
        Utils.setSessionId(session.getId(),BaseApplication.this);
        return session;
    }

    /**
     * Only logs each crash-screen event. It is static so it does not hold a reference to the
     * application.
     */
    private static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        @Override
        public void onLaunchErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onLaunchErrorActivity()");
        }

        @Override
        public void onRestartAppFromErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onRestartAppFromErrorActivity()");
        }

        @Override
        public void onCloseAppFromErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onCloseAppFromErrorActivity()");
        }
    }

    /**
     * Establece pintar una
     * notificacion en la bandeja
     * de entrada.
     *
     */
    public void onStartNotification(Class activity, boolean sound, boolean vibration, String msg, String sound_pref_key) {
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(getBaseContext(), activity);
        // Sets the Activity to start in a new, empty task
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        getBaseContext(),
                        (int) System.currentTimeMillis(),
                        notifyIntent,
                        0
                );

        // The PendingIntent's request code is the current time cast to int, which gives each
        // notification a distinct intent. On Android O and later a "channel_id" channel is created
        // before building.
        Notification n;
        // Android O and later require a channel, created here. Earlier versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            n = new Notification.Builder(getBaseContext(), "channel_id")
                    .setContentTitle(getBaseContext().getString(R.string.app_name))
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_app_logo)
                    .setContentIntent(notifyPendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            n = new Notification.Builder(getBaseContext())
                    .setContentTitle(getBaseContext().getString(R.string.app_name))
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_app_logo)
                    .setContentIntent(notifyPendingIntent)
                    .setAutoCancel(true)
                    .build();
        }
        // Sound and vibration are OR'ed into defaults after the build, so they apply on both API
        // branches.
        if (sound)
            n.defaults |= Notification.DEFAULT_SOUND;
        if (vibration)
            n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // The fixed id 501 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(501, n);
    }

    /**
     * Recibe el mensaje a ser mostrado
     * por la notificacion
     */
    private static class NotificationResultReceiver implements IResultReceiverCallBack<Bundle> {

        /**
         * A weak reference, so this callback, which is stored inside the receiver passed to the
         * service, does not keep the application object alive.
         */
        private WeakReference<BaseApplication> ref = null;

        public NotificationResultReceiver(BaseApplication context) {
            ref = new WeakReference<BaseApplication>(context);
        }

        @Override
        public void onSuccess(Bundle data) {
            Log.e("SendResultReceiver", data.getString("message"));
            // Expects the success Bundle to carry the text under "message", and opens
            // SplashActivity when tapped.
            ref.get().onStartNotification(SplashActivity.class, true, true, data.getString("message"), "");
        }

        @Override
        public void onError(Exception exception) {
            Log.e("SendResultReceiver", exception == null ? "null" : exception.toString());
        }
    }

    /**
     * Timer que diferencia si la
     * aplicacion esta en segundo
     * plano o primer plano despues
     * de transcurrido la cantidad de
     * tiempo especificado
     */

    public void startActivityTransitionTimer() {
        // Each call creates a new Timer. The task runs on the Timer's own thread, not the main
        // thread.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                BaseApplication.this.wasInBackground = true;
                Preferences.saveBooleanPreference(BaseApplication.this,"PROPERTIES_BACKGROUND_APP",BaseApplication.this.wasInBackground);
            }
        };

        // If stopActivityTransitionTimer runs within 2000 ms, the task is cancelled before it sets
        // the background flag.
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancels only the most recently started timer and task. Whether or not they had fired, the
     * flag is reset to false and persisted.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }
        this.wasInBackground = false;
        Preferences.saveBooleanPreference(this,"PROPERTIES_BACKGROUND_APP",this.wasInBackground);
    }
}
