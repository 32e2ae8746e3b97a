/*
 * Dialog listing questions in a RecyclerView, with the first entry of each question's itemList
 * shown as the question and the remaining entries as replies. The adapter keeps no data of its
 * own. It asks the presenter for the count and for each position's item, and a null item marks a
 * loading row. setPresenter must run before init, because init calls presenter.subscribe(), and
 * the presenter then drives notifyDataChange and showEmpty. onDestroy destroys the presenter and
 * drops it.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.questionanswer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.playback.viewsupport.LinearLayoutWrapManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuestionAnswerFragment extends BaseDialogFragment implements QuestionAnswerContract.View {
    protected RecyclerView mRecyclerView;
    private QuestionAdapter adapter;
    private QuestionAnswerContract.Presenter presenter;
    /**
     * Formats only hours and minutes in the device's default locale and time zone. One instance is
     * reused for every row.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Subclasses can override this to supply a different layout manager.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutWrapManager(getContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.bjy_pb_fragment_question_answer;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        contentView.setClickable(true);
        title(getResources().getString(R.string.live_room_question_answer_text));
        // The dialog title is set from a string resource, and the dialog is marked not editable
        // through the base class.
        editable(false);
        mRecyclerView = contentView.findViewById(R.id.fragment_question_answer_list);
        adapter = new QuestionAdapter();
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(adapter);
        // Subscribing comes last so that any data callbacks find the adapter already attached to
        // the list.
        presenter.subscribe();
    }

    @Override
    public void notifyDataChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty(boolean show) {
        if (show) {
            mRecyclerView.setVisibility(View.GONE);
            contentView.findViewById(R.id.fragment_question_answer_empty).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fragment_question_answer_empty_tips).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.fragment_question_answer_empty).setVisibility(View.GONE);
            contentView.findViewById(R.id.fragment_question_answer_empty_tips).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(QuestionAnswerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inner, non-static class, because binding reads the fragment's presenter, context and
     * getTime.
     */
    private class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_QUESTION = 1;
        private static final int VIEW_TYPE_LOADING = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_QUESTION) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_pb_item_question_answer, parent, false);
                return new QuestionItem(itemView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_pb_item_online_user_loadmore, parent, false);
                return new LoadingViewHolder(itemView);
            }
            // getItemViewType only ever returns the two types above, so this branch is not
            // reached.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The item is fetched before the type check and is null for loading rows. It is only
            // read in the QuestionItem branch.
            final LPQuestionPullResItem question = presenter.getQuestion(position);
            if (holder instanceof QuestionItem) {
                QuestionItem itemHolder = (QuestionItem) holder;
                // A question with no items clears its views and returns without binding them.
                if (question.itemList.isEmpty()) {
                    itemHolder.questionSymbol.setText("");
                    itemHolder.questionSymbol.setBackground(null);
                    itemHolder.questionName.setText("");
                    itemHolder.questionTime.setText("");
                    itemHolder.questionContent.setText("");
                    itemHolder.questionReply.removeAllViews();
                    itemHolder.questionReply.setVisibility(View.GONE);
                    return;
                }
                itemHolder.questionSymbol.setText("问");
                itemHolder.questionSymbol.setBackground(getContext().getResources().getDrawable(R.drawable.ic_item_question_symbol));
                itemHolder.questionSymbol.setTextColor(getContext().getResources().getColor(R.color.live_red_question_symbol));
                itemHolder.questionName.setText(UtilsKt.getEncodePhoneNumber(question.itemList.get(0).from.getName()));
                itemHolder.questionTime.setText(getTime(question.itemList.get(0).time));
                itemHolder.questionContent.setText(question.itemList.get(0).content);
                // Only entries after index 0 are replies. An itemList of 3 gives the question plus
                // 2 reply rows.
                if (question.itemList.size() > 1) {
                    itemHolder.questionReply.setVisibility(View.VISIBLE);
                    // Holders are recycled, so replies left from an earlier binding are removed
                    // before the current ones are added.
                    itemHolder.questionReply.removeAllViews();
                    for (int i = 1; i < question.itemList.size(); i++) {
                        // The reply reuses the question item layout and is inflated with no
                        // parent. Its layout params are therefore built explicitly and applied in
                        // addView.
                        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bjy_pb_item_question_answer, null, false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // A 10dp bottom margin separates consecutive replies.
                        params.bottomMargin = UtilsKt.getDp(10);
                        item.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_question_answer_reply));
                        TextView symbol = item.findViewById(R.id.fragment_question_answer_symbol);
                        symbol.setText("答");
                        symbol.setTextColor(getContext().getResources().getColor(R.color.live_blue_question_symbol));
                        symbol.setBackground(getContext().getResources().getDrawable(R.drawable.ic_item_answer_symbol));
                        TextView name = item.findViewById(R.id.fragment_question_answer_name);
                        name.setText(UtilsKt.getEncodePhoneNumber(question.itemList.get(i).from.getName()));
                        TextView time = item.findViewById(R.id.fragment_question_answer_time);
                        time.setText(getTime(question.itemList.get(i).time));
                        TextView content = item.findViewById(R.id.fragment_question_answer_content);
                        content.setText(question.itemList.get(i).content);
                        itemHolder.questionReply.addView(item, params);
                    }
                } else {
                    itemHolder.questionReply.setVisibility(View.GONE);
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // The count may include a trailing loading row, because the presenter returns null for
            // such positions.
            return presenter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            // A null item from the presenter selects the loading view type.
            return presenter.getQuestion(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_QUESTION;
        }
    }

    private static class QuestionItem extends RecyclerView.ViewHolder {
        TextView questionSymbol;
        TextView questionName;
        TextView questionContent;
        TextView questionTime;
        LinearLayout questionReply;

        public QuestionItem(@NonNull View itemView) {
            super(itemView);
            questionSymbol = itemView.findViewById(R.id.fragment_question_answer_symbol);
            questionName = itemView.findViewById(R.id.fragment_question_answer_name);
            questionContent = itemView.findViewById(R.id.fragment_question_answer_content);
            questionTime = itemView.findViewById(R.id.fragment_question_answer_time);
            questionReply = itemView.findViewById(R.id.fragment_question_answer_reply);
        }
    }

    // time is given in seconds
    private String getTime(long time) {
        // The value is converted from seconds to milliseconds for Date, so 90 becomes 90000 ms.
        Date date = new Date(time * 1000);
        return format.format(date);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to indeterminate on every bind, since a loading row shows no real progress.
         */
        ProgressBar progressBar;

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.item_online_user_progress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check keeps a second onDestroy, or a presenter that was never set, from
        // failing.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
