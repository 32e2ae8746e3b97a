/*
 * Stand-in for the live SDK's RecyclerView item-click helper: addTo attaches one to a list (or
 * returns the one attached), and a tap on an item view reports its adapter position.
 */
package com.baijiayun.livecore.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LPRecyclerItemClickSupport {
    /** The list's tag key: the same in every run, and in the application's id range, as View.setTag asks. */
    private static final int TAG_KEY = 0x7f000000 | (LPRecyclerItemClickSupport.class.getName().hashCode() & 0xffffff);

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private LPRecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(TAG_KEY, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> {
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClicked(recyclerView, position, v);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static LPRecyclerItemClickSupport addTo(RecyclerView view) {
        Object support = view.getTag(TAG_KEY);
        return support instanceof LPRecyclerItemClickSupport ? (LPRecyclerItemClickSupport) support : new LPRecyclerItemClickSupport(view);
    }

    public LPRecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
