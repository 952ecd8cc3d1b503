package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the native game's crash dumps (.dmp files) to the dump-file URL, one POST each with the
 * file name in its Content-Disposition. A file that the server took is deleted; a failed one
 * stays for the next call.
 */
public class DumpFileUploader
{
	public static final String TAG = "DumpFileUploader";
	private static DumpFileUploader s_Instance = new DumpFileUploader();
	
	public static DumpFileUploader getInstance()
	{
		return s_Instance;
	}
	
	public synchronized void uploadDumpFiles(String dirPath, String url)
	{
		File[] files = new File(dirPath).listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (!file.getName().endsWith(".dmp"))
				continue;
			try
			{
				if (upload(file, url))
				{
					file.delete();
				}
			}
			catch (IOException e)
			{
				Log.d(TAG, "upload of " + file.getName() + " failed: " + e);
			}
		}
	}
	
	private boolean upload(File file, String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			NetTool.copy(new FileInputStream(file), out);
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		}
		finally
		{
			conn.disconnect();
		}
	}
}
