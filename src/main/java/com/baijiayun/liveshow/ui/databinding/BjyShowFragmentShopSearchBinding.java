// Data-binding class of layout bjy_show_fragment_shop_search, written as the data-binding compiler would generate it.
package com.baijiayun.liveshow.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.liveshow.ui.R;

public class BjyShowFragmentShopSearchBinding extends ViewDataBinding {
    /**
     * Maps each view id of the layout to its slot in the bindings array. The slots run from 1 to
     * 7, so mapBindings is asked for 8 slots, which makes index 7 valid.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_search_back, 1);
        sViewsWithIds.put(R.id.et_search_content, 2);
        sViewsWithIds.put(R.id.iv_start_search, 3);
        sViewsWithIds.put(R.id.tv_search_result_count, 4);
        sViewsWithIds.put(R.id.recycler_search_result, 5);
        sViewsWithIds.put(R.id.iv_search_empty_icon, 6);
        sViewsWithIds.put(R.id.tv_search_empty_desc, 7);
    }

    @NonNull
    public final ImageView ivSearchBack;
    @NonNull
    public final EditText etSearchContent;
    @NonNull
    public final TextView ivStartSearch;
    @NonNull
    public final TextView tvSearchResultCount;
    @NonNull
    public final RecyclerView recyclerSearchResult;
    @NonNull
    public final ImageView ivSearchEmptyIcon;
    @NonNull
    public final TextView tvSearchEmptyDesc;

    public BjyShowFragmentShopSearchBinding(Object bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(null, root, 8, null, sViewsWithIds));
    }

    /**
     * Each cast must match the view's type in the inflated layout, or construction throws
     * ClassCastException.
     */
    private BjyShowFragmentShopSearchBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ivSearchBack = (ImageView) bindings[1];
        etSearchContent = (EditText) bindings[2];
        ivStartSearch = (TextView) bindings[3];
        tvSearchResultCount = (TextView) bindings[4];
        recyclerSearchResult = (RecyclerView) bindings[5];
        ivSearchEmptyIcon = (ImageView) bindings[6];
        tvSearchEmptyDesc = (TextView) bindings[7];
        // Stores this binding on the root view, so a later lookup for the same view can find it.
        setRootTag(root);
    }

    /**
     * The layout declares no variables or expressions. There is nothing to bind and nothing
     * pending, and setVariable accepts no id.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static BjyShowFragmentShopSearchBinding bind(@NonNull View view) {
        // Uses the app-wide default DataBindingComponent.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyShowFragmentShopSearchBinding bind(@NonNull View view, Object component) {
        // Hands the view to the data-binding mapper for this layout id, which checks the root's
        // layout tag and calls the public constructor.
        return (BjyShowFragmentShopSearchBinding) bind(component, view, R.layout.bjy_show_fragment_shop_search);
    }
}
