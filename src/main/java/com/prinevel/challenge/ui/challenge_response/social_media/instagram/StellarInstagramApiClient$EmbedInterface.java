/*
 * Retrofit interface that GETs "oembed", passing the url query parameter, and parses the reply as
 * an OEmbedResponse.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import retrofit2.http.Query;

public interface StellarInstagramApiClient$EmbedInterface {
    @retrofit2.http.GET("oembed")
    retrofit2.Call<OEmbedResponse> getEmbedCode(@Query("url") String url);
}
