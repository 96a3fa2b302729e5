/*
 * Checks ClickGuard.isFastClick against Robolectric's shadow system clock: the first tap is
 * accepted, and a tap less than 500 ms after the last accepted tap is reported as fast and
 * dropped.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickGuardTest {

    @Test
    public void tapsWithinHalfASecondOfTheAcceptedTapAreDropped() {
        assertFalse(ClickGuard.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(ClickGuard.isFastClick());
        // the window counts from the accepted tap, not from the dropped one
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // This tap comes 500 ms after the tap accepted at 0, so it is not fast: the window is
        // shorter than 500 ms. This tap is accepted and starts a new window at 500.
        assertFalse(ClickGuard.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        // 999 is 499 ms after the tap accepted at 500, so it falls inside the new window.
        assertTrue(ClickGuard.isFastClick());
    }
}
