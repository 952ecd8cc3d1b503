/*
 * Every getter and setter dereferences m_preferences, so initialize must run first or the call
 * throws NullPointerException.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, shared through getInstance. initialize opens them; each set is stored
 * at once.
 */
public class PreferencesMgr
{
	public static final String PREFERENCES_NAME = "MagicCardDeluxe";
	private static PreferencesMgr s_Instance = new PreferencesMgr();
	private SharedPreferences m_preferences = null;
	
	public static PreferencesMgr getInstance()
	{
		return s_Instance;
	}
	
	public void initialize(Context context)
	{
		// MODE_PRIVATE keeps the file readable only by this app.
		m_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public long getLong(String key, long defValue)
	{
		return m_preferences.getLong(key, defValue);
	}
	
	public void setLong(String key, long value)
	{
		// commit writes to disk on the calling thread and returns a success flag, which these
		// setters drop.
		m_preferences.edit().putLong(key, value).commit();
	}
	
	public boolean getBoolean(String key, boolean defValue)
	{
		return m_preferences.getBoolean(key, defValue);
	}
	
	public void setBoolean(String key, boolean value)
	{
		m_preferences.edit().putBoolean(key, value).commit();
	}
	
	public String getString(String key, String defValue)
	{
		return m_preferences.getString(key, defValue);
	}
	
	public void setString(String key, String value)
	{
		m_preferences.edit().putString(key, value).commit();
	}
}
