/*
 * Decodes one length-prefixed UTF-8 string, the Tapjoy user id, from message bytes.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgConnectTapjoy
{
	public String strUserId;
	
	public MsgConnectTapjoy(RawDataInputStream dataReader)
	{
		strUserId = dataReader.readString();
	}
}
