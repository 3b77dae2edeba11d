/*
 * Binds TagActivity's toolbar, empty-state layout, list and add button out of a view tree in the
 * constructor, then clears those four fields in unbind. The activity is referenced only while
 * bound, and unbind throws if it is called after the bindings are gone.
 */
package com.zalmerel.topup.view.activity.other;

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

/** Binds TagActivity's toolbar, empty-state layout, tag list and add button from activity_tag. */
public class TagActivity_ViewBinding implements Unbinder {
  private TagActivity target;

  @UiThread
  public TagActivity_ViewBinding(TagActivity target) {
    // Delegates with the window's decor view as the tree to search, which only works once the
    // activity's layout has been inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagActivity_ViewBinding(TagActivity target, View source) {
    this.target = target;

    // Lookups run in order and each one is required, so the first missing or wrongly typed view
    // throws and leaves the remaining fields unset.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layoutEmptyTag = Utils.findRequiredViewAsType(source, R.id.layoutEmptyTag, "field 'layoutEmptyTag'", LinearLayout.class);
    target.recycleViewTag = Utils.findRequiredViewAsType(source, R.id.recycleViewTag, "field 'recycleViewTag'", RecyclerView.class);
    target.btnAddTag = Utils.findRequiredViewAsType(source, R.id.btnAddTag, "field 'btnAddTag'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the fields means any repeated unbind fails fast on the check
    // above.
    this.target = null;

    target.toolbar = null;
    target.layoutEmptyTag = null;
    target.recycleViewTag = null;
    target.btnAddTag = null;
  }
}
