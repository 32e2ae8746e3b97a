/*
 * Stand-in for the live SDK's packet-loss statistics: the share of packets a user's published
 * stream loses on the way up (UpLink, for the publisher), which the others receive as the loss of
 * that user's stream (DownLink).
 */
package com.baijiayun.livecore.models;

public class LPPacketLossModel {

    public static class UpLink {
        public double audioPacketsLostRateSent;
        public double videoPacketsLostRateSent;

        public UpLink(double audio, double video) {
            audioPacketsLostRateSent = audio;
            videoPacketsLostRateSent = video;
        }
    }

    public static class DownLink {
        /** The publishing user. */
        public String uid;
        public double receivedAudioLossRate;
        public double receivedVideoLostRate;

        public DownLink(String uid, double audio, double video) {
            this.uid = uid;
            receivedAudioLossRate = audio;
            receivedVideoLostRate = video;
        }
    }
}
