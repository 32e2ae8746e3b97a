/*
 * Stand-in for the live SDK's player listener: told, for every stream the player pulls, when it
 * is ready, playing and closed.
 */
package com.baijiayun.livecore.wrapper.listener;

public interface LPPlayerListener {
    void onPlayClose(String mediaId);

    void onPlayAudioSuccess(String mediaId);

    void onPlayVideoSuccess(String mediaId);

    void onReadyToPlay(String mediaId);
}
