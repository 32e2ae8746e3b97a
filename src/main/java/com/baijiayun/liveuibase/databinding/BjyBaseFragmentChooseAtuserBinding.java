// Data-binding class of layout bjy_base_fragment_choose_atuser, written as the data-binding compiler would generate it.
package com.baijiayun.liveuibase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.liveuibase.R;
import com.baijiayun.videoplayer.ui.databinding.NoVariableBinding;

/**
 * Typed fields for the seven views with ids in layout bjy_base_fragment_choose_atuser, filled once
 * when the binding is built.
 */
public class BjyBaseFragmentChooseAtuserBinding extends NoVariableBinding {
    /**
     * Maps each view id to its slot in the array mapBindings fills; the slots run from 1 to 7.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title_container, 1);
        sViewsWithIds.put(R.id.dialog_title_tv, 2);
        sViewsWithIds.put(R.id.dialog_close_container, 3);
        sViewsWithIds.put(R.id.user_search_container, 4);
        sViewsWithIds.put(R.id.user_search_et, 5);
        sViewsWithIds.put(R.id.close_iv, 6);
        sViewsWithIds.put(R.id.recycler_view, 7);
    }

    @NonNull
    public final RelativeLayout titleContainer;
    @NonNull
    public final TextView dialogTitleTv;
    @NonNull
    public final FrameLayout dialogCloseContainer;
    @NonNull
    public final LinearLayout userSearchContainer;
    @NonNull
    public final EditText userSearchEt;
    @NonNull
    public final ImageView closeIv;
    @NonNull
    public final RecyclerView recyclerView;

    public BjyBaseFragmentChooseAtuserBinding(Object bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and puts each view whose id is in sViewsWithIds at
        // its slot; 8 is the array size, one more than the highest slot.
        this(bindingComponent, root, mapBindings(null, root, 8, null, sViewsWithIds));
    }

    private BjyBaseFragmentChooseAtuserBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast must match the view's type in the layout, or construction fails with
        // ClassCastException.
        titleContainer = (RelativeLayout) bindings[1];
        dialogTitleTv = (TextView) bindings[2];
        dialogCloseContainer = (FrameLayout) bindings[3];
        userSearchContainer = (LinearLayout) bindings[4];
        userSearchEt = (EditText) bindings[5];
        closeIv = (ImageView) bindings[6];
        recyclerView = (RecyclerView) bindings[7];
        // Tags the root with this binding so DataBindingUtil can find it again from the view.
        setRootTag(root);
    }

    @NonNull
    public static BjyBaseFragmentChooseAtuserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyBaseFragmentChooseAtuserBinding bind(@NonNull View view, Object component) {
        // The result is cast to this class, so the view must come from
        // bjy_base_fragment_choose_atuser.
        return (BjyBaseFragmentChooseAtuserBinding) bind(component, view, R.layout.bjy_base_fragment_choose_atuser);
    }
}
