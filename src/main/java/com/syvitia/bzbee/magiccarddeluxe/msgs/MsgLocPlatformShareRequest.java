/*
 * Decodes a share request: an int platform code, then name, caption, description, link and picture
 * strings, read in exactly this order because the bytes carry no field tags.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocPlatformShareRequest
{
	public int m_ePlatform;
	public String m_name;
	public String m_caption;
	public String m_description;
	public String m_link;
	public String m_picture;
	
	public MsgLocPlatformShareRequest(RawDataInputStream dataReader)
	{
		m_ePlatform = dataReader.readInt();
		m_name = dataReader.readString();
		m_caption = dataReader.readString();
		m_description = dataReader.readString();
		m_link = dataReader.readString();
		m_picture = dataReader.readString();
	}
}
