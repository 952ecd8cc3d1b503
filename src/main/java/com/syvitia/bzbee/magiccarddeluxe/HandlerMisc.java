/*
 * Handles a group of game-side messages on the Android side: the shared instance registers message
 * ids with MsgMgr when it is constructed, and each handler decodes its RawDataInputStream into a
 * typed message and acts on the activity, Tapjoy, AdX, metaps, billing or the push service.
 * initialize must run with the activity before any handler does, because the handlers use
 * m_Activity without checks. initialize also copies game values from DataLayer into static fields
 * for the static getters. onRoleInfo stores the current IggId, which the metaps offer wall and the
 * referral upload read later.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.google.gson.Gson;
import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgConnectTapjoy;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocActivityView;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocNoticeView;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformNotifyLoginDay;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushService;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushSetting;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocRoleInfo;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocShowView;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocTapjoyActionComplete;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocUpdateRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgNotEmailTool;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgSendEmail;
import com.syvitia.bzbee.magiccarddeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.NetTool;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.tapjoy.TapjoyConnect;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import net.metaps.sdk.Factory;

import org.cocos2dx.lib.Cocos2dxHelper;

public class HandlerMisc extends IMsgHandler
{
	public static final String TAG = "HandlerMisc";
	/**
	 * Indexes passed to DataLayer.GetData; initialize reads all four, and submitAdxReferInfo reads
	 * GAMEID_KEY again on its worker thread.
	 */
	public static final int GAMEID_KEY 			= 0;
	public static final int SVNVERSION_KEY 		= 1;
	public static final int DUMPFILEURL_KEY 	= 2;
	public static final int DEVICEPLATFORM_KEY 	= 3;
	private static final String KEY_FIRST_LOGIN_TIME = "first_login_time";
	
	/**
	 * These are static so the getters at the end of the class work without the instance; they
	 * return null until initialize has run, and the dump file path stays null until
	 * setDumpFilePath is called.
	 */
	private static String m_GameId 				= null;
	private static String m_strSvnVersion 		= null;
	private static String m_strDumpFileUrl 		= null;
	private static String m_strDumpFilePath 	= null;
	private static String m_strDevicePlatform	= null;
	/**
	 * Created when the class loads, so the constructor's registrations happen once, and every
	 * caller of getInstance shares the same m_Activity and m_currIggId.
	 */
	private static HandlerMisc s_Instance 		= new HandlerMisc();
	private MagicCardDeluxe m_Activity 			= null;
	
	/**
	 * Wall-clock milliseconds of the first initialize on this install, kept across launches in
	 * preferences under KEY_FIRST_LOGIN_TIME.
	 */
	private long m_FirstLoginTime 				= 0; 
	/**
	 * Null until an onRoleInfo message arrives; read by the metaps launch in onShowView and by the
	 * referral upload thread.
	 */
	private String m_currIggId;
    
    public HandlerMisc()
    {
		// Binds each message id to a method of this object by name, so renaming a handler method
		// means changing its string here too.
		MsgMgr.getInstance().registerMessage(10017, this, "onUpdateRequest");
		MsgMgr.getInstance().registerMessage(10023, this, "onShowView");
		MsgMgr.getInstance().registerMessage(10026, this, "onLoginDay");
		MsgMgr.getInstance().registerMessage(10029, this, "onRoleInfo");
		MsgMgr.getInstance().registerMessage(10086, this, "onRestartGame");
		MsgMgr.getInstance().registerMessage(10038, this, "onSendEmail");
		MsgMgr.getInstance().registerMessage(10035, this, "onConnectTapjoy");
		MsgMgr.getInstance().registerMessage(10090, this, "onPushService");
		MsgMgr.getInstance().registerMessage(10091, this, "onPushSetting");
		MsgMgr.getInstance().registerMessage(10089, this, "onNoticeView");
		MsgMgr.getInstance().registerMessage(10092, this, "onActivityView");
		MsgMgr.getInstance().registerMessage(10120, this, "onTapjoyActionComplete");
    }
    
    public static HandlerMisc getInstance() {
        return s_Instance;
    }
    
    public void closeWeb(){
    	 // Posts to the UI thread so the activity's closeWeb runs on the main thread whatever
    	 // thread calls this; the call returns before closeWeb runs.
    	 m_Activity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	m_Activity.closeWeb();
    		    }
    		});    	
    }
    
    public boolean initialize(MagicCardDeluxe activity){
    	m_Activity = activity;
    	
    	m_FirstLoginTime = PreferencesMgr.getInstance().getLong(KEY_FIRST_LOGIN_TIME, 0);
        // Zero is both the default and the not-yet-stored marker: the first run stores the current
        // time, and later runs load that first value and leave it unchanged.
        if (m_FirstLoginTime == 0){
        	m_FirstLoginTime = System.currentTimeMillis();
        	PreferencesMgr.getInstance().setLong(KEY_FIRST_LOGIN_TIME, m_FirstLoginTime);
        }
        
    	m_GameId = DataLayer.GetData(GAMEID_KEY);
    	m_strSvnVersion = DataLayer.GetData(SVNVERSION_KEY);
    	m_strDumpFileUrl = DataLayer.GetData(DUMPFILEURL_KEY);
    	m_strDevicePlatform = DataLayer.GetData(DEVICEPLATFORM_KEY);
    	
    	return true;
    }
    
    public void terminate(){
    }
    
    public String GetVersionName(){
    	return DeviceUtil.getApkVersionName(m_Activity);
    }
    
    public String getCurrentIggId()
    {
    	return m_currIggId;
    }
    
    public void onSendEmail(int msgId, RawDataInputStream dataReader)
    {
        // Only checks that some app accepts ACTION_SEND with type message/rfc822; if none does,
        // MsgNotEmailTool is sent back and the URL is ignored. If one does but strUrl is empty,
        // nothing happens and no reply is sent.
        List<ResolveInfo> resolveInfo = getShareEmail(m_Activity);
        if ( resolveInfo.isEmpty() == false )
        {
			MsgSendEmail msg = new MsgSendEmail(dataReader);
			if ( msg.strUrl.length() > 0 ) {
				Uri uri = Uri.parse(msg.strUrl);
				// The URL itself is opened with ACTION_VIEW rather than the ACTION_SEND used for
				// the check; the subject and body go along as the standard extras.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, msg.strTitle);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, msg.strContent);
	
				m_Activity.startActivity(intent);
			}
        }
        else
        {
        	MsgNotEmailTool msg = new MsgNotEmailTool();
        	MsgMgr.getInstance().sendMessage(msg);      
        }
    }
    
    public void onConnectTapjoy(int msgId, RawDataInputStream dataReader) {
    	MsgConnectTapjoy msg = new MsgConnectTapjoy(dataReader); 
    	String userId = msg.strUserId;
    	TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
    }
     
    private List<ResolveInfo> getShareEmail(Activity activity)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("message/rfc822");

        final PackageManager packageManager = activity.getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }
    
    public void onUpdateRequest(int msgId, RawDataInputStream dataReader){
    	MsgLocUpdateRequest msg = new MsgLocUpdateRequest(dataReader);
    	
		Uri uri = Uri.parse(msg.strUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the viewer start in its own task, which matters because terminateProcess
		// ends this app right after the launch.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		m_Activity.startActivity(intent);
		Cocos2dxHelper.terminateProcess();
    }
    
    public void onActivityView(int msgId, RawDataInputStream dataReader) {
    	MsgLocActivityView msg = new MsgLocActivityView(dataReader);
    	m_Activity.showActivity(msg.strUrl);
    }
    
    public void onTapjoyActionComplete(int msgId, RawDataInputStream dataReader) {
    	MsgLocTapjoyActionComplete msg = new MsgLocTapjoyActionComplete(dataReader);
    	TapjoyConnect.getTapjoyConnectInstance().actionComplete(msg.m_actionId);
    }  
    
    public void onNoticeView(int msgId, RawDataInputStream dataReader) {
    	MsgLocNoticeView msg = new MsgLocNoticeView(dataReader);
    	m_Activity.showNotice(msg.strContent, msg.strTitle);
    }

    public void onShowView(int msgId, RawDataInputStream dataReader){
    	MsgLocShowView msg = new MsgLocShowView(dataReader);
		if ( msg.strUrl.length() > 0 ) {
			if ( msg.strUrl.startsWith("market://") || msg.bOpenWithExternalApp ) {
				 try{
					Uri uri = Uri.parse(msg.strUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					if(msg.strUrl.startsWith("market://")){
						intent.setPackage("com.android.vending");
					}
					m_Activity.startActivity(intent);
				 }catch(ActivityNotFoundException e){
					Log.d("showView", "open market failed, using browser" + msg.strUrl);
					m_Activity.showWeb(msg.strUrl.replace("market://", "https://play.google.com/store/apps/"), msg.strTitle);
				 }
			}
			else if(msg.strUrl.startsWith("mailto:")){
				Uri uri = Uri.parse(msg.strUrl);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				m_Activity.startActivity(intent);
			}
			else if(msg.strUrl.startsWith("native://")){
				if(msg.strUrl.startsWith("native://tapjoy")){
					TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", false);
				}
				else if(msg.strUrl.startsWith("native://metaps")){
					// Passes m_currIggId, which is still null if no role info has arrived yet.
					Factory.launchOfferWall(m_Activity, m_currIggId, "scenario");
				}
			}
			else {
				m_Activity.showWeb(msg.strUrl,msg.strTitle);
			}
		}    		    		    		
    }

    public void onLoginDay(int msgId, RawDataInputStream dataReader){
    	MsgLocPlatformNotifyLoginDay msg = new MsgLocPlatformNotifyLoginDay(dataReader);
		// The signup event goes out only on the first login, but the day event is sent every time;
		// for example, unDay 3 gives the event name Day3Login.
		if (msg.bIsFirstLogin) {
			AdXConnect.getAdXConnectEventInstance(m_Activity.getApplicationContext(), "signup", DeviceUtil.getDeviceId(m_Activity), "");		
			Log.d("AdXAppTracker", "Signup" + DeviceUtil.getDeviceId(m_Activity));
		}
		// send login-day event to AdX
		AdXConnect.getAdXConnectEventInstance(m_Activity.getApplicationContext(), "Day" + Integer.toString(msg.unDay) + "Login", "", "");
		Log.d("AdXAppTracker", "Send Day" + msg.unDay + "Login event to ADX and flurry");
    }

    public void onRoleInfo(int msgId, RawDataInputStream dataReader){
    	MsgLocRoleInfo msg = new MsgLocRoleInfo(dataReader);
		// Stored before the calls below because the thread started by submitAdxReferInfo reads
		// m_currIggId when it builds the upload URL.
		m_currIggId = msg.strIggId;
		Log.d(TAG, "u_CurrIggId: " + m_currIggId);

		HandlerGcm.getInstance().initialize(m_Activity);
		// m_GameId comes from initialize, so initialize must have run for billing to receive a
		// game id.
		HandlerBilling.getInstance().updateIggPayment(m_GameId, m_currIggId, msg.strAndroidPaymentKey);
		submitAdxReferInfo();
    }
    
	private static final String KEY_ADX_SUBMIT_CHANNEL = "adx_submit_channel";
	// Reports the AdX install referral once; the flag is set only after a successful submit.
    private void submitAdxReferInfo() {
		try{
			// While the flag is false, every onRoleInfo starts a new attempt, so an empty referral
			// or a failed upload is retried on the next role info message.
			if (!PreferencesMgr.getInstance().getBoolean(KEY_ADX_SUBMIT_CHANNEL, false)) {
				// Runs on a new thread because the HTTP request blocks, and Android does not allow
				// network calls on the main thread.
				new Thread(new Runnable(){
					@Override
					public void run() {						
						try {
							String strRef = AdXConnect.getAdXReferral(m_Activity, 30);
							if ( strRef.length() > 0 ) {
								String gameId	 = DataLayer.GetData(GAMEID_KEY);
								// URL-encoded so that characters such as & or = in the referral
								// cannot break the query string.
								String channel = URLEncoder.encode(strRef, "UTF-8");
								
								String result = NetTool.getHtml(String.format("http://collect.example/adlog.php?g_id=%s&userid=%s&channel=%s", gameId,
																		m_currIggId, channel), "UTF-8");	
								
								Log.d("AdXAppTracker","submitAdxChannel Result =" + result);
								
								// Reached only when getHtml returns without throwing; otherwise
								// the swallowed exception leaves the flag unset.
								PreferencesMgr.getInstance().setBoolean(KEY_ADX_SUBMIT_CHANNEL, true);
							}
						} 
						catch (Exception e){}							
					}		
				}).start();
			}
		}
		catch(Exception e){}
	}
    
    public void onRestartGame(int msgId, RawDataInputStream dataReader){
    	m_Activity.restart();
    }    
    
    public void onPushService(int msgId, RawDataInputStream dataReader) {
    	MsgLocPushService msg = new MsgLocPushService(dataReader);
    
    	PushServiceTask serviceTask = new PushServiceTask();
    	// Stamps the sync time in milliseconds next to the energy values, so the service knows
    	// when those values were true.
    	serviceTask.mLastSynDate = new Date().getTime();
    	serviceTask.mLastSynEnergy = msg.mLastSynEnergy;
    	serviceTask.mMaxEnergy = msg.mMaxEnergy;
    	serviceTask.mRecoverTimeInSecond = msg.mRecoverTimeInSecond;
    	serviceTask.mRecoverEnergyEachTime  = msg.mRecoverEnergyEachTime;
    	serviceTask.mMsgEnergy = msg.mMsgEnergy;
    	serviceTask.mMsgSecretShop = msg.mMsgSecretShop;
    	serviceTask.mTimeZoneInMinute = msg.mTimeZoneInMinute;
    	serviceTask.mCountRefreshTime = msg.mCountRefreshTime;
    	serviceTask.mRefreshTime = msg.mRefreshTime;
    	
        Bundle extras = new Bundle();
        // The whole task travels as one JSON string under PUSH_SERVICE_TASK; onPushSetting uses
        // the same service with a different extra key.
        extras.putString(PushService.PUSH_SERVICE_TASK, serviceTask.toJsonString());
        Intent intent = new Intent(m_Activity, PushService.class);
        intent.putExtras(extras);
        m_Activity.startService(intent);
    }
    
    public void onPushSetting(int msgId, RawDataInputStream dataReader) {
    	MsgLocPushSetting msg = new MsgLocPushSetting(dataReader);
    	Gson gson = new Gson();
    	// Gson serializes the message object field by field, so the JSON keys are the message's
    	// field names.
    	String json = gson.toJson(msg);
    	
    	Bundle extras = new Bundle();
        extras.putString(PushService.PUSH_SERVICE_SETTING, json);
        Intent intent = new Intent(m_Activity, PushService.class);
        intent.putExtras(extras);
        m_Activity.startService(intent);
    }    
    
    public static String getGameId(){
    	return m_GameId;
    }
    
    public static String getSvnVersion(){
    	return m_strSvnVersion;
    }
    
    public static String getDumpFileURL(){
    	return m_strDumpFileUrl;
    }
    
    public static void setDumpFilePath(String strDumpFilePath){
    	m_strDumpFilePath = strDumpFilePath;
    }
    
    public static String getDevicePlatform(){
    	return m_strDevicePlatform;
    }
    
    public static String getDumpFilePath(){
    	return m_strDumpFilePath;
    }
}
