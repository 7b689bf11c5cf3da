/*
 * Retrofit interface for two Twitter REST v1.1 endpoints, both sent as form-encoded POSTs: one
 * posts a status update and one follows an account by screen name.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.twitter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StellarTwitterApiClient$TwitterService
{
    @FormUrlEncoded
    @POST("/1.1/statuses/update.json")
    Call<Tweet> post(@Field("status") final String status, final Callback<Tweet> callback);
    
    /**
     * The follow flag travels as the form value "true" or "false" alongside screen_name.
     */
    @FormUrlEncoded
    @POST("/1.1/friendships/create.json")
    Call<User> follow(@Field("screen_name") final String screenName, @Field("follow") final boolean follow);
}
