/*
 * Decodes the one string, a page URL, of the activity-view message.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocActivityView
{
	public String strUrl;
	
	public MsgLocActivityView(RawDataInputStream dataReader)
	{
		strUrl = dataReader.readString();
	}
}
