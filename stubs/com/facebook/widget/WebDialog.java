package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for Facebook SDK 3's feed dialog, a share service that can't be reached here: a plain
 * dialog that lists the feed's params (also recorded as a log line under its tag). Facebook's
 * answer reaches the listener through complete, the call that a test or run makes as Facebook:
 * values holding a post_id when posted, FacebookOperationCanceledException when cancelled, or
 * another FacebookException when it failed.
 */
public class WebDialog extends Dialog
{
    public static final String TAG = "WebDialog";
    private final OnCompleteListener m_listener;

    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, Bundle params, OnCompleteListener listener)
    {
        super(context);
        m_listener = listener;
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet())
        {
            text.append(key).append(": ").append(params.getString(key)).append('\n');
        }
        TextView view = new TextView(context);
        view.setText(text);
        setContentView(view);
        Log.d(TAG, "feed " + text);
    }

    public void complete(Bundle values, FacebookException error)
    {
        dismiss();
        m_listener.onComplete(values, error);
    }

    public static class FeedDialogBuilder
    {
        private final Context m_context;
        private final Bundle m_params;
        private OnCompleteListener m_listener = null;

        public FeedDialogBuilder(Context context, Session session, Bundle params)
        {
            m_context = context;
            m_params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            m_listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(m_context, m_params, m_listener);
        }
    }
}
