/*
 * The floating chat over the classroom: the room's messages, each as one "name: text" row (a
 * picture as a picture label), shown while the full chat window is closed. subscribe starts from
 * the room's history; on each ChatMessageReceived (the activity relays every message the room
 * receives) it reads the room's messages again and scrolls its list to the newest; recalled ones
 * are dropped; unSubscribe stops listening.
 */
package com.baijiayun.groupclassui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class FloatChatMessageAdapter extends RecyclerView.Adapter<FloatChatMessageAdapter.MessageViewHolder> {
    private final Context context;
    private final IRouter router;
    private final List<IMessageModel> messages = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until the adapter is attached to a list; while null, new messages are still loaded but
     * nothing scrolls.
     */
    private RecyclerView recyclerView;

    public FloatChatMessageAdapter(Context context, IRouter router) {
        this.context = context;
        this.router = router;
    }

    public void subscribe() {
        // Clears any earlier subscriptions first, so calling subscribe twice does not make each
        // message reload the list twice.
        unSubscribe();
        // Loads the history before listening, so messages that came earlier show at once.
        reload();
        disposables.add(router.getSubjectByKey(EventKey.ChatMessageReceived)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(received -> {
                    // The event's value is not used: the whole list is read again from the room,
                    // so a missed event is made up by the next one.
                    reload();
                    // Scrolls to the last index, e.g. position 4 of 5 messages; an empty list is
                    // skipped because its last index would be -1.
                    if (recyclerView != null && !messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
                }));
        disposables.add(router.getLiveRoom().getChatVM().getObservableOfMsgRevoke()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(revoke -> {
                    // Removes only the first message whose id matches and refreshes that one row;
                    // an id not in the list changes nothing.
                    for (int i = 0; i < messages.size(); i++) {
                        if (!messages.get(i).getId().equals(revoke.messageId)) continue;
                        messages.remove(i);
                        notifyItemRemoved(i);
                        return;
                    }
                }));
    }

    private void reload() {
        messages.clear();
        // Copies the room's current messages into this adapter's own list, so the rows change only
        // on reload or recall.
        messages.addAll(router.getLiveRoom().getChatVM().getMessageList());
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void unSubscribe() {
        disposables.clear();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params without attaching; the RecyclerView
        // adds the row itself.
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.bjy_group_item_float_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        IMessageModel message = messages.get(position);
        // A picture shows the label; other content is cut at the translation mark, e.g.
        // "hello-@translate@-bonjour" shows "hello", and content without the mark shows whole.
        String text = message.getMessageType() == LPConstants.MessageType.Image
                ? context.getString(R.string.bjy_group_float_chat_image) : message.getContent().split("-@translate@-")[0];
        // The format string gets the sender's name and the text as its two arguments.
        holder.messageTv.setText(context.getString(R.string.bjy_group_float_chat_message, message.getFrom().getName(), text));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView messageTv;

        MessageViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on each bind.
            messageTv = itemView.findViewById(R.id.float_chat_message_tv);
        }
    }
}
