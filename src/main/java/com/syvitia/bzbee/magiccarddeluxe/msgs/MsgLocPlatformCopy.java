/*
 * Decodes a single length-prefixed string field, m_content, from the message bytes.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocPlatformCopy
{
	public String m_content;
	
	public MsgLocPlatformCopy(RawDataInputStream dataReader)
	{
		m_content = dataReader.readString();
	}
}
