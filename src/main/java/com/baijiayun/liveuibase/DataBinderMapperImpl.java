package com.baijiayun.liveuibase;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveuibase.databinding.UibaseFragmentErrorBinding;

/** This package's data-binding layouts, as the binding compiler maps them: layout tag to binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG_UIBASE_FRAGMENT_ERROR = "layout/uibase_fragment_error_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.uibase_fragment_error) {
            return null;
        }
        if (!TAG_UIBASE_FRAGMENT_ERROR.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for uibase_fragment_error is invalid. Received: " + view.getTag());
        }
        return new UibaseFragmentErrorBinding(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_UIBASE_FRAGMENT_ERROR.equals(tag) ? R.layout.uibase_fragment_error : 0;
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
