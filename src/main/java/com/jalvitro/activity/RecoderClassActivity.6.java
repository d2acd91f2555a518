package com.jalvitro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.bean.Record;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.TableFiller;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import app.db.ReadStatusDao;
import constants.FileIconMapper;
import app.media.FrameListener;
import app.notice.NoticeMessages;
import java.util.ArrayList;
import java.util.Map;

/**
 * activity that lists a class's records; every row is drawn by RecordAdapter using the layout that
 * matches the row's view type
 */
public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {
	private View contentView;
	/**
	 * emoji lookup built once per activity instance and handed to PhoneFormatter for every row's
	 * text, so it is not rebuilt per bind
	 */
	Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
	private String currentText = "";

	/**
	 * adapter with five row layouts (types 0 to 4); the holder kept in a row's tag must be the
	 * class that matches the type the row was inflated for
	 */
	class RecordAdapter extends BaseAdapter {

		/**
		 * views of item_recoder_class (type 0); here audioLayout, audioText and audioTime are
		 * bound to the signature bar, extra* to the read bar and file* to the attached file block
		 */
		public class NoteHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public MyVideoPlayer videoPlayer;
			public RelativeLayout fileLayout;
			public ImageView coverImage;
			public TextView fileTitle;
			public TextView fileSize;
			public RelativeLayout audioLayout;
			public TextView audioText;
			public TextView audioTime;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
		}

		/**
		 * views of item_recoder_class_homework (type 1); the same field names mean other views
		 * than in NoteHolder: audio* is the homework type bar, extra* the completion bar and
		 * footer* the read bar
		 */
		public class HomeworkHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public RelativeLayout audioLayout;
			public TextView audioText;
			public TextView audioTime;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
			public RelativeLayout footerLayout;
			public TextView footerText;
			public TextView footerTime;
		}

		/**
		 * views of item_recoder_class_url (type 2); this row has no signing or read bars
		 */
		public class UrlHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public LinearLayout contentLayout;
			public TextView contentText2;
			public ImageView image;
			public TextView shortTitle;
		}

		/**
		 * views of item_recoder_class_gatherinformation (type 3); completion* is the signing bar,
		 * extra* the read bar and formTable is filled from the record's information array
		 */
		public class InformationHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public TableLayout formTable;
			public TextView detailText;
			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNum;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
		}

		/**
		 * views of item_recoder_class_vote (type 4); status* show the vote mode and the vote
		 * total, detailLayout is filled by buildVoteLayout, completion* is the signing bar and
		 * footer* the read bar
		 */
		public class GridViewHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public TextView statusText;
			public TextView statusTime;
			public LinearLayout detailLayout;
			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNum;
			public RelativeLayout footerLayout;
			public TextView footerText;
			public TextView footerTime;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// only the holder that matches this row's type is assigned; the other four stay null
			// for the whole call
			HomeworkHolder HomeworkViewHolder = null;
			NoteHolder holder = null;
			GridViewHolder GridViewHolder = null;
			InformationHolder InformationViewHolder = null;
			UrlHolder urlViewHolder = null;
			// the type picks both the layout and the holder cast; ListView hands back only a
			// convertView inflated for the same type when the adapter's view-type count covers
			// every value returned here, otherwise the getTag casts below can throw
			// ClassCastException
			int type = getItemViewType(position);
			if (convertView == null) {
				if (type == 0) {
					holder = new NoteHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					holder.time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					holder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					holder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
					holder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
					holder.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
					holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_file_con);
					holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_recoder_class_file_img);
					holder.fileTitle = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_title);
					holder.fileSize = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_size);
					holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent_sign);
					holder.audioText = (TextView) convertView.findViewById(R.id.tv_parent_sign);
					holder.audioTime = (TextView) convertView.findViewById(R.id.tv_sing_num_);
					holder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
					holder.extraText = (TextView) convertView.findViewById(R.id.tv_read_tag);
					holder.extraTime = (TextView) convertView.findViewById(R.id.tv_read_num_);
					// the holder goes into the tag so later binds of this row skip every
					// findViewById
					convertView.setTag(holder);
				} else if (type == 1) {
					HomeworkViewHolder = new HomeworkHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_homework, null);
					HomeworkViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					HomeworkViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					HomeworkViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					HomeworkViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					HomeworkViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					HomeworkViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
					HomeworkViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
					// in the homework layout the audio* fields are bound to the homework type
					// views, not to any audio control
					HomeworkViewHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework_type);
					HomeworkViewHolder.audioText = (TextView) convertView.findViewById(R.id.tv_homework_type);
					HomeworkViewHolder.audioTime = (TextView) convertView.findViewById(R.id.tv_homework_detail);
					HomeworkViewHolder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework);
					HomeworkViewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_homework);
					HomeworkViewHolder.extraTime = (TextView) convertView.findViewById(R.id.tv_homework_num);
					HomeworkViewHolder.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
					HomeworkViewHolder.footerText = (TextView) convertView.findViewById(R.id.tv_read_tag);
					HomeworkViewHolder.footerTime = (TextView) convertView.findViewById(R.id.tv_read_num_);
					convertView.setTag(HomeworkViewHolder);
				} else if (type == 2) {
					urlViewHolder = new UrlHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_url, null);
					urlViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					urlViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					urlViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					urlViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					urlViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_con);
					urlViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					urlViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
					urlViewHolder.shortTitle = (TextView) convertView.findViewById(R.id.tv_shortTitle);
					convertView.setTag(urlViewHolder);
				} else if (type == 3) {
					InformationViewHolder = new InformationHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_gatherinformation, null);
					// the type 3 and type 4 layouts use their own id prefixes, so none of their
					// ids overlap the ids used by types 0 to 2
					InformationViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_teacher_name);
					InformationViewHolder.time = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_time);
					InformationViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_revoke_tag);
					InformationViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_edit);
					InformationViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_content);
					InformationViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_gather_information_audio);
					InformationViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_gather_information_pictures);
					InformationViewHolder.formTable = (TableLayout) convertView.findViewById(R.id.tl_recoder_class_gather_information_form);
					InformationViewHolder.detailText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_detail);
					InformationViewHolder.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_completion);
					InformationViewHolder.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_completion);
					InformationViewHolder.completionNum = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_completion_num);
					InformationViewHolder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_read_tag);
					InformationViewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_read_tag);
					InformationViewHolder.extraTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_read_num);
					convertView.setTag(InformationViewHolder);
				} else if (type == 4) {
					GridViewHolder = new GridViewHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_vote, null);
					GridViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_teacher_name);
					GridViewHolder.time = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_time);
					GridViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_revoke_tag);
					GridViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_edit);
					GridViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_content);
					GridViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_vote_audio);
					GridViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_vote_pictures);
					GridViewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_type);
					GridViewHolder.statusTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_num);
					GridViewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_recoder_class_vote_detail);
					GridViewHolder.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_completion);
					GridViewHolder.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_completion);
					GridViewHolder.completionNum = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_completion_num);
					GridViewHolder.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_read_tag);
					GridViewHolder.footerText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_read_tag);
					GridViewHolder.footerTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_read_num);
					convertView.setTag(GridViewHolder);
				}
			} else {
				// recycled row: the holder was stored in the tag when this row was inflated for
				// the same type
				if (type == 0) {
					holder = (NoteHolder) convertView.getTag();
				} else if (type == 1) {
					HomeworkViewHolder = (HomeworkHolder) convertView.getTag();
				} else if (type == 2) {
					urlViewHolder = (UrlHolder) convertView.getTag();
				} else if (type == 3) {
					InformationViewHolder = (InformationHolder) convertView.getTag();
				} else if (type == 4) {
					GridViewHolder = (GridViewHolder) convertView.getTag();
				}
			}

			if (type == 0) {
				// the teacher name is passed through localizeSelfName before it is shown
				holder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				// isTime == 1 marks a timed record: the row shows the scheduled time (timing)
				// instead of the add time, and manyDay > 0 appends a repeat suffix, e.g. manyDay 3
				// gives repeat1 + "3" + days
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						// timing is in seconds; the long literal 1000l keeps the product in long
						// arithmetic, e.g. 90 becomes 90000 ms, so values above 2,147,483 seconds
						// do not overflow int; timingType 0 adds the send label and turns the text
						// green
						holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						holder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						holder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					// untimed rows show noteAddTime, also in seconds and converted the same way
					holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					holder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				// isMe == 0 is the case treated as the user's own record (isMine below uses the
				// same test); only then is the edit control shown, and "note" tells
				// showResultMessage which kind of row was tapped
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					holder.editLayout.setVisibility(View.VISIBLE);
					holder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showResultMessage(RecoderClassActivity.this, position, "note");
						}
					});
				} else {
					holder.editLayout.setVisibility(View.GONE);
				}

				// a timed record with timingType 0 hides the revoke tag and disables the read bar,
				// which then shows "- / -" further down
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					holder.contentText.setVisibility(View.GONE);
					// the bar is disabled rather than stripped of its listener; a listener left
					// from a previous record on this recycled row stays attached, but a disabled
					// view does not deliver clicks
					holder.extraLayout.setEnabled(false);
				}else{
					// hasSendParent == 0 shows the revoke tag and keeps the read bar disabled;
					// only a sent record gets a live read bar
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						holder.contentText.setVisibility(View.VISIBLE);
						holder.extraLayout.setEnabled(false);
					} else {
						holder.contentText.setVisibility(View.GONE);
						holder.extraLayout.setEnabled(true);
						// isMine is captured when the row is bound; every other record field in
						// the listener is read again from the list by position at click time
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						holder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// click flow: the local read count for this note is compared with
								// readNum; if they match, the dialog is built from the local read
								// and unread lists, otherwise loadReadStatus runs and the list is
								// redrawn when it reports onLoaded
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								// the record is looked up by position when clicked, so the handler
								// works on whatever the list holds at that position at that moment
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									// the first showStatusDialog argument is true only when the
									// unread list has entries; a null list is treated the same as
									// an empty one
									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										// ids are joined with a comma before each one and the
										// first comma is then dropped, e.g. ids 12 and 34 give
										// ",12,34" and then "12,34"; the list is non-empty here,
										// so the leading comma always exists
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										// replaceFirst takes a regular expression, and "," matches
										// a plain comma
										String studentIds = sb.toString().replaceFirst(",", "");
										// the current time is passed in whole seconds as an int,
										// e.g. 1,500 ms becomes 1
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												// the loaded read count is written back into the
												// record before the redraw, so the bar then shows
												// the new read/readNum
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										// nobody left unread: the dialog is shown with false and
										// no read page is loaded
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									// the counts differ, so the local read tables are out of step
									// with readNum and the helper loads the status instead; only
									// onLoaded triggers the redraw
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}

				}
				// null, empty and whitespace-only text all hide the content view; other text is
				// formatted with the emoji map
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					holder.contentText2.setVisibility(View.VISIBLE);
					holder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, holder.contentText2));
				} else {
					holder.contentText2.setVisibility(View.GONE);
				}

				// the audio grid is shown only when noteFileUrl and its audio list are non-null
				// and non-empty; a new AudioAdapter is set on every bind
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					holder.audioGrid.setVisibility(View.VISIBLE);
					holder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					holder.audioGrid.setVisibility(View.GONE);
				}

				// same rule for images: a null or empty msgImgUrl hides the grid, otherwise a new
				// ImageAdapter is set
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					holder.imageGridView.setVisibility(View.VISIBLE);
					holder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					holder.imageGridView.setVisibility(View.GONE);
				}
				// only the first entry of mp4list is shown, even when the list holds several
				// videos
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null
						&& ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.size() > 0){
					holder.videoPlayer.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageCache.getInstance().getBitmap(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp);
					// the cached path needs both a bitmap in ImageCache under the video's
					// mp4UrlHttp and a nonzero time; a time of 0 counts as not yet extracted, even
					// when a bitmap is cached
					if (bitmap != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time != 0) {
						LogUtils.logInfo(getClass(), "图片已经缓存........");
						holder.videoPlayer.prepareWithBitmap(RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp,
								bitmap,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time, false, position);
					} else {
						// no cached frame: the player extracts a thumbnail itself, and onFrame
						// stores the bitmap and the time so the next bind of this record takes the
						// cached path; the row position is passed along and comes back as flag
						holder.videoPlayer.prepareWithThumbnail(RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp,
								new FrameListener() {
									@Override
									public void onFrame(Bitmap bitmap, int time, int flag) {
										// only cache the frame if this row still shows the same item
										if(flag == position && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.size() > 0){
											ImageCache.getInstance().putBitmap(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp, bitmap);
											((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time = time;
										}
									}
								}, false, position);
						LogUtils.logInfo(getClass(), "图片还未缓存........");
					}
				}else{
					holder.videoPlayer.setVisibility(View.GONE);
				}

				// only the first attached file is shown; with a file the signature bar's label
				// becomes the download text, without one it is reset to the signature text
				if ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0)) {
					holder.fileLayout.setVisibility(View.VISIBLE);
					holder.audioText.setText(getResources().getString(R.string.download));
					holder.coverImage.setImageResource(FileIconMapper.getIconRes(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileType));
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileName != null) {
						holder.fileTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileName);
					} else {
						holder.fileTitle.setText("");
					}
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileSize != null) {
						// the size is wrapped in parentheses, e.g. "1.2MB" is shown as "(1.2MB)";
						// a null size shows fixed placeholder text instead
						holder.fileSize.setText("(" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileSize + ")");
					} else {
						holder.fileSize.setText("(未知)");
					}
					holder.fileLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderClassActivity.this, FileDetailActivity.class);
							// noteId is sent as a String built from noteID; commentId is empty and
							// messageType is 1 for a file opened from this list
							intent.putExtra("file", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0));
							intent.putExtra("noteId", "" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
							intent.putExtra("commentId", "");
							intent.putExtra("messageType", 1);
							startActivity(intent);
						}
					});
				} else {
					holder.fileLayout.setVisibility(View.GONE);
					holder.audioText.setText(getResources().getString(R.string.signature));
				}

				// drawalbe is assigned in every branch below, which lets the compiler accept the
				// setBounds call after them
				Drawable drawalbe;
				// timed record with timingType 0: the signature bar shows "- / -" in the active
				// colour but stays disabled
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawalbe = getResources().getDrawable(R.drawable.icon_exam_sing);
					holder.audioText.setTextColor(getResources().getColor(R.color.color_838383));
					holder.audioTime.setText("- / -");
					holder.audioLayout.setEnabled(false);

				}else{
					// isSignature == 0 and hasSendParent == 0 give the same result: unsigned icon,
					// light text, empty count and a disabled bar
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0) {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.audioTime.setText("");
						holder.audioLayout.setEnabled(false);
					} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.audioTime.setText("");
						holder.audioLayout.setEnabled(false);
					} else {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_838383));
						// signed count over readNum, e.g. 5 signed of 30 gives "5/30"
						holder.audioTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						holder.audioLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						holder.audioLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// same flow as the read bar, but with the signed and unsigned
								// lists and loadSignPage/loadSignStatus
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									// state is chosen in order: an attached file gives 4 before
									// isTask is looked at, isTask 1, 4 or 5 gives 3, anything else
									// 2; a record with a file and isTask 1 therefore gets 4, and
									// the read dialogs always pass 1
									int state;
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0) {
										state = 4;
									} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										// the unsigned ids are joined the same way as in the read
										// flow, e.g. 7 and 9 give "7,9"
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}
				// records with an attached file show a download icon instead
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0){
					// the download icon is grey while the record is unsent or needs no signature,
					// and the normal icon otherwise
					if ((((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) || (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0)) {
						drawalbe = getResources().getDrawable(R.drawable.icon_download_gray);
					} else {
						drawalbe = getResources().getDrawable(R.drawable.icon_download);
					}
				}
				// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
				// are set to its minimum size first
				drawalbe.setBounds(0, 0, drawalbe.getMinimumWidth(), drawalbe.getMinimumHeight());
				holder.audioText.setCompoundDrawables(drawalbe, null, null, null);

				// read bar: "- / -" for a pending timed record, unread icon with an empty count
				// for an unsent one, otherwise read/readNum
				Drawable read;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					read = getResources().getDrawable(R.drawable.icon_exam_read);
					holder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					holder.extraTime.setText("- / -");
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						read = getResources().getDrawable(R.drawable.icon_exam_unread);
						holder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.extraTime.setText("");
					} else {
						read = getResources().getDrawable(R.drawable.icon_exam_read);
						holder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						// e.g. read 12 and readNum 30 give "12/30"
						holder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
					}
				}
				read.setBounds(0, 0, read.getMinimumWidth(), read.getMinimumHeight());
				holder.extraText.setCompoundDrawables(read, null, null, null);

			} else if (type == 1) {// 作业

				// homework rows use the same header rules as note rows: localized name, scheduled
				// or added time, repeat suffix
				HomeworkViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						HomeworkViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						HomeworkViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					HomeworkViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				// "homework" is the key passed to showResultMessage for this row kind
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					HomeworkViewHolder.editLayout.setVisibility(View.VISIBLE);
					HomeworkViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showResultMessage(RecoderClassActivity.this, position, "homework");
						}
					});
				} else {
					HomeworkViewHolder.editLayout.setVisibility(View.GONE);
				}
				// pending timed homework hides the revoke tag and disables the read bar, as for
				// notes
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					HomeworkViewHolder.contentText.setVisibility(View.GONE);
					HomeworkViewHolder.footerLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						HomeworkViewHolder.contentText.setVisibility(View.VISIBLE);
						HomeworkViewHolder.footerLayout.setEnabled(false);
					} else {
						HomeworkViewHolder.contentText.setVisibility(View.GONE);
						HomeworkViewHolder.footerLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						// same read-bar click flow as the note row
						HomeworkViewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}


				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					HomeworkViewHolder.contentText2.setVisibility(View.VISIBLE);
					HomeworkViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, HomeworkViewHolder.contentText2));
				} else {
					HomeworkViewHolder.contentText2.setVisibility(View.GONE);
				}
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					HomeworkViewHolder.audioGrid.setVisibility(View.VISIBLE);
					HomeworkViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					HomeworkViewHolder.audioGrid.setVisibility(View.GONE);
				}
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					HomeworkViewHolder.imageGridView.setVisibility(View.VISIBLE);
					HomeworkViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					HomeworkViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// completion bar: the label text is set in every branch, because a recycled row
				// may still show no_submit_required from another record
				Drawable unread;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					unread = getResources().getDrawable(R.drawable.icon_exam_sing);
					HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
					HomeworkViewHolder.extraTime.setText("- / -");
					HomeworkViewHolder.extraLayout.setEnabled(false);
				}else{
					// isSignature == 0 is checked before hasSendParent, so a record that needs no
					// submission shows no_submit_required even when it is unsent
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0) {
						unread = getResources().getDrawable(R.drawable.icon_exam_unsing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.no_submit_required));
						HomeworkViewHolder.extraTime.setText("");
						HomeworkViewHolder.extraLayout.setEnabled(false);
					} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						unread = getResources().getDrawable(R.drawable.icon_exam_unsing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
						HomeworkViewHolder.extraTime.setText("");
						HomeworkViewHolder.extraLayout.setEnabled(false);
					} else {
						unread = getResources().getDrawable(R.drawable.icon_exam_sing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
						// submitted count over readNum, e.g. taskNum 8 and readNum 30 give "8/30"
						HomeworkViewHolder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).taskNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						HomeworkViewHolder.extraLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						HomeworkViewHolder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									// unlike the note row there is no file check here, so state is
									// only ever 3 or 2
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										// same comma join as the other dialogs, e.g. 3 and 4 give
										// "3,4"
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				// the bounds are needed again for setCompoundDrawables to draw the icon
				unread.setBounds(0, 0, unread.getMinimumWidth(), unread.getMinimumHeight());
				HomeworkViewHolder.extraText.setCompoundDrawables(unread, null, null, null);

				// read bar for homework, with the same three cases as the note row
				Drawable read;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					read = getResources().getDrawable(R.drawable.icon_exam_read);
					HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
					HomeworkViewHolder.footerTime.setText("- / -");
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						read = getResources().getDrawable(R.drawable.icon_exam_unread);
						HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.footerTime.setText("");
					} else {
						read = getResources().getDrawable(R.drawable.icon_exam_read);
						HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
						HomeworkViewHolder.footerTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
					}
				}
				read.setBounds(0, 0, read.getMinimumWidth(), read.getMinimumHeight());
				HomeworkViewHolder.footerText.setCompoundDrawables(read, null, null, null);

				// taskMode 1 hides the link to the submissions list; 2 labels it as picture
				// submission and any other value as audio submission
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).taskMode == 1) {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.original_mode));
					HomeworkViewHolder.audioTime.setVisibility(View.GONE);
				} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).taskMode == 2) {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.commit_picture));
					HomeworkViewHolder.audioTime.setVisibility(View.VISIBLE);
				} else {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.commit_audio));
					HomeworkViewHolder.audioTime.setVisibility(View.VISIBLE);
				}
				// the touch and click listeners are attached whatever the taskMode; a GONE view
				// receives neither
				HomeworkViewHolder.audioTime.setOnTouchListener(new ScaleTouchListener());
				HomeworkViewHolder.audioTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// opens the submission list with the class id, the class name and the
						// record's noteID as recordId
						Intent intent = new Intent(RecoderClassActivity.this, ListOfStudentsSubmittedHomeworkActivity.class);
						intent.putExtra("cId", getClassId(RecoderClassActivity.this));
						intent.putExtra("cName", getClassName(RecoderClassActivity.this));
						intent.putExtra("recordId", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
						startActivity(intent);
					}
				});

			} else if (type == 2) {// 网址

				// url rows have no timed handling and no read or signature bars; the time is
				// always noteAddTime in seconds
				urlViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				urlViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					urlViewHolder.editLayout.setVisibility(View.VISIBLE);
					urlViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "url" is the key passed to showResultMessage for this row kind
							showResultMessage(RecoderClassActivity.this, position, "url");
						}
					});
				} else {
					urlViewHolder.editLayout.setVisibility(View.GONE);
				}

				// the revoke tag depends only on hasSendParent here
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
					urlViewHolder.contentText.setVisibility(View.VISIBLE);
				} else {
					urlViewHolder.contentText.setVisibility(View.GONE);
				}

				// a title that is null or blank hides the title view
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).title != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).title.trim().equals("")) {
					urlViewHolder.contentText2.setVisibility(View.VISIBLE);
					urlViewHolder.contentText2.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
				} else {
					urlViewHolder.contentText2.setVisibility(View.GONE);
				}

				// the default background is set whenever there is no image, since a recycled
				// ImageView would otherwise keep the previous record's picture
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).img != null && (!((Record) getRecordList(RecoderClassActivity.this).get(position)).img.equals(""))) {
					getHelper(RecoderClassActivity.this).displayBigImage(((Record) getRecordList(RecoderClassActivity.this).get(position)).img, urlViewHolder.image, null);
				} else {
					urlViewHolder.image.setImageResource(R.drawable.default_bg);
				}

				// short title falls back to title and then to ""; shortTitle is not trimmed, so a
				// value made only of spaces is shown as it is
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle.equals("")) {
					urlViewHolder.shortTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle);
				} else {
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).title != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).title.trim().equals("")) {
						urlViewHolder.shortTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
					} else {
						urlViewHolder.shortTitle.setText("");
					}
				}

				// the record's title and url are read at click time and passed to UrlActivity
				urlViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(RecoderClassActivity.this, UrlActivity.class);
						intent.putExtra("title", ((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
						intent.putExtra("url", ((Record) getRecordList(RecoderClassActivity.this).get(position)).url);
						startActivity(intent);

					}
				});
			} else if (type == 3) {// 信息表

				// information rows use the same header rules as note rows
				InformationViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						InformationViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						InformationViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					InformationViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					InformationViewHolder.contentText.setVisibility(View.GONE);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						InformationViewHolder.contentText.setVisibility(View.VISIBLE);
					} else {
						InformationViewHolder.contentText.setVisibility(View.GONE);
					}
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					InformationViewHolder.editLayout.setVisibility(View.VISIBLE);
					InformationViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "information" is the key passed to showResultMessage for this row
							// kind
							showResultMessage(RecoderClassActivity.this, position, "information");
						}
					});
				} else {
					InformationViewHolder.editLayout.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					InformationViewHolder.contentText2.setVisibility(View.VISIBLE);
					InformationViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, InformationViewHolder.contentText2));
				} else {
					InformationViewHolder.contentText2.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					InformationViewHolder.audioGrid.setVisibility(View.VISIBLE);
					InformationViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					InformationViewHolder.audioGrid.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					InformationViewHolder.imageGridView.setVisibility(View.VISIBLE);
					InformationViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					InformationViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// a new TableFiller fills the form table on every bind from informationJsonAry; a
				// null array hides the table
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).informationJsonAry != null) {
					TableFiller filler = new TableFiller(RecoderClassActivity.this);
					filler.fillTable(InformationViewHolder.formTable, ((Record) getRecordList(RecoderClassActivity.this).get(position)).informationJsonAry);
				} else {
					InformationViewHolder.formTable.setVisibility(View.GONE);
				}

				// the detail link opens the gathered information list with the class id and the
				// record's noteID
				InformationViewHolder.detailText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecoderClassActivity.this, GatherInformationListActivity.class);
						intent.putExtra("cId", getClassId(RecoderClassActivity.this));
						intent.putExtra("nId", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
						startActivity(intent);
					}
				});

				// signing bar for information rows: pending timed records show "- / -" disabled,
				// unsent ones an empty count, others signatureNum/readNum
				Drawable drawable1;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable1 = getResources().getDrawable(R.drawable.icon_exam_sing);
					InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
					InformationViewHolder.completionNum.setText("- / -");
					InformationViewHolder.completionLayout.setEnabled(false);

				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable1 = getResources().getDrawable(R.drawable.icon_exam_unsing);
						InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						InformationViewHolder.completionNum.setText("");
						InformationViewHolder.completionLayout.setEnabled(false);
					} else {
						drawable1 = getResources().getDrawable(R.drawable.icon_exam_sing);
						InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						InformationViewHolder.completionNum.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						InformationViewHolder.completionLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						InformationViewHolder.completionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									// information rows pick state 3 or 2 from isTask only; there
									// is no file check
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				InformationViewHolder.completionText.setCompoundDrawables(drawable1, null, null, null);

				// read bar for information rows, with the same cases as the note row but this
				// branch sets the enabled state itself
				Drawable drawable;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable = getResources().getDrawable(R.drawable.icon_exam_read);
					InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					InformationViewHolder.extraTime.setText("- / -");
					InformationViewHolder.extraLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable = getResources().getDrawable(R.drawable.icon_exam_unread);
						InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						InformationViewHolder.extraTime.setText("");
						InformationViewHolder.extraLayout.setEnabled(false);
					} else {
						drawable = getResources().getDrawable(R.drawable.icon_exam_read);
						InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						InformationViewHolder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						InformationViewHolder.extraLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						InformationViewHolder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				InformationViewHolder.extraText.setCompoundDrawables(drawable, null, null, null);
			} else if (type == 4) {// 投票

				// vote rows use the same header rules as note rows
				GridViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						GridViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						GridViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatTime(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					GridViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					GridViewHolder.contentText.setVisibility(View.GONE);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						GridViewHolder.contentText.setVisibility(View.VISIBLE);
					} else {
						GridViewHolder.contentText.setVisibility(View.GONE);
					}
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					GridViewHolder.editLayout.setVisibility(View.VISIBLE);
					GridViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "forward_vote" is the key passed to showResultMessage for this row
							// kind
							showResultMessage(RecoderClassActivity.this, position, "forward_vote");
						}
					});
				} else {
					GridViewHolder.editLayout.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					GridViewHolder.contentText2.setVisibility(View.VISIBLE);
					GridViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, GridViewHolder.contentText2));
				} else {
					GridViewHolder.contentText2.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					GridViewHolder.audioGrid.setVisibility(View.VISIBLE);
					GridViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					GridViewHolder.audioGrid.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					GridViewHolder.imageGridView.setVisibility(View.VISIBLE);
					GridViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					GridViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// votingOptions 2 and 3 pick the double and multi mode labels; every other value,
				// including 0, gets vote_mode_signle
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).votingOptions == 2) {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_double));
				} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).votingOptions == 3) {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_multi));
				} else {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_signle));
				}

				// the total is the sum of voteNum over all options, e.g. counts 3, 5 and 0 give 8;
				// voteInformationArray is dereferenced with no null check, so a type 4 record
				// needs a non-null list, and an empty one gives 0
				int voteNum = 0;
				for (int i = 0; i < ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray.size(); i++) {
					voteNum = voteNum + ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray.get(i).voteNum;
				}
				GridViewHolder.statusTime.setText(NoticeMessages.voteCountText(getApplicationContext(), voteNum));
				// the detail layout is rebuilt on every bind from the options and readNum
				buildVoteLayout(RecoderClassActivity.this, RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray, GridViewHolder.detailLayout, ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);

				// signing bar for vote rows, with the same cases as for information rows
				Drawable drawable2;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable2 = getResources().getDrawable(R.drawable.icon_exam_sing);
					GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
					GridViewHolder.completionNum.setText("- / -");
					GridViewHolder.completionLayout.setEnabled(false);

				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable2 = getResources().getDrawable(R.drawable.icon_exam_unsing);
						GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						GridViewHolder.completionNum.setText("");
						GridViewHolder.completionLayout.setEnabled(false);
					} else {
						drawable2 = getResources().getDrawable(R.drawable.icon_exam_sing);
						GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						GridViewHolder.completionNum.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						GridViewHolder.completionLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						GridViewHolder.completionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									// vote rows pick state 3 or 2 from isTask only
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				GridViewHolder.completionText.setCompoundDrawables(drawable2, null, null, null);

				// read bar for vote rows: "- / -" disabled when pending, empty count disabled when
				// unsent, read/readNum and a live click otherwise
				Drawable drawable3;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
					GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
					GridViewHolder.footerTime.setText("- / -");
					GridViewHolder.footerLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable3 = getResources().getDrawable(R.drawable.icon_exam_unread);
						GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						GridViewHolder.footerTime.setText("");
						GridViewHolder.footerLayout.setEnabled(false);
					} else {
						drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
						GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
						GridViewHolder.footerTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						GridViewHolder.footerLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						GridViewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getRecordAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				// bounds set so setCompoundDrawables can draw the read icon
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				GridViewHolder.footerText.setCompoundDrawables(drawable3, null, null, null);

			}

			// the same view comes back each time, with its holder still in the tag for the next
			// reuse
			return convertView;
		}
	}
}
