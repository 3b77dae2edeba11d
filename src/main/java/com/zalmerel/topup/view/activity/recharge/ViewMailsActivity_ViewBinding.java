/*
 * Binds ViewMailsActivity's toolbar, mail list and empty-state layout from a view tree when
 * constructed and nulls all three in unbind. The binder holds the activity only between those
 * calls, and a second unbind throws instead of running again.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/** Binds ViewMailsActivity's toolbar, mail list and empty-state layout from activity_view_mails. */
public class ViewMailsActivity_ViewBinding implements Unbinder {
  private ViewMailsActivity target;

  @UiThread
  public ViewMailsActivity_ViewBinding(ViewMailsActivity target) {
    // Passes the window's decor view as the tree to search, valid only once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewMailsActivity_ViewBinding(ViewMailsActivity target, View source) {
    this.target = target;

    // Required lookups, done in order: the first missing or mistyped view throws with its field
    // named, and the fields after it stay unset.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewMails = Utils.findRequiredViewAsType(source, R.id.recycleViewMails, "field 'recycleViewMails'", RecyclerView.class);
    target.layoutEmptyMail = Utils.findRequiredViewAsType(source, R.id.layoutEmptyMail, "field 'layoutEmptyMail'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewMailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing fields is what makes a repeated unbind fail fast.
    this.target = null;

    target.toolbar = null;
    target.recycleViewMails = null;
    target.layoutEmptyMail = null;
  }
}
