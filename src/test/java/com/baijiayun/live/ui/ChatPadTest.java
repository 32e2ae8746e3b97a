/*
 * Starts live rooms under Robolectric against the shared RoomServer and finds the chat pad
 * fragment by walking the fragment tree. It then drives the pad's @-user dialog, pinned messages,
 * notices, quoting and discussion panel through clicks and messages sent from the server side. The
 * join code sets the role: T2024 enters as the teacher and S2024 as a student. Server calls and
 * clicks post work to the main looper, so each step is followed by idle or idleFor before views or
 * server lists are read. leave resets the server after each test, and the faults test collects
 * cases where a role or room setting must block a feature.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTestSupport.findText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idle;
import static com.baijiayun.live.ui.LiveRoomTestSupport.showsText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.chat.ChatPadFragment;
import com.baijiayun.liveuibase.chat.ChooseAtUserDialog;
import com.baijiayun.liveuibase.chat.DiscussionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The pad chat list's parts, reached in the rooms as started (teacher code T2024 is user 1001). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChatPadTest {

    @After
    public void leave() {
        // Clears the static server so users added or messages pinned here do not reach the next
        // test.
        RoomServer.reset();
    }

    @Test
    public void atUserDialogLoadsPagesSearchesAndPicks() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        // Adds 25 students with ids made by string concatenation: i = 3 gives 403 and i = 12 gives
        // 4012. Their names run from Guest 1 to Guest 25.
        for (int i = 1; i <= 25; i++) RoomServer.get().userJoin(new LPUserModel("40" + i, "40" + i, "Guest " + i, LPConstants.LPUserType.Student));
        ChatPadFragment chat = chatPad(activity);
        RecyclerView list = openAtUser(chat);
        // "@ everyone", then the first 20 of the 30 users less the teacher herself
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row asks for the next page. After a second of looper time
        // all 30 rows are present.
        list.smoothScrollToPosition(19);
        idleFor(1000);
        assertEquals(30, list.getAdapter().getItemCount());

        EditText search = dialogView(chat).findViewById(com.baijiayun.liveuibase.R.id.user_search_et);
        search.setText("Guest 2");
        // The search runs on the IME search action, not as the text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Guest 12 is not among the matches, because its text never contains "Guest 2".
        assertEquals(7, list.getAdapter().getItemCount()); // Guest 2 and Guest 20..25

        ((View) findText(list, "Guest 21").getParent()).performClick();
        idle();
        // Picking dismisses the dialog, so its tag is gone, and writes the @ and the name with a
        // trailing space into the input.
        assertNull(chat.getChildFragmentManager().findFragmentByTag("choose_at_user"));
        assertEquals("@Guest 21 ", chat.binding.bjyPadChatInput.getText().toString());
    }

    @Test
    public void chatUserRowsTagRolesAndAddressEveryone() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        ChatPadFragment chat = chatPad(activity);
        RecyclerView list = openAtUser(chat);
        // Each row shows role tags; for the assistant, the assistant tag is visible and the
        // teacher tag is not.
        View assistantRow = (View) findText(list, "Lin Mei").getParent();
        assertEquals(View.VISIBLE, assistantRow.findViewById(com.baijiayun.liveuibase.R.id.item_chat_user_assist_tag).getVisibility());
        assertEquals(View.GONE, assistantRow.findViewById(com.baijiayun.liveuibase.R.id.item_chat_user_teacher_tag).getVisibility());
        ((View) findText(list, activity.getString(com.baijiayun.liveuibase.R.string.bjy_base_at_all)).getParent()).performClick();
        idle();
        assertEquals("@Everyone ", chat.binding.bjyPadChatInput.getText().toString());
    }

    @Test
    public void discussionExitClosesTheChatAndTheEntryReopensIt() {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        View panel = activity.findViewById(R.id.activity_live_room_pad_room_interaction_container);
        View discussion = panel.findViewById(com.baijiayun.liveuibase.R.id.bjy_pad_interaction_container);
        // The exit icon hides the interaction container, and the chat entry shows it again.
        panel.findViewById(com.baijiayun.liveuibase.R.id.iv_discussion_exit).performClick();
        idle();
        assertEquals(View.GONE, discussion.getVisibility());
        panel.findViewById(com.baijiayun.liveuibase.R.id.bjy_pad_interaction_open_chat).performClick();
        idle();
        assertEquals(View.VISIBLE, discussion.getVisibility());
    }

    @Test
    public void pinnedMessagesCollapseToTheNewestAndOpenInDetail() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        ChatPadFragment chat = chatPad(activity);
        // The three messages are sent from 2001, and each is pinned by the teacher in turn.
        for (String text : new String[]{"Read page 3", "Bring a ruler", "Quiz on Friday"}) {
            RoomServer.get().sendMessage("2001", text, false);
            idle();
            pin(chat, text);
        }
        ViewGroup sticky = chat.binding.fragmentChatStickyContainer;
        assertEquals(3, sticky.getChildCount());
        // The collapsed bar shows only the newest pin, prefixed by two full-width spaces, together
        // with the count 3.
        assertTrue(showsText(sticky, "\u3000\u3000Quiz on Friday"));
        assertFalse(showsText(sticky, "Bring a ruler"));
        assertTrue(showsText(sticky, "3"));

        // Tapping the collapsed row expands it to list every pin with its sender's name, and the
        // count disappears.
        findText(sticky, "\u3000\u3000Quiz on Friday").performClick();
        idle();
        assertTrue(showsText(sticky, "Bring a ruler"));
        assertTrue(showsText(sticky, "Lin Mei"));
        assertFalse(showsText(sticky, "3"));
        // findText takes the first cancel label among the expanded rows. One pin is removed, both
        // on the server and in the bar.
        findText(sticky, activity.getString(com.baijiayun.liveuibase.R.string.bjy_pad_chat_cancel_sticky)).performClick();
        idle();
        assertEquals(2, RoomServer.get().stickyMessages.size());
        assertEquals(2, sticky.getChildCount());
    }

    @Test
    public void aFourthPinShowsTheWarningUntilItFades() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        ChatPadFragment chat = chatPad(activity);
        // Only notes 1 to 3 are pinned in the loop; note 4 is sent but left for the long press
        // below.
        for (int i = 1; i <= 4; i++) {
            RoomServer.get().sendMessage("2001", "Note " + i, false);
            idle();
            if (i < 4) pin(chat, "Note " + i);
        }
        // A fourth pin is refused: the server keeps three and the out-of-3 warning appears.
        findText(chat.binding.bjyPadChatList, "Lin Mei: Note 4").performLongClick();
        assertEquals(3, RoomServer.get().stickyMessages.size());
        View warning = chat.binding.fragmentChatStickyOutOf3;
        assertEquals(View.VISIBLE, warning.getVisibility());
        // 2.5 seconds of looper time is enough for the warning to fade.
        idleFor(2500);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void someoneAtYouShowsTheNoticeUntilTapped() throws Exception {
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "S2024", "Xiao Ming");
        ChatPadFragment chat = chatPad(activity);
        View notice = chat.binding.bjyBaseSomeoneAtYouContainer;
        // A message from 2001 containing @ and this student's display name raises the notice.
        RoomServer.get().sendMessage("2001", "@Xiao Ming please answer", false);
        idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        idle();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void quotingAMessageShowsItAndSendsWithIt() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "S2024", "Xiao Ming");
        ChatPadFragment chat = chatPad(activity);
        RoomServer.get().sendMessage("2001", "Who solved it?", false);
        idle();
        // A single click on a message sets it as the quote.
        findText(chat.binding.bjyPadChatList, "Lin Mei: Who solved it?").performClick();
        idle();
        assertEquals(View.VISIBLE, chat.binding.messageReference.root.getVisibility());
        assertEquals("Lin Mei", chat.binding.messageReference.nameTv.getText().toString());
        assertEquals("Who solved it?", chat.binding.messageReference.contentTv.getText().toString());
        // While a quote is pending, the private-chat switch is disabled. Sending clears the quote
        // and enables the switch again.
        assertFalse(chat.binding.chatPrivateStart.isEnabled());

        chat.binding.bjyPadChatInput.setText("I did");
        chat.binding.bjyPadChatSend.performClick();
        idle();
        // The newest message on the server carries both the typed text and the quoted message.
        LPMessageModel sent = RoomServer.get().messages.get(RoomServer.get().messages.size() - 1);
        assertEquals("I did", sent.content);
        assertEquals("Who solved it?", sent.reference.content);
        assertEquals(View.GONE, chat.binding.messageReference.root.getVisibility());
        assertTrue(chat.binding.chatPrivateStart.isEnabled());
    }

    // ---- faults the jobs rest on ----------------------------------------------------------

    @Test
    public void faults() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "S2024", "Xiao Ming");
        ChatPadFragment chat = chatPad(activity);
        // A student may not address everyone nor pin, and does not see herself to pick.
        RecyclerView list = openAtUser(chat);
        // A student's dialog has no everyone row and no row for the student's own name.
        assertNull(findText(list, activity.getString(com.baijiayun.liveuibase.R.string.bjy_base_at_all)));
        assertNull(findText(list, "Xiao Ming"));
        assertEquals(4, list.getAdapter().getItemCount()); // no teacher has entered
        RoomServer.get().sendMessage("2001", "Pin me", false);
        idle();
        // A student's long press does not pin, so the server list stays empty.
        pin(chat, "Pin me");
        assertTrue(RoomServer.get().stickyMessages.isEmpty());
        // "@Everyone" from another student is no notice; from the assistant it is.
        RoomServer.get().sendMessage("3012", "@Everyone look", false);
        idle();
        assertEquals(View.GONE, chat.binding.bjyBaseSomeoneAtYouContainer.getVisibility());
        RoomServer.get().sendMessage("2001", "@Everyone look", false);
        idle();
        assertEquals(View.VISIBLE, chat.binding.bjyBaseSomeoneAtYouContainer.getVisibility());
        // With chat forbidden for all, the private-chat entry is off unless the room lets students whisper.
        RoomServer.get().forbidAllChat("2001", true);
        idle();
        assertFalse(chat.binding.chatPrivateStart.isEnabled());
        RoomServer.get().forbidAllChat("2001", false);
        idle();
        assertTrue(chat.binding.chatPrivateStart.isEnabled());
    }

    // ---- helpers --------------------------------------------------------------------------

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running the delayed tasks that paging and fading
        // need.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ChatPadFragment chatPad(FragmentActivity activity) {
        // Fragments may be nested, so the search goes depth-first through each child manager and
        // returns the first ChatPadFragment it meets.
        ChatPadFragment found = find(activity.getSupportFragmentManager());
        assertNotNull(found);
        return found;
    }

    private static ChatPadFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ChatPadFragment) return (ChatPadFragment) fragment;
            ChatPadFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    private static RecyclerView openAtUser(ChatPadFragment chat) {
        // Idles twice so that tasks posted while the first pass runs also finish before the list
        // is looked up.
        chat.binding.chatAtUser.performClick();
        idle();
        idle();
        return dialogView(chat).findViewById(com.baijiayun.liveuibase.R.id.recycler_view);
    }

    private static View dialogView(ChatPadFragment chat) {
        // The dialog is a child fragment of the chat pad under the tag choose_at_user. requireView
        // throws if that fragment has no view yet.
        ChooseAtUserDialog dialog = (ChooseAtUserDialog) chat.getChildFragmentManager().findFragmentByTag("choose_at_user");
        assertNotNull(dialog);
        return dialog.requireView();
    }

    private static void pin(ChatPadFragment chat, String text) {
        // Chat rows read as the sender's name, a colon and the text, and every message pinned here
        // comes from 2001. A long press on the row is how the tests pin a message.
        findText(chat.binding.bjyPadChatList, "Lin Mei: " + text).performLongClick();
        idle();
    }
}
