/* Stand-in for Alipay's payment SDK (a billing service that can't be had here): only the members this project calls. */
package com.alipay.sdk.app;

import android.util.Log;

public class EnvUtils {
  public enum EnvEnum { ONLINE, SANDBOX }

  public static void setEnv(EnvEnum env) {
    Log.i("AlipaySDK", "env " + env);
  }
}
