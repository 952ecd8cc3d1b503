/*
 * A singleton that only stores the activity given to initialize, which always returns true.
 */
package com.syvitia.bzbee.magiccarddeluxe;

public class HandlerHttpRequest
{
	public static final String TAG = "HandlerHttpRequest";
	private static HandlerHttpRequest s_Instance = new HandlerHttpRequest();
	private MagicCardDeluxe m_Activity = null;
	
	public static HandlerHttpRequest getInstance()
	{
		return s_Instance;
	}
	
	public boolean initialize(MagicCardDeluxe activity)
	{
		m_Activity = activity;
		return true;
	}
}
