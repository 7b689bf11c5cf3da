// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
// There is no Facebook sign-in here, so there is never a current access token.
package com.facebook;

import java.util.Set;

public abstract class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract String getToken();

    public abstract Set<String> getPermissions();
}
