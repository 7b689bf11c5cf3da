/*
 * Shows voucher items in a RecyclerView, choosing one of four row layouts per item and opening a
 * detail screen or a web page when a row is tapped. getItemViewType maps each item's type (and,
 * for redemptions, its usage end date) to a view type. onCreateViewHolder inflates the matching
 * layout and holder, and captures the parent's Context the first time it runs. onBindViewHolder
 * then fills the holder according to its class. The shared Context field is used by image loading
 * and by every click handler, and createDetailIntent turns an item's type into an Intent for the
 * detail activities.
 */
package com.prinevel.thun.vouchers.list;

import it.thun.app.THUN.R;
import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinevel.thun.earnPoints.challenges.EarnPointsDetailsActivity;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker;
import app.util.DateHelper;
import app.util.ViewUtils;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;


import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.BaseVoucherHolder> {

  /**
   * Holds the views common to the row layouts; findViewById returns null for any id a given layout
   * lacks, so each subclass touches only the views its layout needs.
   */
  public class BaseVoucherHolder extends RecyclerView.ViewHolder
  {
    ImageView imageView;
    TextView titleView;
    TextView detailView;
    TextView dateView;
    Button actionButton;
    View cardView;
    /**
     * Reassigned on every bind because the holder is reused across positions; it stays null until
     * the first bind, which the detail-opening handlers check.
     */
    VoucherLoader.VoucherItem voucher = null;

    public BaseVoucherHolder(View view) {
      super(view);

      imageView = (ImageView)view.findViewById(R.id.image_view);
      titleView = (TextView)view.findViewById(R.id.title_text_view);
      dateView = (TextView)view.findViewById(R.id.date_text_view);
      detailView = (TextView)view.findViewById(R.id.detail_text_view);
      actionButton = (Button)view.findViewById(R.id.action_button);
      cardView = view.findViewById(R.id.card_view);
    }
  }

  public class VoucherHolder extends BaseVoucherHolder {
    CharSequence defaultActionText;

    public VoucherHolder(View view) {
      super(view);
      // Keeps the layout's own button label so onBindViewHolder can restore it on a reused row
      // that last showed the type 5 label.
      defaultActionText = actionButton.getText();

      actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openDetails();
        }
      });

      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openDetails();
        }
      });
    }

    /**
     * Does nothing before the first bind, or when createDetailIntent returns null for type 3 or
     * any type outside 0 to 7.
     */
    private void openDetails() {
      if (voucher != null) {
        Intent intent = createDetailIntent(context, voucher);
        if (intent != null) context.startActivity(intent);
      }
    }
  }

  /**
   * Serves both the used (view type 2) and expired (view type 3) layouts, with the whole row as
   * the click target.
   */
  public class InactiveVoucherHolder extends BaseVoucherHolder {
    public InactiveVoucherHolder(View view) {
      super(view);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (voucher != null) {
            Intent intent = createDetailIntent(context, voucher);
            if (intent != null) context.startActivity(intent);
          }
        }
      });
    }
  }

  /**
   * Row for offers whose type is "url": tapping the card opens the offer URL with ACTION_VIEW
   * instead of an in-app detail screen.
   */
  public class UrlVoucherHolder extends BaseVoucherHolder {

    public UrlVoucherHolder(View view) {
      super(view);

      ViewCompat.setElevation(imageView, 16);

      cardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A missing offer or an empty URL makes the tap a no-op.
          if (voucher.getOffer() != null) {
            String url = voucher.getOffer().getUrl();

            if (!TextUtils.isEmpty(url)) {

              // Track the screen when hosted by an activity
              if (context instanceof Activity) {
                // The screen name is the screen_voucher_url format string filled with the item
                // heading.
                String screen = String.format(context.getResources().getString(R.string.screen_voucher_url), voucher.getHeading());
                AnalyticsTracker.trackScreen((Activity)context, screen);
              }

              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(url));

              context.startActivity(intent);
            }
          }
        }
      });
    }
  }

  /**
   * Kept by reference and may be null, which getItemCount treats as an empty list.
   */
  private List<VoucherLoader.VoucherItem> vouchers;
  /**
   * Taken from the first parent passed to onCreateViewHolder, then reused for resources, image
   * loading and starting activities.
   */
  private Context context;

  public VoucherAdapter(List<VoucherLoader.VoucherItem> data) {
    this.vouchers = data;
  }

  /**
   * Saturation 0 renders the image in grey. Clearing the filter in the other branch matters
   * because holders are reused, and a later row would otherwise stay grey.
   */
  private void applyGrayscale(ImageView v, boolean bGrayscale)
  {
    if (bGrayscale) {
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0);
      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
      v.setColorFilter(filter);
    }
    else{
      v.clearColorFilter();
    }
  }

  /**
   * Maps the item type to a screen and the extra that identifies it: 0, 5 and 7 pass the id as
   * REWARD_ID; 1 as OFFER_RESPONSE_ID; 4 as the shared offer-id extra; 6 as REDEMPTION_ID; 2
   * depends on the offer's internal URL. Any other type yields null, which callers treat as no
   * action.
   */
  private Intent createDetailIntent(Context context, VoucherLoader.VoucherItem voucher)
  {
    Intent intent = null;
    if (voucher.getType() == 0 ||
            voucher.getType() == 5 ||
            voucher.getType() == 7){
      intent = new Intent(context, VoucherDetailsActivity.class);
      intent.putExtra("REWARD_ID", voucher.getId());
    }
    else if (voucher.getType() == 1)
    {
      intent = new Intent(context, VoucherDetailsActivity.class);
      intent.putExtra("OFFER_RESPONSE_ID", voucher.getId());
    }
    else if (voucher.getType() == 2)
    {

      String internalUrl = voucher.getOffer().getInternalUrl();
      if (internalUrl != null && !internalUrl.isEmpty()) {
        Uri uri = Uri.parse(internalUrl);
        String challengeId = uri.getHost();
        int id = Integer.parseInt(challengeId);
        String scheme = uri.getScheme();

        if (scheme.equals("challenge")) {
          intent = new Intent(context, EarnPointsDetailsActivity.class);
          intent.putExtra("CHALLENGE_ID", id);
        } else if (scheme.equals("reward")) {
          intent = new Intent(context, VoucherDetailsActivity.class);
          intent.putExtra("REWARD_ID", id);
        } else {
          intent = new Intent(context, VoucherDetailsActivity.class);
          intent.putExtra(ActionIntents.EXTRA_OFFER_ID, id);
        }
      }
      else {
        // Without an internal URL, the item's own id is passed as the offer id.
        intent = new Intent(context, VoucherDetailsActivity.class);
        intent.putExtra(ActionIntents.EXTRA_OFFER_ID, voucher.getId());
      }

    }
    else if (voucher.getType() == 4)
    {
      intent = new Intent(context, VoucherDetailsActivity.class);
      intent.putExtra(ActionIntents.EXTRA_OFFER_ID, voucher.getId());
    }
    else if (voucher.getType() == 6)
    {
      intent = new Intent(context, VoucherDetailsActivity.class);
      intent.putExtra("REDEMPTION_ID", voucher.getId());
    }
    return intent;
  }
  /**
   * Follows redemption, then reward, to the extra JSON and returns its partner_logo string.
   * Returns null when the extra, or that key, is absent or JSON null.
   */
  private String getPartnerLogoUrl(VoucherLoader.VoucherItem voucher) {
    JsonElement extra = voucher.getRedemption().getReward().getExtraJson();

    if (extra != null && !extra.isJsonNull()) {
      JsonObject extraObject = extra.getAsJsonObject();
      if (extraObject != null) {
        JsonElement element = extraObject.get("partner_logo");
        if (element != null && !element.isJsonNull()) {
          return element.getAsString();
        }
      }
    }

    return null;
  }

  /**
   * Sets the shared title and detail text, then branches on the holder class. onCreateViewHolder
   * chose that class from getItemViewType, so each branch can rely on its own layout.
   */
  @Override
  public void onBindViewHolder(BaseVoucherHolder holder, int position) {
    VoucherLoader.VoucherItem voucher = vouchers.get(position);

    holder.voucher = voucher;

    ViewUtils.setHtmlOrHide(holder.titleView, voucher.getHeading());
    ViewUtils.setHtmlOrHide(holder.detailView, voucher.getSubheading());

    if (holder instanceof VoucherHolder) {
      RequestBuilder<Drawable> request = Glide.with(context)
              .load(voucher.getImageUrl());
      // A fill in the placeholder colour shows until the image arrives.
      request.apply(new RequestOptions().centerCrop().placeholder(new ColorDrawable(context.getResources().getColor(R.color.placeholder))));
      request.into(holder.imageView);

      String start = null;
      String end = null;

      if (voucher.getStartDate() != null) {
        start = DateHelper.formatDateWithZone(context, voucher.getStartDate(), TimeZone.getDefault().getID());
      }

      if (voucher.getEndDate() != null) {
        end = DateHelper.formatDateWithZone(context, voucher.getEndDate(), TimeZone.getDefault().getID());
      }

      // The date line appears only when both dates format to non-empty text. For example, a start
      // with no end hides it entirely.
      if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
        holder.dateView.setText(String.format(context.getResources().getString(R.string.voucher_date_format_text), start, end));
        holder.dateView.setVisibility(View.VISIBLE);
      } else {
        holder.dateView.setVisibility(View.GONE);
      }

      // Type 5 gets the partner_vouchers_cta label. Every other type resets to the captured
      // default, because a reused holder may still carry that label.
      if (voucher.getType() == 5)
      {
        holder.actionButton.setText(R.string.partner_vouchers_cta);
      }
      else
      {
        holder.actionButton.setText(((VoucherHolder) holder).defaultActionText);
      }

    } else if (holder instanceof InactiveVoucherHolder) {
      // Inactive rows show the partner logo from the reward extra, not the item image URL.
      ViewCompat.setElevation(holder.imageView, 16);
      RequestBuilder<Drawable> request = Glide.with(context)
              .load(getPartnerLogoUrl(voucher));
      request.apply(RequestOptions.centerCropTransform().dontAnimate());
      request.into(holder.imageView);

      // The image is greyed only when the usage end date lies before the current time.
      if (voucher.getRedemption().getUsageEndDate() != null) {
        boolean expired = voucher.getRedemption().getUsageEndDate().before(new Date());
        this.applyGrayscale(holder.imageView, expired);
      }
      // Replaces the subheading set above with the formatted start date.
      if (voucher.getStartDate() != null) {
        String date = DateHelper.formatDateWithZone(context, voucher.getStartDate(), TimeZone.getDefault().getID());
        ViewUtils.setHtmlOrHide(holder.detailView, date);
      }
    } else {
      // The remaining holders are UrlVoucherHolder rows, which show the item image with no
      // placeholder.
      ViewCompat.setElevation(holder.imageView, 16);
      RequestBuilder<Drawable> request = Glide.with(context)
              .load(voucher.getImageUrl());
      request.apply(RequestOptions.centerCropTransform().dontAnimate());
      request.into(holder.imageView);
    }
  }

  /**
   * This is also where the adapter first obtains its Context, which binding and clicks rely on.
   */
  @Override
  public BaseVoucherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseVoucherHolder holder;
    if (context == null) {
      context = parent.getContext();
    }

    // View types come from getItemViewType: 1 is a url offer, 2 a used redemption, 3 an expired
    // redemption, and anything else the standard voucher row.
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.list_item_voucher_url, parent, false);

      holder = new UrlVoucherHolder(view);
    } else if (viewType == 2) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.list_item_voucher_used, parent, false);

      holder = new InactiveVoucherHolder(view);
    } else if (viewType == 3) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.list_item_voucher_expired, parent, false);

      holder = new InactiveVoucherHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.list_item_voucher, parent, false);

      holder = new VoucherHolder(view);
    }

    return holder;
  }

  @Override
  public int getItemCount() {
    return vouchers != null ? vouchers.size() : 0;
  }


  /**
   * Type 2 items whose offer type equals "url", ignoring case, give 1; other type 2 items fall
   * through to 0. Type 6 gives 3 when the usage end is before now, otherwise 2; for example, an
   * end of yesterday gives 3 and a missing end gives 2. All other types give 0.
   */
  @Override
  public int getItemViewType(int position) {
    VoucherLoader.VoucherItem voucher = vouchers.get(position);

    if (voucher.getType() == 2) {
      if (voucher.getOffer().getType().equalsIgnoreCase("url")){
        return 1;
      }
    }
    else if (voucher.getType() == 6) {
      Date endDate = voucher.getRedemption().getUsageEndDate();
      if (endDate != null && endDate.before(new Date())) {
        // Reward has expired
        return 3;
      }
      return 2;
    }

    return 0;
  }
}
