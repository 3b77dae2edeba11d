/*
 * Connects the seven views of a ConsolidateAdapter.ConsolidateHolder to the views with matching
 * ids in a row: four totals TextViews, the options button, the recharges title and the nested
 * RecyclerView. It releases them again on unbind. Each lookup throws if an id is missing or its
 * view has another type. unbind clears target first, so a repeated call throws
 * IllegalStateException.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class ConsolidateAdapter$ConsolidateHolder_ViewBinding implements Unbinder {
  /**
   * Holds a value from construction until unbind; null means the bindings are already released and
   * any later unbind call is refused.
   */
  private ConsolidateAdapter.ConsolidateHolder target;

  @UiThread
  public ConsolidateAdapter$ConsolidateHolder_ViewBinding(ConsolidateAdapter.ConsolidateHolder target,
      View source) {
    this.target = target;

    target.textTotal = Utils.findRequiredViewAsType(source, R.id.textTotal, "field 'textTotal'", TextView.class);
    target.textTotalPayment = Utils.findRequiredViewAsType(source, R.id.textTotalPayment, "field 'textTotalPayment'", TextView.class);
    target.textTotalPaymentByTag = Utils.findRequiredViewAsType(source, R.id.textTotalPaymentByTag, "field 'textTotalPaymentByTag'", TextView.class);
    target.textSales = Utils.findRequiredViewAsType(source, R.id.textSales, "field 'textSales'", TextView.class);
    // The options button is looked up as a RelativeLayout, so the layout must use that class for
    // this id.
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
    target.txtTitleRechargesList = Utils.findRequiredViewAsType(source, R.id.txtTitleRechargesList, "field 'txtTitleRechargesList'", TextView.class);
    // The nested list is looked up as a support-library RecyclerView, so the layout must declare
    // that class for this id.
    target.recyclerViewRechargesList = Utils.findRequiredViewAsType(source, R.id.recyclerViewRechargesList, "field 'recyclerViewRechargesList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsolidateAdapter.ConsolidateHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTotal = null;
    target.textTotalPayment = null;
    target.textTotalPaymentByTag = null;
    target.textSales = null;
    target.btnMoreOption = null;
    target.txtTitleRechargesList = null;
    target.recyclerViewRechargesList = null;
  }
}
