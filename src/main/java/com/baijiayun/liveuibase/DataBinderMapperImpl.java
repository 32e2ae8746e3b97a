package com.baijiayun.liveuibase;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveuibase.databinding.BjyBaseAnswerWindowRankingItemBinding;
import com.baijiayun.liveuibase.databinding.UibaseFragmentErrorBinding;

/** This package's data-binding layouts, as the binding compiler maps them: layout tag to binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG_UIBASE_FRAGMENT_ERROR = "layout/uibase_fragment_error_0";
    private static final String TAG_BJY_BASE_ANSWER_WINDOW_RANKING_ITEM = "layout/bjy_base_answer_window_ranking_item_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.uibase_fragment_error) {
            checkTag(view, TAG_UIBASE_FRAGMENT_ERROR, "uibase_fragment_error");
            return new UibaseFragmentErrorBinding(component, view);
        }
        if (layoutId == R.layout.bjy_base_answer_window_ranking_item) {
            checkTag(view, TAG_BJY_BASE_ANSWER_WINDOW_RANKING_ITEM, "bjy_base_answer_window_ranking_item");
            return new BjyBaseAnswerWindowRankingItemBinding(component, view);
        }
        return null;
    }

    private static void checkTag(View view, String tag, String layout) {
        if (!tag.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + view.getTag());
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_UIBASE_FRAGMENT_ERROR.equals(tag)) return R.layout.uibase_fragment_error;
        return TAG_BJY_BASE_ANSWER_WINDOW_RANKING_ITEM.equals(tag) ? R.layout.bjy_base_answer_window_ranking_item : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case BR._all: return "_all";
            case BR.errorFragment: return "errorFragment";
            case BR.errorModel: return "errorModel";
            default: return null;
        }
    }
}
