/*
 * Reads a one-byte first-login flag, where any nonzero byte means true, then a four-byte day
 * count.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocPlatformNotifyLoginDay
{
	public boolean bIsFirstLogin;
	public int unDay;
	
	public MsgLocPlatformNotifyLoginDay(RawDataInputStream dataReader)
	{
		bIsFirstLogin = dataReader.readBoolean();
		unDay = dataReader.readInt();
	}
}
