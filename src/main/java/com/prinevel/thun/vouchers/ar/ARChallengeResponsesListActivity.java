/*
 * Shows completed AR challenge responses by placing an ARChallengeResponseFragment in the
 * completed_fragment container. The inherited fragment reads the category from its arguments under
 * category_name. The activity also reports its own screen name resource.
 */
package com.prinevel.thun.vouchers.ar;

import it.thun.app.THUN.R;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prinevel.thun.earnPoints.responses.ChallengeResponsesListActivity;


public class ARChallengeResponsesListActivity extends ChallengeResponsesListActivity {

    private static final String CATEGORY = "zappar";

    @Override
    protected void setFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("category_name", CATEGORY);
        Fragment fragment = new ARChallengeResponseFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so calling setFragment again swaps the fragment instead of
        // stacking a second one over it.
        fragmentTransaction.replace(R.id.completed_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public int getScreenName() {
        return R.string.screen_ar_completed;
    }
}
