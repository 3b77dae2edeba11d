/*
 * Checks the launch path from Splash: the storage permission through Dexter, the Info screen on
 * the first start only, then Main, and the pattern lock that holds Splash whenever a pattern is
 * stored. Tests build SplashActivity with Robolectric and follow each started activity with next.
 * L serves both as the stored pattern and as the source of a shorter, wrong one.
 */
package com.zalmerel.topup.view;

import android.Manifest;
import android.view.View;

import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.PatternView;
import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: Splash asks for storage, Info shows once, then Main; a stored pattern locks Splash. */
public class StartTest extends ScreenTest {

    /**
     * An L shape of four cells. Its first three cells form the wrong pattern used in the lock
     * test.
     */
    private static final List<PatternView.Cell> L = Arrays.asList(PatternView.Cell.of(0, 0),
            PatternView.Cell.of(1, 0), PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1));

    @Test
    public void firstStartShowsInfoOnceThenMain() {
        MainActivity main = openApp();
        // After openApp has gone through the first start, the INFO_APP preference is set.
        assertTrue(preference("INFO_APP"));
        assertTrue(texts(root(main)).contains("Recarga individual"));

        // The next start goes from Splash straight to Main, the permission already granted.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash waits before moving on, and next expects Main this time rather than Info.
        idleFor(1000);
        next(MainActivity.class);
    }

    @Test
    public void splashRefusedStorageCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        com.karumi.dexter.DexterActivity dexter = next(com.karumi.dexter.DexterActivity.class);
        // Answering denied to Dexter's request for write storage makes Splash finish with a toast.
        dexter.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(splash.isFinishing());
        assertEquals("Permiso denegado", toast());
    }

    @Test
    public void storedPatternLocksSplashUntilDrawnRight() {
        // The pattern is stored before Splash starts, so Splash shows the lock's container.
        PatternLockUtils.setPattern(L, RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PatternView patternView = splash.findViewById(R.id.patternView);
        assertEquals(View.VISIBLE, ((View) patternView.getParent()).getVisibility());
        idle();

        // Three of the four cells are wrong, so the toast appears, the lock stays up and Splash
        // stays open.
        draw(patternView, L.subList(0, 3));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pl_wrong_pattern), toast());
        assertEquals(View.VISIBLE, ((View) patternView.getParent()).getVisibility());
        assertFalse(splash.isFinishing());

        // After a pause the full L is drawn. The lock hides and Splash moves on to Info, as on a
        // first start.
        idleFor(200);
        draw(patternView, L);
        assertEquals(View.GONE, ((View) patternView.getParent()).getVisibility());
        idleFor(1000);
        next(com.zalmerel.topup.view.activity.other.InfoActivity.class);
    }
}
