package com.jalvitro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.AccountEndpoints;
import backend.ChatEndpoints;
import backend.ClassEndpoints;
import backend.StubServer;

/** The chats and contacts part: private chats with parents and teachers, friends, groups and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A signed-in teacher with one class and one pupil whose mother uses the parents' app. */
    private static Student signedInWithPupil(String phone) {
        AccountEndpoints.Teacher t = AccountEndpoints.addTeacher(phone, "123456", "王老师");
        int teacherId = Integer.parseInt(t.userId);
        ClassEndpoints.teacher(teacherId, t.name, phone);
        ClassEndpoints.Klass k = ClassEndpoints.createClass(teacherId, "一年级一班");
        ClassEndpoints.parentWithChild("139" + phone.substring(3), k.id, "小明", "1");
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(ctx, "userId", t.userId);
        PreferenceHelper.putString(ctx, "loginName", phone);
        Student s = new Student();
        s.classId = k.id;
        s.studentId = k.students.keySet().iterator().next();
        s.studentName = "小明";
        s.parentNumber = "139" + phone.substring(3);
        return s;
    }

    @Test
    public void parentChatShowsHistoryAndSendsText() throws Exception {
        Student s = signedInWithPupil("13800000001");
        int teacherId = Integer.parseInt(PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        ChatEndpoints.parentSays(teacherId, s.classId, s.studentId, "小明妈妈", "老师好");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("student", s);
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 1);

        ((EditText) activity.findViewById(R.id.et_chat)).setText("明天见");
        activity.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 2
                && ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).sendStatus == 0);
        ChatEndpoints.Comment sent = ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1);
        assertEquals("明天见", sent.text);
        assertEquals(sent.id, ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).noteId);
    }
}
