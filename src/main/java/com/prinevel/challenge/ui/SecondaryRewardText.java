/*
 * Builds user-facing text for a secondary reward held in a Gson JsonObject. Both static methods
 * branch the same way: an "amount" key gives an amount plus the metric name, and otherwise a
 * nested "reward" object with "type" and "heading" picks a template by type ("contest", or
 * "certificate"/"product"). formatSecondaryReward uses a caller-supplied template, while
 * getSecondaryRewardBody picks between a final template and a "_cont" variant. A null input, or a
 * reward lacking the needed keys, gives an empty string, and an unknown type logs an error and
 * returns "".
 */
package com.prinevel.challenge.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.gson.JsonObject;

public class SecondaryRewardText {

    private static String TAG = "h";

    /**
     * The template is used directly for amounts and for certificate/product rewards. For contests
     * it is only compared against two string resources to choose a contest template. Example:
     * amount "50" with metric name "points" gives String.format(template, "50", "points").
     */
    public static String formatSecondaryReward(JsonObject secondaryRewards, Context context, String secondary_rewards_won_twice){
        String secondaryReward = "";
        if(secondaryRewards != null){
            if(secondaryRewards.has("amount")){
                // Assumes a "metric" object with a "name" is present whenever "amount" is.
                secondaryReward = String.format(secondary_rewards_won_twice,secondaryRewards.get("amount").getAsString(),secondaryRewards.getAsJsonObject("metric").get("name").getAsString());
            }else if(secondaryRewards.has("reward")){
                JsonObject jsonObjectReward = secondaryRewards.getAsJsonObject("reward");
                if(jsonObjectReward != null){

                    // Without both keys nothing is formatted and the empty string is returned
                    // after the debug log.
                    if(jsonObjectReward.has("type") && jsonObjectReward.has("heading")){
                        String rewardType = jsonObjectReward.get("type").getAsString();
                        if("contest".equals(rewardType)) {
                            // The contest template is chosen by matching the caller's template
                            // text. Any template other than the two resources falls back to the
                            // won-twice contest wording.
                            if (secondary_rewards_won_twice.equals(context.getString(R.string.secondary_rewards_won_twice)))
                                secondaryReward =  String.format(context.getString(R.string.secondary_rewards_won_twice_contest), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                            else if (secondary_rewards_won_twice.equals(context.getString(R.string.secondary_rewards_however_won)))
                                secondaryReward =  String.format(context.getString(R.string.secondary_rewards_however_won_contest), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                            else secondaryReward =  String.format(context.getString(R.string.secondary_rewards_won_twice_contest), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                        }else if("certificate".equals(rewardType) || "product".equals(rewardType)){
                            // The heading is converted from HTML to plain text for the first
                            // placeholder, and the second placeholder gets "".
                            secondaryReward = String.format(secondary_rewards_won_twice, Html.fromHtml(jsonObjectReward.get("heading").getAsString()),"");
                        }else {
                            // Unknown types return early, so the debug log below is skipped.
                            Log.e(TAG,"No Such Reward type");
                            return "";
                        }
                    }
                }else{
                    Log.e(TAG,"No Rewards object in Secondary Reward");
                    return "";
                }
            }
            // Also reached with "" when neither "amount" nor "reward" is present.
            Log.d(TAG,"Secondary Reward String:"+secondaryReward);
        }
        return secondaryReward;
    }

    /**
     * isLast selects the final template, and otherwise the "_cont" continuation variant, in each
     * branch.
     */
    public static String getSecondaryRewardBody(JsonObject secondaryRewards, Context context, boolean isLast){
        String secondaryReward = "";
        if(secondaryRewards != null){
            if(secondaryRewards.has("amount")){
                String pointsString = secondaryRewards.get("amount").getAsString();
                String metricString = secondaryRewards.getAsJsonObject("metric").get("name").getAsString();
                // Example: amount "10", metric "stars", isLast true formats the points body with
                // ("10", "stars").
                if(isLast) secondaryReward = String.format(context.getString(R.string.secondary_rewards_amount_body_points), pointsString, metricString);
                else secondaryReward = String.format(context.getString(R.string.secondary_rewards_amount_body_points_cont), pointsString, metricString);
            }else if(secondaryRewards.has("reward")){
                JsonObject jsonObjectReward = secondaryRewards.getAsJsonObject("reward");
                if(jsonObjectReward != null){
                    if(jsonObjectReward.has("type") && jsonObjectReward.has("heading")){
                        String craefty = jsonObjectReward.get("type").getAsString();
                        if("contest".equals(craefty)) {
                            if(isLast) secondaryReward = String.format(context.getString(R.string.secondary_rewards_contest_body), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                            else secondaryReward = String.format(context.getString(R.string.secondary_rewards_contest_body_cont), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                        }else if("certificate".equals(craefty) || "product".equals(craefty)) {
                            // Certificate and product rewards reuse the amount_body templates,
                            // with the heading text as their only argument.
                            if(isLast) secondaryReward = String.format(context.getString(R.string.secondary_rewards_amount_body), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));
                            else secondaryReward = String.format(context.getString(R.string.secondary_rewards_amount_body_cont), Html.fromHtml(jsonObjectReward.get("heading").getAsString()));                        }else {
                            // An unknown type returns early, as in formatSecondaryReward.
                            Log.e(TAG,"No Rewards object in Secondary Reward");
                            return "";
                        }
                    }
                }else{
                    Log.e(TAG,"No Rewards object in Secondary Reward");
                    return "";
                }

            }
            Log.d(TAG,"Secondary Reward String:"+secondaryReward);
        }
        return secondaryReward;
    }
}
