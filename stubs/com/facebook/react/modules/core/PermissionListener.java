/* Stand-in for React Native (the host can't run here): only the members this project and its host call. */
package com.facebook.react.modules.core;

public interface PermissionListener {
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
