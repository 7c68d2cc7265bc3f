/* Stand-in for Alipay's payment SDK (a billing service that can't be had here): only the members this project calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Answers unpaid (status 4000) unless a test's own call set another answer. */
public class PayTask {
  private static Map<String, String> result = unpaid();

  public PayTask(Activity activity) {
  }

  private static Map<String, String> unpaid() {
    Map<String, String> unpaid = new HashMap<>();
    unpaid.put("resultStatus", "4000");
    unpaid.put("memo", "Alipay payment is not available here");
    unpaid.put("result", "");
    return unpaid;
  }

  /** For tests only: the answer every later payV2 gives; null goes back to unpaid. */
  public static void setStandInResult(Map<String, String> answer) {
    result = answer == null ? unpaid() : answer;
  }

  public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
    return new HashMap<>(result);
  }
}
