// Data-binding class of layout fragment_pad_chat_list, written as the data-binding compiler would generate it.
package com.baijiayun.liveuibase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baijiayun.liveuibase.R;
import com.baijiayun.videoplayer.ui.databinding.NoVariableBinding;

/**
 * Typed fields for the nine views with ids in fragment_pad_chat_list, which ChatPadFragment uses
 * for its pinned messages, chat rows, mention notice, quote bar and input.
 */
public class FragmentPadChatListBinding extends NoVariableBinding {
    /**
     * Maps each id to its slot, 1 through 9, in the array mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.fragment_chat_sticky_container, 1);
        sViewsWithIds.put(R.id.fragment_chat_sticky_out_of_3, 2);
        sViewsWithIds.put(R.id.bjy_pad_chat_list, 3);
        sViewsWithIds.put(R.id.bjy_base_someone_at_you_container, 4);
        sViewsWithIds.put(R.id.message_reference, 5);
        sViewsWithIds.put(R.id.chat_private_start, 6);
        sViewsWithIds.put(R.id.chat_at_user, 7);
        sViewsWithIds.put(R.id.bjy_pad_chat_input, 8);
        sViewsWithIds.put(R.id.bjy_pad_chat_send, 9);
    }

    @NonNull
    public final LinearLayout fragmentChatStickyContainer;
    @NonNull
    public final TextView fragmentChatStickyOutOf3;
    @NonNull
    public final LinearLayout bjyPadChatList;
    @NonNull
    public final TextView bjyBaseSomeoneAtYouContainer;
    @NonNull
    public final BjyBaseLayoutMessageReferenceBinding messageReference;
    @NonNull
    public final TextView chatPrivateStart;
    @NonNull
    public final TextView chatAtUser;
    @NonNull
    public final EditText bjyPadChatInput;
    @NonNull
    public final TextView bjyPadChatSend;

    public FragmentPadChatListBinding(Object bindingComponent, @NonNull View root) {
        // 10 is the array size: one more than the highest slot, 9.
        this(bindingComponent, root, mapBindings(null, root, 10, null, sViewsWithIds));
    }

    private FragmentPadChatListBinding(Object bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast must match the view's type in the layout, else construction throws
        // ClassCastException.
        fragmentChatStickyContainer = (LinearLayout) bindings[1];
        fragmentChatStickyOutOf3 = (TextView) bindings[2];
        bjyPadChatList = (LinearLayout) bindings[3];
        bjyBaseSomeoneAtYouContainer = (TextView) bindings[4];
        // The quote bar is an included layout: its root at slot 5 is wrapped by
        // BjyBaseLayoutMessageReferenceBinding.bind, which casts it to LinearLayout and finds
        // name_tv and content_tv by id without checking for null.
        messageReference = BjyBaseLayoutMessageReferenceBinding.bind((View) bindings[5]);
        chatPrivateStart = (TextView) bindings[6];
        chatAtUser = (TextView) bindings[7];
        bjyPadChatInput = (EditText) bindings[8];
        bjyPadChatSend = (TextView) bindings[9];
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
    }
}
