/*
 * Builds the "more" pop-up menu that opens beside a video tile in a live class, placed at the
 * point recorded in a VideoMenuControlModel. The constructor compares the tile's user with the
 * local user, the local role, the class state and the room mode, and shows or hides each item from
 * that. It then attaches one click handler per item. Each handler sends a request to the live room
 * or emits an event on the router, and most then call hideMenu. For the paint-colour grant,
 * allocateColor picks a colour that is neither held by another user nor cached as released.
 */
package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Held in a weak reference so the open menu does not keep the control model strongly reachable;
 * onDestroy clears and nulls it.
 */
public class VideoMenuMoreWindow extends InteractiveBaseWindow {
    private final String TAG = VideoMenuMoreWindow.class.getCanonicalName();
    int menuWidthDp = 80;
    int rightMarginDp = 0;
    private WeakReference<VideoMenuControlModel> weakReference;
    private final Random random = new Random();

    /**
     * The menu's right edge is set at model.getCurrX() minus rightMarginDp. For example, if
     * getDp(80) gives 160 px and currX is 500, leftMargin is 500 - 160 - 0 = 340. The width is
     * fixed and the height wraps its items.
     */
    public VideoMenuMoreWindow(Context context, int menuWidthDp, final VideoMenuControlModel videoMenuControlModel) {
        super(context);
        this.menuWidthDp = menuWidthDp;
        weakReference = new WeakReference<>(videoMenuControlModel);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UtilsKt.getDp(menuWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = videoMenuControlModel.getCurrX() - UtilsKt.getDp(menuWidthDp) - UtilsKt.getDp(rightMarginDp);
        layoutParams.topMargin = videoMenuControlModel.getCurrY();
        this.view.setLayoutParams(layoutParams);
        // Both the target window and userId are captured final, because every click lambda below
        // reads them after construction.
        final VideoWindow videoWindow = videoMenuControlModel.getVideoWindow();
        final String userId = videoWindow.getUserId();
        // The item container gets a rounded solid background in the theme's brand container
        // colour, with the common background radius.
        $.id(R.id.window_video_menu_more_bg_container).view().setBackground(new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build());
        // This branch runs when the tile shows the local user, so the items act on the local
        // camera and mic.
        if (userId.equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {

            // The phone-as-camera item is only made visible when the speak queue allows attaching
            // a phone camera.
            if (iRouter.getLiveRoom().getSpeakQueueVM().enableAttachPhoneCamera()){
                $.id(R.id.window_video_menu_more_scanner_camera).visible();
            }


            // Camera switching, camera and mic toggles and settings are only offered once class
            // has started and the local user has not been replaced as a camera source.
            if (iRouter.getLiveRoom().isClassStarted()
                    && !iRouter.getLiveRoom().getSpeakQueueVM().isReplacedUser()) {
                $.id(R.id.window_video_menu_more_switch_camera).visible();
                $.id(R.id.window_video_menu_more_close_camera).visible();

                if (iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout()) {
                    $.id(R.id.window_video_menu_more_seat_down).visible();
                } else {
                    $.id(R.id.window_video_menu_more_seat_down).gone();
                }

                if (iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.Discuss) {
                    $.id(R.id.window_video_menu_more_close_mic).visible();
                } else {
                    $.id(R.id.window_video_menu_more_close_mic).gone();
                }
                $.id(R.id.window_video_menu_more).visible();
            }

            // Admins cannot mirror their own tile from here. The partner-config check further down
            // may hide these items for everyone.
            if (isAdmin()) {
                $.id(R.id.window_video_menu_more_toggle_horizontal_mirror_mode).gone();
                $.id(R.id.window_video_menu_more_toggle_vertical_mirror_mode).gone();
            }
        } else {
            // For a remote tile, the audio-only item is hidden in three cases: board layout with
            // other students' video disabled, self-study mode, or a source other than the main
            // camera. It is also hidden when the window does not pull its stream.
            boolean showDisableAudioMenuItem = (iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.BOARD && iRouter.getLiveRoom().getDisableOtherStudentVideoData().isDisable())
                    || iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.SelfStudy;
            boolean isMainCamera = videoWindow.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera;

            $.id(R.id.window_video_menu_more_only_audio).visibility(showDisableAudioMenuItem
                    || !isMainCamera
                    || videoWindow.disablePullStream() ? View.GONE : View.VISIBLE);
            // Assist-camera and screen-share controls need all of these: a one-on-one template, a
            // student target, a non-student local user, and a target whose end type is neither
            // Android nor iOS.
            if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE
                    && videoWindow.getUserModel().getType() == LPConstants.LPUserType.Student
                    && iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Student
                    && (videoWindow.getUserModel().getEndType() != LPConstants.LPEndType.Android && videoWindow.getUserModel().getEndType() != LPConstants.LPEndType.iOS)) {
                $.id(R.id.window_video_menu_more_assist_camera).visible();
                $.id(R.id.window_video_menu_more_screen_share).visible();
            }
            // What a remote tile's menu offers depends on the local user's role. Assistants and
            // teachers get management items. Every other role only has the mirror toggles removed.
            switch (iRouter.getLiveRoom().getCurrentUser().getType()) {

                case Assistant:
                    // An assistant gets full control of students only after class starts. In
                    // gallery layouts the drawing and PPT grants are hidden, and the mic item is
                    // hidden in self-study mode.
                    if (videoWindow.getUserModel().getType() == LPConstants.LPUserType.Student) {
                        if (iRouter.getLiveRoom().isClassStarted()) {
                            if (!iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout()) {
                                $.id(R.id.window_video_menu_more_draw_auth).visible();
                                $.id(R.id.window_video_menu_more_ppt_auth).visible();
                                $.id(R.id.window_video_menu_more_close_camera).visible();
                                $.id(R.id.window_video_menu_more_close_mic).visible();
                                $.id(R.id.window_video_menu_more_seat_down).visible();
                                $.id(R.id.window_video_menu_more_kickout).visible();
                            } else {
                                $.id(R.id.window_video_menu_more_draw_auth).gone();
                                $.id(R.id.window_video_menu_more_ppt_auth).gone();

                                if(iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.SelfStudy){
                                    $.id(R.id.window_video_menu_more_close_mic).gone();
                                }else {
                                    $.id(R.id.window_video_menu_more_close_mic).visible();
                                }

                                $.id(R.id.window_video_menu_more_close_camera).visible();
                                $.id(R.id.window_video_menu_more_seat_down).visible();
                                $.id(R.id.window_video_menu_more_kickout).visible();

                            }
                        }
                    } else if (videoWindow.getUserModel().getType() == LPConstants.LPUserType.Assistant) {
                        $.id(R.id.window_video_menu_more_close_camera).visible();
                        $.id(R.id.window_video_menu_more_seat_down).visible();

                    } else if (videoWindow.getUserModel().getType() == LPConstants.LPUserType.Teacher) {
                        $.id(R.id.window_video_menu_more_toggle_horizontal_mirror_mode).gone();
                        $.id(R.id.window_video_menu_more_toggle_vertical_mirror_mode).gone();
                    }
                    break;
                case Teacher:
                    // A teacher gets the drawing, PPT, seat-down and kick-out items for any
                    // non-assistant target, but only after class starts.
                    if (videoWindow.getUserModel().getType() != LPConstants.LPUserType.Assistant) {
                        if (iRouter.getLiveRoom().isClassStarted()) {

                            $.id(R.id.window_video_menu_more_draw_auth).visible();
                            $.id(R.id.window_video_menu_more_ppt_auth).visible();
                            $.id(R.id.window_video_menu_more_seat_down).visible();
                            $.id(R.id.window_video_menu_more_kickout).visible();

                        }
                    }
                    // Moving to or from the blackboard is possible in board layout, or in any mode
                    // that is not a gallery layout.
                    if (iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.BOARD) {
                        $.id(R.id.window_video_menu_more_move).visible();
                    } else {
                        if (!iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout()) {
                            $.id(R.id.window_video_menu_more_move).visible();
                        }
                    }
                    if (iRouter.getLiveRoom().isClassStarted()) {
                        $.id(R.id.window_video_menu_more_close_camera).visible();
                        $.id(R.id.window_video_menu_more_close_mic).visible();
                    }
                    break;
                default:

                    $.id(R.id.window_video_menu_more_toggle_horizontal_mirror_mode).gone();
                    $.id(R.id.window_video_menu_more_toggle_vertical_mirror_mode).gone();
                    break;
            }
        }

        // These checks run after the role branches so that they override any visible() set above.
        // The partner config can disable mirroring, and a non-empty study-status tutor value
        // always hides seat-down.
        if (!iRouter.getLiveRoom().getPartnerConfig().enableSwitchMirrorMode) {
            $.id(R.id.window_video_menu_more_toggle_horizontal_mirror_mode).gone();
            $.id(R.id.window_video_menu_more_toggle_vertical_mirror_mode).gone();
        }

        String teacher = iRouter.getSubjectValueByKey(EventKey.StudyStatusTutor, String.class, "");
        if (!TextUtils.isEmpty(teacher)) {
            $.id(R.id.window_video_menu_more_seat_down).gone();
        }

        // Item labels are chosen once, from the state at construction time. A label is not
        // refreshed while the menu stays open; it is only refreshed when the menu is rebuilt.
        $.id(R.id.window_video_menu_more_scanner_camera).text(getString(iRouter.getLiveRoom().getSpeakQueueVM().isReplacedUser() ? R.string.base_live_scanner_camera_end : R.string.base_live_scanner_camera_start)).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // The QR code is asked to show (true) when no user is attached as a camera yet.
            // Otherwise false is sent.
            iRouter.getSubjectByKey(EventKey.ShowQrCode).onNext(iRouter.getLiveRoom().getSpeakQueueVM().hasAsCameraUser() ? false : true);
            hideMenu(videoMenuControlModel);

        }).id(R.id.window_video_menu_more_switch_camera).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getLiveRoom().getRecorder().switchCamera();
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_close_camera).text(videoWindow.isVideoOn() ? R.string.bjysc_video_menu_more_close_camera : R.string.bjysc_video_menu_more_open_camera).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // For the local user, video is toggled by publishing AttachVideo. For a remote user,
            // controlRemoteUser is sent with video flipped and audio kept as it is.
            if (userId.equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
                iRouter.getPublishSubjectByKey(EventCode.AttachVideo).onNext(!videoWindow.isVideoOn());
            } else {
                iRouter.getLiveRoom().getSpeakQueueVM().controlRemoteUser(userId, !videoWindow.isVideoOn(), videoWindow.isAudioOn());
            }
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_close_mic).text(videoWindow.isAudioOn() ? R.string.bjysc_video_menu_more_close_mic : R.string.bjysc_video_menu_more_open_mic).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // This mirrors the camera item: the local user publishes AttachAudio, and a remote
            // user gets the audio flag flipped while video is kept.
            if (userId.equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
                iRouter.getPublishSubjectByKey(EventCode.AttachAudio).onNext(!videoWindow.isAudioOn());
            } else {
                iRouter.getLiveRoom().getSpeakQueueVM().controlRemoteUser(userId, videoWindow.isVideoOn(), !videoWindow.isAudioOn());
            }
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_ppt_auth).text(videoWindow.isPPTAuthOn() ? R.string.bjysc_video_menu_more_ppt_auth_back : R.string.bjysc_video_menu_more_ppt_auth).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // The local PPT-auth flag is only flipped when the request returns null. Any other
            // return leaves the window's state untouched.
            if (iRouter.getLiveRoom().getDocListVM().requestStudentPPTAuthChange(!videoWindow.isPPTAuthOn(), videoWindow.getUserModel().getNumber()) == null) {
                videoWindow.setPPTAuthOn(!videoWindow.isPPTAuthOn());
            }

            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_screen_share).text(videoWindow.isScreenShareOn() ? R.string.bjysc_video_menu_more_srceen_share_back : R.string.bjysc_video_menu_more_srceen_share).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // Screen sharing is only requested here. The window's screen-share flag is not changed
            // locally.
            iRouter.getLiveRoom().getMediaVM().requestStudentScreenShareChange(!videoWindow.isScreenShareOn(),videoWindow.getUserModel());

            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_assist_camera).text(videoWindow.isAssistCameraOn() ? R.string.bjysc_video_menu_more_assist_camera_back : R.string.bjysc_video_menu_more_assist_camera).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getLiveRoom().getMediaVM().requestStudentExtCameraChange(!videoWindow.isAssistCameraOn(),videoWindow.getUserModel());

            hideMenu(videoMenuControlModel);
            // The flag is still the value from before the request, because the shown code does not
            // flip it. So when it was on, the assist-camera tile is closed by its ExtCamera media
            // id converted with getIOSMediaIdFromMediaId.
            if(videoWindow.isAssistCameraOn()){
                iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(FECompatUtil.getIOSMediaIdFromMediaId(FECompatUtil.getMediaId(videoWindow.getUserId(), LPConstants.MediaSourceType.ExtCamera.getValue())));
            }

        }).id(R.id.window_video_menu_more_only_audio).text(videoWindow.isRemoteVideoClose() ? R.string.bjysc_video_menu_more_open_video : R.string.bjysc_video_menu_more_only_audio).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // A destroyed window may still be the target of a late click, so the handler stops
            // before touching its stream.
            if (videoWindow.isDestroyed()) {
                return;
            }
            if (videoWindow.isRemoteVideoClose()) {
                LPLogger.d("打开画面");
            } else {
                LPLogger.d("只听声音");
            }

            // Status 2 is passed when the remote video is currently closed, and 3 otherwise.
            // muteRemoteVideo then reads isRemoteVideoClose again, so it sees whatever state
            // setRemoteVideoStatus left.
            videoWindow.setRemoteVideoStatus(videoWindow.isRemoteVideoClose() ? 2 : 3);
            videoWindow.muteRemoteVideo(videoWindow.isRemoteVideoClose());
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_draw_auth).text(videoWindow.isDrawAuthOn() ? R.string.bjysc_video_menu_more_auth_draw_back : R.string.bjysc_video_menu_more_draw_auth).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // Unlike the other items, this one hides the menu before the request. The colour
            // bookkeeping below only runs when the request returns null.
            hideMenu(videoMenuControlModel);
            if (iRouter.getLiveRoom().getSpeakQueueVM().requestStudentDrawingAuthChange(!videoWindow.isDrawAuthOn(), videoWindow.getUserModel().getNumber()) == null) {
                // authMap maps paint colour to user number. The CachePaintColorMap entry has the
                // same shape and holds colours taken back from revoked users. Either map may be
                // null and is then replaced with an empty map.
                Map<String,String> authMap = iRouter.getLiveRoom().getAuthPaintColor();
                Map<String, String> map =iRouter.getMapValueByKey(EventKey.CachePaintColorMap,String.class,String.class);
                if (authMap==null){
                    authMap = new HashMap<>();
                }

                if (map==null){
                    map = new HashMap<>();
                }


                // When drawing is being revoked, every colour assigned to this user's number is
                // copied into the cache. The cache is written back to the router on each match,
                // and the room's authMap is not re-sent here.
                if (videoWindow.isDrawAuthOn()){

                    for (String key:authMap.keySet()) {
                        if (authMap.get(key).equals(videoWindow.getUserModel().getNumber())){
                            map.put(key,videoWindow.getUserModel().getNumber());
                            iRouter.setObjectByKey(EventKey.CachePaintColorMap,map);
                        }
                    }
                }else {

                    // When drawing is being granted, a colour from the toolbar palette is only
                    // allocated if the user has none yet. The whole map is then sent with
                    // requestAuthPaintColor. A copy of the palette list is passed because
                    // allocateColor removes entries from it.
                    String[] colors = context.getResources().getStringArray(R.array.toolbar_paint_color);
                    if (!authMap.containsValue(videoWindow.getUserModel().getNumber())){
                        authMap.put(allocateColor(new ArrayList<>(Arrays.asList(colors)),map),videoWindow.getUserModel().getNumber());
                    }

                    iRouter.getLiveRoom().requestAuthPaintColor(authMap);

                }

                videoWindow.setDrawAuthOn(!videoWindow.isDrawAuthOn());
            }

        }).id(R.id.window_video_menu_more_move).text(videoWindow.isJoinBlackboard() ? R.string.bjysc_video_menu_more_move_to_seat : R.string.bjysc_video_menu_more_move_to_blackboard).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Non-admins cannot move tiles. The handler returns without hiding the menu.
            if (!isAdmin()) {
                return;
            }

            // A tile already on the blackboard is closed by its media id. Otherwise the window
            // itself is sent to the blackboard.
            if (videoWindow.isJoinBlackboard()) {
                iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(videoWindow.getMediaId());
            } else {
                iRouter.getSubjectByKey(EventKey.VideoWindowToBlackboard).onNext(videoWindow);
            }
            hideMenu(videoMenuControlModel);

        }).id(R.id.window_video_menu_more_seat_down).clicked(v -> {
            VdsAgent.lambdaOnClick(v);

            // This asks the online-user model to remove the target from the active users, which
            // takes them off their seat.
            iRouter.getLiveRoom().getOnlineUserVM().requestRemoveActiveUser(videoWindow.getUserModel());

            hideMenu(videoMenuControlModel);

        }).id(R.id.window_video_menu_more_kickout).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Kick-out only opens a confirmation by emitting the user model, and it leaves the
            // menu open.
            iRouter.getSubjectByKey(EventKey.KickOutConfirm).onNext(videoWindow.getUserModel());
        }).id(R.id.window_video_menu_more).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.SettingWindow).onNext(true);
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_toggle_horizontal_mirror_mode).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Both mirror sets are read so that only the horizontal flag flips. For example, if
            // the user is in the vertical set only, the request sends horizontal true and vertical
            // true.
            boolean hmirroron = iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().contains(videoWindow.getUserModel().getNumber());
            boolean vmirroron = iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().contains(videoWindow.getUserModel().getNumber());

            iRouter.getLiveRoom().requestMirrorMode(videoWindow.getUserModel().getNumber(), videoWindow.getUserId(), !hmirroron, vmirroron);
            hideMenu(videoMenuControlModel);
        }).id(R.id.window_video_menu_more_toggle_vertical_mirror_mode).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Same as the horizontal item, with the vertical flag flipped and the horizontal flag
            // kept.
            boolean hmirroron = iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().contains(videoWindow.getUserModel().getNumber());
            boolean vmirroron = iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().contains(videoWindow.getUserModel().getNumber());

            iRouter.getLiveRoom().requestMirrorMode(videoWindow.getUserModel().getNumber(), videoWindow.getUserId(), hmirroron, !vmirroron);
            hideMenu(videoMenuControlModel);
        });

    }

    @Override
    protected View onCreateView(Context context) {
        // The layout is inflated without a parent, so the layout params set in the constructor and
        // in repositionMenu decide its size and position.
        setNeedShowShadow(true);
        return LayoutInflater.from(context).inflate(R.layout.window_video_menu_more, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference means repositionMenu must not be called after onDestroy, since it
        // dereferences weakReference directly.
        weakReference.clear();
        weakReference = null;
    }

    /**
     * Recomputes the same right-aligned placement as the constructor, but from the window's
     * current getMenuPosition() instead of the stored model coordinates. This lets the menu follow
     * a tile that has moved.
     */
    public void repositionMenu() {
        VideoWindow videoWindow = weakReference.get().getVideoWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UtilsKt.getDp(menuWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = videoWindow.getMenuPosition()[0] - UtilsKt.getDp(menuWidthDp) - UtilsKt.getDp(rightMarginDp);
        layoutParams.topMargin = videoWindow.getMenuPosition()[1];
        this.view.setLayoutParams(layoutParams);
    }

    /**
     * Marks the source window's menu as closed and emits a new empty VideoMenuControlModel on
     * ShowVideoMenu.
     */
    private void hideMenu(VideoMenuControlModel videoMenuControlModel) {
        videoMenuControlModel.getVideoWindow().setMenuState(false);
        iRouter.getSubjectByKey(EventKey.ShowVideoMenu).onNext(new VideoMenuControlModel());
    }

    /**
     * Removes from the palette every colour already assigned in the room's auth map and every
     * colour in the cache, then picks one of the rest at random. The caller must pass a mutable
     * list.
     */
    private String allocateColor(List<String> colors, Map<String,String> cache) {

        String id;
        Map<String,String> authColormap = iRouter.getLiveRoom().getAuthPaintColor();
        // With no colours assigned yet, any palette colour may be picked, and the cache is not
        // consulted.
        if (authColormap == null || authColormap.size()==0){

            id = colors.get(random.nextInt(colors.size()));

        }else {

            for (String key:authColormap.keySet()) {
                colors.remove(key);
            }

            for (String key:cache.keySet()) {
                colors.remove(key);

            }
            // For example, with a four-colour palette, three assigned and one cached, nothing is
            // left. The cached colour is then returned, removed from the cache, and the shrunk
            // cache is stored back on the router.
            if (colors.size()==0){
                // every color is taken: reuse one from the cache of released colors
                ArrayList<String> arrayList = new ArrayList<>(cache.keySet());
                if (arrayList.isEmpty()) {
                    arrayList.addAll(authColormap.keySet());
                }

                id = arrayList.get(random.nextInt(arrayList.size()));

                cache.remove(id);
                iRouter.setObjectByKey(EventKey.CachePaintColorMap,cache);
            }else {

                id = colors.get(random.nextInt(colors.size()));
            }

        }
        return id;
    }

}
