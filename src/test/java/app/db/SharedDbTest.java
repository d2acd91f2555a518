package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Reply;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.TeacherChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import db.ChatDao;

/** The local database: the tables a fresh install makes, the DAOs' queries and updates, and unread reply counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedDbTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private static final String[] DAO_TABLES = {"user", "class", "student", "teacher", "recoder", "recoder_draft",
            "common_phrase", "message", "homework_draft", "reply", "memo", "label", "label_relation", "target",
            "draft_draft", "exam_info_score", "group_relation", "rpinfo", "teacher_chat", "contact"};

    @Test
    public void freshInstallHasEveryDaoTable() {
        SQLiteDatabase db = new InfoDatabaseHelper(ctx).getReadableDatabase();
        Set<String> names = tables(db);
        db.close();
        assertTrue(names.toString(), names.containsAll(Arrays.asList(DAO_TABLES)));
    }

    @Test
    public void upgradeFromVersion22AddsMissingTables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("info.db"), null);
        old.execSQL("create table memo (id integer primary key autoincrement, user_id varchar(20))");
        old.setVersion(22);
        old.close();
        SQLiteDatabase db = new InfoDatabaseHelper(ctx).getWritableDatabase();
        assertEquals(23, db.getVersion());
        assertTrue(tables(db).containsAll(Arrays.asList("message", "reply", "label", "homework_draft")));
        db.close();
    }

    private static Student student(int classId, int id, String name, String phone, int unread, int lastTime) {
        Student s = new Student();
        s.classId = classId;
        s.studentId = id;
        s.studentName = name;
        s.parentNumber = phone;
        s.messageQuantity = unread;
        s.lastTime = lastTime;
        s.isReply = 1;
        return s;
    }

    @Test
    public void studentDaoKeepsStudentsPerClass() {
        StudentDao dao = new StudentDao(ctx);
        dao.addStudents("7", Arrays.asList(student(1, 11, "王小明", "131", 2, 100), student(1, 12, "李华", "132", 3, 300),
                student(2, 21, "王芳", "133", 5, 900)));
        assertEquals(2, dao.getStudentsByClass("7", 1).size());
        assertEquals(0, dao.getStudentsByClass("8", 1).size());
        assertEquals(5, dao.getUnreadCountInClass("7", 1));
        assertEquals(300, dao.getLastChatTime("7", 1));
        assertEquals(2, dao.searchStudentsInClass("7", "王").size());
        assertEquals(1, dao.searchStudentsInClass("7", 1, "王").size());

        assertFalse(dao.canReply("7", 1, "131"));
        dao.updateCanReply("7", 1, "131", 0);
        assertTrue(dao.canReply("7", 1, "131"));

        ContentValues cv = new ContentValues();
        cv.put("last_chat_content", "你好");
        dao.updateStudent("7", 1, 12, cv);
        assertEquals("你好", dao.searchStudentsInClass("7", 1, "李").get(0).noteText);

        assertTrue(dao.deleteStudent("7", 1, 11));
        assertFalse(dao.hasStudent("7", 1, 11));
        assertTrue(dao.deleteStudentsByClass("7", 1));
        assertEquals(1, dao.countStudentsInClass("7", 2));
        dao.deleteAllStudents();
        assertEquals(0, dao.countStudentsInClass("7", 2));
    }

    @Test
    public void classDaoListsByTypeAndKeepsReplySwitch() {
        ClassDao dao = new ClassDao(ctx);
        ClassBean cls = new ClassBean();
        cls.classId = 5;
        cls.className = "三年级二班";
        cls.classType = 1;
        cls.isReply = 1;
        dao.addClass("7", cls);
        ClassBean group = new ClassBean();
        group.classId = 6;
        group.className = "家长群";
        group.classType = 2;
        dao.addClass("7", group);

        assertEquals(1, dao.listClasses("7", 1).size());
        assertEquals(1, dao.listClasses("7", 2, "家长").size());
        assertEquals(0, dao.listClasses("7", 1, "家长").size());
        assertFalse(dao.isCanReply("7", 5));
        dao.updateWholeCanReply("7", 5, 0);
        assertTrue(dao.isCanReply("7", 5));
        assertTrue(dao.deleteClass("7", 5));
        assertFalse(dao.ifClassExist("7", 5));
    }

    @Test
    public void teacherChatsAreStoredAndUpdateTheContactPreview() {
        Friend friend = new Friend();
        friend.userId = "42";
        friend.userName = "张老师";
        new ContactDao(ctx).insertContact("7", friend);

        ChatDao dao = new ChatDao(ctx);
        TeacherChat chat = new TeacherChat();
        chat.messageId = 0;
        chat.messageTime = 1000;
        chat.appTime = 1000123L;
        chat.messageText = "明天开会";
        chat.sendStatus = 1;
        assertTrue(dao.insertChat("7", 42, chat));
        assertEquals(1, dao.checkMessageStatus("7", 42, 88, 1000, 1000123L));

        ContentValues cv = new ContentValues();
        cv.put("send_status", 0);
        assertTrue(dao.updateChatStatus("7", 88, 42, cv, 0));
        ArrayList<TeacherChat> chats = dao.queryChats("7", 42, 0, 0, 20);
        assertEquals(1, chats.size());
        assertEquals(88, chats.get(0).messageId);
        assertEquals(0, chats.get(0).sendStatus);

        dao.updateLastChat(ctx, "7", 42);
        assertEquals("明天开会", new ContactDao(ctx).getContacts("7").get(0).message);
    }

    @Test
    public void recordIsFoundByLocalId() {
        RecordDao dao = new RecordDao(ctx);
        Record record = new Record();
        record.noteID = 301;
        record.classId = 5;
        record.noteText = "周五交作业";
        Record saved = dao.insertRecord("7", record);
        Record found = dao.queryRecordById(saved.id);
        assertNotNull(found);
        assertEquals(301, found.noteID);
    }

    @Test
    public void unreadRepliesAreCountedUntilRead() {
        ReplyDao dao = new ReplyDao(ctx);
        ArrayList<Reply> replies = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Reply r = new Reply();
            r.noteId = 301;
            r.replyId = i;
            r.isRead = i == 3 ? "1" : "0";
            r.from = "家长";
            replies.add(r);
        }
        assertEquals(3, dao.insertReplies(replies, 11).size());
        assertTrue(dao.hasReply(2));
        assertEquals(2, dao.countUnreadByNoteAndStudent(301, 11));
        assertEquals(2, dao.countUnreadByStudent(11));

        ContentValues read = new ContentValues();
        read.put("read", "1");
        dao.updateReply("reply_id", 1, read);
        assertEquals(1, dao.countUnreadByStudent(11));
        dao.deleteReplies("note_id", 301);
        assertEquals(0, dao.getRepliesByNoteAndStudent(301, 11).size());
    }

    @Test
    public void commonPhrasesAreReplacedAndMatchedByInitials() {
        CommonPhraseDao dao = new CommonPhraseDao(ctx);
        CommonPhrase first = new CommonPhrase();
        first.content = "请按时完成作业";
        first.firstLetter = "qasw";
        dao.insertPhrases("7", Arrays.asList(first));
        CommonPhrase second = new CommonPhrase();
        second.content = "明天放假";
        second.firstLetter = "mtfj";
        dao.insertPhrases("7", Arrays.asList(first, second));

        assertEquals(1, dao.queryPhrases("7", "QA").size());
        assertEquals(1, dao.queryPhrases("7", "明天").size());
        assertEquals(2, dao.queryPhrases("7", "").size());
    }

    @Test
    public void recordDraftKeepsTextTimingAndAudio() {
        RecordApi api = new RecordApi(ctx);
        AudioFile audio = new AudioFile();
        audio.urlHttp = "/sdcard/a.amr";
        assertTrue(api.saveRecord("7", 5, 11, "王小明", 0, 1700000000, null, 1, 1700003600, null, "记得带伞",
                Arrays.asList(audio), null));
        Record draft = api.findRecord("7", 11, 0);
        assertEquals("记得带伞", draft.noteText);
        assertEquals(1700003600, draft.timing);
        assertEquals("/sdcard/a.amr", draft.noteFileUrl.noteAudioUrl.get(0).urlHttp);
        assertTrue(api.sendNotice("7", 11, 0));
        assertNull(api.findRecord("7", 11, 0));
    }

    @Test
    public void memosSavedInTheSameSecondKeepTheirOwnIds() {
        MemoDao dao = new MemoDao(ctx);
        int first = dao.insertMemo("7", 0, "家长会", 1700000000, "带上成绩单", "yes", "no");
        int second = dao.insertMemo("7", 0, "运动会", 1700000000, "穿校服", "yes", "no");
        assertEquals("家长会", dao.getMemoById("" + first).memoTitle);
        assertEquals("运动会", dao.getMemoById("" + second).memoTitle);
    }

    @Test
    public void serverIdByNameGoesOnlyToTheTeachersLabelBeingUploaded() {
        LabelDao dao = new LabelDao(ctx);
        dao.insertLabel("8", 0, "开会", 1700000000, "no");
        dao.insertLabel("7", 55, "开会", 1700000000, "yes");
        Label mine = dao.insertLabel("7", 0, "开会", 1700000000, "no");
        assertTrue(dao.updateServerIdByName("7", "开会", 99));
        assertEquals(99, dao.queryLabelById(mine.id).labelid);
        assertEquals(0, dao.queryLabelsByDeleteState("8", "no").get(0).labelid);
        assertEquals(55, dao.queryLabelsByDeleteState("7", "yes").get(0).labelid);
    }
}
