package sdk.platform.media.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.base.ui.util.FilePartUtils;
import app.view.upload.FilePart;

/**
 * Files ready for a multipart upload.
 */
public final class UploadUtils {

    private UploadUtils() {
    }

    /** Writes the bitmap as a PNG file in the app's cache; null when it can't be written. */
    public static File encodeBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** One part a file, typed by the file's extension. */
    public static List<FilePart> createFileParts(Context context, File[] files) {
        return FilePartUtils.createFileParts(context, files);
    }
}
