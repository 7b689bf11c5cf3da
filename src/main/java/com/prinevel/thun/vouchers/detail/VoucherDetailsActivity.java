/*
 * Shows the details of one voucher. The voucher comes either from a JSON "voucher" extra parsed in
 * onCreate or from the presenter's showVoucher callback, and both paths go through bindVoucher,
 * which fills the text, dates, image, toolbar title and the controls for that voucher type.
 * createPresenter picks the presenter's type and ID from whichever ID extra the launching intent
 * carries. onClick copies a code, starts a redemption through the presenter (a progress dialog
 * stays up until showRedemptionSuccess or showRedemptionError), or opens the Zappar scanner.
 * Scanner host messages arrive as local broadcasts and relaunch this activity with their extras.
 * onNewIntent then either shows a completed-challenge dialog or recreates the screen with the new
 * intent.
 */
package com.prinevel.thun.vouchers.detail;

import it.thun.app.THUN.R;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mvp.loading.LoadingActivity;
import app.sdk.ActionIntents;
import app.common.core.util.AlertUtils;
import app.util.DateHelper;
import app.util.DisplayUtils;
import app.util.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.vouchers.ar.ARCompletedDialogFragment;
import com.prinevel.thun.vouchers.ar.ZapMessage;
import com.prinevel.thun.vouchers.ar.ZapparUtil;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.fragments.PartnerActivatedDialog;
import com.zappar.ZapparEmbed;


import java.util.TimeZone;

/**
 * Acts as both the MVP view the presenter calls back into and the single click listener for the
 * buttons it wires.
 */
public class VoucherDetailsActivity extends LoadingActivity<VoucherDetailView, VoucherDetailPresenter> implements View.OnClickListener, VoucherDetailView {

