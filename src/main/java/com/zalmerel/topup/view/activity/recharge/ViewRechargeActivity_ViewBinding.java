/*
 * Assigns ViewRechargeActivity's seven view fields from a root view and can null them again.
 * unbind clears the fields and the target reference, so a second call throws
 * IllegalStateException.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class ViewRechargeActivity_ViewBinding implements Unbinder {
  private ViewRechargeActivity target;

  @UiThread
  public ViewRechargeActivity_ViewBinding(ViewRechargeActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewRechargeActivity_ViewBinding(ViewRechargeActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type and throws, naming the quoted field, when
    // it is missing or of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewRecharge = Utils.findRequiredViewAsType(source, R.id.recycleViewRecharge, "field 'recycleViewRecharge'", RecyclerView.class);
    target.layoutEmptyRecharge = Utils.findRequiredViewAsType(source, R.id.layoutEmptyRecharge, "field 'layoutEmptyRecharge'", LinearLayout.class);
    target.txtTotalTopups = Utils.findRequiredViewAsType(source, R.id.txtTotalTopups, "field 'txtTotalTopups'", TextView.class);
    target.btnSuccessful = Utils.findRequiredViewAsType(source, R.id.btnSuccessful, "field 'btnSuccessful'", Button.class);
    target.txtErrors = Utils.findRequiredViewAsType(source, R.id.txtErrors, "field 'txtErrors'", TextView.class);
    target.btnErrors = Utils.findRequiredViewAsType(source, R.id.btnErrors, "field 'btnErrors'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewRechargeActivity target = this.target;
    // target is cleared before the fields, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recycleViewRecharge = null;
    target.layoutEmptyRecharge = null;
    target.txtTotalTopups = null;
    target.btnSuccessful = null;
    target.txtErrors = null;
    target.btnErrors = null;
  }
}
