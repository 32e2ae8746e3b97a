/*
 * Stand-in for the live SDK's player of other users' streams. Playing is a device's work, so
 * nothing is decoded: the player keeps which streams play (audio, video, muted, which of the
 * dual streams) and shows in the given video view whose stream it is.
 */
package com.baijiayun.livecore.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.Defines;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPPacketLossModel;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.listener.LPRTMPPlayerListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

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

    /**
     * In this stub the view only gets a text label naming the stream's owner and whether it is the
     * high or low stream, and no sound plays; the SDK's player pulls the stream and renders its
     * video into the view.
     */
    public void playVideo(String mediaId, LPVideoView view) {
        videos.put(mediaId, view);
        audios.add(mediaId);
        show(mediaId);
        ready(mediaId, true);
    }

    public void playAudio(String mediaId) {
        audios.add(mediaId);
        LPVideoView view = videos.remove(mediaId);
        if (view != null) view.show(null);
        ready(mediaId, false);
    }

    /** Stops the stream's audio and video. */
    public void playAVClose(String mediaId) {
        audios.remove(mediaId);
        LPVideoView view = videos.remove(mediaId);
        if (view != null) view.show(null);
        for (LPPlayerListener listener : listeners) listener.onPlayClose(mediaId);
    }

    public boolean isVideoPlaying(String mediaId) {
        return videos.containsKey(mediaId) && !mutedVideo.contains(mediaId);
    }

    /**
     * Only the flag is kept here, and it changes nothing heard, because this stub plays no audio;
     * the SDK's player silences the stream's sound.
     */
    public void muteRemoteAudio(String mediaId, boolean mute) {
        if (mute) mutedAudio.add(mediaId);
        else mutedAudio.remove(mediaId);
    }

    public void muteRemoteVideo(String mediaId, boolean mute) {
        if (mute) mutedVideo.add(mediaId);
        else mutedVideo.remove(mediaId);
        show(mediaId);
    }

    /**
     * Here the choice only changes the label's "(low)" or "(high)"; the SDK's player switches
     * which of the publisher's two streams it receives.
     */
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

    // gc-video
    private final List<LPPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addPlayerListener(LPPlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removePlayerListener(LPPlayerListener listener) {
        listeners.remove(listener);
    }

    /** A published stream is ready a moment after it is asked for; an unpublished one never is. */
    private void ready(String mediaId, boolean video) {
        handler.post(() -> {
            IUserModel user = owner(mediaId);
            if (user == null || room.getServer().getMedia(user.getUserId()) == null) return;
            if (video ? !videos.containsKey(mediaId) : !audios.contains(mediaId)) return;
            for (LPPlayerListener listener : listeners) {
                listener.onReadyToPlay(mediaId);
                if (video) listener.onPlayVideoSuccess(mediaId);
                else listener.onPlayAudioSuccess(mediaId);
            }
        });
    }

    /** The loss of the other users' streams, as this user receives them. */
    public Observable<LPPacketLossModel.DownLink> getObservableOfDownLinkLossRate() {
        String self = room.getCurrentUser().getUserId();
        return room.getServer().<LPPacketLossModel.DownLink>on(RoomServer.PACKET_LOSS, self).filter(loss -> !loss.uid.equals(self));
    }

    // gc-courseware-ppt: media courseware streams, played by file id
    private static class RtmpStream {
        int duration;
        int basePosition;
        long startedAt;
        float rate = 1f;
        boolean playing;
        Runnable end;
    }

    private final Map<String, RtmpStream> rtmpStreams = new HashMap<>();
    private final List<LPRTMPPlayerListener> rtmpListeners = new CopyOnWriteArrayList<>();

    public void addPlayerListener(LPRTMPPlayerListener listener) {
        if (listener != null && !rtmpListeners.contains(listener)) rtmpListeners.add(listener);
    }

    public void removePlayerListener(LPRTMPPlayerListener listener) {
        rtmpListeners.remove(listener);
    }

    /** Starts a media courseware from its beginning; it is ready a moment later, if the room has it. */
    public void playVideoOfRtmpStream(String fid, LPVideoView view) {
        // This stub pulls and shows no courseware stream: the view is only cleared, and playing is
        // timed by the uptime clock; the SDK's player plays the courseware's stream.
        stopRtmpStream(fid);
        com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel model = room.getServer().docs().getMediaCourseware(fid);
        if (model == null) return;
        RtmpStream stream = new RtmpStream();
        stream.duration = model.videoInfo.duration;
        rtmpStreams.put(fid, stream);
        if (view != null) view.show(null);
        handler.post(() -> {
            if (rtmpStreams.get(fid) != stream) return;
            run(fid, stream);
            for (LPRTMPPlayerListener listener : rtmpListeners) listener.onReadyToPlay(fid);
        });
    }

    private void run(String fid, RtmpStream stream) {
        stream.playing = true;
        stream.startedAt = android.os.SystemClock.uptimeMillis();
        stream.end = () -> {
            stream.basePosition = stream.duration;
            stream.playing = false;
            for (LPRTMPPlayerListener listener : rtmpListeners) listener.onPlayComplete(fid);
        };
        handler.postDelayed(stream.end, (long) ((stream.duration - stream.basePosition) * 1000 / stream.rate));
    }

    private void hold(RtmpStream stream) {
        if (!stream.playing) return;
        stream.basePosition = position(stream);
        stream.playing = false;
        handler.removeCallbacks(stream.end);
    }

    private int position(RtmpStream stream) {
        if (!stream.playing) return stream.basePosition;
        // For example, a base of 10 s, rate 2 and 3000 ms since the start give 10 + 6 = 16 s,
        // capped at the duration.
        long played = (long) ((android.os.SystemClock.uptimeMillis() - stream.startedAt) * stream.rate / 1000);
        return (int) Math.min(stream.duration, stream.basePosition + played);
    }

    public void pauseRtmpStream(String fid) {
        RtmpStream stream = rtmpStreams.get(fid);
        if (stream != null) hold(stream);
    }

    public void resumeRtmpStream(String fid) {
        RtmpStream stream = rtmpStreams.get(fid);
        if (stream != null && !stream.playing && stream.basePosition < stream.duration) run(fid, stream);
    }

    public void stopRtmpStream(String fid) {
        RtmpStream stream = rtmpStreams.remove(fid);
        if (stream != null) hold(stream);
    }

    public void seekRtmpStream(String fid, int seconds) {
        RtmpStream stream = rtmpStreams.get(fid);
        if (stream == null) return;
        boolean playing = stream.playing;
        hold(stream);
        stream.basePosition = Math.max(0, Math.min(seconds, stream.duration));
        if (playing) run(fid, stream);
        for (LPRTMPPlayerListener listener : rtmpListeners) listener.onSeekComplete(fid);
    }

    public void setRateOfRtmpStream(String fid, float rate) {
        RtmpStream stream = rtmpStreams.get(fid);
        if (stream == null || rate <= 0) return;
        boolean playing = stream.playing;
        hold(stream);
        stream.rate = rate;
        if (playing) run(fid, stream);
    }

    public int getDurationOfRtmpStream(String fid) {
        RtmpStream stream = rtmpStreams.get(fid);
        return stream == null ? 0 : stream.duration;
    }

    public int getCurrentPositionOfRtmpStream(String fid) {
        RtmpStream stream = rtmpStreams.get(fid);
        return stream == null ? 0 : position(stream);
    }
}
