/* Stand-in for the UMeng analytics SDK (an analytics service that can't be had here): it logs what it is told. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
  public static final int DEVICE_TYPE_PHONE = 1;

  public static void preInit(Context context, String appkey, String channel) {
    Log.i("UMeng", "preInit appkey=" + appkey + " channel=" + channel);
  }

  public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    Log.i("UMeng", "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
  }
}
