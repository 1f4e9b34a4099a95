/*
 * Robolectric tests for the app's handling of the Rong IM kit. A click on a conversation row is
 * handed to the ConversationListBehaviorListener the app stored in RongIM, and the test reads the
 * activity it starts. Doctor conversations route on the consultation the server reports, which
 * sets GlobalVar.zxid, zxtype and the extension module. System notices route on INFO_TYPE in their
 * JSON extra, and a received consultation notice is stored as a ZXPATIENT row in ZXDB.
 * Host.startServer runs once, and login sets user 1001 before each test.
 */
package com.dratemex.healthcare.application;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratemex.healthcare.activity.ArticleActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.TtsDemoActivity;
import com.dratemex.healthcare.db.ZXOpenHelper;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.view.MyExtensionModule;
import com.dratemex.healthcare.view.MyExtensionModule_1;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import host.Host;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiLingApplicationTest {
    private Application app;

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\",\"projectCodeType\":\"1\"}", Users.class);
    }

    /** C9: a click on a doctor's conversation asks the server for the consultation and routes on its state and type. */
    @Test
    public void conversationClicksRouteByConsultation() throws Exception {
        // 2003: consultation in progress (2), picture/text (1): the chat with the picture/text plugins
        Intent chat = click("2003");
        // The chat is opened by URI, whose targetId query parameter is the doctor's id.
        assertEquals("2003", chat.getData().getQueryParameter("targetId"));
        // The first registered extension module tells which chat plugins are in effect. The plain
        // case below compares exact classes, so a subclass of MyExtensionModule would not pass.
        assertTrue(RongExtensionManager.getInstance().getExtensionModules().get(0) instanceof MyExtensionModule_1);
        // zxid and zxtype come from the consultation the server reports for this doctor.
        assertEquals("5001", GlobalVar.zxid);
        assertEquals("1", GlobalVar.zxtype);

        // 2004: waiting (1) with a reminder: the consultation choice page
        assertEquals(GlobalVar.httpUrl + "appointPicTextController/jumpToConsultationSelect.action?id=5002",
                click("2004").getStringExtra("URL"));

        // 2001: a friend, no consultation: the plain chat
        Intent plain = click("2001");
        assertEquals("2001", plain.getData().getQueryParameter("targetId"));
        assertTrue(RongExtensionManager.getInstance().getExtensionModules().get(0).getClass() == MyExtensionModule.class);
        // With no consultation, zxid is reset to the empty string.
        assertEquals("", GlobalVar.zxid);
    }

    /** C9: a doctor's file message is received, and a click on its conversation routes like any other. */
    @Test
    public void fileMessagesAreReceivedAndClicked() throws Exception {
        // The message is received through the client before its row is clicked, so routing follows
        // an incoming file message.
        Message file = Message.obtain("2001", Conversation.ConversationType.PRIVATE, new FileMessage());
        RongIM.getInstance().getRongIMClient().receiveMessage(file);
        assertEquals("2001", clickRow(UIConversation.obtain(file, "医生")).getData().getQueryParameter("targetId"));
    }

    /** A file message: no text of its own. */
    @MessageTag("RC:FileMsg")
    static class FileMessage extends MessageContent {
    }

    /** C9/C12: system notices open their screens by INFO_TYPE. */
    @Test
    public void systemNoticesOpenTheirScreens() throws Exception {
        // INFO_TYPE 95 opens ArticleActivity with JUMP_URL prefixed by httpUrl, and the sender's
        // UserInfo name as title.
        Intent article = systemClick("{\"INFO_TYPE\":\"95\",\"JUMP_URL\":\"article/7.html\"}");
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(GlobalVar.httpUrl + "article/7.html", article.getStringExtra("URL"));
        assertEquals("健康小贴士", article.getStringExtra("title"));

        // INFO_TYPE 102 hands the raw JUMP_URL to TtsDemoActivity without the httpUrl prefix.
        Intent tts = systemClick("{\"INFO_TYPE\":\"102\",\"JUMP_URL\":\"notice/3.html\"}");
        assertEquals(TtsDemoActivity.class.getName(), tts.getComponent().getClassName());
        assertEquals("notice/3.html", tts.getStringExtra("URL"));

        // INFO_TYPE 7 opens the system notice list in GeneralActivity, whatever JUMP_URL holds.
        Intent list = systemClick("{\"INFO_TYPE\":\"7\",\"JUMP_URL\":\"\"}");
        assertEquals(GeneralActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getStringExtra("URL").startsWith(GlobalVar.httpUrl + "SystemInfo/jumpXitongInfoList.html?"));
    }

    /** C9: an incoming consultation message (INFO_TYPE 52) is kept as a ZXPATIENT row of 9 columns. */
    @Test
    public void consultationMessagesAreKeptInZxdb() {
        TextMessage text = text("您的咨询已开始", "{\"INFO_TYPE\":\"52\",\"STRUTS\":\"2\",\"ZXTYPE\":\"3\",\"ZXID\":\"5009\","
                + "\"PATIENT_CARD\":\"371302199001011234\",\"JUMP_URL\":\"consult/5009.html\"}");
        RongIM.getInstance().getRongIMClient().receiveMessage(Message.obtain("2003", Conversation.ConversationType.PRIVATE, text));

        // Opens the database by the name ZXDB at version 1. Columns are read by index: 3 is ZXID,
        // 4 is STRUTS, 5 is ZXTYPE, 7 is PATIENT_CARD and 8 is JUMP_URL, while index 6 must hold
        // "1", a value not in the message.
        SQLiteDatabase db = new ZXOpenHelper(app, "ZXDB", null, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from ZXPATIENT where fromuserid = ?", new String[]{"2003"});
        assertTrue(cursor.moveToNext());
        assertEquals(9, cursor.getColumnCount());
        assertEquals("5009", cursor.getString(3));
        assertEquals("2", cursor.getString(4));
        assertEquals("3", cursor.getString(5));
        assertEquals("1", cursor.getString(6));
        assertEquals("371302199001011234", cursor.getString(7));
        assertEquals("consult/5009.html", cursor.getString(8));
        cursor.close();
        db.close();
    }

    /** A text message with its extra, as the IM server sends it (JSON). */
    static TextMessage text(String content, String extra) {
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        json.addProperty("extra", extra);
        // Gson fills the content and extra fields straight from the JSON object, bypassing
        // TextMessage's constructors.
        return new Gson().fromJson(json, TextMessage.class);
    }

    private Intent click(String doctorId) throws Exception {
        Message message = Message.obtain(doctorId, Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好"));
        return clickRow(UIConversation.obtain(message, "医生"));
    }

    private Intent systemClick(String extra) throws Exception {
        TextMessage text = text("系统通知", extra);
        // The UserInfo name is what the INFO_TYPE 95 route uses as the article title.
        text.setUserInfo(new UserInfo("system", "健康小贴士", null));
        return clickRow(UIConversation.obtain(Message.obtain("system", Conversation.ConversationType.SYSTEM, text), "系统消息"));
    }

    /** A click on the row in the kit's conversation list: the kit hands it to the listener the app set. */
    private Intent clickRow(UIConversation row) throws Exception {
        // The listener is read from a static field, hence get(null), after setAccessible lifts the
        // access check.
        Field listener = RongIM.class.getDeclaredField("conversationListBehaviorListener");
        listener.setAccessible(true);
        // onConversationClick must return true, claiming the click. The activity may start later,
        // after a server reply, which is why the start is awaited.
        assertTrue(((RongIM.ConversationListBehaviorListener) listener.get(null)).onConversationClick(app, null, row));
        final Intent[] started = new Intent[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes and removes the oldest recorded start, so the intent returned is
                // the first one pending after the click.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000));
        return started[0];
    }
}
