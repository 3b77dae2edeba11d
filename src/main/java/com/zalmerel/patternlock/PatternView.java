package com.zalmerel.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's pattern view under the app's package; Cell, DisplayMode and OnPatternListener are inherited.
 */
public class PatternView extends me.zhanghai.android.patternlock.PatternView {

    public PatternView(Context context) {
        super(context);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
