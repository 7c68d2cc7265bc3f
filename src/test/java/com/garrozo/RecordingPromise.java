/*
 * Stands in for a React Native promise in tests. resolve or either reject records the outcome and
 * sets settled. await checks up to 200 times, running queued main-looper tasks and sleeping 25 ms
 * between checks, so it sleeps at most about five seconds and then returns even if nothing
 * settled. Callers must check settled themselves.
 */
package com.garrozo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;

/** Keeps how a promise settled; await idles the main looper until it does or time runs out. */
public class RecordingPromise implements Promise {
  /**
   * Volatile so that a settle made on another thread, such as a decoding executor, is seen by the
   * test thread's loop in await.
   */
  public volatile boolean settled;
  public Object value;
  public String code;
  public String message;

  public RecordingPromise await() throws InterruptedException {
    for (int i = 0; i < 200 && !settled; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!settled) {
        Thread.sleep(25);
      }
    }
    return this;
  }

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled = true;
  }

  @Override
  public void reject(String code, String message) {
    this.code = code;
    this.message = message;
    settled = true;
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage());
  }

  @Override
  public void reject(Throwable throwable) {
    reject(null, throwable);
  }
}
