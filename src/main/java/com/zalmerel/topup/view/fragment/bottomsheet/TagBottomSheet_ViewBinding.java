/*
 * Binds TagBottomSheet's name field, retail price container and add button from the inflated sheet
 * layout, and unbind clears them. ButterKnife.bind in setupDialog creates it, passing the sheet's
 * content view as the source.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TagBottomSheet_ViewBinding implements Unbinder {
    private TagBottomSheet target;

    @UiThread
    public TagBottomSheet_ViewBinding(TagBottomSheet target, View source) {
        this.target = target;

        // Each lookup is required: a missing id, or a view of another type, throws an error that
        // names the field.
        target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
        target.lytRetailPrice = Utils.findRequiredViewAsType(source, R.id.lytRetailPrice, "field 'lytRetailPrice'", LinearLayout.class);
        target.btnAddTag = Utils.findRequiredViewAsType(source, R.id.btnAddTag, "field 'btnAddTag'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagBottomSheet target = this.target;
        // The target is cleared first, so a second call to unbind throws instead of nulling the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameEdit = null;
        target.lytRetailPrice = null;
        target.btnAddTag = null;
    }
}
