package it.thun.app.THUN.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.sdk.CoreSdk;
import com.prinevel.corekit.models.StellarAuthentication;
import com.prinevel.summary.core.StellarSummary;
import stubserver.StubServer;

/**
 * Base of the tests that run through the real Application (ThunApplication, started by
 * Robolectric from the manifest) against the stand-in back end, started fresh for each test class
 * on the address that the api_base_url resource names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String EMAIL = "mario.rossi@example.com";
    public static final String PASSWORD = "password123";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts logged out: the SDK keeps its session store across the tests' Applications. */
    @Before
    public void loggedOut() {
        if (CoreSdk.isLoggedIn()) {
            CoreSdk.logout();
            waitFor(() -> !CoreSdk.isLoggedIn());
        }
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done or 10 s pass. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The HTTP status of a plain GET of the stand-in back end, bypassing the SDK and its cache. */
    public static int status(String path) {
        try {
            return ((HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection()).getResponseCode();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the SDK; returns null on success, else the server's message. */
    public static String login(String email, String password) {
        AtomicReference<String> result = new AtomicReference<>();
        CoreSdk.loginWithEmail(email, password, new StellarAuthentication.LoginListener() {
            @Override
            public void success() {
                result.set("");
            }

            @Override
            public void failure(String reason, int code) {
                result.set(reason == null ? "failed" : reason);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get().isEmpty() ? null : result.get();
    }

    /** The logged-in member's points balance, read fresh through StellarSummary. */
    public static double balance() {
        AtomicReference<StellarSummary.Model.Summary> summary = new AtomicReference<>();
        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary data) {
                summary.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> summary.get() != null);
        return summary.get().getMetrics().get("points").getBalance();
    }

    /** Lets requests answer and lays the screen out until its texts hold expected; returns them. */
    public static String shownTexts(Activity activity, String expected) {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layOut(root);
            texts.setLength(0);
            collect(root, texts);
            return texts.toString().contains(expected);
        });
        return texts.toString();
    }

    /** Lets requests answer and lays the screen out until the view with this id is shown. */
    public static View shown(View root, int id) {
        View[] found = new View[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layOut(root);
            found[0] = root.findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    /** Measures and lays the view tree out on a 1080 x 1920 screen. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    public static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    /** The first list in the view tree, or null. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
