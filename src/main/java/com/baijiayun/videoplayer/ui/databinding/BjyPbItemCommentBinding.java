// Data-binding class of layout bjy_pb_item_comment, written as the data-binding compiler would generate it.
package com.baijiayun.videoplayer.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.baijiayun.videoplayer.ui.R;

/**
 * Typed references to the five id'd views of the bjy_pb_item_comment layout, looked up once when
 * the binding is made.
 */
public class BjyPbItemCommentBinding extends NoVariableBinding {
    /**
     * This id-to-slot map is shared by all instances; slots start at 1 because slot 0 holds the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.item_comment_avatar_iv, 1);
        sViewsWithIds.put(R.id.item_comment_content_tv, 2);
        sViewsWithIds.put(R.id.item_comment_time_tv, 3);
        sViewsWithIds.put(R.id.item_comment_delete_iv, 4);
        sViewsWithIds.put(R.id.item_comment_like_iv, 5);
    }

    @NonNull
    public final ImageView itemCommentAvatarIv;
    @NonNull
    public final TextView itemCommentContentTv;
    @NonNull
    public final TextView itemCommentTimeTv;
    @NonNull
    public final ImageView itemCommentDeleteIv;
    @NonNull
    public final ImageView itemCommentLikeIv;

    public BjyPbItemCommentBinding(Object bindingComponent, @NonNull View root) {
        // Array size 6: the root at slot 0 plus five mapped views; the size must be greater than
        // the highest slot, 5.
        this(bindingComponent, root, mapBindings(null, root, 6, null, sViewsWithIds));
    }

    private BjyPbItemCommentBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // A view of another type under a mapped id fails the cast with ClassCastException.
        itemCommentAvatarIv = (ImageView) bindings[1];
        itemCommentContentTv = (TextView) bindings[2];
        itemCommentTimeTv = (TextView) bindings[3];
        itemCommentDeleteIv = (ImageView) bindings[4];
        itemCommentLikeIv = (ImageView) bindings[5];
        // Records the binding on the root view.
        setRootTag(root);
    }

    @NonNull
    public static BjyPbItemCommentBinding bind(@NonNull View view) {
        // Passes the default component from DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyPbItemCommentBinding bind(@NonNull View view, Object component) {
        // Goes through DataBindingUtil and the package mapper, which throws when the root lacks
        // its "layout/..._0" tag or carries a different one.
        return (BjyPbItemCommentBinding) bind(component, view, R.layout.bjy_pb_item_comment);
    }
}
