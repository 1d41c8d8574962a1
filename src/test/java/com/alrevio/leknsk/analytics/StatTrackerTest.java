/*
 * Checks analytics by reading the log Robolectric captures from MainActivity. Screen views and
 * click events must show up under the GoogleAnalytics, Flurry and AppMetrica tags, named by string
 * resources. With the shared tracker cleared, a help click must still open Help. start sets the
 * accept flag first so that no info dialog covers the views being clicked, then idles so that
 * start-up logging has happened before any check.
 */
package com.alrevio.leknsk.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.fragments.Help;
import com.alrevio.leknsk.utils.LekApp;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.google.android.gms.analytics.Tracker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Analytics: screens and events reach the three services, failures stay silent. */
@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {
    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    private static MainActivity start() {
        MySharedPreferences.setAccept(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** True when a message of that tag holds all the parts. */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            // all starts true and any missing part clears it, so every part must be in one message
            // and not spread over several. An empty parts list matches any message under the tag.
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    @Test
    public void screensAndEventsReachTheThreeServicesUnderTheirResourceNames() {
        MainActivity activity = start();
        String screen = activity.getString(R.string.screen_main);
        assertTrue(logged("GoogleAnalytics", "hitType=screenview", "screenName=" + screen));
        assertTrue(logged("Flurry", "logEvent " + screen + " (timed)"));
        assertTrue(logged("AppMetrica", "reportEvent " + screen));

        activity.findViewById(R.id.ivHelp).performClick();
        String support = activity.getString(R.string.event_support);
        assertTrue(logged("GoogleAnalytics", "hitType=event", "category=UX", "action=click", "label=" + support));
        assertTrue(logged("Flurry", "logEvent " + support + " (timed)"));
        assertTrue(logged("AppMetrica", "reportEvent " + support));

        activity.findViewById(R.id.rlFavorites).performClick();
        String tab = activity.getString(R.string.event_tab_change);
        // The tab name is checked as the parameter text tab_name=favorites inside each service's
        // message, next to the event label.
        assertTrue(logged("GoogleAnalytics", "label=" + tab, "tab_name=favorites"));
        assertTrue(logged("Flurry", "logEvent " + tab + " {tab_name=favorites} (timed)"));
        assertTrue(logged("AppMetrica", "reportEvent " + tab + " {tab_name=favorites}"));
    }

    @Test
    public void aTrackingFailureNeverReachesTheUser() {
        // The tracker is a static field that every test in this class loader shares, so the
        // finally block puts it back even when an assertion fails.
        Tracker tracker = LekApp.tracker;
        LekApp.tracker = null;
        try {
            MainActivity activity = start();
            activity.findViewById(R.id.ivHelp).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click must still finish its navigation, and the Help fragment must end up in the
            // drugs container even though there is no tracker.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerDrugs) instanceof Help);
        } finally {
            LekApp.tracker = tracker;
        }
    }
}
