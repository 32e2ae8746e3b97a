package com.baijiayun.liveuibase.toolbox.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.widget.Toast;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.R;

/**
 * Shares the screen from a room activity: asks the system for the screen-capture permission,
 * then hands the granted result to the recorder's screen capture. The activity forwards its
 * result and lifecycle calls here.
 */
public class ScreenShareHelper {
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 0x5C5;
    private final Activity activity;
    private final LiveRoom liveRoom;
    private boolean sharedInBackground;

    public ScreenShareHelper(Activity activity, LiveRoom liveRoom) {
        this.activity = activity;
        this.liveRoom = liveRoom;
    }

    /** Asks for the capture permission; sharing starts when the grant comes back. */
    public void startScreenShare() {
        if (isScreenSharing()) return;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    public void stopScreenShare() {
        liveRoom.getRecorder().stopScreenCapture();
    }

    public boolean isScreenSharing() {
        return liveRoom.getRecorder().isScreenSharing();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            Toast.makeText(activity, R.string.gcdialogs_screen_share_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        liveRoom.getRecorder().startScreenCapture(activity, data);
    }

    /** Back from other apps while sharing: tells the user the screen is still shared. */
    public void onResume() {
        if (sharedInBackground && isScreenSharing()) {
            Toast.makeText(activity, R.string.gcdialogs_screen_share_on, Toast.LENGTH_SHORT).show();
        }
        sharedInBackground = false;
    }

    /** Sharing goes on while the room is in the background (the user shows other apps). */
    public void onStop() {
        sharedInBackground = isScreenSharing();
    }

    public void onDestroy() {
        stopScreenShare();
    }
}
