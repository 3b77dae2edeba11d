/*
 * Connects ContactPhoneBottomSheet's two annotated view fields to views looked up by id in the
 * inflated layout when ButterKnife.bind runs, and clears them on unbind.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class ContactPhoneBottomSheet_ViewBinding implements Unbinder {
  private ContactPhoneBottomSheet target;

  @UiThread
  public ContactPhoneBottomSheet_ViewBinding(ContactPhoneBottomSheet target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view found is of another
    // type.
    target.recycleViewContactPhone = Utils.findRequiredViewAsType(source, R.id.recycleViewContactPhone, "field 'recycleViewContactPhone'", RecyclerView.class);
    target.btnSelectedPhone = Utils.findRequiredViewAsType(source, R.id.btnSelectedPhone, "field 'btnSelectedPhone'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactPhoneBottomSheet target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleViewContactPhone = null;
    target.btnSelectedPhone = null;
  }
}
