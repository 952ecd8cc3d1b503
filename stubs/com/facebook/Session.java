/*
 * Keeps one static active session, whose state moves from CREATED through OPENING to OPENED or
 * CLOSED_LOGIN_FAILED and is reported to a copy of the callback list.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook SDK 3's session, a sign-in service that can't be reached here.
 * openForPublish starts the login screen for a result under the request's code; the login's
 * answer comes back through onActivityResult: RESULT_OK opens the session, anything else closes
 * it as a failed login. Each change of state goes to the callbacks.
 */
public class Session
{
    public static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";
    private static Session s_ActiveSession = null;
    private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
    private SessionState m_state = SessionState.CREATED;
    private int m_requestCode = -1;

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder
    {
        /**
         * The context is ignored here, whereas the Facebook SDK's Builder keeps it to find the
         * application id and token cache.
         */
        public Builder(Context context)
        {
        }

        public Session build()
        {
            return new Session();
        }
    }

    public static class OpenRequest
    {
        private final Activity m_activity;
        private SessionLoginBehavior m_loginBehavior = null;
        private int m_requestCode = 0;
        private List<String> m_permissions = new ArrayList<String>();

        public OpenRequest(Activity activity)
        {
            m_activity = activity;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
        {
            m_loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode)
        {
            m_requestCode = requestCode;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions)
        {
            m_permissions = permissions;
            return this;
        }
    }

    public static Session getActiveSession()
    {
        return s_ActiveSession;
    }

    public static void setActiveSession(Session session)
    {
        s_ActiveSession = session;
    }

    public boolean isOpened()
    {
        return m_state.isOpened();
    }

    public void addCallback(StatusCallback callback)
    {
        m_callbacks.add(callback);
    }

    public void openForPublish(OpenRequest request)
    {
        m_requestCode = request.m_requestCode;
        Intent intent = new Intent().setClassName(request.m_activity, LOGIN_ACTIVITY);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(request.m_permissions));
        intent.putExtra("login_behavior", String.valueOf(request.m_loginBehavior));
        changeState(SessionState.OPENING, null);
        request.m_activity.startActivityForResult(intent, m_requestCode);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode != m_requestCode || m_state != SessionState.OPENING)
        {
            return false;
        }
        if (resultCode == Activity.RESULT_OK)
        {
            changeState(SessionState.OPENED, null);
        }
        else
        {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login failed"));
        }
        return true;
    }

    private void changeState(SessionState state, Exception exception)
    {
        m_state = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks))
        {
            callback.call(this, state, exception);
        }
    }
}
