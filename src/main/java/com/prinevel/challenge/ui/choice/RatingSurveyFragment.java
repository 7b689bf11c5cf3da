/*
 * Shows a rating question whose answer comes from a StellarRatingView, filled either from a
 * Definition passed in the arguments under "multiple_response_key" or, when none is passed, from
 * survey settings deserialized from responseJson. onAttach finds a CountListener on the host
 * activity, or else on the parent fragment, and keeps the Context. In definition mode,
 * bindDefinition sets the scale and reports every rating through that listener, tagged with the
 * definition's id. onSaveInstanceState stores the current rating and total in both modes, and
 * onCreateView reapplies them after binding. This lets a recreated view keep the user's choice.
 */
package com.prinevel.challenge.ui.choice;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import app.common.core.util.AlertUtils;
import app.util.ImageLoader;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.Model.Definition;
import com.prinevel.challenge.ui.ChallengeMarker;
import com.prinevel.challenge.ui.CountListener;
import com.prinevel.challenge.ui.challenge_base.BaseChallengeFragment;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.uikit.widget.StellarRatingView;

import java.util.List;

public class RatingSurveyFragment extends BaseChallengeFragment {

    protected TextView questionText; //displays the questions in the
    // payload
    protected StellarRatingView ratingBar;

    protected ImageView imageView;
    protected EditText commentEditText; //accepts the comments on rating
    private TextView descriptionText;
    //TextView for the minValue and maxValue labels
    protected TextView minText;
    protected TextView maxText;
    /**
     * Deserialized in every onCreateView, even when a Definition is present, but read only by
     * bindResponseSetting.
     */
    protected StellarChallenges.Model.SurveyResponseSetting surveyResponseSetting; //used when
    // launched without definition
    protected Definition definition;               //used when definition is passed
    /**
     * Stored in onAttach so that bindDefinition can show a parse error through AlertUtils.
     */
    private Context context;
    /**
     * Found in onAttach; only the definition path calls it, first with a positive minimum and then
     * on each rating change.
     */
    private CountListener ratingListener; //callback through which rating values are reported

    private String imageContentDescription;

    public void bindDefinition(View rootView) {
        minText = (TextView) rootView.findViewById(R.id.min_text);
        maxText = (TextView) rootView.findViewById(R.id.max_text);
        // Only the definition path makes the min/max label row visible; the settings path leaves
        // it as the layout defines it.
        View ll = rootView.findViewById(R.id.min_max_container);
        ll.setVisibility(View.VISIBLE);
        String question = definition.getQuestion();
        String description = definition.getDescription();

        if (question == null || question.isEmpty()) {
            question = getString(R.string.question_not_available);
        }
        questionText.setText(question);
        String minLabel = definition.getMinText();
        String maxLabel = definition.getMaxText();
        // Both labels must be present, or neither is set; with only one label the layout's text
        // stays in both views.
        if (minLabel != null && maxLabel != null) {
            minText.setText(minLabel);
            maxText.setText(maxLabel);
        }

        // These defaults survive a failed parse. If the max is "7" and the min is "x", the total
        // becomes 7 and the minimum 0, because max was parsed first. If the max fails, the min is
        // never parsed, so the result is 5 and 0. In both cases an error alert is shown.
        int maxValue = 5;
        int minVal = 0;
        try {
            maxValue = Integer.parseInt(definition.getMaxValue());
            minVal = Integer.parseInt(definition.getMinValue());
        } catch (NumberFormatException e) {
            AlertUtils.showError(context, e.getMessage());
        }
        ratingBar.setTotalItem(maxValue);
        ratingBar.setMinimumRating(minVal);
        // A positive minimum is reported at once, so the host already has an answer before any
        // touch. With a minimum of 2, onCountChanged(id, 2) fires here. With 0, nothing is sent
        // until the user changes the rating.
        if (minVal > 0) {
            ratingListener.onCountChanged(definition.getId(), minVal);
        }
        ratingBar.setOnRatingChangedListener(new StellarRatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(int rating) {
                ratingListener.onCountChanged(definition.getId(), rating);
            }
        });

