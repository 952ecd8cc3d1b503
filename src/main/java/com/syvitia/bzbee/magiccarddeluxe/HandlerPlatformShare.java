/*
 * Turns share and copy messages from the game into platform actions. A Facebook share needs an
 * open session: onRequestShare either runs the request at once or stores it in
 * msgPlatformShareRequest and asks the activity to log in, and onFBLogin later replays the stored
 * request once the session is open. processPlatformShareRequest picks the platform and clears the
 * stored request, and the feed dialog reports its outcome back through MsgMgr as a share response.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformCopy;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformShareRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformShareResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class HandlerPlatformShare extends IMsgHandler{
	public static final String TAG = "HandlerPlatformShare";
	/**
	 * Built when the class loads, so both message ids are registered once; initialize must supply
	 * the activity before a message arrives.
	 */
	private static HandlerPlatformShare s_Instance = new HandlerPlatformShare();
	private MagicCardDeluxe m_Activity = null;
	// Share request held until the Facebook login completes
	private MsgLocPlatformShareRequest msgPlatformShareRequest;
	
    public HandlerPlatformShare() 
    {
        MsgMgr.getInstance().registerMessage(10100, this, "onRequestShare");
        MsgMgr.getInstance().registerMessage(10110, this, "onRequestCopy");
    }
    
    public static HandlerPlatformShare getInstance() {
        return s_Instance;
    }
    
    public boolean initialize(MagicCardDeluxe activity){
    	m_Activity = activity;
    	return true;
    }
    
    public void terminate(){
    	
    }

    public void onFBShare(MsgLocPlatformShareRequest req)
    {
    	Bundle params = new Bundle();
    	params.putString("name", req.m_name);
    	params.putString("caption", req.m_caption);
    	params.putString("description", req.m_description);
    	params.putString("link", req.m_link);
    	params.putString("picture", req.m_picture);

    	WebDialog feedDialog = (new WebDialog.FeedDialogBuilder
    							(m_Activity, Session.getActiveSession(),params))
    							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
		@Override
		public void onComplete(Bundle values, FacebookException error)
		{
			// A post id gives code 0 with empty text, a user cancel sends nothing, and any other
			// error gives code 1; a completion with no error and no post id also sends nothing.
			if(error == null)
			{
		        final String postId = values.getString("post_id");
		        if(postId != null)
		        {
		        	MsgLocPlatformShareResponse msgResponse = new MsgLocPlatformShareResponse(0,"");
		        	MsgMgr.getInstance().sendMessage(msgResponse);
		        }
			}
			else if(!(error instanceof FacebookOperationCanceledException))
			{
				MsgLocPlatformShareResponse msgResponse = new MsgLocPlatformShareResponse(1,"unknown error");
				MsgMgr.getInstance().sendMessage(msgResponse); 
			}
		}
    	}).build();
    	feedDialog.show();
    }
    
    public void onTwitterShare(MsgLocPlatformShareRequest req)
    {
    }
    
    public void onGoogleShare(MsgLocPlatformShareRequest req)
    {
    }

    public void processPlatformShareRequest(MsgLocPlatformShareRequest msg)
    {
    	if(msg!=null)
    	{
	    	// Platform 1 goes to the Facebook feed dialog; 5 and 2 reach empty methods and other
	    	// values are ignored, so those requests never get a response.
	    	switch (msg.m_ePlatform) {
			case 1:
				onFBShare(msg);
				break;
			case 5:
				onTwitterShare(msg);
				break;
			case 2:
				onGoogleShare(msg);
				break;
			default:
				break;
			}
	    	
	    	// Cleared for every platform, so a stored request is replayed at most once.
	    	msgPlatformShareRequest = null;
    	}
    }
    
    public void onRequestShare(int msgId, RawDataInputStream dataReader)
    {
    	MsgLocPlatformShareRequest msg = new MsgLocPlatformShareRequest(dataReader); 
    	Session activeSession = Session.getActiveSession();
    	// A newer request made while a login is pending replaces the stored one.
    	if(activeSession==null || !activeSession.isOpened())
    	{
    		msgPlatformShareRequest = msg;
    		m_Activity.connectToFB();
    	}
    	else
    	{
    		processPlatformShareRequest(msg);
    	}
    }
    
    @SuppressLint("NewApi")
	public void onRequestCopy(int msgId, RawDataInputStream dataReader)
    {
    	MsgLocPlatformCopy msg = new MsgLocPlatformCopy(dataReader);
    	// On API 11 and up the framework returns android.content.ClipboardManager, which extends
    	// this older class, so this single cast covers both branches.
    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager)m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
    	// ClipData and android.content.ClipboardManager need API 11, hence the version check and
    	// the SuppressLint; older devices use setText.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          	ClipData clip = ClipData.newPlainText("simple text", msg.m_content);
          	((ClipboardManager)clipboard).setPrimaryClip(clip);
    	} else {
    		if(clipboard!=null)
    		{
    			clipboard.setText(msg.m_content);
    		}
    	}
    }
    
    public void onFBLogin()
    {
    	Session activeSession = Session.getActiveSession();
    	if(activeSession!=null && activeSession.isOpened())
    	{
    		// If the session is still closed, the stored request is kept for the next call; with
    		// nothing stored, processPlatformShareRequest gets null and does nothing.
    		processPlatformShareRequest(msgPlatformShareRequest);
    	}
    }
}
