/*
 * Fills the view fields of a NewAccountActivity from a view tree and clears them again, under
 * ButterKnife's Unbinder contract. The one-argument constructor takes the activity's decor view
 * and delegates to the two-argument one. That constructor assigns each field by id through
 * findRequiredViewAsType, which throws when the view is absent or of another type. unbind nulls
 * every field it set along with the stored target, so it works once; a second call throws
 * IllegalStateException.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class NewAccountActivity_ViewBinding implements Unbinder {
  private NewAccountActivity target;

  @UiThread
  public NewAccountActivity_ViewBinding(NewAccountActivity target) {
    // The decor view is the window's root, so every id from the content layout can be found
    // beneath it. This needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAccountActivity_ViewBinding(NewAccountActivity target, View source) {
    // The target is kept so that unbind can reach the same fields later.
    this.target = target;

    // The quoted description names the field in the exception message when the lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
    target.ciEdit = Utils.findRequiredViewAsType(source, R.id.ciEdit, "field 'ciEdit'", EditText.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phoneEdit, "field 'phoneEdit'", EditText.class);
    target.addressEdit = Utils.findRequiredViewAsType(source, R.id.addressEdit, "field 'addressEdit'", EditText.class);
    target.emailEditToParent = Utils.findRequiredViewAsType(source, R.id.emailEditToParent, "field 'emailEditToParent'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.emailConfirmEdit = Utils.findRequiredViewAsType(source, R.id.emailConfirmEdit, "field 'emailConfirmEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.passwordConfirmEdit = Utils.findRequiredViewAsType(source, R.id.passwordConfirmEdit, "field 'passwordConfirmEdit'", EditText.class);
    target.initialCreditEdit = Utils.findRequiredViewAsType(source, R.id.initialCreditEdit, "field 'initialCreditEdit'", EditText.class);
    target.nickNameEdit = Utils.findRequiredViewAsType(source, R.id.nickNameEdit, "field 'nickNameEdit'", EditText.class);
    target.emailTokenEdit = Utils.findRequiredViewAsType(source, R.id.emailTokenEdit, "field 'emailTokenEdit'", EditText.class);
    target.creationChild = Utils.findRequiredViewAsType(source, R.id.creationChild, "field 'creationChild'", CheckBox.class);
    target.btnAddAccount = Utils.findRequiredViewAsType(source, R.id.btnAddAccount, "field 'btnAddAccount'", Button.class);
    // Error labels are bound in a different order from the fields, which has no effect because
    // each lookup is independent.
    target.passwordConfirmEditError = Utils.findRequiredViewAsType(source, R.id.passwordConfirmEditError, "field 'passwordConfirmEditError'", TextView.class);
    target.passwordEditError = Utils.findRequiredViewAsType(source, R.id.passwordEditError, "field 'passwordEditError'", TextView.class);
    target.emailConfirmEditError = Utils.findRequiredViewAsType(source, R.id.emailConfirmEditError, "field 'emailConfirmEditError'", TextView.class);
    target.emailEditError = Utils.findRequiredViewAsType(source, R.id.emailEditError, "field 'emailEditError'", TextView.class);
    target.emailEditErrorToParent = Utils.findRequiredViewAsType(source, R.id.emailEditErrorToParent, "field 'emailEditErrorToParent'", TextView.class);
    target.addressEditError = Utils.findRequiredViewAsType(source, R.id.addressEditError, "field 'addressEditError'", TextView.class);
    target.phoneEditError = Utils.findRequiredViewAsType(source, R.id.phoneEditError, "field 'phoneEditError'", TextView.class);
    target.ciEditError = Utils.findRequiredViewAsType(source, R.id.ciEditError, "field 'ciEditError'", TextView.class);
    target.nameEditError = Utils.findRequiredViewAsType(source, R.id.nameEditError, "field 'nameEditError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAccountActivity target = this.target;
    // A null target means unbind already ran, so repeated calls fail instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields so that this instance no longer refers to the
    // activity.
    this.target = null;

    // Nulling each field drops the activity's references to the bound views.
    target.toolbar = null;
    target.nameEdit = null;
    target.ciEdit = null;
    target.phoneEdit = null;
    target.addressEdit = null;
    target.emailEditToParent = null;
    target.emailEdit = null;
    target.emailConfirmEdit = null;
    target.passwordEdit = null;
    target.passwordConfirmEdit = null;
    target.initialCreditEdit = null;
    target.nickNameEdit = null;
    target.emailTokenEdit = null;
    target.creationChild = null;
    target.btnAddAccount = null;
    target.passwordConfirmEditError = null;
    target.passwordEditError = null;
    target.emailConfirmEditError = null;
    target.emailEditError = null;
    target.emailEditErrorToParent = null;
    target.addressEditError = null;
    target.phoneEditError = null;
    target.ciEditError = null;
    target.nameEditError = null;
  }
}
