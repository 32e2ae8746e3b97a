/*
 * Runs a key frame side panel for the player, shown only in landscape: a bookmark tab slides the
 * panel in and out, and the list seeks playback when an item is picked. Key frame data arrives
 * through a custom event carrying a KeyFrameModel, which builds the adapter on demand; player and
 * component events then pass an int to that adapter. Open and close animations are built after
 * layout, because they move the whole view by the container's measured width. The click handler
 * and the animator listeners share isOpened and isAnimating. A picked item stores a target second
 * and posts a delayed runnable, so only the last pick in a 300 ms window reaches requestSeek.
 */
package com.baijiayun.videoplayer.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameBean;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.event.UIEventKey;
import com.baijiayun.videoplayer.ui.widget.adapter.BaseAdapter;
import com.baijiayun.videoplayer.ui.widget.adapter.KeyFrameAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class KeyFrameComponent extends BaseComponent {
    private ImageView bookmarkIv;
    private FrameLayout recyclerContainer;
    private RecyclerView keyframeRecycler;
    private BaseAdapter<?> adapter;

    private Drawable leftIcon;
    private Drawable rightIcon;
    /**
     * Starts true, so the panel begins open and the tab shows rightIcon.
     */
    private boolean isOpened = true;
    /**
     * Set in both animators' onAnimationStart and cleared in onAnimationEnd; while it is set, taps
     * on the tab are ignored.
     */
    private boolean isAnimating;
    /**
     * Both sets stay null until initAnimation runs after the first layout that follows a visible
     * updateShowState.
     */
    private AnimatorSet openAnimatorSet;
    private AnimatorSet closeAnimatorSet;

    public KeyFrameComponent(Context context, boolean isLandscape) {
        super(context);
        this.isLandscape = isLandscape;
        initBookMarkDrawable(context);
        initView(context);
    }

    private void initBookMarkDrawable(Context context) {
        leftIcon = ContextCompat.getDrawable(context, R.drawable.bjy_pb_icon_player_back);
        Matrix matrix = new Matrix();
        // The 180-degree turn makes rightIcon a mirrored copy of the back icon, so the tab arrow
        // points the other way while the panel is open.
        matrix.postRotate(180);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bjy_pb_icon_player_back);
        rightIcon = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap, 0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight(), matrix, true));
    }

    private void initView(Context context) {
        bookmarkIv = findViewById(R.id.keyframe_bookmark);
        recyclerContainer = findViewById(R.id.keyframe_recycler_container);
        keyframeRecycler = findViewById(R.id.keyframe_recycler);
        keyframeRecycler.setLayoutManager(new LinearLayoutManager(context));
        int radii = UtilsKt.getDp(4);
        bookmarkIv.setBackground(new DrawableBuilder()
                .solidColor(Color.parseColor("#cc313847"))
                .cornerRadii(radii, 0, 0, radii)
                .build());
        // The tab icon has to match the starting isOpened value, because only the animation end
        // callbacks change it afterwards.
        if (isOpened) {
            bookmarkIv.setImageDrawable(rightIcon);
        } else {
            bookmarkIv.setImageDrawable(leftIcon);
        }
        recyclerContainer.setBackgroundColor(Color.parseColor("#cc313847"));
        bookmarkIv.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if (isAnimating) {
                return;
            }
            // The view is reset to the fully open offset before closing, so a close that follows a
            // cancelled open always runs the full 0-to-width path.
            if (isOpened){
                openAnimatorSet.cancel();
                getView().setTranslationX(0);
                closeAnimatorSet.start();;
            }else {
                closeAnimatorSet.cancel();
                // The view is placed at the fully hidden offset first, so the open run starts from
                // the same point the close run ended at.
                getView().setTranslationX(recyclerContainer.getWidth());
                openAnimatorSet.start();
            }
        });
        updateShowState(true);
    }

    /**
     * The view becomes visible only when it is landscape and show is true; any other pair sets it
     * to GONE.
     */
    private void updateShowState(boolean show) {
        if (isLandscape && show) {
            View view = getView();
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            if (openAnimatorSet == null || closeAnimatorSet == null) {
                // the container width is only known after layout
                recyclerContainer.post(this::initAnimation);
            }
        } else {
            View view = getView();
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    private void initAnimation(){
        isAnimating = false;
        closeAnimatorSet = new AnimatorSet();
        // For example, a 240 px container gives a close run from translationX 0 to 240 and an open
        // run from 240 back to 0, each lasting 300 ms.
        int width = recyclerContainer.getMeasuredWidth();
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(getView(),"translationX",0, width);
        closeAnimatorSet.setDuration(300).play(closeAnimator);
        closeAnimatorSet.setInterpolator(new LinearInterpolator());
        closeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                recyclerContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(recyclerContainer, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the container's layout space, so its width stays valid for the
                // next open.
                recyclerContainer.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(recyclerContainer, View.INVISIBLE);
                bookmarkIv.setImageDrawable(leftIcon);
                isAnimating = false;
                isOpened = false;
            }
        });

        openAnimatorSet = new AnimatorSet();
        ObjectAnimator openAnimator = ObjectAnimator.ofFloat(getView(),"translationX",width, 0);
        openAnimatorSet.setDuration(300).play(openAnimator);
        openAnimatorSet.setInterpolator(new LinearInterpolator());
        openAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                recyclerContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(recyclerContainer, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is left visible here, since onAnimationStart already showed it.
                bookmarkIv.setImageDrawable(rightIcon);
                isAnimating = false;
                isOpened = true;
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        switch (eventCode) {
            // The adapter is null until key frames have arrived, so these updates are dropped
            // before that.
            case UIEventKey.PLAYER_EVENT_ON_TIMER_UPDATE:
                if (adapter != null) {
                    adapter.update(bundle.getInt("int_data"));
                }
                break;
        }
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        switch (eventCode) {
            case UIEventKey.CODE_SEEK_PROGRESS:
                if (adapter != null) {
                    adapter.update(bundle.getInt("int_data"));
                }
                break;
            // There is no break, so control falls into default, which only breaks.
            case UIEventKey.CODE_CONTROLLER_SHOW:
                updateShowState(bundle.getBoolean("bool_data"));
            default:
                break;
        }
    }

    @Override
    public void onCustomEvent(int eventCode, Bundle data) {
        super.onCustomEvent(eventCode, data);
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_KEY_FRAME:
                // This must run first: it makes sure the recycler has an adapter before the list
                // is applied. The view is then hidden only when the model holds no list.
                updateAdapter(eventCode);
                List<? extends KeyFrameBean> keyFrames = getList(eventCode, data);
                if (keyframeRecycler.getAdapter() != null && keyFrames != null) {
                    adapter.setData(keyFrames);
                } else {
                    View view = getView();
                    view.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(view, View.GONE);
                }
                break;
            case UIEventKey.CUSTOM_CODE_SHOW_KEY_FRAME:
                updateShowState(true);
                break;
            default:
                break;
        }
    }

    private void updateAdapter(int eventCode) {
        // A new KeyFrameAdapter is made only when the recycler has none or holds another adapter
        // type. Later key frame events reuse it, and setData replaces its data.
        if (eventCode == UIEventKey.CUSTOM_CODE_KEY_FRAME) {
            BaseAdapter currentAdapter = (BaseAdapter) keyframeRecycler.getAdapter();
            if (currentAdapter == null || currentAdapter.getClass() != KeyFrameAdapter.class) {
                KeyFrameAdapter keyFrameAdapter = new KeyFrameAdapter(getContext(), getStateGetter().getDuration(),
                        info -> {
                            // The offset is turned into whole seconds, rounded up. For example,
                            // "00:01:05" gives 65000 ms and then 65.
                            mSeekProgress = (int) Math.ceil((double) timeToMillis(info.timeOffset) / 1000);
                            // debounce repeated selections before seeking
                            keyframeRecycler.removeCallbacks(mSeekEventRunnable);
                            keyframeRecycler.postDelayed(mSeekEventRunnable, 300);
                            return null;
                        });
                keyframeRecycler.setAdapter(keyFrameAdapter);
                keyFrameAdapter.bindRecycler(keyframeRecycler);
                adapter = keyFrameAdapter;
            }
        }
    }

    /**
     * Expects at least three colon-separated numeric fields as hours, minutes and seconds. Fewer
     * fields throw ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException. For example, "01:02:03" gives 3600000 + 120000 + 3000 = 3723000.
     */
    public long timeToMillis(String time) {
        String[] split = time.split(":");
        return Integer.parseInt(split[0]) * 60 * 60 * 1000L + Integer.parseInt(split[1]) * 60 * 1000L + Integer.parseInt(split[2]) * 1000L;
    }

    private List<? extends KeyFrameBean> getList(int eventCode, Bundle data) {
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_KEY_FRAME:
                // Only the key frame event carries a KeyFrameModel under this key. Every other
                // code yields null, which the caller treats as no data.
                return ((KeyFrameModel) data.getSerializable("key_frame_model")).list;
            default:
                return null;
        }
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return View.inflate(context, R.layout.bjy_pb_layout_keyframe_component, null);
    }

    @Override
    protected void setKey() {
        key = "keyframe_sign_component";
    }

    /**
     * -1 means no item has been picked yet, so the runnable does nothing until a selection sets a
     * value of 0 or more.
     */
    private int mSeekProgress = -1;
    private Runnable mSeekEventRunnable = () -> {
        if (mSeekProgress < 0) {
            return;
        }
        // The seek target is sent in whole seconds under the same "int_data" key that the incoming
        // update events use.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", mSeekProgress);
        requestSeek(bundle);
    };
}
