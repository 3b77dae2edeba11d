/*
 * Looks up RetrieveAppLogActivity's toolbar and two text views in a view tree when constructed and
 * nulls them in unbind. Between those calls the binder owns the activity reference. Unbind works
 * once; a later call finds the reference gone and throws.
 */
package com.zalmerel.topup.view.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/** Binds RetrieveAppLogActivity's toolbar, loading message and log text from activity_trasanction_history. */
public class RetrieveAppLogActivity_ViewBinding implements Unbinder {
  private RetrieveAppLogActivity target;

  @UiThread
  public RetrieveAppLogActivity_ViewBinding(RetrieveAppLogActivity target) {
    // This form reads from the activity's decor view, so it is only valid after the activity's
    // content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrieveAppLogActivity_ViewBinding(RetrieveAppLogActivity target, View source) {
    this.target = target;

    // All three lookups are required: a missing id or a view of another class aborts the
    // constructor with an exception that names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtLoadMessage = Utils.findRequiredViewAsType(source, R.id.txtLoadMessage, "field 'txtLoadMessage'", TextView.class);
    target.txtTransactionHistory = Utils.findRequiredViewAsType(source, R.id.txtTransactionHistory, "field 'txtTransactionHistory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrieveAppLogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what makes a second unbind hit the check above instead of
    // nulling the fields again.
    this.target = null;

    target.toolbar = null;
    target.txtLoadMessage = null;
    target.txtTransactionHistory = null;
  }
}
