/*
 * The status bar's view and presenter: the presenter reads the room's name, class time and link
 * statistics and hands them to the view; the view's buttons ask the presenter to open the setting
 * window, the help dialog, the report dialog or the exit dialog.
 */
package com.baijiayun.groupclassui.window.status;

import com.baijiayun.groupclassui.base.BaseGroupPresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livebase.context.LPConstants;

public interface StatusBarContract {

    interface View extends BaseView<Presenter> {
        void showDownLinkLossRate(double rate, LPConstants.MediaNetworkQuality quality);

        void showDownAudioBitrate(double rate, LPConstants.MediaNetworkQuality quality);

        void showDownVideoBitrate(double rate, LPConstants.MediaNetworkQuality quality);

        void showUpLinkLossRate(double rate, LPConstants.MediaNetworkQuality quality);

        void showUpAudioBitrate(double rate, LPConstants.MediaNetworkQuality quality);

        void showUpVideoBitrate(double rate, LPConstants.MediaNetworkQuality quality);

        void updateWorstNetworkQuality(LPConstants.MediaNetworkQuality upNet, LPConstants.MediaNetworkQuality downNet);

        void showClassName(String className);

        void showClassTime(String time);

        void showResetStatusBarText();
    }

    interface Presenter extends BaseGroupPresenter {
        void setting();

        void exit();

        void help();

        void report();
    }
}
