// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is sent;
// events and user properties are logged and kept in `events` / `userProperties`.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** Logged events, oldest first, as "name {key=value, ...}" (keys sorted), or "name" without parameters. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static final Map<String, String> userProperties = new ConcurrentHashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
        // As in Firebase, a null value clears the property.
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void logEvent(String name, Bundle params) {
        String entry = name;
        if (params != null) {
            Map<String, Object> sorted = new TreeMap<>();
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
            entry = name + " " + sorted;
        }
        Log.d(TAG, "logEvent " + entry);
        events.add(entry);
    }
}
