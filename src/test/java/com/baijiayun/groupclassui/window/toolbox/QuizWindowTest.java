package com.baijiayun.groupclassui.window.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.toolbox.quiz.QuizWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuizWindowTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    private static WebView systemWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The quiz page gets the user's URL, the queued signals after loading, and submits and closes through its bridge. */
    @Test
    public void quizPageGetsSignalsAndSubmitsThroughBridge() {
        RoomConfig config = new RoomConfig();
        config.users.add(new LPUserModel("t1", "t1", "Teacher", LPConstants.LPUserType.Teacher));
        config.joinCodes.add(new RoomConfig.JoinCode("stu", LPConstants.LPUserType.Student));
        RoomServer server = RoomServer.load(config);
        ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        host.enterRoom("stu", "Ann Lee");
        idle(50);
        QuizWindow[] window = new QuizWindow[1];
        host.router.getLiveRoom().getToolBoxVM().getObservableOfQuizStart().subscribe(model -> window[0] = host.show(new QuizWindow(host, true, model)));
        server.startQuiz("t1", "q7");
        idle(50);
        WebView page = systemWebView(window[0].getView().findViewById(R.id.base_webview));
        ShadowWebView shadow = shadowOf(page);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.contains("m/quiz/student?userNumber=stu&userName=Ann+Lee&quizId=q7&roomId=0&token="
                + server.tokenOf(host.router.getLiveRoom().getCurrentUser().getUserId()) + "&argType=1"));

        // The engine reports the page loaded: the queued start signal is replayed into it.
        shadow.getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:bjlapp.receivedMessage({\"message_type\":\"quiz_start\",\"quiz_id\":\"q7\",\"class_id\":0})", shadow.getLastLoadedUrl());
        server.endQuiz("t1", "q7");
        idle(50);
        assertTrue(shadow.getLastLoadedUrl().contains("\"message_type\":\"quiz_end\""));

        // The page's bridge: an answer reaches the room, close takes the window away.
        QuizWindow bridge = (QuizWindow) shadow.getJavascriptInterface("bjlapp");
        bridge.sendMessage("{\"answer\":[\"B\"]}");
        assertEquals("{\"answer\":[\"B\"]}", server.getQuizAnswers().get("stu"));
        bridge.close();
        assertTrue(window[0].isDestroy());
        assertEquals(null, window[0].getView().getParent());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
