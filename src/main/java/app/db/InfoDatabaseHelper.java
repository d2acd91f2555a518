/*
 * Builds and migrates the app's local SQLite file through Android's SQLiteOpenHelper. The
 * framework calls onCreate when the file has no schema yet, which lays down every table in its
 * current shape. It calls onUpgrade when an existing file records a lower version number, which
 * replays one block per version until the file reaches the same tables. Both paths finish with the
 * shared TABLES_SINCE_23 statements, whose if-not-exists guard lets them run on files that already
 * hold some of those tables. The class keeps no state of its own: the version number stored in the
 * file decides which path runs.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper decides between onCreate and onUpgrade on the first getReadableDatabase or
 * getWritableDatabase call. It runs the chosen method inside a transaction, so a statement that
 * throws rolls the whole method back and leaves the stored version unchanged.
 */
public class InfoDatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Passes every argument straight to SQLiteOpenHelper, so the caller picks the file name,
	 * cursor factory and version. onUpgrade never reads newVersion: its block chain always ends
	 * after the block for version 22, whatever number is passed here.
	 */
	public InfoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only on a file with no schema yet, so each statement is a plain create table without an
	 * existence check, and execSQL would throw on a table that already existed. The columns here
	 * must match what the upgrade chain produces, because the same code reads both kinds of file.
	 * Several tables list their columns in a different order from an upgraded file, so readers
	 * have to find columns by name, not by position.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite ignores the length in varchar(n), so none of the sizes in these statements are
		// enforced and a longer string is stored whole. email and school_name reach upgraded files
		// through the blocks for versions 8 and 14, so rows older than those blocks hold NULL in
		// them.
		db.execSQL("create table user ("
						+ "id integer primary key autoincrement,"
						+ "teacher_id varchar(20),"
						+ "login_name varchar(20),"
						+ "teacher_name varchar(50),"
						+ "header_url varchar(50),"
						+ "modify_time integer,"
						+ "email varchar(100),"
						+ "school_name varchar(100))");
		// user_id is varchar here but integer in student and teacher. SQLite converts a value to
		// its column's affinity when storing it, so the same id is kept as text in this table and
		// as a number in those. type, can_reply, teacher_type and the two count columns were
		// appended to older files by the blocks for versions 4, 6, 12 and 17.
		db.execSQL("create table class ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "class_id integer,"
						+ "class_name varchar(20),"
						+ "class_number varchar(20),"
						+ "create_time integer,"
						+ "type integer,"
						+ "can_reply integer,"
						+ "teacher_type integer,"
						+ "teacher_num integer,"
						+ "parent_num integer)");
		// On an upgraded file, user_id was appended after can_reply by the block for version 5,
		// while here it sits second. parent_number comes from the block for version 1, header_url
		// and last_chat_time from version 6, and last_chat_content from version 12. Each is NULL
		// in rows written before its block ran.
		db.execSQL("create table student ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "class_id integer,"
						+ "student_id integer,"
						+ "student_name varchar(20),"
						+ "first_name varchar(10),"
						+ "parent_number varchar(20),"
						+ "unread_num integer,"
						+ "can_reply integer,"
						+ "header_url varchar(200),"
						+ "last_chat_time integer,"
						+ "last_chat_content varchar(1000))");
		// The block for version 2 created this table without user_id, teacher_type and header_url,
		// and the block for version 6 appended them. On upgraded files they sit after class_id
		// rather than in this order, and rows from before version 6 hold NULL in all three.
		db.execSQL("create table teacher ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "teacher_id integer,"
						+ "teacher_name varchar(100),"
						+ "teacher_phone varchar(20),"
						+ "first_name varchar(10),"
						+ "teacher_type integer,"
						+ "class_id integer,"
						+ "header_url varchar(200))");
		// Collects every column appended to recoder by the blocks for versions 2, 6, 8, 10, 11 and
		// 18. On upgraded files send_times comes last, because version 18 appended it after
		// everything else, while here it sits between send_time and timing_type. Any of these
		// columns is NULL in rows written before the block that added it.
		db.execSQL("create table recoder ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "note_id integer,"
						+ "class_id integer,"
						+ "obj_id integer,"
						+ "obj_name varchar(20),"
						+ "obj_type integer,"
						+ "note_time integer,"
						+ "note_content varchar(1000),"
						+ "has_send integer,"
						+ "can_reply integer,"
						+ "read_num integer,"
						+ "read integer,"
						+ "praise integer,"
						+ "sign integer,"
						+ "sign_num integer,"
						+ "isme integer,"
						+ "teacher_name varchat(50),"
						+ "note_type integer,"
						+ "share_url_id integer,"
						+ "share_user_id integer,"
						+ "share_url varchar(1000),"
						+ "share_title varchar(200),"
						+ "share_img varchar(1000),"
						+ "share_short_title varchar(200),"
						+ "share_enable integer,"
						+ "task_num integer,"
						+ "task_mode integer,"
						+ "msg_type intenger,"
						+ "is_timing integer,"
						+ "send_time integer,"
						+ "send_times integer,"
						+ "timing_type integer,"
						+ "information varchar(1000),"
						+ "vote_type integer)");
		// No upgrade block creates pic_relation, audio_relation or recoder_draft. The block for
		// version 20 alters pic_relation and the block for version 10 alters recoder_draft, so a
		// file reaching those blocks must already contain them.
		db.execSQL("create table pic_relation ("
						+ "id integer primary key autoincrement,"
						+ "note_id integer,"
						+ "memo_id integer,"
						+ "file_id integer,"
						+ "url_small vachar(100),"
						+ "url_big vachar(100),"
						+ "url_original vachar(100),"
						+ "original_image_url vachar(1000))");
		// Attachment rows point at their note only through note_id, and no foreign key or cascade
		// is declared. Deleting a note therefore leaves its pic, audio, video and file rows in
		// place unless they are deleted separately.
		db.execSQL("create table audio_relation (" + "id integer primary key autoincrement,"
						+ "note_id integer," + "file_id integer,"
						+ "url vachar(100)," + "duration integer)");
		// The block for version 13 creates this table with the same columns in the same order, so
		// fresh and upgraded files agree on its layout.
		db.execSQL("create table video_relation (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "note_id integer,"
						+ "video_id integer," + "video_url varchar(100),"
						+ "video_url_whole varchar(500)," + "video_url_original varchar(500))");
		// Also created by the block for version 13 with identical text. file_size is a text
		// column, so ordering by it compares strings: '9' sorts after '10'.
		db.execSQL("create table file_relation (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "msg_id integer,"
						+ "file_id integer," + "file_url varchar(1000)," + "file_type varchar(10),"
						+ "file_name varchar(100)," + "file_size varchar(10)," + "msg_type varcahr(10))");
		// is_timing and send_time were added to older files by the block for version 10, and
		// video_url by the block for version 13. Existing drafts hold NULL in those columns.
		db.execSQL("create table recoder_draft (" + "id integer primary key autoincrement,"
						+ "user_id varchar(20)," + "class_id integer,"
						+ "obj_id integer," + "obj_name varchar(20)," + "obj_type integer,"
						+ "note_time integer," + "note_content varchar(1000),"
						+ "label varchar(200)," + "img_url varchar(1000)," +
						"audio_url varchar(1000)," + "is_timing integer,"
						+ "send_time integer," + "video_url varchar(1000))");
		// Matches the table rebuilt by the block for version 16, plus original_image from version
		// 20 and local_video from version 21. A file that started below 17 got this table empty
		// from that rebuild, so no message rows from before it survive.
		db.execSQL("create table private_chat (" + "id integer primary key autoincrement,"
						+ "user_id varchar(20)," + "class_id integer,"
						+ "student_id integer," + "message_id integer,"
						+ "message_from varchar(50)," + "message_time integer,"
						+ "message_content varchar(1000)," + "parent_sign integer," +
						"parent_signed integer," + "parent_read integer,"
						+ "img_header varchar(30)," + "message_type integer,"
						+ "share_url_id integer," + "share_user_id integer,"
						+ "share_url varchar(1000)," + "share_title varchar(200),"
						+ "share_img varchar(1000)," + "share_short_title varchar(200),"
						+ "share_enable integer," + "revoke integer,"
						+ "leave_time integer," + "leave_result integer,"
						+ "local_time varchar(30)," + "send_status integer,"
						+ "original_image integer,"
						+ "local_video varchar(100))");
		// user_id is text here and in private_chat_audio but integer in private_chat_video and
		// private_chat_file, so the same id is stored with different affinities across the private
		// chat attachment tables. original_image_url was appended by the block for version 20,
		// after local_time.
		db.execSQL("create table private_chat_pic (" + "id integer primary key autoincrement,"
						+ "user_id varchar(20)," + "student_id integer,"
						+ "message_id integer," + "file_id integer,"
						+ "url_small vachar(100)," + "url_big vachar(100)," +
						"url_original vachar(100)," + "local_time varchar(30),"
						+ "original_image_url varchar(1000))");
		// local_time is text in every private chat table. Values sort by string comparison, so
		// ordering by it matches time order only while every value has the same format and width.
		db.execSQL("create table private_chat_audio (" + "id integer primary key autoincrement,"
						+ "user_id varchar(20)," + "student_id integer,"
						+ "message_id integer," + "file_id integer,"
						+ "url vachar(100)," + "duration integer," + "local_time varchar(30))");
		// Matches the rebuild in the block for version 16. The block for version 20 added
		// original_image_url only to the two pic tables, so video rows have no such column.
		db.execSQL("create table private_chat_video (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "student_id integer,"
						+ "message_id integer," + "video_id integer,"
						+ "video_url varchar(100)," + "video_url_whole varchar(500),"
						+ "video_url_original varchar(500)," + "local_time varchar(30))");
		// The block for version 17 creates this table with the same column list. file_size is text
		// here as well, so sizes compare as strings.
		db.execSQL("create table private_chat_file (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "student_id integer,"
						+ "message_id integer," + "file_id integer,"
						+ "file_url varchar(100)," + "file_type varchar(10),"
						+ "file_name varchar(100)," + "file_size varchar(10)," + "local_time varchar(30))");
		// video_url was appended to older files by the block for version 13, so drafts saved
		// before that block hold NULL there.
		db.execSQL("create table private_chat_draft (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "class_id integer,"
						+ "student_id integer," + "message_content varchar(1000),"
						+ "parent_sign integer," + "img_url varchar(1000),"
						+ "audio_url varchar(1000)," + "video_url varchar(1000))");
		// The block for version 5 creates this table with exactly these columns, so both kinds of
		// file share its layout.
		db.execSQL("create table sys_message (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "sys_message_type integer,"
						+ "create_time integer," + "content varchar(1000),"
						+ "chat_id integer," + "chat_from varchar(50),"
						+ "message_id integer," + "review_id integer,"
						+ "message_type integer," + "operate_status integer,"
						+ "teacher_id integer," + "class_id integer,"
						+ "teacher_phone varchar(20))");
		// The only columns this table shares with sys_message are sys_message_type and
		// create_time. A picture row can be matched to its message only by that pair, not by an
		// id.
		db.execSQL("create table sys_message_pic (" + "id integer primary key autoincrement,"
						+ "sys_message_type integer," + "create_time integer,"
						+ "file_id integer," + "url_small vachar(100),"
						+ "url_big vachar(100)," + "url_original vachar(100))");
		// The block for version 6 creates exam_info and exam_stu_list with these same columns.
		db.execSQL("create table exam_info (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "class_id integer,"
						+ "exam_id integer," + "exam_title varchar(100),"
						+ "exam_reviews varchar(1000)," + "published_time integer,"
						+ "student_num integer," + "read_num integer,"
						+ "sing_num integer)");
		db.execSQL("create table exam_stu_list (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "class_id integer,"
						+ "student_id integer," + "student_name varchar(20),"
						+ "exam_id integer)");
		// Scores are text. The block for version 6 first declared them float, and the block for
		// version 8 dropped the table and rebuilt it with varchar(10), discarding stored results.
		// With text affinity a score of 9.5 is stored as '9.5', and ordering by it compares
		// strings.
		db.execSQL("create table exam_result (" + "id integer primary key autoincrement,"
						+ "user_id integer," + "class_id integer,"
						+ "student_id integer," + "exam_id integer,"
						+ "subject_id integer," + "subject_name varchar(20),"
						+ "subject_score varchar(10)," + "average_score varchar(10),"
						+ "max_score varchar(10)," + "min_score varchar(10))");
		// Created identically by the block for version 7.
		db.execSQL("create table parent_relation ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "class_id integer,"
						+ "stu_id integer,"
						+ "stu_name varchar(20),"
						+ "first_name varchar(10),"
						+ "parent_id integer,"
						+ "parent_phone varchar(20),"
						+ "relationship varchar(50))");
		// Created identically by the block for version 10.
		db.execSQL("create table common_phrase ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "phrase_type integer,"
						+ "subject integer,"
						+ "content varchar(50),"
						+ "first_letter varchar(25))");
		// vote and read_status come from the block for version 11 with the same columns.
		db.execSQL("create table vote ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "note_id integer,"
						+ "vote_id integer,"
						+ "vote_content varchar(50),"
						+ "vote_num integer)");
		db.execSQL("create table read_status ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "note_id integer,"
						+ "stu_id integer,"
						+ "stu_name varchar(30),"
						+ "read_statu integer,"
						+ "read_time integer,"
						+ "sign_statu integer,"
						+ "sign_time integer,"
						+ "exist_class integer,"
						+ "send_msg integer)");
		// Matches the block for version 17, plus original_image from version 20 and local_video
		// from version 21. Attachments are kept in the single text columns pics, audios, videos
		// and files, not in separate relation tables as private chat does.
		db.execSQL("create table teacher_chat ("
						+ "id integer primary key autoincrement,"
						+ "user_id varchar(20),"
						+ "teacher_id integer,"
						+ "img_header varchar(30),"
						+ "revoke integer,"
						+ "msg_id integer,"
						+ "msg_from varchar(50),"
						+ "msg_time integer,"
						+ "msg_content varchar(1000),"
						+ "msg_type integer,"
						+ "local_time varchar(30),"
						+ "send_status integer,"
						+ "share_url_id integer,"
						+ "share_user_id integer,"
						+ "share_url varchar(1000),"
						+ "share_title varchar(200),"
						+ "share_img varchar(1000),"
						+ "share_short_title varchar(200),"
						+ "pics varchar(1000),"
						+ "audios varchar(1000),"
						+ "videos varchar(1000),"
						+ "files varchar(1000),"
						+ "original_image integer,"
						+ "local_video varchar(100))");
		// teacher_chat_draft and contact are created identically by the block for version 17.
		db.execSQL("create table teacher_chat_draft ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "teacher_id integer,"
						+ "message_content varchar(1000))");
		db.execSQL("create table contact ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "contact_id varchar(30),"
						+ "contact_name varchar(100),"
						+ "contact_header varchar(200),"
						+ "last_chat varchar(1000),"
						+ "last_chat_time integer,"
						+ "type varchar(5),"
						+ "phone varchar(20),"
						+ "unread_chat_num integer)");
		// Created identically by the block for version 19.
		db.execSQL("create table file_upload ("
						+ "id integer primary key autoincrement,"
						+ "user_id integer,"
						+ "file_path varchar(1000),"
						+ "file_name varchar(200),"
						+ "file_size varchar(10),"
						+ "file_type varchar(10),"
						+ "file_key varchar(1000),"
						+ "file_token varchar(1000),"
						+ "file_repeat varchar(10),"
						+ "err_statu integer)");
		// None of these tables were made above, so the if-not-exists guard has no effect here. It
		// matters only on the upgrade path.
		for (String sql : TABLES_SINCE_23) {
			db.execSQL(sql);
		}
	}

	/**
	 * Each block handles exactly one version and then sets oldVersion to the next one, so the
	 * blocks chain within a single call. For example, a file at version 5 runs the blocks for 5,
	 * 6, 7 and so on through 22 in that order. The blocks must stay in ascending order, because a
	 * later step assumes the tables and columns made by the earlier ones exist. An ALTER ... ADD
	 * COLUMN without a default leaves the new column NULL in every existing row, so code reading
	 * upgraded data has to allow NULL there.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block tests oldVersion with == after the previous block has reassigned it. A value
		// outside 1 to 22 therefore matches no block and nothing runs, yet the framework still
		// records the new version. Every create here is a plain create table, so a table that
		// already exists makes execSQL throw and the framework rolls the whole upgrade back.
		if (oldVersion == 1) {
			db.execSQL("alter table student add column parent_number varchar(20)");
			oldVersion = 2;
		}
		if (oldVersion == 2) {
			db.execSQL("alter table recoder add column praise integer");
			db.execSQL("alter table recoder add column sign integer");
			db.execSQL("alter table recoder add column sign_num integer");
			// Creates teacher with six columns. The block for version 6 later appends user_id,
			// teacher_type and header_url.
			db.execSQL("create table teacher ("
							+ "id integer primary key autoincrement,"
							+ "teacher_id integer,"
							+ "teacher_name varchar(100),"
							+ "teacher_phone varchar(20),"
							+ "first_name varchar(10),"
							+ "class_id integer)");
			oldVersion = 3;
		}
		if (oldVersion == 3) {
			// Together with the columns added by the block for version 4, this gives message the
			// exact list repeated in TABLES_SINCE_23. Upgraded files therefore skip that statement
			// and end up with the same columns in the same order as fresh ones.
			db.execSQL("create table message ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "message_id integer,"
							+ "title varchar(200),"
							+ "content varchar(1000),"
							+ "type integer,"
							+ "create_time integer,"
							+ "short_title varchar(100),"
							+ "url varchar(200),"
							+ "img varchar(1000)," + "start_time integer,"
							+ "end_time integer," + "read integer)");
			oldVersion = 4;
		}
		if (oldVersion == 4) {
			db.execSQL("alter table message add column operate_type integer");
			db.execSQL("alter table message add column operate_status integer");
			db.execSQL("alter table message add column class_id integer");
			db.execSQL("alter table message add column teacher_id integer");
			db.execSQL("alter table message add column teacher_phone varchar(20)");
			db.execSQL("alter table class add column type integer");
			oldVersion = 5;
		}
		if (oldVersion == 5) {
			db.execSQL("alter table student add column unread_num integer");
			db.execSQL("alter table student add column can_reply integer");
			db.execSQL("alter table student add column user_id integer");
			// First form of private_chat and its pic and audio tables. Blocks 9 and 16 drop and
			// rebuild all of them, so rows stored here do not outlive those blocks.
			db.execSQL("create table private_chat ("
							+ "id integer primary key autoincrement,"
							+ "class_id integer,"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "message_from varchar(50),"
							+ "message_time integer,"
							+ "message_content varchar(1000),"
							+ "parent_sign integer," + "parent_signed integer,"
							+ "parent_read integer,"
							+ "img_header varchar(30))");
			db.execSQL("create table private_chat_pic ("
							+ "id integer primary key autoincrement,"
							+ "message_id integer,"
							+ "file_id integer," + "url_small vachar(100),"
							+ "url_big vachar(100),"
							+ "url_original vachar(100))");
			db.execSQL("create table private_chat_audio ("
							+ "id integer primary key autoincrement,"
							+ "message_id integer,"
							+ "file_id integer," + "url vachar(100),"
							+ "duration integer)");
			db.execSQL("create table private_chat_draft ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "student_id integer,"
							+ "message_content varchar(1000),"
							+ "parent_sign integer," + "img_url varchar(1000),"
							+ "audio_url varchar(1000))");
			db.execSQL("create table sys_message ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "sys_message_type integer,"
							+ "create_time integer,"
							+ "content varchar(1000)," + "chat_id integer,"
							+ "chat_from varchar(50)," + "message_id integer,"
							+ "review_id integer," + "message_type integer,"
							+ "operate_status integer," + "teacher_id integer,"
							+ "class_id integer,"
							+ "teacher_phone varchar(20))");
			db.execSQL("create table sys_message_pic ("
							+ "id integer primary key autoincrement,"
							+ "sys_message_type integer,"
							+ "create_time integer," + "file_id integer,"
							+ "url_small vachar(100)," + "url_big vachar(100),"
							+ "url_original vachar(100))");
			oldVersion = 6;
		}
		if (oldVersion == 6) {
			db.execSQL("alter table class add column can_reply integer");
			db.execSQL("alter table student add column header_url varchar(200)");
			db.execSQL("alter table student add column last_chat_time integer");
			db.execSQL("alter table teacher add column user_id integer");
			db.execSQL("alter table teacher add column teacher_type integer");
			db.execSQL("alter table teacher add column header_url varchar(200)");
			db.execSQL("alter table recoder add column isme integer");
			db.execSQL("alter table recoder add column teacher_name varchat(50)");
			db.execSQL("create table exam_info ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "exam_id integer," + "exam_title varchar(100),"
							+ "exam_reviews varchar(1000),"
							+ "published_time integer,"
							+ "student_num integer," + "read_num integer,"
							+ "sing_num integer)");
			db.execSQL("create table exam_stu_list ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "student_id integer,"
							+ "student_name varchar(20)," + "exam_id integer)");
			// score columns start as float here, but the block for version 8 replaces the table.
			db.execSQL("create table exam_result ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "student_id integer," + "exam_id integer,"
							+ "subject_id integer,"
							+ "subject_name varchar(20)," + "subject_score float,"
							+ "average_score float," + "max_score float,"
							+ "min_score float)");
			oldVersion = 7;
		}
		if (oldVersion == 7) {
			db.execSQL("create table parent_relation ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "stu_id integer," + "stu_name varchar(20),"
							+ "first_name varchar(10)," + "parent_id integer,"
							+ "parent_phone varchar(20),"
							+ "relationship varchar(50))");
			oldVersion = 8;
		}
		if (oldVersion == 8) {
			db.execSQL("alter table recoder add column note_type integer");
			db.execSQL("alter table recoder add column share_url_id integer");
			db.execSQL("alter table recoder add column share_user_id integer");
			db.execSQL("alter table recoder add column share_url varchar(1000)");
			db.execSQL("alter table recoder add column share_title varchar(200)");
			db.execSQL("alter table recoder add column share_img varchar(1000)");
			db.execSQL("alter table recoder add column share_short_title varchar(200)");
			db.execSQL("alter table recoder add column share_enable integer");
			db.execSQL("alter table recoder add column task_num integer");
			db.execSQL("alter table recoder add column task_mode integer");
			db.execSQL("alter table recoder add column msg_type intenger");

			// These share columns last only until the next block. It drops private_chat and
			// recreates it with them already in the column list.
			db.execSQL("alter table private_chat add column message_type integer");
			db.execSQL("alter table private_chat add column share_url_id integer");
			db.execSQL("alter table private_chat add column share_user_id integer");
			db.execSQL("alter table private_chat add column share_url varchar(1000)");
			db.execSQL("alter table private_chat add column share_title varchar(200)");
			db.execSQL("alter table private_chat add column share_img varchar(1000)");
			db.execSQL("alter table private_chat add column share_short_title varchar(200)");
			db.execSQL("alter table private_chat add column share_enable integer");

			db.execSQL("alter table user add column email varchar(100)");

			// Dropping exam_result discards every stored result. The recreated table switches the
			// four score columns to text.
			db.execSQL("drop table exam_result");
			db.execSQL("create table exam_result ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer," + "class_id integer,"
							+ "student_id integer," + "exam_id integer,"
							+ "subject_id integer,"
							+ "subject_name varchar(20),"
							+ "subject_score varchar(10)," + "average_score varchar(10),"
							+ "max_score varchar(10)," + "min_score varchar(10))");
			oldVersion = 9;
		}
		if (oldVersion == 9) {
			db.execSQL("alter table private_chat add column revoke integer");
			// Drops private_chat, private_chat_pic and private_chat_audio with all their rows and
			// recreates them. private_chat now holds user_id as text and already includes the
			// share columns from version 8.
			db.execSQL("drop table private_chat");
			db.execSQL("drop table private_chat_pic");
			db.execSQL("drop table private_chat_audio");
			db.execSQL("create table private_chat ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "class_id integer,"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "message_from varchar(50),"
							+ "message_time integer,"
							+ "message_content varchar(1000),"
							+ "parent_sign integer,"
							+ "parent_signed integer,"
							+ "parent_read integer,"
							+ "img_header varchar(30)," + "message_type integer,"
							+ "share_url_id integer,"
							+ "share_user_id integer,"
							+ "share_url varchar(1000),"
							+ "share_title varchar(200),"
							+ "share_img varchar(1000),"
							+ "share_short_title varchar(200),"
							+ "share_enable integer," + "revoke integer)");
			db.execSQL("create table private_chat_pic ("
							+ "id integer primary key autoincrement,"
							+ "message_id integer,"
							+ "file_id integer," + "url_small vachar(100),"
							+ "url_big vachar(100),"
							+ "url_original vachar(100))");
			db.execSQL("create table private_chat_audio ("
							+ "id integer primary key autoincrement,"
							+ "message_id integer,"
							+ "file_id integer," + "url vachar(100),"
							+ "duration integer)");
			oldVersion = 10;
		}
		if (oldVersion == 10) {
			db.execSQL("alter table recoder add column is_timing integer");
			db.execSQL("alter table recoder add column send_time integer");
			db.execSQL("alter table recoder add column timing_type integer");
			// recoder_draft is altered here but never created by any block, so the file must
			// already contain it at version 10.
			db.execSQL("alter table recoder_draft add column is_timing integer");
			db.execSQL("alter table recoder_draft add column send_time integer");


			db.execSQL("create table common_phrase ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "phrase_type integer,"
							+ "subject integer,"
							+ "content varchar(50),"
							+ "first_letter varchar(25))");

			oldVersion = 11;
		}
		if (oldVersion == 11) {
			db.execSQL("alter table recoder add column information varchar(1000)");
			db.execSQL("alter table recoder add column vote_type integer");
			db.execSQL("create table vote ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "note_id integer,"
							+ "vote_id integer,"
							+ "vote_content varchar(50),"
							+ "vote_num integer)");

			db.execSQL("alter table private_chat add column leave_time integer");
			db.execSQL("alter table private_chat add column leave_result integer");
			db.execSQL("create table read_status ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "note_id integer,"
							+ "stu_id integer,"
							+ "stu_name varchar(30),"
							+ "read_statu integer,"
							+ "read_time integer,"
							+ "sign_statu integer,"
							+ "sign_time integer,"
							+ "exist_class integer,"
							+ "send_msg integer)");
			oldVersion = 12;
		}
		if (oldVersion == 12) {
			db.execSQL("alter table student add column last_chat_content varchar(1000)");
			db.execSQL("alter table class add column teacher_type integer");
			oldVersion = 13;
		}
		if (oldVersion == 13) {
			// Adds the video and file attachment tables. The two draft tables gain video_url, left
			// NULL in existing drafts.
			db.execSQL("create table video_relation (" + "id integer primary key autoincrement,"
							+ "user_id integer," + "note_id integer,"
							+ "video_id integer," + "video_url varchar(100),"
							+ "video_url_whole varchar(500)," + "video_url_original varchar(500))");
			db.execSQL("create table private_chat_video (" + "id integer primary key autoincrement,"
							+ "user_id integer," + "message_id integer,"
							+ "video_id integer," + "video_url varchar(100),"
							+ "video_url_whole varchar(500)," + "video_url_original varchar(500))");
			db.execSQL("alter table recoder_draft add column video_url varchar(1000)");
			db.execSQL("alter table private_chat_draft add column video_url varchar(1000)");
			db.execSQL("create table file_relation (" + "id integer primary key autoincrement,"
							+ "user_id integer," + "msg_id integer,"
							+ "file_id integer," + "file_url varchar(1000)," + "file_type varchar(10),"
							+ "file_name varchar(100)," + "file_size varchar(10)," + "msg_type varcahr(10))");
			oldVersion = 14;
		}
		if (oldVersion == 14) {
			db.execSQL("alter table user add column school_name varchar(100)");
			oldVersion = 15;
		}
		if (oldVersion == 15) {
			// Adds user, student and local_time columns to the private chat tables. The next block
			// drops these tables and rebuilds them with the same columns, so from version 15
			// upward these alters only shape tables that are about to be replaced.
			db.execSQL("alter table private_chat add column local_time varchar(30)");
			db.execSQL("alter table private_chat add column send_status integer");
			db.execSQL("alter table private_chat_pic add column user_id varchar(20)");
			db.execSQL("alter table private_chat_pic add column student_id integer");
			db.execSQL("alter table private_chat_pic add column local_time varchar(30)");
			db.execSQL("alter table private_chat_audio add column user_id varchar(20)");
			db.execSQL("alter table private_chat_audio add column student_id integer");
			db.execSQL("alter table private_chat_audio add column local_time varchar(30)");
			db.execSQL("alter table private_chat_video add column student_id integer");
			db.execSQL("alter table private_chat_video add column local_time varchar(30)");
			oldVersion = 16;
		}
		if (oldVersion == 16) {
			// Drops and rebuilds the four private chat tables. The net effect on a file passing
			// through blocks 15 and 16 is four empty tables in the new shape.
			db.execSQL("drop table private_chat");
			db.execSQL("drop table private_chat_pic");
			db.execSQL("drop table private_chat_audio");
			db.execSQL("drop table private_chat_video");
			db.execSQL("create table private_chat ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "class_id integer,"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "message_from varchar(50),"
							+ "message_time integer,"
							+ "message_content varchar(1000),"
							+ "parent_sign integer,"
							+ "parent_signed integer,"
							+ "parent_read integer,"
							+ "img_header varchar(30)," + "message_type integer,"
							+ "share_url_id integer,"
							+ "share_user_id integer,"
							+ "share_url varchar(1000),"
							+ "share_title varchar(200),"
							+ "share_img varchar(1000),"
							+ "share_short_title varchar(200),"
							+ "share_enable integer,"
							+ "revoke integer,"
							+ "leave_time integer,"
							+ "leave_result integer,"
							+ "local_time varchar(30),"
							+ "send_status integer)");
			db.execSQL("create table private_chat_pic ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "file_id integer," + "url_small vachar(100),"
							+ "url_big vachar(100)," + "url_original vachar(100),"
							+ "local_time varchar(30))");
			db.execSQL("create table private_chat_audio ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "student_id integer,"
							+ "message_id integer," + "file_id integer,"
							+ "url vachar(100)," + "duration integer,"
							+ "local_time varchar(30))");
			db.execSQL("create table private_chat_video ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "video_id integer,"
							+ "video_url varchar(100),"
							+ "video_url_whole varchar(500),"
							+ "video_url_original varchar(500),"
							+ "local_time varchar(30))");
			oldVersion = 17;
		}
		if (oldVersion == 17) {
			db.execSQL("alter table class add column teacher_num integer");
			db.execSQL("alter table class add column parent_num integer");

			db.execSQL("create table teacher_chat ("
							+ "id integer primary key autoincrement,"
							+ "user_id varchar(20),"
							+ "teacher_id integer,"
							+ "img_header varchar(30),"
							+ "revoke integer,"
							+ "msg_id integer,"
							+ "msg_from varchar(50),"
							+ "msg_time integer,"
							+ "msg_content varchar(1000),"
							+ "msg_type integer,"
							+ "local_time varchar(30),"
							+ "send_status integer,"
							+ "share_url_id integer,"
							+ "share_user_id integer,"
							+ "share_url varchar(1000),"
							+ "share_title varchar(200),"
							+ "share_img varchar(1000),"
							+ "share_short_title varchar(200),"
							+ "pics varchar(1000),"
							+ "audios varchar(1000),"
							+ "videos varchar(1000),"
							+ "files varchar(1000))");

			db.execSQL("create table teacher_chat_draft ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "teacher_id integer,"
							+ "message_content varchar(1000))");

			db.execSQL("create table contact ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "contact_id varchar(30),"
							+ "contact_name varchar(100),"
							+ "contact_header varchar(200),"
							+ "last_chat varchar(1000),"
							+ "last_chat_time integer,"
							+ "type varchar(5),"
							+ "phone varchar(20),"
							+ "unread_chat_num integer)");

			db.execSQL("create table private_chat_file ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "student_id integer,"
							+ "message_id integer,"
							+ "file_id integer,"
							+ "file_url varchar(100),"
							+ "file_type varchar(10),"
							+ "file_name varchar(100),"
							+ "file_size varchar(10),"
							+ "local_time varchar(30))");

			// Empties the four private chat tables. For a file that went through the block for
			// version 16 in this same call they are already empty, but a file that started at 17
			// loses its stored messages here.
			db.execSQL("delete from private_chat");
			db.execSQL("delete from private_chat_pic");
			db.execSQL("delete from private_chat_audio");
			db.execSQL("delete from private_chat_video");
			oldVersion = 18;
		}
		if (oldVersion == 18) {
			db.execSQL("alter table recoder add column send_times integer");
			oldVersion = 19;
		}
		if (oldVersion == 19) {
			// Created with the same columns onCreate uses. err_statu is an integer, while
			// file_size and file_repeat are text.
			db.execSQL("create table file_upload ("
							+ "id integer primary key autoincrement,"
							+ "user_id integer,"
							+ "file_path varchar(1000),"
							+ "file_name varchar(200),"
							+ "file_size varchar(10),"
							+ "file_type varchar(10),"
							+ "file_key varchar(1000),"
							+ "file_token varchar(1000),"
							+ "file_repeat varchar(10),"
							+ "err_statu integer)");
			oldVersion = 20;
		}
		if (oldVersion == 20) {
			// Adds original_image to both chat tables and original_image_url to both pic tables.
			// Rows already stored hold NULL in all four.
			db.execSQL("alter table private_chat add column original_image integer");
			db.execSQL("alter table teacher_chat add column original_image integer");

			// pic_relation is altered here but never created by any block, so the file must
			// already contain it at version 20.
			db.execSQL("alter table pic_relation add column original_image_url varchar(1000)");
			db.execSQL("alter table private_chat_pic add column original_image_url varchar(1000)");
			oldVersion = 21;
		}
		if (oldVersion == 21) {
			// Adds local_video to both chat tables. Older rows hold NULL there.
			db.execSQL("alter table private_chat add column local_video varchar(100)");
			db.execSQL("alter table teacher_chat add column local_video varchar(100)");
			oldVersion = 22;
		}
		// This is the last step. A file made fresh at version 22 has no message table, and
		// one upgraded to 22 has it, so these tables are made only where they are missing.
		if (oldVersion == 22) {
			// Runs the same statements as the end of onCreate. On a file that came through version
			// 3, message already exists and its statement does nothing.
			for (String sql : TABLES_SINCE_23) {
				db.execSQL(sql);
			}
		}
	}

	/**
	 * Tables that DAOs use and that onCreate did not make before version 23. message comes from
	 * the steps for versions 3 and 4; the others from the columns their DAOs read and write.
	 */
	private static final String[] TABLES_SINCE_23 = {
			"create table if not exists message ("
					+ "id integer primary key autoincrement,"
					+ "user_id integer,"
					+ "message_id integer,"
					+ "title varchar(200),"
					+ "content varchar(1000),"
					+ "type integer,"
					+ "create_time integer,"
					+ "short_title varchar(100),"
					+ "url varchar(200),"
					+ "img varchar(1000)," + "start_time integer,"
					+ "end_time integer," + "read integer,"
					+ "operate_type integer," + "operate_status integer,"
					+ "class_id integer," + "teacher_id integer,"
					+ "teacher_phone varchar(20))",
			"create table if not exists homework_draft ("
					+ "id integer primary key autoincrement,"
					+ "user_id varchar(20)," + "class_id integer,"
					+ "note_time integer," + "note_content varchar(1000),"
					+ "img_url varchar(1000)," + "audio_url varchar(1000))",
			"create table if not exists reply ("
					+ "id integer primary key autoincrement,"
					+ "note_id integer," + "student_id integer,"
					+ "reply_id integer," + "reply_time integer,"
					+ "reply_message varchar(1000)," + "reply_from varchar(50),"
					+ "read varchar(5))",
			"create table if not exists memo ("
					+ "id integer primary key autoincrement,"
					+ "user_id varchar(20)," + "memo_id integer,"
					+ "title varchar(200)," + "memo_time integer,"
					+ "memo_content varchar(1000)," + "need_upload varchar(5),"
					+ "need_delete varchar(5))",
			"create table if not exists label ("
					+ "id integer primary key autoincrement,"
					+ "user_id varchar(20)," + "label_id integer,"
					+ "name varchar(100)," + "create_time integer,"
					+ "has_delete varchar(5))",
			"create table if not exists label_relation ("
					+ "id integer primary key autoincrement,"
					+ "label_id integer," + "memo_id integer," + "note_id integer)",
			"create table if not exists target ("
					+ "id integer primary key autoincrement,"
					+ "memo_id integer," + "class_id integer,"
					+ "obj_id integer," + "obj_type varchar(10))",
			"create table if not exists draft_draft ("
					+ "id integer primary key autoincrement,"
					+ "user_id varchar(20)," + "title varchar(200),"
					+ "memo_time integer," + "memo_content varchar(1000),"
					+ "label varchar(1000)," + "img_url varchar(1000),"
					+ "audio_url varchar(1000)," + "tar varchar(1000))",
			"create table if not exists exam_info_score ("
					+ "id integer primary key autoincrement,"
					+ "exam_id integer," + "subject_id integer,"
					+ "subject_name varchar(20)," + "average_score varchar(10),"
					+ "max_score varchar(10)," + "min_score varchar(10))",
			"create table if not exists group_relation ("
					+ "id integer primary key autoincrement,"
					+ "group_id integer," + "obj_id integer,"
					+ "obj_name varchar(20)," + "first_name varchar(10))",
			"create table if not exists rpinfo ("
					+ "id integer primary key autoincrement,"
					+ "userId integer," + "actionName varchar(100),"
					+ "actionTime integer," + "actionStatus integer,"
					+ "statusMsg varchar(200)," + "prevPage varchar(100),"
					+ "currentPage varchar(100)," + "online integer,"
					+ "residenceTime integer," + "clientIp varchar(50),"
					+ "screenPxX integer," + "screenPxY integer,"
					+ "os varchar(50)," + "osLang varchar(20),"
					+ "appVersion varchar(20)," + "appName varchar(50))" };

	/**
	 * SQLiteOpenHelper stores this number in the file after a successful create or upgrade.
	 * Raising it needs a new if (oldVersion == 23) block at the end of onUpgrade and the matching
	 * change in onCreate or TABLES_SINCE_23, because a fresh file never runs onUpgrade.
	 */
	private static final int VERSION = 23;

	/**
	 * The usual entry point: it uses the file info.db with the default cursor factory at VERSION.
	 * Nothing is created or upgraded here. That happens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public InfoDatabaseHelper(Context context) {
		super(context, "info.db", null, VERSION);
	}
}
