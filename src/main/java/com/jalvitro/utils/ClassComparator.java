/*
 * Orders classes so the one with the latest activity comes first. A class's activity time is the
 * largest of three values: the last chat time that StudentDao returns for the user id read from
 * preferences at construction, and the noteAddTime of each of the class's two read records.
 */
package com.jalvitro.utils;

import android.content.Context;

import app.db.StudentDao;

import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Record;

import java.util.Comparator;

/**
 * 班级排序（按最近活动时间从大到小）
 */

public class ClassComparator implements Comparator<ClassBean> {
	private StudentDao messageDb;
	private String userId;

	public ClassComparator(Context context) {
		super();
		userId = PreferenceHelper.getString(context, "userId", "");
		messageDb = new StudentDao(context);
	}

	@Override
	public int compare(ClassBean lhs, ClassBean rhs) {
		int lval = lastActivityTime(lhs);
		int rval = lastActivityTime(rhs);

		// A later time gives -1 and so sorts earlier: times 50 and 30 return -1.
		if (lval < rval) {
			return 1;
		} else if (lval == rval) {
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * 最近活动时间：聊天最新时间与两条已读记录时间比较，返回较大的时间
	 * 
	 * @param classBean
	 *            班级对象
	 * @return 最新时间
	 */
	int lastActivityTime(ClassBean classBean) {
		if (classBean != null) {
			int chatTime = messageDb.getLastChatTime(userId, classBean.classId);
			Record messageRead = classBean.messageRead;
			if (messageRead != null) {
				if (messageRead.noteAddTime > chatTime) {
					chatTime = messageRead.noteAddTime;
				}
			}

			Record messagesRead = classBean.messagesRead;
			if (messagesRead != null) {
				if (messagesRead.noteAddTime > chatTime) {
					chatTime = messagesRead.noteAddTime;
				}
			}

			return chatTime;
		}

		// A null class scores -1, below any zero or positive time.
		return -1;
	}
}
