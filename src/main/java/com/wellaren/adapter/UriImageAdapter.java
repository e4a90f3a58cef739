/*
 * Shows a list of image URIs as thumbnails in a SimpleDraweeView, one cell per item. The
 * constructor reads the thumbnail edge length once from a dimension resource. getView reuses or
 * inflates a cell, builds an image request using that length for both width and height, and
 * attaches a new controller to the view. A URI whose string form is exactly "/Add" is a marker
 * that is swapped for a bundled drawable, so the add tile goes through the same request setup.
 */
package com.wellaren.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.a.a.d;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.e;
import com.facebook.imagepipeline.common.f;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.myanmar.internet.R;

import java.util.List;

public final class UriImageAdapter extends ArrayAdapter<Uri> {
    /**
     * Pixel size read once from R.dimen.image_size and passed as both dimensions of every request.
     */
    private int thumbnailSize;

    protected ApplicationContext appContext;

    public UriImageAdapter(Context context, List<Uri> imageList) {
        super(context, 0, imageList);

        appContext = (ApplicationContext) context.getApplicationContext();
        thumbnailSize = appContext.getResources().getDimensionPixelSize(R.dimen.image_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Uri uri =  getItem(position);

        // Cells are recycled, so a new one is inflated only when no old view is offered. The image
        // is therefore rebound on every call, whichever branch runs.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.image, parent, false);
        }

        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);

        if (uri.toString().equals("/Add")) {

            // Local drawable resource shown as the "add" tile
            Uri uriResource = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.add_image))
                    .build();

            // A res scheme with the drawable id as its path points the request at a packaged
            // resource instead of a file or network URI.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.a(uriResource);
            imageRequestBuilder.d_3 = f.a();
            imageRequestBuilder.h_3 = true;
            imageRequestBuilder.c = new e(thumbnailSize, thumbnailSize);
            com.facebook.imagepipeline.request.a_2 imageRequest = imageRequestBuilder.a();

            d controller = com.facebook.drawee.a.a.b_2.a().a(imageRequest);

            controller.d_3 = false;
            imageView.setController(controller.a(imageView.getController()).c());
        } else {

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.a(uri);
            imageRequestBuilder.d_3 = f.a();
            imageRequestBuilder.h_3 = true;
            imageRequestBuilder.c = new e(thumbnailSize, thumbnailSize);
            com.facebook.imagepipeline.request.a_2 imageRequest = imageRequestBuilder.a();

            d controller = com.facebook.drawee.a.a.b_2.a().a(imageRequest);

            controller.d_3 = false;
            imageView.setController(controller.a(imageView.getController()).c());
        }

        return convertView;
    }
}
