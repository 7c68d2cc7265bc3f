/*
 * Copies the three known keys (resultStatus, result, memo) out of the Alipay SDK's result map.
 * Other keys are ignored, and a null map leaves all three fields null. The channel reads
 * resultStatus to choose success or error, and sends toWritableMap to JavaScript on success.
 */
package com.galbeto.pay.alipay.channel;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * 功能：支付宝支付结果
 */

public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // Keys are matched exactly; a key missing from the map leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Used in the channel's failure log. Null fields print as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * get the resultStatus of the object.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * get the memo of the object.
     */
    public String getMemo() {
        return memo;
    }

    /**
     * get the result of the object.
     */
    public String getResult() {
        return result;
    }

    /**
     * Builds a fresh map on each call, and null fields become JavaScript nulls.
     */
    public WritableMap toWritableMap(){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("resultStatus" , this.resultStatus);
        writableMap.putString("result" , this.result);
        writableMap.putString("memo" , this.memo);
        return writableMap;
    }

}
