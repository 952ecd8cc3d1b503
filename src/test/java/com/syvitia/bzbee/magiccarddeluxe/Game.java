package com.syvitia.bzbee.magiccarddeluxe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The native game's part in the tests: the app's start, message bytes in, the queue drained. */
final class Game
{
    /** Starts the app as a new process would: the singletons' start flag is cleared first. */
    static ActivityController<MagicCardDeluxe> start() throws Exception
    {
        Field initialized = Initializer.class.getDeclaredField("m_initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(Initializer.getInstance(), false);
        while (MsgMgr.getInstance().popSendMessage() != null) { }
        return Robolectric.buildActivity(MagicCardDeluxe.class).setup();
    }

    /** Hands the app a message as the game does, then runs the UI thread's work. */
    static void send(int msgId, Object... fields)
    {
        MsgMgr.getInstance().receiveMessage(msgId, bytes(fields));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] bytes(Object... fields)
    {
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        for (Object field : fields)
        {
            if (field instanceof Integer) out.putInt((Integer) field);
            else if (field instanceof Boolean) out.put((byte) ((Boolean) field ? 1 : 0));
            else if (field instanceof String)
            {
                byte[] text = ((String) field).getBytes(StandardCharsets.UTF_8);
                out.putInt(text.length).put(text);
            }
            else
            {
                int[] values = (int[]) field;
                out.putInt(values.length);
                for (int value : values) out.putInt(value);
            }
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /** The next message that the app sent the game, or null. */
    static RawDataInputStream received()
    {
        byte[] message = MsgMgr.getInstance().popSendMessage();
        return message == null ? null : new RawDataInputStream(message);
    }

    static List<String> log(String tag)
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }
}
