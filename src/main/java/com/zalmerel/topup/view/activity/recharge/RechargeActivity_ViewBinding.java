/*
 * Fills eleven view fields of a RechargeActivity from a view tree and clears them on unbind, under
 * ButterKnife's Unbinder contract. The constructors resolve each field by id exactly as the other
 * binding class does, throwing when a required view is absent or has the wrong type. unbind works
 * once, and after that it throws IllegalStateException.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.widget.ProgressBarV3;

public class RechargeActivity_ViewBinding implements Unbinder {
    private RechargeActivity target;

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target) {
        // Uses the window's decor view as the search root, which requires the activity's layout to
        // be set already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recycleViewRecharge = Utils.findRequiredViewAsType(source, R.id.recycleViewRecharge, "field 'recycleViewRecharge'", RecyclerView.class);
        target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
        target.txtSuccefull = Utils.findRequiredViewAsType(source, R.id.txtSuccefull, "field 'txtSuccefull'", TextView.class);
        target.layoutEmptyRecharge = Utils.findRequiredViewAsType(source, R.id.layoutEmptyRecharge, "field 'layoutEmptyRecharge'", LinearLayout.class);
        target.btnError = Utils.findRequiredViewAsType(source, R.id.btnError, "field 'btnError'", Button.class);
        target.btnSuccessful = Utils.findRequiredViewAsType(source, R.id.btnSuccessful, "field 'btnSuccessful'", Button.class);
        // The lookup casts to the ProgressBarV3 widget class, so the layout's view with this id
        // must be of that type.
        target.progressbarV3 = Utils.findRequiredViewAsType(source, R.id.progressbarV3, "field 'progressbarV3'", ProgressBarV3.class);
        target.layoutDashboard = Utils.findRequiredViewAsType(source, R.id.layoutDashboard, "field 'layoutDashboard'", LinearLayout.class);
        target.textStartDate = Utils.findRequiredViewAsType(source, R.id.textStartDate, "field 'textStartDate'", TextView.class);
        target.textEndDate = Utils.findRequiredViewAsType(source, R.id.textEndDate, "field 'textEndDate'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeActivity target = this.target;
        // A second unbind finds the target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recycleViewRecharge = null;
        target.txtError = null;
        target.txtSuccefull = null;
        target.layoutEmptyRecharge = null;
        target.btnError = null;
        target.btnSuccessful = null;
        target.progressbarV3 = null;
        target.layoutDashboard = null;
        target.textStartDate = null;
        target.textEndDate = null;
    }
}
