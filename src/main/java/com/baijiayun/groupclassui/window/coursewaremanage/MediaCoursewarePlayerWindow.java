/*
 * Plays a list of media courseware streams inside a titled window that cannot be scaled or
 * dragged. The window has a play/pause button, a seek bar, a speed menu, a loop-mode menu and a
 * playlist that can be shown or hidden. The constructor adds one model to the list and calls
 * initView, which binds the views, wires every handler through initListener and then starts that
 * item. All playback goes through the live room's LPPlayer, keyed by each model's videoInfo.fid,
 * and every state change (playing, paused, not playing, speed, position) is also broadcast through
 * the room's media view model. A one-second timer refreshes the time label and seek bar, and the
 * player listener's completion callback picks what plays next from the static loop mode.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.util.InteractiveUtils;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPRTMPPlayerListener;
import com.baijiayun.liveuibase.base.BaseWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Description:流媒播放器window
 */
public class MediaCoursewarePlayerWindow extends BaseTitledWindow {

    private RecyclerView playerListRv;
    private LPVideoView videoView;
    private ImageView playIv;
    private TextView playTimeTv;
    private TextView rateTv;
    private ImageView loopIv;
    /**
     * Playlist that backs the adapter; startPlay(model) appends models it does not yet hold, and
     * the close button empties it.
     */
    private List<LPMediaCoursewareModel> mediaCoursewareModelList = new ArrayList<>();
    /**
     * Item being played; pause() sets it to null, after which startPlay() does nothing until a new
     * item is assigned.
     */
    private LPMediaCoursewareModel currentMediaCourseware;
    private CoursewareListAdapter coursewareListAdapter;
    /**
     * Adapter index of the highlighted row, -1 for none; a change is bracketed by
     * notifyItemChanged on the old and the new index so both rows rebind with the right
     * background.
     */
    private int selectedItemPosition = -1;
    private LPRTMPPlayerListener rtmpPlayerListener;
    /**
     * Decides whether the play button pauses or resumes; onReadyToPlay and startPlay() set it, and
     * completion clears it.
     */
    private boolean isPlaying;
    private LPPlayer player;
    private boolean isShowPlayList;
    private ImageView menuIv;
    private View emptyView;
    /**
     * Reapplied by startPlay() so the next item keeps the last chosen speed.
     */
    private float playRate = 1;
    /**
     * Flipped by each single tap to hide or show the title and footer bars.
     */
    private boolean showTopBottomMenu = true;
    private SeekBar seekBar;
    /**
     * Handle of the one-second progress timer; startInterval disposes the old one first so only
     * one timer runs.
     */
    private Disposable disposableOfInterval;
    private int currentTime;
    /**
     * 列表循环播放设置
     */
    private static LoopType LOOP_TYPE = LoopType.LOOP_IN_ORDER;

