/*
 * Shows the messages list screen. onCreate swaps the action bar title for the layout's own toolbar
 * title text and shows the last_cloud view, and setFragment places a MessagesListFragment in the
 * page container.
 */
package com.prinevel.thun.messages;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import loyalty.sdk.messages.ui.BaseMessagesActivity;
import messages.ui.MessagesFragment;


public class MessagesListActivity extends BaseMessagesActivity {

    /**
     * Holds the fragment created by the latest setFragment call and is null until then.
     */
    public MessagesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText(getTitle());
        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
    }

    @Override
    public void setFragment() {
        fragment = new MessagesListFragment();

        // begin transaction to fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, so repeated calls still leave a
        // single list fragment.
        fragmentTransaction.replace(R.id.messages_page_fragment, fragment);
        fragmentTransaction.commit();
    }
}
