package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook SDK 3's app events, a service that can't be reached here: it records the
 * app's resume and pause as log lines under its tag.
 */
public class AppEventsLogger
{
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context)
    {
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context)
    {
        Log.d(TAG, "deactivateApp");
    }
}
