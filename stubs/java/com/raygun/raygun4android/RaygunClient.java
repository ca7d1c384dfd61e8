// Stand-in for the crash-reporting service's client (no registry serves it). It sends nothing anywhere:
// once crash reporting is enabled, an uncaught exception is logged with the tags and custom data set
// here, then handed on to the previous handler.
package com.raygun.raygun4android;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RaygunClient {
    private static final String TAG = "RaygunClient";
    private static Application application;
    private static List<String> tags = new ArrayList<>();
    private static Map<Object, Object> customData = new HashMap<>();
    private static boolean crashReporting;

    private RaygunClient() {}

    public static void init(Application app) {
        application = app;
    }

    public static synchronized void enableCrashReporting() {
        if (crashReporting) return;
        crashReporting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e(TAG, "crash in " + (application == null ? "?" : application.getPackageName())
                    + " tags=" + tags + " data=" + customData, error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }

    public static void enableRUM(Activity activity) {
        Log.i(TAG, "user monitoring from " + activity.getClass().getSimpleName());
    }

    public static void setTags(List<String> newTags) {
        tags = new ArrayList<>(newTags);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setCustomData(Map data) {
        customData = new HashMap<Object, Object>(data);
    }
}
