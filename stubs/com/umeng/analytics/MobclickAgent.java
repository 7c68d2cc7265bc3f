/* Stand-in for the UMeng analytics SDK (an analytics service that can't be had here): it logs what it is told. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method only writes to the Android log under tag UMeng; the real SDK records and reports
 * analytics.
 */
public class MobclickAgent {
  public enum PageMode { AUTO, MANUAL }

  public static void setPageCollectionMode(PageMode mode) {
    Log.i("UMeng", "pageCollectionMode " + mode);
  }

  public static void onPageStart(String viewName) {
    Log.i("UMeng", "pageStart " + viewName);
  }

  public static void onPageEnd(String viewName) {
    Log.i("UMeng", "pageEnd " + viewName);
  }

  public static void onResume(Context context) {
    Log.i("UMeng", "resume " + context.getClass().getName());
  }

  public static void onPause(Context context) {
    Log.i("UMeng", "pause " + context.getClass().getName());
  }

  public static void onEventObject(Context context, String eventID, Map<String, Object> map) {
    Log.i("UMeng", "event " + eventID + " " + map);
  }

  public static void onProfileSignIn(String id) {
    Log.i("UMeng", "signIn " + id);
  }

  public static void onProfileSignOff() {
    Log.i("UMeng", "signOff");
  }
}
