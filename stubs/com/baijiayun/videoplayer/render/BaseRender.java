/*
 * Part of the player SDK stand-in: what both renders share. The render's view sizes itself with
 * measure(), and the surface's life is reported to the render callback.
 */
package com.baijiayun.videoplayer.render;

import android.view.Surface;
import android.view.View;

abstract class BaseRender implements IRender {
    private final MeasureHelper measureHelper = new MeasureHelper();
    private IRenderCallback renderCallback;

    /**
     * Size for the view's onMeasure: {width, height}.
     */
    int[] measureVideo(int widthMeasureSpec, int heightMeasureSpec) {
        return measureHelper.measure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    void surfaceCreated(Surface surface, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(holder(surface), width, height);
        }
    }

    void surfaceChanged(Surface surface, int format, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(holder(surface), format, width, height);
        }
    }

    void surfaceDestroyed(Surface surface) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroy(holder(surface));
        }
    }

    private static IRenderHolder holder(Surface surface) {
        return player -> {
            if (player != null) {
                player.setSurface(surface);
            }
        };
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        renderCallback = callback;
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        getRenderView().requestLayout();
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
        getRenderView().requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measureHelper.setSampleAspectRatio(videoSarNum, videoSarDen);
        getRenderView().requestLayout();
    }

    @Override
    public void release() {
        renderCallback = null;
    }
}
