// Data-binding class of layout bjy_pb_dialog_video_quiz_options, written as the data-binding compiler would generate it.
package com.baijiayun.videoplayer.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.baijiayun.videoplayer.ui.R;

/**
 * Typed references to the three id'd views of one bjy_pb_dialog_video_quiz_options layout, found
 * once at construction.
 */
public class BjyPbDialogVideoQuizOptionsBinding extends NoVariableBinding {
    /**
     * The id-to-slot map is shared by all instances and filled once in the static block.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.alphabetic_options, 1);
        sViewsWithIds.put(R.id.options_content, 2);
        sViewsWithIds.put(R.id.item_selected_iv, 3);
    }

    @NonNull
    public final TextView alphabeticOptions;
    @NonNull
    public final TextView optionsContent;
    @NonNull
    public final ImageView itemSelectedIv;

    public BjyPbDialogVideoQuizOptionsBinding(Object bindingComponent, @NonNull View root) {
        // Array size 4: slot 0 for the tagged root, and slots 1 to 3 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(null, root, 4, null, sViewsWithIds));
    }

    private BjyPbDialogVideoQuizOptionsBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast needs the layout to hold a view of this type under the mapped id; otherwise it
        // throws ClassCastException.
        alphabeticOptions = (TextView) bindings[1];
        optionsContent = (TextView) bindings[2];
        itemSelectedIv = (ImageView) bindings[3];
        // Ties this binding to its root view.
        setRootTag(root);
    }

    @NonNull
    public static BjyPbDialogVideoQuizOptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyPbDialogVideoQuizOptionsBinding bind(@NonNull View view, Object component) {
        // Resolved through DataBindingUtil and the package mapper, which rejects a root that lacks
        // the "layout/bjy_pb_dialog_video_quiz_options_0" tag.
        return (BjyPbDialogVideoQuizOptionsBinding) bind(component, view, R.layout.bjy_pb_dialog_video_quiz_options);
    }
}
