package com.wellaren.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.myanmar.internet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriImageAdapterTest {
    @Test
    public void showsEachUriAsASquareThumbnailAndAddAsTheAddTile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "photo.png");
        // A real 400 by 300 PNG, which is not square, so the fixed tile size can't come from the
        // picture itself.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The resource id is appended as the Uri's path.
        Uri resource = Uri.parse("res:///" + android.R.drawable.ic_menu_camera);
        GridView grid = new GridView(activity);
        grid.setAdapter(new UriImageAdapter(activity, Arrays.asList(Uri.fromFile(file), resource, Uri.parse("/Add"))));
        int size = activity.getResources().getDimensionPixelSize(R.dimen.image_size);

        // Each getView call passes no convertView, so every tile is inflated fresh.
        for (int position = 0; position < 3; position++) {
            View tile = grid.getAdapter().getView(position, null, grid);
            ImageView image = tile.findViewById(R.id.image);
            assertEquals(size, image.getLayoutParams().width);
            assertEquals(size, image.getLayoutParams().height);
            assertNotNull(image.getDrawable());
        }
        ImageView photo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
        // The file Uri is decoded into a bitmap rather than loaded from a resource.
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        ImageView camera = grid.getAdapter().getView(1, null, grid).findViewById(R.id.image);
        assertEquals(android.R.drawable.ic_menu_camera, shadowOf(camera.getDrawable()).getCreatedFromResId());
        ImageView add = grid.getAdapter().getView(2, null, grid).findViewById(R.id.image);
        // The /Add marker shows the app's add_image drawable instead of loading anything.
        assertEquals(R.drawable.add_image, shadowOf(add.getDrawable()).getCreatedFromResId());
    }
}
