/*
 * Helpers for reading network state. getInfo gives the active connection or null. Mobile quality
 * is found in three steps: getNetworkType reads the telephony type, getNetworkClass turns it into
 * a generation, and switchMobileQuality names that generation. switchWifiQuality names a signal
 * level. getTotalRxBytes reports received traffic in KB. Any unrecognised input becomes an unknown
 * class or "POOR", never an exception.
 */
package com.cydelix.module.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

/**
 * Network state helpers for the app-info module: the active connection, the mobile network class
 * and the quality names sent to JS.
 */
public class InternetQuality {
    /**
     * Each class value equals its generation number, and 0 stands for unknown.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;
    public static final int NETWORK_CLASS_5_G = 5;

    public static NetworkInfo getInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, so callers must handle null.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Without READ_PHONE_STATE the type is unknown.
     */
    public static int getNetworkType(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service also ends in the catch, through the null dereference,
            // and gives unknown.
            return manager.getNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public static int getNetworkClass(int networkType) {
        // For example, LTE gives 4, which switchMobileQuality names "GOOD". IWLAN also counts as
        // 4G. NETWORK_TYPE_UNKNOWN and any unlisted type give 0.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * level is a wifi signal level from 0 to 4.
     */
    public static String switchWifiQuality(int level) {
        // Levels 0 and 1, and any level outside 0..4 such as 5 or -1, all give "POOR".
        switch (level) {
            case 4:
                return "EXCELLENT";
            case 3:
                return "GOOD";
            case 2:
                return "MODERATE";
            default:
                return "POOR";
        }
    }

    public static String switchMobileQuality(int networkClass) {
        // Unknown and 2G are both named "POOR".
        switch (networkClass) {
            case NETWORK_CLASS_5_G:
                return "EXCELLENT";
            case NETWORK_CLASS_4_G:
                return "GOOD";
            case NETWORK_CLASS_3_G:
                return "MODERATE";
            default:
                return "POOR";
        }
    }

    /**
     * Bytes received by the whole device, in KB; 0 where the device doesn't count them.
     */
    public static long getTotalRxBytes(Context context) {
        long bytes = TrafficStats.getTotalRxBytes();
        // Integer division truncates, so 2047 bytes reports 1 KB.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }
}
