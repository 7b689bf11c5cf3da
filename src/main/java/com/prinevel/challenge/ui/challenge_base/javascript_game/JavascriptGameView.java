/*
 * Adds game callbacks to the challenge screen: a prize list for scratchers, an HTML game loaded
 * from a URL with prize and blob JSON text, a single won prize, and a load error.
 */
package com.prinevel.challenge.ui.challenge_base.javascript_game;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.challenge_base.ChallengeView;

import java.util.List;

public interface JavascriptGameView extends ChallengeView
{
    void showPrizes(final List<StellarChallenges.Model.Prize> prizes);
    
    void showGame(final String prizes, final String genericBlob, final String url);
    
    void showPrize(final StellarChallenges.Model.Prize prize);
    
    void showError();
}
