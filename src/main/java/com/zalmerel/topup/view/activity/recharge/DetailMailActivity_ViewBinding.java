/*
 * Fills DetailMailActivity's toolbar and web view fields from a view tree at construction and
 * clears both in unbind. The activity is referenced only while bound, and unbind may run just
 * once.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/** Binds DetailMailActivity's toolbar and web view from activity_detail_mail. */
public class DetailMailActivity_ViewBinding implements Unbinder {
  private DetailMailActivity target;

  @UiThread
  public DetailMailActivity_ViewBinding(DetailMailActivity target) {
    // Searches the window's decor view, so this must run after the activity's content view is in
    // place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailMailActivity_ViewBinding(DetailMailActivity target, View source) {
    this.target = target;

    // Both lookups are required and throw with the field name when a view is missing or has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailMailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With the reference gone, a second unbind fails on the check above.
    this.target = null;

    target.toolbar = null;
    target.webview = null;
  }
}
