/*
 * Stand-in for the live SDK's player of other users' streams. Playing is a device's work, so
 * nothing is decoded: the player keeps which streams play (audio, video, muted, which of the
 * dual streams) and shows in the given video view whose stream it is.
 */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.Defines;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LPPlayer {
    private final LiveRoom room;
    private final Map<String, LPVideoView> videos = new HashMap<>();
    private final Set<String> audios = new HashSet<>();
    private final Set<String> mutedAudio = new HashSet<>();
    private final Set<String> mutedVideo = new HashSet<>();
    private final Map<String, Defines.BJYRtcCommon.DualStreamType> streamTypes = new HashMap<>();

    public LPPlayer(LiveRoom room) {
        this.room = room;
    }

    /** The user whose stream the media id names (the user id, then "_" and a source number). */
    private IUserModel owner(String mediaId) {
        String userId = mediaId.replaceFirst("_\\d+$", "");
        return room.getServer() == null ? null : room.getServer().getUser(userId);
    }

    public void playVideo(String mediaId, LPVideoView view) {
        videos.put(mediaId, view);
        audios.add(mediaId);
        show(mediaId);
    }

    public void playAudio(String mediaId) {
        audios.add(mediaId);
        LPVideoView view = videos.remove(mediaId);
        if (view != null) view.show(null);
    }

    /** Stops the stream's audio and video. */
    public void playAVClose(String mediaId) {
        audios.remove(mediaId);
        LPVideoView view = videos.remove(mediaId);
        if (view != null) view.show(null);
    }

    public boolean isVideoPlaying(String mediaId) {
        return videos.containsKey(mediaId) && !mutedVideo.contains(mediaId);
    }

    public void muteRemoteAudio(String mediaId, boolean mute) {
        if (mute) mutedAudio.add(mediaId);
        else mutedAudio.remove(mediaId);
    }

    public void muteRemoteVideo(String mediaId, boolean mute) {
        if (mute) mutedVideo.add(mediaId);
        else mutedVideo.remove(mediaId);
        show(mediaId);
    }

    public void setRemoteVideoStreamType(String mediaId, Defines.BJYRtcCommon.DualStreamType type) {
        streamTypes.put(mediaId, type);
        show(mediaId);
    }

    private void show(String mediaId) {
        LPVideoView view = videos.get(mediaId);
        if (view == null) return;
        IUserModel user = owner(mediaId);
        LPMediaModel media = user == null ? null : room.getServer().getMedia(user.getUserId());
        if (user == null || media == null || !media.videoOn || mutedVideo.contains(mediaId)) {
            view.show(user == null ? null : user.getName() + " (video off)");
            return;
        }
        Defines.BJYRtcCommon.DualStreamType type = streamTypes.containsKey(mediaId) ? streamTypes.get(mediaId) : room.getRemoteDefaultVideoStreamType();
        view.show(user.getName() + (type == Defines.BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW ? " (low)" : " (high)"));
    }

    // gc-users

    /** The media each user publishes now, by user id. */
    public ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel() {
        ConcurrentHashMap<String, LPMediaModel> map = new ConcurrentHashMap<>();
        if (room.getServer() != null) {
            for (LPMediaModel media : room.getServer().getMedia()) map.put(media.user.getUserId(), media);
        }
        return map;
    }
}
