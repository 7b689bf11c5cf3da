package app.mobile.sdk.config.listeners.image;

/**
 * Handed to the SDK at initialisation; the SDK only passes it on.
 */
public interface ImageInterceptListener {
}
