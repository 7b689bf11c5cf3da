package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import retrofit2.http.Query;

public interface StellarInstagramApiClient$EmbedInterface {
    /**
     * Looks up embed data for the post at url, read as OEmbedResponse.
     */
    @n.w.f_2("oembed")
    n.b<OEmbedResponse> getEmbedCode(@Query("url") String url);
}
