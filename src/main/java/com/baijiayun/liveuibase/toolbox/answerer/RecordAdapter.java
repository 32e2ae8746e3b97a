package com.baijiayun.liveuibase.toolbox.answerer;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.models.LPUserAnswerDetail;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseAdapter;
import com.baijiayun.liveuibase.base.ViewHolder;

import java.util.List;

/**
 * The answer details of one question, a row per student: name, group, the options chosen (or a
 * dash when not answered) in green when right and red when wrong.
 */
public class RecordAdapter extends BaseAdapter<LPUserAnswerDetail> {

    public RecordAdapter(Context context, List<LPUserAnswerDetail> data) {
        super(context, R.layout.uibase_answerer_item_record, data);
    }

    @Override
    public void convert(ViewHolder holder, LPUserAnswerDetail item, int position) {
        holder.setText(R.id.tv_name, item.user == null ? "" : item.user.getName());
        holder.setText(R.id.tv_group_name, item.user == null || item.user.groupItem == null ? "" : item.user.groupItem.name);
        boolean answered = item.options != null && !item.options.isEmpty();
        holder.setText(R.id.tv_answer, answered ? TextUtils.join(" ", item.options) : "-");
        holder.<android.widget.TextView>getView(R.id.tv_answer).setTextColor(ContextCompat.getColor(mContext,
                !answered ? R.color.base_answerer_record_none : item.isCorrect ? R.color.base_answerer_record_right : R.color.base_answerer_record_wrong));
    }
}
