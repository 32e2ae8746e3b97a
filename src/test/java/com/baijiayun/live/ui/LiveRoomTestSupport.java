package com.baijiayun.live.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.server.RoomServer;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts the pad rooms as a user's start does: the room file, a join code and a name in the intent. */
final class LiveRoomTestSupport {
    static final String ROOM_FILE = "stubs/rooms/sample-room.json";

    static <T extends Activity> T start(Class<T> activity, String joinCode, String userName) {
        System.setProperty(RoomServer.ROOM_FILE_PROPERTY, ROOM_FILE);
        RoomServer.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("code", new LPJoinCodeEnterRoomModel(joinCode, userName));
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until cond holds (work from other threads, such as timers, posts to it), at most two seconds. */
    static boolean idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return cond.getAsBoolean();
    }

    /** Whether a shown view under root has this text. */
    static boolean showsText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (showsText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first view under root showing this text. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private LiveRoomTestSupport() {
    }
}
