/*
 * Shows a challenge's questions as a stack of swipeable cards and submits the answers once the
 * last card is gone. onCreate parses the challenge from the "challenge_json" extra and
 * deserializes its response setting into definitions, and setupCardStack then wires them into the
 * card stack. A button tap animates the same swipe a drag would. onCardSwiped records the chosen
 * option into multiQuestionResponse, and after the final card it shows a progress dialog and sends
 * buildResponseJson through the presenter. The presenter's callbacks then show either a completion
 * dialog plus a local broadcast, or an error dialog that closes the screen.
 */
package com.prinevel.thun.earnPoints.productVoting;

import it.thun.app.THUN.R;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.challenge.ChallengeCompletedDialog;
import com.prinevel.thun.util.UiUtils;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

import app.mvp.loading.LoadingActivity;
import app.util.ViewUtils;


import java.util.List;

public class ProductVotingChallengeActivity extends LoadingActivity<ProductVotingView, ProductVotingPresenter>
        implements ProductVotingView, CardStackListener, ProductVotingAdapter.VoteListener {

    /**
     * Questions from the challenge's response setting; null when the intent carried no challenge
     * JSON, in which case no cards are shown.
     */
    private List<StellarChallenges.Model.Definition> definitions;

    private String challengeJson;

    private ProgressDialog progressDialog;

    /**
     * Created only in setupCardStack when definitions exist; onVote and onCardSwiped use it
     * without a null check.
     */
    private CardStackLayoutManager cardStackLayoutManager;

    private StellarChallenges.Model.Challenge challenge;

    private CardStackView cardStackView;

    /**
     * Collects the answers from swiped cards until buildResponseJson reads them at the last swipe.
     * Creating an inner-class instance needs outer instances, hence the chained new expressions.
     */
    private StellarChallenges.Model.MultiQuestionResponse multiQuestionResponse = new StellarChallenges().new Model().new MultiQuestionResponse();

    /**
     * Dismisses the dialog only if it is showing and the activity is neither finishing nor
     * destroyed, so a late callback does not dismiss a dialog whose window is going away.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing() && !ViewUtils.isActivityDestroyed(this)) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The activity acts as both the layout manager's swipe listener and the adapter's vote
     * listener.
     */
    private void setupCardStack() {
        cardStackView = findViewById(R.id.card_stack_view);
        if (definitions != null) {
            cardStackLayoutManager = new CardStackLayoutManager(this, this);
            cardStackLayoutManager.setMaxDegree(-40.0F);
            // Only horizontal swipes are allowed, which matches the Left and Right cases handled
            // in onCardSwiped.
            cardStackLayoutManager.setDirections(Direction.HORIZONTAL);
            cardStackLayoutManager.setCanScrollVertical(false);
            cardStackLayoutManager.setCanScrollHorizontal(true);
            cardStackView.setLayoutManager(cardStackLayoutManager);

            ProductVotingAdapter mStackAdapter = new ProductVotingAdapter(definitions, this);

            cardStackView.setAdapter(mStackAdapter);
        }
    }

    /**
     * Produces {"answer":{"text":"dummy","items":[...]}}, walking the SparseArray in its sorted
     * key order rather than in swipe order. A single free-text answer becomes id plus answer text
     * as value. A multiple-choice answer, or each of several answers, becomes id plus option id as
     * value, with "text" added when it is non-empty. With no answers, items is an empty array.
     */
    private String buildResponseJson() {
        JsonObject responseJson = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("text", "dummy");
        JsonArray items = new JsonArray();

        SparseArray<List<StellarChallenges.Model.Item>> answerArray = multiQuestionResponse.getAnswerList();

        if(answerArray.size() > 0){
            for (int i = 0; i < answerArray.size(); i++) {
                // Created on every pass but filled and added only on the free-text path.
                JsonObject item = new JsonObject();

                List<StellarChallenges.Model.Item> listaDefinition = answerArray.get(answerArray.keyAt(i));

                if(listaDefinition.size() == 1){
                    StellarChallenges.Model.Item itemToAdd = listaDefinition.get(0);

                    if(itemToAdd.isMultipleChoice()){

                        JsonObject itemSubmit = new JsonObject();
                        itemSubmit.addProperty("id", itemToAdd.getId());
                        itemSubmit.addProperty("value", itemToAdd.getOptionId());
                        if(!TextUtils.isEmpty(itemToAdd.getAnswerText())) itemSubmit.addProperty("text", itemToAdd.getAnswerText());

                        items.add(itemSubmit);
                    }
                    else {

                        item.addProperty("id", itemToAdd.getId());
                        item.addProperty("value", itemToAdd.getAnswerText());

                        items.add(item);
                    }
                }
                else{
                    for(StellarChallenges.Model.Item item2 : listaDefinition){

                        JsonObject itemSubmit = new JsonObject();
                        itemSubmit.addProperty("id", item2.getId());
                        itemSubmit.addProperty("value", item2.getOptionId());
                        if(!TextUtils.isEmpty(item2.getAnswerText())) itemSubmit.addProperty("text", item2.getAnswerText());


                        items.add(itemSubmit);
                    }
                }


            }
        }

        answer.add("items", items);

        responseJson.add("answer", answer);
        return responseJson.toString();
    }

    @Override
    protected ProductVotingPresenter createPresenter() {
        return new ProductVotingPresenter();
    }

    /**
     * The swipe goes right for yes and left for no, so the answer is recorded in onCardSwiped for
     * taps and drags alike.
     */
    @Override
    public void onVote(boolean yes) {
        SwipeAnimationSetting.Builder settings = new SwipeAnimationSetting.Builder();
        settings.setDuration(Duration.Normal.duration);
        settings.setInterpolator(new AccelerateInterpolator());
        if (yes) {
            settings.setDirection(Direction.Right);
        } else {
            settings.setDirection(Direction.Left);
        }

        cardStackLayoutManager.setSwipeAnimationSetting(settings.build());
        cardStackView.swipe();
    }

    @Override
    public void onCardSwiped(Direction direction) {
        // The swiped card is taken to be the one just before the current top position; for
        // example, top 1 means definitions.get(0) was answered.
        StellarChallenges.Model.Definition currentDef = definitions.get(cardStackLayoutManager.getTopPosition() - 1);

        List<StellarChallenges.Model.Options> options = currentDef.getOptions();
        switch (direction) {
            // Left picks option 0 and right picks option 1, matching the adapter's no and yes
            // buttons. A definition without exactly two options records nothing.
            case Left:
                if(options.size() == 2){
                    StellarChallenges.Model.Options option = options.get(0);
                    multiQuestionResponse.addResponseItem(currentDef.getId(), option.getId(), null);
                }
                break;
            case Right:
                if(options.size() == 2){
                    StellarChallenges.Model.Options option = options.get(1);
                    multiQuestionResponse.addResponseItem(currentDef.getId(), option.getId(), null);
                }
                break;
            default:
                break;
        }

        // last card swiped: submit all answers
        if (cardStackLayoutManager.getTopPosition() >= definitions.size()) {
            // For example, with three definitions, submission happens on the third swipe, when the
            // top position reaches 3. The progress dialog stays up until the presenter reports
            // success or failure.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.challenge_response_progress_message));
            getPresenter().submitResponse(challenge.getId(), buildResponseJson());
        }
    }

    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {

    }

    @Override
    public void onCardAppeared(View view, int position) {

    }

    @Override
    public void onCardDisappeared(View view, int position) {

    }

    @Override
    public void onSubmitFailure(String errorMessage) {
        dismissProgressDialog();
        // After a failed submission, the error is shown and pressing OK finishes the activity, so
        // the collected answers go with it.
        ChallengeUtils.showResultDialog(ProductVotingChallengeActivity.this,
                getString(R.string.challenge_response_failure_title),
                errorMessage,
                getString(R.string.ok),
                (dialog, which) -> {
                    finish();
                },
                false
        );
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_product_voting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).setText(getTitle());

        // Without a non-empty "challenge_json" extra, challenge and definitions stay null and the
        // card stack gets no adapter.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("challenge_json"))) {
            challengeJson = getIntent().getStringExtra("challenge_json");
            challenge = new Gson().fromJson(challengeJson, StellarChallenges.Model.Challenge.class);
            // The response setting is a separate JSON string inside the challenge, deserialized
            // here into the question definitions.
            StellarChallenges.Model.MultiQuestionResponseSetting responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.MultiQuestionResponseSetting.class);
            definitions = responseSetting.getDefinitions();
        }

        setupCardStack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_card) {
            startActivity(new Intent(this, YourCardActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubmitSuccess() {
        // Runs later through UiUtils.runDelayed. commitAllowingStateLoss lets the dialog be added
        // even after the activity has saved its state.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                FragmentManager fm = getSupportFragmentManager();
                final ChallengeCompletedDialog fragment;
                if (challenge != null) {
                    // The dialog shows the challenge's metric amount and never a voucher.
                    fragment = ChallengeCompletedDialog.newInstance(challenge.getHeading(), challenge.getMetricAmount(), false);
                } else {
                    fragment = new ChallengeCompletedDialog();
                }

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "challenge_completed_dialog");
                ft.commitAllowingStateLoss();

                // Sent after the dialog is added; unlike the game screen, no activity result is
                // set here.
                Intent intent = new Intent("action_earn_points");
                LocalBroadcastManager.getInstance(ProductVotingChallengeActivity.this).sendBroadcast(intent);
            }
        });
    }
}
