package app.mobile.sdk.core.errors;

/**
 * Thrown when the SDK is used before CoreSdk.initialize.
 */
public class SdkNotInitializedException extends RuntimeException {

    public SdkNotInitializedException(String message) {
        super(message);
    }
}
