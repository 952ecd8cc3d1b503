package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the native game's raw data, all little-endian: int 4 bytes, boolean 1 byte, string an int
 * byte count and UTF-8 bytes, int array an int count and the ints.
 */
public class RawDataInputStream
{
	private final ByteBuffer m_buffer;
	
	public RawDataInputStream(byte[] data)
	{
		m_buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public int readInt()
	{
		return m_buffer.getInt();
	}
	
	public boolean readBoolean()
	{
		return m_buffer.get() != 0;
	}
	
	public String readString()
	{
		byte[] bytes = new byte[readInt()];
		m_buffer.get(bytes);
		return new String(bytes, Charset.forName("UTF-8"));
	}
	
	public int[] readIntArray()
	{
		int[] values = new int[readInt()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = readInt();
		}
		return values;
	}
}
