/*
 * Lists the callbacks that MessagesPresenter uses to push message pages, errors and dismissal
 * results to the screen, on top of the base endless list view.
 */
package messages.ui;

import com.prinevel.messages.core.StellarMessages;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface MessagesView extends EndlessListView {

    public void showMessages(List<StellarMessages.Model.Message> messages, int total);
    public void appendMessages(List<StellarMessages.Model.Message> messages, int total); // called during load more
    public void showError(String message);
    public void onDismissSucceeded();
    public void onDismissFailed();


}
