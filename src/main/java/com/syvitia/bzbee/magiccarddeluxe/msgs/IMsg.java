package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * A message to the native game: MsgMgr.sendMessage writes its id, then its fields through write.
 */
public abstract class IMsg
{
	public final int msgId;
	
	protected IMsg(int msgId)
	{
		this.msgId = msgId;
	}
	
	public void write(RawDataOutputStream dataWriter)
	{
	}
}
