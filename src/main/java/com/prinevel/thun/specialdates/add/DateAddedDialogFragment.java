/*
 * Shows a non-cancelable confirmation after a special date is saved. newInstance stores the answer
 * map in the fragment arguments and onCreate reads it back. onViewCreated then builds the title
 * from event type and celebrator and a reminder line from the event date, and loads the header and
 * banner images. The only way out is the primary button, which finishes the hosting activity and
 * opens the special dates list.
 */
package com.prinevel.thun.specialdates.add;

import com.bumptech.glide.Glide;
import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prinevel.thun.specialdates.list.SpecialDatesActivity;
import com.prinevel.thun.specialdates.SpecialDateData;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Dialog to display after a date has been successfully added.
 */
public class DateAddedDialogFragment extends DialogFragment {

    /**
     * Day number followed by the full month name in the default locale, e.g. "5 March" in English.
     */
    private static String DATE_PATTERN = "d MMMM";
    /**
     * Answer map read from the arguments in onCreate, before onViewCreated reads it.
     */
    private HashMap<String, String> attributes;

    public DateAddedDialogFragment() {
        // Intentionally empty
    }

    public static DateAddedDialogFragment newInstance(HashMap<String, String> fields) {
        Bundle args = new Bundle();
        // The map travels in the arguments bundle, so it is restored together with the fragment
        // when the system recreates it.
        args.putSerializable(SpecialDateData.fieldsKey, fields);

        DateAddedDialogFragment dateAddedDialog = new DateAddedDialogFragment();
        dateAddedDialog.setArguments(args);
        return dateAddedDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attributes = (HashMap<String, String>) getArguments().getSerializable(SpecialDateData.fieldsKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_date_added, container);
        // The title feature is dropped and the window background made transparent so only the
        // inflated layout's own background shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title
        String type = attributes.get(SpecialDateData.eventTypeKey);
        String celebrator = attributes.get(SpecialDateData.celebratorKey);
        // A missing type or celebrator appears as the text "null" in the title, since string
        // concatenation converts a null reference that way.
        final String title = type + " " + celebrator;
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(title);

        // Detail
        String dateAttr = attributes.get(SpecialDateData.eventDateKey);
        Date date;
        // Starts empty so that if the stored date cannot be parsed, the reminder is still
        // formatted, just without a date.
        String dateString = "";
        try {
            date = SpecialDateData.parseDate(dateAttr);
            dateString = new SimpleDateFormat(DATE_PATTERN).format(date);
            dateString = org.apache.commons.lang3.StringUtils.capitalize(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String reminderFormat = getContext().getString(R.string.format_special_date_reminder);
        // The reminder resource is a format string whose placeholder receives the formatted date.
        String reminder = String.format(reminderFormat, dateString);
        TextView detailTextView = (TextView) view.findViewById(R.id.detail_text_view);
        detailTextView.setText(reminder);

        // Action button
        Button primaryButton = (Button) view.findViewById(R.id.primary_button);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAndOpenList();
            }
        });

        // Header ImageView
        ImageView headerImageView = (ImageView) view.findViewById(R.id.header_image_view);
        Glide.with(getActivity())
                .load(getResources().getDrawable(R.drawable.bg_prize_header))
                .into(headerImageView);

        // Banner ImageView
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.banner_image_view);
        Glide.with(getActivity())
                .load(getResources().getDrawable(R.drawable.bg_prize_banner))
                .into(bannerImageView);
    }

    private void closeAndOpenList() {
        getActivity().finish();
        dismiss();

        Intent intent = new Intent(getContext(), SpecialDatesActivity.class);
        // If the list activity is already in the task, the activities above it are closed rather
        // than a second list being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
