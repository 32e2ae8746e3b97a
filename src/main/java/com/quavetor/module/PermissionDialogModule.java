/*
 * Exposes a React Native method that shows a permission explanation dialog only when it is needed
 * and reports the user's choice through a promise. The promise resolves true at once if every
 * listed permission is already granted. Otherwise it resolves true or false from the dialog's
 * agree and cancel callbacks, and it is never rejected.
 */
package com.quavetor.module;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quavetor.widget.dialog.PermissionDialog;

public class PermissionDialogModule extends ReactContextBaseJavaModule {

  public static final String NAME = "PermissionDialog";

  public PermissionDialogModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void show(ReadableArray permissions, String content, Promise promise) {
    // Set to true as soon as one permission is not yet granted; an empty array leaves it false, so
    // the promise resolves true.
    boolean anyNotGranted = false;
    for (int i = 0; i < permissions.size(); i++) {
      if (ActivityCompat.checkSelfPermission(getCurrentActivity(), permissions.getString(i)) != PackageManager.PERMISSION_GRANTED) {
        anyNotGranted = true;
        break;
      }
    }
    if (anyNotGranted) {
      PermissionDialog dialog = new PermissionDialog(getCurrentActivity(), content, new PermissionDialog.CallBack() {
        @Override
        public void agree() {
          promise.resolve(true);
        }

        @Override
        public void cancel() {
          promise.resolve(false);
        }
      });
      dialog.show();
      VdsAgent.showDialog(dialog);
    } else {
      promise.resolve(true);
    }
  }
}
