package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics v3 (not served by any registry). There is no collection
 * server: a hit is its parameter map, with the fields set on the tracker, written to the log.
 */
public class Tracker {

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.i("GoogleAnalytics", "hit " + trackingId + " " + hit);
    }
}
