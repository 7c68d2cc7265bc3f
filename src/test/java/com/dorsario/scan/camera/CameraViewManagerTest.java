/*
 * Checks that the scan package creates its two native modules in a fixed order with the expected
 * names. It also checks that the camera view made by the package's first view manager starts a
 * camera preview once attached to the activity's content root, and releases that camera when
 * removed.
 */
package com.dorsario.scan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorsario.scan.RCTTerminusCodeScanPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewManagerTest {

  @Test
  public void packageRegistersModulesAndCameraViewThatHoldsCameraWhileAttached() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    ReactActivity activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    context.onHostResume(activity);
    RCTTerminusCodeScanPackage scanPackage = new RCTTerminusCodeScanPackage();
    List<NativeModule> modules = scanPackage.createNativeModules(context);
    assertEquals("CodeScanModule", modules.get(0).getName());
    assertEquals("CameraModule", modules.get(1).getName());
    ViewManager manager = scanPackage.createViewManagers(context).get(0);
    // The view gets a themed context that wraps the same React context and activity.
    CameraViewManager.CameraView view = (CameraViewManager.CameraView) manager.createView(new ThemedReactContext(context, activity));
    ViewGroup root = activity.findViewById(android.R.id.content);
    root.addView(view);
    // Draining the main looper lets work posted during attachment run before the camera is
    // inspected.
    shadowOf(Looper.getMainLooper()).idle();
    // The camera is read while the view is attached, so the same object can be checked for release
    // after removal.
    Camera camera = view.camera;
    assertTrue(shadowOf(camera).isPreviewing());
    root.removeView(view);
    assertTrue(shadowOf(camera).isReleased());
  }
}
