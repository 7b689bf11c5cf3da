// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
