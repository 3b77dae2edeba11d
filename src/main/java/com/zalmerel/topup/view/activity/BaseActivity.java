/*
 * Base for the app's activities: it wraps the context for Calligraphy fonts, makes the window
 * full-screen without a title, and copies the application's controllers into protected fields for
 * subclasses. It keeps one progress dialog, toast and snackbar reference each, and every show call
 * first closes the one already showing. onDestroy clears any toast or snackbar that is left.
 */
package com.zalmerel.topup.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IConnectivityController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.ISecurityController;
import com.zalmerel.topup.logic.impl.ISystemController;
import com.zalmerel.topup.view.widget.ProgressBarDialogV2;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     *
     * Aliases para el base
     * */

    protected  BaseApplication baseApplication = null;
    /**
     * The controller fields are all filled in onCreate from the static controller manager, so they
     * stay null until super.onCreate has run.
     */
    protected IControllerManager controllerManager = null;
    protected IApplicationController applicationController = null;
    protected IFileController fileController = null;
    protected ISecurityController securityController = null;
    protected IConnectivityController connectivityController = null;
    protected ISystemController systemController = null;

    private ProgressBarDialogV2 progressDialog = null;
    private Snackbar snackbar;
    private Toast toast;
    /**
     * Lock-pattern view; this class never assigns it, and subclasses such as LoginActivity do.
     */
    protected PatternView mPatternView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before any content is set, which is why subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        baseApplication = (BaseApplication) getApplication();
        controllerManager = BaseApplication.getControllerManager();
        applicationController = BaseApplication.getControllerManager().getApplicationController();
        fileController = BaseApplication.getControllerManager().getFileController();
        securityController = BaseApplication.getControllerManager().getSecurityController();
        connectivityController = BaseApplication.getControllerManager().getConnectionController();
        systemController = BaseApplication.getControllerManager().getSystemController();
    }

    protected void showProgressBar(String title){

        // The dialog instance is reused until dismissProgressBar clears it.
        if(progressDialog == null){
            progressDialog = new ProgressBarDialogV2();
        }

        progressDialog.setMessage(title);
        progressDialog.setCancelable(false);
        // It is not cancelable, so only dismissProgressBar closes it.
        progressDialog.show(getSupportFragmentManager(), "FullScreenDialog");
    }

    protected void dismissProgressBar(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Cancelling first stops messages from queuing, so a new message replaces the one on screen at
     * once.
     */
    protected void showToast(String aMessage){
        cancelCurrentToast();

        toast = Toast.makeText(this,aMessage,Toast.LENGTH_LONG);
        toast.show();
    }

    protected void cancelCurrentToast(){
        // This only cancels; the field keeps pointing at the old toast until showToast replaces
        // it.
        if (toast != null)
            toast.cancel();
    }

    protected void showSnackbar(View view,String aMessage){
        cancelCurrentSnackbar();

        snackbar = Snackbar.make(view,aMessage,Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Works like showSnackbar but adds one action button whose click runs onClickListener.
     */
    protected void showSnackbarListener(View view,String aMessage,String aActionTitle,View.OnClickListener onClickListener){
        cancelCurrentSnackbar();

        snackbar = Snackbar.make(view,aMessage,Snackbar.LENGTH_LONG);
        snackbar.setAction(aActionTitle,onClickListener);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    protected void cancelCurrentSnackbar(){
        if (snackbar != null)
            snackbar.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Anything still on screen is removed so it does not outlive the activity.
        if (toast != null)
            toast.cancel();

        if (snackbar != null)
            snackbar.dismiss();
    }

    /**
     * Delegates to the application's resetSession and returns its result unchanged.
     */
    protected Boolean closedSession(){
        return baseApplication.resetSession();
    }
}
