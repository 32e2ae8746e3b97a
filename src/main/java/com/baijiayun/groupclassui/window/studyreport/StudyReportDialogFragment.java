/*
 * Shows a non-cancelable dialog for a class's study report. It builds the report URL, shows it
 * both as text and as a QR code, and passes clicks to the presenter, which opens, copies or
 * closes. setPresenter must run before init, because init calls initUrl, which reads the LiveRoom
 * that setPresenter caches.
 */
package com.baijiayun.groupclassui.window.studyreport;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BaseGroupDialogFragment;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.zxing.ZxingUtils;

public class StudyReportDialogFragment extends BaseGroupDialogFragment
        implements StudyReportDialogContract.View {
    private StudyReportDialogContract.Presenter presenter;

    public static final int WIDTH_DEFAULT = 540;
    public static final int HEIGHT_MARGIN_LANDSCAPE = 12;
    private LiveRoom liveRoom;

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_fragment_study_report;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // Both close controls go through the presenter, which publishes a dismiss event instead of
        // dismissing here. Touch-outside cancel is off, so these are the on-screen ways to close.
        $.id(R.id.bjy_group_close_study_report_text).clicked(view -> presenter.closeStudyReportDialog());
        $.id(R.id.bjy_group_close_study_report_image).clicked(view -> presenter.closeStudyReportDialog());
        initUrl();
    }

    @Override
    public void setPresenter(StudyReportDialogContract.Presenter presenter) {
        this.presenter = presenter;
        this.liveRoom = presenter.getLiveRoom();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BJYGroupDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(ThemeDataUtil.getCommonWindowBg(getContext()));
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams lp) {
        lp.windowAnimations = R.style.BJYGroupLiveBaseSendMsgDialogAnim;
        lp.gravity = Gravity.CENTER;
        // Height is the screen height minus the status bar, or 0 with no context. The dialog takes
        // the smaller of that and the screen width, less 12 dp. For example, a 2340x1080 screen
        // with an 80 px status bar gives min(1000, 2340) minus 12 dp.
        int height = getContext() == null ? 0 : DisplayUtils.getScreenHeightPixels(getContext()) - DisplayUtils.getStatusBarHeight(getActivity());
        int width = DisplayUtils.getScreenWidthPixels(getContext());
        // Width is fixed at WIDTH_DEFAULT dp whatever the screen size.
        lp.width = UtilsKt.getDp(WIDTH_DEFAULT);
        lp.height = Math.min(height, width) - UtilsKt.getDp(HEIGHT_MARGIN_LANDSCAPE);
    }

    public void initUrl() {
        // Yields <host>web/room/studyReport?room_id=R&user_number=N, with the host taken from
        // HOSTS_WEB indexed by the deploy type. The same string backs the text, the browser
        // action, the copy action and the QR code.
        String parameters = "?room_id="+ liveRoom.getRoomInfo().roomId +
                "&user_number=" + liveRoom.getCurrentUser().getNumber();

        String source = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()];
        String url = source.concat("web/room/studyReport").concat(parameters);
        $.id(R.id.bjy_group_study_report_url).clicked(view -> presenter.openStudyReportBrowser(url))
                .text(url);
        $.id(R.id.bjy_group_copy_study_report_url).clicked(view -> presenter.copyStudyReportUrl(url));
        $.id(R.id.bjy_group_study_report_qrcode).setBitmap(ZxingUtils.generateQRCodeBitmap(url, 150, 150));
    }
}
