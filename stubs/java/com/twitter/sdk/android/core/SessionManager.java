// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }
}
