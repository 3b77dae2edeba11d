/*
 * Connects TopupDetailBottomSheet's nine bound fields to views found by id in the inflated detail
 * layout, and clears them on unbind. ButterKnife.bind in setupDialog creates it, with the sheet's
 * content view as the source. Every lookup is required, so a missing id, or a view of another
 * type, throws an error that names the field. unbind nulls the stored target first, so a second
 * call throws IllegalStateException; after unbinding, the sheet's view fields are null.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class TopupDetailBottomSheet_ViewBinding implements Unbinder {
    private TopupDetailBottomSheet target;

    @UiThread
    public TopupDetailBottomSheet_ViewBinding(TopupDetailBottomSheet target, View source) {
        this.target = target;

        target.textDestination = Utils.findRequiredViewAsType(source, R.id.textDestination, "field 'textDestination'", TextView.class);
        target.textOffer = Utils.findRequiredViewAsType(source, R.id.textOffer, "field 'textOffer'", TextView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.textDate, "field 'textDate'", TextView.class);
        target.textStatus = Utils.findRequiredViewAsType(source, R.id.textStatus, "field 'textStatus'", TextView.class);
        target.textByRecharge = Utils.findRequiredViewAsType(source, R.id.textByRecharge, "field 'textByRecharge'", TextView.class);
        // This must be an AutoCompleteTextView, because the sheet sets a threshold and a
        // suggestion adapter on it.
        target.tagEdit = Utils.findRequiredViewAsType(source, R.id.tagEdit, "field 'tagEdit'", AutoCompleteTextView.class);
        target.textTransationId = Utils.findRequiredViewAsType(source, R.id.textTransationId, "field 'textTransationId'", TextView.class);
        target.txtPaid = Utils.findRequiredViewAsType(source, R.id.txtPaid, "field 'txtPaid'", CheckBox.class);
        target.btnUpdateTopup = Utils.findRequiredViewAsType(source, R.id.btnUpdateTopup, "field 'btnUpdateTopup'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopupDetailBottomSheet target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textDestination = null;
        target.textOffer = null;
        target.textDate = null;
        target.textStatus = null;
        target.textByRecharge = null;
        target.tagEdit = null;
        target.textTransationId = null;
        target.txtPaid = null;
        target.btnUpdateTopup = null;
    }
}
