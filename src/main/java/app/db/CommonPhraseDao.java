/*
 * Stores and searches a teacher's canned phrases in the common_phrase table. insertPhrases
 * replaces a teacher's whole set inside one transaction, and queryPhrases does a prefix match on
 * either the stored first letters or the content. Each call opens its own database from the helper
 * and closes it before returning, and database errors are only logged.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 常用语数据表处理类（表 common_phrase）。CommonPhrase.languageType 存在 phrase_type 列。
 */
public class CommonPhraseDao {

    private final InfoDatabaseHelper dbHelper;

    public CommonPhraseDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 用服务器下发的常用语替换该老师的全部常用语
     */
    public void insertPhrases(String teacherId, List<CommonPhrase> phrases) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The delete and the inserts share one transaction, so if any step throws before
            // setTransactionSuccessful, the old phrases are kept and the teacher is not left with
            // none.
            db.delete("common_phrase", "user_id=?", new String[]{teacherId});
            for (CommonPhrase phrase : phrases) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", teacherId);
                cv.put("phrase_type", phrase.languageType);
                cv.put("subject", phrase.subject);
                cv.put("content", phrase.content);
                cv.put("first_letter", phrase.firstLetter);
                // A row that insert refuses returns -1 without throwing and is silently missing,
                // while the other rows still commit.
                db.insert("common_phrase", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-保存常用语：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询拼音首字母或内容以 keyword 开头的常用语（PhraseAdapter 按同样的规则标色）
     */
    public ArrayList<CommonPhrase> queryPhrases(String userId, String keyword) {
        ArrayList<CommonPhrase> phrases = new ArrayList<CommonPhrase>();
        try (SQLiteDatabase db = dbHelper.getReadableDatabase();
             Cursor cursor = db.query("common_phrase", null, "user_id=? and (first_letter like ? or content like ?)",
                     new String[]{userId, keyword.toLowerCase(Locale.getDefault()) + "%", keyword + "%"}, null, null, null)) {
            while (cursor.moveToNext()) {
                CommonPhrase phrase = new CommonPhrase();
                phrase.languageType = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_type"));
                phrase.subject = cursor.getInt(cursor.getColumnIndexOrThrow("subject"));
                phrase.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                phrase.firstLetter = cursor.getString(cursor.getColumnIndexOrThrow("first_letter"));
                phrases.add(phrase);
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询常用语：" + e.getMessage());
        }
        return phrases;
    }
}
