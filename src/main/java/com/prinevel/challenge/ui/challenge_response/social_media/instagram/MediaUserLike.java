/*
 * Gson model holding one boolean mapped from the JSON key "user_has_liked", and marked with
 * @Expose.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaUserLike {

    @SerializedName("user_has_liked")
    @Expose
    private boolean userHasLiked;
}
