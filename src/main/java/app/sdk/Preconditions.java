/*
 * Static checks used by CoreSdk. Endpoint fields must be non-null and non-empty, or an
 * IllegalArgumentException names the field. Calls made before CoreSdk.initialize completes throw
 * SdkNotInitializedException.
 */
package app.sdk;

import app.mobile.sdk.config.Endpoints;
import app.mobile.sdk.core.errors.SdkNotInitializedException;

public final class Preconditions {

    public static void validateEndpoints(Endpoints endpoints) {
        // The URL is checked first, so when several fields are missing the message names the URL.
        requireNonEmpty(endpoints.getUrl(), "Endpoint URL");
        requireNonEmpty(endpoints.getId(), "Endpoint ID");
        requireNonEmpty(endpoints.getSecret(), "Endpoint SECRET");
    }

    public static void requireNonEmpty(String argument, String name) {
        if (argument == null || argument.isEmpty()) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    public static void requireInitialized() {
        if (!CoreSdk.isInitialized()) {
            throw new SdkNotInitializedException("The SDK has not been initialized, make sure to call CoreSdk.initialize() first.");
        }
    }

}
