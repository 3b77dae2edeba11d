/*
 * Looks up SplashActivity's view field in a view tree when the binder is built and sets it back to
 * null in unbind. The binder holds the activity only between those two calls, and calling unbind a
 * second time throws.
 */
package com.zalmerel.topup.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/**
 * Binds SplashActivity's version label from activity_splash and clears it in unbind.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // With no source given, the window's decor view is searched, so setContentView must already
    // have run or the lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.textInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'textInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the field is cleared, so a repeated unbind stops at the
    // check above.
    this.target = null;

    target.textInfo = null;
  }
}
