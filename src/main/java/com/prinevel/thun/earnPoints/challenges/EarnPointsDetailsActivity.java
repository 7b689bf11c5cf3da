/*
 * Shows one challenge's details and attaches the UI that lets the user respond to it. If challenge
 * is already set when onCreate has found its views, it is shown at once; otherwise the presenter,
 * built from an internal name or a numeric id, delivers it later through showChallenge.
 * showChallenge acts once, fills the heading, subheading and points, then calls
 * showResponseFragment, which picks a fragment or an inline layout for the earn_detail_content
 * container based on the response type. getScreenName maps the same response type to an analytics
 * screen name, and onChallengeCompleted shows a completion dialog and sends the local broadcast
 * "action_earn_points".
 */
package com.prinevel.thun.earnPoints.challenges;

import it.thun.app.THUN.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges.Model.Challenge;
import com.prinevel.challenge.core.StellarChallenges.Model.SocialMediaResponseSetting;
import com.prinevel.challenge.ui.challenges.ChallengeDetailPresenter;
import com.prinevel.challenge.ui.challenges.ChallengeDetailView;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.challenge.ChallengeCompletedDialog;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.challenge.photo.UpdatePhotoFragment;
import com.prinevel.thun.challenge.checkin.CheckinFragment;
import com.prinevel.thun.multiquestion.MultiQuestionFragment;
import com.prinevel.thun.challenge.attribute.ProfileChallengeFragment;
import com.prinevel.thun.challenge.referral.ReferralCodeFragment;
import com.prinevel.thun.customViews.PointsView;
import com.prinevel.thun.earnPoints.productVoting.ProductVotingChallengeActivity;
import com.prinevel.thun.earnPoints.social.SocialChallengeResponseFragment;

import sdk.analytics.tracking.AnalyticsTracker;
import app.common.core.util.AlertUtils;
import app.mvp.loading.LoadingActivity;
import app.util.ViewUtils;


import java.util.ArrayList;
import java.util.List;

