package com.baijiayun.groupclassui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.widgets.chat.CenterImageSpan;
import com.baijiayun.liveuibase.widgets.chat.ChatMessageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    private RoomServer server;
    private LPUserModel teacher;
    private ChatHostActivity host;

    @Before
    public void enterAsStudent() {
        RoomConfig config = new RoomConfig();
        teacher = new LPUserModel("t1", "t1", "Teacher", LPConstants.LPUserType.Teacher);
        config.users.add(teacher);
        config.joinCodes.add(new RoomConfig.JoinCode("stu", LPConstants.LPUserType.Student));
        config.expressions.add(new LPExpressionModel("smile", "Smile", "[smile]", "https://img.example.com/smile.png"));
        config.quickReplies.addAll(Arrays.asList("OK", "Thanks"));
        config.partnerConfig.enableChatTranslation = true;
        config.partnerConfig.defaultTranslateLanguageStu = "jp";
        server = RoomServer.load(config);
        host = Robolectric.buildActivity(ChatHostActivity.class).setup().get();
        host.enterRoom("stu", "Ann");
        idle();
    }

    @After
    public void leave() {
        RoomServer.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T view(int id) {
        return host.chatWindow.getView().findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.chat_rv);
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private LPMessageModel lastMessage() {
        return server.messages.get(server.messages.size() - 1);
    }

    private EditText openSendFragment() {
        view(R.id.chat_messageText).performClick();
        idle();
        return host.getMessageSendFragment().requireView().findViewById(R.id.bjy_group_chat_editText);
    }

    @Test
    public void typedMessageIsSentAndShownWithNameAndTime() {
        EditText editText = openSendFragment();
        char[] tooLong = new char[401];
        Arrays.fill(tooLong, 'a');
        editText.setText(new String(tooLong));
        assertEquals(400, editText.length());

        editText.setText("hello class");
        host.getMessageSendFragment().requireView().findViewById(R.id.bjy_group_text_send_iv).performClick();
        idle();

        assertEquals("hello class", lastMessage().getContent());
        assertEquals(1, list().getAdapter().getItemCount());
        List<String> row = texts(row(0));
        assertTrue(row.contains("Ann"));
        assertTrue(row.contains("hello class"));
        assertTrue(row.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
        assertEquals("", ((TextView) view(R.id.chat_messageText)).getText().toString());
    }

    @Test
    public void emojiAndQuickReplyChipAreSent() {
        view(R.id.dialog_message_emoji).performClick();
        // The panel is added 100 ms after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        idle();
        ViewGroup emojiPanel = view(R.id.dialog_message_send_emoji);
        RecyclerView emojis = (RecyclerView) emojiPanel.getChildAt(0);
        emojis.getChildAt(0).performClick();
        assertEquals("[smile]", ((TextView) view(R.id.chat_messageText)).getText().toString());
        view(R.id.text_send_iv).performClick();
        idle();
        assertEquals(LPConstants.MessageType.Emoji, lastMessage().getMessageType());
        assertEquals("[smile]", lastMessage().getContent());
        TextView body = ((ChatMessageView) row(0).findViewById(R.id.chat_message_view)).getTextView();
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), CenterImageSpan.class).length);

        host.getSharedPreferences("group_class_quick_reply", Context.MODE_PRIVATE).edit().putInt("Thanks", 3).commit();
        openSendFragment();
        LinearLayout chips = host.getMessageSendFragment().requireView().findViewById(R.id.bjy_group_dialog_quick_reply_container);
        assertEquals(Arrays.asList("Thanks", "OK"), texts(chips));
        chips.getChildAt(1).performClick();
        idle();
        host.getMessageSendFragment().requireView().findViewById(R.id.bjy_group_text_send_iv).performClick();
        idle();
        assertEquals("OK", lastMessage().getContent());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void pictureShowsFailedUploadThenIsSentOnRetry() throws Exception {
        File picture = new File(host.getCacheDir(), "photo.png");
        view(R.id.text_send_iv).performClick();
        ShadowActivity activity = shadowOf(host);
        Intent request = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        waitFor(() -> row(0).findViewById(R.id.item_chat_image_exclamation).getVisibility() == View.VISIBLE);
        assertTrue(server.messages.isEmpty());

        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        row(0).findViewById(R.id.img_msg_iv).performClick();
        waitFor(() -> !server.messages.isEmpty());
        idle();
        assertEquals(LPConstants.MessageType.Image, lastMessage().getMessageType());
        assertEquals(Uri.fromFile(picture).toString(), lastMessage().getUrl());
        // The uploading row gave way to the room's image message.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void ownMessageIsRecalledAndForbiddenStudentCannotSend() {
        host.chatWindow.setMessageText("oops");
        view(R.id.text_send_iv).performClick();
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        ((ChatMessageView) row(0).findViewById(R.id.chat_message_view)).getTextView().performLongClick();
        PopupWindow menu = shadowOf(host.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        int recall = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (host.getString(R.string.bjy_base_chat_revoke).equals(items.getItemAtPosition(i))) recall = i;
        }
        items.performItemClick(null, recall, recall);
        idle();
        assertTrue(server.messages.isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());

        server.forbidAllChat(teacher.userId, true);
        idle();
        assertEquals(host.getString(R.string.chat_forbidden), ((TextView) view(R.id.chat_messageText)).getHint().toString());
        assertFalse(view(R.id.text_send_iv).isClickable());
        assertFalse(view(R.id.dialog_message_emoji).isClickable());
    }

    @Test
    public void messageIsTranslatedIntoTheChosenLanguage() {
        server.sendMessage(teacher.userId, "good morning", false);
        idle();
        // Japanese is the partner's default for students; English is picked in the language menu.
        view(R.id.language_select_button).performClick();
        View menu = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        ListView languages = findListView(menu);
        assertEquals(View.VISIBLE, languages.getChildAt(2).findViewById(R.id.ic_language_is_selected).getVisibility());
        languages.performItemClick(languages.getChildAt(1), 1, 1);

        View translate = row(0).findViewById(R.id.translate_btn);
        assertEquals(View.VISIBLE, translate.getVisibility());
        translate.performClick();
        idle();
        assertTrue(texts(row(0)).contains("[en] good morning"));
        assertTrue(((ChatMessageView) row(0).findViewById(R.id.chat_message_view)).isTranslate());
    }

    @Test
    public void otherUsersMessageShowsOnTheOtherSideInFloatingChatAndTip() {
        server.sendMessage(teacher.userId, "hello everyone", false);
        idle();
        ChatWindow.ChatMessageAdapter adapter = (ChatWindow.ChatMessageAdapter) list().getAdapter();
        assertEquals(1, adapter.getItemViewType(0));
        assertTrue(texts(row(0)).contains("hello everyone"));
        assertEquals(Integer.valueOf(1), host.router.<Integer>getSubjectByKey(EventKey.NewMsgCount).blockingFirst());

        FloatChatMessageAdapter floatChat = new FloatChatMessageAdapter(host, host.router);
        floatChat.subscribe();
        for (int i = 0; i < 30; i++) server.sendMessage(teacher.userId, "message " + i, false);
        idle();
        assertEquals(31, floatChat.getItemCount());
        FloatChatMessageAdapter.MessageViewHolder holder = floatChat.createViewHolder(list(), 0);
        floatChat.bindViewHolder(holder, 30);
        assertEquals("Teacher: message 29", holder.messageTv.getText().toString());

        list().scrollToPosition(0);
        idle();
        server.sendMessage(teacher.userId, "one more", false);
        idle();
        assertEquals(View.VISIBLE, view(R.id.new_message_tips_tv).getVisibility());
    }
}
