/*
 * A singleton that keeps the activity given to initialize and only logs the result code passed to
 * onActivityResult.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;
import android.util.Log;

public class HandlerAccount
{
	public static final String TAG = "HandlerAccount";
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	private static HandlerAccount s_Instance = new HandlerAccount();
	private MagicCardDeluxe m_Activity = null;
	
	public static HandlerAccount getInstance()
	{
		return s_Instance;
	}
	
	public boolean initialize(MagicCardDeluxe activity)
	{
		// initialize always returns true.
		m_Activity = activity;
		return true;
	}
	
	/**
	 * The result of the account recovery (REQUEST_CODE_RECOVER_FROM_AUTH_ERROR).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "account recovery result " + resultCode);
	}
}
