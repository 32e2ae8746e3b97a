/*
 * Drives the classroom status bar. It wires the setting, close, help and report buttons to a
 * StatusBarPresenter, and opens a network popup from either the signal icon or the status label.
 * It then renders whatever the presenter pushes back through the StatusBarContract.View callbacks.
 * The presenter is built in the constructor and given the router inherited from the base window,
 * and it subscribes or unsubscribes as the room link changes. The label, class time and icon tint
 * go back to a neutral "--" state whenever the link drops or no quality is known.
 */
package com.baijiayun.groupclassui.window.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class StatusBarWindow extends InteractiveBaseWindow implements StatusBarContract.View {

    private StatusBarContract.Presenter presenter;
    /**
     * Built lazily on the first signal or status click and reused afterwards, so later clicks
     * reopen the same popup instead of constructing a new one.
     */
    private NetworkPopuwindow networkPopuwindow;

    public StatusBarWindow(Context context) {
        super(context);
        presenter = new StatusBarPresenter(this, context);

        // 状态栏 --点击设置按钮
        $.id(R.id.container_status_bar_setting).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.setting();
        });
        // 状态栏 --点击关闭按钮
        $.id(R.id.container_status_bar_close).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.exit();
        });
        // 状态栏 --点击帮助按钮
        $.id(R.id.container_status_bar_help).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.help();
        });
        // 打开网络信息
        $.id(R.id.container_status_bar_class_signal).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            showNetworkStatePanel();
        });

        $.id(R.id.container_status_bar_network_status).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            showNetworkStatePanel();
        });

        $.id(R.id.container_status_bar_report).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.report();
        });

        // The bar starts in the neutral state before any quality or time arrives; setRouter then
        // hands the presenter the router from the base window.
        showResetStatusBarText();
        presenter.setRouter(iRouter);
    }

    private void showNetworkStatePanel() {
        if (networkPopuwindow == null) {
            networkPopuwindow = new NetworkPopuwindow(context, iRouter);
        }
        // Both clickable areas anchor the popup to the signal icon, so it appears in the same
        // place whichever one was tapped.
        networkPopuwindow.show($.id(R.id.container_status_bar_class_signal).view());
    }

    @Override
    public void setPresenter(StatusBarContract.Presenter presenter) {
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_status_bar, null);
    }

    @Override
    public void showDownLinkLossRate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void showDownAudioBitrate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void showDownVideoBitrate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void showUpLinkLossRate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void showUpAudioBitrate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void showUpVideoBitrate(double rate, LPConstants.MediaNetworkQuality quality) {
    }

    @Override
    public void updateWorstNetworkQuality(LPConstants.MediaNetworkQuality upNet, LPConstants.MediaNetworkQuality downNet) {
        // Picks which direction to display. A missing side defers to the other, and when both
        // exist the larger getQuality() wins, with ties going to downNet. For example, up 3 and
        // down 1 shows up, while up 2 and down 2 shows down. Both null resets the bar, so the
        // value passed on is never null, which the switch in updateNetworkStatusLabel needs.
        if (upNet == null && downNet == null) {
            showResetStatusBarText();
        } else if (upNet == null) {
            updateNetworkStatusLabel(downNet);
        } else if (downNet == null) {
            updateNetworkStatusLabel(upNet);
        } else if (upNet.getQuality() > downNet.getQuality()) {
            updateNetworkStatusLabel(upNet);
        } else {
            updateNetworkStatusLabel(downNet);
        }

    }

    @Override
    public void showClassName(String className) {
        $.id(R.id.container_status_bar_class_name).text(className);
    }

    @Override
    public void showClassTime(String time) {
        TextView textView = (TextView) $.id(R.id.container_status_bar_class_time).view();
        textView.setText(time);
        // 开课前、超时情况显示特殊颜色
        int textColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color);
        // The text is always set first. The colour defaults to the theme's main text colour and
        // switches to the warning colour only when the string begins with the localized
        // before-class or overtime prefix; time must be non-null because startsWith is called on
        // it.
        if (time.startsWith(context.getString(R.string.bjysc_status_bar_distance_from_class)) ||
                time.startsWith(context.getString(R.string.bjysc_status_bar_overtime))) {
            textColor = ContextCompat.getColor(context, R.color.bjysc_warning_color);
        }
        textView.setTextColor(textColor);
    }

    @Override
    public boolean onRoomStatusChange(boolean isLinked) {
        // Presenter work happens only when the base class reports the change as handled: linking
        // subscribes, while unlinking unsubscribes and resets the display. The method answers true
        // either way.
        if (super.onRoomStatusChange(isLinked)) {
            if (isLinked) {
                if (presenter != null) {
                    presenter.subscribe();
                }
            } else {
                if (presenter != null) {
                    presenter.unSubscribe();
                    showResetStatusBarText();
                }
            }
        }
        return true;
    }

    @Override
    public void showResetStatusBarText() {
        ((TextView) $.id(R.id.container_status_bar_network_status).text("--")
                .view()).setTextColor(ContextCompat.getColor(context, R.color.bjysc_net_unknown));
        showClassTime(context.getString(R.string.bjysc_status_bar_class_time));
        ((ImageView) $.id(R.id.container_status_bar_class_signal).view())
                .setColorFilter(ContextCompat.getColor(context, R.color.bjysc_net_unknown));
    }

    //更新网络状况
    private void updateNetworkStatusLabel(LPConstants.MediaNetworkQuality networkQuality) {
        // Each handled quality sets the label text and colour and tints the signal icon to match,
        // keeping the two in step. Values outside these four cases leave both unchanged, and a
        // null argument would make the enum switch throw.
        switch (networkQuality) {

            case EXCELLENT:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_good)
                        .text(R.string.bjysc_net_good);

                ((ImageView) $.id(R.id.container_status_bar_class_signal).view())
                        .setColorFilter(ContextCompat.getColor(context, R.color.bjysc_net_good));

                break;

            case GOOD:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_normal)
                        .text(R.string.bjysc_net_normal);

                ((ImageView) $.id(R.id.container_status_bar_class_signal).view())
                        .setColorFilter(ContextCompat.getColor(context, R.color.bjysc_net_normal));

                break;

            case BAD:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_bad)
                        .text(R.string.bjysc_net_bad);

                ((ImageView) $.id(R.id.container_status_bar_class_signal).view())
                        .setColorFilter(ContextCompat.getColor(context, R.color.bjysc_net_bad));

                break;

            case TERRIBLE:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_terrible)
                        .text(R.string.bjysc_net_terrible);

                ((ImageView) $.id(R.id.container_status_bar_class_signal).view())
                        .setColorFilter(ContextCompat.getColor(context, R.color.bjysc_net_terrible));

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base window is torn down first, then the presenter is released.
        presenter.destroy();
    }
}
