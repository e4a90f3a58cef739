/*
 * Turns a picked Uri into a local path by trying three sources in order: the Uri's own path, the
 * provider's _data column, then a byte copy into the app's cache folder.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file paths for the Uris that pickers hand back.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file behind uri: a file: Uri's path, a content: Uri's _data column, or else a copy of its
     * content in the cache folder. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor, an empty result or a null _data value all fall through to the copy.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ex) {
            // No _data column: copy the content below.
        }
        // Keeps only the last name of the segment, so a segment such as docs/report.pdf becomes
        // report.pdf. A later copy with the same name overwrites the earlier one.
        String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException ex) {
            // Any read or write failure ends in null, including a stream that can't be opened.
            return null;
        }
        return copy.getPath();
    }
}
