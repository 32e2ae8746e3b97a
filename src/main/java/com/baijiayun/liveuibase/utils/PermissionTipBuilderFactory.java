package com.baijiayun.liveuibase.utils;

import android.Manifest;
import android.content.Context;

import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.liveuibase.R;

/**
 * Builds the banner shown while the system asks for a permission: what is asked for and why.
 */
public class PermissionTipBuilderFactory {

    public static PermissionTipsView createPermissionTipsView(Context context, String permission) {
        boolean camera = Manifest.permission.CAMERA.equals(permission);
        return new PermissionTipsView(context,
                context.getString(camera ? R.string.gcvideo_permission_camera_title : R.string.gcvideo_permission_mic_title),
                context.getString(camera ? R.string.gcvideo_permission_camera_content : R.string.gcvideo_permission_mic_content));
    }
}
