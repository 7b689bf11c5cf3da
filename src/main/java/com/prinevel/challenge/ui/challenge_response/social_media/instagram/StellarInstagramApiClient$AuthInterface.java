package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import retrofit2.http.POST;

public interface StellarInstagramApiClient$AuthInterface {
    /**
     * Fields follow the OAuth 2.0 token request and parse into AccessTokenResponse.
     */
    @POST("oauth/access_token")
    @n.w.e_2
    n.b<AccessTokenResponse> initialize(@n.w.c("client_id") String clientId, @n.w.c("client_secret") String clientSecret, @n.w.c("grant_type") String grantType, @n.w.c("redirect_uri") String redirectUri, @n.w.c("code") String code);
}
