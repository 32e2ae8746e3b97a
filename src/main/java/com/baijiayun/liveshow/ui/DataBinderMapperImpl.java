/*
 * The data-binding mapper of this package, as the data-binding compiler would generate it: maps
 * the one layout of the package that has a binding class to that class, checking its root tag.
 */
package com.baijiayun.liveshow.ui;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveshow.ui.databinding.BjyShowFragmentShopSearchBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG = "layout/bjy_show_fragment_shop_search_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.bjy_show_fragment_shop_search) {
            return null;
        }
        if (!TAG.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for bjy_show_fragment_shop_search is invalid. Received: " + view.getTag());
        }
        return new BjyShowFragmentShopSearchBinding(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG.equals(tag) ? R.layout.bjy_show_fragment_shop_search : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }
}
