package com.baijiayun.liveuibase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveuibase.R;

/**
 * Binding of bjy_base_answer_window_ranking_item (written as the binding compiler writes one for a
 * layout without variables): one row of the answer ranking.
 */
public class BjyBaseAnswerWindowRankingItemBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.view_select, 1);
        sViewsWithIds.put(R.id.tv_ranking_number, 2);
        sViewsWithIds.put(R.id.tv_ranking_name, 3);
        sViewsWithIds.put(R.id.tv_group_name, 4);
        sViewsWithIds.put(R.id.iv_answer_true_or_false, 5);
        sViewsWithIds.put(R.id.tv_praise_score, 6);
    }

    @NonNull
    public final LinearLayout root;
    public final View viewSelect;
    public final TextView tvRankingNumber;
    public final TextView tvRankingName;
    public final TextView tvGroupName;
    public final ImageView ivAnswerTrueOrFalse;
    public final TextView tvPraiseScore;

    public BjyBaseAnswerWindowRankingItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private BjyBaseAnswerWindowRankingItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        viewSelect = (View) bindings[1];
        tvRankingNumber = (TextView) bindings[2];
        tvRankingName = (TextView) bindings[3];
        tvGroupName = (TextView) bindings[4];
        ivAnswerTrueOrFalse = (ImageView) bindings[5];
        tvPraiseScore = (TextView) bindings[6];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static BjyBaseAnswerWindowRankingItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BjyBaseAnswerWindowRankingItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (BjyBaseAnswerWindowRankingItemBinding) bind(component, view, R.layout.bjy_base_answer_window_ranking_item);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
