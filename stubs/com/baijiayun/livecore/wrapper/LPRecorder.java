/*
 * Stand-in for the live SDK's recorder: the current user's camera and microphone. They are
 * devices, so nothing is captured; the recorder keeps what is published and attached, tells the
 * room server (everyone sees the user's media turn on or off), shows the state in its preview
 * view, and reports camera and microphone changes on its streams.
 */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPPacketLossModel;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.CapturerObserver;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.SurfaceTextureHelper;
import com.baijiayun.VideoFrame;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPRecorder implements IDebugLink {
    private final LiveRoom room;
    private final PublishSubject<Boolean> cameraOn = PublishSubject.create();
    private final PublishSubject<Boolean> micOn = PublishSubject.create();
    private boolean publishing, audioAttached, videoAttached, screenSharing, frontCamera = true;
    private boolean dualStream, musicMode;
    private LPConstants.LPResolutionType definition = LPConstants.LPResolutionType.LOW;
    private LPCameraView preview;

    public LPRecorder(LiveRoom room) {
        this.room = room;
    }

    public void publish() {
        publishing = true;
        update();
    }

    /** Stops publishing: camera and microphone go off. */
    public void stopPublishing() {
        boolean wasVideo = videoAttached, wasAudio = audioAttached, wasSharing = screenSharing;
        tearDownScreenCapture();
        publishing = audioAttached = videoAttached = screenSharing = false;
        update();
        if (wasVideo) cameraOn.onNext(false);
        if (wasAudio) micOn.onNext(false);
        if (wasSharing) screenShare.onNext(false);
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void attachAudio() {
        setAudio(true);
    }

    public void detachAudio() {
        setAudio(false);
    }

    public void attachVideo() {
        setVideo(true);
    }

    public void detachVideo() {
        setVideo(false);
    }

    public void attachAVideo() {
        setAudio(true);
        setVideo(true);
    }

    public void detachAVideo() {
        setAudio(false);
        setVideo(false);
    }

    public boolean isAudioAttached() {
        return audioAttached;
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    private void setAudio(boolean on) {
        if (audioAttached == on) return;
        audioAttached = on;
        if (on) publishing = true;
        update();
        micOn.onNext(on);
    }

    private void setVideo(boolean on) {
        if (videoAttached == on) return;
        videoAttached = on;
        if (on) publishing = true;
        update();
        cameraOn.onNext(on);
    }

    /** Tells the server and the preview what is on now. */
    private void update() {
        RoomServer server = room.getServer();
        String self = room.getCurrentUser() == null ? null : room.getCurrentUser().getUserId();
        boolean audio = publishing && audioAttached, video = publishing && videoAttached;
        LPMediaModel now = server == null ? null : server.getMedia(self);
        boolean changed = now == null ? audio || video : now.audioOn != audio || now.videoOn != video;
        if (server != null && server.getUser(self) != null && changed) server.publish(self, audio, video);
        if (preview != null) {
            String who = room.getCurrentUser() == null ? "" : room.getCurrentUser().getName();
            preview.show(videoAttached ? who + (frontCamera ? " (front camera)" : " (back camera)") : who + " (camera off)");
        }
    }

    public void setPreview(LPCameraView view) {
        preview = view;
        update();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (preview != null) update();
    }

    public void setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
        this.definition = definition;
    }

    /** Also sends a low-resolution stream, which receivers may pull instead. */
    public void enableDualStreamMode(boolean enable) {
        dualStream = enable;
    }

    /** Music mode sends the microphone without voice processing. */
    public void changeMusicModeOn(boolean on) {
        musicMode = on;
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    public void stopScreenCapture() {
        if (!screenSharing) return;
        tearDownScreenCapture();
        screenSharing = false;
        update();
        screenShare.onNext(false);
    }

    public Observable<Boolean> getObservableOfCameraOn() {
        return cameraOn;
    }

    public Observable<Boolean> getObservableOfMicOn() {
        return micOn;
    }

    // live room (pad)
    private float beautyLevel;

    public boolean isMusicModeOn() {
        return musicMode;
    }

    /** The camera's beauty filter, 0 (off) to 1; a device setting kept, nothing is filtered. */
    public void setBeautyLevel(float level) {
        beautyLevel = Math.max(0f, Math.min(1f, level));
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    // gc-video
    @Override
    public Observable<Boolean> getObservableDebugStateUI() {
        return room.getServer().on(RoomServer.DEBUG_CAMERA, room.getCurrentUser().getUserId());
    }

    /** The loss of what the current user publishes. */
    public Observable<LPPacketLossModel.UpLink> getObservableOfUpPacketLossRate() {
        String self = room.getCurrentUser().getUserId();
        return room.getServer().<LPPacketLossModel.DownLink>on(RoomServer.PACKET_LOSS, self).filter(loss -> loss.uid.equals(self))
                .map(loss -> new LPPacketLossModel.UpLink(loss.receivedAudioLossRate, loss.receivedVideoLostRate));
    }

    // gc-dialogs
    private ScreenCapturerAndroid screenCapturer;
    private SurfaceTextureHelper screenTextureHelper;
    private final PublishSubject<VideoFrame> screenFrames = PublishSubject.create();

    /**
     * Shares the screen with the system's capture grant (the result intent of the screen-capture
     * request): a capturer renders the screen into a texture helper, and its frames go out as the
     * published video (here: on getObservableOfScreenFrame). The system ending the projection stops it.
     */
    public void startScreenCapture(Context context, Intent permissionData) {
        if (screenSharing) return;
        Handler main = new Handler(Looper.getMainLooper());
        screenCapturer = new ScreenCapturerAndroid(permissionData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                main.post(LPRecorder.this::stopScreenCapture);
            }
        });
        screenTextureHelper = SurfaceTextureHelper.create("ScreenCapture");
        screenCapturer.initialize(screenTextureHelper, context.getApplicationContext(), new CapturerObserver() {
            public void onCapturerStarted(boolean success) {
            }

            public void onCapturerStopped() {
            }

            public void onFrameCaptured(VideoFrame frame, boolean mirror) {
                screenFrames.onNext(frame);
            }
        });
        screenCapturer.startCapture(0, 0, 0);
        screenSharing = publishing = true;
        update();
        screenShare.onNext(true);
    }

    /** The frames the screen capture publishes (delivered on the capture thread). */
    public Observable<VideoFrame> getObservableOfScreenFrame() {
        return screenFrames;
    }

    private void tearDownScreenCapture() {
        if (screenCapturer == null) return;
        ScreenCapturerAndroid capturer = screenCapturer;
        screenCapturer = null;
        capturer.stopCapture();
        capturer.dispose();
        screenTextureHelper.dispose();
        screenTextureHelper = null;
    }

    // gc-video
    private final PublishSubject<Boolean> screenShare = PublishSubject.create();

    /** The current user's screen sharing starting (true) or ending (false). */
    public Observable<Boolean> getObservableOfScreenShare() {
        return screenShare;
    }
}
