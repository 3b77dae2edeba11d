/*
 * Binds MessageErrorBottomSheet's two buttons, its RecyclerView and its title TextView to views
 * found by id in the inflated layout, and clears all four on unbind.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class MessageErrorBottomSheet_ViewBinding implements Unbinder {
  private MessageErrorBottomSheet target;

  @UiThread
  public MessageErrorBottomSheet_ViewBinding(MessageErrorBottomSheet target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing from source or the view has a different type, so all
    // four views must exist in the layout with the expected classes.
    target.btnCancelRequest = Utils.findRequiredViewAsType(source, R.id.btnCancelRequest, "field 'btnCancelRequest'", Button.class);
    target.btnNextKeepOnTryn = Utils.findRequiredViewAsType(source, R.id.btnNextKeepOnTryn, "field 'btnNextKeepOnTryn'", Button.class);
    target.recycleViewMessageError = Utils.findRequiredViewAsType(source, R.id.recycleViewMessageError, "field 'recycleViewMessageError'", RecyclerView.class);
    target.textMessageTitle = Utils.findRequiredViewAsType(source, R.id.textMessageTitle, "field 'textMessageTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageErrorBottomSheet target = this.target;
    // Clearing target before the fields means a repeated unbind throws rather than running again
    // on nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancelRequest = null;
    target.btnNextKeepOnTryn = null;
    target.recycleViewMessageError = null;
    // Nulling the fields drops the sheet's references to the layout's views once the binding is
    // released.
    target.textMessageTitle = null;
  }
}
