/*
 * Works out where downloads are written: a named subfolder of the shared Downloads directory,
 * created on demand. The platform guesses each file name from the download's headers.
 */
package com.wellaren.util;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * The folder that downloads go to: the app's folder in the public Downloads.
 */
public final class DownloadStorage {
    private final File directory;

    public DownloadStorage(String folderName) {
        directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);
    }

    public void createDownloadDirectory() {
        directory.mkdirs();
    }

    /** The file name a download is saved under, guessed from its disposition, URL and MIME type. */
    public String getFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDestinationUri(String fileName) {
        // Only joins the name onto the folder; the folder exists only once createDownloadDirectory
        // has run.
        return Uri.fromFile(new File(directory, fileName));
    }
}
