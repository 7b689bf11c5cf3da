/*
 * Retrofit interface that POSTs form-encoded client, grant, redirect and code fields to
 * "oauth/access_token", relative to the client's base URL, and parses an AccessTokenResponse.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import retrofit2.http.POST;

public interface StellarInstagramApiClient$AuthInterface {
    @POST("oauth/access_token")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<AccessTokenResponse> initialize(@retrofit2.http.Field("client_id") String clientId, @retrofit2.http.Field("client_secret") String clientSecret, @retrofit2.http.Field("grant_type") String grantType, @retrofit2.http.Field("redirect_uri") String redirectUri, @retrofit2.http.Field("code") String code);
}
