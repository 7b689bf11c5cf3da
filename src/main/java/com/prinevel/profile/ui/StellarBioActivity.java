/*
 * Concrete profile landing page that shows the loaded name, email, avatar and a CODE_39 barcode of
 * the member id, opens the referral screen from two invite buttons, and links a Facebook account
 * after a Facebook login. Profile data arrives from ProfilePresenter2 through setProfile; a
 * Facebook login success passes the current access token to the presenter, whose link errors come
 * back through onFacebookConnectError. Two nested layout managers measure every list item so a
 * RecyclerView can size itself to its whole content and never scroll vertically.
 */
package com.prinevel.profile.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.uikit.helper.socialmedia.SocialMediaHelper.FacebookLoginListener;

import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents;
import app.util.BarcodeGenerator;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.util.List;

public class StellarBioActivity extends ProfileLandingActivity implements FacebookLoginListener {

  private static final String FULL_NAME_FORMAT = "%s %s";
  /**
   * Symbology name passed to BarcodeGenerator with the member id.
   */
  private static final String BARCODE_FORMAT = "CODE_39";

  @Override
  public void onClick(View v) {
    // super.onClick handles the option rows first; this method then handles the invite and
    // Facebook buttons.
    super.onClick(v);

    Intent intent = new Intent();
    int viewId = v.getId();

    // The referral intent is built on every click but started only for the two invite buttons.
    intent.setAction(ActionIntents.ReferralIntents.action(this));

    if (viewId == R.id.button_send_invite_1) {
      startActivity(intent);
    } else if (viewId == R.id.button_send_invite_2) {
      startActivity(intent);
    } else if (viewId == R.id.button_connect_facebook) {
      // nothing to do for the connect button here
    } else if (viewId == R.id.view_options_badges) {
      onOptionBadgesClicked();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onFacebookConnectError(String errorMessage) {
    // Shows the presenter's link error in a dialog titled with the connect title.
    AlertUtils.showDialog(this, getString(R.string.facebook_connect_dialog_title), errorMessage,
        true);
  }

  @Override
  public void onFacebookLoginCancelled() {
    AlertUtils.showMessage(this, R.string.facebook_login_cancelled, false);
  }

  @Override
  public void onFacebookLoginError(FacebookException error) {
    AlertUtils.showMessage(this, R.string.facebook_login_failed, true);
    Log.d("facebook", "login failed");
  }

  @Override
  public void onFacebookLoginSuccess(LoginResult loginResult) {

    // The token is read from AccessToken.getCurrentAccessToken rather than from loginResult, so a
    // current token must be set when this callback runs.
    ProfilePresenter2 presenter = getPresenter();
    presenter.connectToFacebook(AccessToken.getCurrentAccessToken().getToken());
  }

  /**
   * Adds the fragment into the container with id view_options_badges and commits; a second call
   * adds another fragment instead of replacing the first.
   */
  protected void setBadgesFragment(Fragment fragment) {

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction t = fragmentManager.beginTransaction();

    // put the badges fragment into its container, then commit
    t.add(R.id.view_options_badges, fragment);
    t.commit();
  }

  /**
   * Grid manager that sizes the RecyclerView to fit all items: a vertical grid adds one item
   * height per row, a horizontal grid one width per column, and the first item sets the cross
   * size. Example: 7 items with span count 3 in a vertical grid add the heights of items 0, 3 and
   * 6, since only those satisfy i % 3 == 0.
   */
  public class ExpansiveGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch output reused for each item: index 0 holds width and index 1 height, margins
     * included.
     */
    private int[] mMeasuredDimension = new int[2];

    public ExpansiveGridLayoutManager(Context context, int spanCount) {
      super(context, spanCount);
    }

    /**
     * Binds the item at this position through the recycler, measures it against the given specs
     * less this manager's padding using its layout params, stores size plus margins, then returns
     * the view to the recycler.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
        int heightSpec, int[] measuredDimension) {
      View view = recycler.getViewForPosition(position);
      if (view != null) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
            getPaddingLeft() + getPaddingRight(), p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
            getPaddingTop() + getPaddingBottom(), p.height);
        view.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
        recycler.recycleView(view);
      }
    }

    @Override public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
        int widthSpec, int heightSpec) {
      final int widthMode = View.MeasureSpec.getMode(widthSpec);
      final int heightMode = View.MeasureSpec.getMode(heightSpec);
      final int widthSize = View.MeasureSpec.getSize(widthSpec);
      final int heightSize = View.MeasureSpec.getSize(heightSpec);
      int width = 0;
      int height = 0;

      // Every adapter item is bound and measured on each measure pass, whatever the scrap list
      // currently holds.
      List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();

      for (int i = 0; i < getItemCount(); i++) {
        measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

        if (getOrientation() == GridLayoutManager.HORIZONTAL) {
          if (i % getSpanCount() == 0) {
            width += mMeasuredDimension[0];
          }
          if (i == 0) {
            height = mMeasuredDimension[1];
          }
        } else {
          if (i % getSpanCount() == 0) {
            height += mMeasuredDimension[1];
          }
          if (i == 0) {
            width = mMeasuredDimension[0];
          }
        }
      }

      // An EXACTLY spec from the parent wins; under AT_MOST or UNSPECIFIED the summed content size
      // is used as is, even beyond an AT_MOST limit.
      setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
          heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    /**
     * Vertical scrolling is always off, so the list depends on the full height measured above.
     */
    @Override public boolean canScrollVertically() {
      return false;
    }
  }

  /**
   * Linear counterpart of ExpansiveGridLayoutManager: every item's size is added along the
   * orientation and the first item sets the cross size. Example: three vertical items 40, 60 and
   * 50 pixels tall give a height of 150 pixels and the first item's width.
   */
  public class ExpansiveLayoutManager extends LinearLayoutManager {
    /**
     * Scratch array reused for each item; after onMeasure with items it holds the last item's
     * width and height, margins included.
     */
    public int[] mMeasuredDimension = new int[2];

    public ExpansiveLayoutManager(Context context) {
      super(context);
    }

    public ExpansiveLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    public ExpansiveLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Same measuring step as in the grid manager: bind, measure with padding and layout params,
     * record size plus margins, recycle.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
        int heightSpec, int[] measuredDimension) {
      View view = recycler.getViewForPosition(position);
      if (view != null) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
            getPaddingLeft() + getPaddingRight(), p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
            getPaddingTop() + getPaddingBottom(), p.height);
        view.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
        recycler.recycleView(view);
      }
    }

    @Override public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
      final int widthMode = View.MeasureSpec.getMode(widthSpec);
      final int heightMode = View.MeasureSpec.getMode(heightSpec);
      final int widthSize = View.MeasureSpec.getSize(widthSpec);
      final int heightSize = View.MeasureSpec.getSize(heightSpec);
      int width = 0;
      int height = 0;

      for (int i = 0; i < getItemCount(); i++) {
        measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

        if (getOrientation() == HORIZONTAL) {
          width = width + mMeasuredDimension[0];
          if (i == 0) {
            height = mMeasuredDimension[1];
          }
        } else {
          height = height + mMeasuredDimension[1];
          if (i == 0) {
            width = mMeasuredDimension[0];
          }
        }
      }

      // EXACTLY specs keep the parent's size; any other mode takes the summed content size.
      setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
          heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }


    @Override public boolean canScrollVertically() {
      return false;
    }
  }

  @Override
  public void onProfileDownloadFailure(String message) {
    // Shows the error text from the presenter's failed load as a message on the application
    // context.
    AlertUtils.showMessage(getApplicationContext(), message, true);
  }

  @Override
  public void setProfile(StellarNewProfile.Model.Profile profile) {

    // The header is filled only when the profile row was enabled by intent extras; with
    // SHOW_PROFILE false the name, email, barcode and avatar are all left untouched.
    if (mViewOptionProfile != null) {
      // Example: first name Maria and last name Rossi give "Maria Rossi"; a null part is formatted
      // as the text null.
      String fullName = String.format(FULL_NAME_FORMAT, profile.getFirstName(), profile.getLastName());
      ViewUtils.setTextAll(this, fullName, R.id.text_view_name);
      ViewUtils.setTextAll(this, profile.getEmail(), R.id.text_view_email);

      // The barcode encodes the member id and fills in later, once generation finishes.
      generateMemberIdBarcode(profile.getMemberId());

      // Loads the avatar from its URL into the thumbnail, with no_avatar as the placeholder.
      ImageLoader.ImageRequest request = ImageLoader.with(getApplicationContext());
      request.url(profile.getAvatarUrl());
      request.placeholder(R.drawable.no_avatar);
      request.start();
      request.into(mImageViewThumbnail);

    }
  }

  protected void generateMemberIdBarcode(final String memberId) {
    // Barcode size comes from dimension resources, truncated from float pixels to int.
    int width = (int) getResources().getDimension(R.dimen.profile_barcode_width);
    int height = (int) getResources().getDimension(R.dimen.profile_barcode_height);

    // With SHOW_BARCODE false this view is null and no barcode is generated.
    if (mImageViewBarcode != null) {

      BarcodeGenerator.BarcodeCallback callback =
          new BarcodeGenerator.BarcodeCallback() {

            String cardNumber = TextFormatter.formatCardNumber(memberId);

            @Override
            public void onBarcodeGenerated(Bitmap bitmap) {
              // A null bitmap leaves the barcode view as it was, so it is shown only after a
              // successful generation.
              if (bitmap != null) {
                mImageViewBarcode.setImageBitmap(bitmap);
                mImageViewBarcode.setContentDescription(getString(R.string.barcode_image_description));
                mImageViewBarcode.setVisibility(View.VISIBLE);
              }
            }
          };

      BarcodeGenerator.generateDefaultBitmapByNameAsync(memberId, BARCODE_FORMAT, width, height,
          callback);

    }

  }

  @Override
  public int getContentLayoutId() {
    return R.layout.stellar_activity_bio;
  }

  @Override
  public int getScreenName() {
    return R.string.screen_bio;
  }

  @Override
  protected ProfilePresenter2 createPresenter() {
    // A new presenter has showProfile true, so its loads fetch the profile.
    return new ProfilePresenter2<>();
  }

}
