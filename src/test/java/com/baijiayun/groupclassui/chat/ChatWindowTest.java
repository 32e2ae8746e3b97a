/*
 * Robolectric tests of the group class chat on a landscape screen. Each test calls enter, which
 * loads the sample room with one expression, two quick replies and chat translation, then starts
 * the class with a join code, and usually opens the chat from the left menu with the iv_chat icon.
 * The RoomServer kept in server is both the record of what reached the room (its messages list)
 * and the means to act as other users, such as another student sending or the assistant forbidding
 * chat. Helpers find the chat list's rows, collect their visible texts and reach the send fragment
 * that opens from the chat's input line.
 */
package com.baijiayun.groupclassui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.widgets.chat.CenterImageSpan;
import com.baijiayun.liveuibase.widgets.chat.ChatMessageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The chat jobs from the group class start: the user opens chat from the left menu and works in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChatWindowTest {
    /** Sample room users: Zhao Lei, a student; Lin Mei, the assistant. */
    private static final String STUDENT = "3012", ASSISTANT = "2001";
    /**
     * Set by enter. Tests read server.messages to see what reached the room and call sendMessage
     * or forbidAllChat on it to play other users.
     */
    private RoomServer server;
    /**
     * The activity that enter starts; every view helper reads from it, so enter must run first.
     */
    private GroupClassActivity a;

    /** The sample room with an expression, two quick replies and chat translation; enters with code. */
    private void enter(String code) throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        // The expression's key, [smile], is what tapping it writes into the input. It is 7
        // characters long, which the length test relies on.
        config.expressions.add(new LPExpressionModel("smile", "Smile", "[smile]", "https://img.example.com/smile.png"));
        config.quickReplies.addAll(Arrays.asList("OK", "Thanks"));
        config.partnerConfig.enableChatTranslation = true;
        // Sets the students' default translation language, which the language menu shows as
        // selected.
        config.partnerConfig.defaultTranslateLanguageStu = "jp";
        // The room is loaded here, before start, because Classroom.start(code, name) enters
        // whichever room RoomServer already holds.
        server = RoomServer.load(config);
        a = Classroom.start(code, "Ann");
    }

    @After
    public void leave() {
        RoomServer.reset();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        // 200 ms of looper time lets the work the click posted run before the test checks
        // anything.
        Classroom.idle(200);
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.chat_rv);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // only ask for rows on screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects the texts of visible TextViews depth-first in child order. The order matters:
        // the chip-order test compares the list directly.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private LPMessageModel lastMessage() {
        // The newest message that reached the room; throws on an empty list, so tests call it only
        // after a send.
        return server.messages.get(server.messages.size() - 1);
    }

    private GroupMessageSendFragment sendFragment() {
        // Finds the send fragment by its class-name tag; null while it is not open.
        return (GroupMessageSendFragment) a.getSupportFragmentManager().findFragmentByTag(GroupMessageSendFragment.class.getName());
    }

    /** Taps the chat's input line: the send fragment opens on the draft. */
    private EditText openSendFragment() {
        tap(R.id.chat_messageText);
        // The draft is edited in the fragment's own EditText, not in the chat's input line.
        return sendFragment().requireView().findViewById(R.id.bjy_group_chat_editText);
    }

    private void sendFromFragment(String text) {
        openSendFragment().setText(text);
        sendFragment().requireView().findViewById(R.id.bjy_group_text_send_iv).performClick();
        Classroom.idle(200);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 rounds. Each round advances the looper by 100 ms and sleeps 20 ms of
        // real time, so work on other threads, such as an upload, can finish. The final assert
        // fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Classroom.idle(100);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void typedMessageIsSentAndShownWithNameAndTime() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        sendFromFragment("hello class");

        assertEquals("hello class", lastMessage().getContent());
        List<String> row = texts(row(0));
        // The own row shows the sender's name with its team prefix, the text and an HH:MM time.
        assertTrue(row.contains("「Blue team」Ann"));
        assertTrue(row.contains("hello class"));
        assertTrue(row.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
        // After a send, no draft is handed back to the chat's input line.
        assertEquals("", ((TextView) view(R.id.chat_messageText)).getText().toString());
    }

    @Test
    public void keyboardSendKeySendsAndLeavesNoDraftInTheInput() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        EditText field = openSendFragment();
        field.setText("hello class");
        // The keyboard's send action takes the same path as the send icon.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Classroom.idle(200);
        assertEquals("hello class", lastMessage().getContent());
        assertEquals("", ((TextView) view(R.id.chat_messageText)).getText().toString());
    }

    @Test
    public void sendFragmentsEmojiAndPictureButtonsOpenTheChatsPanelAndPicker() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        openSendFragment();
        // The fragment's emoji button closes into the chat's own emoji panel, which then must be
        // visible.
        sendFragment().requireView().findViewById(R.id.bjy_group_dialog_message_emoji).performClick();
        Classroom.idle(200);
        assertEquals(View.VISIBLE, view(R.id.dialog_message_send_emoji).getVisibility());
        openSendFragment();
        // The draft is empty now, so the send icon starts the picture picker as an activity for
        // result.
        sendFragment().requireView().findViewById(R.id.bjy_group_text_send_iv).performClick();
        Classroom.idle(200);
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void emojiAndQuickReplyChipAreSent() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        tap(R.id.dialog_message_emoji);
        // The emoji panel's first child is the grid of expressions.
        RecyclerView emojis = (RecyclerView) ((ViewGroup) view(R.id.dialog_message_send_emoji)).getChildAt(0);
        emojis.getChildAt(0).performClick();
        assertEquals("[smile]", ((TextView) view(R.id.chat_messageText)).getText().toString());
        tap(R.id.text_send_iv);
        // The message goes out typed as Emoji and shows in its row as exactly one image span.
        assertEquals(LPConstants.MessageType.Emoji, lastMessage().getMessageType());
        TextView body = ((ChatMessageView) row(0).findViewById(R.id.chat_message_view)).getTextView();
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), CenterImageSpan.class).length);

        openSendFragment();
        // The chip fills the draft; the send icon then sends it as plain text, leaving two rows in
        // the list.
        chip("Thanks").performClick();
        Classroom.idle(100);
        sendFragment().requireView().findViewById(R.id.bjy_group_text_send_iv).performClick();
        Classroom.idle(200);
        assertEquals("Thanks", lastMessage().getContent());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    private View chip(String text) {
        LinearLayout chips = sendFragment().requireView().findViewById(R.id.bjy_group_dialog_quick_reply_container);
        for (int i = 0; i < chips.getChildCount(); i++) if (text.contentEquals(((TextView) chips.getChildAt(i)).getText())) return chips.getChildAt(i);
        return null;
    }

    @Test
    public void pictureShowsFailedUploadThenIsSentOnRetry() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        // The file does not exist yet, so the first upload fails.
        File picture = new File(a.getCacheDir(), "photo.png");
        tap(R.id.text_send_iv);
        ShadowActivity activity = shadowOf(a);
        Intent request = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Classroom.idle(100);
        // The exclamation mark marks the failed upload; nothing has reached the room.
        waitFor(() -> row(0).findViewById(R.id.item_chat_image_exclamation).getVisibility() == View.VISIBLE);
        assertTrue(server.messages.isEmpty());

        // A real 40x30 PNG written into the same file lets the retry succeed.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the failed image retries the upload.
        row(0).findViewById(R.id.img_msg_iv).performClick();
        waitFor(() -> !server.messages.isEmpty());
        Classroom.idle(200);
        assertEquals(LPConstants.MessageType.Image, lastMessage().getMessageType());
        // The uploading row gave way to the room's image message.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    /** Long-presses a text row and returns its menu's items. */
    private ListView menuOf(int position) {
        ((ChatMessageView) row(position).findViewById(R.id.chat_message_view)).getTextView().performLongClick();
        // Long-pressing a text row opens a popup whose content is a ListView of menu entries.
        return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    private int indexOf(ListView items, int text) {
        // Matches entries against the resource string and returns -1 when the menu lacks it.
        for (int i = 0; i < items.getCount(); i++) if (a.getString(text).equals(items.getItemAtPosition(i))) return i;
        return -1;
    }

    @Test
    public void ownMessageIsRecalledAndForbiddenStudentCannotSend() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        sendFromFragment("oops");
        ListView items = menuOf(0);
        int recall = indexOf(items, R.string.bjy_base_chat_revoke);
        // The entry's position doubles as its id for performItemClick.
        items.performItemClick(null, recall, recall);
        Classroom.idle(200);
        // Recalling removes the message both from the room and from the list.
        assertTrue(server.messages.isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());

        // With all chat forbidden, a student's input shows the forbidden hint, the send and emoji
        // buttons stop taking clicks, and a reminder is shown.
        server.forbidAllChat(ASSISTANT, true);
        Classroom.idle(200);
        assertEquals(a.getString(R.string.chat_forbidden), ((TextView) view(R.id.chat_messageText)).getHint().toString());
        assertFalse(view(R.id.text_send_iv).isClickable());
        assertFalse(view(R.id.dialog_message_emoji).isClickable());
        assertTrue(Classroom.shows(a.getWindow().getDecorView(), a.getString(R.string.bjysc_reminder_forbid_chat)));
    }

    @Test
    public void messageIsTranslatedIntoTheChosenLanguage() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        server.sendMessage(STUDENT, "good morning", false);
        Classroom.idle(200);
        // Japanese is the partner's default for students; English is picked in the language menu.
        tap(R.id.language_select_button);
        View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // The popup is not laid out on its own here. A ListView creates its child rows only on
        // layout, and getChildAt needs those rows.
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        ListView languages = findListView(menu);
        // The third entry carries the selected mark, for the students' default language set in
        // enter.
        assertEquals(View.VISIBLE, languages.getChildAt(2).findViewById(R.id.ic_language_is_selected).getVisibility());
        // Picks the second entry; translating then shows the text with an [en] prefix.
        languages.performItemClick(languages.getChildAt(1), 1, 1);

        row(0).findViewById(R.id.translate_btn).performClick();
        Classroom.idle(200);
        assertTrue(texts(row(0)).contains("[en] good morning"));
        // A second tap on the same language takes the translation away.
        row(0).findViewById(R.id.translate_btn).performClick();
        Classroom.idle(200);
        // A second tap on the same language takes the translation away.
        assertFalse(((ChatMessageView) row(0).findViewById(R.id.chat_message_view)).isTranslate());
    }

    private static ListView findListView(View view) {
        // Depth-first: returns the first ListView under view, or null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void othersMessageShowsOnTheOtherSideInFloatingChatAndTip() throws Exception {
        enter("S2024");
        server.sendMessage(STUDENT, "hello everyone", false);
        Classroom.idle(200);
        // A message arriving while the chat is closed lights the red point; opening the chat
        // clears it.
        assertEquals(View.VISIBLE, view(R.id.red_point_iv).getVisibility());

        tap(R.id.iv_chat);
        assertEquals(View.GONE, view(R.id.red_point_iv).getVisibility());
        // Others' messages use view type 1 and own messages type 0, which the side-by-side test
        // checks too.
        assertEquals(1, list().getAdapter().getItemViewType(0));
        assertTrue(texts(row(0)).contains("hello everyone"));

        // Switching to the floating window and closing the chat panel shows the floating list,
        // where rows read as name, a colon and the text.
        tap(R.id.chat_float_window_iv);
        tap(R.id.chat_close_iv);
        RecyclerView floatChat = view(R.id.float_chat_window_rv);
        assertEquals(View.VISIBLE, floatChat.getVisibility());
        assertTrue(texts(floatChat).contains("Zhao Lei: hello everyone"));

        tap(R.id.iv_chat);
        // Students get no forbid checkbox.
        assertEquals(View.GONE, view(R.id.chat_forbidden_cb).getVisibility());
        // While the list sits at its newest row, incoming messages scroll it along and no
        // new-message tip appears.
        for (int i = 0; i < 30; i++) {
            server.sendMessage(STUDENT, "message " + i, false);
            Classroom.idle(500);
        }
        assertEquals(View.GONE, view(R.id.new_message_tips_tv).getVisibility());
        // Once the user has scrolled away from the newest row, a new message shows the tip.
        list().scrollToPosition(0);
        Classroom.idle(200);
        server.sendMessage(STUDENT, "one more", false);
        Classroom.idle(200);
        assertEquals(View.VISIBLE, view(R.id.new_message_tips_tv).getVisibility());

        // The floating chat comes back on the newest messages and follows those that arrive.
        tap(R.id.chat_close_iv);
        assertTrue(texts(floatChat).contains("Zhao Lei: one more"));
        server.sendMessage(STUDENT, "and another", false);
        Classroom.idle(200);
        // The reopened floating list also takes messages that arrive afterwards.
        assertTrue(texts(floatChat).contains("Zhao Lei: and another"));
    }

    // Rules the jobs rest on

    @Test
    public void draftIsCappedAtMaxLengthAndEmojiRefusedBeyondIt() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        // 401 characters go in, and the input's limit keeps 400.
        char[] full = new char[401];
        Arrays.fill(full, 'a');
        EditText field = openSendFragment();
        field.setText(new String(full));
        assertEquals(400, field.length());
        // Closing the fragment hands the draft back to the chat's input line.
        sendFragment().dismiss();
        Classroom.idle(200);
        // Dismissing the fragment hands the whole 400-character draft back to the chat's input
        // line.
        assertEquals(400, ((TextView) view(R.id.chat_messageText)).length());

        tap(R.id.dialog_message_emoji);
        RecyclerView emojis = (RecyclerView) ((ViewGroup) view(R.id.dialog_message_send_emoji)).getChildAt(0);
        emojis.getChildAt(0).performClick();
        // 400 plus the 7 characters of [smile] gives 407. An expression is accepted at exactly
        // 400, but at 407 the draft is already over the limit, so the second tap adds nothing and
        // a toast names 400.
        assertEquals(407, ((TextView) view(R.id.chat_messageText)).length());
        emojis.getChildAt(0).performClick();
        assertEquals(407, ((TextView) view(R.id.chat_messageText)).length());
        assertEquals(a.getString(R.string.chat_input_text_beyond_tips, 400), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickReplyChipsAreOrderedByTheirClickCounts() throws Exception {
        enter("S2024");
        // Click counts are kept per reply text in this preferences file; a preset count of 3 puts
        // Thanks first.
        a.getSharedPreferences("group_class_quick_reply", Context.MODE_PRIVATE).edit().putInt("Thanks", 3).commit();
        tap(R.id.iv_chat);
        openSendFragment();
        LinearLayout chips = sendFragment().requireView().findViewById(R.id.bjy_group_dialog_quick_reply_container);
        assertEquals(Arrays.asList("Thanks", "OK"), texts(chips));
        // Four clicks give OK a count of 4, above Thanks's 3, so the next opening lists OK first.
        // The counts outlive the fragment.
        for (int i = 0; i < 4; i++) chip("OK").performClick();
        sendFragment().dismiss();
        Classroom.idle(200);

        openSendFragment();
        chips = sendFragment().requireView().findViewById(R.id.bjy_group_dialog_quick_reply_container);
        assertEquals(Arrays.asList("OK", "Thanks"), texts(chips));
    }

    @Test
    public void ownAndOthersMessagesSitOnTheirSidesAndOnlyOwnAreRecalled() throws Exception {
        enter("S2024");
        tap(R.id.iv_chat);
        sendFromFragment("mine");
        server.sendMessage(STUDENT, "theirs", false);
        Classroom.idle(200);
        // The own row has type 0 and is selected; the other student's row has type 1 and is not.
        assertEquals(0, list().getAdapter().getItemViewType(0));
        assertEquals(1, list().getAdapter().getItemViewType(1));
        assertTrue(row(0).findViewById(R.id.chat_message_view).isSelected());
        assertFalse(row(1).findViewById(R.id.chat_message_view).isSelected());

        ListView items = menuOf(1);
        // Others' rows offer report but not recall.
        assertEquals(-1, indexOf(items, R.string.bjy_base_chat_revoke));
        assertTrue(indexOf(items, R.string.bjy_base_chat_report) >= 0);
    }

    @Test
    public void adminForbidsChatForStudentsOnlyAndStudentsAreAllowedAgain() throws Exception {
        // This code enters as an admin, who sees the forbid checkbox.
        enter("A2024");
        tap(R.id.iv_chat);
        View forbid = view(R.id.chat_forbidden_cb);
        assertEquals(View.VISIBLE, forbid.getVisibility());
        // The click is made with the view pressed, as a finger tap would leave it.
        forbid.setPressed(true);
        forbid.performClick();
        Classroom.idle(200);
        assertTrue(server.isChatForbiddenAll());
        // The admin keeps her input and can still send.
        assertTrue(view(R.id.text_send_iv).isClickable());
        sendFromFragment("quiet please");
        assertEquals("quiet please", lastMessage().getContent());

        forbid.setPressed(true);
        // A second pressed click lifts the forbid in the room.
        forbid.performClick();
        Classroom.idle(200);
        assertFalse(server.isChatForbiddenAll());
    }
}
