/*
 * The emoji panel: the room's expressions in a grid of column x row cells (scrolling when there
 * are more), each cell itemSize wide or the width shared out, the panel at most maxWidth wide and
 * maxHeight high. A tap hands the expression to the callback.
 */
package com.baijiayun.livebase.widgets.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livebase.models.LPExpressionModel;
import com.bumptech.glide.Glide;

public class EmojiFragment extends Fragment {
    private EmojiPresenter presenter;
    private EmojiSelectCallBack callBack;
    /**
     * Defaults to a 6 by 5 grid. When itemSize is unset, column must be above 0, because
     * onCreateView divides maxWidth by it.
     */
    private int column = 6, row = 5;
    /**
     * Each of these is 0 until set. An itemSize of 0 makes the cells share maxWidth, and a
     * maxHeight of 0 leaves the height uncapped.
     */
    private int itemSize, maxWidth, maxHeight;

    public interface EmojiSelectCallBack {
        void onEmojiSelected(LPExpressionModel model);
    }

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    public void setPresenter(EmojiPresenter presenter) {
        this.presenter = presenter;
    }

    public void setCallBack(EmojiSelectCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onCreateView reads the sizes and counts once, so setters called after the view is built
     * leave the panel unchanged.
     */
    public void setCount(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * EmojiPresenter.selectEmoji calls this with the tapped model; a tap made before a callback is
     * set is dropped.
     */
    void onEmojiSelected(LPExpressionModel model) {
        if (callBack != null) callBack.onEmojiSelected(model);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Example: with itemSize 0, maxWidth 300 and column 6, cells are 50 px, and row 5 gives a
        // height of 250 unless maxHeight is smaller. Math.max keeps a cell at least 1 px when
        // maxWidth is below column.
        int cell = itemSize > 0 ? itemSize : Math.max(1, maxWidth / column);
        int height = cell * row;
        if (maxHeight > 0) height = Math.min(height, maxHeight);
        RecyclerView recyclerView = new RecyclerView(requireContext());
        // The width is cell times column, capped at maxWidth when one is set.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(maxWidth > 0 ? Math.min(maxWidth, cell * column) : cell * column, height));
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), column));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new RecyclerView.LayoutParams(cell, cell));
                // Padding is an eighth of the cell on each side, so a 48 px cell draws its picture
                // in 36 px.
                int padding = cell / 8;
                imageView.setPadding(padding, padding, padding, padding);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LPExpressionModel model = presenter.getItem(position);
                ImageView imageView = (ImageView) holder.itemView;
                imageView.setContentDescription(model.getName());
                Glide.with(imageView).load(model.getUrl()).into(imageView);
                // The position is read when the tap happens, not when the row was bound, so rows
                // that moved since binding still select their own item.
                imageView.setOnClickListener(v -> presenter.selectEmoji(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                // The grid shows no items until a presenter is set; onBindViewHolder relies on one
                // being present.
                return presenter == null ? 0 : presenter.getCount();
            }
        });
        return recyclerView;
    }
}
