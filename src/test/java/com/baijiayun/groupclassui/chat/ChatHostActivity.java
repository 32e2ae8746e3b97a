package com.baijiayun.groupclassui.chat;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.chat.preview.IChatMessageCallback;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPRedPacketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Does GroupClassActivity's part for the chat: enters the room with a join code through the SDK,
 * builds the router around it, builds ChatWindow, reports the room active, and shows the send
 * fragment when the chat asks for it, sending what it returns as the activity does.
 */
public class ChatHostActivity extends AppCompatActivity implements IChatMessageCallback, RouterListener {
    RouterImpl router;
    ChatWindow chatWindow;
    LPError launchError;
    List<String> displayedImages;
    private FrameLayout container;
    private final List<IRoomStatusListener> roomStatusListeners = new ArrayList<>();
    private boolean roomActive;
    private GroupMessageSendFragment messageSendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    void enterRoom(String joinCode, String userName) {
        LiveSDK.enterRoom(this, new LPJoinCodeEnterRoomModel(joinCode, userName), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError error) {
                launchError = error;
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                router = new RouterImpl(liveRoom);
                router.getSubjectByKey(EventKey.ShowMessageSendFragment).ofType(String.class).subscribe(ChatHostActivity.this::showMessageSendFragment);
                chatWindow = new ChatWindow(ChatHostActivity.this);
                container.addView(chatWindow.getView());
                roomActive = true;
                for (IRoomStatusListener listener : roomStatusListeners) listener.onRoomStatusChange(true);
            }
        });
    }

    private void showMessageSendFragment(String message) {
        if (messageSendFragment == null) {
            messageSendFragment = new GroupMessageSendFragment();
            messageSendFragment.setMessageCallBack(new MessageSendFragmentCallBack() {
                @Override
                public void onSendMessage(String message, boolean isImportant) {
                    router.getLiveRoom().getChatVM().sendMessage(message);
                    chatWindow.setMessageText(message);
                }

                @Override
                public void onMessageEmpty(String preMessage) {
                    router.getSubjectByKey(EventKey.UpdateMessageInput).onNext(preMessage);
                }
            });
        }
        messageSendFragment.setMessage(message);
        messageSendFragment.setQuickReplyList(chatWindow.getQuickReplyList());
        if (!messageSendFragment.isAdded()) {
            messageSendFragment.show(getSupportFragmentManager(), GroupMessageSendFragment.class.getName());
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    GroupMessageSendFragment getMessageSendFragment() {
        return messageSendFragment;
    }

    @Override
    public void displayImage(List<String> imgList, int position) {
        displayedImages = imgList;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return router == null ? null : router.getLiveRoom();
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public void addRoomStatusListener(IRoomStatusListener listener) {
        roomStatusListeners.add(listener);
        if (roomActive) listener.onRoomStatusChange(true);
    }

    @Override
    public void removeRoomStatusListener(IRoomStatusListener listener) {
        roomStatusListeners.remove(listener);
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

    @Override
    public void inviteToSpeak(LPUserModel userModel) {
    }

    @Override
    public void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel) {
    }

    @Override
    public void onDismissRedPacketPublish() {
    }

    @Override
    public void onRepublishRedPacket() {
    }

    @Override
    public void onDismissAnnouncement() {
    }

    @Override
    public void onDismissQAInteractive() {
    }

    @Override
    public void onDismissAdminTimer() {
    }

    @Override
    public void transferToCourseware(String path) {
    }
}
