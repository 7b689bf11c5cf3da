// Stand-in for Google+ sign-in (com.google.android.gms:play-services-plus), which no registry
// serves. The client carries the Google auth credentials API instead (it takes the profile and
// email scopes), and the account is the last one that signed in with Google on this device.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Api<Auth.AuthCredentialsOptions> API = Auth.CREDENTIALS_API;

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        public String getAccountName(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
            return account == null ? null : account.getEmail();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccountAndReconnect();
        }
    }
}
