package com.prinevel.thun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.internal.LinkedTreeMap;
import com.prinevel.corekit.models.StellarInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.CoreSdk;
import it.thun.app.THUN.testing.AppTest;

/** The app's start: the real Application initialises the SDK and caches the server's tier table. */
public class ThunApplicationTest extends AppTest {

    @Test
    public void theApplicationInitialisesTheSdkAgainstTheSetting() {
        ThunApplication app = (ThunApplication) RuntimeEnvironment.getApplication();
        assertTrue(CoreSdk.isInitialized());
        assertEquals(app.getString(it.thun.app.THUN.R.string.client_id), CoreSdk.getEndpointId());
        assertEquals(app, ThunApplication.getInstance());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theInfoTierTableIsCachedInTheApplication() {
        ThunApplication app = ThunApplication.getInstance();
        assertNull(app.getTiers());
        AtomicReference<Map<String, Object>> info = new AtomicReference<>();
        StellarInfo.getInfo(app.getString(it.thun.app.THUN.R.string.client_id), app.getString(it.thun.app.THUN.R.string.client_secret), new StellarInfo.InfoReceivedListener() {
            @Override
            public void success(Map<String, Object> data) {
                info.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> info.get() != null);
        app.saveTierInfos((ArrayList<LinkedTreeMap>) info.get().get("tiers"));
        assertFalse(app.getTiers().isEmpty());
        String label = app.getTiers().get(0).getLabel();
        assertFalse(app.getTierName(label).isEmpty());
    }
}
