package app.mobile.sdk.config.listeners.tracking;

/**
 * Handed to the SDK at initialisation; the SDK only passes it on.
 */
public interface TrackingListener {
}
