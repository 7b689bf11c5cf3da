/*
 * Shows the user's messages in an endless, pull-to-refresh list and turns taps on them into
 * navigation. The presenter loads pages and calls back showMessages or appendMessages, which
 * create the adapter on first use and then replace or extend its rows. Deleting asks for
 * confirmation, sends the dismissal through the presenter and, on success, removes the stored row
 * and lowers the total, or does a full refresh when no row was removed. Tapping a message records
 * an analytics action and, depending on the attachment type, starts an activity directly or first
 * fetches an offer or award and launches from the callback. The awaitingResponse flag blocks
 * further taps while a fetch or dismissal is pending, and a local broadcast about a new message
 * triggers a refresh.
 */
package messages.ui;

import it.thun.app.THUN.R;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.messages.core.StellarMessages;
import com.prinevel.messages.core.StellarMessages.ATTACHMENT_TYPES;
import com.prinevel.offers.core.StellarOffers;
import com.prinevel.rewards.core.StellarAwards;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.EndlessListFragment;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.SpacingItemDecoration;

import app.util.DisplayUtils;
import app.sdk.ActionIntents;
import app.sdk.ActionIntents.OfferIntents;
import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;
import app.common.core.util.AlertUtils;
import app.client.core.util.MessageAnalytics;
import app.mobile.sdk.util.PreferenceStore;

import java.util.List;
import java.util.Locale;

