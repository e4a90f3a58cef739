/*
 * Drives the app under Robolectric the way a user would: it starts the app through the manifest's
 * launcher intent, picks drawer entries, clicks views found by their text and reads back the
 * visible texts. Every action ends in settle, which lets the app's pool threads finish and then
 * runs what they posted to the main looper. Callers can therefore assert as soon as an action
 * returns.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.myanmar.internet.R;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does and waits for its background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The activity that the manifest's launcher intent names, created, started and resumed. */
    public static Activity startFromLauncher() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved through the package manager, so the tests start whatever
        // activity the manifest declares instead of a fixed class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        settle();
        return controller.get();
    }

    /** Picks the drawer's entry at position. */
    public static void pickDrawerEntry(Activity activity, int position) {
        ListView drawer = activity.findViewById(R.id.drawer);
        // performItemClick needs a row view, so one is built from the adapter; the position also
        // serves as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    /** Starts the forum stand-in on a free port and points the forum module (id 1) at it. */
    public static ForumServer startForum() throws IOException {
        // Port 0 lets the system pick a free port, which is then written into module 1's Address
        // so the app's requests go to this server.
        ForumServer server = ForumServer.start(0);
        ((ApplicationContext) RuntimeEnvironment.getApplication()).dataManager.getModule(1).Address =
                "http://localhost:" + server.port() + "/";
        return server;
    }

    /** Clicks the row (or other clickable view) holding the text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        // Climbs from the text view to the nearest clickable ancestor, as a touch on a list row
        // would.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the background tasks have posted their results. */
    public static void settle() {
        // Twenty rounds of idling plus 50 ms sleeps give the pool threads about a second to post.
        // The last idle runs anything posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
