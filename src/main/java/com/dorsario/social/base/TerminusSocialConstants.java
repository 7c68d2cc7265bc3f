/*
 * Holds the shared string constants: channel names, error codes, share-type names, and the
 * CHANNELS registry that maps channel names to the implementation class names the manager loads by
 * reflection.
 */
package com.dorsario.social.base;

import java.util.HashMap;
import java.util.Map;

public class TerminusSocialConstants {

  public final static String CHANNEL_WECHAT = "wechat";
  public final static String CHANNEL_SINA = "sina";
  public final static String CHANNEL_QQ = "qq";
  public final static String CHANNEL_QZONE = "qzone";
  public final static String CHANNEL_GOOGLE = "google";
  public final static String CHANNEL_TWITTER = "twitter";
  public final static String CHANNEL_FACEBOOK = "facebook";
  public final static String CHANNEL_DINGTALK = "dingtalk";
  public final static String CHANNEL_WEWORK = "wework";
  public final static String CHANNEL_PHONE = "phone";
  public final static String CHANNEL_ALIPAY = "alipay";
  public final static String CHANNEL_WECHAT_CIRCLE = "wechat_circle";
  public final static String CHANNEL_INSTAGRAM = "instagram";


  /**
   * Error codes are numeric strings, with 0 for success and failures from 10000 upward, passed as
   * the first argument of callback.onError.
   */
  public interface SocialErrorCode {

    String SocialSuccess = "0";
    String SocialUnknownError = "10000";
    String SocialChannelNotInstall = "10001";
    String SocialChannelNotSupport = "10002";
    String SocialChannelNotInit = "10003";
    String SocialUserCancel = "10004";
    String SocialFailed = "10005";
    String SocialChannelNotFound = "10006";
    String SocialArgumentError = "10007";
    String SocialOAuthError = "10008";
  }

  /**
   * Share types are plain string values; nothing in this class checks a value against them.
   */
  public final static String SHARE_TYPE_TEXT = "text";
  public final static String SHARE_TYPE_IMAGE = "image";
  public final static String SHARE_TYPE_MINI_PROGRAM = "miniProgram";
  public final static String SHARE_TYPE_GOTO_MINI_PROGRAM = "gotoMiniProgram";
  public final static String SHARE_TYPE_WEBP = "webpage";
  public final static String SHARE_TYPE_FILE = "file";

  /**
   * CHANNELS is mutable and package-private, built as an anonymous HashMap subclass. It has 11
   * entries, with none for qzone or wechat_circle, so those names can only resolve through some
   * channel's sub-channel list. A class listed here that is absent at runtime is simply skipped by
   * the manager.
   */
  static Map<String, String> CHANNELS = new HashMap<String, String>() {
    {
      put(TerminusSocialConstants.CHANNEL_WECHAT, "com.dorsario.social.wechat.TerminusSocialWechatChannel");
      put(TerminusSocialConstants.CHANNEL_SINA, "com.dorsario.social.sina.TerminusSocialSinaChannel");
      put(TerminusSocialConstants.CHANNEL_QQ, "com.dorsario.social.qq.TerminusSocialQQChannel");
      put(TerminusSocialConstants.CHANNEL_GOOGLE, "com.dorsario.social.google.TerminusSocialGoogleChannel");
      put(TerminusSocialConstants.CHANNEL_TWITTER, "com.dorsario.social.twitter.TerminusSocialTwitterChannel");
      put(TerminusSocialConstants.CHANNEL_FACEBOOK, "com.dorsario.social.facebook.TerminusSocialFacebookChannel");
      put(TerminusSocialConstants.CHANNEL_DINGTALK, "com.dorsario.social.dingtalk.TerminusSocialDingdingChannel");
      put(TerminusSocialConstants.CHANNEL_PHONE, "com.dorsario.social.phone.TerminusSocialPhoneChannel");
      put(TerminusSocialConstants.CHANNEL_WEWORK, "com.dorsario.social.wework.TerminusSocialWeworkChannel");
      put(TerminusSocialConstants.CHANNEL_ALIPAY, "com.dorsario.social.alipay.TerminusSocialAlipayChannel");
      put(TerminusSocialConstants.CHANNEL_INSTAGRAM, "com.dorsario.social.instagram.TerminusSocialInstagramChannel");
    }
  };
}
