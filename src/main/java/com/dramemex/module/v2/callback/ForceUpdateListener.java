package com.dramemex.module.v2.callback;

/**
 * Called when the user turns down an update that must be taken.
 */
public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
