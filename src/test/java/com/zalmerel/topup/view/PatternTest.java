/*
 * Drives the pattern lock end to end through the app's screens. The settings sheet's button opens
 * the set-pattern screen, where the same pattern is drawn twice, and its result is handed back to
 * Main; the test then checks the stored flag and the sheet's label. Main is then sent away and
 * brought back so the lock grid shows. A partial pattern is refused and the full one hides the
 * grid. Tapping the same button again turns the lock off.
 */
package com.zalmerel.topup.view;

import android.view.View;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.patternlock.SetPatternActivity;
import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pattern lock set from the settings sheet locks Main after a trip away; clearing it unlocks. */
public class PatternTest extends ScreenTest {

    /**
     * Every grid in this test gets this pattern drawn on it; its first three cells serve as the
     * wrong pattern.
     */
    private static final List<PatternView.Cell> Z = Arrays.asList(PatternView.Cell.of(0, 0),
            PatternView.Cell.of(0, 1), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2));

    @Test
    public void setInSettingsLocksMainAfterBackgroundThenClearUnlocks() throws Exception {
        MainActivity main = openApp();
        drawer(main, R.id.nav_settings);
        View settings = sheet(main, "AppSettingBottomSheet");
        click(settings, R.id.btnSecurityPatternLock);

        // The user draws the pattern twice on the set-pattern screen.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not start the requested screen by itself, so it is built from the
        // intent Main started for a result.
        SetPatternActivity setter = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup().get();
        me.zhanghai.android.patternlock.PatternView grid = setter.findViewById(R.id.pl_pattern);
        draw(grid, Z);
        // The first draw and right-button tap move on to confirmation; the second draw and tap
        // must finish the screen.
        click(root(setter), R.id.pl_right_button);
        draw(grid, Z);
        click(root(setter), R.id.pl_right_button);
        assertTrue(setter.isFinishing());
        // Gives Main the setter's result code with no data, as Android would once the setter
        // finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(setter).getResultCode(), null);
        idle();
        assertTrue(preference("PATTERN_LOCK"));
        assertTrue(texts(settings).contains("(Bloqueado)"));

        // Main is stopped for more than two seconds and then resumed, which the app treats as a
        // trip away, so the lock must be showing.
        leaveAndReturn(main);
        PatternView lock = main.findViewById(R.id.patternView);
        assertEquals(View.VISIBLE, ((View) lock.getParent()).getVisibility());
        // A three-cell prefix of the stored pattern must be refused with the toast, leaving the
        // lock's parent visible.
        draw(lock, Z.subList(0, 3));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pl_wrong_pattern), toast());
        assertEquals(View.VISIBLE, ((View) lock.getParent()).getVisibility());
        idleFor(200);
        draw(lock, Z);
        assertEquals(View.GONE, ((View) lock.getParent()).getVisibility());

        // The button toggles, so tapping it with a pattern set clears both the preference and the
        // stored pattern.
        click(settings, R.id.btnSecurityPatternLock);
        assertFalse(preference("PATTERN_LOCK"));
        assertFalse(PatternLockUtils.hasPattern(main));
    }
}
