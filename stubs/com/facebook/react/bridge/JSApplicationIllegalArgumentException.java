/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {
  public JSApplicationIllegalArgumentException(String detailMessage) {
    super(detailMessage);
  }
}