    @Override
    protected void onCreateTopView(Context context) {
        // The three layouts go into the base window's containers; initView later looks up the
        // controls inside them.
        LayoutInflater.from(context).inflate(R.layout.bjy_group_media_player_top, rlTitleContainer);
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_group_media_player_content, rlContentContainer);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_group_media_player_footer, rlFooterContainer);
    }

    @Override
    protected void initTopTitleView() {
        super.initTopTitleView();
        // The title button cycles state: from minimised-in-sync it restores, from
        // maximised-in-sync it resets, otherwise it maximises.
        ivMaxSync.setOnClickListener(v -> {
            isReceiveOrder = false;
            if (isMinInSync) {
                resetMinInSync();
            } else if (isMaxInSync) {
                resetInSync();
            } else {
                maxInSync();
            }
        });
        // The minimise layer is found in the drag layout rather than the title layout.
        minIv = dragScaleRelativeLayout.findViewById(R.id.window_titled_min_in_sync_layer);
        minIv.setOnClickListener(v -> minInSync());
    }

    @Override
    public void minInSync() {
        // While minimised, the full-screen button is hidden and taps no longer toggle the bars;
        // resetMinInSync restores both before it calls the base method.
        ivMaxFull.setVisibility(View.GONE);
        ivMaxSync.setVisibility(View.VISIBLE);
        setOnSingleTapListener(null);
        super.minInSync();
    }

    @Override
    public void resetMinInSync() {
        ivMaxFull.setVisibility(View.VISIBLE);
        setOnSingleTapListener(getSingleTapListener());
        super.resetMinInSync();
    }

    /**
     * Decides what onPlayComplete does after an item ends. The field holding it is static, so the
     * chosen mode is shared by every window of this class and persists after a window closes.
     */
    private enum LoopType {
        /**
         * 无循环
         */
        NO_LOOP,
        /**
         * 顺序循环
         */
        LOOP_IN_ORDER,
        /**
         * 单个循环
         */
        LOOP_SELF
    }

    private void initView() {
        // The player is read first because initListener and startPlay() both use it.
        player = iRouter.getLiveRoom().getPlayer();
        title(getString(R.string.bjy_group_media_courseware_player));
        setEmptyViewVisibility(mediaCoursewareModelList.isEmpty());

        playerListRv = $.id(R.id.media_player_list_rv).view();
        videoView = $.id(R.id.media_player_videoView).view();
        playIv = $.id(R.id.media_player_play_btn).view();
        playTimeTv = $.id(R.id.media_player_time_tv).view();
        rateTv = $.id(R.id.media_player_rate_tv).view();
        loopIv = $.id(R.id.media_player_loop_iv).view();
        menuIv = $.id(R.id.media_player_menu_iv).view();
        seekBar = $.id(R.id.media_player_seekbar).view();

        playerListRv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        playerListRv.setLayoutManager(new LinearLayoutManager(context));
        coursewareListAdapter = new CoursewareListAdapter();
        playerListRv.setAdapter(coursewareListAdapter);

        // The icon follows the static LOOP_TYPE, so it shows the mode last chosen in any window.
        switch (LOOP_TYPE) {
            case NO_LOOP:
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_no_loop);
                break;
            case LOOP_IN_ORDER:
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_loop_in_order);
                break;
            case LOOP_SELF:
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_loop_one);
                break;
            default:
                break;
        }
        // initListener runs before startPlay() so the player listener is already registered when
        // the first stream starts.
        initListener();
        startPlay();
    }

    private BaseWindow.OnSingleTapListener getSingleTapListener() {
        // Hiding the bars also hides the playlist; showing the bars does not bring it back.
        return event -> {
            showTopBottomMenu = !showTopBottomMenu;
            rlTitleContainer.setVisibility(showTopBottomMenu ? View.VISIBLE : View.GONE);
            rlFooterContainer.setVisibility(showTopBottomMenu ? View.VISIBLE : View.GONE);
            if (!showTopBottomMenu) {
                isShowPlayList = false;
                playerListRv.setVisibility(View.GONE);
            }
        };
    }

    private void initListener() {
        this.setOnWindowRepositionListener(new BaseWindow.OnWindowRepositionListener() {
            @Override
            public void onWindowMove(int x, int y) {
                // Both a move and a resize publish the position from getPlayerPosition() on the
                // MoveVideoWindow subject.
                iRouter.getSubjectByKey(EventKey.MoveVideoWindow).onNext(getPlayerPosition());
            }

            @Override
            public void OnWindowScale(int wight, int height) {
                iRouter.getSubjectByKey(EventKey.MoveVideoWindow).onNext(getPlayerPosition());
            }
        });

        setOnSingleTapListener(getSingleTapListener());

        rtmpPlayerListener = new LPRTMPPlayerListener() {
            @Override
            public void onReadyToPlay(String playId) {
                // The progress timer starts only once the stream reports it is ready, not in
                // startPlay().
                isPlaying = true;
                startInterval();
            }

            @Override
            public void onSeekComplete(String playId) {

            }

            @Override
            public void onPlayComplete(String playId) {
                isPlaying = false;
                //视频播放完成，处理
                int time = player.getDurationOfRtmpStream(playId);
                playTimeTv.setText(context.getString(R.string.bjy_group_media_time, InteractiveUtils.formatDuration(time), InteractiveUtils.formatDuration(time)));
                seekBar.setProgress(time);
                RxUtils.dispose(disposableOfInterval);
                switch (LOOP_TYPE) {
                    case NO_LOOP:
                        //无循环
                        setEmptyViewVisibility(true);
                        //设置播放按钮、播放时间为默认状态
                        seekBar.setProgress(0);
                        // With no loop, the empty view covers the player, the controls are hidden
                        // and the selection is cleared; currentMediaCourseware keeps its value.
                        playIv.setVisibility(View.GONE);
                        playTimeTv.setVisibility(View.GONE);
                        //当前播放选择重置
                        coursewareListAdapter.notifyItemChanged(selectedItemPosition);
                        selectedItemPosition = -1;
                        iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.NOT_PLAY);
                        break;
                    case LOOP_IN_ORDER:
                        //顺序循环
                        if (mediaCoursewareModelList.size() == 1) {
                            //如果当前列表只有一个文件，则先广播未播放状态
                            iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.NOT_PLAY);
                        }
                        // The next index wraps around: with 3 items, finishing index 2 gives (2 +
                        // 1) % 3 = 0, so the list restarts. With a single item the same item
                        // replays, which is why NOT_PLAY is broadcast first in that case, as
                        // LOOP_SELF does.
                        int nextMediaId = getNextMediaId(currentMediaCourseware.videoInfo.fid);
                        //当前播放选择设置为下一个
                        coursewareListAdapter.notifyItemChanged(selectedItemPosition);
                        selectedItemPosition = nextMediaId;
                        coursewareListAdapter.notifyItemChanged(selectedItemPosition);
                        // currentMediaCourseware must be set before startPlay(), which reads it.
                        currentMediaCourseware = mediaCoursewareModelList.get(nextMediaId);
                        startPlay();
                        break;
                    case LOOP_SELF:
                        //单个循环
                        iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.NOT_PLAY);
                        // startPlay() broadcasts PLAYING again after the NOT_PLAY above, so the
                        // replay is reported as a fresh start.
                        startPlay();
                        break;
                }
            }

            @Override
            public void onBufferingUpdate(String playId, int cacheDuration) {

            }
        };
        player.addPlayerListener(rtmpPlayerListener);

        playIv.setOnClickListener(v -> {
            // Pausing disposes the timer so position broadcasts stop, while resuming restarts it;
            // isPlaying flips only after either branch has finished.
            if (isPlaying) {
                //视频播放中，暂停视频
                //取消定时
                RxUtils.dispose(disposableOfInterval);
                player.pauseRtmpStream(currentMediaCourseware.videoInfo.fid);
                iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.PAUSE);
                playIv.setImageResource(R.drawable.bjy_group_ic_media_player_play);
            } else {
                //视频暂停中，开始播放视频
                player.resumeRtmpStream(currentMediaCourseware.videoInfo.fid);
                startInterval();
                iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.PLAYING);
                playIv.setImageResource(R.drawable.bjy_group_ic_media_player_pause);
            }
            isPlaying = !isPlaying;
        });

        ivClose.setOnClickListener(v -> {
            // Clears the playlist and publishes true on the closeMediaPlayerWindow subject.
            mediaCoursewareModelList.clear();
            iRouter.getSubjectByKey(EventKey.closeMediaPlayerWindow).onNext(true);
        });

        rateTv.setOnClickListener(v -> {
            final ListPopupWindow popupWindow = new ListPopupWindow(context);
            // The popup is rebuilt on every click; list positions 0 to 4 map to the rates in the
            // switch below.
            List<String> rateList = Arrays.asList("0.75x", "1.00x", "1.25x", "1.50x", "2.00x");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.bjy_group_media_player_rate_item_layout, rateList);
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(UtilsKt.getDp(80));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnchorView(rateTv);
            // The 80dp popup is centred under the label: for a label 40dp wide the offset is -(80
            // - 40) / 2 = -20dp.
            popupWindow.setHorizontalOffset(-(UtilsKt.getDp(80) - rateTv.getMeasuredWidth()) / 2);
            popupWindow.setVerticalOffset(-UtilsKt.getDp(6));
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener((parent, view, position, id) -> {
                rateTv.setText(rateList.get(position));
                // Each choice sets playRate and applies it to the current stream. Position 1
                // replaces "1.00x" with the default rate string, so normal speed shows its own
                // label.
                switch (position) {
                    case 0:
                        playRate = 0.75f;
                        player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
                        break;
                    case 1:
                        playRate = 1.0f;
                        rateTv.setText(context.getString(R.string.bjy_group_media_rate));
                        player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
                        break;
                    case 2:
                        playRate = 1.25f;
                        player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
                        break;
                    case 3:
                        playRate = 1.5f;
                        player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
                        break;
                    case 4:
                        playRate = 2f;
                        player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
                        break;
                    default:
                        break;
                }
                // The speed is broadcast for every choice, including the default rate.
                iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoSpeed(currentMediaCourseware.videoInfo.fid, playRate);
                popupWindow.dismiss();
            });
            popupWindow.show();
        });

        loopIv.setOnClickListener(v -> {
            PopupWindow popupWindow = new PopupWindow(context);
            @SuppressLint("InflateParams")
            View popView = LayoutInflater.from(context).inflate(R.layout.bjy_group_media_player_loop_layout, null);

            // Each option stores its mode in the static LOOP_TYPE, updates the icon and closes the
            // popup; the new mode takes effect at the next completion.
            QueryPlus.with(popView)
                    .id(R.id.bjy_group_player_no_loop_ll).clicked(v12 -> {
                LOOP_TYPE = LoopType.NO_LOOP;
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_no_loop);
                popupWindow.dismiss();
            })
                    .id(R.id.bjy_group_player_loop_in_order_ll).clicked(v13 -> {
                LOOP_TYPE = LoopType.LOOP_IN_ORDER;
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_loop_in_order);
                popupWindow.dismiss();
            })
                    .id(R.id.bjy_group_player_loop_ll).clicked(v14 -> {
                LOOP_TYPE = LoopType.LOOP_SELF;
                loopIv.setImageResource(R.drawable.bjy_group_ic_media_player_loop_one);
                popupWindow.dismiss();
            });

            // The content is measured before it is shown so the popup can sit above the icon. The
            // y offset of -height - iconHeight - 8dp moves it from below the anchor to above it.
            // For example, a 120 px popup, a 30 px icon and 8dp as 24 px give -174 px. The x
            // offset centres it the same way as the speed popup.
            int[] spec = DisplayUtils.getUnDisplayViewSize(popView);
            int width = spec[0];
            int height = spec[1];
            popupWindow.setContentView(popView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, combined with outside touch and focus, lets a tap outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(loopIv, -(width - loopIv.getMeasuredWidth()) / 2, -height - loopIv.getMeasuredHeight() - UtilsKt.getDp(8));
        });

        menuIv.setOnClickListener(v -> {
            // The playlist visibility follows isShowPlayList, which only this button changes.
            isShowPlayList = !isShowPlayList;
            playerListRv.setVisibility(isShowPlayList ? View.VISIBLE : View.GONE);
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger is released. Progress uses the player's
                // position units, because the timer sets the bar's max from the stream duration.
                player.seekRtmpStream(currentMediaCourseware.videoInfo.fid, seekBar.getProgress());
                iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoTime(currentMediaCourseware.videoInfo.fid, seekBar.getProgress());
                //如果没有播放则进行播放，并开启定时
                if (!isPlaying) {
                    player.resumeRtmpStream(currentMediaCourseware.videoInfo.fid);
                    startInterval();
                    iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.PLAYING);
                    playIv.setImageResource(R.drawable.bjy_group_ic_media_player_pause);
                    isPlaying = true;
                }
            }
        });
    }

    public void startPlay(LPMediaCoursewareModel model) {
        // indexOf matches by equals. A new model is appended and highlighted as an inserted row.
        // For example, with two items a new model lands at index 2, row 0 or 1 rebinds without
        // highlight and row 2 is inserted. A known model only moves the highlight.
        int index = mediaCoursewareModelList.indexOf(model);
        if (index == -1) {
            mediaCoursewareModelList.add(model);
            coursewareListAdapter.notifyItemChanged(selectedItemPosition);
            selectedItemPosition = mediaCoursewareModelList.size() - 1;
            coursewareListAdapter.notifyItemInserted(selectedItemPosition);
        } else {
            coursewareListAdapter.notifyItemChanged(selectedItemPosition);
            selectedItemPosition = index;
            coursewareListAdapter.notifyItemChanged(selectedItemPosition);
        }
        // pause() stops the old stream and sets currentMediaCourseware to null, so the new model
        // must be assigned after it, not before.
        pause();
        currentMediaCourseware = model;
        startPlay();
    }

    /**
     * Does nothing when no item is current. Otherwise it binds the stream to videoView, reapplies
     * playRate, broadcasts PLAYING and the speed, and shows the pause icon; the timer waits for
     * onReadyToPlay.
     */
    private void startPlay() {
        if (null != currentMediaCourseware) {
            setEmptyViewVisibility(false);
            //播放按钮、播放时间显示
            playIv.setVisibility(View.VISIBLE);
            playTimeTv.setVisibility(View.VISIBLE);
            player.playVideoOfRtmpStream(currentMediaCourseware.videoInfo.fid, videoView);
            player.setRateOfRtmpStream(currentMediaCourseware.videoInfo.fid, playRate);
            iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.PLAYING);
            iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoSpeed(currentMediaCourseware.videoInfo.fid, playRate);
            playIv.setImageResource(R.drawable.bjy_group_ic_media_player_pause);
            isPlaying = true;
        }
    }

    /**
     * Every second, on the main thread, reads position and duration, updates the label and the
     * seek bar, and broadcasts the position. It keeps running until it is disposed, and it reads
     * currentMediaCourseware on each tick.
     */
    private void startInterval() {
        RxUtils.dispose(disposableOfInterval);
        disposableOfInterval = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interval -> {
                    currentTime = player.getCurrentPositionOfRtmpStream(currentMediaCourseware.videoInfo.fid);
                    int totalTime = player.getDurationOfRtmpStream(currentMediaCourseware.videoInfo.fid);
                    playTimeTv.setText(context.getString(R.string.bjy_group_media_time, InteractiveUtils.formatDuration(currentTime), InteractiveUtils.formatDuration(totalTime)));
                    seekBar.setProgress(currentTime);
                    seekBar.setMax(totalTime);
                    iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoTime(currentMediaCourseware.videoInfo.fid, currentTime);
                });
    }

    /**
     * The empty view comes from a ViewStub, which can be inflated only once. The first show
     * inflates it, and later calls only toggle the visibility of the inflated view. Hiding before
     * the first show does nothing.
     */
    private void setEmptyViewVisibility(boolean isVisible) {
        if (isVisible) {
            if (null == emptyView) {
                ViewStub viewStub = $.id(R.id.media_player_empty_viewStub).view();
                emptyView = viewStub.inflate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取下一个媒体在列表中的位置
     */
    private int getNextMediaId(String mediaId) {
        // Linear search by fid. It returns the index after the match, wrapping to 0 at the end,
        // and also returns 0 when the fid is not in the list.
        for (int i = 0; i < mediaCoursewareModelList.size(); i++) {
            if (mediaId.equals(mediaCoursewareModelList.get(i).videoInfo.fid)) {
                return (i + 1) % mediaCoursewareModelList.size();
            }
        }
        return 0;
    }

    /**
     * Rows show model names from mediaCoursewareModelList, and only the row at
     * selectedItemPosition gets the highlight background.
     */
    class CoursewareListAdapter extends RecyclerView.Adapter<CoursewareListAdapter.PlayerItemViewHolder> {

        @NonNull
        @Override
        public PlayerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayerItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bjy_group_media_player_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerItemViewHolder holder, int position) {
            holder.itemTv.setText(mediaCoursewareModelList.get(position).name);
            if (selectedItemPosition == position) {
                holder.itemView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.base_item_foreground_color)));
            } else {
                holder.itemView.setBackground(null);
            }
            // A tap highlights the row at once, moves the selection, stops the current stream and
            // plays the tapped item.
            holder.itemView.setOnClickListener(v -> {
                //列表项点击事件
                holder.itemView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.base_item_foreground_color)));
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedItemPosition);
                if (null != currentMediaCourseware) {
                    // The old stream is stopped directly, so no NOT_PLAY status is broadcast
                    // before the new item's PLAYING.
                    player.stopRtmpStream(currentMediaCourseware.videoInfo.fid);
                }
                currentMediaCourseware = mediaCoursewareModelList.get(position);
                startPlay();
            });
        }

        @Override
        public int getItemCount() {
            return mediaCoursewareModelList.size();
        }

        class PlayerItemViewHolder extends RecyclerView.ViewHolder {

            TextView itemTv;

            public PlayerItemViewHolder(@NonNull View itemView) {
                super(itemView);
                itemTv = itemView.findViewById(R.id.bjy_group_player_item_tv);
            }
        }
    }

    @Override
    public LPPlayerViewUpdateModel.PlayerPosition getPlayerPosition() {
        // Keeps the base window's geometry but replaces its id with one built from the current
        // user's id and the Media source type through FECompatUtil; mediaId is given the same
        // value.
        LPPlayerViewUpdateModel.PlayerPosition playerPosition = super.getPlayerPosition();
        playerPosition.id = FECompatUtil.getIOSMediaIdFromMediaId(FECompatUtil.getMediaId(iRouter.getLiveRoom().getCurrentUser().getUserId(),
                LPConstants.MediaSourceType.Media.getValue()));
        playerPosition.mediaId = playerPosition.id;
        return playerPosition;
    }

    /**
     * Stops the stream, broadcasts NOT_PLAY and stops the timer when an item is current. It always
     * sets currentMediaCourseware to null and leaves isPlaying unchanged.
     */
    public void pause() {
        if (null != currentMediaCourseware) {
            iRouter.getLiveRoom().getPlayer().stopRtmpStream(currentMediaCourseware.videoInfo.fid);
            iRouter.getLiveRoom().getMediaVM().sendBroadcastOfCloudVideoStatus(currentMediaCourseware.videoInfo.fid, LPConstants.LPCloudVideoStatus.NOT_PLAY);
            RxUtils.dispose(disposableOfInterval);
        }
        currentMediaCourseware = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stream is stopped before the listener is removed, so any callback it triggers still
        // reaches this window.
        pause();
        player.removePlayerListener(rtmpPlayerListener);
    }

    public MediaCoursewarePlayerWindow(Context context, LPMediaCoursewareModel model) {
        // The list is seeded before initView so the playlist has a row for the first item;
        // selectedItemPosition stays -1, so that row starts unhighlighted. Scaling and dragging
        // are both turned off.
        super(context);
        currentMediaCourseware = model;
        mediaCoursewareModelList.add(model);
        hideContentMask();
        setCanScale(false);
        initView();
        dragScaleRelativeLayout.setCanScaleOrDrag(false);
    }
}
