/*
 * A singleton with no state of its own: it relies on GCMRegistrar's stored id to decide whether to
 * register again.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device with Google's push service unless a registration id is held already.
 */
public class HandlerGcm
{
	public static final String TAG = "HandlerGcm";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static HandlerGcm s_Instance = new HandlerGcm();
	
	public static HandlerGcm getInstance()
	{
		return s_Instance;
	}
	
	public boolean initialize(Activity activity)
	{
		String regId = GCMRegistrar.getRegistrationId(activity);
		// GCMRegistrar gives an empty string, not null, when no id is stored.
		if (regId.length() == 0)
		{
			GCMRegistrar.register(activity, SENDER_ID);
		}
		else
		{
			Log.d(TAG, "registration id: " + regId);
		}
		// Both branches return true, so callers cannot tell a new registration from an existing
		// one.
		return true;
	}
}
