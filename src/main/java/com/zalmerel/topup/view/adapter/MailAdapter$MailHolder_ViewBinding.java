/*
 * Fills a MailHolder's title and date text views from its item view and later nulls them.
 * ButterKnife.bind in the MailHolder constructor creates this binding, and unbind reverses it.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class MailAdapter$MailHolder_ViewBinding implements Unbinder {
  private MailAdapter.MailHolder target;

  @UiThread
  public MailAdapter$MailHolder_ViewBinding(MailAdapter.MailHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not a TextView, so a
    // layout mismatch shows up when the holder is built.
    target.textTitleMail = Utils.findRequiredViewAsType(source, R.id.textTitleMail, "field 'textTitleMail'", TextView.class);
    target.textDateMail = Utils.findRequiredViewAsType(source, R.id.textDateMail, "field 'textDateMail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailAdapter.MailHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitleMail = null;
    target.textDateMail = null;
  }
}
