/*
 * Starts the app from its launcher and, if -Dmodule gives a position, picks that drawer entry. It
 * then lays the window out at a fixed 1080 by 1920, prints its visible texts and renders it to a
 * PNG.
 */
package com.wellaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: MainActivity from the launcher intent, -Dmodule=N picking a drawer entry; prints the
 * screen's texts and writes target/screen.png. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Activity activity = AppTestSupport.startFromLauncher();
        String module = System.getProperty("module");
        if (module != null && !module.isEmpty()) {
            // A non-numeric value throws NumberFormatException and fails the run.
            AppTestSupport.pickDrawerEntry(activity, Integer.parseInt(module));
        }
        View screen = activity.getWindow().getDecorView();
        // Measure and layout run before both the text walk and the drawing, at the bitmap's size,
        // so the printed texts and the picture describe the same 1080 by 1920 layout.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
