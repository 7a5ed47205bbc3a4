/*
 * Resolves a Uri to a file system path. File Uris and Uris without a scheme return their path
 * part; any other Uri is queried through the ContentResolver for the media DATA column.
 */
package com.sc.lk.education.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {
    /** The file path behind a file Uri, or behind a media content Uri; null if none is known. */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a file Uri; for example, "/sdcard/a.jpg" comes
        // back unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // try-with-resources closes the cursor; a null cursor is allowed there and is checked
        // below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, which leaves path
                // null.
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        }
        return path;
    }
}
