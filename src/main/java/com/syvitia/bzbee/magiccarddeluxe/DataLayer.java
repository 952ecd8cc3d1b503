package com.syvitia.bzbee.magiccarddeluxe;

/**
 * What Java and the native game pass each other. The game library, loaded by MagicCardDeluxe,
 * answers these calls. GetData keys are the ones HandlerMisc names: game id 0, svn version 1,
 * dump-file URL 2, device platform 3.
 */
public class DataLayer
{
	public static native void setDeviceId(String deviceId);
	
	public static native void setDeviceModel(String deviceModel);
	
	public static native void setVersionName(String versionName);
	
	public static native void setPackageName(String packageName);
	
	public static native void setDumpFilePath(String dumpFilePath);
	
	public static native String GetData(int key);
}
