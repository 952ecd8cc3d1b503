/*
 * Runs a background service that posts local notifications while the game is not in the
 * foreground: one when energy should be full again, and one when a secret shop refresh slot
 * begins. Start intents carry a JSON task, on/off settings for each notification id and dump-file
 * upload locations; onStartCommand saves the task and settings in the ServicePreference shared
 * preferences, so onCreate can reload them when the service is restarted. A daemon timer ticks
 * every minute, hands the current Date to both handlers, then asks DumpFileUploader to upload
 * dumps once both dump extras have arrived. Both handlers keep their last notification time in
 * memory and in preferences so they do not repeat a notification.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.velneza.android.deckheroes.R;
import com.google.gson.Gson;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushSetting;
import com.syvitia.bzbee.magiccarddeluxe.utils.DumpFileUploader;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service
{
    /**
     * Intent extra keys; PUSH_SERVICE_TASK also serves as the preference key for the saved task
     * JSON.
     */
    public static final String                      PUSH_SERVICE_TASK = "PUSH_SERVICE_TASK";
    public static final String                      PUSH_SERVICE_SETTING = "PUSH_SERVICE_SETTING";
    public static final String                      DUMP_FILE_DIR = "DUMP_FILE_DIR";
    public static final String                      DUMP_FILE_URL = "DUMP_FILE_URL";
 
    public static final String                      KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID_%d";
    // store key ==> true/false
    public static final String                      KEY_NOTIFICATION_SETTING = "KEY_NOTIFICATION_SETTING_%d";
    // last notification time
    public static final String                      KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG = "KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG";
    public static final String                      KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG = "KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG";
    
    // default interval for energy recover notification (milisecond)
    public final static long                        MIN_ENERGY_NOTIFICATION_INTERVAL = (1 * 24 * 60 * 60 * 1000);           // 1 day

    // default interval for checking shop refresh time interval (milisecond)
    public final static long                        MAX_SHOP_REFRESH_DELAY = (2 * 60 * 1000);                               // 2 minute
    
    // notification id
    public final int                                NOTIFICATION_ID_ENERGY_MSG  = 10001;
    /**
     * Used as the NotificationManager id, so a new notification of one kind replaces the earlier
     * one. Also used as the key in mapNotificationSetting and in the setting preference key.
     */
    public final int                                NOTIFICATION_ID_SECRET_SHOP = 10002;

    public final static long                        WHOLE_DAY_IN_MILLISECOND = 24 * 60 * 60 * 1000;
    public final static long                        HALF_DAY_IN_MILLISECOND = 12 * 60 * 60 * 1000;
    
    /**
     * Replaced by start intents or loaded from preferences. Both handlers read it, and the energy
     * handler also changes mLastSynEnergy and saves it again.
     */
    private PushServiceTask                         task = null;
    private Timer                                   timer = null;

    /**
     * Maps a notification id to its enabled flag; ids not in the map count as enabled.
     */
    private Map<Integer, Boolean>                   mapNotificationSetting = null;
    private SharedPreferences                       sharedPreference = null;
    
    private HandlerEnergyNotification               mHandlerEnergyNotification = null;
    private HandlerSecretShopNotification           mHandlerSecretShopNotification = null;
    
    /**
     * Dump values are kept only in memory, and nothing is uploaded until both have been set,
     * possibly by different start commands.
     */
    private String                                  mDumpFileDir = null;
    private String                                  mDumpFileUrl = null;

    public PushService()
    {
        
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        mHandlerEnergyNotification = new HandlerEnergyNotification();
        mHandlerSecretShopNotification = new HandlerSecretShopNotification();
        // Opened before the reads below, because every read and save helper does nothing while
        // this is null.
        sharedPreference = this.getSharedPreferences("ServicePreference", MODE_PRIVATE);
        
        // load from sharedPreference
        readTaskFromCache();
        // The map has to exist before readSettingsFromCache, because readSetting skips loading
        // while it is null.
        mapNotificationSetting = new HashMap<Integer, Boolean>();
        readSettingsFromCache();
        
        // Daemon timer, so its thread does not keep the process alive; the first tick runs at once
        // (delay 0) and then every 60,000 ms.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                // This runs on the timer thread; sendMessage moves the work to the main thread
                // whose looper the handlers were bound to in onCreate. The null checks cover a
                // tick that overlaps onDestroy, which clears these fields.
                if (mHandlerEnergyNotification != null)
                {
                    Message msg = mHandlerEnergyNotification.obtainMessage();
                    // Both handlers take the tick time from msg.obj instead of reading the clock
                    // themselves.
                    msg.obj = new Date();
                    
                    mHandlerEnergyNotification.sendMessage(msg);
                }

                if (mHandlerSecretShopNotification != null)
                {
                    Message msg = mHandlerSecretShopNotification.obtainMessage();
                    msg.obj = new Date();
                    
                    mHandlerSecretShopNotification.sendMessage(msg);
                }
                
                // Runs directly on the timer thread, not through a handler, and does nothing until
                // both the dump path and the URL are known.
                uploadDumpFiles(mDumpFileDir, mDumpFileUrl);
            }
        }, 0, // delay
           60 * 1000      // run again in 1 min
        );
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY below lets the system restart the service with a null intent; missing
        // extras then leave the state loaded in onCreate.
        if (intent != null && intent.getExtras() != null)
        {
            String sTask = intent.getExtras().getString(PUSH_SERVICE_TASK);
            // A present task string replaces the whole task and is saved, so it survives a
            // restart.
            if (sTask != null)
            {
                // update data
                task = PushServiceTask.fromJsonString(sTask);
                // and store in sharedPreference
                saveTask();
            }
            
            // update notification setting
            String sSetting = intent.getExtras().getString(PUSH_SERVICE_SETTING);
            if (sSetting != null)
            {
                Gson gson = new Gson();
                // One setting message switches a single notification id: the map is updated for
                // the running handlers, and the preference is updated for later reloads.
                MsgLocPushSetting msg = gson.fromJson(sSetting, MsgLocPushSetting.class);
                if (msg != null)
                {
                    mapNotificationSetting.put(msg.nNotificationId, msg.bEnable);
                    saveSetting(msg.nNotificationId, msg.bEnable);
                }
            }
            
            // update dump file.
            String sDumpFileDir = intent.getExtras().getString(DUMP_FILE_DIR);
            // Not saved, so after a restart uploads wait until a new intent supplies both values.
            if (sDumpFileDir != null)
                mDumpFileDir = sDumpFileDir;
            
            String sDumpFileUrl = intent.getExtras().getString(DUMP_FILE_URL);
            if (sDumpFileUrl != null)
                mDumpFileUrl = sDumpFileUrl;
        }
        
        // 在push service 中 建立一個自動執行的timer. 透過task 去判斷要不要發送notification.

        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        mHandlerEnergyNotification = null;
        mHandlerSecretShopNotification = null;
        task = null;
        
        // cancel stops further ticks, and purge drops the cancelled task from the timer queue.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        
        super.onDestroy();
    }
    
    private void uploadDumpFiles(String dirPath, String url)
    {
        if (dirPath != null && url != null)
            DumpFileUploader.getInstance().uploadDumpFiles(dirPath, url);
    }
    
    private void notifyMsg(int notificationId, String sMsg)
    {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        Intent intent = new Intent(this, MagicCardDeluxe.class);        // call this activity
        // Tapping opens the MagicCardDeluxe activity. Request code and flags are 0, so both
        // notification kinds share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(com.syvitia.sdk.R.drawable.ic_launcher)       // use icon
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg)) //用來存放一個要顯示的大篇幅文字區域
                .setContentText(sMsg);
        
        mBuilder.setContentIntent(contentIntent);
        // DEFAULT_ALL applies the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        
        Notification notification = mBuilder.build();
        
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }
    
    private boolean isGameOnForeground()
    {
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        if (manager != null)
        {
            // Asks only for the top task; the game counts as foreground when that task's top
            // activity belongs to this package. If the manager or the task list is missing, the
            // method returns false, so notifications are allowed.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
            
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty())
            {
                ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
                
                if(componentInfo.getPackageName().equals(getPackageName()) == true)
                {
                    // on foreground
                    return true;
                }
            }
        }
        
        return false;
        
    }
    
    private boolean isNotificationEnabled(int notificationId)
    {
        // Default true: ids that were never set count as enabled.
        boolean b = true;
        if (mapNotificationSetting != null && mapNotificationSetting.containsKey(notificationId))
        {
            b = mapNotificationSetting.get(notificationId);
        }

        return b;
    }

    private void saveNotificationTime(String sKey, Date time)
    {
        if (time != null && sharedPreference != null)
        {
            SharedPreferences.Editor ed = sharedPreference.edit();

            ed.putLong(sKey, time.getTime());
            // commit writes synchronously, so the time is stored before the next tick reads it.
            ed.commit();
        }
    }

    private void saveTask()
    {
        if (task != null && sharedPreference != null)
        {
            SharedPreferences.Editor ed = sharedPreference.edit();
            
            ed.putString(PUSH_SERVICE_TASK, task.toJsonString());
            ed.commit();
        }
    }
    
    private void readTaskFromCache()
    {
        if (sharedPreference != null)
        {
            String p = sharedPreference.getString(PUSH_SERVICE_TASK, null);
            // A missing or empty string leaves task null, which makes both handlers return early.
            if (p != null && p.length() > 0)
            {
                task = PushServiceTask.fromJsonString(p);
            }
        }
    }

    private void readSettingsFromCache()
    {
        readSetting(NOTIFICATION_ID_ENERGY_MSG);
        readSetting(NOTIFICATION_ID_SECRET_SHOP);
    }
    
    private void saveSetting(int nNotificationId, boolean bEnable)
    {
        if (sharedPreference != null)
        {
            // For example, id 10001 gives KEY_NOTIFICATION_SETTING_10001.
            String sKey = String.format(KEY_NOTIFICATION_SETTING, nNotificationId);

            SharedPreferences.Editor edit = sharedPreference.edit();
            edit.putBoolean(sKey, bEnable);
            edit.commit();
        }
    }
    
    private void readSetting(int nNotificationId)
    {
        if (sharedPreference != null && mapNotificationSetting != null)
        {
            String sKey = String.format(KEY_NOTIFICATION_SETTING, nNotificationId);

            // Defaults to true when the key was never saved, which matches isNotificationEnabled.
            boolean b = sharedPreference.getBoolean(sKey, true);

            // nNotificationId ==> key
            mapNotificationSetting.put(nNotificationId, b);
        }
    }
    
    /**
     * 回傳現在是第幾次 Shop刷新的 index.
     * @param nowMSec The current milisecond.
     * @param nMaxOffsetMSec The maximum timeInterval.
     * @return Return the refresh time index. If return -1, current time is not in refresh time interval.
     */
    private int searchLatestShopRefreshTime(long nowMSec, long nMaxOffsetMSec)
    {
        // Returns the index of the first slot whose window, from the slot time to nMaxOffsetMSec
        // later, contains the shifted input time.
        int nRet = -1;
        int nHour, nMinute, nSecond;
        if (task.mCountRefreshTime == 0)
            return nRet;
        if (task.mRefreshTime.length == 0)
            return nRet;
        // The calendar keeps today's date, and only its time of day is overwritten for each slot.
        // A timestamp from an earlier day therefore matches no slot and yields -1.
        Calendar currentTime = Calendar.getInstance();
        
        // The input is shifted by the task's time zone plus the device zone's raw offset; for
        // example, mTimeZoneInMinute 480 adds 28,800,000 ms before that offset is added.
        long matchNum = nowMSec + (task.mTimeZoneInMinute * 60 * 1000) + 
                (currentTime.get(Calendar.ZONE_OFFSET)); // 加上時區偏移
        
        for (int i = 0; i < task.mRefreshTime.length; i++)
        {
            // 用總秒數 換算成 時分秒.
            int nRefreshTotalSec = task.mRefreshTime[i];
            // Slot values are seconds after midnight: 45296 gives 56 s, then 754 minutes, which
            // split into 34 min and 12 h, so the slot is 12:34:56.
            nSecond = nRefreshTotalSec % 60;
            nRefreshTotalSec /= 60;
            nMinute = nRefreshTotalSec % 60;
            nHour = nRefreshTotalSec / 60;
            
            // 設定時間
            currentTime.set(Calendar.HOUR_OF_DAY, nHour);
            currentTime.set(Calendar.MINUTE, nMinute);
            currentTime.set(Calendar.SECOND, nSecond);
            
            long lRefreshTime = currentTime.getTime().getTime();            // 把設定時間換算成 毫秒；
            
            // Both ends are inclusive: with a 12:34:56 slot and a 120,000 ms offset, shifted times
            // from 12:34:56 through 12:36:56 match.
            if ((matchNum >= lRefreshTime) &&
                    (matchNum <= (lRefreshTime + nMaxOffsetMSec)))
            {
                // The first match wins, so overlapping windows resolve to the lower index.
                nRet = i;
                break;
            }
        }
        
        return nRet;
    }
    
	/**
	 * Posts the secret shop message once per refresh slot. A tick inside a slot's window notifies
	 * only if the last notification time does not fall in the same slot today.
	 */
	class HandlerSecretShopNotification extends Handler
	{
		// 最後的通知日期
	    private Date mLastNotificationTime = null;
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	        // These checks come first, so ticks while the notification is disabled or the game is
	        // shown are dropped, not deferred.
	        if (isNotificationEnabled(NOTIFICATION_ID_SECRET_SHOP) == false)
	            return;
	        
	        if (isGameOnForeground() == true)
	            return;

	        if (task == null || task.mLastSynDate == 0 ||                           // 沒有數據
	                task.mCountRefreshTime == 0 ||                                  // 刷新次數是0
	                task.mRefreshTime.length == 0)                                  // 刷新時間陣列是 empty
	            return;

	        // 每次進來的時候判斷 是否到達時間內.
	        Date currentDate = (Date) msg.obj;
	        int nRefreshTime = searchLatestShopRefreshTime(currentDate.getTime(), MAX_SHOP_REFRESH_DELAY);
	        if (nRefreshTime != -1)                     // 現在時間是在SHOP的時間內.
	        {
	            // Loaded once per handler. A missing preference gives time 0, which falls in no
	            // slot today, so the first matching tick notifies.
	            if (mLastNotificationTime == null)
	            {
	                if (sharedPreference == null)
	                    return;

	                // 如果沒有紀錄通知時間 去sharePreference撈.
	                // 如果sharePreference 也沒有 最後通知時間. 預設是 Date == 0.
	                mLastNotificationTime = new Date();
	                long time = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG, 0);
	                mLastNotificationTime.setTime(time);
	            }

	            int nLastRefreshTime = searchLatestShopRefreshTime(mLastNotificationTime.getTime(), MAX_SHOP_REFRESH_DELAY);
	            // Equal indexes mean a notification was already sent in this slot today, so
	            // repeated ticks inside the two-minute window notify only once.
	            if (nLastRefreshTime != nRefreshTime)
	            {

	                notifyMsg(NOTIFICATION_ID_SECRET_SHOP, task.mMsgSecretShop);

	                // 寫回通知時間到mLastNotificationTime.
	                mLastNotificationTime = currentDate;
	                // Saved so that a service restart within the same window does not notify
	                // again.
	                saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG, mLastNotificationTime);
	            }
	        }
	    }
	}

	/**
	 * 體力通知.
	 */
	class HandlerEnergyNotification extends Handler
	{
		// 最後的通知日期
	    private Date mLastNotificationTime = null;
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	        if (isNotificationEnabled(NOTIFICATION_ID_ENERGY_MSG) == false)
	            return;
	        
	        if (isGameOnForeground() == true)
	            return;
	        
	        if (task == null || task.mLastSynDate == 0 ||                   // 沒有數據
	        		task.mMsgEnergy == null ||				// 沒有Energy通知要顯示的訊息
	                task.mRecoverEnergyEachTime == 0 ||           // 每次recover energy 是 0.
	                task.mRecoverTimeInSecond == 0)                      // 回復energy 多久時間
	            return;

	        // 回復energy
	        Date currentDate = (Date) msg.obj;
	        // Counts the refills needed to go from the synced energy to the maximum, rounded up.
	        // For example, max 100, last 40 and 5 per refill give ceil(12.0) = 12; with 300 s per
	        // refill nRecoverSec is 3600, so the message is due 3,600,000 ms after mLastSynDate.
	        // If the synced energy is already at or above the max, the count is 0 or negative and
	        // the time check passes at once.
	        int nRecoverEnergyTime = (int) Math.ceil( 	// 回復幾次
	        		(task.mMaxEnergy - task.mLastSynEnergy) / (double)task.mRecoverEnergyEachTime);
	        int nRecoverSec = nRecoverEnergyTime * task.mRecoverTimeInSecond;
	        
	        if (currentDate.getTime() - task.mLastSynDate >= nRecoverSec * 1000)
	        {
	            // 滿體力後，每隔24h推播1次消息
	            
	            // 先從sharePreference拿
	            if (mLastNotificationTime == null)
	            {
	                // Loaded once per handler. A stored 0 makes the 24-hour check below pass on
	                // the first tick with full energy.
	                if (sharedPreference == null)
	                    return;
	                
	                // 如果沒有紀錄通知時間 去sharePreference撈.
	                // 如果sharePreference 也沒有 最後通知時間. 預設是 Date == 0.
	                mLastNotificationTime = new Date();
	                long time = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, 0);
	                mLastNotificationTime.setTime(time);
	            }
	            
	            // Notifies at once the first time energy is full after a sync that reported less
	            // than the max. Otherwise it notifies only when at least 86,400,000 ms have passed
	            // since the last energy notification.
	            if (currentDate.getTime() - mLastNotificationTime.getTime() >= MIN_ENERGY_NOTIFICATION_INTERVAL ||
	                    task.mLastSynEnergy < task.mMaxEnergy)         // 還沒滿體力時要通知
	            {
	                
	                notifyMsg(NOTIFICATION_ID_ENERGY_MSG, task.mMsgEnergy);
	                
	                // 寫回通知時間到mLastNotificationTime.
	                mLastNotificationTime = currentDate;
	                saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, mLastNotificationTime);
	                
	                // 了保險. 直接回存.
	                task.mLastSynEnergy = task.mMaxEnergy;
	                // Marking energy as full sends later ticks to the 24-hour rule until a new
	                // task resets mLastSynEnergy; saving keeps this across restarts.
	                saveTask();
	            }
	        }
	    }
	}
}
