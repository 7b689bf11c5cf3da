/*
 * Wraps the shared social challenge presenter so that the network-access check runs only when a
 * response is submitted; code that calls checkNetworkAccess gets the empty override. T is
 * declared, but the base is always bound to SocialChallengeView.
 */
package com.prinevel.thun.earnPoints.social;

import android.content.Context;

import com.prinevel.challenge.ui.social.SocialChallengeView;

public class SocialChallengePresenter<T extends SocialChallengeView> extends com.prinevel.challenge.ui.social.SocialChallengePresenter<SocialChallengeView> {
	
	public SocialChallengePresenter(Context context, int id, String subtype, String platform, int responseId, String filename, String imageId, int delay) {
		super(context, id, subtype, platform, responseId, filename, imageId, delay);
	}

	//calls the base implementation directly, since the override below does nothing
	public void submitResponse(Context context) {
		super.checkNetworkAccess(context);
	}

	@Override
	public void checkNetworkAccess(Context context) {

	}
}
