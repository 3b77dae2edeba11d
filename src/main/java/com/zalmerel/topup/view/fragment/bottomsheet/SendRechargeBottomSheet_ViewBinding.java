/*
 * Connects the seven bound view fields of SendRechargeBottomSheet to views found by id under a
 * given root, and clears them again on unbind. The constructor does all the lookups at once.
 * unbind can succeed only once per binding.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class SendRechargeBottomSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private SendRechargeBottomSheet target;

  @UiThread
  public SendRechargeBottomSheet_ViewBinding(SendRechargeBottomSheet target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.textOfferName = Utils.findRequiredViewAsType(source, R.id.textOfferName, "field 'textOfferName'", TextView.class);
    target.textMessageRecharge = Utils.findRequiredViewAsType(source, R.id.textMessageRecharge, "field 'textMessageRecharge'", TextView.class);
    target.lytIteRecharge = Utils.findRequiredViewAsType(source, R.id.lytIteRecharge, "field 'lytIteRecharge'", LinearLayout.class);
    target.btnSendRecharge = Utils.findRequiredViewAsType(source, R.id.btnSendRecharge, "field 'btnSendRecharge'", Button.class);
    target.tagEdit = Utils.findRequiredViewAsType(source, R.id.tagEdit, "field 'tagEdit'", AutoCompleteTextView.class);
    target.progressBarSendRecharge = Utils.findRequiredViewAsType(source, R.id.progressBarSendRecharge, "field 'progressBarSendRecharge'", ProgressBar.class);
    target.textMessage24HrsRecharge = Utils.findRequiredViewAsType(source, R.id.textMessage24HrsRecharge, "field 'textMessage24HrsRecharge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendRechargeBottomSheet target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the sheet's references to the views.
    target.textOfferName = null;
    target.textMessageRecharge = null;
    target.lytIteRecharge = null;
    target.btnSendRecharge = null;
    target.tagEdit = null;
    target.progressBarSendRecharge = null;
    target.textMessage24HrsRecharge = null;
  }
}
