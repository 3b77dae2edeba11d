/*
 * Assigns ReportActivity's toolbar and report list from a view tree when built and nulls them in
 * unbind. The binder holds the activity until then, and repeating unbind throws.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/** Binds ReportActivity's toolbar and report list from activity_report. */
public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    // This form searches the activity's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    this.target = target;

    // A missing id, or a view that is not of the requested class, makes the lookup throw with the
    // field named, stopping construction at that point.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewReport = Utils.findRequiredViewAsType(source, R.id.recycleViewReport, "field 'recycleViewReport'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind fail on the check above.
    this.target = null;

    target.toolbar = null;
    target.recycleViewReport = null;
  }
}
