package com.dorsario.social.alipay.utils;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public class CurrentActivity {

  /**
   * The context itself when it is an Activity, else a ReactContext's current activity, else null.
   */
  public static Activity getCurrentActivity(Context context) {
    if (context instanceof Activity) {
      return (Activity) context;
    }
    if (context instanceof ReactContext) {
      return ((ReactContext) context).getCurrentActivity();
    }
    return null;
  }
}
