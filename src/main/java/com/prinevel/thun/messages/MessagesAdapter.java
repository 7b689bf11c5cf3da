/*
 * Binds one message row: title, text, formatted sent date, a Glide thumbnail, a chevron shown only
 * when the attachment has a type, and a background chosen by where the row sits in the list. It
 * overrides bindNormalViewHolder and uses getItemAt, getItemCount and context from the parent
 * adapter. Each bind sets every view it touches, because holders are reused across positions.
 */
package com.prinevel.thun.messages;

import it.thun.app.THUN.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prinevel.messages.core.StellarMessages.Model;
import com.prinevel.messages.core.StellarMessages.Model.Message;

import app.util.DateHelper;
import messages.ui.MessagesAdapter.MessageActionListener;
import messages.ui.MessagesAdapter.MessageViewHolder;


import java.util.List;

public class MessagesAdapter extends messages.ui.MessagesAdapter {

    public MessagesAdapter(List<Message> messages, MessageActionListener listener) {
        super(messages, listener);
    }

    @Override
    protected void bindNormalViewHolder(final MessageViewHolder holder, int position) {
        Message message = getItemAt(position);
        holder.message = message;
        // Rows with no sent date get an empty timestamp instead of keeping a reused holder's old
        // text.
        String timestamp = "";
        if (message.getSentDate() != null) {
            timestamp = DateHelper.formatDate(context, message.getSentDate());
        }

        Model.Attachment attachment = message.getAttachment();
        holder.headerView.setText(message.getTitle());
        holder.descriptionView.setText(message.getText());
        holder.timestampView.setText(timestamp);

        RequestOptions requestOptions = RequestOptions.centerCropTransform()
                .dontAnimate()
                .placeholder(R.drawable.ic_default_message);
        // The teal tint is set again on every bind, so a reused icon whose tint was cleared gets
        // it back, and the placeholder stays tinted until a thumbnail arrives.
        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.thunTeal));
        String imageUrl = "";
        if (attachment != null && !TextUtils.isEmpty(attachment.getImageUrlThumb())) {
            imageUrl = attachment.getImageUrlThumb();
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrl);
        requestBuilder.apply(requestOptions);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // A loaded thumbnail is shown untinted; returning false lets Glide still put the
                // drawable into the icon view itself.
                holder.iconView.setColorFilter(null);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the tint stays, and returning false leaves the failure to Glide's
                // default handling.
                return false;
            }
        });
        requestBuilder.into(holder.iconView);

        ViewCompat.setElevation(holder.iconView, 16f);

        if (attachment == null || attachment.getType() == null) {
            holder.chevronView.setVisibility(View.GONE);
        } else {
            holder.chevronView.setVisibility(View.VISIBLE);
        }

        // A lone row gets the rounded first-and-last background; otherwise the first, middle and
        // last rows differ. With three items, position 0 gets the first background and a divider,
        // 1 gets white and a divider, and 2 gets the last background with no divider.
        if (position == 0 && position == getItemCount() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_first_last);
            holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else if (position == 0) {
            holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_first);
            holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        } else if (position == getItemCount() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_last);
            holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            holder.itemView.setBackgroundResource(R.color.white);
            holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
    }

}
