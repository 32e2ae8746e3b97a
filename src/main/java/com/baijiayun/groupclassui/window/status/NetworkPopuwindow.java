/*
 * The popup under the status bar's signal icon: the quality, packet loss and bitrates of the
 * user's connection up and down, as last measured, or dashes before the first measurement.
 */
package com.baijiayun.groupclassui.window.status;

import android.content.Context;
import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.widget.TextBubblePopupWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPNetworkStatsModel;

public class NetworkPopuwindow extends TextBubblePopupWindow {
    private final Context context;
    private final IRouter router;

    public NetworkPopuwindow(Context context, IRouter router) {
        super(context, R.attr.base_theme_window_bg_color);
        this.context = context;
        this.router = router;
        // A focusable popup takes input focus, so the back key closes it first.
        setFocusable(true);
    }

    public void show(View anchor) {
        // The stats are read once per show, so an open popup keeps the numbers it opened with.
        LPNetworkStatsModel stats = router.getLiveRoom().getNetworkStats();
        // The format takes eight values: the upload quality label, loss rate, audio bitrate and
        // video bitrate, then the same four for download.
        textView.setText(stats == null ? context.getString(R.string.bjysc_network_stats_unknown)
                : context.getString(R.string.bjysc_network_stats, label(stats.upQuality), stats.upLinkLossRate,
                stats.upAudioBitrate, stats.upVideoBitrate, label(stats.downQuality), stats.downLinkLossRate,
                stats.downAudioBitrate, stats.downVideoBitrate));
        // showAsDropDown places the bubble just below the anchor, which is the signal icon.
        showAsDropDown(anchor);
    }

    /**
     * The labels sit one step lower than the enum names: EXCELLENT shows the good text and GOOD
     * shows the normal text. A null or any unlisted quality shows two dashes.
     */
    private String label(LPConstants.MediaNetworkQuality quality) {
        if (quality == null) return "--";
        switch (quality) {
            case EXCELLENT:
                return context.getString(R.string.bjysc_net_good);
            case GOOD:
                return context.getString(R.string.bjysc_net_normal);
            case BAD:
                return context.getString(R.string.bjysc_net_bad);
            case TERRIBLE:
                return context.getString(R.string.bjysc_net_terrible);
            default:
                return "--";
        }
    }
}
