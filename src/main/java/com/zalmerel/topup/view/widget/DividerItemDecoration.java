package com.zalmerel.topup.view.widget;

import android.content.Context;

/**
 * Divider between the rows of a RecyclerView list: the support library's, under the name the
 * screens use.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
