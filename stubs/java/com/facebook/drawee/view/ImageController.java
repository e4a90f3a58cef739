/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.drawee.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.imagepipeline.request.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads one request into a view: "res:" Uris from the resources, http(s) off the main thread,
 * file and content Uris through the content resolver, decoded near the requested size.
 */
public final class ImageController {
    private final a_2 request;

    public ImageController(a_2 request) {
        this.request = request;
    }

    public boolean isFor(a_2 other) {
        return other != null && request.uri.equals(other.uri) && (request.resize == null ? other.resize == null
                : other.resize != null && request.resize.width == other.resize.width && request.resize.height == other.resize.height);
    }

    void load(final SimpleDraweeView view) {
        final Uri uri = request.uri;
        String scheme = uri.getScheme();
        if ("res".equals(scheme)) {
            view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            // Each http(s) load starts a plain thread and keeps no cache, so the same image is
            // downloaded again every time, whereas the library fetches through pooled executors
            // and caches decoded images.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        final Bitmap bitmap = decode(readAll(in));
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view.getController() == ImageController.this) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    } catch (IOException ex) {
                        Log.w("ImageController", "cannot load " + uri, ex);
                    }
                }
            }).start();
        } else {
            // File and content Uris are read and decoded on the calling thread here, where the
            // library's pipeline decodes off the main thread.
            try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
                view.setImageBitmap(decode(readAll(in)));
            } catch (IOException | RuntimeException ex) {
                Log.w("ImageController", "cannot load " + uri, ex);
            }
        }
    }

    private Bitmap decode(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (request.resize != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= request.resize.width
                    && options.outHeight / (sampleSize * 2) >= request.resize.height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
