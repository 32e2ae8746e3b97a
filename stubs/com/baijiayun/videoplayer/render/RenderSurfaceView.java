/*
 * Stand-in for the player SDK's SurfaceView render. Nothing is decoded, so the surface stays as
 * the system draws it; the view sizes itself to the video and reports its surface's life.
 */
package com.baijiayun.videoplayer.render;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class RenderSurfaceView extends BaseRender {
    private final SurfaceView view;

    public RenderSurfaceView(Context context) {
        view = new SurfaceView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int[] size = measureVideo(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(size[0], size[1]);
            }
        };
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                RenderSurfaceView.this.surfaceCreated(holder.getSurface(), view.getWidth(), view.getHeight());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                RenderSurfaceView.this.surfaceChanged(holder.getSurface(), format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                RenderSurfaceView.this.surfaceDestroyed(holder.getSurface());
            }
        });
    }

    @Override
    public View getRenderView() {
        return view;
    }
}
