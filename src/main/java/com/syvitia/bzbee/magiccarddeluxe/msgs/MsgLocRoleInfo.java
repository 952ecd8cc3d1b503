/*
 * Reads the IGG id, then the Android payment key; the tests' message 10029 passes both to
 * HandlerBilling.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocRoleInfo
{
	public String strIggId;
	public String strAndroidPaymentKey;
	
	public MsgLocRoleInfo(RawDataInputStream dataReader)
	{
		strIggId = dataReader.readString();
		strAndroidPaymentKey = dataReader.readString();
	}
}
