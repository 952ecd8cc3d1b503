/*
 * Decodes push scheduling data: four ints, two strings, a time zone offset in minutes, a refresh
 * count, then a length-prefixed int array.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public class MsgLocPushService
{
	public int mLastSynEnergy;
	public int mMaxEnergy;
	public int mRecoverTimeInSecond;
	public int mRecoverEnergyEachTime;
	public String mMsgEnergy;
	public String mMsgSecretShop;
	public int mTimeZoneInMinute;
	public int mCountRefreshTime;
	public int[] mRefreshTime;
	
	public MsgLocPushService(RawDataInputStream dataReader)
	{
		mLastSynEnergy = dataReader.readInt();
		mMaxEnergy = dataReader.readInt();
		mRecoverTimeInSecond = dataReader.readInt();
		mRecoverEnergyEachTime = dataReader.readInt();
		mMsgEnergy = dataReader.readString();
		mMsgSecretShop = dataReader.readString();
		mTimeZoneInMinute = dataReader.readInt();
		mCountRefreshTime = dataReader.readInt();
		// The array carries its own count prefix, so mRefreshTime.length and mCountRefreshTime are
		// read as separate values.
		mRefreshTime = dataReader.readIntArray();
	}
}