public class MessagesFragment extends EndlessListFragment<MessagesAdapter, MessagesView, MessagesPresenter<MessagesView>>
        implements MessagesView, ActivityScreenListener, MessagesAdapter.MessageActionListener {

    /**
     * Created by the first showMessages call and reused for every later refresh and append.
     */
    protected MessagesAdapter adapter;

    /**
     * Set on each accepted tap; captureSharedElementValues reads its attachment thumbnail.
     */
    protected StellarMessages.Model.Message selectedMessage;
    /**
     * The tapped row's view, searched for the icon that is shared with the opened screen.
     */
    protected View contentView;
    /**
     * Sent as MESSAGE_RESPONSE_ID in intents started after an offer or award fetch, because those
     * callbacks carry no message of their own.
     */
    protected int selectedMessageId;

    /**
     * True while an offer fetch, an award fetch or a dismissal is pending; onMessageClicked
     * ignores taps while it is set.
     */
    private boolean awaitingResponse = false;

    /**
     * Set by onDeleteClicked and read again in onDismissSucceeded, so one pending dismissal is
     * tracked at a time; a second delete before the reply overwrites both fields.
     */
    private int dismissPosition;
    private int dismissMessageId;
    /**
     * Last total reported by the server, kept so a successful dismissal can lower it without a
     * reload.
     */
    private int listTotal;
    /**
     * When non-null, replaces the default offer and award handling in onMessageClicked.
     */
    private AttachmentActionHandler actionListener;

    /**
     * Read from a boolean resource on attach; when true and no handler is set, an offer attachment
     * opens the offer screen at once instead of fetching the offer first.
     */
    protected boolean offerUrlDetailEnabled;

    public static MessagesFragment newInstance() {
        MessagesFragment fragment = new MessagesFragment();
        return fragment;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_messages_list;
    }

    /**
     * A local broadcast with the message-received action reloads the list from page one and shows
     * the refresh spinner.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSwipeRefreshLayout.setRefreshing(true);
            getPresenter().refreshData();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Analytics is initialised here, before any tap can record an action.
        MessageAnalytics.init(context);
        offerUrlDetailEnabled = context.getResources().getBoolean(R.bool.offer_url_detail);
        // Registered on attach and unregistered in onDestroy, so the receiver stays active while
        // the fragment's view is destroyed and recreated.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
                new IntentFilter("message_received_event_action"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is still set in onDestroy, which runs before onDetach.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }

    @Override
    protected MessagesPresenter createPresenter() {
        return new MessagesPresenter(getActivity());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_messages;
    }

    @Override
    protected View[] getSharedElementViews() {
        // Uses the row view stored by the most recent tap.
        return new View[]{contentView.findViewById(R.id.icon_image_view)};
    }

    /**
     * Overridable so a subclass can supply its own adapter; the fragment registers itself as the
     * row listener.
     */
    protected MessagesAdapter createAdapter(List<StellarMessages.Model.Message> paging) {
        return new MessagesAdapter(paging,this);
    }

    @Override
    public void showMessages(List<StellarMessages.Model.Message> messageList, int total) {
        // The total is stored first so a later dismissal decrements the latest server count, and
        // the base list gets the same total for paging.
        listTotal = total;
        setListTotalEntries(total);
        // On the first load the spacing and divider decorations are added once along with the
        // adapter; later refreshes only swap items, so decorations are not stacked.
        if (adapter == null) {
            adapter = createAdapter(messageList);
            // Rows are spaced 2 dp apart, converted to pixels for the screen.
            mListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(2.0F,getContext())));
            mListView.setAdapter(adapter);
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    R.drawable.line_divider));
        } else {
            // A refresh delivers page one again, so the old rows are cleared rather than merged.
            adapter.clear();
            adapter.addAll(messageList);
        }

        trackBadgeCount();
    }

    @Override
    public void appendMessages(List<StellarMessages.Model.Message> messageList, int total) {
        listTotal = total;
        setListTotalEntries(total);
        // Appending needs an adapter created by an earlier showMessages; a page that arrives
        // before one is logged and dropped.
        if (adapter != null) {
            adapter.addAll(messageList);
        } else {
            Log.e("MyGCMListenerService","ERROR: Messages Adapter == NULL during Append!");
        }
    }

    /* Process onDeleteClicked */
    @Override
    public void onDeleteClicked(int id, int position) {
        // Kept in fields because both the dialog callback and the later server reply need them.
        dismissPosition = position;
        dismissMessageId = id;

        //confirm the action with the user first in a dialog
        AlertUtils.showConfirmation(getActivity(),
                R.string.blank_space,
                R.string.dismiss_message_dialog_message,
                R.string.yes,
                R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner and the pending flag stay on until onDismissSucceeded or
                        // onDismissFailed clears them; choosing No runs no listener and changes
                        // nothing.
                        setLoading(true);
                        getPresenter().dismissMessage(dismissMessageId);
                    }
                }, null);

    }

    @Override
    public void onDismissSucceeded() {
        // The pending state is cleared first so taps work again whatever happens to the list.
        setLoading(false);
        // A non-null result means the row at the stored position was removed, and the total drops
        // by one. Otherwise the list is reloaded instead.
        if(adapter.removeMessage(dismissPosition)!=null) {
            // For example a total of 25 becomes 24 and is passed to the base list so paging stops
            // at the right count.
            listTotal--;
            setListTotalEntries(listTotal);

            //record the dismissal to analytics-dismissal
            if(getActivity()!=null)
                MessageAnalytics.trackDismissal(dismissMessageId, getActivity());
        }else{
            // do a full refresh on the list
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
                getPresenter().refreshData();
            }
        }
    }

    @Override
    public void onDismissFailed() {
        setLoading(false);
        // The snackbar needs an attached fragment with a view; a reply after the fragment is
        // removed only clears the spinner.
        if (isAdded()) {
            AlertUtils.showSnackbar(getView(),getString(R.string.error_dissmiss_message), true);
        }
    }

    @Override
    public void showError(String message) {
    }

    protected void trackBadgeCount(){
        new PreferenceStore(getContext()).getString("badge_count");
    }

    @Override
    public void onMessageClicked(StellarMessages.Model.Message message, View view, int position) {
        // Taps are ignored while a fetch or dismissal is pending, so one slow request cannot open
        // two screens.
        if(!awaitingResponse) {
            contentView = view;
            selectedMessage = message;
            mSelectedPosition = position;

            StellarMessages.Model.Attachment attachment = message.getAttachment();
            int messageResponseId = message.getMessageId();

            //record the click into Analytics-clicks
            MessageAnalytics.trackAction(messageResponseId, getActivity(), "opened");

            // A message without an attachment is only tracked; nothing opens.
            if (attachment != null) {
                String type = attachment.getType();
                int id = attachment.getId();
                // A null or unknown type becomes none and falls through to buildIntent, which
                // returns null for it, so nothing starts.
                StellarMessages.ATTACHMENT_TYPES attachType = parseAttachmentType(type);
                selectedMessageId = messageResponseId;

                //Special case for launching offers from messages
                if (attachType == StellarMessages.ATTACHMENT_TYPES.offer) {

                    //Use action listener if provided, otherwise perform default action
                    if(getActionListener()!=null) {
                        getActionListener().onOfferAction(getActivity(), id);
                    }else if(offerUrlDetailEnabled){
                        // Goes straight to the offer screen without checking whether the offer has
                        // an external URL.
                        Intent intent = new Intent(OfferIntents.getAction(getActivity()));
                        intent.putExtra(ActionIntents.KEY_OFFER_ID, id);
                        intent.putExtra("MESSAGE_RESPONSE_ID", selectedMessageId);
                        startActivity(intent);
                    } else {
                        // The offer is fetched first so offerListener can choose between opening
                        // its URL and opening the offer screen.
                        awaitingResponse = true;
                        mSwipeRefreshLayout.setRefreshing(true);
                        StellarOffers.refreshOffer(id, false, offerListener);
                    }

                    // Special case for launching certain rewards from messages
                } else if (attachType == StellarMessages.ATTACHMENT_TYPES.award) {
                    awaitingResponse = true;
                    mSwipeRefreshLayout.setRefreshing(true);

                    //Use action listener if provided, otherwise perform default action
                    if(getActionListener()!=null) {
                        getActionListener().onAwardAction(getActivity(), id);
                    } else {
                        // The award is fetched so awardListener can launch the reward screen with
                        // the award id and status.
                        StellarAwards.getAward(id, awardListener);
                    }
                } else {
                    // Every other type goes through buildIntent, which a subclass can override; a
                    // null intent means the type has no target.
                    Intent intent = buildIntent(getContext(), type, id,messageResponseId);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /*
    Builds the appropriate intent for click fn'ality for the given type
     */
    protected Intent buildIntent(Context context, String type, int id, int messageId) {
        // The default defers to the static builder, which can also be called without a fragment
        // instance.
        return buildAttachmentIntent(context, type, id, messageId);
    }

    /**
     * Maps an attachment type to an intent whose action comes from ActionIntents and whose extras
     * carry the target id and the message id as MESSAGE_RESPONSE_ID. It returns null for a null or
     * empty type and for any type without a case, including none. For example "Challenge" parses
     * to challenge, giving the challenge action with CHALLENGE_ID set to id.
     */
    public static Intent buildAttachmentIntent(Context context, String type, int id, int messageId) {
        Intent intent = new Intent();
        if (type != null && !type.isEmpty()) {
            ATTACHMENT_TYPES attachType = parseAttachmentType(type);
            switch (attachType) {
                case offerresponse:
                    //for the offer response action, need to add some intent extras
                    intent.setAction(ActionIntents.OfferIntents.getResponseAction(context));
                    intent.putExtra("OFFER_TYPE", 1000);
                    intent.putExtra("OFFER_RESPONSE_ID", id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case offer:
                    intent.setAction(ActionIntents.OfferIntents.getAction(context));
                    intent.putExtra(ActionIntents.KEY_OFFER_ID, id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case challenge:
                    intent.setAction(ActionIntents.ChallengeIntents.getAction(context));
                    intent.putExtra("CHALLENGE_ID", id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case event:
                    intent.setAction(ActionIntents.EventIntents.getAction(context));
                    intent.putExtra("event_id", id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case person:
                    intent.setAction(ActionIntents.PersonIntents.getAction(context));
                    // The person screen takes the member id as a String, so 42 is sent as "42".
                    intent.putExtra("member_id", String.valueOf(id));
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case post:
                    intent.setAction(ActionIntents.NewsfeedIntents.getAction(context));
                    intent.putExtra("KEY_POST_ID", id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                case reward:
                    intent.setAction(ActionIntents.RedemptionIntents.getAction(context));
                    intent.putExtra("REWARD_ID", id);
                    intent.putExtra("MESSAGE_RESPONSE_ID", messageId);
                    break;
                default:
                    return null;

            }
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Lowercases with Locale.US before matching the enum, so "OFFER" and "Offer" both give offer,
     * and a device locale with different casing rules cannot change the result. A null type throws
     * NullPointerException at toLowerCase, and a name not in the enum throws
     * IllegalArgumentException; both are caught and give none.
     */
    public static ATTACHMENT_TYPES parseAttachmentType(String type){
        ATTACHMENT_TYPES attType;
        try {
            attType = ATTACHMENT_TYPES.valueOf(type.toLowerCase(Locale.US));
        }catch(NullPointerException|IllegalArgumentException e){
            //null pointer indicates a null message type
            attType = ATTACHMENT_TYPES.none;
        }
        return attType;
    }

    /**
     * Sets the pending flag and the spinner together, so taps stay blocked exactly while the
     * spinner shows.
     */
    public void setLoading(boolean loading){
        awaitingResponse = loading;
        mSwipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Used when neither a handler nor the detail flag applies; failure clears the pending state
     * and tells the user the offer is not available.
     */
    protected StellarOffers.OfferReceivedListener offerListener = new StellarOffers.OfferReceivedListener() {
        public void failure(String message) {
            awaitingResponse = false;
            mSwipeRefreshLayout.setRefreshing(false);
            AlertUtils.showAlert(getActivity(), R.string.offer_not_available_dialog_title, R.string.offer_not_available_dialog_message, R.string.ok, null, true);
        }

        public void success(StellarOffers.Model.Offer offer) {
            awaitingResponse = false;
            mSwipeRefreshLayout.setRefreshing(false);
            // An offer without a URL opens the offer screen, while one with a URL opens the link
            // instead.
            boolean empty = TextUtils.isEmpty(offer.getUrl());
            // The screen starts only while the fragment is attached; a late reply for an offer
            // without a URL is then dropped.
            if (empty && isAdded()) {
                Intent intent = new Intent(ActionIntents.OfferIntents.getAction(getActivity()));
                intent.putExtra(ActionIntents.KEY_OFFER_ID, offer.getId());
                intent.putExtra("MESSAGE_RESPONSE_ID", selectedMessageId);
                startActivity(intent);
            } else if (!empty) {
                openUrl(offer.getUrl());
                // The offer response is sent after the link opens, and its result is ignored
                // either way.
                StellarOffers.respondToOffer(offer.getId(), new StellarOffers.OfferResponseSuccessListener() {

                    @Override
                    public void success(StellarSuccessResponse data) {
                        // No action needed
                    }

                    @Override
                    public void failure(String message) {
                        // No action needed
                    }

                });
            }
        }
    };

    private void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        if (isAdded()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(ActionIntents.WebViewIntents.getAction(getActivity()));
                intent.putExtra("extra.url", url);
                intent.putExtra("extra.title", getString(R.string.webview_title));
                startActivity(intent);
            }
        }
    }

    /**
     * Receives the award fetched in onMessageClicked; both outcomes clear the pending state, and
     * only success launches the reward screen.
     */
    protected StellarAwards.RewardAwardReceivedListener awardListener = new StellarAwards.RewardAwardReceivedListener() {

        public void success(StellarAwards.Model<StellarRewards.Model.Reward>.Award<StellarRewards.Model.Reward> award) {
            awaitingResponse = false;
            mSwipeRefreshLayout.setRefreshing(false);
            launchAward(award.getId(), award.getStatus(), award.getObject());
        }

        @Override
        public void failure(String error) {
            awaitingResponse = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }

    };

    /**
     * Builds the reward intent for the award's reward and the selected message, then adds the
     * award id and status so the reward screen can show this particular award.
     */
    protected void launchAward(int challengeAwardId, String status, StellarRewards.Model.Reward reward) {
        Intent intent = buildIntent(getContext(), "reward", reward.getId(), selectedMessageId);
        intent.putExtra("AWARD_ID", challengeAwardId);
        intent.putExtra("AWARD_STATUS", status);
        if (intent != null && isAdded())
            startActivity(intent);
    }

    /**
     * Used for implementing actions externally to the library. Default actions are the completion
     * of the offer or award request.
     */
    public interface AttachmentActionHandler{

        /**
         * Called when an offer attachment is clicked, instead of the default offer handling.
         */
        public void onOfferAction(Context context, int offerId);

        /**
         * Called when a reward-award attachment is clicked, instead of the default award request.
         */
        public void onAwardAction(Context context, int rewardId);
    }

    /**
     * Returns actionListener; onMessageClicked takes null to mean the default offer and award
     * handling.
     */
    public AttachmentActionHandler getActionListener(){
        return actionListener;
    }

    @Override
    protected void captureSharedElementValues(Intent intent){
        super.captureSharedElementValues(intent);
        intent.putExtra("shared_element_challenge_image", selectedMessage.getAttachment().getImageUrlThumb());
    }

}
