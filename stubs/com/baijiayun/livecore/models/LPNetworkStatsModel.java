/*
 * Stand-in for the live SDK's link statistics of the user's own connection: packet loss rates
 * (percent) and bitrates (kbps) up and down, with the quality the media server rates each way.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPNetworkStatsModel {
    public double upLinkLossRate, downLinkLossRate;
    public double upAudioBitrate, upVideoBitrate, downAudioBitrate, downVideoBitrate;
    public LPConstants.MediaNetworkQuality upQuality, downQuality;

    public LPNetworkStatsModel(LPConstants.MediaNetworkQuality upQuality, double upLinkLossRate,
                               LPConstants.MediaNetworkQuality downQuality, double downLinkLossRate) {
        this.upQuality = upQuality;
        this.upLinkLossRate = upLinkLossRate;
        this.downQuality = downQuality;
        this.downLinkLossRate = downLinkLossRate;
    }
}
