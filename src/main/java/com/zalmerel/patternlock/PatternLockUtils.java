/*
 * Keeps the lock pattern as a hash string in the app's default preferences. setPattern writes it,
 * and hasPattern and isPatternCorrect read it back and compare it. clearPattern removes the entry,
 * so later reads return the contract's default. Only the hash is written, not the cells.
 */
package com.zalmerel.patternlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import me.zhanghai.android.patternlock.PatternUtils;

import java.util.List;

/**
 * Stores the SHA-1 of the lock pattern in the default SharedPreferences under PreferenceContract.KEY_PATTERN_SHA1.
 */
public class PatternLockUtils {

    private PatternLockUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs(context).edit()
                .putString(PreferenceContract.KEY_PATTERN_SHA1, PatternUtils.patternToSha1String(pattern))
                .apply();
    }

    private static String getPatternSha1(Context context) {
        return prefs(context).getString(PreferenceContract.KEY_PATTERN_SHA1, PreferenceContract.DEFAULT_PATTERN_SHA1);
    }

    public static boolean hasPattern(Context context) {
        return !TextUtils.isEmpty(getPatternSha1(context));
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        String stored = getPatternSha1(context);
        // An empty stored hash makes every pattern wrong, so nothing unlocks before a pattern is
        // set.
        return !TextUtils.isEmpty(stored) && TextUtils.equals(PatternUtils.patternToSha1String(pattern), stored);
    }

    public static void clearPattern(Context context) {
        prefs(context).edit().remove(PreferenceContract.KEY_PATTERN_SHA1).apply();
    }
}
