/*
 * Checks DateHelper's relative labels against the current clock: a time 20 seconds back must read
 * as the seconds label, one 5 minutes back as a minute count.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activity list's time labels: under a minute reads as "a few seconds ago". */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void underAMinuteReadsAsAFewSecondsAgo() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();

        assertEquals("A few seconds ago", DateHelper.getRelativeTimeString(context, now - 20_000));
        // 5 * 60_000 ms is 300000 ms, five whole minutes, well past a minute, so a minute count is
        // expected.
        assertEquals("5 minutes ago", DateHelper.getRelativeTimeString(context, now - 5 * 60_000));
    }
}
