/*
 * Uses reflection to find every static method on ActionIntents and its nested classes that takes
 * only a Context and returns a String. It calls each one to get an action and asks the package
 * manager whether any activity, service or receiver in this package answers it. The actions
 * nothing answers, with the package prefix removed, must equal NO_SCREEN exactly, so a new
 * unanswered action and a newly answered listed one both fail the test.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every action that ActionIntents builds is answered by a screen, service or receiver of the manifest, but those with no screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionIntentsTest {

    // These actions have no screen in the tree.
    private static final Set<String> NO_SCREEN = new TreeSet<>(List.of(
            "CODE", "EVENT_DETAIL", "NEWSFEED_POST", "PERSON_DETAIL", "PRODUCT_DETAIL", "WEB_VIEW"));

    @Test
    public void everyActionResolvesThroughTheManifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Set<String> unresolved = new TreeSet<>();
        // getDeclaredClasses returns only the nested classes, so the outer class is added to cover
        // its own methods.
        List<Class<?>> holders = new ArrayList<>(List.of(ActionIntents.class.getDeclaredClasses()));
        holders.add(ActionIntents.class);
        for (Class<?> holder : holders) {
            for (Method m : holder.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) || m.getReturnType() != String.class
                        || m.getParameterCount() != 1 || m.getParameterTypes()[0] != Context.class) continue;
                Intent intent = new Intent((String) m.invoke(null, context)).setPackage(context.getPackageName());
                if (pm.queryIntentActivities(intent, 0).isEmpty() && pm.queryIntentServices(intent, 0).isEmpty()
                        && pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
                    // Drops the package name and the next character, leaving the bare name in the
                    // form NO_SCREEN lists.
                    unresolved.add(intent.getAction().substring(context.getPackageName().length() + 1));
                }
            }
        }
        assertEquals(NO_SCREEN, unresolved);
    }
}
