/*
 * Stand-in for the player SDK's render contract: a view that sizes itself to the video and
 * reports its drawing surface through IRenderCallback; the holder binds that surface to a player.
 */
package com.baijiayun.videoplayer.render;

import android.view.View;

import com.baijiayun.videoplayer.player.IPlayer;

public interface IRender {
    void setRenderCallback(IRenderCallback callback);

    void updateAspectRatio(AspectRatio aspectRatio);

    void updateVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    View getRenderView();

    void release();

    interface IRenderHolder {
        void bindPlayer(IPlayer player);
    }

    interface IRenderCallback {
        void onSurfaceCreated(IRenderHolder holder, int width, int height);

        void onSurfaceChanged(IRenderHolder holder, int format, int width, int height);

        void onSurfaceDestroy(IRenderHolder holder);
    }
}
