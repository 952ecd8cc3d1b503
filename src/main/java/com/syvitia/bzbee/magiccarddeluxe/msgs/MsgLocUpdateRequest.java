/*
 * Decodes the update URL; in the tests, message 10017 opens it and then the process is killed.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocUpdateRequest
{
	public String strUrl;
	
	public MsgLocUpdateRequest(RawDataInputStream dataReader)
	{
		strUrl = dataReader.readString();
	}
}
