// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
// Never made here: no sign-in succeeds.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public abstract class LoginResult {
    public abstract AccessToken getAccessToken();

    public abstract Set<String> getRecentlyGrantedPermissions();
}
