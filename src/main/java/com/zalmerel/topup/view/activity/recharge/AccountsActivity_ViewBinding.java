/*
 * Assigns AccountsActivity's toolbar, account list, custom progress bar, add button and
 * empty-state layout from a view tree when constructed, and resets all five to null in unbind. The
 * activity reference lives only between construction and unbind, and unbind is one-shot.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.widget.ProgressBarV3;

/**
 * ButterKnife binder for AccountsActivity: toolbar, sub-account list, progress bar, add button and
 * empty state.
 */
public class AccountsActivity_ViewBinding implements Unbinder {
  private AccountsActivity target;

  @UiThread
  public AccountsActivity_ViewBinding(AccountsActivity target) {
    // Without an explicit source the decor view of the activity's window is searched, so this must
    // come after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountsActivity_ViewBinding(AccountsActivity target, View source) {
    this.target = target;

    // Every lookup is required: if an id is missing, or its view is not of the requested class
    // (for the progress bar, the app's own widget type), construction throws and names the field
    // concerned.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewAccountList = Utils.findRequiredViewAsType(source, R.id.recycleViewAccountList, "field 'recycleViewAccountList'", RecyclerView.class);
    target.progressbarV3 = Utils.findRequiredViewAsType(source, R.id.progressbarV3, "field 'progressbarV3'", ProgressBarV3.class);
    target.btnAddNewAccount = Utils.findRequiredViewAsType(source, R.id.btnAddNewAccount, "field 'btnAddNewAccount'", FloatingActionButton.class);
    target.layoutEmptyAccount = Utils.findRequiredViewAsType(source, R.id.layoutEmptyAccount, "field 'layoutEmptyAccount'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting the reference to null first turns a second unbind into an IllegalStateException
    // rather than a silent repeat.
    this.target = null;

    // After this, the activity's view fields are null, so code running later in the activity's
    // life must not touch them.
    target.toolbar = null;
    target.recycleViewAccountList = null;
    target.progressbarV3 = null;
    target.btnAddNewAccount = null;
    target.layoutEmptyAccount = null;
  }
}
