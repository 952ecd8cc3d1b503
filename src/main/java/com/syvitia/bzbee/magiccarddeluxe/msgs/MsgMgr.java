package com.syvitia.bzbee.magiccarddeluxe.msgs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Passes messages between the native game and the handlers. The game hands each message in
 * through receiveMessage and drains the messages for it through popSendMessage.
 */
public class MsgMgr
{
	public static final String TAG = "MsgMgr";
	private static MsgMgr s_Instance = new MsgMgr();
	private final Map<Integer, IMsgHandler> m_handlers = new HashMap<Integer, IMsgHandler>();
	private final Map<Integer, Method> m_methods = new HashMap<Integer, Method>();
	private final Queue<byte[]> m_sendQueue = new ConcurrentLinkedQueue<byte[]>();
	private Handler m_uiHandler = null;
	
	public static MsgMgr getInstance()
	{
		return s_Instance;
	}
	
	public void initialize()
	{
		m_uiHandler = new Handler(Looper.getMainLooper());
	}
	
	public synchronized void registerMessage(int msgId, IMsgHandler handler, String methodName)
	{
		try
		{
			m_methods.put(msgId, handler.getClass().getMethod(methodName, int.class, RawDataInputStream.class));
			m_handlers.put(msgId, handler);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException(methodName, e);
		}
	}
	
	/**
	 * Called by the native game. The registered method runs on the UI thread; an id with nothing
	 * registered is passed over.
	 */
	public synchronized void receiveMessage(final int msgId, byte[] data)
	{
		final IMsgHandler handler = m_handlers.get(msgId);
		final Method method = m_methods.get(msgId);
		if (method == null)
		{
			Log.d(TAG, "no handler for message " + msgId);
			return;
		}
		final RawDataInputStream dataReader = new RawDataInputStream(data);
		m_uiHandler.post(new Runnable() {
			public void run() {
				try
				{
					method.invoke(handler, msgId, dataReader);
				}
				catch (InvocationTargetException e)
				{
					throw new RuntimeException(e.getCause());
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	public void sendMessage(IMsg msg)
	{
		RawDataOutputStream dataWriter = new RawDataOutputStream();
		dataWriter.writeInt(msg.msgId);
		msg.write(dataWriter);
		m_sendQueue.add(dataWriter.toByteArray());
	}
	
	/**
	 * Called by the native game: the next message for it, or null.
	 */
	public byte[] popSendMessage()
	{
		return m_sendQueue.poll();
	}
}
