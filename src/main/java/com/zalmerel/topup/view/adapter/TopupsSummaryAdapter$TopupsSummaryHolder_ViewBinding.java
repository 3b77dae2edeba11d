/*
 * Wires the six view fields of a TopupsSummaryHolder to child views of an inflated row, then
 * clears them again. The constructor looks up each id under source and casts it to the field's
 * type, failing at once if a view is missing. unbind nulls both the fields and the stored target,
 * so it can run only once per binding.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TopupsSummaryAdapter$TopupsSummaryHolder_ViewBinding implements Unbinder {
  private TopupsSummaryAdapter.TopupsSummaryHolder target;

  @UiThread
  public TopupsSummaryAdapter$TopupsSummaryHolder_ViewBinding(TopupsSummaryAdapter.TopupsSummaryHolder target,
      View source) {
    this.target = target;

    // Each lookup is searched only within source, so ids must come from the row layout the holder
    // was built from.
    target.btnExpanded = Utils.findRequiredViewAsType(source, R.id.btnExpanded, "field 'btnExpanded'", LinearLayout.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.expandedList = Utils.findRequiredViewAsType(source, R.id.expandedList, "field 'expandedList'", LinearLayout.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textCountTopup = Utils.findRequiredViewAsType(source, R.id.textCountTopup, "field 'textCountTopup'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopupsSummaryAdapter.TopupsSummaryHolder target = this.target;
    // target is null only after an earlier unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so a failure part way through still
    // counts as unbound.
    this.target = null;

    target.btnExpanded = null;
    target.imageIndicator = null;
    target.textGroupName = null;
    target.expandedList = null;
    target.textEmail = null;
    target.textCountTopup = null;
  }
}
