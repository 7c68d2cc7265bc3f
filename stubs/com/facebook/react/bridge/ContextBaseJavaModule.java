/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.bridge;

import android.content.Context;

public abstract class ContextBaseJavaModule extends BaseJavaModule {
  private final Context mContext;

  public ContextBaseJavaModule(Context context) {
    mContext = context;
  }

  protected final Context getContext() {
    return mContext;
  }
}
