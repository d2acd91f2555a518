/*
 * Unit checks for the app's static helpers, run on a plain Application so that the app's own
 * start-up code does not run. They cover StorageUtil folders, FileIconMapper, the PhoneFormatter
 * phone, password and e-mail rules, and the AndroidUtils pinyin helpers. The last case seeds a
 * contact and a student under user "7" through the DAOs. It then checks that UnreadCounter's
 * updates land in the rows that those DAOs' list queries read back.
 */
package com.jalvitro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.jalvitro.R;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import com.jalvitro.util.UnreadCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.db.ContactDao;
import app.db.StudentDao;
import constants.FileIconMapper;
import constants.StorageUtil;

/** The app's helpers: storage folders, file icons, phone, password, e-mail and name rules, and pushed unread counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedUtilsTest {
    /**
     * The plain Application Robolectric creates for this class, because of the Config annotation.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void storageDirectoriesAreCreatedUnderTheAppFilesAndEndInASeparator() {
        String audio = StorageUtil.getDirectory(ctx, "audio");
        String temporary = StorageUtil.getDirectory(ctx, "temporary");
        // The expected base is external files when Robolectric provides it, and internal files
        // otherwise.
        File base = ctx.getExternalFilesDir(null) != null ? ctx.getExternalFilesDir(null) : ctx.getFilesDir();
        // The returned path ends with a separator, so callers can append file names to it
        // directly.
        assertEquals(new File(base, "audio").getAbsolutePath() + File.separator, audio);
        assertTrue(new File(audio).isDirectory());
        // Different folder names must give different folders.
        assertNotEquals(audio, temporary);
    }

    @Test
    public void fileIconFollowsTheSuffixIgnoringCase() {
        // An upper-case suffix still matches, so the lookup ignores case.
        assertEquals(R.drawable.icon_word, FileIconMapper.getIconRes("DOCX"));
        assertEquals(R.drawable.icon_excel, FileIconMapper.getIconRes("xls"));
        assertEquals(R.drawable.icon_ppt, FileIconMapper.getIconRes("pptx"));
        assertEquals(R.drawable.icon_pdf, FileIconMapper.getIconRes("pdf"));
        assertEquals(R.drawable.icon_zip, FileIconMapper.getIconRes("zip"));
        assertEquals(R.drawable.icon_unknow, FileIconMapper.getIconRes("mp3"));
        // A null suffix gets the same fallback icon as an unknown one instead of throwing.
        assertEquals(R.drawable.icon_unknow, FileIconMapper.getIconRes(null));
    }

    @Test
    public void phoneNumbersAreGroupedThreeFourFourAndChecked() {
        // The +86 prefix and the space are dropped, and the 11 digits are grouped 3-4-4.
        assertEquals("138 1234 5678", PhoneFormatter.formatPhoneDisplay(ctx, "+86 13812345678", false));
        // A number that is not a mobile number formats to an empty string.
        assertEquals("", PhoneFormatter.formatPhoneDisplay(ctx, "01012345678", false));
        assertTrue(PhoneFormatter.isPhoneNumber("13812345678"));
        // isPhoneNumber takes only the bare digits, not the display form.
        assertFalse(PhoneFormatter.isPhoneNumber("138 1234 5678"));
        EditText input = new EditText(ctx);
        // Partial input is grouped as far as it goes: 10 digits give 3, 4 and 3.
        PhoneFormatter.formatPhoneInput("1381234567", input);
        assertEquals("138 1234 567", input.getText().toString());
    }

    @Test
    public void passwordAndEmailRules() {
        assertTrue(PhoneFormatter.isAlphanumericPassword("abc123"));
        // abc12 has five characters and fails while abc123 has six and passes, so six is the
        // minimum.
        assertFalse(PhoneFormatter.isAlphanumericPassword("abc12"));
        // A space fails even with six letters and digits around it.
        assertFalse(PhoneFormatter.isAlphanumericPassword("abc 123"));
        assertTrue(PhoneFormatter.isValidEmail("teacher.li@school-app.example"));
        assertFalse(PhoneFormatter.isValidEmail("teacher@"));
    }

    @Test
    public void namesSortUnderTheirPinyinInitial() {
        // A Chinese name gives the upper-case pinyin initial of its first character, a Latin name
        // gives its own first letter in upper case, and digits give "#".
        assertEquals("Z", AndroidUtils.getPinyinInitial("张三"));
        assertEquals("A", AndroidUtils.getPinyinInitial("amy"));
        assertEquals("#", AndroidUtils.getPinyinInitial("123"));
        // Each Chinese character becomes its pinyin initial and Latin letters are kept, so 你好ab
        // becomes nhab.
        assertEquals("nhab", AndroidUtils.toPinyin("你好ab"));
    }

    @Test
    public void pushedUnreadCountsLandInTheRowsTheListsRead() {
        // The DAOs below store rows per owner, so every query uses this same id.
        PreferenceHelper.putString(ctx, "userId", "7");
        Friend teacher = new Friend();
        teacher.userId = "3";
        teacher.userName = "张老师";
        // Contact "3" is the id that updateChatUnread targets below.
        new ContactDao(ctx).insertContact("7", teacher);
        Student student = new Student();
        student.classId = 1;
        student.studentId = 11;
        student.studentName = "王小明";
        // Class 1 and student 11 are the ids that updateConversation targets below.
        new StudentDao(ctx).addStudent("7", student);

        // The 4 must become the owner's contact unread total read back below.
        UnreadCounter.updateChatUnread(ctx, "3", 4, 100, "明天见");
        // For class 1 and student 11, the 2 becomes the class's unread count and the 200 its last
        // chat time.
        UnreadCounter.updateConversation(ctx, 1, 11, 2, 200);

        assertEquals(4, new ContactDao(ctx).getUnreadCount("7"));
        assertEquals(2, new StudentDao(ctx).getUnreadCountInClass("7", 1));
        assertEquals(200, new StudentDao(ctx).getLastChatTime("7", 1));
    }
}
