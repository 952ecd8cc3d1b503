/*
 * Hosts the native Cocos2d-x game and connects it to Android services. Creation runs
 * Initializer.preInitialize before the base onCreate and Initializer.initialize after it, then
 * builds three dialogs that the show methods load with a URL and closeWeb hides together. Activity
 * results go to billing first, then to the base class, the Facebook session opened by connectToFB
 * and the account handler. A static self reference, set in onCreate, lets the static
 * getNetworkType reach the connectivity service.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MagicCardDeluxe extends Cocos2dxActivity
{
	public static final String TAG = "MagicCardDeluxe";
	
	private DialogWebView m_dlgWebView = null;
	
	private DialogNoticeView m_dlgNoticeView = null;
	
	private DialogBrowserView m_dlgBrowserView =null;
	/**
	 * Set in onCreate and never cleared; getNetworkType returns 0 while it is null.
	 */
	private static MagicCardDeluxe m_self = null;
	
	/**
	 * Replaced on each connectToFB call and null before the first one, so onActivityResult skips
	 * it until then.
	 */
	private Session currentSession;
	private Session.StatusCallback sessionStatusCallback;
	
	/**
	 * Runs once when the class loads, loading fmod before game, so both libraries are in place
	 * before onCreate.
	 */
	static
	{			     			
	    System.loadLibrary("fmod"); 
	    System.loadLibrary("game");
	 } 
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		// Must come before super.onCreate so DataLayer already holds device id, version and dump
		// path when the Cocos2d-x base class starts.
		Initializer.getInstance().preInitialize(this);
		super.onCreate(savedInstanceState);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// SENSOR_LANDSCAPE exists from API 9, so older devices skip this request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// Set before initialize, so getNetworkType can answer from this point on.
		m_self = this;
		
		Initializer.getInstance().initialize(this);
		
		m_dlgWebView = new DialogWebView(this);
		m_dlgNoticeView = new DialogNoticeView(this);
		m_dlgBrowserView = new DialogBrowserView(this);

		// This start passes no extras; only the start in preInitialize carries the dump directory
		// and URL.
		Intent intent = new Intent(this, PushService.class);
		startService(intent);  	
		
		sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			};
		};
	}
	/**
	 * Cancels any dialog that is showing and clears each reference, so the null-checked show
	 * methods do nothing afterwards. Billing is terminated only after the base onDestroy.
	 */
	public void onDestroy()
	{
		Log.d(TAG,"MagicCardDeluxe.onDestroy");
		if(null != m_dlgWebView && m_dlgWebView.isShowing()) 
		{
			m_dlgWebView.cancel();
		}
		
		m_dlgWebView = null;
		
		if(null != m_dlgNoticeView && m_dlgNoticeView.isShowing()) 
		{
			m_dlgNoticeView.cancel();
		}
		
		m_dlgNoticeView = null;
		
		if(null != m_dlgBrowserView && m_dlgBrowserView.isShowing()) 
		{
			m_dlgBrowserView.cancel();
		}
		
		m_dlgBrowserView = null;
		
		super.onDestroy();
		
		HandlerBilling.getInstance().terminate();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG,"MagicCardDeluxe.onActivityResult");
		// A true return means billing consumed the result, and nothing else sees it.
		if (HandlerBilling.getInstance().onActivityResult(requestCode, resultCode, data))
		{
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Null until connectToFB has run, so Facebook results are forwarded only once a
			// session exists.
			if (currentSession != null) 
			{
				currentSession.onActivityResult(this, requestCode, resultCode, data);
			}
			switch (requestCode)
			{
			case HandlerAccount.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
				Log.d(TAG, "HandlerAccount.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR");
				HandlerAccount.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	@Override
    protected void onStart() 
	{
        super.onStart();
        Log.d(TAG,"MagicCardDeluxe.onStart");
    }
	
	@Override
    protected void onStop() 
	{
        super.onStop();
        Log.d(TAG,"MagicCardDeluxe.onStop");
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
        Initializer.getInstance().onResume(this);
    	// Paired with deactivateApp in onPause, so Facebook app events see each foreground period.
    	AppEventsLogger.activateApp(this);
        Log.d(TAG,"MagicCardDeluxe.onResume");
    }
	
	@Override
    protected void onPause()
    {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
	
	/**
	 * Relaunches the package's launcher activity with CLEAR_TOP, which removes activities above an
	 * existing instance; this activity is not finished here.
	 */
	public void restart()
	{
		Log.d(TAG,"MagicCardDeluxe.restart");
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	
	public void showActivity(String strUrl)
	{
		if(null != m_dlgBrowserView)
		{
			m_dlgBrowserView.show();
			m_dlgBrowserView.startLoad(strUrl);
		}
	}
	
	public void showNotice(String strUrl)
	{
		m_dlgNoticeView.show();
		m_dlgNoticeView.startLoad(strUrl);
	}
	
	public void showNotice(String strUrl,String title)
	{
		if(null != m_dlgNoticeView)
		{
			m_dlgNoticeView.show();
			m_dlgNoticeView.startLoad(strUrl,title);
		}
	}
	
	public void showWeb(String strUrl) 
	{
		if(null != m_dlgWebView)
		{
			m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl);
		}
	}
	public void showWeb(String strUrl,String title) 
	{
		if(null != m_dlgWebView)
		{
			m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl,title);
		}
	}
	
	/**
	 * Uses hide rather than cancel, so the dialogs stay built and the show methods can display
	 * them again.
	 */
	public void closeWeb()
	{
		if(null != m_dlgWebView && m_dlgWebView.isShowing()) 
		{
			m_dlgWebView.hide();
		}
		if(null != m_dlgNoticeView && m_dlgNoticeView.isShowing()) 
		{
			m_dlgNoticeView.hide();
		}
		if(null != m_dlgBrowserView && m_dlgBrowserView.isShowing()) 
		{
			m_dlgBrowserView.hide();
		}
	}
	

	/**
	 * Returns the ConnectivityManager type of the active network, or 0 when there is no activity
	 * yet or no active network. 0 is also ConnectivityManager.TYPE_MOBILE, so a mobile connection
	 * and no connection return the same value, while active Wi-Fi returns TYPE_WIFI, which is 1.
	 */
	public static int getNetworkType()
	{
		int iNetworkType = 0;
		if(null != m_self) 
		{
			ConnectivityManager cm = (ConnectivityManager)m_self.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) 
			{
				iNetworkType = info.getType();
			}
		}
		return iNetworkType;
	}
	
	//Facebook
	public void connectToFB()
	{
		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");
		// Each call builds a fresh Session and makes it current, so onSessionStateChange drops
		// callbacks from earlier sessions.
		currentSession = new Session.Builder(this).build();
		currentSession.addCallback(sessionStatusCallback);
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		// SUPPRESS_SSO routes login through the web dialog instead of an installed Facebook app.
		// The request code set next comes back in onActivityResult, which passes it to
		// currentSession.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		openRequest.setRequestCode(64206);
		openRequest.setPermissions(permissions);
		currentSession.openForPublish(openRequest);
	}
	
	/**
	 * Acts only for the current session. An opened state makes it the active session and tells
	 * HandlerPlatformShare that login succeeded; a closed state does nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (session == currentSession) {
			if (state.isOpened()) {
				Session.setActiveSession(session);
				HandlerPlatformShare.getInstance().onFBLogin();
			} else if (state.isClosed()) 
			{
				
			}
		}
	}
	
}
