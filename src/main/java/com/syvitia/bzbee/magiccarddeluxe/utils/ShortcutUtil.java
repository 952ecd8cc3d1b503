/*
 * checkShortcut only reads the remembered flag; addShortcut broadcasts the launcher's install
 * request with the app name, icon and launch intent, then sets that flag.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.app.Activity;
import android.content.Intent;

import com.velneza.android.deckheroes.R;

/**
 * The home-screen shortcut: asked for once, and remembered in the preferences.
 */
public class ShortcutUtil
{
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String KEY_SHORTCUT_ADDED = "shortcut_added";
	
	public static boolean checkShortcut(Activity activity)
	{
		// The activity is not read; the result tells only what was stored, not whether a launcher
		// holds the shortcut. PreferencesMgr must be initialized first.
		return PreferencesMgr.getInstance().getBoolean(KEY_SHORTCUT_ADDED, false);
	}
	
	public static void addShortcut(Activity activity)
	{
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);
		// The flag is set straight after the broadcast, which gives no answer, so it is set
		// whether or not a launcher acted on it.
		PreferencesMgr.getInstance().setBoolean(KEY_SHORTCUT_ADDED, true);
	}
}
