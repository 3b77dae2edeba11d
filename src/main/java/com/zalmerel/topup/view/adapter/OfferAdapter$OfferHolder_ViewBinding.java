/*
 * Finds an OfferHolder's group title, the container for offer rows, the expand-collapse header and
 * its arrow image in the item view, and nulls them on unbind. ButterKnife.bind in the OfferHolder
 * constructor creates this binding.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class OfferAdapter$OfferHolder_ViewBinding implements Unbinder {
  private OfferAdapter.OfferHolder target;

  @UiThread
  public OfferAdapter$OfferHolder_ViewBinding(OfferAdapter.OfferHolder target, View source) {
    this.target = target;

    target.textOfferGroup = Utils.findRequiredViewAsType(source, R.id.textOfferGroup, "field 'textOfferGroup'", TextView.class);
    // Both containers must be LinearLayouts in the layout, or this lookup throws when the holder
    // is built.
    target.rlyOffers = Utils.findRequiredViewAsType(source, R.id.rlyOffers, "field 'rlyOffers'", LinearLayout.class);
    target.rlyOpenOrHideOffers = Utils.findRequiredViewAsType(source, R.id.rlyOpenOrHideOffers, "field 'rlyOpenOrHideOffers'", LinearLayout.class);
    target.imgIndicatorOffer = Utils.findRequiredViewAsType(source, R.id.imgIndicatorOffer, "field 'imgIndicatorOffer'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferAdapter.OfferHolder target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textOfferGroup = null;
    target.rlyOffers = null;
    target.rlyOpenOrHideOffers = null;
    target.imgIndicatorOffer = null;
  }
}
