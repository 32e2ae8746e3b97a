/*
 * Lists blocked users from the presenter's block list, each row showing a name and a button that
 * lifts that one user's block. The adapter holds no data of its own: the count and the items are
 * read from the presenter on every bind. The owner must therefore call notifyDataSetChanged after
 * the presenter's list changes, as AllOnlineUserListFragment does in notifyDataChange.
 */
package com.baijiayun.groupclassui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livebase.models.LPUserModel;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class BlockListRecyclerViewAdapter extends RecyclerView.Adapter<BlockListRecyclerViewAdapter.ViewHolder> {


    private OnlineUserPresenter presenter;
    private IUserContract listener;

    BlockListRecyclerViewAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bjysc_item_kickout_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is cast to LPUserModel, so the presenter's block list must hold that type. The
        // click captures this row's user number rather than its position.
        LPUserModel lpUserModel = (LPUserModel) presenter.getBlockList(position);
        holder.userNameTv.setText(lpUserModel.getName());
        holder.ivRemoveBlocklist.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.removeBlockList(lpUserModel.number);
        });
    }


    @Override
    public int getItemCount() {
        return presenter.getBlockedUserListCount();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTv;
        ImageView ivRemoveBlocklist;

        ViewHolder(View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.tv_user_name);
            ivRemoveBlocklist = itemView.findViewById(R.id.iv_remove_blocklist);
            // The remove icon is set visible for every row, whatever the item layout's default is.
            ivRemoveBlocklist.setVisibility(View.VISIBLE);
        }
    }
}
