/*
 * Opens the forum statistics screen the way a guest does, from the account screen's Statistics
 * row. It checks the figures shown, their refresh, the toast of a tapped value, and the empty view
 * when the forum refuses.
 */
package com.wellaren.forum.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.myanmar.internet.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import forum.ForumServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
    private ForumServer forum;

    @Before
    public void startForum() throws Exception {
        // Fixes the default locale so that counts are grouped with commas, as in 1,002.
        Locale.setDefault(Locale.US);
        forum = AppTestSupport.startForum();
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /** The statistics screen as the forum account screen's Statistics row opens it. */
    private Activity openStatistics() throws Exception {
        Activity main = AppTestSupport.startFromLauncher();
        AppTestSupport.click(main.findViewById(R.id.content), "Statistics");
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The figures load in the background, so the caller gets the screen only after they are
        // shown.
        AppTestSupport.settle();
        return statistics;
    }

    @Test
    public void showsTheForumsFiguresGroupedRefreshesAndToastsAFullValue() throws Exception {
        for (int i = 0; i < 1000; i++) {
            // The server starts with two threads of its own, so adding 1000 more makes 1,002.
            forum.addThread("alice", "Thread " + i);
        }
        Activity statistics = openStatistics();
        View card = statistics.findViewById(R.id.card_statistics_stats);
        // the app is the one guest online
        assertEquals(Arrays.asList("Statistics", "Threads", "1,002", "Posts", "5", "Members", "4", "Active members", "2",
                "Members online", "0", "Guests online", "1"), AppTestSupport.texts(card));
        // When figures are present, the empty view is gone.
        assertEquals(View.GONE, statistics.findViewById(R.id.empty).getVisibility());

        AppTestSupport.click(card, "1,002");
        // Tapping a value toasts it in full, here the same grouped number.
        assertEquals("1,002", ShadowToast.getTextOfLatestToast());

        forum.addThread("bob", "One more");
        // Refresh fetches the figures again, so the one new thread shows as 1,003 in the Threads
        // value, the card's third text.
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        AppTestSupport.settle();
        assertEquals("1,003", AppTestSupport.texts(card).get(2));
    }

    @Test
    public void aForumThatAnswersFailureShowsTheEmptyViewAndItsMessage() throws Exception {
        // With guest statistics off, the forum answers with a failure. The card is hidden, the
        // empty view is shown and the forum's message is toasted.
        forum.setFlag("guestStatisticsEnabled", "0");
        Activity statistics = openStatistics();
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics are for members only", ShadowToast.getTextOfLatestToast());
    }
}
