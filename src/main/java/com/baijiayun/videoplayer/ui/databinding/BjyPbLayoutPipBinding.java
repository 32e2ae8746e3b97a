// Data-binding class of layout bjy_pb_layout_pip, written as the data-binding compiler would generate it.
package com.baijiayun.videoplayer.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.baijiayun.videoplayer.ui.R;

/**
 * Typed references to the five id'd views of the bjy_pb_layout_pip layout: a video container,
 * three image views and a seek bar.
 */
public class BjyPbLayoutPipBinding extends NoVariableBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 5 follow declaration order, and the same numbers index the bindings array in
        // the private constructor.
        sViewsWithIds.put(R.id.video_container, 1);
        sViewsWithIds.put(R.id.back_iv, 2);
        sViewsWithIds.put(R.id.close_iv, 3);
        sViewsWithIds.put(R.id.play_iv, 4);
        sViewsWithIds.put(R.id.player_seek_bar, 5);
    }

    @NonNull
    public final FrameLayout videoContainer;
    @NonNull
    public final ImageView backIv;
    @NonNull
    public final ImageView closeIv;
    @NonNull
    public final ImageView playIv;
    @NonNull
    public final SeekBar playerSeekBar;

    public BjyPbLayoutPipBinding(Object bindingComponent, @NonNull View root) {
        // Array size 6 covers the root at slot 0 and slots 1 to 5.
        this(bindingComponent, root, mapBindings(null, root, 6, null, sViewsWithIds));
    }

    private BjyPbLayoutPipBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The cast to FrameLayout requires the view under video_container to be one or a subclass
        // of it; otherwise it throws ClassCastException.
        videoContainer = (FrameLayout) bindings[1];
        backIv = (ImageView) bindings[2];
        closeIv = (ImageView) bindings[3];
        playIv = (ImageView) bindings[4];
        playerSeekBar = (SeekBar) bindings[5];
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
    }

    @NonNull
    public static BjyPbLayoutPipBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyPbLayoutPipBinding bind(@NonNull View view, Object component) {
        // Built by the package mapper after it checks the root's tag; a root with no tag throws
        // RuntimeException.
        return (BjyPbLayoutPipBinding) bind(component, view, R.layout.bjy_pb_layout_pip);
    }
}
