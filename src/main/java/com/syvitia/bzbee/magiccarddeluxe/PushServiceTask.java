package com.syvitia.bzbee.magiccarddeluxe;

import com.google.gson.Gson;

/**
 * Gson maps these public fields to the JSON passed in the PUSH_SERVICE_TASK extra and stored in
 * preferences. Renaming a field drops its value from stored data.
 */
public class PushServiceTask
{
    // Real-time status update
    public long     mLastSynDate = 0;               // 最後體力同步日期, 是 using milisecond.
    public int      mLastSynEnergy = 0;             // 最後體力更新時 目前的體力.
    
    // energy
    public int      mMaxEnergy = 0;                 // 上限體力MAX
    public int      mRecoverTimeInSecond = 0;       // 回復體力的時間(sec)
    public int      mRecoverEnergyEachTime = 0;     // 每次回復體力的量
    public String   mMsgEnergy = null;              // 體力回復位幾次要顯示的訊息
    
    // secret shop
    public String   mMsgSecretShop = null;          // 秘店重新整理訊息
    public int      mTimeZoneInMinute = 0;          // 時區, 單位是分鐘
    public int      mCountRefreshTime = 0;          // 一天刷新的次數
    /**
     * Holds seconds since midnight, e.g. 3600 is 01:00. mCountRefreshTime is only tested for zero,
     * and the loops use this array's length.
     */
    public int[]    mRefreshTime = null;            // 每天刷新的時間
    
    public static PushServiceTask fromJsonString(String sJson)
    {
        Gson gson = new Gson();
        return gson.fromJson(sJson, PushServiceTask.class);
    }
    
    public String toJsonString()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
