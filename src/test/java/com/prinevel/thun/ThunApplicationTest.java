/*
 * Checks that by the time a test runs, the application has already initialised CoreSdk with the
 * client_id string resource as its endpoint id and is the object getInstance returns.
 */
package com.prinevel.thun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.CoreSdk;
import it.thun.app.THUN.testing.AppTest;

/** The app's start: the real Application initialises the SDK against the setting. */
public class ThunApplicationTest extends AppTest {

    @Test
    public void theApplicationInitialisesTheSdkAgainstTheSetting() {
        ThunApplication app = (ThunApplication) RuntimeEnvironment.getApplication();
        assertTrue(CoreSdk.isInitialized());
        assertEquals(app.getString(it.thun.app.THUN.R.string.client_id), CoreSdk.getEndpointId());
        assertEquals(app, ThunApplication.getInstance());
    }
}