    /**
     * Page opened in the browser by the button that showVoucherUsed sets up.
     */
    private static String GIFT_IDEAS_URL = "https://www.shop.example/it_it/cerimonia/idee-regalo.html";
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Null until onCreate parses the extra or bindVoucher runs. showThunClubStatus, the redeem
     * click and showRedemptionSuccess all read it, so a voucher must be bound before they are
     * called.
     */
    private VoucherLoader.VoucherItem voucherModel;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why bindVoucher checks it before use.
     */
    private MenuItem cardMenuItem;
    /**
     * Set in onCreate and starts hidden. Only bindVoucher, for an AR voucher on a compatible
     * device, expands it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast becomes a new intent to
     * this activity that carries the broadcast's extras.
     */
    private BroadcastReceiver zapparReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent1 = new Intent(VoucherDetailsActivity.this, VoucherDetailsActivity.class);
            // CLEAR_TOP drops any activities stacked above an existing instance of this screen
            // instead of piling up another detail screen on top.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtras(intent.getExtras());
            VoucherDetailsActivity.this.startActivity(intent1);
        }
    };

    @Override
    public int getScreenName() {
        return R.string.screen_voucher_detail;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_voucher_details;
    }


    @Override
    public void showThunClubStatus(boolean isUserPartOfTheClub) {
        // Only type 5 vouchers change here; for other types the button and padding keep their
        // current visibility.
        if(voucherModel.getType() == 5){
            findViewById(R.id.use_voucher_button).setVisibility(isUserPartOfTheClub ? View.VISIBLE : View.GONE);
            findViewById(R.id.partner_padding).setVisibility(isUserPartOfTheClub ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showVoucherUsed() {
        // Calling setOnClickListener replaces the activity's onClick on this button, so after this
        // a tap opens the gift ideas page instead of redeeming.
        Button useVoucherButton = findViewById(R.id.use_voucher_button);
        useVoucherButton.setText(R.string.special_date_voucher_cta);
        useVoucherButton.setVisibility(View.VISIBLE);
        useVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(GIFT_IDEAS_URL));
                startActivity(i);
            }
        });
        // The padding follows the button's visibility here, as it does in showThunClubStatus.
        findViewById(R.id.partner_padding).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.copy_code_button:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The tag holds the plain code that showCode stored, not the highlighted sentence
                // shown on screen.
                ClipData clip = ClipData.newPlainText("code", (CharSequence) v.getTag());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VoucherDetailsActivity.this, R.string.code_copied, Toast.LENGTH_SHORT).show();
                break;
            case R.id.use_voucher_button:
                // The dialog is shown before the request starts; showRedemptionSuccess or
                // showRedemptionError dismisses it.
                showProgress(true);
                getPresenter().redeemReward(voucherModel.getId());
                break;
            case R.id.open_deeplink_button:
                // The tag is null when buildDeeplinkTag got an empty offer URL, and then the tap
                // does nothing.
                if (v.getTag() != null) {
                    intent = new Intent(this, ZapparEmbed.getZapcodeClassForIntent());
                    intent.putExtra("launchdeeplink", v.getTag().toString());
                    // Both scanner launches pass the same host data and bar colour; only this one
                    // adds a deep link to open directly.
                    intent.putExtra("hostappdata", ZapparUtil.getAppToZapMessage(this));
                    intent.putExtra("barcolor", ContextCompat.getColor(this, R.color.thunTeal));
                    startActivity(intent);
                }
                break;
            case R.id.zappar_scanner_button:
                intent = new Intent(this, ZapparEmbed.getZapcodeClassForIntent());
                intent.putExtra("hostappdata", ZapparUtil.getAppToZapMessage(this));
                intent.putExtra("barcolor", ContextCompat.getColor(this, R.color.thunTeal));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because bindVoucher writes the title into the toolbar's own
        // title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The sheet must be hideable for the hidden state to apply.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.zappar_bottom_sheet));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Without this extra nothing is bound here, and the screen waits for showVoucher.
        if (getIntent().hasExtra("voucher")) {
            String voucher = getIntent().getStringExtra("voucher");
            voucherModel = new Gson().fromJson(voucher, VoucherLoader.VoucherItem.class);
            bindVoucher(voucherModel);
            showContent();
        }

        // The receiver is registered on the app-local broadcast manager, so only broadcasts sent
        // inside this process reach it.
        IntentFilter filter = new IntentFilter("com.extrareality.AndroidSceneGraph.HOST_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(zapparReceiver, filter);
    }

    /**
     * Can run twice, once from onCreate and again from showVoucher. Each pass rewrites the views;
     * showSection calls append rather than replace.
     */
    private void bindVoucher(final VoucherLoader.VoucherItem voucherModel) {
        this.voucherModel = voucherModel;
        final TextView toolbarTitleTextView = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar title depends on the type: 4 gives the AR title, 5 or 6 the partner title, 8
        // the special-date title, 2 the announcement title, and any other type the activity title.
        if (voucherModel.getType() == 4) {
            toolbarTitleTextView.setText(R.string.augmented_reality);
        } else if (voucherModel.getType() == 5 || voucherModel.getType() == 6) {
            toolbarTitleTextView.setText(R.string.partner_vouchers);
        } else if (voucherModel.getType() == 8) {
            toolbarTitleTextView.setText(R.string.special_date_toolbar_title);
        } else if (this.voucherModel != null && this.voucherModel.getType() == 2) {
            toolbarTitleTextView.setText(getResources().getString(R.string.vouchers_announcement_toolbar_title));
        } else {
            toolbarTitleTextView.setText(getTitle());
        }

        // Routes the redeem button to onClick, where the use_voucher_button case starts the
        // redemption.
        ViewUtils.setOnClickAll(this, this, R.id.use_voucher_button);

        if (cardMenuItem != null && (voucherModel.getType() == 1 || voucherModel.getType() == 0)) {
            // the card icon is shown only for voucher types 0 and 1 (onCreateOptionsMenu applies it when the menu comes later)
            cardMenuItem.setVisible(true);
        }

        final TextView header = (TextView) ViewUtils.findView(this, R.id.voucher_details_header);
        final TextView date = (TextView) ViewUtils.findView(this, R.id.voucher_details_date);
        final TextView content = (TextView) ViewUtils.findView(this, R.id.voucher_subheading);
        TextView body = (TextView) ViewUtils.findView(this, R.id.voucher_body);

        ImageView mThumbnail = (ImageView) ViewUtils.findView(this, R.id.voucher_details_image);

        String heading;
        // A "special_date_heading" extra takes precedence over the voucher's own heading.
        if (getIntent() != null && getIntent().hasExtra("special_date_heading")) {
            heading = getIntent().getStringExtra("special_date_heading");
        } else {
            heading = voucherModel.getHeading();
        }
        String subheading = voucherModel.getSubheading();
        String bodyStr = voucherModel.getBody();

        ViewUtils.setHtmlOrHide(header, heading);
        ViewUtils.setHtmlOrHide(content, subheading);
        ViewUtils.setHtmlOrHide(body, bodyStr);

        // Makes links inside the HTML body clickable.
        body.setMovementMethod(LinkMovementMethod.getInstance());

        // Details become an extra card section for every type except 6; empty or null details add
        // nothing.
        if (voucherModel.getType() != 6 && !TextUtils.isEmpty(voucherModel.getDetails())) {
            showSection(voucherModel.getDetails());
        }

        // Both dates are formatted in the device's default time zone.
        String startDate = null;
        if (voucherModel.getStartDate() != null) {
            startDate = DateHelper.formatDateWithZone(this, voucherModel.getStartDate(), TimeZone.getDefault().getID());
        }
        String endDate = null;
        if (voucherModel.getEndDate() != null) {
            endDate = DateHelper.formatDateWithZone(this, voucherModel.getEndDate(), TimeZone.getDefault().getID());
        }
        // The date line appears only when both dates formatted to non-empty text; if either is
        // missing, for example a start date with no end date, the view is hidden.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            String formattedDate = String.format(getResources().getString(R.string.voucher_date_format_text), startDate, endDate);
            date.setText(formattedDate);
        } else {
            date.setVisibility(View.GONE);
        }

        // Glide loads the image asynchronously, centre-cropped, into the thumbnail.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(voucherModel.getImageUrl());
        requestBuilder.apply(new RequestOptions().centerCrop());
        requestBuilder.into(mThumbnail);

        if (voucherModel.getType() == 4) {
            // On compatible devices the scanner sheet opens. Once the sheet is expanded, the
            // callback makes it non-hideable so it cannot be swiped away.
            if (ZapparEmbed.isCompatible(this)){
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        if (i == BottomSheetBehavior.STATE_EXPANDED)
                            bottomSheetBehavior.setHideable(false);
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });
                findViewById(R.id.zappar_padding).setVisibility(View.VISIBLE);
            }
            // Both AR buttons are wired even when the device is not compatible; only the sheet and
            // padding depend on compatibility.
            Button button = ViewUtils.findView(this, R.id.open_deeplink_button);
            button.setTag(buildDeeplinkTag(voucherModel.getOffer().getUrl()));
            button.setOnClickListener(this);

            button = ViewUtils.findView(this, R.id.zappar_scanner_button);
            button.setOnClickListener(this);
        }
    }

    /**
     * Returns null for an empty or null URL; otherwise "z/" plus the URL's last path segment, so a
     * path ending in /a/b yields "z/b".
     */
    private String buildDeeplinkTag(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        Uri uri = Uri.parse(voucherModel.getOffer().getUrl());
        return "z/" + uri.getLastPathSegment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items come from the home menu resource; this screen then toggles only the card item.
        getMenuInflater().inflate(R.menu.home, menu);
        // The card item is shown for voucher types 0 and 1, here or by bindVoucher, whichever comes last.
        cardMenuItem = menu.findItem(R.id.action_card);
        cardMenuItem.setVisible(voucherModel != null && (voucherModel.getType() == 1 || voucherModel.getType() == 0));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(zapparReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent starts the reused screen at the top.
        mContentView.scrollTo(0, 0);
        ZapMessage zapMessage = ZapparUtil.getZapparMessage(intent);
        // A Zappar message with a positive ID fetches that challenge and shows the AR-completed
        // dialog. Any other intent, including one with no message, replaces the current intent and
        // rebuilds the screen.
        if (zapMessage != null && zapMessage.getId() > 0) {
            StellarChallenges.getChallenge(zapMessage.getId(), false, new StellarChallenges.ChallengeReceivedListener() {
                @Override
                public void success(StellarChallenges.Model.Challenge challengeModel) {
                    FragmentManager fm = getSupportFragmentManager();
                    ARCompletedDialogFragment aRCompletedDialogFragment = ARCompletedDialogFragment.newInstance(challengeModel);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(aRCompletedDialogFragment, "ar_dialog");
                    // The callback can arrive after the state has been saved, and a plain commit
                    // would throw then.
                    ft.commitAllowingStateLoss();
                }

                @Override
                public void failure(String message) {

                }
            });
        } else {
            // setIntent must come before recreate, so that the rebuilt activity's onCreate and
            // createPresenter read the new extras.
            setIntent(intent);
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_card) {
            startActivity(new Intent(this, YourCardActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected VoucherDetailPresenter createPresenter() {
        // The first extra found wins, in this order: REWARD_ID gives type 1, the offer ID gives 2,
        // OFFER_RESPONSE_ID gives 3, REDEMPTION_ID gives 4. With none of them the presenter gets
        // type 0 and ID 0. For example, an intent with REWARD_ID 7 and REDEMPTION_ID 9 gives type
        // 1, ID 7.
        int type = 0;
        int id = 0;
        if (getIntent().hasExtra("REWARD_ID")) {
            id = getIntent().getIntExtra("REWARD_ID", 0);
            type = 1;
        } else if (getIntent().hasExtra(ActionIntents.EXTRA_OFFER_ID)) {
            id = getIntent().getIntExtra(ActionIntents.EXTRA_OFFER_ID, 0);
            type = 2;
        } else if (getIntent().hasExtra("OFFER_RESPONSE_ID")) {
            id = getIntent().getIntExtra("OFFER_RESPONSE_ID", 0);
            type = 3;
        } else if (getIntent().hasExtra("REDEMPTION_ID")) {
            id = getIntent().getIntExtra("REDEMPTION_ID", 0);
            type = 4;
        }
        return new VoucherDetailPresenter(type, id);
    }

    @Override
    public void showRedemptionError(String message) {
        showProgress(false);
        AlertUtils.showToast(this, message);
    }

    @Override
    public void showRedemptionSuccess(int redemptionId) {
        showProgress(false);
        FragmentManager fm = getSupportFragmentManager();
        // The dialog pairs the new redemption ID with the bound voucher's reward.
        PartnerActivatedDialog partnerActivatedDialog = PartnerActivatedDialog.newInstance(redemptionId, voucherModel.getReward());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(partnerActivatedDialog, "partner");
        ft.commitAllowingStateLoss();
    }

    private void showProgress(boolean visible) {
        // The dialog is created once and reused. It is not cancelable, so the user cannot dismiss
        // it while a redemption is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.partner_vouchers_redeem_progress));
            progressDialog.setCancelable(false);
        }
        if (visible) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showVoucherError(String message) {
        // Tapping OK closes this screen, because a voucher that cannot be shown leaves nothing to
        // display.
        AlertUtils.showDialog(this, getString(R.string.voucher_not_available_dialog_title), message, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, false, true);
    }

    @Override
    public void showSection(String body) {
        // Each call appends another card to the sections container, so calling it twice shows two
        // sections.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_card_section, null);
        TextView content = v.findViewById(R.id.content_text_view);
        ViewUtils.setHtmlOrHide(content, body);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // A 12 dp gap is converted to pixels and used as the top margin, separating each card from
        // the view above it.
        int topMargin = DisplayUtils.dpToPx(12.0F, this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        v.setLayoutParams(layoutParams);
        ((LinearLayout)findViewById(R.id.container_sections)).addView(v);
    }

    @Override
    public void showCode(String text, String code) {
        TextView codeTextView = (TextView) findViewById(R.id.voucher_code_text);
        codeTextView.setText(text);

        // Only the first occurrence of the code is coloured. For example, with text "Use ABC now"
        // and code "ABC", the span covers indices 4 to 7.
        if (text.contains(code)) {
            int codeStart = text.indexOf(code);
            int codeEnd = codeStart + code.length();
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thunOrangeDark)), codeStart, codeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        }

        // onClick's copy case reads this tag.
        findViewById(R.id.copy_code_button).setTag(code);

        findViewById(R.id.copy_code_button).setOnClickListener(this);

        // The code card appears only once a code has been supplied.
        findViewById(R.id.card_voucher_code).setVisibility(View.VISIBLE);
    }

    @Override
    public void showVoucher(VoucherLoader.VoucherItem voucher) {
        // The load can finish after the activity has begun closing, and binding then would touch
        // views that are going away.
        if (isFinishing() || ViewUtils.isActivityDestroyed(this)) {
            return;
        }
        bindVoucher(voucher);
    }
}
