/*
 * Connects the selection icon ImageView and the phone TextView of a
 * ContactPhoneAdapter.ContactPhoneHolder to the views with matching ids, and releases them on
 * unbind. Lookups throw if an id is missing or its view has another type. unbind nulls target
 * first, so a second call throws IllegalStateException.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class ContactPhoneAdapter$ContactPhoneHolder_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null tells unbind the bindings are already released.
   */
  private ContactPhoneAdapter.ContactPhoneHolder target;

  @UiThread
  public ContactPhoneAdapter$ContactPhoneHolder_ViewBinding(
      ContactPhoneAdapter.ContactPhoneHolder target, View source) {
    this.target = target;

    target.checkboxContactPhone = Utils.findRequiredViewAsType(source, R.id.checkboxContactPhone, "field 'checkboxContactPhone'", ImageView.class);
    target.contactPhone = Utils.findRequiredViewAsType(source, R.id.contactPhone, "field 'contactPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactPhoneAdapter.ContactPhoneHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkboxContactPhone = null;
    target.contactPhone = null;
  }
}
