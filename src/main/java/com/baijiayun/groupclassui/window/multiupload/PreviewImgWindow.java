/*
 * Shows one image loaded by Glide from a path given at construction or through setImgPath. The
 * close button sends an empty path on the same image-preview router subject that MultiUploadWindow
 * uses to request a preview.
 */
package com.baijiayun.groupclassui.window.multiupload;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PreviewImgWindow extends InteractiveBaseWindow {

    public PreviewImgWindow(Context context, String imgPath) {
        super(context);
        $.id(R.id.iv_close).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayImgPreview).onNext("");
        });
        Glide.with(context).load(imgPath).into((ImageView) $.id(R.id.iv).view());
    }

    /**
     * Reuses the open window for another image instead of building a new one.
     */
    public void setImgPath(String imgPath) {
        Glide.with(context).load(imgPath).into((ImageView) $.id(R.id.iv).view());
    }

    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.bjysc_window_img_preview, null);
    }
}
