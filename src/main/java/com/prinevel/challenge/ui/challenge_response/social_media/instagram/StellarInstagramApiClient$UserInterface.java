/*
 * Retrofit interface for user endpoints, each authorized by an access_token query. searchUser
 * sends q and returns a list of InstagramUser, and getRelationship reads one user's relationship.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import java.util.List;

import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StellarInstagramApiClient$UserInterface {
    @retrofit2.http.GET("v1/users/search")
    retrofit2.Call<InstagramResponse<List<InstagramUser>>> searchUser(@Query("q") String query, @Query("access_token") String accessToken);

    /**
     * The user_id path segment is filled from userId, and the reply is wrapped as
     * InstagramResponse of UserRelationship.
     */
    @retrofit2.http.GET("v1/users/{user_id}/relationship")
    retrofit2.Call<InstagramResponse<UserRelationship>> getRelationship(@Path("user_id") String userId, @Query("access_token") String accessToken);
}
