/*
 * Fetches the privacy content page with no session and checks its name and that its URL is inline
 * HTML rather than a web address.
 */
package com.prinevel.content.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import app.sdk.CoreSdk;
import it.thun.app.THUN.testing.AppTest;

/** The terms and privacy pages that sign-up links to are read before anyone logs in. */
public class StellarContentPagesTest extends AppTest {

    @Test
    public void aContentPageIsReadBeforeLogin() {
        // Asserted first, so a page that comes back shows the call works without a session.
        assertFalse(CoreSdk.isLoggedIn());
        AtomicReference<StellarContentPages.Model.ContentPage> page = new AtomicReference<>();
        StellarContentPages.refreshContentPage("privacy", new StellarContentPages.ContentPageReceivedListener() {
            @Override
            public void success(StellarContentPages.Model.ContentPage data) {
                page.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> page.get() != null);
        assertEquals("privacy", page.get().getName());
        // The URL is also the assertion message, so a mismatch prints what came back.
        assertTrue(page.get().getUrl(), page.get().getUrl().startsWith("data:text/html"));
    }
}
