/*
 * Builds Glide requests through a fluent ImageRequest. Each source or option setter clears the
 * assembled builder, and build() (also reached through load(), execute() and start()) assembles it
 * as a drawable or a bitmap request according to the RequestType. into(ImageView) builds on demand
 * and starts the load, so nothing is fetched before an into call. into(ResizedTarget) makes its
 * own bitmap request from the same source and options, and ResizedTarget hands Glide's ready and
 * failed results to an ImageCallback.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading over Glide: a request names its source (URL or Uri) and options, then loads
 * into an ImageView or, as a bitmap of a given size, into a {@link ResizedTarget}.
 */
public final class ImageLoader {

    /**
     * Chooses asDrawable or asBitmap in build(); with() always uses DRAWABLE, request() lets the
     * caller pick.
     */
    public enum RequestType {
        DRAWABLE, BITMAP
    }

    public interface ImageCallback {
        void onResourceReady(Bitmap bitmap);

        void onLoadFailed();
    }

    private ImageLoader() {
    }

    public static ImageRequest with(Context context) {
        return new ImageRequest(context, RequestType.DRAWABLE);
    }

    public static ImageRequest request(Context context, RequestType type) {
        return new ImageRequest(context, type);
    }

    public static final class ImageRequest {
        private final Context context;
        private final RequestType type;
        private Object source;
        private RequestOptions options = new RequestOptions();
        /**
         * The last assembled Glide request, or null whenever the source or options changed after
         * it was built, so into(ImageView) cannot use a stale one.
         */
        private RequestBuilder<?> builder;

        ImageRequest(Context context, RequestType type) {
            this.context = context;
            this.type = type;
        }

        public ImageRequest load(String url) {
            source = url;
            builder = null;
            return this;
        }

        public ImageRequest url(String url) {
            return load(url);
        }

        public ImageRequest setUri(Uri uri) {
            source = uri;
            builder = null;
            return this;
        }

        public ImageRequest placeholder(int drawableRes) {
            // The result of the RequestOptions call is assigned back, so the change is kept
            // whether the call modifies the options in place or returns new ones.
            options = options.placeholder(drawableRes);
            builder = null;
            return this;
        }

        public ImageRequest error(int drawableRes) {
            options = options.error(drawableRes);
            builder = null;
            return this;
        }

        public ImageRequest centerCrop() {
            options = options.centerCrop();
            builder = null;
            return this;
        }

        /** List thumbnails: cropped to fill their view. */
        public ImageRequest applyDefaults() {
            return centerCrop();
        }

        /** Assembles the Glide request from the source and options set so far. */
        public ImageRequest build() {
            RequestBuilder<?> base = type == RequestType.BITMAP
                    ? Glide.with(context).asBitmap() : Glide.with(context).asDrawable();
            // with(ctx).load(url).centerCrop().into(view) reaches this once, giving
            // asDrawable().load(url) with centerCrop applied.
            builder = base.load(source).apply(options);
            return this;
        }

        public ImageRequest load() {
            return build();
        }

        public ImageRequest execute() {
            return build();
        }

        public ImageRequest start() {
            return build();
        }

        public void into(ImageView view) {
            // Covers callers that go straight from the setters to into without calling build().
            if (builder == null) {
                build();
            }
            builder.into(view);
        }

        public void into(ResizedTarget target) {
            // Always a bitmap request built afresh from source and options, whatever the
            // RequestType and ignoring builder, so even a DRAWABLE request hands a Bitmap to the
            // target.
            Glide.with(context).asBitmap().load(source).apply(options).into(target);
        }
    }

    /** Receives the image decoded as a bitmap of the given size. */
    public static class ResizedTarget extends CustomTarget<Bitmap> {
        private final ImageCallback callback;

        public ResizedTarget(ImageCallback callback, int width, int height) {
            super(width, height);
            this.callback = callback;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            callback.onResourceReady(resource);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            callback.onLoadFailed();
        }

        /**
         * Nothing to release here, as this target keeps no reference to the bitmap it passed on.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
