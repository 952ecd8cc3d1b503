package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.io.File;

public class StringUtil
{
	/**
	 * Makes the folder with its parents.
	 */
	public static boolean mkdir(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
