/*
 * Wires the three bound fields of SingleRechargeFragment to views inside the given root and clears
 * them again on unbind. The constructor fills the fields; unbind nulls them and may run only once
 * per binding.
 */
package com.zalmerel.topup.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class SingleRechargeFragment_ViewBinding implements Unbinder {
  private SingleRechargeFragment target;

  @UiThread
  public SingleRechargeFragment_ViewBinding(SingleRechargeFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the stated type; the string names the field in
    // the error raised otherwise.
    target.layoutSingleNumber = Utils.findRequiredViewAsType(source, R.id.layoutSingleNumber, "field 'layoutSingleNumber'", LinearLayout.class);
    target.recycleViewLast5Recharges = Utils.findRequiredViewAsType(source, R.id.recycleViewLast5Recharges, "field 'recycleViewLast5Recharges'", RecyclerView.class);
    target.textLast5Recharge = Utils.findRequiredViewAsType(source, R.id.textLast5Recharge, "field 'textLast5Recharge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleRechargeFragment target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSingleNumber = null;
    target.recycleViewLast5Recharges = null;
    target.textLast5Recharge = null;
  }
}
