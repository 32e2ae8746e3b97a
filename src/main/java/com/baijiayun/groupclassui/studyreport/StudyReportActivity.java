/*
 * Loads and shows the class study reports in two stages on one activity. First a loading layout
 * shows the room title and today's date while a report task number is requested. The task state is
 * then polled once a second until it reports done or failed. On success the report list is
 * fetched, the content view is swapped for the detail layout, and a detail fragment shows one
 * student's report. Prev/next buttons and a bottom list dialog switch students through updateUI.
 * Every running subscription is kept in a Disposable field so onDestroy can stop it.
 */
package com.baijiayun.groupclassui.studyreport;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.IntentDataHolder;
import com.baijiayun.livebase.widgets.dialog.preview.PictureWatcherFragment;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.models.studyreport.LPBlackboardInfoModel;
import com.baijiayun.liveuibase.widgets.StudyReportDetailFragment;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StudyReportActivity extends AppCompatActivity {
    private AppCompatImageView closeStudyReportIv;
    private TextView studyReportClassNameTv, reloadStudyReportTv;
    private TextView studyReportDateTv, studyReportStatusMessageTv;
    private LiveRoom liveRoom;
    private SimpleDateFormat simpleDateFormat;
    /**
     * One handle per asynchronous step (task number, status polling, report list, blackboard
     * images); each is overwritten when its step is started again.
     */
    private Disposable disposableOfRequestStudyReport, disposableOfGetReportStatus;
    private Disposable disposableOfStudyReportList, disposableOfBlackboardImgList, disposableOfClose;
    /**
     * Set only once a non-empty list arrives; prev/next locate currStudyReport in it with indexOf,
     * so currStudyReport must be an element of this list.
     */
    private List<LPStudyReportModel> lpStudyReportModelList;
    private LPStudyReportModel currStudyReport;
    private StudyReportDetailFragment studyReportDetailFragment;
    private FrameLayout detailContainer;
    private ImageView closeIv;
    private TextView reportNameTv;
    private ImageView preStudyReportIv, nextStudyReportIv;
    private RelativeLayout studyReportBottomRl;
    private TextView studyReportTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjy_activity_loading_study_report);
        studyReportClassNameTv = findViewById(R.id.bjy_group_loading_study_report_room_name);
        studyReportDateTv = findViewById(R.id.bjy_group_loading_study_report_date);
        studyReportStatusMessageTv = findViewById(R.id.bjy_group_study_report_status_message);
        reloadStudyReportTv = findViewById(R.id.bjy_group_reload_study_report_text);
        closeStudyReportIv = findViewById(R.id.bjy_group_close_study_report_image);

        // large screens show the report in landscape, others in portrait
        int orientation = getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout; the >= test treats both LARGE and
        // XLARGE screens as large.
        int screenSize = orientation & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The cast and the title lookup on the next line both need the holder to contain a
        // LiveRoom under the key "liveroom"; a missing entry fails with a NullPointerException
        // here in onCreate.
        liveRoom = (LiveRoom) IntentDataHolder.getInstance().getData("liveroom");
        studyReportClassNameTv.setText(liveRoom.getRoomInfo().title);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date shown is the device's current date, formatted as year-month-day, not a date
        // taken from any report.
        studyReportDateTv.setText(simpleDateFormat.format(new Date()));
        requestStudyReportTaskNo();
        // The group class closes the report when a new class starts (true); it sends false before opening one.
        disposableOfClose = ((IRouter) IntentDataHolder.getInstance().getData("router")).getSubjectByKey(EventKey.CloseExpressionReportActivity)
                .filter(Boolean.TRUE::equals).observeOn(AndroidSchedulers.mainThread()).subscribe(close -> finish());
        // Reloading restarts the whole chain from a new task number and resets the status text to
        // the loading message; the reload button itself is not hidden again.
        reloadStudyReportTv.setOnClickListener(v -> {
            RxUtils.dispose(disposableOfRequestStudyReport);
            RxUtils.dispose(disposableOfGetReportStatus);
            requestStudyReportTaskNo();
            studyReportStatusMessageTv.setText(R.string.bjy_group_study_report_loading_words);
        });
        closeStudyReportIv.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * 请求学情报告内的报告任务号
     */
    private void requestStudyReportTaskNo() {
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // getReportStatus is started from the main thread; a failure only shows a toast with the
        // error message.
        disposableOfRequestStudyReport = liveRoom.requestStudyReport()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    getReportStatus(s);
                }, e -> {
                    ToastCompat.showToast(StudyReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                });
    }

    /**
     * 查询报告的任务状态
     *
     * @param taskNo 报告任务号
     */
    private void getReportStatus(String taskNo) {
        // The first tick comes after one second and then once a second; each tick asks for the
        // task state, and the statuses not handled below leave polling running.
        disposableOfGetReportStatus = Observable.interval(1, TimeUnit.SECONDS)
                .flatMap(interval -> liveRoom.getTaskStateSegment(taskNo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    switch (status) {
                        case -1:
                            // Polling is disposed before the UI is changed, so no further ticks
                            // arrive after a final state. -1 shows the not-exist message and
                            // offers reload.
                            RxUtils.dispose(disposableOfGetReportStatus);
                            studyReportStatusMessageTv.setText(getString(R.string.bjy_group_study_report_not_exist));
                            reloadStudyReportTv.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            RxUtils.dispose(disposableOfGetReportStatus);
                            // State 3 ends polling and moves on to fetching the report list.
                            getStudyReport();
                            break;
                        case 4:
                            RxUtils.dispose(disposableOfGetReportStatus);
                            // State 4 ends polling, shows the failure message and offers reload.
                            studyReportStatusMessageTv.setText(getString(R.string.bjy_group_get_study_report_fail));
                            reloadStudyReportTv.setVisibility(View.VISIBLE);
                            break;
                        default:
                    }
                }, e -> {
                    ToastCompat.showToast(StudyReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                    reloadStudyReportTv.setVisibility(View.VISIBLE);
                });
    }

    /**
     * 获取学情报告
     */
    private void getStudyReport() {
        // Unlike requestStudyReportTaskNo, no schedulers are set here, so callbacks run on
        // whatever thread the list observable emits on.
        disposableOfStudyReportList = liveRoom.getStudyReportList()
                .subscribe(lpStudyReportModels -> {
                    // An empty list counts as a failure: the loading layout stays up with the
                    // reload button, and no detail view is built.
                    if (lpStudyReportModels.isEmpty()) {
                        studyReportStatusMessageTv.setText(R.string.bjy_group_get_study_report_fail);
                        reloadStudyReportTv.setVisibility(View.VISIBLE);
                        return;
                    }

                    lpStudyReportModelList = lpStudyReportModels;
                    // The first student in the returned order is shown initially.
                    currStudyReport = lpStudyReportModels.get(0);
                    initStudyReportView();
                    initListener();
                }, e -> {
                    ToastCompat.showToast(StudyReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                });
    }

    /**
     * 初始化学情页面
     */
    private void initStudyReportView() {
        // Replacing the whole content view detaches the loading views; from here on only the
        // fields looked up below are live.
        setContentView(R.layout.activity_expression_reportion);
        detailContainer = findViewById(R.id.detail_container);
        closeIv = findViewById(R.id.iv_exp_close);
        reportNameTv = findViewById(R.id.tv_exp_name);
        preStudyReportIv = findViewById(R.id.iv_exp_left);
        nextStudyReportIv = findViewById(R.id.iv_exp_right);
        studyReportTitleTv = findViewById(R.id.tv_exp_title);
        studyReportBottomRl = findViewById(R.id.rl_exp_bottom);

        reportNameTv.setText(currStudyReport.userName);
        studyReportTitleTv.setText(String.format("%s的学情报告", currStudyReport.userName));

        // The fragment is built once, from the report that is current at that time; later student
        // changes go through updateReportUrl instead of a new fragment.
        if (studyReportDetailFragment == null) {
            studyReportDetailFragment = StudyReportDetailFragment.Companion.newInstance(
                    currStudyReport.reportUrl,
                    currStudyReport.reportNo
            );
            studyReportDetailFragment.setIsShowToolbar(false);
            studyReportDetailFragment.setShowImageListener(new StudyReportDetailFragment.ShowBlackboardImageListener() {
                @Override
                public void requestImageAndShow(@NotNull String reportNo) {
                    // Each request replaces the stored handle so that onDestroy can dispose it.
                    disposableOfBlackboardImgList = liveRoom.getBlackboardImgList(reportNo)
                            .subscribe(model -> {
                                // A report without blackboard images opens no viewer.
                                if (model.imgList.size() == 0) return;

                                ArrayList<String> imgUrlList = new ArrayList<>();
                                for (LPBlackboardInfoModel blackboardInfoModel : model.imgList) {
                                    imgUrlList.add(blackboardInfoModel.url);
                                }
                                // The viewer receives just the image URLs and starts at the first
                                // image (index 0); it is given the model's whiteboard URL and the
                                // group dialog style.
                                PictureWatcherFragment.Companion.newInstance(
                                        imgUrlList,
                                        0,
                                        true,
                                        model.whiteboardUrl,
                                        R.style.BJYGroupDialogStyle
                                ).show(getSupportFragmentManager(), PictureWatcherFragment.class.getName());
                            }, e -> {
                                // Inside this anonymous listener `this` would be the listener, so
                                // getContext supplies the activity.
                                ToastCompat.showToast(getContext(), e.getMessage(), Toast.LENGTH_SHORT);
                            });
                }
            });
        }

        // commitAllowingStateLoss lets the transaction go through even if the activity has already
        // saved its state by the time the list arrives asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, studyReportDetailFragment).commitAllowingStateLoss();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        closeIv.setOnClickListener(v -> {
            finish();
        });
        preStudyReportIv.setOnClickListener(v -> {
            // Position comes from indexOf, which relies on equals of the model; e.g. with three
            // students and the current one at index 0, a toast is shown and nothing changes.
            if (lpStudyReportModelList.indexOf(currStudyReport) == 0) {
                ToastCompat.showToast(this, "已经是第一个学生了哦", Toast.LENGTH_SHORT);
                return;
            }

            // From index 2 this moves to index 1; updateUI then refreshes the title, name and
            // fragment.
            currStudyReport = lpStudyReportModelList.get(lpStudyReportModelList.indexOf(currStudyReport) - 1);
            updateUI(currStudyReport);
        });

        nextStudyReportIv.setOnClickListener(v -> {
            // With three students the last valid index is 2, so pressing next there only shows a
            // toast.
            if (lpStudyReportModelList.indexOf(currStudyReport) == lpStudyReportModelList.size() - 1) {
                ToastCompat.showToast(StudyReportActivity.this, "已经是最后一个学生了哦", Toast.LENGTH_SHORT);
                return;
            }

            currStudyReport = lpStudyReportModelList.get(lpStudyReportModelList.indexOf(currStudyReport) + 1);
            updateUI(currStudyReport);
        });

        studyReportBottomRl.setOnClickListener(v -> {
            // The dialog is built lazily on the first tap and reused. Its width is the detail
            // container's width at that moment, which is measured by then because the layout is
            // already showing.
            if (studyReportListDialog == null) {
                studyReportListDialog = new StudyReportListDialog(StudyReportActivity.this, reportItemClickListener);
                studyReportListDialog.setLayout(detailContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Current item and list are pushed in before every show so the highlight matches the
            // student currently displayed.
            if (!studyReportListDialog.isShowing()) {
                studyReportListDialog.setCurrReportItem(currStudyReport)
                        .setAllReport(lpStudyReportModelList)
                        .show();
            }
        });

        // Assigned after the click handler above is set, but that handler reads the field only
        // when tapped, which is after initListener returns, so the dialog always receives a
        // non-null listener.
        reportItemClickListener = model -> updateUI(model);
    }

    /**
     * Built in initListener and handed to the dialog; routes a student picked in the dialog into
     * updateUI.
     */
    private StudyReportListDialog.ReportItemClickListener reportItemClickListener;
    private StudyReportListDialog studyReportListDialog;

    /**
     * 更新UI
     *
     * @param model 学情报告的对象
     */
    private void updateUI(LPStudyReportModel model) {
        // Students are compared by userNumber. Prev/next have already set currStudyReport, so this
        // replacement matters for picks made from the list dialog.
        if (!currStudyReport.userNumber.equals(model.userNumber)) {
            currStudyReport = model;
        }
        studyReportTitleTv.setText(String.format("%s的学情报告", model.userName));
        reportNameTv.setText(model.userName);
        if (studyReportDetailFragment != null) {
            // The existing fragment is pointed at the new report's URL and number instead of being
            // recreated.
            studyReportDetailFragment.updateReportUrl(model.reportUrl, model.reportNo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first navigates inside the report page when it has history, and only leaves the
        // activity when it cannot go back.
        if (studyReportDetailFragment != null && studyReportDetailFragment.canGoBack()) {
            studyReportDetailFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All subscriptions are disposed so that no callback reaches views of a destroyed
        // activity, including a status poll that is still running.
        RxUtils.dispose(disposableOfRequestStudyReport);
        RxUtils.dispose(disposableOfGetReportStatus);
        RxUtils.dispose(disposableOfStudyReportList);
        RxUtils.dispose(disposableOfBlackboardImgList);
        RxUtils.dispose(disposableOfClose);
    }

    private Context getContext() {
        return this;
    }

}
