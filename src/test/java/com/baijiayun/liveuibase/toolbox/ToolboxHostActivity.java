package com.baijiayun.liveuibase.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.RouterListener;

import org.robolectric.Robolectric;

/**
 * A plain activity that hosts the toolbox windows for the tests, as the room activities do: it
 * enters the stand-in's room with a join code and counts the windows' dismissals.
 */
public class ToolboxHostActivity extends AppCompatActivity implements RouterListener {
    public LiveRoom liveRoom;
    public int answererDismissed;
    public int rollCallDismissed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /** Starts an activity whose user entered the loaded room with joinCode. */
    public static ToolboxHostActivity enter(String joinCode, String name) {
        ToolboxHostActivity activity = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        LiveSDK.enterRoom(activity, new LPJoinCodeEnterRoomModel(joinCode, name), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError error) {
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void onLaunchSuccess(LiveRoom room) {
                activity.liveRoom = room;
            }
        });
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a window's view on screen. */
    public void show(View view) {
        ((FrameLayout) findViewById(android.R.id.content)).addView(view);
        idle();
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
        rollCallDismissed++;
    }

    @Override
    public void onDismissAnswerer() {
        answererDismissed++;
    }
}
