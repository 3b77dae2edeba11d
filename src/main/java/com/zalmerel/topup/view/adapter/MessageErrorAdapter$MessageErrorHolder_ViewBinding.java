/*
 * Assigns a MessageErrorHolder's single message text view from its item view and nulls it on
 * unbind. ButterKnife.bind in the holder's constructor creates this binding.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class MessageErrorAdapter$MessageErrorHolder_ViewBinding implements Unbinder {
  private MessageErrorAdapter.MessageErrorHolder target;

  @UiThread
  public MessageErrorAdapter$MessageErrorHolder_ViewBinding(
      MessageErrorAdapter.MessageErrorHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks textMessageError or that view is not a TextView.
    target.textMessageError = Utils.findRequiredViewAsType(source, R.id.textMessageError, "field 'textMessageError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageErrorAdapter.MessageErrorHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMessageError = null;
  }
}
