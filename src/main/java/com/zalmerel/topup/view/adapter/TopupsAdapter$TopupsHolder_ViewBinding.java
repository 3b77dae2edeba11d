/*
 * Attaches the six TextViews of a topup row to the matching fields of a
 * TopupsAdapter.TopupsHolder, and detaches them again. The constructor looks up each view by id
 * inside the given row view. unbind clears the same fields so the holder no longer points at those
 * views.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TopupsAdapter$TopupsHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder being filled. unbind sets it to null, and a later unbind uses that null to
   * detect bindings that were already cleared.
   */
  private TopupsAdapter.TopupsHolder target;

  @UiThread
  public TopupsAdapter$TopupsHolder_ViewBinding(TopupsAdapter.TopupsHolder target, View source) {
    this.target = target;

    // Each id must exist in the row as a TextView, or the lookup fails and names the quoted field
    // in its error.
    target.itemHead = Utils.findRequiredViewAsType(source, R.id.itemHead, "field 'itemHead'", TextView.class);
    target.itemHead1 = Utils.findRequiredViewAsType(source, R.id.itemHead1, "field 'itemHead1'", TextView.class);
    target.itemBody = Utils.findRequiredViewAsType(source, R.id.itemBody, "field 'itemBody'", TextView.class);
    target.itemBody1 = Utils.findRequiredViewAsType(source, R.id.itemBody1, "field 'itemBody1'", TextView.class);
    target.itemTag = Utils.findRequiredViewAsType(source, R.id.itemTag, "field 'itemTag'", TextView.class);
    target.itemPaid = Utils.findRequiredViewAsType(source, R.id.itemPaid, "field 'itemPaid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopupsAdapter.TopupsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemHead = null;
    target.itemHead1 = null;
    target.itemBody = null;
    target.itemBody1 = null;
    target.itemTag = null;
    target.itemPaid = null;
  }
}
