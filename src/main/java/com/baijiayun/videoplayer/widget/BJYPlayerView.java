/*
 * Hosts a video render view and an optional watermark overlay inside a FrameLayout and connects
 * the render's surface to a player. Render type and aspect ratio come from XML attributes, but
 * they take effect only once setVideoPlayer runs init, which builds the render and applies the
 * ratio. The render callback stores the surface holder and binds it to the player when the surface
 * is created, and clears it when the surface is destroyed. Video size and sample aspect ratio from
 * onVideoSizeChange are cached in fields, so a newly built render or watermark starts from the
 * latest values.
 */
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.core.R;
import com.baijiayun.videoplayer.listeners.OnVideoSizeChangedListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.WatermarkView;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.render.IRender;
import com.baijiayun.videoplayer.render.RenderSurfaceView;
import com.baijiayun.videoplayer.render.RenderTextureView;

public class BJYPlayerView extends FrameLayout {
    private static final String TAG = "BJYPlayerView";

    private IPlayer internalPlayer;
    private IRender.IRenderHolder mRenderHolder;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private IRender mRender;
    private int mRenderType;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoWidth;
    private int mVideoHeight;

    private int mAspectRatio;
    private WatermarkView watermarkView;

    public BJYPlayerView(Context context) {
        this(context, null);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BJYPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These defaults apply when the attributes are absent: render type 1 builds a
        // RenderSurfaceView, and the aspect ratio is stored as an AspectRatio ordinal.
        mRenderType = 1;
        mAspectRatio = AspectRatio.AspectRatio_16_9.ordinal();

        // Attributes are only read here; nothing is built until setVideoPlayer calls init.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BJVideoView, 0, 0);
        if (ta.hasValue(R.styleable.BJVideoView_bjy_aspect_ratio)) {
            mAspectRatio = ta.getInt(R.styleable.BJVideoView_bjy_aspect_ratio, AspectRatio.AspectRatio_16_9.ordinal());
        }
        if (ta.hasValue(R.styleable.BJVideoView_bjy_render_type)) {
            mRenderType = ta.getInt(R.styleable.BJVideoView_bjy_render_type, 1);
        }
        ta.recycle();
    }

    private void init() {
        setRenderType(mRenderType);
        // The stored ordinal is mapped back through AspectRatio.values(), so the attribute must be
        // a valid ordinal of that enum.
        setAspectRatio(AspectRatio.values()[mAspectRatio]);
    }

    /**
     * 设置播放器
     */
    public void setVideoPlayer(IPlayer player) {
        // The player must be set before any render is built, because setRenderType calls
        // setSurface on it.
        this.internalPlayer = player;
        init();
    }

    /**
     * 绑定render到播放器
     */
    public void bindRender() {
        // Does nothing while no surface holder exists, for example before onSurfaceCreated or
        // after onSurfaceDestroy.
        bindRenderHolder(mRenderHolder);
    }

    private void bindRenderHolder(IRender.IRenderHolder renderHolder) {
        if (renderHolder != null) {
            renderHolder.bindPlayer(internalPlayer);
        }
    }

    public void setRenderType(int type) {
        setRenderType(type, false);
    }

