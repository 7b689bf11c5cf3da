/*
 * Binds a paged list of messages to rows that show a title, body, relative send time, a thumbnail
 * or a fallback icon, and a chevron when the attachment has a type. Row taps and delete taps are
 * not handled here; they go, with the row's current adapter position, to the MessageActionListener
 * given to the constructor. The Context used for date formatting and image loading is taken from
 * the parent the first time a holder is created, so binding relies on createNormalViewHolder
 * having run first.
 */
package messages.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.messages.core.StellarMessages;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import app.util.DateHelper;
import app.util.ImageLoader;

import java.util.List;

public class MessagesAdapter extends LoadMoreAdapter<StellarMessages.Model.Message, MessagesAdapter.MessageViewHolder> {

    /**
     * Shared by every holder; receives both row clicks and delete clicks.
     */
    protected MessageActionListener listener;
    /**
     * Null until the first createNormalViewHolder call fills it from the parent view group.
     */
    protected Context context;

    public MessagesAdapter(List<StellarMessages.Model.Message> messageList, MessageActionListener listener) {
        super(messageList);
        this.listener = listener;
        // Text the base list shows when it holds no items.
        setCustomEmptyMessageResource(R.string.empty_list_message_text);
    }

    @Override
    protected void bindNormalViewHolder(MessageViewHolder viewHolder, int position) {
        StellarMessages.Model.Message message = getItemAt(position);
        viewHolder.message = message;
        // Stays empty when the message has no sent date, so a recycled row never keeps the
        // previous row's time.
        String timeString = "";

        if(message.getSentDate()!=null){
            timeString = DateHelper.getRelativeTimeString(context,message.getSentDate().getTime());
        }

        viewHolder.headerView.setText(message.getTitle());
        viewHolder.descriptionView.setText(message.getText());
        viewHolder.timestampView.setText(timeString);

        StellarMessages.Model.Attachment attachment = message.getAttachment();
        // A thumbnail is loaded only for a non-empty thumb URL; otherwise the default icon is set
        // explicitly so a recycled row does not keep another message's image.
        if(attachment!=null && !TextUtils.isEmpty(attachment.getImageUrlThumb())){
            ImageLoader.ImageRequest request = ImageLoader.with(context);
            request.load(attachment.getImageUrlThumb());
            request.into(viewHolder.iconView);

        }else{
            viewHolder.iconView.setImageResource(R.drawable.menu_messages);
        }

        //If the message has an attachment, chevron should be visible
        if(attachment != null && attachment.getType() != null){
            viewHolder.chevronView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the row gives up the space; an attachment whose type
            // is null counts as having no target.
            viewHolder.chevronView.setVisibility(View.GONE);
        }

    }

    @Override
    protected MessageViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept, and every later bind uses it.
        if (context == null) {
            context = parent.getContext();
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stellar_list_item_messages, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Returns whatever the base removeItem returns; the fragment treats null as nothing removed at
     * that position and reloads the whole list.
     */
    public StellarMessages.Model.Message removeMessage(int position){
        return super.removeItem(position);
    }

    /**
     * An inner class so its click handlers can reach the adapter's listener; the message field is
     * replaced on each bind, so clicks report the message the row currently shows.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public StellarMessages.Model.Message message;
        public View rootView;
        public ImageView iconView;
        public TextView headerView;
        public ImageButton deleteButton;
        public TextView descriptionView;
        public TextView timestampView;
        public ImageView chevronView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_view);
            iconView = (ImageView) itemView.findViewById(R.id.icon_image_view);
            headerView = (TextView) itemView.findViewById(R.id.message_header);
            descriptionView = (TextView) itemView.findViewById(R.id.description_text_view);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp_text_view);
            deleteButton = (ImageButton)itemView.findViewById(R.id.delete_button);
            chevronView = (ImageView) itemView.findViewById(R.id.image_chevron);

            rootView.setOnClickListener(this);
            deleteButton.setOnClickListener(deleteClickListener);
            deleteButton.setContentDescription(rootView.getContext().getString(R.string.messages_delete_button_description));
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the item is being removed or before layout; the click is
            // dropped then instead of reporting a stale row.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onMessageClicked(message,v,getAdapterPosition());
        }

        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Reports the message id, not the message object, plus the current position, which
                // the fragment keeps to remove the row once the server confirms.
                listener.onDeleteClicked(message.getMessageId(), getAdapterPosition());
            }
        };

    }

    /**
     * Implemented by MessagesFragment, which passes itself to the adapter.
     */
    public interface MessageActionListener {

        void onMessageClicked(StellarMessages.Model.Message message, View view, int position);
        void onDeleteClicked(int id, int position);

    }

}
