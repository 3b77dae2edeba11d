/*
 * Connects the six TextView fields of an AccountAdapter.TagHolder to the views with matching ids
 * in a row, and releases them on unbind. The constructor fills each field with
 * findRequiredViewAsType, which throws if an id is missing or its view has another type. unbind
 * clears target before it nulls the fields, so a second call hits the IllegalStateException.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class AccountAdapter$TagHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value tells unbind that the bindings were
   * already released.
   */
  private AccountAdapter.TagHolder target;

  @UiThread
  public AccountAdapter$TagHolder_ViewBinding(AccountAdapter.TagHolder target, View source) {
    this.target = target;

    target.textChildrenName = Utils.findRequiredViewAsType(source, R.id.textChildrenName, "field 'textChildrenName'", TextView.class);
    target.textChildrenAddress = Utils.findRequiredViewAsType(source, R.id.textChildrenAddress, "field 'textChildrenAddress'", TextView.class);
    target.textActive = Utils.findRequiredViewAsType(source, R.id.textActive, "field 'textActive'", TextView.class);
    target.textSteril = Utils.findRequiredViewAsType(source, R.id.textSteril, "field 'textSteril'", TextView.class);
    target.textCredit = Utils.findRequiredViewAsType(source, R.id.textCredit, "field 'textCredit'", TextView.class);
    target.textParent = Utils.findRequiredViewAsType(source, R.id.textParent, "field 'textParent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountAdapter.TagHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are nulled, the holder no longer keeps references to the row's views.
    target.textChildrenName = null;
    target.textChildrenAddress = null;
    target.textActive = null;
    target.textSteril = null;
    target.textCredit = null;
    target.textParent = null;
  }
}
