/*
 * ButterKnife view binder for OffersBottomSheet. The constructor copies two views found under the
 * given root into the sheet's fields, and unbind sets those fields back to null so the sheet stops
 * referencing its views.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

/**
 * Binds the offer list and the sheet's toolbar from bottom_sheet_offer and clears them in unbind.
 */
public class OffersBottomSheet_ViewBinding implements Unbinder {
  private OffersBottomSheet target;

  @UiThread
  public OffersBottomSheet_ViewBinding(OffersBottomSheet target, View source) {
    this.target = target;

    // Throws when the id is missing under source or when the view found has another type.
    target.recycleViewOffers = Utils.findRequiredViewAsType(source, R.id.recycleViewOffers, "field 'recycleViewOffers'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OffersBottomSheet target = this.target;
    // Unbinding works once, because the first call leaves target null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleViewOffers = null;
    target.toolbar = null;
  }
}
