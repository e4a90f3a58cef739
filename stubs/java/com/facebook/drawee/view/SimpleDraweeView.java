/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows what its controller loads. */
public class SimpleDraweeView extends ImageView {
    private ImageController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageController getController() {
        return controller;
    }

    public void setController(ImageController controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        setImageDrawable(null);
        if (controller != null) {
            controller.load(this);
        }
    }
}
