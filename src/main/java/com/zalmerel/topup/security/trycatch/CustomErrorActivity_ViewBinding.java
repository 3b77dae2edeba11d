/*
 * Connects CustomErrorActivity's four view fields to the views in its layout and later releases
 * them. The one-argument constructor searches the window's decor view. Each lookup requires the
 * view to exist with the expected type, so a layout missing one of these ids fails at bind time.
 * unbind nulls the fields and the stored target, and a second unbind throws.
 */
package com.zalmerel.topup.security.trycatch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class CustomErrorActivity_ViewBinding implements Unbinder {
  private CustomErrorActivity target;

  @UiThread
  public CustomErrorActivity_ViewBinding(CustomErrorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomErrorActivity_ViewBinding(CustomErrorActivity target, View source) {
    this.target = target;

    target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", Button.class);
    target.errorDetailsText = Utils.findRequiredViewAsType(source, R.id.error_details, "field 'errorDetailsText'", TextView.class);
    target.restartButton = Utils.findRequiredViewAsType(source, R.id.restart_button, "field 'restartButton'", Button.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind hit the check above.
    this.target = null;

    target.sendButton = null;
    target.errorDetailsText = null;
    target.restartButton = null;
    target.closeButton = null;
  }
}
