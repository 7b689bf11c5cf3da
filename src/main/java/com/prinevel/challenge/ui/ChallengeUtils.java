/*
 * Static helpers for challenge screens: dialogs that pair a sound with an alert, the text shown
 * after a response or retry, and filtering of challenges against support lists held in array
 * resources. Each dialog helper plays a success or failure sound before showing its alert. The
 * message builders choose between server text and string resources depending on response type and
 * approval status, joining the pieces with joinWithSpaces. filterChallenges, filterResponses and
 * isChallengeSupported each load the same seven resource lists and defer to matchesFilters.
 */
package com.prinevel.challenge.ui;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;

import app.resources.ArrayRes;
import app.common.core.util.AlertUtils;
import app.common.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChallengeUtils
{
    /**
     * Joins with single spaces, adding a space only once something is already built: ("", "b")
     * gives "b", and ("a", "b", "c") gives "a b c". The first argument goes through string
     * concatenation, so a null first value becomes the text "null".
     */
    private static String joinWithSpaces(String... variableArguments) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < variableArguments.length; i++) {
            if (i == 0) {
                builder.append("" + variableArguments[i]);
            } else {
                if (builder.length() > 0)
                    builder.append(" " + variableArguments[i]);
                else
                    builder.append(variableArguments[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Always shows a cancelable alert; showChallengeDialog lets the caller choose cancelability.
     */
    public static void showResultDialog(Activity activity,
                                        String title,
                                        String message,
                                        String buttonText,
                                        DialogInterface.OnClickListener listener,
                                        boolean success)
    {
        if(success)
            SoundManager.getInstance().playSound("sound_sucess.sound");
        else
            SoundManager.getInstance().playSound("sound_challenge_fail.sound");

        AlertUtils.showAlert(activity, title, message, buttonText, listener, true);
    }

    /**
     * Same sound choice as showResultDialog, but the caller sets whether the alert can be
     * cancelled.
     */
    public static void showChallengeDialog(Activity activity,
                                           String title,
                                           String message,
                                           String buttonText,
                                           DialogInterface.OnClickListener listener,
                                           boolean cancelable,
                                           boolean success)
    {
        if(success)
            SoundManager.getInstance().playSound("sound_sucess.sound");
        else
            SoundManager.getInstance().playSound("sound_challenge_fail.sound");

        AlertUtils.showAlert(activity, title, message, buttonText, listener, cancelable);
    }

    /**
     * Plays the outcome sound, then shows a simple alert with no button text or click listener.
     */
    public static void showSimpleDialog(Activity parent,
                                          String title,
                                          String message,
                                          boolean success)
    {
        if(success)
            SoundManager.getInstance().playSound("sound_sucess.sound");
        else
            SoundManager.getInstance().playSound("sound_challenge_fail.sound");

        AlertUtils.showSimpleAlert(parent,
                                   title,
                                   message,
                                   false);
    }

    /**
     * Builds the text shown after a response. Photo, video and meme challenges return baseMessage;
     * other types return a message built around a success string, using the secondary-reward
     * variant when reward text applies. Only an "approved" status mixes in secondary reward text.
     */
    public static String buildResponseMessage(Context context,
                                              StellarChallenges.Model.Challenge challenge,
                                              StellarChallenges.Model.ChallengeResponse challengeResponse)
    {
        String responseType = challenge.getResponseType();
        // A null approval status is treated as "", so it simply counts as not approved.
        String approvalStatus = challengeResponse.getChallengeResponse().getApprovalStatus() == null ? "" :
                challengeResponse.getChallengeResponse().getApprovalStatus();
        String responseMessage = "";
        String secondaryRewardBody = "";
        // Without server text, the share-to-Facebook string becomes the default.
        String baseMessage = TextUtils.isEmpty(challengeResponse.getResponseMessage()) ?
                                context.getString(R.string.dialog_message_share_to_facebook) :
                                challengeResponse.getResponseMessage();

        if (approvalStatus.equals("approved")) {
            // Reward text is computed only for approved responses, so secondaryRewardBody stays ""
            // in every other case, which also keeps the plain success string selected later.
            secondaryRewardBody = SecondaryRewardText.getSecondaryRewardBody(challengeResponse.getSecondaryReward(), context, baseMessage.isEmpty());
            //To check no responseMessage but has secondaryReward case
            if(TextUtils.isEmpty(challengeResponse.getResponseMessage())){
                // Example: no server text and reward text R give "R" followed by the
                // share-to-Facebook string.
                baseMessage = joinWithSpaces(secondaryRewardBody, context.getString(R.string.dialog_message_share_to_facebook));
            }else if (secondaryRewardBody.isEmpty()) {
                // Server text without a reward is followed by the would-you-like-to-share
                // question.
                baseMessage = joinWithSpaces(challengeResponse.getResponseMessage(), context.getString(R.string.dialog_message_would_you_like_to_share));
            } else {
                // With both present, the order is server text, reward text, then the share
                // question.
                baseMessage = joinWithSpaces(challengeResponse.getResponseMessage(), secondaryRewardBody, context.getString(R.string.dialog_message_would_you_like_to_share));
            }
        }

        // Media types stop here, so for them a non-approved response shows the server text or the
        // share-to-Facebook default.
        if(responseType.equalsIgnoreCase("photo") ||
           responseType.equalsIgnoreCase("video") ||
           responseType.equalsIgnoreCase("meme")) {
            return baseMessage;
        }

        // The secondary-reward success string is used only when reward text was produced, which
        // happens only for approved responses.
        int actionStringId = R.string.challenge_response_success;
        if(!TextUtils.isEmpty(secondaryRewardBody)) {
            actionStringId = R.string.challenge_with_secondary_reward_response_success;
        }
        // Server text takes precedence over the success string when present.
        responseMessage = TextUtils.isEmpty(challengeResponse.getResponseMessage()) ?
                            context.getString(actionStringId) :
                            challengeResponse.getResponseMessage();

        // Approved non-media responses give server text alone when there is no reward; server
        // text, reward and success string when there is; and reward plus success string when the
        // server sent no text.
        if(approvalStatus.equals("approved")) {
            if (!TextUtils.isEmpty(challengeResponse.getResponseMessage())) {
                if (secondaryRewardBody.isEmpty()) {
                    return responseMessage;
                }
                return joinWithSpaces(responseMessage, secondaryRewardBody, context.getString(actionStringId));
            }
            // Example: no server text and reward text R give "R" plus the secondary-reward success
            // string.
            responseMessage = joinWithSpaces(secondaryRewardBody, context.getString(actionStringId));
        }
        // Non-approved non-media responses end here with the server text or the plain success
        // string.
        return responseMessage;
    }

    /**
     * Media types mirror the response flow with the share strings; other types show the server
     * text or the plain success string.
     */
    public static String buildRetryMessage(Context context,
                                           StellarChallenges.Model.Challenge challenge,
                                           StellarChallenges.Model.RetryChallengeResponse challengeResponse)
    {
        String responseType = challenge.getResponseType();
        if (responseType.equalsIgnoreCase("photo") ||
                responseType.equalsIgnoreCase("video") ||
                responseType.equalsIgnoreCase("meme")) {
            String retryMessage = challengeResponse.getResponseMessage() != null ?
                    challengeResponse.getResponseMessage() :
                    "";
            // Example: server text T gives "T" plus the share question; null or empty text gives
            // the share-to-Facebook string alone.
            retryMessage = retryMessage.isEmpty() ? context.getString(R.string.dialog_message_share_to_facebook) :
                    joinWithSpaces(retryMessage, context.getString(R.string.dialog_message_would_you_like_to_share));
            return retryMessage;
        } else {
            String responseMessage = challengeResponse.getResponseMessage() == null ? "" : challengeResponse.getResponseMessage();
            responseMessage = responseMessage.isEmpty() ? "" : challengeResponse.getResponseMessage();
            responseMessage = responseMessage.isEmpty() ? context.getString(R.string.challenge_response_success) : responseMessage;
            return responseMessage;
        }
    }

    /**
     * Keeps challenges whose type, platform and subtype appear in the resource lists, preserving
     * their order; the lists are read once per call, not once per challenge.
     */
    public static List<StellarChallenges.Model.Challenge> filterChallenges(Context context, List<StellarChallenges.Model.Challenge> challenges)
    {
        List<String> supportedResponseTypes = Arrays.asList(context.getResources().getStringArray(ArrayRes.challenge_filters));
        List<String> supportedPlatforms = Arrays.asList(context.getResources().getStringArray(ArrayRes.social_media_platforms));
        List<String> supportedFBActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.facebook_supported_actions));
        List<String> supportedInstagramActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.instagram_supported_actions));
        List<String> supportedTwitterActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.twitter_supported_actions));
        List<String> supportedYoutubeActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.youtube_supported_actions));
        List<String> supportedGenericActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.generic_supported_types));

        List<StellarChallenges.Model.Challenge> resultList = new ArrayList<>();
        for (StellarChallenges.Model.Challenge challenge : challenges) {
            if (matchesFilters(challenge, supportedResponseTypes, supportedPlatforms, supportedFBActions, supportedInstagramActions, supportedTwitterActions, supportedYoutubeActions, supportedGenericActions)) {
                resultList.add(challenge);
            }
        }
        return resultList;
    }

    /**
     * Applies the same filter to each response's challenge and keeps or drops the whole response.
     */
    public static List<StellarChallenges.Model.Response> filterResponses(Context context, List<StellarChallenges.Model.Response> responses)
    {
        List<String> supportedResponseTypes = Arrays.asList(context.getResources().getStringArray(ArrayRes.challenge_filters));
        List<String> supportedPlatforms = Arrays.asList(context.getResources().getStringArray(ArrayRes.social_media_platforms));
        List<String> supportedFBActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.facebook_supported_actions));
        List<String> supportedInstagramActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.instagram_supported_actions));
        List<String> supportedTwitterActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.twitter_supported_actions));
        List<String> supportedYoutubeActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.youtube_supported_actions));
        List<String> supportedGenericActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.generic_supported_types));

        List<StellarChallenges.Model.Response> resultList = new ArrayList<>();
        for (StellarChallenges.Model.Response response : responses) {
            StellarChallenges.Model.Challenge challenge = response.getChallenge();
            if (matchesFilters(challenge, supportedResponseTypes, supportedPlatforms, supportedFBActions, supportedInstagramActions, supportedTwitterActions, supportedYoutubeActions, supportedGenericActions)) {
                resultList.add(response);
            }
        }
        return resultList;
    }

    /**
     * Single-challenge form of the same check.
     */
    public static boolean isChallengeSupported(Context context, StellarChallenges.Model.Challenge challenge)
    {
        List<String> supportedResponseTypes = Arrays.asList(context.getResources().getStringArray(ArrayRes.challenge_filters));
        List<String> supportedPlatforms = Arrays.asList(context.getResources().getStringArray(ArrayRes.social_media_platforms));
        List<String> supportedFBActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.facebook_supported_actions));
        List<String> supportedInstagramActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.instagram_supported_actions));
        List<String> supportedTwitterActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.twitter_supported_actions));
        List<String> supportedYoutubeActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.youtube_supported_actions));
        List<String> supportedGenericActions = Arrays.asList(context.getResources().getStringArray(ArrayRes.generic_supported_types));
        return matchesFilters(challenge, supportedResponseTypes, supportedPlatforms, supportedFBActions, supportedInstagramActions, supportedTwitterActions, supportedYoutubeActions, supportedGenericActions);
    }

    /**
     * The response type must be non-null and listed exactly, since List.contains is case-sensitive
     * even though the branches below compare ignoring case. Social media challenges then need a
     * supported first platform and a subtype in that platform's list; generic challenges need a
     * listed generic_type unless the generic list is empty; any other listed type passes.
     */
    private static boolean matchesFilters(StellarChallenges.Model.Challenge challenge,
                                          List<String> supportedResponseTypes,
                                          List<String> supportedPlatforms,
                                          List<String> supportedFBActions,
                                          List<String> supportedInstagramActions,
                                          List<String> supportedTwitterActions,
                                          List<String> supportedYoutubeActions,
                                          List<String> supportedGenericActions)
    {
        if (challenge.getResponseType() != null && supportedResponseTypes.contains(challenge.getResponseType())) {
            if (challenge.getResponseType().equalsIgnoreCase("social_media")) {
                StellarChallenges.Model.SocialMediaResponseSetting setting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SocialMediaResponseSetting.class);
                // Only the first platform counts: platforms ["instagram", "facebook"] are judged
                // as instagram alone. With no setting or no platforms, platform stays null.
                String platform = null;
                if (setting != null && setting.getPlatforms() != null && setting.getPlatforms().size() > 0){
                    platform = setting.getPlatforms().get(0);
                }
                // A null or unlisted platform fails this check and falls through to false.
                if (supportedPlatforms.contains(platform)) {
                    String subtype = setting.getSubtype();
                    switch (platform) {
                        case "facebook":
                            return supportedFBActions.contains(subtype);
                        case "instagram":
                            return supportedInstagramActions.contains(subtype);
                        case "twitter":
                            return supportedTwitterActions.contains(subtype);
                        case "youtube":
                            return supportedYoutubeActions.contains(subtype);
                        // A listed platform outside these four breaks out and ends at the final
                        // return false.
                        default:
                            break;
                    }
                }
            } else if(challenge.getResponseType().equalsIgnoreCase("generic")) {
                JsonObject responseSettingJson = challenge.getResponseSettingJson();
                // A missing or JSON null generic_type is treated as "".
                String genericType = (responseSettingJson.get("generic_type") != null && !responseSettingJson.get("generic_type").isJsonNull()) ? responseSettingJson.get("generic_type").getAsString() : "";
                // An empty generic list accepts every generic challenge; otherwise an empty
                // genericType is rejected and a non-empty one must be listed.
                if (!supportedGenericActions.isEmpty()) {
                    return !TextUtils.isEmpty(genericType) ? supportedGenericActions.contains(genericType) : false;
                } else {
                    return true;
                }
            }else{
                return true;
            }
        }
        // Reached for a null or unlisted type, an unsupported platform, or a listed platform
        // without its own case.
        return false;
    }
}
