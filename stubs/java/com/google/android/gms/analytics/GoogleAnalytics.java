// Stand-in for the Google Analytics library (com.google.android.gms.analytics), which no registry
// serves in a form that runs on the JVM. It sends nothing anywhere: trackers keep the hits they
// are given (see Tracker), so the app's analytics calls run and can be checked.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One instance per process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker; the XML configuration resource is not read, since nothing is sent. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
