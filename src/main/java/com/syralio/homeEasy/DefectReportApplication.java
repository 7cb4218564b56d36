/*
 * Application subclass that, on process start, stores itself in a static field for getInstance and
 * initialises Firebase Analytics; getInstance returns null before onCreate has run.
 */
package com.syralio.homeEasy;

import android.app.Application;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DefectReportApplication extends Application {
    public static DefectReportApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DefectReportApplication", "DefectReportApplication...");
        instance = this;
        FirebaseAnalytics.getInstance(this);
    }

    public static synchronized DefectReportApplication getInstance() {
        return instance;
    }
}
