package app.view.shake;

/**
 *  Interface for use with ShakeListener / ShakeDetector.
 */
public interface ShakeListener {
    /**
     * Called from ShakeDetector each time three fast samples complete a shake.
     */
    void onShake();
}
