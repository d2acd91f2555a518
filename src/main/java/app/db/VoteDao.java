/*
 * Saves, reads and deletes rows of a "vote" table grouped by a user id and note id pair, each call
 * opening and closing its own connection from an InfoDatabaseHelper. saveVotes writes a whole
 * batch in one transaction, queryVotes maps the pair's rows back to Vote objects, and deleteVotes
 * removes all of the pair's rows. Errors are logged through LogUtils and returned as 0, an empty
 * list or false.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Vote;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 投票表数据访问对象
 */

public class VoteDao {

    /**
     * The only state; each method closes the connection it gets from it.
     */
    private final InfoDatabaseHelper dbHelper;

    public VoteDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存-批量投票内容信息
     */
    public int saveVotes(String userId, int noteId, ArrayList<Vote> votes) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();// 开始事务
            ContentValues values = new ContentValues();
            // user_id and note_id are set once and stay for every row, while the three vote
            // columns are replaced on each pass because put overwrites an existing key.
            values.put("user_id", userId);
            values.put("note_id", noteId);

            int savefail = 0;
            // No lookup is made before inserting. A null list throws here, is caught below, and 0
            // is returned.
            for (int i = 0; i < votes.size(); i++) {
                values.put("vote_id", votes.get(i).voteId);
                values.put("vote_content", votes.get(i).voteInfo);
                values.put("vote_num", votes.get(i).voteNum);
                long id = db.insert("vote", null, values);
                if (id != -1) {
                    count += 1;
                    LogUtils.logInfo(this.getClass(), "保存一条投票内容：成功");
                } else {
                    savefail += 1;
                    LogUtils.logInfo(this.getClass(), "保存一条投票内容：失败");
                }
            }
            // With 4 votes where one insert returns -1, this logs 3 successes and 1 failure, and
            // the 3 rows are still committed.
            LogUtils.logInfo(this.getClass(), "保存一组投票内容完成：成功" + count + "条，失败" + savefail + "条");
            db.setTransactionSuccessful();// 设置事务执行成功
        } catch (Exception e) {
            // Skipping setTransactionSuccessful means endTransaction rolls back every vote
            // inserted in this call.
            LogUtils.logInfo(this.getClass(), "数据库异常-保存一组投票内容：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();// 结束事务
                db.close();// 关闭数据库
            }
        }
        return count;
    }

    /**
     * 根据用户ID和通知ID查询对应的投票内容
     */
    public ArrayList<Vote> queryVotes(String userID, int noteID) {
        ArrayList<Vote> result = new ArrayList<>();
        Cursor cursor;
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            cursor = db.query("vote", null, "user_id=? and note_id=?", new String[]{userID, noteID + ""}, null, null, null);
            // A column that is not found leaves that field as new Vote() set it, and the vote is
            // still added.
            while (cursor.moveToNext()) {
                Vote vote = new Vote();
                // 使用安全的列索引获取方式
                int voteIdIndex = cursor.getColumnIndex("vote_id");
                if (voteIdIndex >= 0) {
                    vote.voteId = cursor.getInt(voteIdIndex);
                }

                int voteContentIndex = cursor.getColumnIndex("vote_content");
                if (voteContentIndex >= 0) {
                    vote.voteInfo = cursor.getString(voteContentIndex);
                }

                int voteNumIndex = cursor.getColumnIndex("vote_num");
                if (voteNumIndex >= 0) {
                    vote.voteNum = cursor.getInt(voteNumIndex);
                }

                result.add(vote);
            }
            cursor.close();
            LogUtils.logInfo(this.getClass(), "获取一条通知的所有投票内容：" + "数量=" + result.size());
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常-获取一条通知的所有投票内容：" + e.getMessage());
        }
        return result;
    }

    /**
     * 根据用户ID和通知ID删除对应的信息
     */
    public boolean deleteVotes(String userId, int noteID) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();// 开始事务
            // Removes every vote row for the pair; false is returned when none matched, and the
            // transaction commits either way.
            int count = db.delete("vote", "user_id=? and note_id=?", new String[]{userId, noteID + ""});
            if (count > 0) {
                result = true;
                LogUtils.logInfo(this.getClass(), "删除一条通知的所有投票信息-成功");
            }
            db.setTransactionSuccessful();// 设置事务执行成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常-删除一条通知的所有投票信息：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();// 结束事务
                db.close();// 关闭数据库
            }
        }

        return result;
    }
}
