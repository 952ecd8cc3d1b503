package com.syvitia.bzbee.magiccarddeluxe.msgs;

/**
 * Base of the message handlers. Each registers its methods with MsgMgr by name; a handler method
 * takes (int msgId, RawDataInputStream dataReader).
 */
public abstract class IMsgHandler
{
}
