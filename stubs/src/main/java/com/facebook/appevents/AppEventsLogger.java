// Stand-in for the Facebook app-events logger (com.facebook.appevents.AppEventsLogger): nothing is
// sent; events are logged and kept in `events`.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** Logged events, oldest first, as "name {key=value, ...}" (keys sorted), or "name" without parameters. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
        events.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : parameters.keySet()) {
            sorted.put(key, parameters.get(key));
        }
        Log.d(TAG, "logEvent " + eventName + " " + sorted);
        events.add(eventName + " " + sorted);
    }
}
