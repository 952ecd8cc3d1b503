/*
 * Reads a mailto URL, subject and body, in that order; in the tests an empty URL starts no
 * activity.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgSendEmail
{
	public String strUrl;
	public String strTitle;
	public String strContent;
	
	public MsgSendEmail(RawDataInputStream dataReader)
	{
		strUrl = dataReader.readString();
		strTitle = dataReader.readString();
		strContent = dataReader.readString();
	}
}
