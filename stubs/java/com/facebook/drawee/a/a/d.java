/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.ImageController;
import com.facebook.imagepipeline.request.a_2;

/** Builds the controller that loads one request into a view. */
public final class d extends com.facebook.drawee.c.b_2 {
    private a_2 request;
    private ImageController oldController;

    d() {
    }

    public d a(a_2 request) {
        this.request = request;
        return this;
    }

    /** The view's current controller, kept when it already shows the same request. */
    public d a(ImageController oldController) {
        this.oldController = oldController;
        return this;
    }

    public ImageController c() {
        if (oldController != null && oldController.isFor(request)) {
            return oldController;
        }
        return new ImageController(request);
    }
}
