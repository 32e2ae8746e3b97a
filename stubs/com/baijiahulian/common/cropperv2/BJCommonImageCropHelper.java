/*
 * Stand-in for the BJY image picker and cropper. The picker is a host part: this stand-in asks the
 * system for images ("image/*" content) through the Activity's ActivityResultRegistry and hands the
 * result to the callback. A single picked image that is not a file is copied into the app's cache
 * so the caller gets a file path. No cropping is done (callers ask for PhotoCropType.None).
 */
package com.baijiahulian.common.cropperv2;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.baijiahulian.common.cropperv2.model.PhotoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BJCommonImageCropHelper {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private BJCommonImageCropHelper() {
    }

    public enum PhotoCropType {
        None
    }

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(List<PhotoInfo> pathList);

        void onHandlerFailure(String errorMsg);
    }

    public interface OnResultCallbackListMultiV2 {
        void onResult(ArrayList<Uri> result);

        void onCancel();

        void onError(Throwable e);
    }

    public static void openImageSingleAblum(Context context, PhotoCropType cropType, ThemeConfig theme,
                                            OnHandlerResultCallback callback) {
        launch(context, new ActivityResultContracts.GetContent(), uri -> {
            if (uri == null) return;
            try {
                callback.onHandlerSuccess(Collections.singletonList(new PhotoInfo(toFilePath(context, uri))));
            } catch (IOException e) {
                callback.onHandlerFailure(e.getMessage());
            }
        });
    }

    public static void openImageMulti(Context context, int maxCount, ThemeConfig theme,
                                      OnResultCallbackListMultiV2 callback) {
        launch(context, new ActivityResultContracts.GetMultipleContents(), uris -> {
            if (uris == null || uris.isEmpty()) {
                callback.onCancel();
            } else {
                callback.onResult(new ArrayList<>(uris.subList(0, Math.min(uris.size(), Math.max(maxCount, 0)))));
            }
        });
    }

    private static <O> void launch(Context context, ActivityResultContract<String, O> contract, ActivityResultCallback<O> callback) {
        while (!(context instanceof ComponentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> launcher = ((ComponentActivity) context).getActivityResultRegistry().register(
                "BJCommonImageCropHelper#" + NEXT_KEY.getAndIncrement(), contract, result -> {
                    holder[0].unregister();
                    callback.onActivityResult(result);
                });
        holder[0] = launcher;
        launcher.launch("image/*");
    }

    private static String toFilePath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }
}
