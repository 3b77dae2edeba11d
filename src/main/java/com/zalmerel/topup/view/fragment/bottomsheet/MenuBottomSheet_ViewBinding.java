/*
 * Binds MenuBottomSheet's RecyclerView field to the view with id recycleViewMenu in the inflated
 * layout, and nulls it again on unbind.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class MenuBottomSheet_ViewBinding implements Unbinder {
  private MenuBottomSheet target;

  @UiThread
  public MenuBottomSheet_ViewBinding(MenuBottomSheet target, View source) {
    this.target = target;

    // Fails at bind time if the layout lacks this id or the view with it is not a RecyclerView.
    target.recycleViewMenu = Utils.findRequiredViewAsType(source, R.id.recycleViewMenu, "field 'recycleViewMenu'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuBottomSheet target = this.target;
    // target is cleared before the field, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleViewMenu = null;
  }
}
