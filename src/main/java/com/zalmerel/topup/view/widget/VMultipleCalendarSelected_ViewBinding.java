/*
 * ButterKnife view binder for VMultipleCalendarSelected. It writes the CalendarPickerView and the
 * cancel and OK buttons found under a root view into the target's fields, and unbind sets all
 * three back to null.
 */
package com.zalmerel.topup.view.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.squareup.timessquare.CalendarPickerView;
import com.zalmerel.topup.R;

/**
 * ButterKnife binder for the VMultipleCalendarSelected dialog: the calendar and its two buttons.
 */
public class VMultipleCalendarSelected_ViewBinding implements Unbinder {
  private VMultipleCalendarSelected target;

  @UiThread
  public VMultipleCalendarSelected_ViewBinding(VMultipleCalendarSelected target) {
    // With no explicit root, the lookup searches the whole window through its decor view, so the
    // target's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VMultipleCalendarSelected_ViewBinding(VMultipleCalendarSelected target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or its view has another type.
    target.calendar_view = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendar_view'", CalendarPickerView.class);
    target.btnCancelDlg = Utils.findRequiredViewAsType(source, R.id.btnCancelDlg, "field 'btnCancelDlg'", Button.class);
    target.btnOkDlg = Utils.findRequiredViewAsType(source, R.id.btnOkDlg, "field 'btnOkDlg'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VMultipleCalendarSelected target = this.target;
    // A second unbind throws, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendar_view = null;
    target.btnCancelDlg = null;
    target.btnOkDlg = null;
  }
}