public class EarnPointsDetailsActivity
    extends LoadingActivity<ChallengeDetailView, ChallengeDetailPresenter<ChallengeDetailView>>
    implements ChallengeDetailView, ChallengeCompletedListener
{
    /**
     * Set after the first showChallenge, so a second delivery (for example from the presenter
     * after onCreate has already shown the intent's copy) is ignored.
     */
    private boolean dataLoaded;
    private PointsView pointsView;
    private TextView headingTextView;
    private TextView subheadingTextView;
    /**
     * Filled from the intent JSON in createPresenter or by showChallenge, and read by the response
     * UI, the screen name and the completion dialog.
     */
    private Challenge challenge;
    private String challengeJson;

    /**
     * Social media and game challenges share one fragment type; only the "is_game_challenge" flag
     * tells them apart.
     */
    private Fragment createSocialFragment(Challenge challenge, boolean isGameChallenge)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Challenge", new Gson().toJson(challenge));
        bundle.putBoolean("is_game_challenge", isGameChallenge);

        Fragment fragment = new SocialChallengeResponseFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds one explicit text/plain ACTION_SEND intent for each activity that can handle a
     * plain-text send, pinned by both component and package. Returns an empty list when nothing
     * resolves.
     */
    private List<Intent> createShareIntents(String content)
    {
        List<Intent> intents = new ArrayList<>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        if (!activityList.isEmpty())
        {
            for (final ResolveInfo app : activityList)
            {
                Intent intent = new Intent();
                ComponentName name = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                intent.setComponent(name);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setPackage(app.activityInfo.packageName);
                intents.add(intent);
            }
        }

        return intents;
    }

    private Fragment createAvatarFragment(Challenge challenge)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Challenge", new Gson().toJson(challenge));

        Fragment fragment = new UpdatePhotoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Unlike the avatar fragment, the profile fragment also gets the id under "CHALLENGE_ID".
     */
    private Fragment createProfileFragment(Challenge challenge)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Challenge", new Gson().toJson(challenge));
        bundle.putInt("CHALLENGE_ID", challenge.getId());

        Fragment fragment = new ProfileChallengeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Chooses the response UI by testing the response type in order, so the first match wins.
     * Requires challenge and its response type to be non-null, because equals is called on the
     * type. Fragments are added to the earn_detail_content container. The voting and
     * referral-share cases instead inflate a layout straight into that container and leave
     * fragment null.
     */
    private void showResponseFragment()
    {
        final FrameLayout contentLayout = (FrameLayout) ViewUtils.findView(this, R.id.earn_detail_content);

        Fragment fragment = null;
        String responseType = challenge.getResponseType();
        // Most type tests are case-sensitive; only "check_in" and the "sign_up_referral" generic
        // branch ignore case.
        if (responseType.equals("update_profile"))
        {
            fragment = createProfileFragment(challenge);
        }
        else if (responseType.equals("update_avatar"))
        {
            fragment = createAvatarFragment(challenge);
        }
        else if (responseType.equals("multi_question"))
        {
            // Details of "voting", in any case, get an inline layout whose button opens
            // ProductVotingChallengeActivity with the challenge as JSON. Any other multi-question
            // challenge gets MultiQuestionFragment.
            if (challenge.getDetails().equalsIgnoreCase("voting"))
            {
                subheadingTextView.setVisibility(View.GONE);
                // With a root and no attach flag, inflate attaches the layout to contentLayout and
                // returns contentLayout, so the lookups below search the container.
                View contentLayout1 = LayoutInflater.from(this).inflate(R.layout.content_voting_detail, contentLayout);
                final TextView header = ((TextView) contentLayout1.findViewById(R.id.sub_heading_text_view));
                final TextView body = ((TextView) contentLayout1.findViewById(R.id.body_text_view));
                final Button button = ((Button) contentLayout1.findViewById(R.id.action_button));
                header.setText(challenge.getSubheading());
                body.setText(challenge.getBody());
                // When the action is empty, the button keeps the text from its layout.
                if (!TextUtils.isEmpty(challenge.getAction()))
                {
                    button.setText(challenge.getAction());
                }
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        final Intent intent = new Intent(EarnPointsDetailsActivity.this, ProductVotingChallengeActivity.class);
                        intent.putExtra("challenge_json", new Gson().toJson(challenge));
                        startActivity(intent);
                    }
                });
            }
            else
            {
                fragment = new MultiQuestionFragment();
                // The multi-question fragment hides both the heading and the subheading.
                headingTextView.setVisibility(View.GONE);
                subheadingTextView.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("Challenge", new Gson().toJson(challenge));
                bundle.putInt("CHALLENGE_ID", challenge.getId());
                fragment.setArguments(bundle);
            }
        }
        else if (responseType.equals("social_media"))
        {
            fragment = createSocialFragment(challenge, false);
        }
        else if (responseType.equals("game"))
        {
            fragment = createSocialFragment(challenge, true);
        }
        else if (responseType.equalsIgnoreCase("check_in"))
        {
            // Re-applies the subheading through setHtmlOrHide before the check-in fragment is
            // attached.
            ViewUtils.setHtmlOrHide(subheadingTextView, challenge.getSubheading());
            fragment = new CheckinFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Challenge", new Gson().toJson(challenge));
            bundle.putInt("CHALLENGE_ID", challenge.getId());
            fragment.setArguments(bundle);
        }
        else if (responseType.equals("generic") && challenge.getBody().contains("stl_token_member_referral_code"))
        {
            View contentLayout1 = LayoutInflater.from(this).inflate(R.layout.content_earn_share_code, contentLayout);
            final TextView referralCodeTextView = (TextView) contentLayout1.findViewById(R.id.earn_member_code);
            Spanned body = Html.fromHtml(challenge.getBody());
            // The body, rendered from HTML and trimmed, is shown as the member's code.
            referralCodeTextView.setText(body.toString().trim());
            contentLayout1.findViewById(R.id.share_referral).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The shared text comes from details, not from the body shown on screen.
                    Spanned content = Html.fromHtml(challenge.getDetails());

                    List<Intent> shareIntents = createShareIntents(content.toString().trim());
                    if (!shareIntents.isEmpty())
                    {
                        // The first intent becomes the chooser's target and the rest go in as
                        // initial intents; with three apps found, the chooser wraps the first and
                        // lists the other two. When no app handles plain text, the tap does
                        // nothing.
                        Intent chooser = Intent.createChooser(shareIntents.remove(0), getString(R.string.choose_app));
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[] { }));
                        startActivity(chooser);
                    }
                }
            });
        }
        else if (responseType.equalsIgnoreCase("generic") && challenge.getBody().contains("sign_up_referral"))
        {
            // This fragment is attached without arguments.
            fragment = new ReferralCodeFragment();
        }
        else
        {
            // Types with no matching UI hide the container entirely.
            contentLayout.setVisibility(View.GONE);
        }

        if (fragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.earn_detail_content, fragment);
            // commitAllowingStateLoss lets the add proceed even after the activity has saved its
            // state, accepting that it may be lost on restore.
            transaction.commitAllowingStateLoss();

            // Only the fragment path sets the container visible; the inline layouts rely on its
            // visibility from the layout.
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the launch extras: an internal name takes priority over the numeric id, which defaults
     * to -1. It also decodes any "challenge_json" extra into challenge, so onCreate can show it
     * without waiting for the presenter.
     */
    @Override
    protected ChallengeDetailPresenter<ChallengeDetailView> createPresenter()
    {
        int challengeReferenceId = getIntent().getIntExtra("CHALLENGE_ID", -1);
        String internalName = getIntent().getStringExtra("CHALLENGE_INTERNAL_NAME_KEY");
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("challenge_json")))
        {
            challengeJson = getIntent().getStringExtra("challenge_json");
            challenge = new Gson().fromJson(challengeJson, Challenge.class);
        }
        // When both an internal name and an id are supplied, the name wins.
        if (internalName != null)
        {
            return new ChallengeDetailPresenter<>(getApplicationContext(), internalName, false);
        }
        return new ChallengeDetailPresenter<>(getApplicationContext(), challengeReferenceId, false);
    }

    @Override
    public void showChallenge(Challenge challenge)
    {
        if (!dataLoaded)
        {
            String heading = challenge.getHeading();
            // Strips style blocks with a lazy match that spans newlines before HTML rendering;
            // "<style>p{}</style>Win" becomes "Win". A null heading becomes "".
            String headingFiltered = heading == null ? "" : heading.replaceAll("<style([\\s\\S]+?)</style>", "");
            Spanned headingText = Html.fromHtml(headingFiltered);
            // Visibility depends on the raw heading, not on the filtered text.
            if (!TextUtils.isEmpty(heading))
            {
                ViewUtils.setSpannedText(headingTextView, headingText);
                headingTextView.setMovementMethod(LinkMovementMethod.getInstance());
                headingTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                headingTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(challenge.getSubheading()))
            {
                ViewUtils.setHtmlText(subheadingTextView, challenge.getSubheading());
                subheadingTextView.setMovementMethod(LinkMovementMethod.getInstance());
                subheadingTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                subheadingTextView.setVisibility(View.GONE);
            }

            double prize = challenge.getMetricAmount();

            // Uses the same dark and light red pair as the list rows.
            pointsView.bindPoints(getApplicationContext(), prize, new int[] {
                    getResources().getColor(R.color.thunRedDark),
                    getResources().getColor(R.color.thunRedLight)
            });
            pointsView.setElevation(16);
            // Must be stored before showResponseFragment, which reads the field rather than this
            // parameter.
            this.challenge = challenge;

            if (challenge != null)
            {
                showResponseFragment();
            }

            // Set only after the response UI is built, so it is built at most once.
            dataLoaded = true;

            if (challenge != null)
            {
                // Because of the dataLoaded guard, the screen is tracked once per activity.
                AnalyticsTracker.trackScreen(this, getScreenName());
            }
        }
    }

    /**
     * Returns a string resource id naming the screen for analytics, or 0 when there is no
     * challenge or a social setting is unmatched. A non-null challenge with a null or empty type
     * falls to the generic screen; for example "check_in" gives screen_challenge_generic.
     */
    @Override
    public int getScreenName()
    {
        int screenName = 0;
        String responseType = "";
        if ((challenge != null) && !TextUtils.isEmpty(challenge.getResponseType()))
        {
            responseType = challenge.getResponseType();
        }

        if (responseType.equals("update_profile"))
        {
            screenName = R.string.screen_challenge_update_profile;
        }
        else if (responseType.equals("update_avatar"))
        {
            screenName = R.string.screen_challenge_update_avatar;
        }
        else if (responseType.equals("multi_question"))
        {
            screenName = R.string.screen_challenge_multi_question;
        }
        else if (responseType.equals("game"))
        {
            screenName = R.string.screen_challenge_game;
        }
        else if (responseType.equals("social_media"))
        {
            // Only the first platform is used, so the deserialized setting must list at least one,
            // or get(0) throws. Facebook "post" and "share" both map to the post screen, and any
            // platform other than Instagram or Facebook gives 0.
            SocialMediaResponseSetting setting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), SocialMediaResponseSetting.class);
            String platform = setting.getPlatforms().get(0);
            if (platform.equals("instagram"))
            {
                if (setting.getSubtype().equals("post"))
                {
                    screenName = R.string.screen_challenge_instagram_post;
                }
                else if (setting.getSubtype().equals("connect"))
                {
                    screenName = R.string.screen_challenge_instagram_connect;
                }
            }
            else if (platform.equals("facebook"))
            {
                if (setting.getSubtype().equals("post") || setting.getSubtype().equals("share"))
                {
                    screenName = R.string.screen_challenge_facebook_post;
                }
                else if (setting.getSubtype().equals("connect"))
                {
                    screenName = R.string.screen_challenge_facebook_connect;
                }
            }
        }
        else if (challenge != null)
        {
            screenName = R.string.screen_challenge_generic;
        }
        return screenName;
    }

    @Override
    public void showLoadError(String error)
    {
        AlertUtils.showAlert(this, getString(R.string.challenge_not_available_dialog_title),
                getString(R.string.challenge_not_available_dialog_message),
                getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // View lookups come after super.onCreate and before showChallenge, which writes into these
        // views.
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        // INVISIBLE keeps the first cloud's space in the layout while hiding it.
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);

        View toolbarView = findViewById(R.id.toolbar);
        TextView toolbarTextView = (TextView)toolbarView.findViewById(R.id.toolbar_title);
        // The activity title is shown in the toolbar's own text view, since the action bar title
        // is turned off above.
        toolbarTextView.setText(getTitle());
        pointsView = (PointsView) findViewById(R.id.points_layout);
        headingTextView = ((TextView) findViewById(R.id.heading_text_view));
        subheadingTextView = ((TextView) findViewById(R.id.subheading_text_view));

        // A challenge decoded from the intent is shown at once; showContent runs first so the
        // loaded content is displayed.
        if (challenge != null)
        {
            showContent();
            showChallenge(challenge);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The card item opens YourCardActivity; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_card)
        {
            startActivity(new Intent(this, YourCardActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_earn_points_details;
    }

    @Override
    public void onChallengeCompleted()
    {
        FragmentManager fm = getSupportFragmentManager();

        ChallengeCompletedDialog dialog;
        if (challenge != null)
        {
            dialog = ChallengeCompletedDialog.newInstance(challenge.getHeading(), challenge.getMetricAmount(), false);
        }
        else
        {
            dialog = new ChallengeCompletedDialog();
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "challenge_completed_dialog");
        ft.commitAllowingStateLoss();

        Intent intent = new Intent("action_earn_points");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Unlike showLoadError, OK here goes back instead of finishing directly.
     */
    @Override
    public void showInvalidChallenge(Challenge challenge)
    {
        AlertUtils.showAlert(this, getString(R.string.challenge_not_supported_dialog_title),
                getString(R.string.challenge_not_supported_dialog_message),
                getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, false, true);
    }
}
