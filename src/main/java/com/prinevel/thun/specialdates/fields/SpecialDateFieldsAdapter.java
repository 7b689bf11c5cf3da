/*
 * Binds each special date question to a row showing the question text and its current answer, and
 * passes row taps to the listener. The event date row's answer is formatted with
 * SpecialDateData.formatDate, using the context captured when the first row is created.
 * updateItemValue changes an answer in place and redraws the list.
 */
package com.prinevel.thun.specialdates.fields;

import it.thun.app.THUN.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.SpecialDateQuestion;


import java.util.List;

/***
 * Display a list of special dates fields.
 */

public class SpecialDateFieldsAdapter extends RecyclerView.Adapter<SpecialDateFieldsAdapter.FieldViewHolder> {

    List<SpecialDateQuestion> items;
    Context context;
    SpecialDateFieldListener listener;

    public SpecialDateFieldsAdapter(List<SpecialDateQuestion> items, SpecialDateFieldListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final FieldViewHolder holder, final int position) {
        SpecialDateQuestion item = items.get(position);
        // Storing the item on the holder lets the click listener, created on each bind, report the
        // item that the recycled holder currently shows.
        holder.item = item;

        holder.titleView.setText(item.getQuestion());
        holder.detailView.setText(item.getDate());

        // The raw answer set above is replaced by a formatted date when the question's internal
        // name equals the event date key, compared without case.
        if (item.getChallenge().getInternalName().equalsIgnoreCase(SpecialDateData.eventDateKey)) {
            holder.detailView.setText(SpecialDateData.formatDate(context , item.getDate()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFieldClicked(holder.item);
            }
        });
    }

    public void updateItemValue(String fieldId, String fieldValue) {
        // Only the first question whose internal name matches, ignoring case, is changed; with no
        // match nothing is redrawn.
        for (SpecialDateQuestion question:items) {
            if(question.getChallenge().getInternalName().equalsIgnoreCase(fieldId)){
                question.setDate(fieldValue);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // onCreateViewHolder always runs before a holder is bound, so context is set by the time
        // formatDate needs it.
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_special_date_field, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FieldViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView detailView;

        SpecialDateQuestion item;

        public FieldViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_text_view);
            detailView = itemView.findViewById(R.id.detail_text_view);
        }
    }
}
