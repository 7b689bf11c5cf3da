/*
 * Builds the base screen for a challenge, whose subclasses supply the layout via
 * getContentLayoutId. On view creation the fragment parses the "ResponseId" argument, a JSON text,
 * into responseJson, and subclasses then read it.
 */
package com.prinevel.challenge.ui.challenge_base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;

public abstract class BaseChallengeFragment extends Fragment implements ActivityScreenListener
{
    /**
     * Stays null when the "ResponseId" argument is absent; otherwise it holds that argument parsed
     * as a JSON object.
     */
    protected JsonObject responseJson;
    
    public abstract int getContentLayoutId();
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(this.getContentLayoutId(), container, false);
        final String responseString = this.getArguments().getString("ResponseId", (String)null);
        if (responseString != null) {
            final Gson gson = new Gson();
            // getAsJsonObject throws if the text parses to something other than a JSON object,
            // such as an array or a plain string.
            this.responseJson = gson.fromJson(responseString, JsonElement.class).getAsJsonObject();
        }
        return view;
    }
    
    public void onDestroyView() {
        super.onDestroyView();
    }
}
