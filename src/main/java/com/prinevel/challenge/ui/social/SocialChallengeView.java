/*
 * Screen callbacks the social presenter drives: login and access errors, plus one prompt or dialog
 * per social action.
 */
package com.prinevel.challenge.ui.social;

import com.prinevel.challenge.ui.challenge_base.ChallengeView;

public interface SocialChallengeView extends ChallengeView {
    void showLoginRequired();
    void showPostPrompt();
    void showConnectPrompt();
    void showLikePrompt();
    void showError();
    void showShareDialog();
    void showFollowDialog();
}
