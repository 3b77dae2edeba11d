/*
 * Modal dialog with no window title that shows a progress bar with a title and a subtitle. The
 * constructor inflates the layout and caches its three views, and every setter writes to those
 * cached views. The resource-id setters resolve their text through the dialog's context and pass
 * it to the string setters, so they follow the same subtitle-hiding rule.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.impl.IProgressBar;

/**
 * Barra de progreso en un dialogo, con titulo y subtitulo
 */
public class ProgressBarDialog extends Dialog implements IProgressBar {
    private ProgressBar progressbar;
    private TextView txtTitle;
    private TextView txtSubtitle;

    public ProgressBarDialog(@NonNull Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_progress_bar_dialog);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
    }

    @Override
    public void setProgressTitle(String aTitle) {
        txtTitle.setText(aTitle);
    }

    @Override
    public void setProgressSubTitle(String aSubTitle) {
        // An empty text hides the subtitle row.
        txtSubtitle.setText(aSubTitle);
        // aSubTitle must not be null, since isEmpty is called on it.
        txtSubtitle.setVisibility(aSubTitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setProgressTitle(Integer aStringResourceId) {
        setProgressTitle(getContext().getString(aStringResourceId));
    }

    @Override
    public void setProgressSubTitle(Integer aStringResourceId) {
        setProgressSubTitle(getContext().getString(aStringResourceId));
    }

    @Override
    public void setBackgroundProgressTint(int aColor) {
        progressbar.setBackgroundColor(aColor);
    }
}
