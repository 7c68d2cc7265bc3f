/* Stand-in for Alipay's sign-in and share SDK (a service that can't be had here): only the members this project calls. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** Answers on the main thread; never 9000 (signed in) unless a test's own call set that answer. */
public class OpenAuthTask {
  public enum BizType { AccountAuth }

  public interface Callback {
    void onResult(int resultCode, String memo, Bundle bundle);
  }

  private static int resultCode = 4000;
  private static String memo = "Alipay sign-in is not available here";
  private static Bundle bundle = new Bundle();

  public OpenAuthTask(Activity activity) {
  }

  /** For tests only: the answer every later execute gives. */
  public static void setStandInResult(int code, String message, Bundle result) {
    resultCode = code;
    memo = message;
    bundle = result;
  }

  public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean isShowLoading) {
    final int code = resultCode;
    final String message = memo;
    final Bundle result = bundle;
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, message, result));
  }
}
