/*
 * Retrofit interface that GETs "v1/media/{media_id}" with an access_token query, and wraps the
 * user_has_liked result in InstagramResponse.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StellarInstagramApiClient$MediaInterface {
    @retrofit2.http.GET("v1/media/{media_id}")
    retrofit2.Call<InstagramResponse<MediaUserLike>> getMediaDetails(@Path("media_id") String mediaId, @Query("access_token") String accessToken);
}
