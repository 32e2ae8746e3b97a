/*
 * Bottom sheet dialog that lists every student's study report and marks the one currently shown.
 * The owner fills it through setCurrReportItem and setAllReport before each show, and show
 * refreshes the adapter. Tapping a different student updates the marker and calls
 * ReportItemClickListener.onLoad; any tap closes the dialog. The layout is inflated through the
 * owning StudyReportActivity, so the dialog only works with that activity as its context.
 */
package com.baijiayun.groupclassui.studyreport;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.utils.LPRecyclerItemClickSupport;

import java.util.List;

public class StudyReportListDialog extends Dialog {

    private Context context;
    private View view;
    private ImageView closeDialogIv;
    private RecyclerView reportStudentListRv;
    /**
     * Used when onCreate sizes the window unless setLayout replaced them first.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;        //默认宽度
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;       //默认高度
    private ReportStudnetListAdapter adapter;
    private ReportItemClickListener listener;

    /**
     * The adapter exists from construction, so setCurrReportItem and setAllReport can be called
     * before the dialog is first shown and onCreate runs.
     */
    public StudyReportListDialog(@NonNull Context context, ReportItemClickListener listener) {
        super(context);
        this.context = context;
        adapter = new ReportStudnetListAdapter();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BJYGroupShareAnimation);
        // The cast fails with a ClassCastException if the dialog is created with any context other
        // than a StudyReportActivity.
        view = ((StudyReportActivity) context).getLayoutInflater().inflate(R.layout.dialog_share_user_list_group_class, null);
        setContentView(view);
        // Reapplies the size after setContentView, so a width set through setLayout before the
        // first show still takes effect.
        getWindow().setLayout(mWidth, mHeight);

        initView();
    }

    private void initView() {
        closeDialogIv = findViewById(R.id.iv_gc_user_list_cancle);
        reportStudentListRv = findViewById(R.id.rl_gc_user_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        reportStudentListRv.setLayoutManager(layoutManager);
        reportStudentListRv.setAdapter(adapter);
        // Clicks are ignored for the callback when the list is empty or no listener was given; the
        // dialog is dismissed in every case.
        LPRecyclerItemClickSupport.addTo(reportStudentListRv).setOnItemClickListener((recyclerView, position, v) -> {
            if (adapter != null && adapter.getItemCount() > 0 && listener != null) {
                LPStudyReportModel model = adapter.list.get(position);
                // Tapping the student already shown only closes the dialog; onLoad fires only when
                // a different userNumber is picked.
                if (!model.userNumber.equals(adapter.currentStudyReport.userNumber)) {
                    adapter.currentStudyReport = model;
                    listener.onLoad(model);
                }
                dismiss();
            } else {
                dismiss();
            }
        });
        closeDialogIv.setOnClickListener(v -> dismiss());
    }

    /**
     * 设置dialog在界面中的大小
     */
    public void setLayout(int w, int h) {
        mWidth = w;
        mHeight = h;
        getWindow().setLayout(mWidth, mHeight);
    }

    public StudyReportListDialog setCurrReportItem(LPStudyReportModel currStudyReport) {
        adapter.currentStudyReport = currStudyReport;
        return this;
    }

    public StudyReportListDialog setAllReport(List<LPStudyReportModel> lpStudyReportModels) {
        // An empty list is stored as null, which getItemCount turns into zero rows.
        if (lpStudyReportModels.isEmpty()) {
            adapter.list = null;
        } else {
            adapter.list = lpStudyReportModels;
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Notifying after show rebinds every row, so the highlight follows the current item set
        // just before.
        adapter.notifyDataSetChanged();
    }

    public static class ReportStudentViewHolder extends RecyclerView.ViewHolder {
        private TextView reportStudentNameTv;
        private ImageView reportStateIv;
        private RelativeLayout reportStudentRl;

        public ReportStudentViewHolder(View itemView) {
            super(itemView);
            reportStudentRl = itemView.findViewById(R.id.rl_gc_item_user_list);
            reportStateIv = itemView.findViewById(R.id.iv_gc_item_user_list_state);
            reportStudentNameTv = itemView.findViewById(R.id.tv_gc_item_user_list_title);
        }
    }

    public class ReportStudnetListAdapter extends RecyclerView.Adapter<ReportStudentViewHolder> {
        public List<LPStudyReportModel> list;
        public LPStudyReportModel currentStudyReport;

        @Override
        public ReportStudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gc_share_user_list, parent, false);
            return new ReportStudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportStudentViewHolder holder, int position) {
            LPStudyReportModel studyReportModel = list.get(position);
            // Matching is by userNumber, so currentStudyReport must be set whenever the list is
            // non-empty; the matching row gets the tinted background and the visible state icon.
            if (studyReportModel.userNumber.equals(currentStudyReport.userNumber)) {
                holder.reportStudentRl.setBackgroundColor(Color.parseColor("#FFF6FBFF"));
                holder.reportStateIv.setVisibility(View.VISIBLE);
            } else {
                holder.reportStudentRl.setBackgroundColor(Color.WHITE);
                // INVISIBLE rather than GONE keeps the icon's space, so names line up across rows.
                holder.reportStateIv.setVisibility(View.INVISIBLE);
            }
            holder.reportStudentNameTv.setText(studyReportModel.userName);
        }

        @Override
        public int getItemCount() {
            if (list == null || list.isEmpty())
                return 0;
            return list.size();
        }
    }

    /**
     * Implemented by the activity to switch the displayed report to the chosen student.
     */
    public interface ReportItemClickListener {
        void onLoad(LPStudyReportModel model);
    }
}
