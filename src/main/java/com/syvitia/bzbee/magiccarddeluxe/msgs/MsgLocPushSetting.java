/*
 * Reads a notification id as an int and an enable flag as one byte, any nonzero meaning true.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocPushSetting
{
	public int nNotificationId;
	public boolean bEnable;
	
	public MsgLocPushSetting(RawDataInputStream dataReader)
	{
		nNotificationId = dataReader.readInt();
		bEnable = dataReader.readBoolean();
	}
}
