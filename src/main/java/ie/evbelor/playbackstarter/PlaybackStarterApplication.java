/*
 * Hands out one analytics tracker for the process, built on the first call from the
 * google_analytics_id string and reused after that; the method is synchronized so that two first
 * calls cannot build two trackers.
 */
package ie.evbelor.playbackstarter;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker, made once and kept for the life of the process.
 */
public class PlaybackStarterApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytics_id));
        }
        return mTracker;
    }
}
