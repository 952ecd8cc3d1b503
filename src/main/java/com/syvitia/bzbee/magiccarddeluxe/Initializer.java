/*
 * Prepares app-wide state for the game activity in two phases through one shared instance.
 * preInitialize runs before the activity's base onCreate. It loads preferences, stores device id,
 * model, version name, package name and a dump directory in DataLayer and HandlerMisc, initializes
 * MsgMgr, and starts PushService with the dump directory and URL. initialize then sets up the
 * handler singletons, adds a home-screen shortcut if one is missing, registers AdX and Tapjoy
 * tracking on API 14 and later, and sets the flag that turns later preInitialize calls into
 * no-ops. The cache-directory helpers read m_Activity, so preInitialize must run before them.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.ShortcutUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.StringUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.io.File;
import java.util.Hashtable;

import net.metaps.sdk.Factory;

public class Initializer 
{
	public static final String KEY_DEVICE_ID	= "device_id"; 
	
	public static final String TAG				= "Initializer";
	
	public static final String ADX_KEY_RUN_BEFORE    = "run_before";
	
	private static Initializer s_Instance = new Initializer();
	private MagicCardDeluxe m_Activity = null;
	/**
	 * Set only at the end of initialize; until then each preInitialize call repeats the full
	 * setup.
	 */
	private boolean m_initialized = false;
	
	public static Initializer getInstance()
	{
		return s_Instance;
	}
		
	public boolean preInitialize(MagicCardDeluxe activity)
	{
		if(!m_initialized)
		{
			m_Activity = activity;
				
			// Preferences must be ready before getDeviceId below, which reads and writes the
			// stored id.
			PreferencesMgr.getInstance().initialize(activity);
						
			String gles = DeviceUtil.getGlEsVersion(activity);
			Log.d(TAG, "gles version: " + gles);
			
			String device_id 	= getDeviceId(activity);
			Log.d(TAG, device_id);
			DataLayer.setDeviceId(device_id);
			
			Log.d(TAG, Build.MODEL);
			DataLayer.setDeviceModel(Build.MODEL);
			
			String version = DeviceUtil.getApkVersionName(activity);
			Log.d(TAG,version);
			DataLayer.setVersionName(version);
			
			String packName = activity.getApplicationInfo().packageName;
			DataLayer.setPackageName(packName);
		
			MsgMgr.getInstance().initialize();
			
			// Depends on the m_Activity assignment above, since both cache-directory helpers read
			// it.
			String dumpFilePath = this.getDumpFilePath();
			StringUtil.mkdir(dumpFilePath);
			HandlerMisc.setDumpFilePath(dumpFilePath);
			DataLayer.setDumpFilePath(dumpFilePath);
			
			// PushService receives as extras the dump directory and the URL that DataLayer holds
			// under HandlerMisc.DUMPFILEURL_KEY at this moment.
			Bundle extras = new Bundle();  
			extras.putString(PushService.DUMP_FILE_DIR, dumpFilePath);  
			extras.putString(PushService.DUMP_FILE_URL, DataLayer.GetData(HandlerMisc.DUMPFILEURL_KEY));  
			
			
			Intent intent = new Intent(activity, PushService.class);
			intent.putExtras(extras);  
			activity.startService(intent);
		}
		
		return true;
	}
	
	public boolean initialize(MagicCardDeluxe activity)
	{
		
		// Repeated here so preferences are ready even if preInitialize did not run; each handler
		// singleton then receives this activity.
		PreferencesMgr.getInstance().initialize(activity);
				
		HandlerMisc.getInstance().initialize(activity);
		HandlerBilling.getInstance().initialize(activity);
		HandlerAccount.getInstance().initialize(activity);
		HandlerHttpRequest.getInstance().initialize(activity);
		HandlerPlatformShare.getInstance().initialize(activity);
		
		if(!ShortcutUtil.checkShortcut(activity))
		{
			ShortcutUtil.addShortcut(activity);
		}
		
		// AdX and Tapjoy tracking
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try 
			{
				// The first launch passes false and then records run_before, so every later launch
				// passes true.
				if (PreferencesMgr.getInstance().getBoolean(ADX_KEY_RUN_BEFORE, false))
				{
					AdXConnect.getAdXConnectInstance(activity, true, 0);
				}
				else
				{
					AdXConnect.getAdXConnectInstance(activity, false, 0);
					PreferencesMgr.getInstance().setBoolean(ADX_KEY_RUN_BEFORE, true);
				}
				AdXConnect.getAdXConnectEventInstance(activity.getApplicationContext(), "Launch", "", "");
				Log.d("AdXAppTracker","Launch");
			} 
			catch (Error e)
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
			try
			{
				Hashtable<String,Object> connectFlags = new Hashtable<String,Object>();
				// Both notifier callbacks are empty, so the connect result is ignored.
				TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags, new TapjoyConnectNotifier()
				{	
					@Override
					public void connectSuccess() 
					{
					}
					@Override
					public void connectFail() 
					{
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		m_initialized = true;
		return true;
	}
	
	public void terminate()
	{
		
	}	
	
	/**
	 * Uses the external cache directory only when storage is mounted writable. If that check
	 * fails, or getExternalCacheDir returns null, it falls back to the internal cache directory,
	 * and the result can still be null.
	 */
	public String getDumpFilePath()
	{
		String path = null;
		
		if(this.IsExternalStorageAvailable())
		{
			if(!this.IsExternalStorageReadOnly())
			{
				path = this.getExternalCacheDirectory();
			}
		}
		
		if(null == path)
		{
			path = this.getInternalCacheDirectory();
		}
		return path;
	}
	
	/**
	 * Runs on every resume, so the metaps Factory is initialized each time the activity returns,
	 * but only on API 14 and later.
	 */
	public void onResume(MagicCardDeluxe activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			Factory.initialize(activity, null, "YOUR_METAPS_APP_ID", 0);
		}
	}
	
	/**
	 * Reuses the id stored under device_id. Only when that id is null or empty does it ask
	 * DeviceUtil and store the answer, so later launches get the same id.
	 */
	public String getDeviceId(Activity activity)
	{		
		String device_id = PreferencesMgr.getInstance().getString(KEY_DEVICE_ID, null);
		
		if(null == device_id || device_id.length() <= 0)
		{
			device_id = DeviceUtil.getDeviceId(activity);	
			PreferencesMgr.getInstance().setString(KEY_DEVICE_ID, device_id);
		}
		
		return device_id;
	}
	
	public boolean IsExternalStorageAvailable() 
	{
		boolean state = false;
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{
			state = true;
		}
		
		return state;
	}

	public boolean IsExternalStorageReadOnly() 
	{
		boolean readOnly = false;
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) 
		{
			readOnly = true;
		}
		return readOnly;
	}
	
	public String getInternalCacheDirectory()
	{
		File file = m_Activity.getCacheDir();
		
		String path = null;
		
		if(null != file)
		{
			path = file.getPath();
		}
		
		return path;
	}
	
	public String getExternalCacheDirectory()
	{
		File file = m_Activity.getExternalCacheDir();
		String path = null;
		
		if(null != file)
		{
			path = file.getPath();
		}
		
		return path;
	}
}
