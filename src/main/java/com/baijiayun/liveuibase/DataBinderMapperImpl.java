/*
 * Resolves the binding for an inflated layout. getDataBinder finds layoutId's slot in LAYOUTS,
 * checks the root view's tag against the same slot of TAGS, then builds the binding class for that
 * slot. getLayoutId goes the other way, from tag to layout. LAYOUTS, TAGS and the switch share one
 * index order, so a new layout has to take the same place in all three. convertBrIdToString gives
 * the names of the BR ids.
 */
package com.baijiayun.liveuibase;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveuibase.databinding.BjyBaseFragmentChooseAtuserBinding;
import com.baijiayun.liveuibase.databinding.FragmentPadChatListBinding;
import com.baijiayun.liveuibase.databinding.UibaseFragmentErrorBinding;

/** This package's data-binding layouts, as the binding compiler maps them: layout tag to binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int[] LAYOUTS = {R.layout.uibase_fragment_error, R.layout.fragment_pad_chat_list,
            R.layout.bjy_base_fragment_choose_atuser};
    /**
     * Each tag sits at the same index as its layout in LAYOUTS.
     */
    private static final String[] TAGS = {"layout/uibase_fragment_error_0", "layout/fragment_pad_chat_list_0",
            "layout/bjy_base_fragment_choose_atuser_0"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (LAYOUTS[i] != layoutId) {
                continue;
            }
            if (!TAGS[i].equals(view.getTag())) {
                // substring(7) drops the seven characters of "layout/", so the message names, for
                // example, uibase_fragment_error_0.
                throw new IllegalArgumentException("The tag for " + TAGS[i].substring(7) + " is invalid. Received: " + view.getTag());
            }
            switch (i) {
                case 0:
                    return new UibaseFragmentErrorBinding(component, view);
                case 1:
                    return new FragmentPadChatListBinding(component, view);
                // Index 2, the last slot, is the only one left for default.
                default:
                    return new BjyBaseFragmentChooseAtuserBinding(component, view);
            }
        }
        // This is reached only when layoutId is not one of this package's layouts.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LAYOUTS[i];
            }
        }
        // 0 means the tag belongs to no layout here.
        return 0;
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
