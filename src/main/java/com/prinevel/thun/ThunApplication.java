/*
 * Holds the app-wide tier table and the upgrade listener. Tiers are loaded from a
 * preference-backed JSON cache in onCreate, replaced by saveTierInfos when fresh tier data arrives
 * as generic Gson maps, and read through getTiers and getTierName. The table is a LinkedHashMap
 * keyed by tier label, so its order follows the incoming list, and getTiers returns that order. A
 * null table means nothing was cached or the cache failed to parse.
 */
package com.prinevel.thun;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.prinevel.thun.profile.ThunProfile;

import app.sdk.ActivityTracker;
import app.sdk.core.base.AppHolder;
import app.sdk.core.base.application.BaseApplication;
import app.mobile.sdk.util.PreferenceStore;
import app.upgrade.UpgradeManager;

import it.thun.app.THUN.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ThunApplication extends BaseApplication {

    /**
     * Created lazily on the first request and reused afterwards.
     */
    private UpgradeManager cachedProvider;
    private LinkedHashMap<String, ThunProfile.TierInfo> tierInfos;
    /**
     * Maps a heart colour key to a drawable resource; filled once in onCreate.
     */
    private HashMap<String, Integer> heartDrawables;

    public static ThunApplication getInstance(){
        return (ThunApplication) AppHolder.getApplication();
    }

    private void initHeartDrawables(){
        heartDrawables = new HashMap<>();
        heartDrawables.put("red", R.drawable.heart_rosso);
        heartDrawables.put("blue", R.drawable.heart_celeste);
        heartDrawables.put("green", R.drawable.heart_verde);
        heartDrawables.put("violet", R.drawable.heart_fucsia);
        heartDrawables.put("gray", R.drawable.heart_viola);
        heartDrawables.put("yellow", R.drawable.heart_giallo);
        heartDrawables.put("orange", R.drawable.heart_arancia);
        heartDrawables.put("platinum", R.drawable.heart_platino);
    }

    /**
     * Reads the JSON that saveTierInfos writes, using the same store name and key. An empty string
     * or a JsonSyntaxException leaves tierInfos null, and getTiers then reports null.
     */
    private void loadTierInfos(){
        PreferenceStore store = new PreferenceStore(getApplicationContext(), "tier_info_key");
        String json = store.getString("tiers", "");
        // The TypeToken keeps the generic parameters, so Gson builds TierInfo values instead of
        // plain maps.
        Type stringLinkedTreeMapType = new TypeToken<LinkedHashMap<String, ThunProfile.TierInfo>>(){}.getType();
        if ( !TextUtils.isEmpty(json) ) {
            try {
                tierInfos = new Gson().fromJson(json, stringLinkedTreeMapType);
            } catch(JsonSyntaxException e){
                // A corrupt cache is ignored
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // On API 19 and below, MultiDex must be installed in attachBaseContext, before other app
        // code loads classes from secondary dex files.
        if ( Build.VERSION.SDK_INT <= 19 )
            MultiDex.install(base);
    }

    @Override
    public ActivityTracker.UpgradeListener getUpgradeListener() {
        if ( cachedProvider == null )
            cachedProvider = new UpgradeManager();

        return cachedProvider;
    }

    /**
     * Returns "" when the table is missing, is empty or has no entry for the label; for example,
     * before any tiers are cached every label yields "".
     */
    public String getTierName(String tierLabel){
        if ( tierInfos != null && !tierInfos.isEmpty() && tierInfos.get(tierLabel) != null ){
            return tierInfos.get(tierLabel).getName();
        } else {
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadTierInfos();
        initHeartDrawables();
    }

    /**
     * Builds a new list in table order on each call, so callers can't change the table through it.
     * Null is kept distinct from empty to signal that no data is cached.
     */
    public List<ThunProfile.TierInfo> getTiers(){
        if ( tierInfos != null )
            return new ArrayList<>(tierInfos.values());
        else
            return null;
    }

    /**
     * Converts each generic map into a TierInfo, copying only the keys that are present. Gson's
     * untyped parsing yields Double for JSON numbers and ArrayList for arrays, which the casts
     * below rely on. The in-memory table is reset before the emptiness check, so a null or empty
     * list clears it to empty but leaves the stored JSON as it was, and the next launch loads that
     * stored copy.
     */
    public void saveTierInfos(ArrayList<LinkedTreeMap> tiers){
        PreferenceStore store = new PreferenceStore(getApplicationContext(), "tier_info_key");
        Gson gson = new Gson();
        tierInfos = new LinkedHashMap<>();
        if ( tiers != null && !tiers.isEmpty() ){
            for ( int i = 0; i < tiers.size(); i++ ) {
                LinkedTreeMap tier = tiers.get(i);
                ThunProfile.TierInfo tierInfo = new ThunProfile.TierInfo();
                if ( tier.get("label") != null ) {
                    tierInfo.setLabel((String) tier.get("label"));
                }
                if ( tier.get("name") != null ){
                    tierInfo.setName((String) tier.get("name"));
                }
                if ( tier.get("required_member") != null ) {
                    // Each required_member entry contributes its "member" string to the tier.
                    ArrayList<LinkedTreeMap> requiredMembers = (ArrayList<LinkedTreeMap>) tier.get("required_member");
                    for ( int m = 0; m < requiredMembers.size(); m++ ) {
                        tierInfo.addThunMember((String)requiredMembers.get(m).get("member"));
                    }
                }
                if ( tier.get("min") != null ){
                    tierInfo.setMin((Double)tier.get("min"));
                }
                if ( tier.get("max") != null ){
                    tierInfo.setMax((Double)tier.get("max"));
                }
                if ( tier.get("pointsToReachNextTier") != null ){
                    tierInfo.setPointsToReachNextTier((Double)tier.get("pointsToReachNextTier"));
                }
                if ( tier.get("nextRewardValue") != null ){
                    tierInfo.setNextReward((Double)tier.get("nextRewardValue"));
                }
                if ( tier.get("nextRewardValueTC") != null ){
                    tierInfo.setNextRewardThunClub((Double)tier.get("nextRewardValueTC"));
                }
                if ( tier.get("thunClub") != null ){
                    tierInfo.setThunClub((Boolean) tier.get("thunClub"));
                }
                if ( tier.get("heartColor") != null ){
                    tierInfo.setHearColor((String) tier.get("heartColor"));
                }
                if ( tier.get("rewardRank") != null ) {
                    tierInfo.setRewardRank((Double) tier.get("rewardRank"));
                }
                // Labels are the keys, so a later tier with the same label replaces an earlier
                // one, and a tier with no label is stored under a null key.
                tierInfos.put(tierInfo.getLabel(), tierInfo);
            }
            // Persisting only after the loop keeps the stored JSON equal to the whole in-memory
            // table.
            store.putString("tiers", gson.toJson(tierInfos));
            store.save();
        }
    }
}