        String url = definition.getImageUrl();
        if (TextUtils.isEmpty(url)) { //if no picture is found
            // sets the view to gone else loads the picture
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.ImageRequest request = ImageLoader.with(getContext());
            request.load(url);
            request.into(imageView);
            imageView.setContentDescription(imageContentDescription);
        }
        if (descriptionText != null) {
            if (TextUtils.isEmpty(definition.getDescription())) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setText(definition.getDescription());
            }
        }
    }

    @LayoutRes
    @Override
    public int getContentLayoutId() {
        return R.layout.stellar_layout_challenge_survey_rating;
    }

    //get the string resource corresponding to the current screen name
    @StringRes
    @Override
    public int getScreenName() {
        return R.string.screen_rating_survey;
    }

    /**
     * The settings path only sets the image, the comment field and the question. It sets no total
     * or minimum on the rating bar and attaches no rating listener, so ratings are not reported
     * from here.
     */
    public void bindResponseSetting() {
        String pictureURL = surveyResponseSetting.getImageUrl();
        List<String> answers = surveyResponseSetting.getSurveyOptions();

        if (pictureURL != null && !pictureURL.isEmpty()) {
            ImageLoader.ImageRequest request = ImageLoader.with(getContext());
            request.load(pictureURL);
            request.into(imageView);
            imageView.setContentDescription(imageContentDescription);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The comment field is made visible only when the settings allow comments; otherwise its
        // visibility stays as the layout sets it.
        if (surveyResponseSetting.isAllowComments()) {
            commentEditText.setVisibility(View.VISIBLE);
        }

        String question = surveyResponseSetting.getQuestion();
        if (question == null || question.isEmpty()) {
            question = getString(R.string.question_not_available);
        }
        questionText.setText(question);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ChallengeMarker) {
            ChallengeMarker tagsInterface = (ChallengeMarker) getActivity();
        } else if (getParentFragment() instanceof ChallengeMarker) {
            ChallengeMarker tagsInterface = (ChallengeMarker) getParentFragment();
        }

        if (getActivity() instanceof CountListener) {
            ratingListener = (CountListener) getActivity();
        } else if (getParentFragment() instanceof CountListener) {
            ratingListener = (CountListener) getParentFragment();
        }
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        surveyResponseSetting = StellarModule.Controller
                .deserialize(responseJson,
                        StellarChallenges.Model.SurveyResponseSetting.class);

        questionText = (TextView) rootView.findViewById(R.id.text_view);
        ratingBar = (StellarRatingView) rootView.findViewById(R.id.rating_bar);
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        commentEditText = (EditText) rootView.findViewById(R.id.edit_text);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text_view);
        // A missing argument yields null, which selects the settings path below.
        definition = (Definition) getArguments().getSerializable("multiple_response_key");
        imageContentDescription = getArguments().getString("image_content_description");

        if (definition != null) { //if definition is not null
            bindDefinition(rootView);
        } else {               //launched without definition
            bindResponseSetting();

            //will not be needed if bindDefinition is used
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
        }

        // The restore runs after binding, so saved values replace the total and rating the
        // definition set. It also hides the description when no definition is bound.
        if (savedInstanceState != null) {
            //defaults to 0 if savedInstanceState does not contain "max_rating"
            int maxValue = savedInstanceState.getInt("max_rating");
            int savedRating = savedInstanceState.getInt("saved_rating");
            ratingBar.setTotalItem(maxValue);
            ratingBar.setRating(savedRating);

            if (descriptionText != null && definition == null) {
                descriptionText.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved in both modes. A bar with 5 items and 3 chosen stores saved_rating 3 and
        // max_rating 5, and onCreateView sets these back in that order: total first, then rating.
        int rating = ratingBar.getRating();
        int maxRating = ratingBar.getTotalItems();
        outState.putInt("saved_rating", rating);
        outState.putInt("max_rating", maxRating);
    }
}
