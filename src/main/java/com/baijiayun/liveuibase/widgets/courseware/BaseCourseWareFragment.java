package com.baijiayun.liveuibase.widgets.courseware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPHomeworkModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.utils.ToastUtil;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.util.List;
import java.util.Map;

/**
 * The courseware panel: the room's documents (open, preview, delete), uploads still converting,
 * media courseware and homework with its switch. Uploads start with a file pick whose request
 * code is the upload type; the host hands the picked path back through onUpload. The host gives
 * the presenter, the listener for what the panel cannot do itself, and the room.
 */
public abstract class BaseCourseWareFragment extends Fragment implements BaseCourseWareContract.BaseCourseWareView, View.OnTouchListener {

    /** Whether the homework upload first tells which files homework takes. */
    public enum HomeworkRemindStatus {REMIND, DO_NOT_REMIND}

    protected Context context;
    protected View contentView;
    protected BaseCourseWareContract.BaseCourseWarePresenter presenter;
    protected ICourseWareViewListener courseWareViewListener;
    protected CourseWareAdapter courseWareAdapter;
    protected HomeworkRemindStatus homeworkRemindStatus = HomeworkRemindStatus.REMIND;

    /** Runs once the content view exists, before the listener and the presenter are made. */
    protected abstract void initChildData();

    protected abstract ICourseWareViewListener initCourseWareViewListener();

    protected abstract BaseCourseWareContract.BaseCourseWarePresenter initPresenter();

    protected abstract LiveRoom getLiveRoom();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.uibase_fragment_course_ware, container, false);
        contentView.setOnTouchListener(this);
        initChildData();
        courseWareViewListener = initCourseWareViewListener();
        presenter = initPresenter();
        courseWareAdapter = new CourseWareAdapter(context, contentView.findViewById(R.id.course_ware_list), presenter, courseWareViewListener);
        boolean admin = BaseUtilsKt.isAdmin(getLiveRoom());
        contentView.findViewById(R.id.course_ware_close).setOnClickListener(v -> courseWareViewListener.onClose());
        View upload = contentView.findViewById(R.id.course_ware_upload);
        upload.setVisibility(admin ? View.VISIBLE : View.GONE);
        upload.setOnClickListener(v -> pickFile(BaseUIConstant.UploadType.Document));
        contentView.findViewById(R.id.course_ware_upload_homework).setOnClickListener(v -> {
            if (homeworkRemindStatus == HomeworkRemindStatus.REMIND) courseWareViewListener.onRemindHomeworkSupport();
            pickFile(BaseUIConstant.UploadType.Homework);
        });
        CheckBox allowHomework = contentView.findViewById(R.id.course_ware_allow_homework);
        allowHomework.setVisibility(admin ? View.VISIBLE : View.GONE);
        allowHomework.setOnClickListener(v -> courseWareViewListener.onUpdateAllowUploadHomework(allowHomework.isChecked()));
        return contentView;
    }

    /** Asks the system for a file; the activity gets the result under the upload type's code. */
    private void pickFile(BaseUIConstant.UploadType type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        requireActivity().startActivityForResult(intent, type.getValue());
    }

    /** A picked file, by upload type, to upload. */
    protected void onUpload(Map<BaseUIConstant.UploadType, String> map) {
        for (Map.Entry<BaseUIConstant.UploadType, String> entry : map.entrySet()) {
            presenter.upload(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void showDocList(List<LPDocModel> docs) {
        courseWareAdapter.setDocs(docs);
    }

    @Override
    public void showUploadList(List<UploadDocModel> uploads) {
        courseWareAdapter.setUploads(uploads);
    }

    @Override
    public void showMediaCoursewareList(List<LPMediaCoursewareModel> mediaCoursewares) {
        courseWareAdapter.setMediaCoursewares(mediaCoursewares);
    }

    @Override
    public void showHomework(List<LPHomeworkModel> homework, boolean allowUpload) {
        ((CheckBox) contentView.findViewById(R.id.course_ware_allow_homework)).setChecked(allowUpload);
        boolean admin = BaseUtilsKt.isAdmin(getLiveRoom());
        contentView.findViewById(R.id.course_ware_upload_homework).setVisibility(admin || allowUpload ? View.VISIBLE : View.GONE);
        courseWareAdapter.setHomework(homework);
    }

    @Override
    public void showToast(String message) {
        new ToastUtil(context).setText(message).show();
    }
}
