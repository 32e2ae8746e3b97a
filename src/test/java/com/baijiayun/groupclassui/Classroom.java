package com.baijiayun.groupclassui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** Starts the group class as the program's start does: a room file, a join code and a user name. */
public final class Classroom {
    public static final String SAMPLE_ROOM = "stubs/rooms/sample-room.json";

    private Classroom() {
    }

    /** Loads the room file (call before start when a test edits the room), then starts. */
    public static GroupClassActivity start(String roomFile, String code, String name) throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File(roomFile)));
        return start(code, name);
    }

    /** Starts on the room already loaded in RoomServer. */
    public static GroupClassActivity start(String code, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClassActivity.class)
                .putExtra("code", new LPJoinCodeEnterRoomModel(code, name));
        GroupClassActivity activity = Robolectric.buildActivity(GroupClassActivity.class, intent).setup().get();
        idle(2000);
        return activity;
    }

    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }
}
