package com.syvitia.bzbee.magiccarddeluxe.msgs;

/**
 * Tells the game that no mail app can send its email (the answer to MsgSendEmail, 10038).
 */
public class MsgNotEmailTool extends IMsg
{
	public static final int MSG_ID = 10039;
	
	public MsgNotEmailTool()
	{
		super(MSG_ID);
	}
}
