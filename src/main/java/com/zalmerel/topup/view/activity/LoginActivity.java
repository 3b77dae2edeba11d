/*
 * Login screen: validates an email and password, signs in through the application controller, and
 * on success opens MainActivity as a fresh task. It also offers password recovery through a
 * dialog, a link to registration, and a lock-pattern overlay. onPause starts the application's
 * transition timer, and onResume checks wasInBackground before stopping it, showing the overlay
 * when a pattern is saved. While a request runs, the inputs are disabled and the inline progress
 * bar shows, and the callback restores both whatever the outcome.
 */
package com.zalmerel.topup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.view.activity.recharge.NewAccountActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.widget.ForgotPasswordDialog;
import com.zalmerel.topup.view.widget.ProgressBarV3;

import java.util.List;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.editUserName)
    EditText editUserName;
    @BindView(R.id.labelUserName)
    TextInputLayout labelUserName;
    @BindView(R.id.editPassword)
    EditText editPassword;
    @BindView(R.id.labelPassword)
    TextInputLayout labelPassword;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.forgotPassword)
    TextView forgotPassword;
    @BindView(R.id.progressbarV3)
    ProgressBarV3 progressbarV3;
    @BindView(R.id.btnRegister)
    Button btnRegister;

    /**
     * Checks run in order and stop at the first failure: empty user name, then empty password,
     * then email format. For example, user name abc with any password gets the invalid_mail toast,
     * and no request is sent.
     */
    private View.OnClickListener onClickLogin = v -> {
        if (editUserName.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.username_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (editPassword.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.password_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(editUserName.getText().toString()).matches()) {
            Toast.makeText(LoginActivity.this, R.string.invalid_mail, Toast.LENGTH_LONG).show();
            return;
        }

        // Inputs stay disabled until the service answers, so a second tap cannot start another
        // login.
        btnLogin.setEnabled(false);
        forgotPassword.setEnabled(false);
        editUserName.setEnabled(false);
        editPassword.setEnabled(false);

        OnSetVisibilityProgressBarV3(getString(R.string.login), true);
        // Login uses the 20000 timeout. The callback sets the same value again, which also undoes
        // the larger value that forgotPassword uses.
        controllerManager.getConnectionController().setTimeOut(20000);
        applicationController.loginService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            OnSetVisibilityProgressBarV3("", false);
            btnLogin.setEnabled(true);
            forgotPassword.setEnabled(true);
            editUserName.setEnabled(true);
            editPassword.setEnabled(true);

            if (success) {
                Log.e(LoginActivity.class.getName(), result.get("message").toString());
                // The session is reloaded and the REQUEST_BY_NAUTA preference reset to false
                // before leaving the screen.
                baseApplication.reloadSession();
                Preferences.saveBooleanPreference(this, "REQUEST_BY_NAUTA", false);
                Intent i = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and anything under it from the
                // back stack, so back does not return to login.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else {
                showSnackbar(btnLogin, getString(R.string.user_or_password_invalid));
                Log.e(LoginActivity.class.getName(), result.get("message").toString());
            }

        }, editUserName.getText().toString(), editPassword.getText().toString());

    };

    /**
     * The dialog hands the entered email to forgotPassword, and this activity does not validate
     * it.
     */
    private View.OnClickListener onClickForgotPassword = v -> {
        ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(LoginActivity.this, R.style.MyDialogTheme);
        forgotPasswordDialog.addForgotPasswordListener(email -> forgotPassword(email));
        forgotPasswordDialog.show();
    };

    /**
     * Clears the drawn pattern; it is posted with a short delay after each detection.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };

    private PatternView.OnPatternListener patternLockListener = new PatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending clear, so the cells being drawn are not wiped
            // mid-stroke.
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
            // A correct pattern hides the overlay, which is the pattern view's parent. A wrong one
            // shows a toast and marks the pattern Wrong. In both cases the pattern is cleared 100
            // ms later.
            if (PatternLockUtils.isPatternCorrect(pattern, LoginActivity.this)) {
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
                postClearPatternRunnable();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.pl_wrong_pattern), Toast.LENGTH_LONG).show();
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            }
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent ii = new Intent(LoginActivity.this, NewAccountActivity.class);
            startActivity(ii);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(LoginActivity.this);

        btnLogin.setOnClickListener(onClickLogin);
        forgotPassword.setOnClickListener(onClickForgotPassword);
        // mPatternView is a BaseActivity field, so it is looked up by hand here instead of being
        // bound with the other views.
        mPatternView = findViewById(R.id.patternView);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(patternLockListener);


        //Progress Bar
        progressbarV3.readLoadLayout(R.layout.progressbar_v31);

        //register button
        btnRegister.setOnClickListener(registerClickListener);
    }


    /**
     * Shows or hides the inline progress bar and sets its title; the login callback passes an
     * empty title when hiding.
     */
    private void OnSetVisibilityProgressBarV3(String title, boolean value) {

        progressbarV3.setVisibility(value ? View.VISIBLE : View.GONE);
        progressbarV3.setTitle(title);
    }

    private void forgotPassword(String email) {
        showProgressBar(getString(R.string.progressbar_title_forgot_password));
        // Recovery uses a timeout ten times the login one (200000 versus 20000) and restores 20000
        // when the service answers, success or not.
        controllerManager.getConnectionController().setTimeOut(200000);
        applicationController.forgotPasswordService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();
            if (success) {
                // On success the server's own message is shown; on failure a fixed retry text is
                // shown.
                showSnackbar(btnLogin, result.get("message").toString());
            } else {
                showSnackbar(btnLogin, getString(R.string.ups_try_agin));
            }
        }, email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show the pattern lock screen when returning from background
        BaseApplication myApp = ((BaseApplication)getApplication());
        // The overlay only changes after a return from background; on other resumes it keeps
        // whatever visibility it had.
        if (myApp.wasInBackground){
            if(PatternLockUtils.hasPattern(this)){
                ((View) mPatternView.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((View) mPatternView.getParent()).setVisibility(View.GONE);
            }
        }
        myApp.stopActivityTransitionTimer();
        Log.e("Resumen", "Runner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication)this.getApplication()).startActivityTransitionTimer();
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Removing first means at most one clear is ever pending on the view.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 100);
    }

    /**
     * Returning false keeps the pattern visible while it is drawn; subclasses may override this.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }
}
