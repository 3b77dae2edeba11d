/*
 * Fills ApkActivity's seven view fields by looking up their ids in a source view, which is the
 * window's decor view when the one-argument constructor is used. Each lookup fails with an error
 * naming the field if the view is missing or has another type. unbind sets every field back to
 * null and may run only once.
 */
package com.zalmerel.topup.view.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.topup.R;

public class ApkActivity_ViewBinding implements Unbinder {
  private ApkActivity target;

  @UiThread
  public ApkActivity_ViewBinding(ApkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApkActivity_ViewBinding(ApkActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtVersionInstalled = Utils.findRequiredViewAsType(source, R.id.txtVersionInstalled, "field 'txtVersionInstalled'", TextView.class);
    target.txtVersionUpdate = Utils.findRequiredViewAsType(source, R.id.txtVersionUpdate, "field 'txtVersionUpdate'", TextView.class);
    // The field name and the view id differ here: btnRefuse is bound to R.id.btnRechazar.
    target.btnRefuse = Utils.findRequiredViewAsType(source, R.id.btnRechazar, "field 'btnRefuse'", Button.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnAceptar, "field 'btnDownload'", Button.class);
    target.rlyInfo = Utils.findRequiredViewAsType(source, R.id.rlyInfo, "field 'rlyInfo'", RelativeLayout.class);
    target.txtInfoUpdate = Utils.findRequiredViewAsType(source, R.id.txtInfoUpdate, "field 'txtInfoUpdate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApkActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txtVersionInstalled = null;
    target.txtVersionUpdate = null;
    target.btnRefuse = null;
    target.btnDownload = null;
    target.rlyInfo = null;
    target.txtInfoUpdate = null;
  }
}
