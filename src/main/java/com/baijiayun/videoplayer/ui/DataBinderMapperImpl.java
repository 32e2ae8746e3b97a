/*
 * The data-binding mapper of this package, as the data-binding compiler would generate it: maps
 * each layout of the package that has a binding class to that class, checking the root tag the
 * layout carries.
 */
package com.baijiayun.videoplayer.ui;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.videoplayer.ui.databinding.BjyPbDialogVideoQuizBinding;
import com.baijiayun.videoplayer.ui.databinding.BjyPbDialogVideoQuizOptionsBinding;
import com.baijiayun.videoplayer.ui.databinding.BjyPbItemCommentBinding;
import com.baijiayun.videoplayer.ui.databinding.BjyPbLayoutPipBinding;

/**
 * Resolves the four layouts of this package to their binding classes. A layout's position in
 * LAYOUTS is also its position in TAGS and its case in getDataBinder's switch, so all three must
 * keep one order.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int[] LAYOUTS = {R.layout.bjy_pb_dialog_video_quiz, R.layout.bjy_pb_dialog_video_quiz_options,
            R.layout.bjy_pb_item_comment, R.layout.bjy_pb_layout_pip};
    /**
     * Each tag is "layout/" plus the layout name plus "_0", which is the tag the root view of that
     * layout carries.
     */
    private static final String[] TAGS = {"layout/bjy_pb_dialog_video_quiz_0", "layout/bjy_pb_dialog_video_quiz_options_0",
            "layout/bjy_pb_item_comment_0", "layout/bjy_pb_layout_pip_0"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Finds the layout's index; an unknown layoutId falls through to null.
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (LAYOUTS[i] != layoutId) {
                continue;
            }
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (!TAGS[i].equals(tag)) {
                // substring(7) drops the seven characters of "layout/", so the message names, for
                // example, bjy_pb_item_comment_0.
                throw new IllegalArgumentException("The tag for " + TAGS[i].substring(7) + " is invalid. Received: " + tag);
            }
            switch (i) {
                case 0:
                    return new BjyPbDialogVideoQuizBinding(component, view);
                case 1:
                    return new BjyPbDialogVideoQuizOptionsBinding(component, view);
                case 2:
                    return new BjyPbItemCommentBinding(component, view);
                // default covers index 3, bjy_pb_layout_pip.
                default:
                    return new BjyPbLayoutPipBinding(component, view);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Binding from several root views is not mapped; every call returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverses getDataBinder's lookup, from tag to layout id, and returns 0 when no tag
        // matches.
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, "_all"; any other id gives null.
        return localId == 0 ? "_all" : null;
    }
}
