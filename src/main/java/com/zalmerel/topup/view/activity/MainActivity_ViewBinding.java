/*
 * Binds the views of MainActivity's layout to its package-visible fields and later clears them.
 * The constructor looks up each view by resource id under a root view and stores it on the
 * activity. unbind sets those same fields back to null. The binder keeps the activity only between
 * the two steps, and a second unbind call throws.
 */
package com.zalmerel.topup.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.widget.ProgressBarV3;

/**
 * Holds the bound activity; it becomes null once unbind has run.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no explicit root, views are searched under the window's decor view. The activity's
    // content view must therefore be set before this constructor runs, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent under source or the
    // view has another type. One missing view stops binding at that line.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.btnMyCredit = Utils.findRequiredViewAsType(source, R.id.btnMyCredit, "field 'btnMyCredit'", Button.class);
    target.btnTopups = Utils.findRequiredViewAsType(source, R.id.btnTopups, "field 'btnTopups'", Button.class);
    target.txtTotalTopups = Utils.findRequiredViewAsType(source, R.id.txtTotalTopups, "field 'txtTotalTopups'", TextView.class);
    target.txtTotalCredit = Utils.findRequiredViewAsType(source, R.id.txtTotalCredit, "field 'txtTotalCredit'", TextView.class);
    target.btnRecharge = Utils.findRequiredViewAsType(source, R.id.btnRecharge, "field 'btnRecharge'", FloatingActionButton.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
    target.swLotes = Utils.findRequiredViewAsType(source, R.id.swLotes, "field 'swLotes'", SwitchCompat.class);
    target.textTitleFrm = Utils.findRequiredViewAsType(source, R.id.textTitleFrm, "field 'textTitleFrm'", TextView.class);
    target.btnAmount = Utils.findRequiredViewAsType(source, R.id.btnAmount, "field 'btnAmount'", LinearLayout.class);
    target.layoutFormMyDashboard = Utils.findRequiredViewAsType(source, R.id.layoutFormMyDashboard, "field 'layoutFormMyDashboard'", LinearLayout.class);
    target.progressbarV3 = Utils.findRequiredViewAsType(source, R.id.progressbarV3, "field 'progressbarV3'", ProgressBarV3.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Moving target into a local and nulling the field first makes a second unbind fail fast
    // instead of clearing the activity twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views. This list must match
    // the constructor's, so that no view is left behind.
    target.toolbar = null;
    target.navigationView = null;
    target.drawer = null;
    target.btnMyCredit = null;
    target.btnTopups = null;
    target.txtTotalTopups = null;
    target.txtTotalCredit = null;
    target.btnRecharge = null;
    target.textAmount = null;
    target.swLotes = null;
    target.textTitleFrm = null;
    target.btnAmount = null;
    target.layoutFormMyDashboard = null;
    target.progressbarV3 = null;
  }
}
