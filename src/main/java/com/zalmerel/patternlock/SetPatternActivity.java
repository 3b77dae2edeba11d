package com.zalmerel.patternlock;

import java.util.List;

/**
 * The library's set-pattern screen; the confirmed pattern is stored through PatternLockUtils.
 */
public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        PatternLockUtils.setPattern(pattern, this);
    }
}
