// Data-binding class of layout bjy_pb_dialog_video_quiz, written as the data-binding compiler would generate it.
package com.baijiayun.videoplayer.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;

import com.baijiayun.videoplayer.ui.R;

/**
 * Holds typed references to the eleven id'd views of the bjy_pb_dialog_video_quiz layout, found
 * once when the binding is built; no variables are bound, so these fields are all it offers.
 */
public class BjyPbDialogVideoQuizBinding extends NoVariableBinding {
    /**
     * Maps each view id to its slot in the bindings array; slots run from 1 to 11 because slot 0
     * belongs to the root, which mapBindings finds by its "layout/..._0" tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.video_quiz_content_container, 1);
        sViewsWithIds.put(R.id.video_quiz_type_tv, 2);
        sViewsWithIds.put(R.id.video_quiz_title_tv, 3);
        sViewsWithIds.put(R.id.video_quiz_illustration_iv, 4);
        sViewsWithIds.put(R.id.video_quiz_options_recycler, 5);
        sViewsWithIds.put(R.id.video_quiz_result_container, 6);
        sViewsWithIds.put(R.id.video_quiz_result_iv, 7);
        sViewsWithIds.put(R.id.video_quiz_result_analysis_tv, 8);
        sViewsWithIds.put(R.id.video_quiz_backoff_tip, 9);
        sViewsWithIds.put(R.id.video_quiz_skip_tv, 10);
        sViewsWithIds.put(R.id.video_quiz_confirm_tv, 11);
    }

    @NonNull
    public final ConstraintLayout videoQuizContentContainer;
    @NonNull
    public final TextView videoQuizTypeTv;
    @NonNull
    public final TextView videoQuizTitleTv;
    @NonNull
    public final ImageView videoQuizIllustrationIv;
    @NonNull
    public final RecyclerView videoQuizOptionsRecycler;
    @NonNull
    public final LinearLayout videoQuizResultContainer;
    @NonNull
    public final ImageView videoQuizResultIv;
    @NonNull
    public final TextView videoQuizResultAnalysisTv;
    @NonNull
    public final TextView videoQuizBackoffTip;
    @NonNull
    public final TextView videoQuizSkipTv;
    @NonNull
    public final TextView videoQuizConfirmTv;

    public BjyPbDialogVideoQuizBinding(Object bindingComponent, @NonNull View root) {
        // 12 is the array size: slot 0 for the root plus slots 1 to 11 from sViewsWithIds; the
        // size must be greater than the highest slot, 11.
        this(bindingComponent, root, mapBindings(null, root, 12, null, sViewsWithIds));
    }

    private BjyPbDialogVideoQuizBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each slot is cast to the type the layout must hold under that id; a view of another type
        // fails with ClassCastException.
        videoQuizContentContainer = (ConstraintLayout) bindings[1];
        videoQuizTypeTv = (TextView) bindings[2];
        videoQuizTitleTv = (TextView) bindings[3];
        videoQuizIllustrationIv = (ImageView) bindings[4];
        videoQuizOptionsRecycler = (RecyclerView) bindings[5];
        videoQuizResultContainer = (LinearLayout) bindings[6];
        videoQuizResultIv = (ImageView) bindings[7];
        videoQuizResultAnalysisTv = (TextView) bindings[8];
        videoQuizBackoffTip = (TextView) bindings[9];
        videoQuizSkipTv = (TextView) bindings[10];
        videoQuizConfirmTv = (TextView) bindings[11];
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
    }

    @NonNull
    public static BjyPbDialogVideoQuizBinding bind(@NonNull View view) {
        // Takes DataBindingUtil's default component, then goes on to the overload below.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyPbDialogVideoQuizBinding bind(@NonNull View view, Object component) {
        // Goes through DataBindingUtil and the data-binder mappers; this package's mapper checks
        // the root's tag and returns this class for this layout id, which is why the cast holds.
        return (BjyPbDialogVideoQuizBinding) bind(component, view, R.layout.bjy_pb_dialog_video_quiz);
    }
}
