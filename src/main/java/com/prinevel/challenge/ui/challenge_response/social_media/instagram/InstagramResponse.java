package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

/**
 * The Instagram API envelope around its data.
 */
public class InstagramResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
