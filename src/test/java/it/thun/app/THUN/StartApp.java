/*
 * Boots the app under Robolectric with native graphics and optionally logs in. It then follows the
 * launch intent from screen to screen, building each activity that the current one starts. Once no
 * new intent has arrived for 4 s, it prints the visible texts of the last screen and draws it to
 * target/start.png.
 */
package it.thun.app.THUN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.sdk.CoreSdk;
import it.thun.app.THUN.testing.AppTest;

/**
 * The README's start (build/start.sh), not a test: the real Application and manifest, the launcher
 * activity and each screen it opens, against the stand-in back end that build/start.sh runs. Prints
 * the screen it reached with its visible texts and writes target/start.png. With the system
 * properties start.email and start.password it logs that member in first. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + " started; SDK initialised: " + CoreSdk.isInitialized());
        // Without the start.email property the login step is skipped.
        String email = System.getProperty("start.email", "");
        if (!email.isEmpty()) {
            String refused = AppTest.login(email, System.getProperty("start.password", ""));
            System.out.println(refused == null ? "Logged in as " + email : "Login refused: " + refused);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("The manifest names no launcher activity yet.");
            return;
        }
        Activity screen = null;
        // This deadline is pushed back 4 s each time a screen opens, so the loop ends only after 4
        // quiet seconds with no pending intent.
        long settled = System.currentTimeMillis() + 4000;
        while (intent != null || System.currentTimeMillis() < settled) {
            if (intent != null) {
                android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                // An intent that nothing resolves is printed and dropped, and the loop keeps
                // idling the current screen until the deadline.
                if (target == null) {
                    System.out.println("Opens outside the app: " + intent);
                    intent = null;
                    continue;
                }
                String name = target.activityInfo.name;
                // The resolved class is built with the intent through create, start and resume, so
                // the screen sees the intent's extras.
                screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                settled = System.currentTimeMillis() + 4000;
            }
            // Advancing the main looper by 100 ms runs posted work and delivers callbacks, and the
            // short real sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Reached " + screen.getClass().getName() + ":" + texts);
        View root = screen.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and createBitmap rejects zero
        // dimensions, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
