/*
 * Leads the user through a multi-question survey one question at a time and submits all answers
 * together. onCreateView parses the challenge JSON from the arguments, takes the question
 * definitions from its response setting and shows the first question. The previous and continue
 * buttons move currentIndex and call showCurrentQuestion. That method hides the prior child
 * fragment and shows or creates the one for the new index, caching each one so its state survives
 * going back. The listener callbacks store answers per question id in one response object and
 * recheck whether submit may be enabled. On the last question the button sends the answers as JSON
 * through the presenter, and a reported result tells the host the challenge is complete.
 */
package com.prinevel.thun.multiquestion;

import it.thun.app.THUN.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ChallengeActionListener;
import com.prinevel.challenge.ui.CountListener;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.challenge.ui.ResultListener;
import com.prinevel.challenge.ui.challenge_base.ChallengeView;
import com.prinevel.challenge.ui.challenge_base.MultiQuestionChallengePresenter;
import com.prinevel.challenge.ui.choice.RatingSurveyFragment;
import com.prinevel.challenge.ui.choice.TextSurveyFragment;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.multichoice.ChoiceGridFactory;
import com.prinevel.thun.util.UiUtils;

import app.mvp.base.MvpFragment;
import app.util.ViewUtils;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class MultiQuestionFragment extends MvpFragment<ChallengeView, MultiQuestionChallengePresenter<ChallengeView>>
        implements ChallengeView, ChallengeActionListener, CountListener, ResultListener {
    /**
     * Set in onCreateView. createPresenter uses its id only when the arguments carry no challenge
     * id and it is already set.
     */
    private StellarChallenges.Model.Challenge challenge;
    private View previousButton;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * One definition per question; a list index equals currentIndex and is the fragmentCache key.
     */
    private List<StellarChallenges.Model.Definition> definitions;
    private Fragment currentFragment;
    /**
     * Zero-based. It stays within 0..questionCount-1 because previous is hidden at 0 and continue
     * is replaced by submit at the last index.
     */
    private int currentIndex;
    private int questionCount;
    /**
     * Collects answers keyed by question id; read by updateSubmitState and buildAnswerJson.
     */
    private StellarChallenges.Model.MultiQuestionResponse response;
    private Button submitButton;
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only attached while the current question is not the last one, so the index cannot
            // pass the last question.
            currentIndex++;
            showCurrentQuestion();
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentIndex--;
            showCurrentQuestion();
        }
    };
    /**
     * Set only when the attaching context implements ChallengeCompletedListener.
     */
    private ChallengeCompletedListener host;
    private ProgressDialog progressDialog;
    /**
     * Child fragments keyed by question index, created in onCreate before onCreateView first uses
     * it.
     */
    private Map<Integer, Fragment> fragmentCache;
    private StellarChallenges.Model.MultiQuestionResponseSetting responseSetting;


    /**
     * The button label tells the last question (submit) from the others (continue). On continue
     * the button is always enabled. On submit it is disabled until there are at least
     * questionCount answers, and then disabled if any question's first item is missing or is a
     * non-multiple-choice item with empty text. For example, with 3 questions and 2 answers it
     * stays disabled; with 3 answers where a text answer is "" it also stays disabled.
     */
    private void updateSubmitState() {
        if (submitButton.getText().toString().toLowerCase().equals(getString(R.string.submit).toLowerCase()) &&
                response.getAnswerList().size() >= questionCount) {
            StellarChallenges.Model.Item item = null;
            boolean enabled = true;
            for (int i = 0; i < response.getAnswerList().size(); i++) {
                int key = response.getAnswerList().keyAt(i);
                List<StellarChallenges.Model.Item> items = (List<StellarChallenges.Model.Item>) response.getAnswerList().get(key);
                item = null;
                if (items != null && !items.isEmpty()) {
                    item = items.get(0);
                }
                // Because && binds tighter than ||, a multiple-choice item counts as answered even
                // without text.
                if (item == null || !item.isMultipleChoice() && TextUtils.isEmpty(item.getAnswerText())) {
                    enabled = false;
                }
            }
            submitButton.setEnabled(enabled);
        } else if(submitButton.getText().toString().toLowerCase().equals(getString(R.string.submit).toLowerCase()) &&
                response.getAnswerList().size() < questionCount){
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void dismissProgressAndNotify() {
        // After the delay in UiUtils.runDelayed, the dialog is closed if still showing and the
        // host is notified.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                host.onChallengeCompleted();
            }
        });
    }

    /**
     * Builds {"answer":{"text":…,"items":[…]}}. A question with one multiple-choice item adds id,
     * value = option id, and text when present. One other item adds id and value = answer text.
     * Several items add one multiple-choice style entry each, e.g. two selected options give two
     * entries. An empty answer list yields an empty items array.
     */
    private String buildAnswerJson() {
        JsonObject json = new JsonObject();
        JsonObject answer = new JsonObject();
        // The answer carries a constant text value; the per-question answers travel in items.
        answer.addProperty("text", "dummy");
        JsonArray items = new JsonArray();
        SparseArray<List<StellarChallenges.Model.Item>> answerList = response.getAnswerList();
        if (answerList.size() > 0) {
            List<StellarChallenges.Model.Item> list;
            for (int i = 0; i < answerList.size(); i++) {
                JsonObject item = new JsonObject();
                int key = answerList.keyAt(i);
                list = answerList.get(key);
                // A list with zero items falls into the loop below and adds no entry.
                if (list.size() == 1) {
                    StellarChallenges.Model.Item first = list.get(0);
                    if (first.isMultipleChoice()) {
                        JsonObject multiChoice = new JsonObject();
                        multiChoice.addProperty("id", first.getId());
                        multiChoice.addProperty("value", first.getOptionId());
                        if (!TextUtils.isEmpty(first.getAnswerText())) {
                            multiChoice.addProperty("text", first.getAnswerText());
                        }
                        items.add(multiChoice);
                    } else {
                        item.addProperty("id", first.getId());
                        item.addProperty("value", first.getAnswerText());
                        items.add(item);
                    }
                } else {
                    for (StellarChallenges.Model.Item e : list) {
                        JsonObject multiChoice = new JsonObject();
                        multiChoice.addProperty("id", e.getId());
                        multiChoice.addProperty("value", e.getOptionId());
                        if (!TextUtils.isEmpty(e.getAnswerText())) {
                            multiChoice.addProperty("text", e.getAnswerText());
                        }
                        items.add(multiChoice);
                    }
                }
            }
        }
        answer.add("items", items);
        json.add("answer", answer);
        return json.toString();
    }

    /**
     * Reuses a cached fragment by showing it in the caller's transaction. Otherwise it creates one
     * by definition type, passes the definition as an argument, adds it to the container and
     * caches it. The caller commits the transaction. An unknown type throws IllegalStateException.
     */
    private Fragment getFragmentFor(FragmentTransaction trx, StellarChallenges.Model.Definition definition,
                                    int index) {
        if (fragmentCache.containsKey(index)) {
            Fragment parked = fragmentCache.get(index);
            trx.show(parked);
            return parked;
        }
        Fragment fragment;
        switch (definition.getType()) {
            case "text_question":
                fragment = new TextSurveyFragment();
                break;
            case "rating_question":
                fragment = new RatingSurveyFragment();
                break;
            case "multiple_choice_question":
                fragment = new ChoiceGridFactory();
                break;
            default:
                throw new IllegalStateException("Unhandled challenge type in Multiquestion Survey: " +
                        definition.getType());
        }

        Bundle args = new Bundle();
        args.putSerializable("multiple_response_key", definition);
        fragment.setArguments(args);
        // Retained instances keep the child fragment and its state across configuration changes.
        fragment.setRetainInstance(true);
        trx.add(R.id.challenge_fragment_container, fragment);
        fragmentCache.put(index, fragment);
        return fragment;
    }

    /**
     * Sets up the button before swapping fragments. On the last question the label must read
     * submit before updateSubmitState runs, since that method compares the label. For example,
     * with 3 questions, index 2 shows submit and starts disabled until the stored answers pass the
     * check.
     */
    private void showCurrentQuestion() {
        hideKeyboard();
        if (currentIndex != questionCount - 1) {
            submitButton.setText(R.string.continue_text);
            submitButton.setOnClickListener(nextClickListener);
            submitButton.setEnabled(true);
        } else {
            submitButton.setText(R.string.submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String json = buildAnswerJson();
                    getPresenter().submitResponse(json);
                }
            });
            submitButton.setEnabled(false);
            updateSubmitState();
        }
        // No previous button on the first question, so currentIndex never goes below 0.
        if (currentIndex == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        updateProgress();
        FragmentTransaction trx = getChildFragmentManager()
                .beginTransaction();
        // Hiding the prior fragment in the same transaction leaves only the current question
        // visible after commit.
        if (currentFragment != null) {
            trx.hide(currentFragment);
        }
        currentFragment = getFragmentFor(trx, definitions.get(currentIndex), currentIndex);
        trx.commit();
    }

    private void updateProgress() {
        // Progress is one-based: index 1 of 3 sets the bar to 2 (max 3, set in onCreateView) and
        // the text to "2/3".
        progressBar.setProgress(currentIndex + 1);
        progressText.setText(String.valueOf(currentIndex + 1) + "/" + questionCount);
    }

    private void hideKeyboard() {
        // During the first call from onCreateView the view is not yet returned, so getView() is
        // null and nothing is hidden.
        if (getView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void showProgress() {
        // Stored so showSubmitError and dismissProgressAndNotify can close it.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.challenge_response_progress_message));
    }

    @Override
    public void showSubmitError(String message) {
        // Closes the progress dialog, shows the failure message, and re-enables views through
        // ViewUtils so the user can try submitting again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ChallengeUtils.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.challenge_response_failure_title),
                message, false);
        ViewUtils.setEnabledAll(getActivity(), true, R.id.submit_button);
    }

    @Override
    public void onActionSelected(final int id, final int actionId, String tag) {
        // Removing first makes a new choice replace the previous one for that question instead of
        // adding to it.
        response.removeResponseItem(id);
        response.addResponseItem(id, actionId, tag);
        updateSubmitState();
    }

    @Override
    protected MultiQuestionChallengePresenter<ChallengeView> createPresenter() {
        // -1 marks an id missing from the arguments. A present response id selects the presenter
        // constructor that edits an existing response.
        int challengeId = getArguments().getInt("CHALLENGE_ID", -1);
        int responseId = getArguments().getInt("ResponseId", -1);
        boolean isEditResponse = responseId != -1;
        // Fall back to the id of the parsed challenge
        if (challengeId == -1 && challenge != null) {
            challengeId = challenge.getId();
        }
        String sortType = getResources().getString(R.string.challenge_sort_type);
        String sortValue = getResources().getString(R.string.challenge_sort_dir);
        int delay = getResources().getInteger(R.integer.bds_delay);
        if (isEditResponse) {
            return new MultiQuestionChallengePresenter<>(getContext(), challengeId, responseId, sortType, sortValue, delay);
        } else {
            return new MultiQuestionChallengePresenter<>(getContext(), challengeId, sortType, sortValue, delay);
        }

    }

    @Override
    public void onCountChanged(int id, int count) {
        // The count is stored as a text answer, so it passes the non-empty check in
        // updateSubmitState.
        response.addResponseItem(id, String.valueOf(count));
        updateSubmitState();
    }

    @Override
    public void onResult(int id, String result) {
        response.addResponseItem(id, result);
        updateSubmitState();
    }

    @Override
    public void showChallengeResult(boolean accepted, StellarChallenges.Model.ChallengeResponse challengeResponse) {
        dismissProgressAndNotify();
    }

    @Override
    public void onActionsLoaded(int id, List<String> ids, int selectedId, String userResponse) {
        // Rebuilds the question's items from the loaded option ids. Only the option equal to a
        // positive selectedId keeps userResponse. For example, ids ["3","5"] with selectedId 5
        // store option 3 without text and option 5 with it. Non-numeric ids make parseInt throw.
        response.removeResponseItem(id);
        for (int i = 0; i < ids.size(); ++i) {
            int optionId = Integer.parseInt(ids.get(i));
            if (optionId == selectedId && selectedId > 0) {
                response.addResponseItem(id, optionId, userResponse);
            } else {
                response.addResponseItem(id, optionId, null);
            }
        }
        updateSubmitState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Contexts that do not implement the listener leave host unset.
        if (context instanceof ChallengeCompletedListener) {
            this.host = (ChallengeCompletedListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentCache = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Without "Challenge" JSON nothing below runs and the bare view is returned.
        String json = getArguments().getString("Challenge");
        if (json != null) {
            challenge = new Gson().fromJson(json, StellarChallenges.Model.Challenge.class);
            //Get the ResponseSetting
            responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(),
                    StellarChallenges.Model.MultiQuestionResponseSetting.class);
            definitions = responseSetting.getDefinitions();
            questionCount = responseSetting.getDefinitions().size();
            // The response is an inner class of an inner class, so it is created through new
            // instances of both enclosing classes.
            response = new StellarChallenges().new Model().new MultiQuestionResponse();
            submitButton = (Button) v.findViewById(R.id.submit_button);
            previousButton = (View) v.findViewById(R.id.previous_button);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            progressText = (TextView) v.findViewById(R.id.progress_text_view);
            previousButton.setOnClickListener(previousClickListener);
            // The bar's maximum equals the question count, so the last question fills it.
            progressBar.setMax(questionCount);
            currentIndex = 0;
            showCurrentQuestion();
        }
        return v;
    }

    @Override
    public void showRetryResult(boolean accepted, StellarChallenges.Model.RetryChallengeResponse response) {
        // Handled like showChallengeResult: the progress dialog is closed and the host is notified
        // after a delay.
        dismissProgressAndNotify();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.thun_multi_question;
    }


}
