/*
 * Robolectric tests for the messaging screens, run on a tall screen so that whole lists are laid
 * out at once. Each test signs in a user, then stores rows through the DAOs or registers server
 * replies with doc(). It opens a screen and checks the text shown, the intents started, the
 * request bodies posted and the rows kept in the database. Push handling is followed from the
 * broadcast receiver through MainActivity, whose intent action decides which message screen it
 * starts next.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.model.persistence.MessageSystemList;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessagePrivateListDao;
import com.selbezo.persistence.MessageSystemListDao;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34-35: the message centre, push notifications and private chat. */
@Config(qualifiers = "w400dp-h3000dp")
public class MessageJobsTest extends AppTest {
    private static final String API = "api/m/mc/v6/";

    @Test
    public void messageCentreListsConversationsAndOpensOne() throws Exception {
        signIn(1, "Ann");
        MessageCenterList row = new MessageCenterList();
        // nativeUserId is the signed-in user 1 and userId is the other party 77. Type 4 is the
        // value the push test below also uses for a private message.
        row.nativeUserId = 1;
        row.userId = 77;
        row.type = 4;
        row.nickName = "Steve";
        row.content = "see you in the nether";
        row.counts = 2;
        row.sendDate = System.currentTimeMillis();
        new MessageCenterListDao(app()).saveMessage(row);
        MessageCenterActivity centre = start(MessageCenterActivity.class);
        String s = shown(centre);
        assertTrue(s, s.contains("系统消息") && s.contains("Steve") && s.contains("see you in the nether"));
        ListView items = ((PullToRefreshListView) centre.findViewById(R.id.msg_list)).getrefreshableView();
        // Three entries come before the stored conversation in the adapter, so it sits at position
        // 3 after any header views.
        int pos = 3 + items.getHeaderViewsCount();
        // The row view is built from the adapter and clicked through performItemClick. The started
        // chat must carry user 77 as sendUserId.
        items.performItemClick(items.getAdapter().getView(pos, null, items), pos, pos);
        Intent chat = shadowOf(centre).getNextStartedActivity();
        assertEquals(PrivateChatMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(77L, chat.getLongExtra("sendUserId", -1));
    }

    @Test
    public void privateMessagePushOpensTheChatThroughTheHomeScreen() throws Exception {
        signIn(1, "Ann");
        // The inner JSON is escaped twice, once for the Java literal and once because it sits as a
        // string value inside the outer message JSON.
        String custom = "{\\\"type\\\":4,\\\"sendUserId\\\":77,\\\"sendUserNickName\\\":\\\"Steve\\\"}";
        Intent push = new Intent("mctools_action_message_notify_click_custom")
                .putExtra("message", "{\"display_type\":\"custom\",\"body\":{\"custom\":\"" + custom + "\"}}");
        // The receiver is called directly, so the intent it starts lands on the application's
        // shadow, not on an activity.
        new NotifyMessageBroadCastReceiver().onReceive(app(), push);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("action_status_bar_click_private", home.getAction());
        // MainActivity is built with the intent the receiver started, so the check covers how it
        // forwards to the chat.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateChatMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(77L, chat.getLongExtra("sendUserId", -1));
        assertEquals("Steve", chat.getStringExtra("nickName"));
        String[] actions = {"action_status_bar_click_notify", "action_status_bar_click_system", "action_status_bar_click_reply"};
        Class<?>[] screens = {MessageCenterActivity.class, SystemMessageActivity.class, MessageCommentAllReplyActivity.class};
        // Each remaining status-bar action must make MainActivity start the screen at the same
        // index in screens.
        for (int i = 0; i < actions.length; i++) {
            main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).setAction(actions[i])).setup().get();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Activity replies = start(MessageCommentAllReplyActivity.class);
        // Pressing del puts the replies screen into a selection mode that shows a select-all
        // label.
        replies.findViewById(R.id.del).performClick();
        assertTrue(shown(replies), shown(replies).contains("全选"));
    }

