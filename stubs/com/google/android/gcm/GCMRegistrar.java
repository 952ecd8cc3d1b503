package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google's push registration (GCM), a service that can't be reached here: register
 * records the request as a log line, and the registration id that the service answers is kept in
 * the app's preferences through setRegistrationId, the call that a test or run makes as the
 * service.
 */
public final class GCMRegistrar
{
    public static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "GCMRegistrar";

    public static String getRegistrationId(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
    }

    public static void register(Context context, String senderId)
    {
        Log.d(TAG, "register " + senderId);
    }

    public static void setRegistrationId(Context context, String regId)
    {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
    }
}
