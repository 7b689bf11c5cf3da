package com.prinevel.challenge.ui.challenge_response.social_media.twitter;

import h.h.e.a.a.d_2;
import h.h.e.a.a.g0.a0;
import h.h.e.a.a.g0.v;

import n.b;
import n.w.c;
import n.w.e_2;
import n.w.n_2;

public interface StellarTwitterApiClient$TwitterService
{
    @e_2
    @n_2("/1.1/statuses/update.json")
    b<v> post(@c("status") final String status, final d_2<v> callback);
    
    @e_2
    @n_2("/1.1/friendships/create.json")
    b<a0> follow(@c("screen_name") final String screenName, @c("follow") final boolean follow);
}
