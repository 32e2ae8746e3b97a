package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baijiayun.liveuibase.R;

/**
 * View binding of bjy_base_layout_message_reference (written as the binding compiler writes one
 * for a layout without data): the quoted message's sender and text above the chat input.
 */
public final class BjyBaseLayoutMessageReferenceBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    public final TextView nameTv;
    public final TextView contentTv;

    private BjyBaseLayoutMessageReferenceBinding(LinearLayout root, TextView nameTv, TextView contentTv) {
        this.root = root;
        this.nameTv = nameTv;
        this.contentTv = contentTv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static BjyBaseLayoutMessageReferenceBinding bind(@NonNull View rootView) {
        return new BjyBaseLayoutMessageReferenceBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.name_tv), rootView.findViewById(R.id.content_tv));
    }
}
