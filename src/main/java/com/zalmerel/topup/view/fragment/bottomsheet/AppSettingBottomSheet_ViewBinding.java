/*
 * Connects each bound field of AppSettingBottomSheet to its view in an inflated layout and later
 * clears them again. The constructor looks up every id in the source view and casts it to the
 * field's type. unbind detaches the target and sets every field back to null, and it can run only
 * once per binding instance.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/**
 * Holds the fragment only between construction and unbind. A null target marks the binding as
 * already cleared.
 */
public class AppSettingBottomSheet_ViewBinding implements Unbinder {
  private AppSettingBottomSheet target;

  /**
   * Must run on the UI thread. Each lookup stops with an exception when the id is missing from the
   * source view or the view is not of the expected class; the quoted field name is used in that
   * exception's message.
   */
  @UiThread
  public AppSettingBottomSheet_ViewBinding(AppSettingBottomSheet target, View source) {
    this.target = target;

    // The order of assignment matches the field order in the fragment; all 30 bound fields are set
    // here and nowhere else.
    target.btnApkSetting = Utils.findRequiredViewAsType(source, R.id.btnApkSetting, "field 'btnApkSetting'", LinearLayout.class);
    target.txtUpdateVersion = Utils.findRequiredViewAsType(source, R.id.txtUpdateVersion, "field 'txtUpdateVersion'", TextView.class);
    target.btnAboutApp = Utils.findRequiredViewAsType(source, R.id.btnAboutApp, "field 'btnAboutApp'", LinearLayout.class);
    target.btnActionRequestWifiAndMobileDate = Utils.findRequiredViewAsType(source, R.id.btnActionRequestWifiAndMobileDate, "field 'btnActionRequestWifiAndMobileDate'", LinearLayout.class);
    target.radiobuttonWifiAndMobileData = Utils.findRequiredViewAsType(source, R.id.radiobuttonWifiAndMobileData, "field 'radiobuttonWifiAndMobileData'", RadioButton.class);
    target.btnActionRequestNauta = Utils.findRequiredViewAsType(source, R.id.btnActionRequestNauta, "field 'btnActionRequestNauta'", LinearLayout.class);
    target.radiobuttonNauta = Utils.findRequiredViewAsType(source, R.id.radiobuttonNauta, "field 'radiobuttonNauta'", RadioButton.class);
    target.layoutNauta = Utils.findRequiredViewAsType(source, R.id.layoutNauta, "field 'layoutNauta'", LinearLayout.class);
    target.swipeNauta = Utils.findRequiredViewAsType(source, R.id.swipeNauta, "field 'swipeNauta'", ImageView.class);
    target.layoutFrmNauta = Utils.findRequiredViewAsType(source, R.id.layoutFrmNauta, "field 'layoutFrmNauta'", LinearLayout.class);
    target.saveAccountNauta = Utils.findRequiredViewAsType(source, R.id.saveAccountNauta, "field 'saveAccountNauta'", Button.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.usernameEdit, "field 'usernameEdit'", EditText.class);
    target.usernameLabel = Utils.findRequiredViewAsType(source, R.id.usernameLabel, "field 'usernameLabel'", TextInputLayout.class);
    target.passwordLabel = Utils.findRequiredViewAsType(source, R.id.passwordLabel, "field 'passwordLabel'", TextInputLayout.class);
    target.btnTag = Utils.findRequiredViewAsType(source, R.id.btnTag, "field 'btnTag'", LinearLayout.class);
    target.btnOffer = Utils.findRequiredViewAsType(source, R.id.btnOffer, "field 'btnOffer'", LinearLayout.class);
    target.btnEditCloudMailing = Utils.findRequiredViewAsType(source, R.id.btnEditCloudMailing, "field 'btnEditCloudMailing'", RelativeLayout.class);
    target.toEdit = Utils.findRequiredViewAsType(source, R.id.toEdit, "field 'toEdit'", EditText.class);
    target.toLabel = Utils.findRequiredViewAsType(source, R.id.toLabel, "field 'toLabel'", TextInputLayout.class);
    target.emailTokenEdit = Utils.findRequiredViewAsType(source, R.id.emailTokenEdit, "field 'emailTokenEdit'", EditText.class);
    target.emailTokenLabel = Utils.findRequiredViewAsType(source, R.id.emailTokenLabel, "field 'emailTokenLabel'", TextInputLayout.class);
    target.layoutRetrieveAndDeleteNauta = Utils.findRequiredViewAsType(source, R.id.layoutRetrieveAndDeleteNauta, "field 'layoutRetrieveAndDeleteNauta'", LinearLayout.class);
    target.chbRetrieveAndDeleteNauta = Utils.findRequiredViewAsType(source, R.id.chbRetrieveAndDeleteNauta, "field 'chbRetrieveAndDeleteNauta'", CheckBox.class);
    target.btnResetAppData = Utils.findRequiredViewAsType(source, R.id.btnResetAppData, "field 'btnResetAppData'", LinearLayout.class);
    target.btnSecurityPatternLock = Utils.findRequiredViewAsType(source, R.id.btnSecurityPatternLock, "field 'btnSecurityPatternLock'", LinearLayout.class);
    target.textSecurityPatternLock = Utils.findRequiredViewAsType(source, R.id.textSecurityPatternLock, "field 'textSecurityPatternLock'", TextView.class);
    target.layoutUnreadMessages = Utils.findRequiredViewAsType(source, R.id.layoutUnreadMessages, "field 'layoutUnreadMessages'", LinearLayout.class);
    target.chbUnreadMessages = Utils.findRequiredViewAsType(source, R.id.chbUnreadMessages, "field 'chbUnreadMessages'", CheckBox.class);
    target.btnRetrieveAppLog = Utils.findRequiredViewAsType(source, R.id.btnRetrieveAppLog, "field 'btnRetrieveAppLog'", LinearLayout.class);
  }

  /**
   * Subclasses overriding this must call super so these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    AppSettingBottomSheet target = this.target;
    // A second unbind call finds the target already null and throws instead of clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // holds the fragment after this call.
    this.target = null;

    // Each of the 30 fields assigned in the constructor is set to null, so none of them keeps a
    // view alive after unbind. Any use of a bound field after this point sees null.
    target.btnApkSetting = null;
    target.txtUpdateVersion = null;
    target.btnAboutApp = null;
    target.btnActionRequestWifiAndMobileDate = null;
    target.radiobuttonWifiAndMobileData = null;
    target.btnActionRequestNauta = null;
    target.radiobuttonNauta = null;
    target.layoutNauta = null;
    target.swipeNauta = null;
    target.layoutFrmNauta = null;
    target.saveAccountNauta = null;
    target.passwordEdit = null;
    target.usernameEdit = null;
    target.usernameLabel = null;
    target.passwordLabel = null;
    target.btnTag = null;
    target.btnOffer = null;
    target.btnEditCloudMailing = null;
    target.toEdit = null;
    target.toLabel = null;
    target.emailTokenEdit = null;
    target.emailTokenLabel = null;
    target.layoutRetrieveAndDeleteNauta = null;
    target.chbRetrieveAndDeleteNauta = null;
    target.btnResetAppData = null;
    target.btnSecurityPatternLock = null;
    target.textSecurityPatternLock = null;
    target.layoutUnreadMessages = null;
    target.chbUnreadMessages = null;
    target.btnRetrieveAppLog = null;
  }
}
