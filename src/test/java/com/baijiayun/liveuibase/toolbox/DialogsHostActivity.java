package com.baijiayun.liveuibase.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.livebase.widgets.dialog.preview.ChatImgSaveModel;
import com.baijiayun.livebase.widgets.dialog.preview.ChatPictureViewFragment;
import com.baijiayun.livebase.widgets.dialog.preview.ChatSavePicDialogFragment;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.liveuibase.base.RouterListener;
import com.baijiayun.liveuibase.toolbox.redpacket.RedPacketFragment;
import com.baijiayun.liveuibase.toolbox.redpacket.RedPacketPresenter;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper;

import java.util.ArrayList;

/**
 * The group class activity's part for the dialogs it opens itself: it enters the room with a join
 * code through LiveSDK, shows the red-packet rain when the room sends one, opens the picture
 * viewer with its save dialog, and forwards activity results to the screen-share helper.
 */
public class DialogsHostActivity extends AppCompatActivity implements RouterListener {
    LiveRoom liveRoom;
    ScreenShareHelper screenShareHelper;
    RedPacketFragment redPacketFragment;
    RedPacketPresenter redPacketPresenter;
    String coursewareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.quavetor.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    void enter(String joinCode, String name) {
        liveRoom = LiveSDK.enterRoom(this, new LPJoinCodeEnterRoomModel(joinCode, name), new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalStep) {
            }

            public void onLaunchError(LPError lpError) {
            }

            public void onLaunchSuccess(LiveRoom room) {
                screenShareHelper = new ScreenShareHelper(DialogsHostActivity.this, room);
                room.getObservableOfRedPacket().subscribe(redPacket -> {
                    if (redPacketPresenter == null || !redPacketPresenter.isRobRedPacket()) {
                        redPacketFragment = RedPacketFragment.newInstance(redPacket);
                        redPacketPresenter = new RedPacketPresenter(redPacketFragment, redPacket);
                        redPacketPresenter.setRouter(DialogsHostActivity.this);
                        redPacketFragment.setPresenter(redPacketPresenter);
                        redPacketFragment.show(getSupportFragmentManager(), "RedPacketFragment");
                    }
                });
            }
        });
    }

    void displayImage(ArrayList<String> urls, int position) {
        ChatPictureViewFragment viewer = ChatPictureViewFragment.newInstance(urls, position, true);
        viewer.setCallback(new ChatPictureViewFragment.SimpleChatPicCallback() {
            @Override
            public void save(ChatImgSaveModel chatImgSaveModel) {
                new ChatSavePicDialogFragment(chatImgSaveModel).show(getSupportFragmentManager(), "ChatSavePicDialogFragment");
            }

            @Override
            public void toCourseware(String imgUrl) {
                coursewareUrl = imgUrl;
            }
        });
        viewer.show(getSupportFragmentManager(), "ChatPictureViewFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (screenShareHelper != null) screenShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public boolean isTvModel() {
        return false;
    }

    @Override
    public void onDismissSetting() {
    }

    @Override
    public void onDismissRollCall(boolean isRollCallSign) {
    }

    @Override
    public void onDismissAnswerer() {
    }
}
