/*
 * Reads content, then title; the tests' message 10089 loads the content as the dialog's URL.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocNoticeView
{
	public String strContent;
	public String strTitle;
	
	public MsgLocNoticeView(RawDataInputStream dataReader)
	{
		strContent = dataReader.readString();
		strTitle = dataReader.readString();
	}
}
