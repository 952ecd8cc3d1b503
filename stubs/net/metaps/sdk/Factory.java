package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for metaps' SDK, an offer-wall service that can't be reached here: it records what it
 * is told as log lines under its tag.
 */
public class Factory
{
    public static final String TAG = "metaps";

    public static void initialize(Activity activity, Object receiver, String appId, int mode)
    {
        Log.d(TAG, "initialize " + appId);
    }

    public static void launchOfferWall(Activity activity, String userId, String scenario)
    {
        Log.d(TAG, "offer wall " + userId + " " + scenario);
    }
}
