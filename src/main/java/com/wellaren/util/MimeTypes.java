/*
 * Maps a URL to a MIME type by the extension of its path. A fixed table of media, document and web
 * types is looked up first, and only extensions missing from it fall back to the platform's
 * MimeTypeMap. The static block builds the table once from a flat array.
 */
package com.wellaren.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME type of a URL from its file extension: the media and document types that links are
 * routed by, then whatever the platform knows.
 */
public final class MimeTypes {
    /**
     * Extension and type alternate, so the array must keep an even length; with an odd length the
     * loader would read past its end.
     */
    private static final String[] TYPES = {
            "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm", "mkv", "video/x-matroska",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "wav", "audio/x-wav", "aac", "audio/aac",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
            "pdf", "application/pdf", "zip", "application/zip", "apk", "application/vnd.android.package-archive",
            "doc", "application/msword", "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "html", "text/html", "htm", "text/html", "xhtml", "application/xhtml+xml",
    };
    private static final Map<String, String> BY_EXTENSION = new HashMap<String, String>();

    static {
        for (int i = 0; i < TYPES.length; i += 2) {
            BY_EXTENSION.put(TYPES[i], TYPES[i + 1]);
        }
    }

    private MimeTypes() {
    }

    /** The type of the URL's file, or null when its path has no known extension. */
    public static String getMimeType(String url) {
        String path = Uri.parse(url).getPath();
        // No dot, or a dot before the last slash as in /a.b/file, means there is no extension.
        // Only the path is read, so a query string is ignored. For example, /v/clip.MP4 gives mp4
        // and then video/mp4.
        if (path == null || path.lastIndexOf('.') <= path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = BY_EXTENSION.get(extension);
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
