package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;
import android.util.Log;

/**
 * Keeps the activity and the current role's payment ids. Nothing here starts a purchase, so no
 * activity result is billing's own.
 */
public class HandlerBilling
{
	public static final String TAG = "HandlerBilling";
	private static HandlerBilling s_Instance = new HandlerBilling();
	private MagicCardDeluxe m_Activity = null;
	private String m_GameId = null;
	private String m_IggId = null;
	private String m_PaymentKey = null;
	
	public static HandlerBilling getInstance()
	{
		return s_Instance;
	}
	
	public boolean initialize(MagicCardDeluxe activity)
	{
		m_Activity = activity;
		return true;
	}
	
	public void updateIggPayment(String gameId, String iggId, String paymentKey)
	{
		m_GameId = gameId;
		m_IggId = iggId;
		m_PaymentKey = paymentKey;
		Log.d(TAG, "updateIggPayment " + gameId + " " + iggId + " " + paymentKey);
	}
	
	/**
	 * Tells whether the result was billing's own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	public void terminate()
	{
		Log.d(TAG, "terminate");
		m_Activity = null;
		m_GameId = null;
		m_IggId = null;
		m_PaymentKey = null;
	}
}
