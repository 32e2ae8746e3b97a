/*
 * Stand-in for the BJY common library's AppPermissions: asks the Activity for runtime permissions
 * through its ActivityResultRegistry and emits once whether all of them were granted. Permissions
 * already held are answered at once without asking. A PermissionTipsView, when given, is shown at
 * the top of the screen while the request is open.
 */
package com.baijiahulian.common.permission;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public class AppPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final ComponentActivity activity;

    private AppPermissions(Activity activity) {
        this.activity = (ComponentActivity) activity;
    }

    public static AppPermissions newPermissions(Activity activity) {
        return new AppPermissions(activity);
    }

    public Observable<Boolean> request(String... permissions) {
        return request(null, permissions);
    }

    public Observable<Boolean> request(PermissionTipsView tips, String... permissions) {
        return Observable.create(emitter -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (tips != null && content != null && tips.getParent() == null) content.addView(tips);
            ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                    "AppPermissions#" + NEXT_KEY.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        boolean granted = true;
                        for (String permission : permissions) {
                            granted &= Boolean.TRUE.equals(result.get(permission));
                        }
                        emitter.onNext(granted);
                        emitter.onComplete();
                    });
            emitter.setCancellable(() -> {
                launcher.unregister();
                if (tips != null && tips.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tips.getParent()).removeView(tips);
                }
            });
            launcher.launch(permissions);
        });
    }
}
