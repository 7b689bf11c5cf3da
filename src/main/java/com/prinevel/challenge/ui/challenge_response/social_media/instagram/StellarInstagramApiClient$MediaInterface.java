package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import n.w.r;
import n.w.s;

public interface StellarInstagramApiClient$MediaInterface {
    /**
     * media_id fills {media_id}; the reply carries the like flag.
     */
    @n.w.f_2("v1/media/{media_id}")
    n.b<InstagramResponse<MediaUserLike>> getMediaDetails(@r("media_id") String mediaId, @s("access_token") String accessToken);
}
