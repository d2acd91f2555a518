/*
 * Applies a successful message-count response to local storage and to the in-memory records, then
 * reports the raw response text. Each entry in responseData is written to its stored record
 * through RecordDao.updateRecordByNote. The same values are copied onto the matching Record in the
 * list held by SendNumCallback, and vote records also replace their stored options. This runnable
 * is handed to TaskExecutor only after responseStatus is 0.
 */
package com.jalvitro.getdata;

import android.content.ContentValues;

import com.jalvitro.bean.Record;
import com.jalvitro.bean.Vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.RecordDao;
import app.db.VoteDao;

class ReadStatusUpdater implements Runnable {

	final SendNumCallback outer;
	final JSONObject response;
	final String responseText;

	ReadStatusUpdater(SendNumCallback outer, JSONObject response, String responseText) {
		this.outer = outer;
		this.response = response;
		this.responseText = responseText;
	}

	@Override
	public void run() {
		// responseData has to be present as an array; if it is missing, the loop's length call
		// throws.
		JSONArray responseData = response.optJSONArray("responseData");
		int classId = 0;
		// classId stays 0 unless type is 1. In that case it is read from the first record's objId,
		// so a type 1 call needs a non-empty records list.
		if (outer.type == 1) {
			classId = ((Record) outer.records.get(0)).objId;
		}
		for (int k = 0; k < responseData.length(); k++) {
			JSONObject noteObj = responseData.optJSONObject(k);
			// optInt yields 0 for any missing field, so a missing readNum stores 0 rather than
			// keeping the old value.
			int noteId = noteObj.optInt("noteId");
			int readNum = noteObj.optInt("readNum");
			int read = noteObj.optInt("read");
			int signatureNum = noteObj.optInt("signatureNum");
			int hasSendParent = noteObj.optInt("hasSendParent");
			int isTime = noteObj.optInt("isTime");
			int timing = noteObj.optInt("timing");
			int timingType = noteObj.optInt("timingType");

			ContentValues values = new ContentValues();
			values.put("read_num", Integer.valueOf(readNum));
			values.put("read", Integer.valueOf(read));
			values.put("sign_num", Integer.valueOf(signatureNum));
			values.put("has_send", Integer.valueOf(hasSendParent));
			values.put("is_timing", Integer.valueOf(isTime));
			values.put("send_time", Integer.valueOf(timing));
			values.put("timing_type", Integer.valueOf(timingType));
			// The stored row is found by noteId together with classId and type, so a row is
			// matched only when the classId worked out above matches the one stored with it.
			new RecordDao(MessageNumSender.getActivity(outer.sender)).updateRecordByNote(noteId, classId, outer.type,
					values);
			// Only the first Record with this noteID is updated, because the loop breaks once that
			// one has been handled.
			for (int i = 0; i < outer.records.size(); i++) {
				if (((Record) outer.records.get(i)).noteID == noteId) {
					// vote records also refresh their stored vote options
					if (((Record) outer.records.get(i)).isTask == 4) {
						JSONArray votesArr = noteObj.optJSONArray("voteInformationArray");
						ArrayList<Vote> votes = new ArrayList<Vote>();
						// voteInformationArray must be present for vote records; otherwise
						// votesArr is null and its length call throws.
						for (int m = 0; m < votesArr.length(); m++) {
							Vote vote = new Vote();
							vote.voteId = votesArr.optJSONObject(m).optInt("voteId");
							vote.voteInfo = votesArr.optJSONObject(m).optString("voteInfo");
							vote.voteNum = votesArr.optJSONObject(m).optInt("voteNum");
							votes.add(vote);
						}
						VoteDao voteDao = new VoteDao(MessageNumSender.getActivity(outer.sender));
						// Deleting before saving means the stored options end up being exactly the
						// ones in this response, with nothing left over from earlier saves.
						voteDao.deleteVotes(outer.userId, noteId);
						voteDao.saveVotes(outer.userId, noteId, votes);
						((Record) outer.records.get(i)).voteInformationArray = votes;
					}

					((Record) outer.records.get(i)).readNum = readNum;
					((Record) outer.records.get(i)).read = read;
					((Record) outer.records.get(i)).signatureNum = signatureNum;
					((Record) outer.records.get(i)).hasSendParent = hasSendParent;
					((Record) outer.records.get(i)).isTime = isTime;
					((Record) outer.records.get(i)).timing = timing;
					((Record) outer.records.get(i)).timingType = timingType;
					break;
				}
			}
		}
		// The caller is told only after every entry has been written, so the Record objects
		// already hold the new counts when the callback runs.
		outer.callback.onResult(responseText);
	}
}
