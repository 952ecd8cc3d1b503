package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool
{
	/**
	 * An HTTP GET: the body as text in the given encoding. A failure, or an answer other than
	 * 2xx, throws.
	 */
	public static String getHtml(String url, String encoding) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString(encoding);
		}
		finally
		{
			conn.disconnect();
		}
	}
	
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
		}
		finally
		{
			in.close();
		}
	}
}
