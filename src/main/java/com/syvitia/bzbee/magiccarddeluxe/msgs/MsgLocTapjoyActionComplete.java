/*
 * Decodes the single action-id string; the tests' message 10120 logs it under TapjoyConnect.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocTapjoyActionComplete
{
	public String m_actionId;
	
	public MsgLocTapjoyActionComplete(RawDataInputStream dataReader)
	{
		m_actionId = dataReader.readString();
	}
}
