package sdk.platform.core.app;

/**
 * An Application that can restart the app into the screen that answers an intent action.
 */
public interface AppRestarter {
    void restart(String action);
}
