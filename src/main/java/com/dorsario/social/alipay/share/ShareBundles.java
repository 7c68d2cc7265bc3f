/*
 * Builds an Alipay SendMessageToZFB request from a share model. It picks and fills the media
 * object that matches the share type, wraps it in a message and stamps a transaction id. An
 * unsupported type is reported through the callback and no request is built.
 */
package com.dorsario.social.alipay.share;

import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.TerminusSocialConstants;
import com.dorsario.social.base.model.TerminusSocialShareModel;

public class ShareBundles {

  /**
   * The Alipay request for a text, image or web page share. Any other type calls back
   * SocialArgumentError and gives null.
   */
  public static BaseReq createReqByShareType(TerminusSocialShareModel model, ITerminusSocialCallback callback) {
    APMediaMessage message = new APMediaMessage();
    String type = model.getType();
    // Calling equals on the constant means a null type falls through to the error branch rather
    // than throwing.
    if (TerminusSocialConstants.SHARE_TYPE_TEXT.equals(type)) {
      APTextObject textObject = new APTextObject();
      textObject.text = model.getText();
      message.mediaObject = textObject;
    } else if (TerminusSocialConstants.SHARE_TYPE_IMAGE.equals(type)) {
      APImageObject imageObject = new APImageObject();
      imageObject.imageUrl = model.getImageUrl();
      message.mediaObject = imageObject;
    } else if (TerminusSocialConstants.SHARE_TYPE_WEBP.equals(type)) {
      APWebPageObject webPageObject = new APWebPageObject();
      webPageObject.webpageUrl = model.getWebpageUrl();
      message.mediaObject = webPageObject;
      message.title = model.getTitle();
      message.description = model.getText();
      message.thumbUrl = model.getThumbImageUrl();
    } else {
      callback.onError(TerminusSocialConstants.SocialErrorCode.SocialArgumentError, new Exception("share type not support: " + type));
      // A null return follows the error callback, so callers must check for null and must not
      // answer the callback again.
      return null;
    }
    SendMessageToZFB.Req req = new SendMessageToZFB.Req();
    req.message = message;
    // The id is the current time in milliseconds, so two requests built in the same millisecond
    // get the same id.
    req.transaction = String.valueOf(System.currentTimeMillis());
    return req;
  }
}
