/*
 * Loads messages for the list through StellarMessages and hands the results to the view. The first
 * load and a refresh both request page one, load-more requests the given page, and one shared
 * listener uses the base class's loading and refreshing state to decide whether a reply appends
 * rows or replaces them. Dismissal uses its own listener, which reports success or failure back to
 * the view.
 */
package messages.ui;

import android.content.Context;

import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.messages.core.StellarMessages;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

public class MessagesPresenter<T extends MessagesView> extends EndlessListPresenter<T> {

    /**
     * The context argument is neither stored nor used.
     */
    public MessagesPresenter(Context appContext) {}

    @Override
    public void loadData() {
        StellarMessages.refreshMessages(1, messagesListener);
    }

    @Override
    public void loadPage(int pageNumber) {
        super.loadPage(pageNumber);
        StellarMessages.getMessages(pageNumber, messagesListener);
    }

    public void dismissMessage(int messageId){
        StellarMessages.dismissMessage(messageId,dismissListener);
    }

    protected StellarMessages.MessagesReceivedListener messagesListener = new StellarMessages.MessagesReceivedListener() {

        public void success(StellarMessages.Model.Messages messages) {
            if (messages != null) {
                // A reply during a load-more is appended; any other reply, including page one from
                // loadData or refreshData, replaces the list, and a null result is ignored.
                if (isLoading())
                    onLoadMoreSuccess(messages);
                else
                    onRefreshSuccess(messages);
            }
        }

        public void failure(String message) {
            // A refresh is checked first, then a load-more, then the initial load, and each goes
            // to its own base handler.
            if (isRefreshing())
                onRefreshFailed(message);
            else {
                if (isLoading()) failLoadMore(message);
                else onLoadFailed(message);
            }
        }

    };

    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);
        // The data comes from messagesListener as a Messages object, so the cast holds for that
        // path.
        StellarMessages.Model.Messages messages = (StellarMessages.Model.Messages) data;

        ((MessagesView) getView()).showMessages(messages.getMessages(), messages.getTotalEntries());
    }

    @Override
    public void onLoadMoreSuccess(StellarData data) {
        super.onLoadMoreSuccess(data);
        StellarMessages.Model.Messages messages = (StellarMessages.Model.Messages) data;

        ((MessagesView) getView()).appendMessages(messages.getMessages(), messages.getTotalEntries());
    }

    @Override
    public void refreshData() {
        super.refreshData();
        StellarMessages.refreshMessages(1, messagesListener);
    }

    /**
     * Passes the server's answer on to the view, which clears its spinner and then either removes
     * the row or shows a snackbar.
     */
    protected StellarModule.Listener<StellarSuccessResponse> dismissListener = new StellarModule.Listener<StellarSuccessResponse>() {

        @Override
        public void failure(String error) {
            getView().onDismissFailed();
        }

        @Override
        public void success(StellarSuccessResponse data) {
            getView().onDismissSucceeded();
        }
    };

    @Override
    public void failLoadMore(String error) {
        // After the base handling, the error is also passed to the view's showError.
        super.failLoadMore(error);
        ((MessagesView) getView()).showError(error);
    }

    @Override
    public void onRefreshFailed(String error) {
        // Same as failLoadMore: the base handling runs first, then the view gets the error.
        super.onRefreshFailed(error);
        ((MessagesView) getView()).showError(error);
    }

}
