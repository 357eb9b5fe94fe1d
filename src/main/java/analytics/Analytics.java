package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Writes each event, and its value, to the Android log under one tag, in place of an analytics
 * service.
 */
public final class Analytics {

    public static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEventValue(Context context, String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
