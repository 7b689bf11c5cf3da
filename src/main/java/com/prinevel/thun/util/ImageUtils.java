/*
 * Static image helpers. They resolve a content Uri to a file path through the media store, load a
 * URL into an ImageView as a circle with Glide, and write a Bitmap to a JPEG file.
 */
package com.prinevel.thun.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * Reads the DATA column of the first row returned for contentUri. Returns null when the query
     * gives no cursor or no rows, and getColumnIndexOrThrow throws if that column is absent.
     */
    public static String getPathFromUri(Activity activity, Uri contentUri) {
        String path = null;

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        activity.startManagingCursor(cursor);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        }

        return path;
    }

    public static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        RequestOptions options = new RequestOptions().circleCrop();
        // Only positive values are used as a drawable resource. 0 or less means no placeholder.
        if(placeholder > 0) {
            options = options.placeholder(placeholder);
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(url);
        requestBuilder.apply(options);
        requestBuilder.into(imageView);
    }

    public static File saveBitmap(Bitmap bitmap) {
        FileOutputStream fOut = null;

        try {
            // Files go to an Attachments folder under the public Pictures directory. Each is named
            // IMG_ plus the current time in milliseconds and saved at JPEG quality 85.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + String.format("%s", "Attachments") + File.separator;

            File folder = new File(path);
            folder.mkdirs();

            String name = "IMG_" + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(folder, name);
            fOut = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

            fOut.flush();
            fOut.close();

            return imageFile;
        } catch (Exception e) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
