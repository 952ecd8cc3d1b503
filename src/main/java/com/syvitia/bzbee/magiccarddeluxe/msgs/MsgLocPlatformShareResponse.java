package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * The answer to MsgLocPlatformShareRequest (10100): code 0 when posted, else an error code and
 * message.
 */
public class MsgLocPlatformShareResponse extends IMsg
{
	public static final int MSG_ID = 10101;
	public int m_code;
	public String m_message;
	
	public MsgLocPlatformShareResponse(int code, String message)
	{
		super(MSG_ID);
		m_code = code;
		m_message = message;
	}
	
	@Override
	public void write(RawDataOutputStream dataWriter)
	{
		dataWriter.writeInt(m_code);
		dataWriter.writeString(m_message);
	}
}
