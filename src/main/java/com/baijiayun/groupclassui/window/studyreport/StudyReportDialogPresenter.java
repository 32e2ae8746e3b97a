/*
 * Carries out the study report dialog's actions for the view: confirming and opening the report
 * URL in a browser, copying it to the clipboard, and asking the router to dismiss the dialog. The
 * router supplies the LiveRoom and the event subjects, so setRouter must be called before
 * getLiveRoom or closeStudyReportDialog. destroy drops the view and router references.
 */
package com.baijiayun.groupclassui.window.studyreport;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.context.LiveRoom;

public class StudyReportDialogPresenter implements StudyReportDialogContract.Presenter {
    private StudyReportDialogContract.View view;
    private IRouter iRouter;
    private Context context;

    CommonDialog openStudyReportDialog;

    public StudyReportDialogPresenter(StudyReportDialogContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void setRouter(IRouter iRouter) {
        this.iRouter = iRouter;
    }

    @Override
    public void destroy() {
        view = null;
        iRouter = null;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return iRouter.getLiveRoom();
    }

    @Override
    public void openStudyReportBrowser(String url) {
        // Each call builds and shows a new confirmation dialog. Only the positive choice fires an
        // ACTION_VIEW intent for the URL, which lets the system pick the handler.
        openStudyReportDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                .setMainDisplayText(context.getString(R.string.bjy_group_open_study_report_by_browser))
                .setNegative(context.getResources().getText(R.string.bjysc_cancel).toString(), (dialog, i) -> {
                    dialog.dismiss();
                })
                .setPositive(context.getString(R.string.bjysc_confirm), (dialog, i) -> {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    context.startActivity(intent);
                });
        openStudyReportDialog.show();
    }

    @Override
    public void copyStudyReportUrl(String url) {
        try {
            // Any failure while copying is swallowed, and in that case the success toast is not
            // shown.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", url);
            cmb.setPrimaryClip(clipData);
            ToastCompat.showToast(context, "复制成功", Toast.LENGTH_SHORT);
        } catch (Exception e) {

        }
    }

    @Override
    public void closeStudyReportDialog() {
        // Publishes true on the DismissStudyReportDialog subject; whoever subscribes to it does
        // the dismissing.
        iRouter.getSubjectByKey(EventKey.DismissStudyReportDialog).onNext(true);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
