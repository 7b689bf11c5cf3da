// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
// Made by the stand-in LoginManager's sign-in: its token, and the permissions that were asked for as granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return accessToken.getPermissions();
    }
}
