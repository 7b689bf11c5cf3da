/*
 * Builds one chooser that offers every gallery app able to pick an image and every camera app.
 * Camera apps are told to write into a fresh JPEG file when one could be created. The file's
 * absolute path is stored in private shared preferences, so it can be read back later with
 * getAttachmentPath.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import it.thun.app.THUN.R;

public class CameraIntents {

    /**
     * Creates a chooser for getting images from the camera or from the photo gallery.
     */
    public static Intent createCaptureChooser(Context context) {
        File capturePath = null;
        try {
            capturePath = createImageFile(context);
        } catch (IOException e) {
            // Without a file the camera intents get no output uri.
        }

        Uri attachmentUri = null;
        if (capturePath != null) {
            try {
                // The FileProvider authority comes from the app_provider string resource. If
                // getUriForFile throws, for example because the file's directory is not covered by
                // the provider's configured paths, a plain file URI is used instead.
                attachmentUri = FileProvider.getUriForFile(context, context.getString(R.string.app_provider), capturePath);
            } catch (Exception e) {
                e.printStackTrace();
                attachmentUri = Uri.fromFile(capturePath);
            }
        }
        return createChooserIntent(context, attachmentUri);
    }

    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "stellar_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // The path is saved before any camera app writes to the file, so it is stored even if the
        // capture never happens.
        saveAttachmentPath(context, image.getAbsolutePath());
        return image;
    }

    public static Intent createChooserIntent(Context context, Uri attachmentUri) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intentList = addIntentsToList(context, intentList, pickIntent);

        if(attachmentUri == null)
            intentList = addIntentsToList(context, intentList, takePhotoIntent);
        else
            intentList = addIntentsToListWithOutput(context, intentList, takePhotoIntent, attachmentUri);

        // The last intent found becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS. For example, two gallery apps and one camera app make the camera
        // intent the main target and leave both gallery intents as extra entries. If nothing
        // resolves, the result is null.
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    context.getString(R.string.choose_attachment_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        // One copy is added per resolved activity, each pinned to its package, so every app shows
        // as its own chooser entry. The same list is mutated and returned.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    private static List<Intent> addIntentsToListWithOutput(Context context, List<Intent> list, Intent intent, Uri outputUri) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            // Unlike addIntentsToList, each copy names its exact component and carries the output
            // URI in EXTRA_OUTPUT, so the chosen camera app writes the photo into that file.
            targetedIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            targetedIntent.setPackage(packageName);
            targetedIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            list.add(targetedIntent);
        }
        return list;
    }


    private static boolean saveAttachmentPath(Context context, String data) {
        SharedPreferences settings =
                context.getSharedPreferences("pref_camera_uri", Context.MODE_PRIVATE);
        // commit writes synchronously and reports success, so the path is stored before the
        // chooser is built.
        return settings.edit()
                .putString("newsfeed_attachment", data)
                .commit();
    }

    public static String getAttachmentPath(Context context){
        SharedPreferences settings = context.getSharedPreferences("pref_camera_uri", Context.MODE_PRIVATE);
        // Returns an empty string if no path has been saved. Each new image file overwrites the
        // previous path.
        return settings.getString("newsfeed_attachment", "");
    }
}
