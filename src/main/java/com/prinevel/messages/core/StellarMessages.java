/*
 * Client for the notifications API. Each static call checks that the SDK is initialized, builds a
 * fresh Controller, reads the current access token and enqueues a Retrofit call whose result
 * reaches the given listener. Controller turns each call into a request on ENDPOINT through a
 * Retrofit interface built from its inherited adapter. Model and its inner classes describe the
 * JSON that Gson maps list responses into, and MessagesReceivedListener is the callback type for
 * pages of messages.
 */
package com.prinevel.messages.core;

import it.thun.app.THUN.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class StellarMessages {

	public static final String ENDPOINT = "api/notifications";
	/**
	 * Replaced on every public call, so it only holds the most recently created controller.
	 */
	private static Controller mMessagesController;

	public static void getMessages(
			final int page,
			final MessagesReceivedListener listener) {

		// Each public entry point calls this first, before the token is read or a controller is
		// built.
		Preconditions.requireInitialized();

		mMessagesController = new Controller();
		mMessagesController.getMessages(CoreSdk.getAccessToken(), page, listener);
	}

	public static void refreshMessages(
			final int page,
			final MessagesReceivedListener listener) {

		Preconditions.requireInitialized();

		mMessagesController = new Controller();
		// removeResponsesFromCache is called with ENDPOINT before the same fetch that getMessages
		// performs.
		mMessagesController.removeResponsesFromCache(ENDPOINT);
		mMessagesController.getMessages(CoreSdk.getAccessToken(), page, listener);
	}

	public static void trackMessage(
			final int messageId,
			final String action,
			final StellarModule.Listener<StellarSuccessResponse> listener) {

		Preconditions.requireInitialized();

		mMessagesController = new Controller();
		mMessagesController.trackMessage(
				CoreSdk.getAccessToken(), messageId, action, listener);
	}

	public static void dismissMessage(
			final int messageId,
			final StellarModule.Listener<StellarSuccessResponse> listener) {

		Preconditions.requireInitialized();

		mMessagesController = new Controller();
		mMessagesController.dismissMessage(
				CoreSdk.getAccessToken(), messageId, listener);
	}

	/*
	 * Module internals
	 */

	public static class Controller extends StellarModule.Controller {

		private interface StellarMessagesInterface {
			/**
			 * The token goes in the access_token query parameter rather than a header; page and
			 * per_page select the slice of notifications.
			 */
			@GET(ENDPOINT)
			Call<Model<Model.Messages>> getMessages(
					@Query("access_token") String accessToken,
					@Query("page") Integer page,
					@Query("per_page") Integer perPage);

			/**
			 * Track and dismiss are POSTs to ENDPOINT/{id}/..., so message 42 gives
			 * api/notifications/42/track; the empty string parameter supplies the request body.
			 */
			@POST(ENDPOINT + "/{id}/track")
			Call<StellarSuccessResponse> trackMessage(
					@Path("id") int messageId,
					@Query("access_token") String accessToken,
					@Query("action") String action,
					@Body String empty);

			@POST(ENDPOINT + "/{id}/dismiss")
			Call<StellarSuccessResponse> dismissMessage(
					@Path("id") int messageId,
					@Query("access_token") String accessToken,
					@Body String empty);
		}

		private StellarMessagesInterface mStellarMessagesInterface;

		public Controller() {

			// mRestAdapter comes from StellarModule.Controller; each Controller builds its own
			// interface implementation from it.
			mStellarMessagesInterface = mRestAdapter.create(StellarMessagesInterface.class);
		}

		public void getMessages(
				String accessToken,
				int page,
				MessagesReceivedListener listener) {
			// per_page comes from getMaxItemsPerPage given the max_per_page_messages integer
			// resource, not from the caller.
			mStellarMessagesInterface.getMessages(
					accessToken,
					page,
					StellarModule.Controller.getMaxItemsPerPage(R.integer.max_per_page_messages)).
					enqueue(listener);
		}

		public void trackMessage(
				String accessToken,
				int messageId,
				String action,
				StellarModule.Listener<StellarSuccessResponse> listener) {
			// The interface takes the id before the token, the reverse of this method's
			// parameters; the empty string fills the body.
			mStellarMessagesInterface.trackMessage(messageId, accessToken, action, "").
					enqueue(listener);
		}

		public void dismissMessage(
				String accessToken,
				int messageId,
				StellarModule.Listener<StellarSuccessResponse> listener) {
			mStellarMessagesInterface.dismissMessage(messageId, accessToken, "").
					enqueue(listener);
		}
	}

	/**
	 * Generic over the data payload D; the list endpoint uses Model<Messages>.
	 */
	public final class Model
			<D extends StellarData>
			extends StellarModel<D> {

		public class Messages extends StellarPaginatedListData {

			/**
			 * The JSON key is notifications, while the field and its accessors use the name
			 * messages.
			 */
			@Expose
			@SerializedName("notifications")
			private List<Message> messages;

			public List<Message> getMessages() {
				return messages;
			}

			public void setMessages(List<Message> messages) {
				this.messages = messages;
			}
		}

		/**
		 * Fields without SerializedName read JSON keys equal to their names, such as title and
		 * text; message_id and sent_date are renamed.
		 */
		public class Message extends StellarData {

			@Expose
			@SerializedName("message_id")
			private int messageId;

			@Expose
			@SerializedName("sent_date")
			private Date sentDate;

			@Expose
			private String title;

			@Expose
			private String description;

			@Expose
			private String text;

			/**
			 * Nested JSON object mapped to Attachment below; Gson leaves it null when the key is
			 * absent.
			 */
			@Expose
			private Attachment attachment;

			public int getMessageId() {
				return messageId;
			}

			public Date getSentDate() {
				return sentDate;
			}

			public String getTitle() {
				return title;
			}

			public String getDescription() {
				return description;
			}

			public String getText() {
				return text;
			}

			public Attachment getAttachment() {
				return attachment;
			}

			public void setMessageId(int id) {
				this.messageId = id;
			}

			public void setSentDate(Date date) {
				this.sentDate = date;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public void setText(String text) {
				this.text = text;
			}

			public void setAttachment(Attachment attachment) {
				this.attachment = attachment;
			}
		}

		/**
		 * Unlike Message, it does not extend StellarData; image_url and thumb_image_url map to the
		 * full and thumbnail URLs.
		 */
		public class Attachment {
			@Expose
			private int id;

			@Expose
			private String type;

			@Expose
			@SerializedName("image_url")
			private String imageUrl;

			@Expose
			@SerializedName("thumb_image_url")
			private String imageUrlThumb;

			public int getId() {
				return id;
			}

			public String getImageUrl() {
				return imageUrl;
			}

			public String getImageUrlThumb() {
				return imageUrlThumb;
			}

			public String getType() {
				return type;
			}

			public void setId(int id) {
				this.id = id;
			}

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public void setImageUrlThumb(String imageUrlThumb) {
				this.imageUrlThumb = imageUrlThumb;
			}

			public void setType(String type) {
				this.type = type;
			}
		}
	}

	/*
	 * Response listeners
	 */

	public static abstract class MessagesReceivedListener
			extends StellarModule.ListenerModel<
			Model<Model.Messages>, Model.Messages> {}

	/**
	 * Constant names are lowercase, so valueOf matches only exact lowercase text: offerresponse
	 * matches, but offerResponse does not.
	 */
	public enum ATTACHMENT_TYPES {
		challenge,
		offer,
		offerresponse,
		reward,
		none,
		award,
		post,
		person,
		event
	}
}
