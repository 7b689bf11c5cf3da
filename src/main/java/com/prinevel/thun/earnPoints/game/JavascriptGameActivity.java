/*
 * Game screen built on a shared JavaScript game activity. It indexes the prize list it receives by
 * label. When a game is won, it works out the amount to show and whether the win is a voucher,
 * shows a completion dialog, broadcasts "action_earn_points" and sets an OK result. The challenge
 * is parsed from the "Challenge" intent extra in createPresenter. After that, onCreate reads it
 * for the toolbar title and the win handler reads it for the heading and metric amount. The win
 * handler looks up the prize type and value in the map that showGame builds.
 */
package com.prinevel.thun.earnPoints.game;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.challenge_base.javascript_game.JavascriptGamePresenter;
import com.prinevel.thun.challenge.ChallengeCompletedDialog;


import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptGameActivity extends com.prinevel.challenge.ui.challenge_base.javascript_game.JavascriptGameActivity {

    /**
     * Prizes keyed by label in JSON order; null until showGame runs. When two prizes share a
     * label, only the later one is kept, and a prize without a label is stored under a null key.
     */
    private LinkedHashMap<String, GamePrize> prizesByLabel;

    /**
     * Assigned only in createPresenter, from the intent extra; Gson returns null when that extra
     * is null.
     */
    private StellarChallenges.Model.Challenge challenge;

    @Override
    public void showGame(String prizes, String gameSettings, String prizeKeys) {
        // The superclass gets the raw strings first; the parsing below only builds the local
        // lookup map.
        super.showGame(prizes, gameSettings, prizeKeys);
        try {
            JSONArray jsonArray = new JSONArray(prizes);
            prizesByLabel = new LinkedHashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GamePrize gamePrize = new GamePrize();


                // org.json's opt returns null for a missing key, so a prize without one of the
                // five keys leaves that field unset and parsing goes on.
                if (jsonObject.opt("id") != null) {
                    gamePrize.setId(jsonObject.getInt("id"));
                }
                if (jsonObject.opt("internal_name") != null) {
                    gamePrize.setInternalName(jsonObject.getString("internal_name"));
                }
                if (jsonObject.opt("label") != null) {
                    gamePrize.setLabel(jsonObject.getString("label"));
                }

                if (jsonObject.opt("prize_type") != null) {
                    gamePrize.setPrizeType(jsonObject.getString("prize_type"));
                }

                if (jsonObject.opt("prize") != null) {
                    gamePrize.setPrize(jsonObject.getString("prize"));
                }

                prizesByLabel.put(gamePrize.getLabel(), gamePrize);
            }
        } catch (JSONException e) {
            // A malformed entry is only logged: prizes parsed before it stay in the map and the
            // ones after it are lost.
            e.printStackTrace();
        }
    }

    @Override
    protected JavascriptGamePresenter createPresenter() {
        // Parsing happens before the presenter is created, so the challenge is available to the
        // rest of the activity.
        String challengeJson = getIntent().getStringExtra("Challenge");
        challenge = new Gson().fromJson(challengeJson, StellarChallenges.Model.Challenge.class);
        return super.createPresenter();
    }

    @Override
    public void showGameWonDialog(final StellarChallenges.Model.ChallengeResponse challengeResponse, String eventSetting) {

        double basePrizegained = 0.0;
        double bonusPrizegained = 0.0;
        boolean voucher = false;

        // With no inherited prize or no parsed prizes, the base prize stays 0.0 and no voucher is
        // flagged.
        if(prize != null){
            if(prizesByLabel != null && prizesByLabel.size() > 0){
                String prizeType = prizesByLabel.get(prize.getLabel()).getPrizeType();
                String prizeValue = prizesByLabel.get(prize.getLabel()).getPrize();

                // Only the first space-separated token is read as a number, for example "50
                // points" gives 50.0. A non-numeric first token makes Double.valueOf throw
                // NumberFormatException.
                String[] stringPrizeArray = prizeValue.split(" ");

                // Prize types are compared ignoring case; any other type adds nothing and sets no
                // voucher.
                if(prizeType.equalsIgnoreCase("Metric Prize")){
                    basePrizegained = Double.valueOf(stringPrizeArray[0]);
                }
                else if(prizeType.equalsIgnoreCase("Reward Contest Prize") || prizeType.equalsIgnoreCase("Reward Award Prize")){
                    voucher = true;
                }
            }
        }


        // With a secondary amount, the total is amount + metric amount + base prize, for example
        // 10 + 20 + 50 = 80. A secondary reward object instead marks a voucher and adds metric +
        // base. Without a secondary reward, the metric amount and the base prize are shown.
        if (challengeResponse != null && challengeResponse.getSecondaryReward() != null) {

            JsonObject secondaryReward = challengeResponse.getSecondaryReward();

            if (secondaryReward.has("amount")) {
                bonusPrizegained += secondaryReward.get("amount").getAsDouble();


                bonusPrizegained += challenge.getMetricAmount();
                bonusPrizegained += basePrizegained;

            }
            else if(secondaryReward.has("reward") && secondaryReward.getAsJsonObject("reward") != null){

                voucher = true;
                bonusPrizegained += challenge.getMetricAmount();
                bonusPrizegained += basePrizegained;
            }
        }
        else{
            bonusPrizegained = challenge.getMetricAmount() + basePrizegained;
        }


        FragmentManager fm = getSupportFragmentManager();

        final ChallengeCompletedDialog fragment;
        // Without a challenge, the dialog is built with its no-argument constructor, so no heading
        // or amount is passed to it.
        if (challenge != null) {
            fragment = ChallengeCompletedDialog.newInstance(challenge.getHeading(), bonusPrizegained, voucher);
        } else {
            fragment = new ChallengeCompletedDialog();
        }

        fragment.show(fm, "challenge_completed_dialog");

        Intent intent = new Intent("action_earn_points");
        // Goes only to receivers registered with the local broadcast manager inside this app
        // process.
        LocalBroadcastManager.getInstance(JavascriptGameActivity.this).sendBroadcast(intent);
        // The caller sees success but gets no extra data, because the result intent is empty.
        setResult(Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        TextView tv = findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);

        // challenge is set only in createPresenter, so this line needs that call to have run
        // before it.
        tv.setText(challenge.getHeading());

    }
}
