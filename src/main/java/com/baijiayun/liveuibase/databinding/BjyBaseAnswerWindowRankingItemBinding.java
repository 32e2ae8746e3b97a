/*
 * Gives typed, fixed references to the views of one answer-ranking row. bind takes the row's root,
 * which must be a LinearLayout, finds its six child views by id through required, and hands them
 * to the private constructor, so each field is set once. required throws a NullPointerException
 * carrying the missing id's resource name, so a layout lacking any of these views fails at bind,
 * not at first use.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baijiayun.liveuibase.R;

/**
 * View binding of bjy_base_answer_window_ranking_item (written as the binding compiler writes one
 * for a layout without data): one row of the answer ranking.
 */
public final class BjyBaseAnswerWindowRankingItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    /**
     * viewSelect is held only as a plain View.
     */
    public final View viewSelect;
    public final TextView tvRankingNumber;
    public final TextView tvRankingName;
    public final TextView tvGroupName;
    public final ImageView ivAnswerTrueOrFalse;
    public final TextView tvPraiseScore;

    private BjyBaseAnswerWindowRankingItemBinding(LinearLayout root, View viewSelect, TextView tvRankingNumber, TextView tvRankingName,
                                                  TextView tvGroupName, ImageView ivAnswerTrueOrFalse, TextView tvPraiseScore) {
        this.root = root;
        this.viewSelect = viewSelect;
        this.tvRankingNumber = tvRankingNumber;
        this.tvRankingName = tvRankingName;
        this.tvGroupName = tvGroupName;
        this.ivAnswerTrueOrFalse = ivAnswerTrueOrFalse;
        this.tvPraiseScore = tvPraiseScore;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static BjyBaseAnswerWindowRankingItemBinding bind(@NonNull View rootView) {
        return new BjyBaseAnswerWindowRankingItemBinding((LinearLayout) rootView,
                required(rootView, R.id.view_select),
                required(rootView, R.id.tv_ranking_number),
                required(rootView, R.id.tv_ranking_name),
                required(rootView, R.id.tv_group_name),
                required(rootView, R.id.iv_answer_true_or_false),
                required(rootView, R.id.tv_praise_score));
    }

    /**
     * T is inferred from the constructor parameter each result is passed to; a view with the right
     * id but another type fails with ClassCastException in bind.
     */
    private static <T extends View> T required(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
