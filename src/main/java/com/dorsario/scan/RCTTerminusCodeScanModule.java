/*
 * Exposes scanImage to React Native JavaScript. It resolves a path or URI string to a real file
 * path and hands that path, an optional type array and the promise to TaskManager.scan. It rejects
 * the promise when the input can't be resolved.
 */
package com.dorsario.scan;

import android.app.Activity;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dorsario.scan.util.TaskManager;
import com.dorsario.scan.util.Utils;

public class RCTTerminusCodeScanModule extends ReactContextBaseJavaModule {
    public RCTTerminusCodeScanModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void scanImage(final ReadableMap params, Promise promise){
        if (!params.hasKey("path")) {
            promise.reject(new Throwable("params error: path miss"));
            return;
        }
        String file = params.getString("path");
        if (file == null) {
            promise.reject(new Throwable("error: path=null!"));
            return;
        }

        // The string is parsed as a URI and resolved against the current Activity. A null result
        // rejects before any scan starts.
        Uri uri = Uri.parse(file);
        Activity activity = getCurrentActivity();
        String realPath = Utils.getRealFilePath(activity, uri);
        if (realPath == null) {
            promise.reject(new Throwable("realPath==null!"));
            return;
        }

        // When the type key is absent, null is passed. From here on the promise belongs to
        // TaskManager.scan.
        TaskManager.scan(realPath, !params.hasKey("type")
                ? null : params.getArray("type"), promise);
    }

    @Override
    public String getName() {
        return "CodeScanModule";
    }
}
