/*
 * Looks up the eight login-screen views by id inside a source view and stores them in
 * LoginActivity's fields; unbind later sets them all back to null. By default the source is the
 * window's decor view. A missing id or a view of the wrong type makes findRequiredViewAsType
 * throw, naming the field. unbind works only once: after it, target is null and a second call
 * throws IllegalStateException.
 */
package com.zalmerel.topup.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.widget.ProgressBarV3;

/**
 * Binds LoginActivity's form, buttons and progress bar from activity_login and clears them in unbind.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as already cleared.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // found from it; the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The quoted text appears only in the exception raised when the id is missing or the view is
    // not an EditText.
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.editUserName, "field 'editUserName'", EditText.class);
    target.labelUserName = Utils.findRequiredViewAsType(source, R.id.labelUserName, "field 'labelUserName'", TextInputLayout.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.editPassword, "field 'editPassword'", EditText.class);
    target.labelPassword = Utils.findRequiredViewAsType(source, R.id.labelPassword, "field 'labelPassword'", TextInputLayout.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.forgotPassword, "field 'forgotPassword'", TextView.class);
    target.progressbarV3 = Utils.findRequiredViewAsType(source, R.id.progressbarV3, "field 'progressbarV3'", ProgressBarV3.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call fails at the check above.
    this.target = null;

    target.editUserName = null;
    target.labelUserName = null;
    target.editPassword = null;
    target.labelPassword = null;
    target.btnLogin = null;
    target.forgotPassword = null;
    target.progressbarV3 = null;
    target.btnRegister = null;
  }
}
