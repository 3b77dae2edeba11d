/*
 * Attaches the header and child-list views of a day-group row to a
 * TopupsRangeAdapter.TopupsRangeHolder, and detaches them again. The constructor looks up each
 * view by id in the row view and checks its class. unbind clears the same five fields and drops
 * its reference to the holder, so a second unbind is refused.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TopupsRangeAdapter$TopupsRangeHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder being filled. unbind sets it to null, and that null marks a binding that
   * was already cleared.
   */
  private TopupsRangeAdapter.TopupsRangeHolder target;

  @UiThread
  public TopupsRangeAdapter$TopupsRangeHolder_ViewBinding(TopupsRangeAdapter.TopupsRangeHolder target,
      View source) {
    this.target = target;

    // Each id must be present in the row view with the stated view class, or the lookup fails and
    // names the field in its message.
    target.btnExpanded = Utils.findRequiredViewAsType(source, R.id.btnExpanded, "field 'btnExpanded'", LinearLayout.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.expandedList = Utils.findRequiredViewAsType(source, R.id.expandedList, "field 'expandedList'", LinearLayout.class);
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopupsRangeAdapter.TopupsRangeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnExpanded = null;
    target.imageIndicator = null;
    target.textGroupName = null;
    target.expandedList = null;
    target.btnMoreOption = null;
  }
}
