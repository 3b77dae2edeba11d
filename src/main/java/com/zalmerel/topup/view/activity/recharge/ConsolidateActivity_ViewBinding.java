/*
 * Binds ConsolidateActivity's list, toolbar and date-range label from a view tree at construction
 * and clears them in unbind. The binder holds the activity only while bound, and a second unbind
 * throws.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/**
 * ButterKnife binder for ConsolidateActivity: the pre-invoice list, the toolbar and the range label.
 */
public class ConsolidateActivity_ViewBinding implements Unbinder {
  private ConsolidateActivity target;

  @UiThread
  public ConsolidateActivity_ViewBinding(ConsolidateActivity target) {
    // Uses the window's decor view as the search root, which requires the activity's layout to be
    // set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConsolidateActivity_ViewBinding(ConsolidateActivity target, View source) {
    this.target = target;

    // Each required lookup throws with the field name when its id is missing or its view is of a
    // different class, so a broken layout fails here rather than later in the activity.
    target.recycleViewConsolidate = Utils.findRequiredViewAsType(source, R.id.recycleViewConsolidate, "field 'recycleViewConsolidate'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textRangeDate = Utils.findRequiredViewAsType(source, R.id.textRangeDate, "field 'textRangeDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsolidateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first so that calling unbind again trips the check above.
    this.target = null;

    target.recycleViewConsolidate = null;
    target.toolbar = null;
    target.textRangeDate = null;
  }
}
