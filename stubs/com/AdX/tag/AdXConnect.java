package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdX's tracking SDK, a service that can't be reached here: it records what it is
 * told as log lines under its tag. The install referral that the store hands the app is kept in
 * the app's preferences through setReferral, the call that a test or run makes as the store.
 */
public class AdXConnect
{
    public static final String TAG = "AdXConnect";
    private static final String PREFERENCES = "AdXConnect";

    public static void getAdXConnectInstance(Context context, boolean runBefore, int logLevel)
    {
        Log.d(TAG, "connect run before " + runBefore);
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency)
    {
        Log.d(TAG, "event " + event + " " + data + " " + currency);
    }

    public static String getAdXReferral(Context context, int timeoutInSecond)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("referral", "");
    }

    public static void setReferral(Context context, String referral)
    {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("referral", referral).commit();
    }
}
