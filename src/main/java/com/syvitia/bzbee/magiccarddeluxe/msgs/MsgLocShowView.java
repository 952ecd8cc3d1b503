/*
 * Reads URL, title and an external-app flag; in the tests, message 10023 with the flag set opens
 * the URL through ACTION_VIEW.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocShowView
{
	public String strUrl;
	public String strTitle;
	public boolean bOpenWithExternalApp;
	
	public MsgLocShowView(RawDataInputStream dataReader)
	{
		strUrl = dataReader.readString();
		strTitle = dataReader.readString();
		bOpenWithExternalApp = dataReader.readBoolean();
	}
}
