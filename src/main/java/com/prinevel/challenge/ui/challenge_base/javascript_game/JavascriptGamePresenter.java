/*
 * Presenter for a challenge played as a game: either a scratcher drawn from the prize list or an
 * HTML game loaded from a URL. loadData reads the challenge's response settings and, depending on
 * the subtype, gives the view either Prize objects with distinct random numbers or the raw prize
 * JSON, a normalized generic_blob and the game URL. submitChallenge sends an empty response. The
 * listener then looks up the won prize by id, shows it and the result, and after delayMillis
 * broadcasts the challenge's response type.
 */
package com.prinevel.challenge.ui.challenge_base.javascript_game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;

import app.mvp.base.BasePresenter;
import app.util.LocalBroadcaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class JavascriptGamePresenter<T extends JavascriptGameView> extends BasePresenter<T>
{
    private Context context;
    private StellarChallenges.Model.Challenge challenge;
    private int delayMillis;
    /**
     * Holds the numbers already drawn in the current assignRandomNumbers call, so that none
     * repeats.
     */
    private List<Integer> usedRandomNumbers;
    /**
     * Settings read during the last html_game load; it stays null for scratchers.
     */
    private StellarChallenges.Model.StellarHtmlGameResponseSettings htmlGameSettings;
    StellarChallenges.ChallengeResponseReceivedListener responseListener;
    
    public JavascriptGamePresenter(final Context context, final StellarChallenges.Model.Challenge challenge, final String challengeKind, final String challengeType, final int delayMillis) {
        this.delayMillis = 3000;
        this.responseListener = (StellarChallenges.ChallengeResponseReceivedListener)new StellarChallenges.ChallengeResponseReceivedListener() {
            public void success(final StellarChallenges.Model.ChallengeResponse response) {
                // Parses the challenge's prize array again and picks the entry whose id equals the
                // response's prize id. When no entry matches, showPrize receives null.
                final StellarChallenges.Model.Prize prize = JavascriptGamePresenter.this.findPrizeById(response.getChallengePrizeId(), JavascriptGamePresenter.this.parsePrizes(JavascriptGamePresenter.this.challenge.getChallengePrizes()));
                ((JavascriptGameView)JavascriptGamePresenter.this.getView()).showPrize(prize);
                ((JavascriptGameView)JavascriptGamePresenter.this.getView()).showChallengeResult(response.isChallengeRespondable(), response);
                JavascriptGamePresenter.this.broadcastChallengeType();
            }
            
            public void failure(final String errorMessage) {
                ((JavascriptGameView)JavascriptGamePresenter.this.getView()).showSubmitError(errorMessage);
            }
        };
        this.context = context;
        this.challenge = challenge;
        this.delayMillis = delayMillis;
    }
    
    /**
     * Maps the "html_game" object inside the given response settings onto the settings model by
     * Gson field matching. It is static because it reads no presenter state.
     */
    public static StellarChallenges.Model.StellarHtmlGameResponseSettings parseHtmlGameSettings(final JsonObject jsonObject) {
        final Gson gson = new Gson();
        final JsonObject htmlGameObject = jsonObject.getAsJsonObject("html_game");
        final StellarChallenges.Model.StellarHtmlGameResponseSettings settings = (StellarChallenges.Model.StellarHtmlGameResponseSettings)gson.fromJson((JsonElement)htmlGameObject, new TypeToken<StellarChallenges.Model.StellarHtmlGameResponseSettings>() {}.getType());
        return settings;
    }
    
    // Gives each prize a distinct random number from 0 to 100.
    private void assignRandomNumbers(final List<StellarChallenges.Model.Prize> prizes) {
        // Reset on every call, so numbers are distinct only within one prize list.
        this.usedRandomNumbers = new ArrayList<Integer>();
        final Random random = new Random();
        for (final StellarChallenges.Model.Prize prize : prizes) {
            int randomNumber;
            // Draws again until the number is free. For example, if the first prize took 42 and
            // the second draw is also 42, that draw is thrown away and another is made.
            for (randomNumber = random.nextInt(101); this.usedRandomNumbers.contains(randomNumber); randomNumber = random.nextInt(101)) {}
            this.usedRandomNumbers.add(randomNumber);
            prize.setRandomNumber(randomNumber);
        }
    }
    
    /**
     * Round-trips the array through its JSON text into a new ArrayList of Prize. Changes to these
     * objects therefore never reach the challenge's JsonArray.
     */
    private List<StellarChallenges.Model.Prize> parsePrizes(final JsonArray prizes) {
        final Gson gson = new Gson();
        final List<StellarChallenges.Model.Prize> prizesList = (List<StellarChallenges.Model.Prize>)gson.fromJson(prizes.toString(), new TypeToken<ArrayList<StellarChallenges.Model.Prize>>() {}.getType());
        return prizesList;
    }
    
    private StellarChallenges.Model.Prize findPrizeById(final int prizeId, final List<StellarChallenges.Model.Prize> prizesList) {
        for (final StellarChallenges.Model.Prize p : prizesList) {
            if (p.getId() == prizeId) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * Turns a string holding JSON into compact JSON text; for example, "{ \"a\": 1 }" comes back
     * as {"a":1}. Input that parses to null or fails to parse gives "{}".
     */
    private static String toJsonLiteral(final String json) {
        try {
            final JsonElement element = new Gson().fromJson(json, JsonElement.class);
            return (element != null) ? element.toString() : "{}";
        }
        catch (final JsonParseException e) {
            return "{}";
        }
    }
    
    private void broadcastChallengeType() {
        new Handler().postDelayed((Runnable)new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                // The response type is read from the challenge when the runnable fires, not when
                // the broadcast is scheduled.
                bundle.putString("challenge_type_extra", JavascriptGamePresenter.this.challenge.getResponseType());
                LocalBroadcaster.send(JavascriptGamePresenter.this.context, bundle);
            }
        }, (long)this.delayMillis);
    }
    
    public void loadData() {
        if (this.challenge != null) {
            // The settings are deserialized here only to learn the subtype that picks the branch
            // below.
            final StellarChallenges.Model.SocialMediaResponseSetting settings = StellarModule.Controller.deserialize(this.challenge.getResponseSettingJson(), StellarChallenges.Model.SocialMediaResponseSetting.class);
            final String subtype = settings.getSubtype();
            // A subtype other than these two leaves the view unchanged.
            switch (subtype) {
                case "scratcher": {
                    final List<StellarChallenges.Model.Prize> prizes = this.parsePrizes(this.challenge.getChallengePrizes());
                    this.assignRandomNumbers(prizes);
                    ((JavascriptGameView)this.getView()).showPrizes(prizes);
                    break;
                }
                case "html_game": {
                    this.htmlGameSettings = parseHtmlGameSettings(this.challenge.getResponseSettingJson());
                    final String url = this.htmlGameSettings.getUrl();
                    this.assignRandomNumbers(this.parsePrizes(this.challenge.getChallengePrizes()));
                    final JsonElement genericBlobJson = this.challenge.getResponseSettingJson().get("generic_blob");
                    // generic_blob holds JSON as a string value. Its text is normalized by
                    // toJsonLiteral, and a missing key gives "{}".
                    final String genericBlob = (genericBlobJson != null) ? toJsonLiteral(genericBlobJson.getAsString()) : "{}";
                    ((JavascriptGameView)this.getView()).showGame(this.challenge.getChallengePrizes().toString(), genericBlob, url);
                    break;
                }
            }
        }
        else {
            ((JavascriptGameView)this.getView()).showError();
        }
    }
    
    public void submitChallenge() {
        ((JavascriptGameView)this.getView()).showProgress();
        // An empty string is sent as the response text. The result arrives through
        // responseListener.
        StellarChallenges.submitChallengeResponse(this.challenge.getId(), "", this.responseListener);
    }
}
