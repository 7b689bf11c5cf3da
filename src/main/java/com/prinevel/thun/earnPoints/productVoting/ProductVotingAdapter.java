/*
 * Binds each question definition to a card with its question text, an image loaded through
 * ImageLoader, and two floating buttons whose icons come from the definition's two options. The
 * view holder keeps the buttons' original drawables and the Glide targets for their icons, so each
 * bind can undo the previous binding before applying its own. Button taps do not record answers
 * here; they only call the VoteListener, with false for the left button and true for the right
 * one.
 */
package com.prinevel.thun.earnPoints.productVoting;

import it.thun.app.THUN.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prinevel.challenge.core.StellarChallenges;

import app.util.ImageLoader;


import java.util.List;

/**
 * Adapter showing one product voting card per question definition.
 */
public class ProductVotingAdapter extends RecyclerView.Adapter<ProductVotingAdapter.ProductViewHolder> {

    /**
     * The Definitions.
     */
    private List<StellarChallenges.Model.Definition> definitions;

    /**
     * Receives every button tap from every holder; it is handed to each holder when the holder is
     * created.
     */
    private VoteListener voteListener;

    /**
     * Instantiates a new product voting adapter.
     *
     * @param definitions the definitions
     */
    ProductVotingAdapter(List<StellarChallenges.Model.Definition> definitions, VoteListener voteListener) {
        this.definitions = definitions;
        this.voteListener = voteListener;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        // position indexes the list directly, so cards appear in the same order as the
        // definitions.
        StellarChallenges.Model.Definition definition = definitions.get(position);
        List<StellarChallenges.Model.Options> options = definition.getOptions();

        holder.label.setText(definition.getQuestion());

        if (!TextUtils.isEmpty(definition.getImageUrl())) {
            ImageLoader.ImageRequest imageRequest = ImageLoader.with(holder.itemView.getContext());
            imageRequest.load(definition.getImageUrl());
            imageRequest.into(holder.image);
        } else {
            // Clearing the drawable keeps a recycled card from showing the previous question's
            // image.
            holder.image.setImageDrawable(null);
        }

        // Restores both buttons to their layout icons and cancels any icon load left from the
        // previous binding, so a late result from an old request cannot overwrite this card's
        // buttons.
        holder.noButton.setImageDrawable(holder.defaultNoDrawable);
        holder.yesButton.setImageDrawable(holder.defaultYesDrawable);
        Glide.with(holder.itemView).clear(holder.noTarget);
        Glide.with(holder.itemView).clear(holder.yesTarget);
        holder.noTarget = null;
        holder.yesTarget = null;

        String imageUrlLeftBtn;
        String imageUrlRightBtn;

        // Icons are loaded only when there are exactly two options: index 0 goes on the no button
        // and index 1 on the yes button. Any other count leaves the default icons.
        if(options != null && options.size() == 2) {
            StellarChallenges.Model.Options leftOption = options.get(0);
            imageUrlLeftBtn = leftOption.getImageURL();

            StellarChallenges.Model.Options rightOption = options.get(1);
            imageUrlRightBtn = rightOption.getImageURL();

            if(!TextUtils.isEmpty(imageUrlLeftBtn)){
                RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView).asDrawable();
                requestBuilder.load(imageUrlLeftBtn);
                // The target is stored so that the next bind of this holder can clear it.
                holder.noTarget = requestBuilder.into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.noButton.setImageDrawable(resource);
                    }
                });

                // A loaded icon is shown without tint; when there is no URL, the default icon gets
                // the pink tint instead.
                holder.noButton.setColorFilter(null);
            }
            else{
                holder.noButton.setColorFilter(holder.itemView.getResources().getColor(R.color.thunDarkPink));
            }


            // The yes button's tint is not changed anywhere in this method.
            if(!TextUtils.isEmpty(imageUrlRightBtn)){
                RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView).asDrawable();
                requestBuilder.load(imageUrlRightBtn);
                holder.yesTarget = requestBuilder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.yesButton.setImageDrawable(resource);
                    }
                });

            }


        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_voting, parent, false);
        // Every holder gets the same listener, so taps on any card go to one place.
        return new ProductViewHolder(view, voteListener);
    }

    @Override
    public int getItemCount() {
        // definitions must not be null; the adapter keeps the caller's list reference, not a copy.
        return definitions.size();
    }

    /**
     * yesOrNo is true for the right button and false for the left one.
     */
    interface VoteListener {
        void onVote(boolean yesOrNo);
    }

    /**
     * View holder for a single product card.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView label;
        private FloatingActionButton noButton;
        private FloatingActionButton yesButton;
        private Drawable defaultNoDrawable;
        private Drawable defaultYesDrawable;
        /**
         * Pending icon loads for the buttons; null when the latest bind started no load.
         */
        private SimpleTarget<Drawable> noTarget;
        private SimpleTarget<Drawable> yesTarget;

        /**
         * Instantiates a new product view holder.
         *
         * @param itemView the item view
         */
        ProductViewHolder(final View itemView, final VoteListener voteListener) {
            super(itemView);
            label = itemView.findViewById(R.id.product_label);
            image = itemView.findViewById(R.id.product_image);
            noButton = itemView.findViewById(R.id.product_no_button);
            yesButton = itemView.findViewById(R.id.product_yes_button);
            // Read before any bind, so these are the layout's own icons, which every bind
            // restores.
            defaultNoDrawable = noButton.getDrawable();
            defaultYesDrawable = yesButton.getDrawable();

            noButton.setOnClickListener(v -> voteListener.onVote(false));
            yesButton.setOnClickListener(v -> voteListener.onVote(true));
        }
    }
}
