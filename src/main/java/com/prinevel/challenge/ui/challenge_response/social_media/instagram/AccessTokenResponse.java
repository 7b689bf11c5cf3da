package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

/**
 * Instagram API payload; no field of it is read yet.
 */
public class AccessTokenResponse {
}