    @Test
    public void privateChatSendsAMessageAndKeepsIt() throws Exception {
        signIn(1, "Ann");
        doc(API + "checkCanMsg/1/77", "{code:200}");
        doc(API + "msg/1/private/sendPrivateMsg.do", "{code:200,result:{timestamp:1700000000000}}");
        // Extras are given as name and value pairs; the chat partner is 77 and its nickname is
        // Steve.
        PrivateChatMainActivity chat = start(PrivateChatMainActivity.class, "sendUserId", 77L, "nickName", "Steve");
        ((EditText) chat.findViewById(R.id.chat_edittext)).setText("meet at spawn");
        chat.findViewById(R.id.msg_send).performClick();
        settle();
        String sent = posted(API + "msg/1/private/sendPrivateMsg.do");
        // The body is form-encoded, so spaces in the content travel as %20.
        assertTrue(sent, sent.contains("receiveUserId=77") && sent.contains("content=meet%20at%20spawn"));
        assertTrue(shown(chat), shown(chat).contains("meet at spawn"));
        List<MessagePrivateList> kept = new MessagePrivateListDao(app()).listConversation(77, 1);
        assertEquals("meet at spawn", kept.get(kept.size() - 1).content);
        // Sending stores the message in the conversation table and also updates the centre's row
        // for user 77.
        assertEquals("meet at spawn", new MessageCenterListDao(app()).findMessageByUserId(1, 77).content);
    }

    @Test
    public void privateChatRefusedByTheServerSendsNothing() throws Exception {
        signIn(1, "Ann");
        // A 403 from checkCanMsg must stop the send. Its msg is toasted, and nothing is expected
        // to be posted to the send endpoint.
        doc(API + "checkCanMsg/1/78", "{code:403,msg:'对方只接收好友私信'}");
        PrivateChatMainActivity chat = start(PrivateChatMainActivity.class, "sendUserId", 78L);
        ((EditText) chat.findViewById(R.id.chat_edittext)).setText("hello?");
        chat.findViewById(R.id.msg_send).performClick();
        settle();
        assertEquals("对方只接收好友私信", ShadowToast.getTextOfLatestToast());
        assertEquals("", posted(API + "msg/1/private/sendPrivateMsg.do"));
    }

    @Test
    public void systemMessagesAreFetchedShownAndKept() throws Exception {
        signIn(1, "Ann");
        // The star in the path stands for any remaining path segment, so the list reply is served
        // whatever the request appends there.
        doc(API + "msg/1/system/list-0-*.html", "{code:200,result:{timestamp:1700000000000,items:["
                + "{sendUser:{nickName:'MC官方'},message:{id:11,title:'维护公告',content:'今晚停服',sendDate:1690000000000}}]}}");
        doc(API + "msg/1/2/msgMarkRead.do", "{code:200}");
        SystemMessageActivity screen = start(SystemMessageActivity.class);
        String s = shown(screen);
        assertTrue(s, s.contains("MC官方") && s.contains("维护公告") && s.contains("今晚停服"));
        List<MessageSystemList> kept = new MessageSystemListDao(app()).listMessagesByUser(1);
        assertEquals(1, kept.size());
        assertEquals("今晚停服", kept.get(0).content);
        // Once shown, the fetched message id 11 is reported back as read.
        assertTrue(posted(API + "msg/1/2/msgMarkRead.do").contains("msgIds=11"));
    }

    @Test
    public void officialMessagesShowTheirCoverImage() throws Exception {
        signIn(1, "Ann");
        doc(API + "msg/1/notify/list-*.html", "{code:200,result:{timestamp:1700000000000,items:["
                + "{sendUser:{nickName:'MC官方'},message:{id:21,title:'新活动',content:'快来参加',sendDate:1690000000000}},"
                + "{sendUser:{nickName:'MC官方'},message:{id:22,title:'旧活动',content:'已结束',sendDate:1680000000000,coverImage:'http://127.0.0.1/cover.png'}}]}}");
        SystemOfficialActivity screen = start(SystemOfficialActivity.class);
        assertTrue(shown(screen), shown(screen).contains("旧活动"));
        ListView items = ((PullToRefreshListView) screen.findViewById(R.id.system_msg_list)).getrefreshableView();
        int first = items.getHeaderViewsCount();
        // The first row's view is passed as convertView for the second row. This checks that a
        // recycled row from a message without a cover still shows the image when the next message
        // has one.
        View row = items.getAdapter().getView(first + 1, items.getAdapter().getView(first, null, items), items);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
    }
}
