package app.base.ui.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.view.upload.FilePart;

/**
 * Wraps files as upload parts, each with the mime type its extension names.
 */
public class FilePartUtils {

    public static List<FilePart> createFileParts(Context context, File[] files) {
        List<FilePart> parts = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? null : name.substring(dot + 1);
            String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            parts.add(new FilePart(mime != null ? mime : "image/jpeg", file));
        }
        return parts;
    }
}
