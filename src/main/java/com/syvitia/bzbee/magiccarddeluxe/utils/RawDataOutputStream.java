/*
 * Appends little-endian ints and length-prefixed UTF-8 strings to an in-memory buffer; toByteArray
 * returns a copy of everything written so far.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Writes messages for the native game in RawDataInputStream's layout.
 */
public class RawDataOutputStream
{
	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	
	public void writeInt(int value)
	{
		// For example, 10101, which is 0x2775, is written as bytes 75 27 00 00.
		m_out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
	}
	
	public void writeString(String value)
	{
		byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
		// The prefix counts bytes, not characters: "é" writes a prefix of 2.
		writeInt(bytes.length);
		m_out.write(bytes, 0, bytes.length);
	}
	
	public byte[] toByteArray()
	{
		return m_out.toByteArray();
	}
}
