/*
 * Binds the fragment's four @BindView fields to views in the inflated layout and clears them again
 * on unbind. The constructor finds each view by id and type through ButterKnife's Utils, which
 * throws if a required view is missing or of another type. unbind works once per binding: it drops
 * the target reference and then nulls the fields. A second call throws IllegalStateException.
 */
package com.zalmerel.topup.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class MultipleRechargeFragment_ViewBinding implements Unbinder {
  private MultipleRechargeFragment target;

  @UiThread
  public MultipleRechargeFragment_ViewBinding(MultipleRechargeFragment target, View source) {
    this.target = target;

    target.editRechargeLote = Utils.findRequiredViewAsType(source, R.id.editRechargeLote, "field 'editRechargeLote'", EditText.class);
    target.editDelimiter = Utils.findRequiredViewAsType(source, R.id.editDelimiter, "field 'editDelimiter'", TextView.class);
    target.editErrorLabel = Utils.findRequiredViewAsType(source, R.id.editErrorLabel, "field 'editErrorLabel'", TextView.class);
    target.btnLoadContact = Utils.findRequiredViewAsType(source, R.id.btnLoadContact, "field 'btnLoadContact'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultipleRechargeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editRechargeLote = null;
    target.editDelimiter = null;
    target.editErrorLabel = null;
    target.btnLoadContact = null;
  }
}
