/*
 * Vertical LinearLayout that holds one inflated progress layout and keeps its title text in step.
 * Each constructor inflates the default layout. readLoadLayout swaps in another layout and
 * reapplies the stored title, so the title survives the swap.
 */
package com.zalmerel.topup.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmerel.topup.R;

public class ProgressBarV3 extends LinearLayout {
    /**
     * Field initialisers run before the init call in each constructor body, so the first inflate
     * shows an empty title.
     */
    private String title = "";
    TextView progressbarTitle;

    public ProgressBarV3(Context context) {
        super(context);
        init();
    }

    public ProgressBarV3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarV3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressBarV3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with no parent, so lp below supplies the layout params: full width, with a
        // height that wraps the content.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.progressbar_v3, null, false);
        LinearLayout.LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        progressbarTitle = (TextView) v.findViewById(R.id.progressbarTitle);
        progressbarTitle.setText(title);

        v.setLayoutParams(lp);
        addView(v);
    }

    public void setTitle(String aTitle) {
        title = aTitle;
        // Also stored in the field so that a later readLoadLayout shows the same title.
        progressbarTitle.setText(aTitle);
    }

    public void readLoadLayout(int aLayout) {
        // Drops the current child first, so the widget holds one inflated layout at a time.
        removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(aLayout, null, false);
        LinearLayout.LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The layout passed in must hold a TextView with id progressbarTitle, because the title is
        // set on it right away and setTitle uses it afterwards.
        progressbarTitle = (TextView) v.findViewById(R.id.progressbarTitle);
        progressbarTitle.setText(title);

        v.setLayoutParams(lp);
        addView(v);
    }
}
