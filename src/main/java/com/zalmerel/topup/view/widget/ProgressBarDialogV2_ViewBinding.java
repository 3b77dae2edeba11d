/*
 * ButterKnife view binder for ProgressBarDialogV2. It finds the rotating ImageView and the message
 * TextView under the given root, stores them in the dialog's fields, and clears both fields on
 * unbind.
 */
package com.zalmerel.topup.view.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/**
 * Binds the spinning icon and the message from widget_progress_bar_dialog_v2 and clears them in unbind.
 */
public class ProgressBarDialogV2_ViewBinding implements Unbinder {
  private ProgressBarDialogV2 target;

  @UiThread
  public ProgressBarDialogV2_ViewBinding(ProgressBarDialogV2 target, View source) {
    this.target = target;

    // rotateIcon is bound from the view with id rotate. Each lookup throws if its view is absent
    // or has another type.
    target.rotateIcon = Utils.findRequiredViewAsType(source, R.id.rotate, "field 'rotateIcon'", ImageView.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressBarDialogV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rotateIcon = null;
    target.txtMessage = null;
  }
}