    public void setRenderType(int type, boolean forceUpdate) {
        boolean needUpdate = (mRenderType != type);
        // A new render is built when the type changes, when none exists yet, or when forced, so
        // calling setRenderType(1) twice builds only once.
        if (needUpdate || mRender == null || forceUpdate) {
            releaseRender();

            mRenderType = type;

            // Type 0 builds a texture-based render and type 1 a surface-based one.
            switch (type) {
                case 0:
                    mRender = new RenderTextureView(getContext());
                    break;
                case 1:
                    mRender = new RenderSurfaceView(getContext());
                    break;
            }
            // The old holder belonged to the released render, so it is cleared and the player's
            // surface is detached until the new render reports onSurfaceCreated.
            mRenderHolder = null;
            if (internalPlayer != null) {
                internalPlayer.setSurface(null);
            }
            mRender.setRenderCallback(mRenderCallback);
            // The cached video size and sample aspect ratio are pushed so the new render sizes
            // itself before the next size event arrives.
            mRender.updateVideoSize(mVideoWidth, mVideoHeight);
            mRender.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
            // Clearing the children also removes the watermark, which is why it is added back
            // afterwards, above the render view.
            removeAllViews();
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            addView(mRender.getRenderView(), lp);

            if (watermarkView != null) {
                watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
                watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                // Here the watermark uses fit-parent regardless of the ratio last passed to
                // setAspectRatio.
                watermarkView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
                watermarkView.update();
                addView(watermarkView);
            }
        }
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    private void releaseRender() {
        if (mRender != null) {
            mRender.release();
            mRender = null;
        }
    }

    /**
     * Assigned during field initialization, before the constructor body runs, so it exists before
     * any render is built.
     */
    private IRender.IRenderCallback mRenderCallback = new IRender.IRenderCallback() {
        @Override
        public void onSurfaceChanged(IRender.IRenderHolder holder, int format, int width, int height) {
            if (watermarkView != null) {
                // The watermark is recomputed from the new surface size together with the cached
                // video size.
                watermarkView.setSurfaceSize(width, height);
                watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
                watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                watermarkView.update();
            }

            if (videoSizeChangedListener != null) {
                // The listener receives the surface's width and height, not the video's.
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceCreated(IRender.IRenderHolder holder, int width, int height) {
            BJLog.d(TAG, "onSurfaceCreated : width = " + width + ", height = " + height);
            // Keeping the holder lets bindRender rebind it later, and binding right away attaches
            // the new surface to the player.
            mRenderHolder = holder;
            bindRenderHolder(mRenderHolder);

            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);

            }
        }

        @Override
        public void onSurfaceDestroy(IRender.IRenderHolder holder) {
            BJLog.d(TAG, "onSurfaceDestroy...");
            // Without a holder, bindRender does nothing until a new surface is created.
            mRenderHolder = null;
        }
    };

    public void onVideoSizeChange(int width, int height, int sarNum, int sarDen) {
        // Values are cached even when no render exists, so a later setRenderType or showWaterMark
        // starts from them.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        if (mRender != null) {
            mRender.updateVideoSize(width, height);
            mRender.setVideoSampleAspectRatio(sarNum, sarDen);
        }

        if (watermarkView != null) {
            watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
            watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
            watermarkView.update();
        }
    }

    /**
     * Affects only the current render and watermark; a render rebuilt later by setRenderType does
     * not get this ratio.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        if (mRender != null) {
            mRender.updateAspectRatio(aspectRatio);
        }
        if (watermarkView != null) {
            watermarkView.setAspectRatio(aspectRatio);
        }
    }

    public void setOnVideoSizeListener(OnVideoSizeChangedListener videoSizeListener) {
        videoSizeChangedListener = videoSizeListener;
    }

    public void showWaterMark(VideoItem.WaterMark waterMark) {
        // A watermark is shown only when url and pos are both non-empty and pos is not "0";
        // otherwise any existing one is detached and discarded.
        if (waterMark != null && !TextUtils.isEmpty(waterMark.url) && !TextUtils.isEmpty(waterMark.pos) && !"0".equals(waterMark.pos)) {
            if (watermarkView == null) {
                watermarkView = new WatermarkView(getContext());
            } else {
                // An existing watermark is detached first, because adding a view that already has
                // a parent throws.
                removeView(watermarkView);
            }
            watermarkView.setWaterMark(waterMark);
            // Before layout, getWidth and getHeight are 0; the next onSurfaceChanged then supplies
            // the real surface size.
            watermarkView.setSurfaceSize(getWidth(), getHeight());
            watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
            watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
            watermarkView.update();
            addView(watermarkView);
        } else {
            if (watermarkView != null) {
                if (this == watermarkView.getParent()) {
                    removeView(watermarkView);
                }
                watermarkView = null;
            }
        }
    }
}
