package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's SDK, an ad and offer service that can't be reached here: it records what
 * it is told as log lines under its tag, and the connect succeeds at once.
 */
public class TapjoyConnect
{
    public static final String TAG = "TapjoyConnect";
    private static TapjoyConnect s_Instance = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier)
    {
        Log.d(TAG, "connect " + appId);
        s_Instance = new TapjoyConnect();
        notifier.connectSuccess();
    }

    public static TapjoyConnect getTapjoyConnectInstance()
    {
        return s_Instance;
    }

    public void setUserID(String userId)
    {
        Log.d(TAG, "user id " + userId);
    }

    public void actionComplete(String actionId)
    {
        Log.d(TAG, "action complete " + actionId);
    }

    public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector)
    {
        Log.d(TAG, "offers " + currencyId);
    }
}
