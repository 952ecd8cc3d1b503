/*
 * Static helpers that read device facts from a Context: the APK's version name, a device id, and
 * the OpenGL ES version string.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil
{
	public static String getApkVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown own package gives an empty string instead of an exception.
			return "";
		}
	}
	
	/**
	 * The device's ANDROID_ID, or a generated id where the device has none.
	 */
	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0)
		{
			// The UUID is new on every call, so a caller that needs a stable id must store it.
			id = UUID.randomUUID().toString();
		}
		return id;
	}
	
	public static String getGlEsVersion(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The version comes as text such as "2.0", not as a number.
		return am.getDeviceConfigurationInfo().getGlEsVersion();
	}
}
