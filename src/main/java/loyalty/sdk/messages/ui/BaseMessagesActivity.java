/*
 * Builds the messages screen: inflates its layout, makes the toolbar the action bar with an up
 * arrow, then lets the subclass fill the container through setFragment.
 */
package loyalty.sdk.messages.ui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;
import it.thun.app.THUN.R;

/**
 * Host of the messages list: a toolbar above the container that setFragment fills.
 */
public abstract class BaseMessagesActivity extends BaseShakeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_messages);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored activity gets its fragments back from the saved state, so calling setFragment
        // again would add a second copy.
        if (savedInstanceState == null) {
            setFragment();
        }
    }

    public abstract void setFragment();

    @Override
    public int getScreenName() {
        return R.string.screen_messages_list;
    }
}
