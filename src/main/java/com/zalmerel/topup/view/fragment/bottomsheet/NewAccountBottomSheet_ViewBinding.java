/*
 * Binds each annotated view field of NewAccountBottomSheet to its view in a given layout, and
 * later clears those fields. The constructor looks up every id in the source view and casts it to
 * the field's type. A missing id or a wrong type therefore fails at bind time, before setupDialog
 * wires any listener. unbind sets the same fields to null and may run only once; a second call
 * throws IllegalStateException.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class NewAccountBottomSheet_ViewBinding implements Unbinder {
  /**
   * Held until unbind so that it can clear the fields. It is set to null there, which marks this
   * binding as cleared.
   */
  private NewAccountBottomSheet target;

  /**
   * ButterKnife.bind in setupDialog creates this binding with the inflated content view as source.
   * Each lookup is independent, and its message names the field, so a failed lookup points
   * straight to the field concerned.
   */
  @UiThread
  public NewAccountBottomSheet_ViewBinding(NewAccountBottomSheet target, View source) {
    this.target = target;

    // The layout must hold btnAddAccount as a Button. Every following line applies the same rule
    // with its own id and type, including the form sections that initView hides in edit mode.
    target.btnAddAccount = Utils.findRequiredViewAsType(source, R.id.btnAddAccount, "field 'btnAddAccount'", Button.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
    target.nameEditError = Utils.findRequiredViewAsType(source, R.id.nameEditError, "field 'nameEditError'", TextView.class);
    target.ciEdit = Utils.findRequiredViewAsType(source, R.id.ciEdit, "field 'ciEdit'", EditText.class);
    target.ciEditError = Utils.findRequiredViewAsType(source, R.id.ciEditError, "field 'ciEditError'", TextView.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phoneEdit, "field 'phoneEdit'", EditText.class);
    target.phoneEditError = Utils.findRequiredViewAsType(source, R.id.phoneEditError, "field 'phoneEditError'", TextView.class);
    target.addressEdit = Utils.findRequiredViewAsType(source, R.id.addressEdit, "field 'addressEdit'", EditText.class);
    target.addressEditError = Utils.findRequiredViewAsType(source, R.id.addressEditError, "field 'addressEditError'", TextView.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.emailEditError = Utils.findRequiredViewAsType(source, R.id.emailEditError, "field 'emailEditError'", TextView.class);
    target.emailConfirmEdit = Utils.findRequiredViewAsType(source, R.id.emailConfirmEdit, "field 'emailConfirmEdit'", EditText.class);
    target.emailConfirmEditError = Utils.findRequiredViewAsType(source, R.id.emailConfirmEditError, "field 'emailConfirmEditError'", TextView.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.passwordEditError = Utils.findRequiredViewAsType(source, R.id.passwordEditError, "field 'passwordEditError'", TextView.class);
    target.passwordConfirmEdit = Utils.findRequiredViewAsType(source, R.id.passwordConfirmEdit, "field 'passwordConfirmEdit'", EditText.class);
    target.passwordConfirmEditError = Utils.findRequiredViewAsType(source, R.id.passwordConfirmEditError, "field 'passwordConfirmEditError'", TextView.class);
    target.initialCreditEdit = Utils.findRequiredViewAsType(source, R.id.initialCreditEdit, "field 'initialCreditEdit'", EditText.class);
    target.nickNameEdit = Utils.findRequiredViewAsType(source, R.id.nickNameEdit, "field 'nickNameEdit'", EditText.class);
    target.emailTokenEdit = Utils.findRequiredViewAsType(source, R.id.emailTokenEdit, "field 'emailTokenEdit'", EditText.class);
    target.btnShowPasswordText = Utils.findRequiredViewAsType(source, R.id.btnShowPasswordText, "field 'btnShowPasswordText'", RelativeLayout.class);
    target.btnShowPasswordConfirmText = Utils.findRequiredViewAsType(source, R.id.btnShowPasswordConfirmText, "field 'btnShowPasswordConfirmText'", RelativeLayout.class);
    target.creationChild = Utils.findRequiredViewAsType(source, R.id.creationChild, "field 'creationChild'", CheckBox.class);
    target.formEmailToken = Utils.findRequiredViewAsType(source, R.id.formEmailToken, "field 'formEmailToken'", LinearLayout.class);
    target.formCredit = Utils.findRequiredViewAsType(source, R.id.formCredit, "field 'formCredit'", LinearLayout.class);
    target.formPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.formPasswordConfirm, "field 'formPasswordConfirm'", LinearLayout.class);
    target.formPassword = Utils.findRequiredViewAsType(source, R.id.formPassword, "field 'formPassword'", LinearLayout.class);
    target.formEmail = Utils.findRequiredViewAsType(source, R.id.formEmail, "field 'formEmail'", LinearLayout.class);
    target.titleForm = Utils.findRequiredViewAsType(source, R.id.titleForm, "field 'titleForm'", TextView.class);
  }

  /**
   * Clears target first, so a repeated call hits the null check and throws instead of clearing
   * twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewAccountBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields as the constructor, in the same order. A field added to one list must
    // also be added to the other. Afterwards the fragment's view fields stay null until it is
    // bound again.
    target.btnAddAccount = null;
    target.nameEdit = null;
    target.nameEditError = null;
    target.ciEdit = null;
    target.ciEditError = null;
    target.phoneEdit = null;
    target.phoneEditError = null;
    target.addressEdit = null;
    target.addressEditError = null;
    target.emailEdit = null;
    target.emailEditError = null;
    target.emailConfirmEdit = null;
    target.emailConfirmEditError = null;
    target.passwordEdit = null;
    target.passwordEditError = null;
    target.passwordConfirmEdit = null;
    target.passwordConfirmEditError = null;
    target.initialCreditEdit = null;
    target.nickNameEdit = null;
    target.emailTokenEdit = null;
    target.btnShowPasswordText = null;
    target.btnShowPasswordConfirmText = null;
    target.creationChild = null;
    target.formEmailToken = null;
    target.formCredit = null;
    target.formPasswordConfirm = null;
    target.formPassword = null;
    target.formEmail = null;
    target.titleForm = null;
  }
}
