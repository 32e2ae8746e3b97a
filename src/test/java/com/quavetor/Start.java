package com.quavetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (the host here): launches the activity named by
 * -Dstart.activity with what a user gives (-Droom.file, -Dstart.code and -Dstart.name, or
 * -Dstart.roomId, -Dstart.userNumber, -Dstart.role and -Dstart.sign for a sign model), lets the
 * main looper run for -Dstart.seconds, prints the screen's visible text (then a showing dialog's) and, where native
 * graphics load (-Drobolectric.graphicsMode=NATIVE, set by build/start.sh on x86_64), writes
 * the screen to -Dstart.png. Not a test: surefire runs it only when named (build/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Class<? extends Activity> activity = Class.forName(System.getProperty("start.activity",
                "com.baijiayun.groupclassui.global.GroupClassActivity")).asSubclass(Activity.class);
        Intent intent = new Intent();
        String code = System.getProperty("start.code");
        String name = System.getProperty("start.name", "User");
        if (code != null) {
            intent.putExtra("code", new LPJoinCodeEnterRoomModel(code, name));
        } else {
            LPUserModel user = new LPUserModel();
            user.number = System.getProperty("start.userNumber", "");
            user.name = name;
            user.type = LPConstants.LPUserType.valueOf(System.getProperty("start.role", "Student"));
            intent.putExtra("sign", new LPSignEnterRoomModel(Long.parseLong(System.getProperty("start.roomId", "0")),
                    user, System.getProperty("start.sign", "")));
        }
        intent.setClassName("com.quavetor", activity.getName());
        // A landscape pad screen, as the classroom is laid out for (-Dstart.qualifiers, set from START_QUALIFIERS by build/start.sh).
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w1280dp-h800dp-land"));
        // The user has granted the camera and the microphone, as the app asks on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        long seconds = Long.getLong("start.seconds", 3);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = controller.get().getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        // A dialog showing over the activity (a dialog fragment's too) prints after it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) visibleText(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("=== " + activity.getSimpleName() + (controller.get().isFinishing() ? " (finishing)" : ""));
        System.out.print(text);
        String png = System.getProperty("start.png");
        if (png != null && "NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screen written to " + png);
        }
    }

    private static void visibleText(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
        }
    }
}
