/*
 * Finds a TagHolder's name text, retail-price container, open-close button layout and arrow image
 * in the item view, and nulls them on unbind. ButterKnife.bind in the TagHolder constructor
 * creates this binding.
 */
package com.zalmerel.topup.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TagAdapter$TagHolder_ViewBinding implements Unbinder {
  private TagAdapter.TagHolder target;

  @UiThread
  public TagAdapter$TagHolder_ViewBinding(TagAdapter.TagHolder target, View source) {
    this.target = target;

    target.textTagName = Utils.findRequiredViewAsType(source, R.id.textTagName, "field 'textTagName'", TextView.class);
    // The price container must be a LinearLayout and the toggle a RelativeLayout. Any id or type
    // mismatch throws when the holder is built.
    target.lytItemRetailPrice = Utils.findRequiredViewAsType(source, R.id.lytItemRetailPrice, "field 'lytItemRetailPrice'", LinearLayout.class);
    target.btnOpenAndClose = Utils.findRequiredViewAsType(source, R.id.btnOpenAndClose, "field 'btnOpenAndClose'", RelativeLayout.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagAdapter.TagHolder target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTagName = null;
    target.lytItemRetailPrice = null;
    target.btnOpenAndClose = null;
    target.imageIndicator = null;
  }
}
