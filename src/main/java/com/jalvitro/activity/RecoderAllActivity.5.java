package com.jalvitro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.TableFiller;
import app.db.ReadStatusDao;
import java.util.ArrayList;
import java.util.Map;
import app.notice.NoticeMessages;

/**
 * Hosts RecordAdapter, which renders records in five layouts chosen by view type. The adapter
 * reads records from getRecords(this) on every bind and click.
 */
public class RecoderAllActivity extends BaseActivity implements OnClickListener, PullRefreshListView.PullRefreshListener {

	private AndroidUtils windowHelper;

	/**
	 * Built once per activity instance and shared by every row whose noteText goes through
	 * PhoneFormatter.buildEmojiText.
	 */
	Map<String, Integer> faceMap = new EmojiList().getEmojiMap();

	// 为链接、公告、作业、信息采集和投票记录填充每一行
	class RecordAdapter extends BaseAdapter {

		/**
		 * Builds or reuses the row for position and binds the record at that index in the list
		 * returned by getRecords.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The view type, 0 to 4, picks both layout and holder: 0 link, 1 notice with read and
			// signature rows, 2 homework, 3 information gathering, 4 vote. Only the holder for
			// this type is non-null below. The inflate, tag-lookup and bind switches must
			// therefore use the same numbering; any other value leaves every holder null.
			final int itemViewType = getItemViewType(position);

			TextItemHolder holder = null;// 链接holder
			DayImagesFooterHolder holder2 = null;// 当天内容（图片、音频）带脚视图 可以作业
			DayImagesHolder holder3 = null;// 当天内容（图片、音频）相当于每天公告
			GatherViewHolder holder4 = null;// 信息采集holder
			MixedItemHolder holder5 = null;// 投票holder

			// A fresh row inflates the layout for its view type. It looks up the child views once
			// and keeps them in a holder set as the view's tag, so findViewById is not repeated
			// when the row is reused.
			if (convertView == null) {

				switch (itemViewType) {

					case 0:

						holder = new TextItemHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_url, null);
						// 时间
						holder.dateView = (TextView) convertView.findViewById(R.id.tv_hours);
						// 已撤回标签
						holder.revokeTag = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						// 图片
						holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
						// 标题
						holder.nameView = (TextView) convertView.findViewById(R.id.tv_shortTitle);

						holder.container = (LinearLayout) convertView.findViewById(R.id.ll_con);

						convertView.setTag(holder);
						break;
					case 1:
						// 收件人、时间、编辑、公告内容、语音、图片
						holder3 = new DayImagesHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all, null);

						holder3.dayTitleView = (TextView) convertView.findViewById(R.id.tv_receiver);
						holder3.dayDateView = (TextView) convertView.findViewById(R.id.tv_hours);
						holder3.dayCountView = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder3.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder3.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						holder3.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						holder3.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);

						holder3.firstRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign);
						holder3.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_sign);
						holder3.firstRowCountView = (TextView) convertView.findViewById(R.id.tv_sing_num_);

						holder3.readLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
						holder3.readTagText = (TextView) convertView.findViewById(R.id.tv_read_tag);
						holder3.readNumText = (TextView) convertView.findViewById(R.id.tv_read_num_);
						convertView.setTag(holder3);
						break;
					case 2:
						holder2 = new DayImagesFooterHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_homework, null);
						holder2.dayTitleView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
						holder2.dayDateView = (TextView) convertView.findViewById(R.id.tv_time);
						holder2.dayCountView = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder2.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder2.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						holder2.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						holder2.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);

						holder2.firstRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework_type);
						holder2.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_homework_type);

						holder2.detailText = (TextView) convertView.findViewById(R.id.tv_homework_detail);
						holder2.homeworkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework);
						holder2.homeworkText = (TextView) convertView.findViewById(R.id.tv_homework);
						holder2.homeworkNumText = (TextView) convertView.findViewById(R.id.tv_homework_num);

						holder2.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
						holder2.footerTitleView = (TextView) convertView.findViewById(R.id.tv_read_tag);
						holder2.footerCountView = (TextView) convertView.findViewById(R.id.tv_read_num_);
						convertView.setTag(holder2);
						break;
					case 3:
						// 采集信息
						holder4 = new GatherViewHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_gatherinformation, null);
						holder4.dayTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_receiver);
						holder4.dayDateView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_time);
						holder4.dayCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_revoke_tag);
						holder4.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_edit);
						holder4.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_content);
						holder4.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_gather_information_audio);

						holder4.formTable = (TableLayout) convertView.findViewById(R.id.tl_recoder_all_gather_information_form);

						holder4.detailText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_detail);
						holder4.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_completion);
						holder4.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_completion);
						holder4.completionNumText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_completion_num);
						holder4.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_read_tag);
						holder4.footerTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_read_tag);
						holder4.footerCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_read_num);
						convertView.setTag(holder4);
						break;
					case 4:
						// 投票视图
						holder5 = new MixedItemHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_vote, null);
						holder5.dayTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_time);//顶部时间
						holder5.dayDateView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_revoke_tag);//已撤回标签
						holder5.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_edit);//编辑按钮
						holder5.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_content);//常规（文字）
						holder5.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_vote_audio);//常规（语音）
						holder5.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_vote_pictures);//常规（图片）
						holder5.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_type);//头部布局（投票类型）
						holder5.firstRowCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_num);//头部布局（投票数）
						holder5.firstRowLayout = (LinearLayout) convertView.findViewById(R.id.ll_recoder_all_vote_detail);//下方投票选项容器
						holder5.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_completion);
						holder5.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_completion);//完成状态（淡显）
						holder5.completionNumText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_completion_num);//完成状态（淡显）
						holder5.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_read_tag);//阅读学生数布局
						holder5.footerTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_read_tag);//阅读学生数
						holder5.footerCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_read_num);//阅读学生数
						convertView.setTag(holder5);
						break;
				}
			} else {

				// A reused row is taken to come from the same view type, so its tag is cast
				// straight to that type's holder. A row of another type would throw
				// ClassCastException here.
				switch (itemViewType) {

					case 0:
						holder = (TextItemHolder) convertView.getTag();
						break;
					case 1:
						holder3 = (DayImagesHolder) convertView.getTag();
						break;
					case 2:
						holder2 = (DayImagesFooterHolder) convertView.getTag();
						break;
					case 3:
						holder4 = (GatherViewHolder) convertView.getTag();
						break;
					case 4:
						holder5 = (MixedItemHolder) convertView.getTag();
						break;
				}
			}

			// Binding runs on every call, for fresh and recycled rows alike. So each branch sets
			// visibility, text and enabled state both ways and reattaches listeners. Leaving a
			// state unset would show the previous record's state on a reused row. Click handlers
			// read the record by position when tapped, not the object seen at bind time.
			switch (itemViewType) {

				case 0:
					// 发布时间

					holder.dateView.setText(getProgressHelper(RecoderAllActivity.this).format(((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000L));
					// hasSendParent 0 shows the revoked tag. Both branches set visibility because
					// a recycled row may carry the opposite state.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
						// 设置已撤回标签
						holder.revokeTag.setVisibility(View.VISIBLE);
					} else {
						holder.revokeTag.setVisibility(View.GONE);
					}
					holder.contentLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The label string is all that differs among the edit handlers: "url"
							// here; "note" or "many_people" for notices; "homework", "information"
							// and "forward_vote" for the other types.
							appendLabelFor(RecoderAllActivity.this, position, "url");
						}

					});
					// 文字
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).title != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).title.trim().equals("")) {

						holder.contentText.setVisibility(View.VISIBLE);

						holder.contentText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).title);
					} else {

						holder.contentText.setVisibility(View.GONE);
					}

					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).img != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).img.equals("")) {
						// A null or empty img falls back to default_bg. Without this, a recycled
						// row would keep the previous record's picture.
						getDataHelper(RecoderAllActivity.this).displayBigImage(((Record) getRecords(RecoderAllActivity.this).get(position)).img, holder.image, null);
					} else {
						holder.image.setImageResource(R.drawable.default_bg);
					}
					// 标题
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle.trim().equals("")) {

						// The name prefers a non-blank shortTitle, then a non-blank title, else an
						// empty string. Blank means nothing left after trim.
						holder.nameView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle);
					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).title != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).title.trim().equals("")) {
						holder.nameView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).title);

					} else {
						holder.nameView.setText("");
					}

					holder.container.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Title and url are read when the container is tapped, so they come
							// from whatever record sits at this position then.
							Intent intent = new Intent(RecoderAllActivity.this, UrlActivity.class);
							intent.putExtra("title", ((Record) getRecords(RecoderAllActivity.this).get(position)).title);
							intent.putExtra("url", ((Record) getRecords(RecoderAllActivity.this).get(position)).url);
							startActivity(intent);

						}
					});

					break;
				case 1:

					// 设置收件人
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
						// objType 1 shows the whole-class label in place of objName.
						holder3.dayTitleView.setText(getResources().getString(R.string.class_all));
					} else {
						holder3.dayTitleView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).objName);
					}

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							// The (long) cast widens timing before the multiply by 1000 that turns
							// seconds into milliseconds. Done in 32-bit int, 2,000,000,000 * 1000
							// overflows past 2,147,483,647. In long it gives 2,000,000,000,000 ms.
							// The same cast guards every timing and noteAddTime conversion in this
							// method. The green colour and the appended send text mark the isTime
							// 1, timingType 0 state only.
							holder3.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder3.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder3.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder3.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder3.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder3.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}

					// The isTime 1, timingType 0 state wins over hasSendParent. In it, the revoked
					// tag stays hidden and both footer layouts are disabled. Only a non-zero
					// hasSendParent outside that state attaches the read and signature click
					// handlers. A row recycled into a disabled state keeps its earlier listeners,
					// and only setEnabled(false) stops them firing.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder3.dayCountView.setVisibility(View.GONE);
						holder3.readLayout.setEnabled(false);
						holder3.firstRowLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder3.dayCountView.setVisibility(View.VISIBLE);
							holder3.readLayout.setEnabled(false);
							holder3.firstRowLayout.setEnabled(false);

						} else {
							holder3.dayCountView.setVisibility(View.GONE);
							holder3.readLayout.setEnabled(true);

							// 全班为"1"，其余为"2"
							final String params = ((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1 ? "1" : "2";

							holder3.readLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									// Local and remote paths split on one test: does the DAO's
									// stored read count for this note equal record.readNum? If
									// equal, the stored student lists feed the dialog directly.
									// Otherwise loadReadStatus fetches again, whatever is stored.
									// A stored count of 0 with readNum 0 also counts as equal and
									// takes the local path.
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										// With unread students left, the dialog opens at once from
										// the stored lists, first flag true. loadReadPage then
										// fetches for just those ids. With an empty or null unread
										// list, the dialog opens with the flag false and nothing
										// is fetched.
										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											// Each id is written with a leading comma, so
											// replaceFirst strips only the first one. Ids 12 and
											// 34 give ",12,34", then "12,34". The guard above
											// makes the list non-empty, so the joined string is
											// never blank. The comma has no special meaning as a
											// regex, so replaceFirst treats it literally.
											String studentIds = buffer.toString().replaceFirst(",", "");
											// The request time is whole seconds since the epoch,
											// cast to int. For example, 1,700,000,000,123 ms
											// becomes 1,700,000,000.
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(true, (Record) getRecords(RecoderAllActivity.this).get(position), params, new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});

							// This enable is provisional. The signature block further down sets
							// firstRowLayout's enabled state again from timing, isSignature,
							// hasSendParent and objType, and that later call is what holds. Moving
							// that block above this line would let this unconditional true win.
							holder3.firstRowLayout.setEnabled(true);
							holder3.firstRowLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										// The dialog type defaults to 2. It becomes 3 only when
										// isTask is 1, 4 or 5. The read dialogs always pass type
										// 1, so type is what separates the two lists in the
										// helper.
										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}

										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList,
													getClassBean(RecoderAllActivity.this).classId, params);

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList,
													getClassBean(RecoderAllActivity.this).classId, params);

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(true, (Record) getRecords(RecoderAllActivity.this).get(position), params, new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					// 设置编辑
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 3) {
						// objType 3 hides the edit button. The listener below is attached in every
						// case. It sends objType 1 to "note" and every other value to
						// "many_people".
						holder3.editLayout.setVisibility(View.GONE);
					} else {
						holder3.editLayout.setVisibility(View.VISIBLE);
					}
					holder3.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
								appendLabelFor(RecoderAllActivity.this, position, "note");
								return;
							}
							appendLabelFor(RecoderAllActivity.this, position, "many_people");
						}
					});

					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder3.contentText.setVisibility(View.VISIBLE);

						holder3.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder3.contentText));
					} else {
						holder3.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						// The check above dereferences noteFileUrl without a null test. Rows of
						// types 1 to 4 therefore need a non-null noteFileUrl; only its audio and
						// image lists may be null or empty. A new AudioListAdapter is made on
						// every bind.
						holder3.audioGrid.setVisibility(View.VISIBLE);
						holder3.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder3.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {

						holder3.pictureGrid.setVisibility(View.VISIBLE);
						holder3.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder3.pictureGrid.setVisibility(View.GONE);
					}

					Drawable sign_drawable;

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						sign_drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
						holder3.firstRowCountView.setText("- / -");
						holder3.firstRowLayout.setEnabled(false);

					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).isSignature == 0) {
						// 不需要签名
						sign_drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
						holder3.firstRowCountView.setText("");
						holder3.firstRowLayout.setEnabled(false);
					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未签名
							sign_drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
							holder3.firstRowCountView.setText("");
							holder3.firstRowLayout.setEnabled(false);
						} else {
							// 签名
							sign_drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
							// A sent record with objType 0 still shows signatureNum/readNum, but
							// its signature row stays disabled, so the listener attached above
							// cannot fire.
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 0) {
								holder3.firstRowLayout.setEnabled(false);
							} else {
								holder3.firstRowLayout.setEnabled(true);
							}
							holder3.firstRowCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}

					// 设置已阅签名
					sign_drawable.setBounds(0, 0, sign_drawable.getMinimumWidth(), sign_drawable.getMinimumHeight());
					holder3.firstRowTitleView.setCompoundDrawables(sign_drawable, null, null, null);

					Drawable read_drawable;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable = getResources().getDrawable(R.drawable.icon_exam_read);
						holder3.readTagText.setTextColor(getResources().getColor(R.color.color_838383));
						holder3.readNumText.setText("- / -");

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder3.readTagText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder3.readNumText.setText("");

						} else {
							// 已阅读
							read_drawable = getResources().getDrawable(R.drawable.icon_exam_read);
							holder3.readTagText.setTextColor(getResources().getColor(R.color.color_838383));
							holder3.readNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}

					read_drawable.setBounds(0, 0, read_drawable.getMinimumWidth(), read_drawable.getMinimumHeight());
					holder3.readTagText.setCompoundDrawables(read_drawable, null, null, null);

					break;
				case 2:
					// 设置顶部

					String teacherName2 = NoticeMessages.localizeSelfName(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).teacherName);
					holder2.dayTitleView.setText(teacherName2);

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							holder2.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder2.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder2.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder2.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder2.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder2.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// The edit button and its handler are set only when isMe is 0. In the other
					// branch the button is hidden and keeps any handler from an earlier binding.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {
						// 是自己的可以编辑
						holder2.editLayout.setVisibility(View.VISIBLE);
						holder2.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								appendLabelFor(RecoderAllActivity.this, position, "homework");
							}
						});
					} else {
						holder2.editLayout.setVisibility(View.GONE);
					}

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder2.dayCountView.setVisibility(View.GONE);
						holder2.footerLayout.setEnabled(false);
					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder2.dayCountView.setVisibility(View.VISIBLE);
							holder2.footerLayout.setEnabled(false);
						} else {
							// 正常 没有已撤回标签 底下布局可以接收事件
							holder2.dayCountView.setVisibility(View.GONE);
							holder2.footerLayout.setEnabled(true);
							// isOwn is fixed at bind time and captured by the listener. Here it
							// reaches only loadReadStatus; the read dialogs opened from stored
							// lists pass true.
							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder2.footerLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");

											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");
										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder2.contentText.setVisibility(View.VISIBLE);

						holder2.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder2.contentText));
					} else {
						holder2.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder2.audioGrid.setVisibility(View.VISIBLE);

						holder2.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder2.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {
						holder2.pictureGrid.setVisibility(View.VISIBLE);

						holder2.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder2.pictureGrid.setVisibility(View.GONE);
					}
					// 设置底部布局

					Drawable drawable;
					// The homework completion row follows the notice signature row, but counts
					// taskNum against readNum. An isSignature of 0 swaps the label to
					// no_submit_required. Only a sent record with a non-zero isSignature enables
					// homeworkLayout and attaches its handler.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
						holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
						holder2.homeworkNumText.setText("- / -");
						holder2.homeworkLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).isSignature == 0) {
							drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_d1d1d1));
							holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.no_submit_required));
							holder2.homeworkNumText.setText("");
							holder2.homeworkLayout.setEnabled(false);
						} else {
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
								drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);

								holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_d1d1d1));
								holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
								holder2.homeworkNumText.setText("");
								holder2.homeworkLayout.setEnabled(false);
							} else {
								// 需要提交的
								drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
								holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
								holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
								holder2.homeworkNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).taskNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
								holder2.homeworkLayout.setEnabled(true);

								final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

								holder2.homeworkLayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
										int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
											// 现在是从数据库数据展示
											ArrayList<RecoderReadStatus> readStudents = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
											ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

											int type = 2;

											if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
												type = 3;// 签名
											}

											if (unReadStudents != null && unReadStudents.size() > 0) {
												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");

												StringBuffer buffer = new StringBuffer();
												for (int i = 0; i < unReadStudents.size(); i++) {

													buffer.append(",").append(unReadStudents.get(i).studentId);
												}
												String studentIds = buffer.toString().replaceFirst(",", "");

												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
														(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

															@Override
															public void onLoaded() {
															}

															@Override
															public void onCountLoaded(int number) {
																((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
																getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
															}
														});

											} else {
												// 现在没有数据 可以刷新
												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");
											}
										} else {
											// 现在还是从服务器中数据展示，不管有没有数据，都刷新

											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

												@Override
												public void onLoaded() {
													getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
												}

												@Override
												public void onCountLoaded(int number) {
												}

											});

										}

									}
								});
							}
						}
					}

					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder2.homeworkText.setCompoundDrawables(drawable, null, null, null);

					Drawable read_drawable2;

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_read);
						holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder2.footerCountView.setText("- / -");

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder2.footerCountView.setText("");

						} else {
							// 已阅读
							read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_read);
							holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder2.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}
					read_drawable2.setBounds(0, 0, read_drawable2.getMinimumWidth(), read_drawable2.getMinimumHeight());
					holder2.footerTitleView.setCompoundDrawables(read_drawable2, null, null, null);

					// 设置中间作业类型
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).taskMode == 1) {
						holder2.firstRowTitleView.setText(getResources().getString(R.string.original_mode));
						holder2.detailText.setVisibility(View.GONE);
					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).taskMode == 2) {
						holder2.firstRowTitleView.setText(getResources().getString(R.string.commit_picture));
						holder2.detailText.setVisibility(View.VISIBLE);
					} else {
						holder2.firstRowTitleView.setText(getResources().getString(R.string.commit_audio));
						holder2.detailText.setVisibility(View.VISIBLE);
					}

					// 设置查看

					holder2.detailText.setOnTouchListener(new ScaleTouchListener());
					holder2.detailText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderAllActivity.this, ListOfStudentsSubmittedHomeworkActivity.class);
							intent.putExtra("cId", getClassBean(RecoderAllActivity.this).classId);
							intent.putExtra("cName", getClassBean(RecoderAllActivity.this).className);
							intent.putExtra("recordId", ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
							startActivity(intent);
						}
					});

					break;

				case 3:

					// 设置收件人
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
						holder4.dayTitleView.setText(getResources().getString(R.string.class_all));
					} else {
						holder4.dayTitleView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).objName);

					}

					// 设置顶部

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							holder4.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder4.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder4.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder4.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder4.dayDateView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder4.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// Information rows toggle only the revoked tag here. The completion and footer
					// blocks below set their own enabled state for the same three cases.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder4.dayCountView.setVisibility(View.GONE);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder4.dayCountView.setVisibility(View.VISIBLE);

						} else {
							holder4.dayCountView.setVisibility(View.GONE);

						}

					}

					// 设置编辑
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {
						// 是自己的可以编辑
						holder4.editLayout.setVisibility(View.VISIBLE);
						holder4.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								appendLabelFor(RecoderAllActivity.this, position, "information");

							}
						});
					} else {
						holder4.editLayout.setVisibility(View.GONE);
					}
					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder4.contentText.setVisibility(View.VISIBLE);

						holder4.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder4.contentText));
					} else {
						holder4.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder4.audioGrid.setVisibility(View.VISIBLE);
						holder4.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder4.audioGrid.setVisibility(View.GONE);
					}
					// 设置表格
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry.size() > 0) {
						holder4.formTable.setVisibility(View.VISIBLE);
						TableFiller tableFiller = new TableFiller(RecoderAllActivity.this);
						tableFiller.fillTable(holder4.formTable, ((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry);

					} else {
						holder4.formTable.setVisibility(View.GONE);
					}

					// 设置下面的查看
					holder4.detailText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderAllActivity.this, GatherInformationListActivity.class);
							// This link takes classId from the record itself, while the homework
							// link takes it from the class bean.
							intent.putExtra("cId", ((Record) getRecords(RecoderAllActivity.this).get(position)).classId);
							intent.putExtra("nId", ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
							startActivity(intent);
						}
					});

					Drawable sign_drawable3;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder4.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						holder4.completionNumText.setText("- / -");
						holder4.completionLayout.setEnabled(false);

					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未签名
							sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder4.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder4.completionNumText.setText("");
							holder4.completionLayout.setEnabled(false);

						} else {
							// 签名
							sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder4.completionText.setTextColor(getResources().getColor(R.color.color_838383));
							holder4.completionNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder4.completionLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder4.completionLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}

										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, getClassBean(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, getClassBean(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					sign_drawable3.setBounds(0, 0, sign_drawable3.getMinimumWidth(), sign_drawable3.getMinimumHeight());
					holder4.completionText.setCompoundDrawables(sign_drawable3, null, null, null);

					// 设置阅读状态
					Drawable read_drawable3;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
						holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder4.footerCountView.setText("- / -");
						holder4.footerLayout.setEnabled(false);

					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder4.footerCountView.setText("");
							holder4.footerLayout.setEnabled(false);

						} else {
							// 已阅读
							read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
							holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder4.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder4.footerLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder4.footerLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					read_drawable3.setBounds(0, 0, read_drawable3.getMinimumWidth(), read_drawable3.getMinimumHeight());
					holder4.footerTitleView.setCompoundDrawables(read_drawable3, null, null, null);

					break;
				case 4:

					// 设置顶部时间布局
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							// In this holder, dayTitleView shows the time and dayDateView the
							// revoked tag, which differs from the other holders.
							holder5.dayTitleView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder5.dayTitleView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder5.dayTitleView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder5.dayTitleView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder5.dayTitleView.setText(getProgressHelper(RecoderAllActivity.this).format((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder5.dayTitleView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// 已撤回
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder5.dayDateView.setVisibility(View.GONE);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder5.dayDateView.setVisibility(View.VISIBLE);
						} else {
							holder5.dayDateView.setVisibility(View.GONE);
						}

					}

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {

						// 是自己的可以编辑
						holder5.editLayout.setVisibility(View.VISIBLE);
						holder5.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								appendLabelFor(RecoderAllActivity.this, position, "forward_vote");
							}
						});
					} else {
						holder5.editLayout.setVisibility(View.GONE);
					}

					// 常规
					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder5.contentText.setVisibility(View.VISIBLE);
						holder5.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder5.contentText));
					} else {
						holder5.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder5.audioGrid.setVisibility(View.VISIBLE);
						holder5.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder5.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {
						holder5.pictureGrid.setVisibility(View.VISIBLE);

						holder5.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder5.pictureGrid.setVisibility(View.GONE);
					}
					// 投票
					// 设置投票头部布局

					// 投票选项
					int voteNum = ((Record) getRecords(RecoderAllActivity.this).get(position)).votingOptions;

					// 当前选项
					if (voteNum == 2) {
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_double));
					} else if (voteNum == 3) {
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_multi));
					} else {
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_signle));
					}

					// 投票总数
					int totalNum = 0;
					// The total is the sum of voteNum over all options: options with 3, 5 and 0
					// votes give 8, and an empty array gives 0. voteInformationArray must be
					// non-null, since size() is called without a check.
					for (int i = 0; i < ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray.size(); i++) {
						totalNum = totalNum + ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray.get(i).voteNum;
					}

					holder5.firstRowCountView.setText(NoticeMessages.voteCountText(getApplicationContext(), totalNum));

					// addVoteRowsFor gets the note id, the option list, the container and readNum
					// on every bind. The container is the LinearLayout that the holder calls
					// firstRowLayout.
					addVoteRowsFor(RecoderAllActivity.this, RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray, holder5.firstRowLayout, ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);

					Drawable signDrawable;

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						signDrawable = RecoderAllActivity.this.getResources().getDrawable(R.drawable.icon_exam_sing);
						holder5.completionText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
						holder5.completionNumText.setText("- / -");
						holder5.completionLayout.setEnabled(false);
					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							signDrawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder5.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder5.completionNumText.setText("");
							holder5.completionLayout.setEnabled(false);
						} else {
							// 签名
							signDrawable = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder5.completionText.setTextColor(getResources().getColor(R.color.color_838383));
							holder5.completionNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder5.completionLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							// As in the gathering rows, isOwn goes to both signature dialogs and
							// to loadSignStatus. The read footer below passes true to its
							// stored-list dialogs.
							holder5.completionLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}
										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, getClassBean(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, getClassBean(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					signDrawable.setBounds(0, 0, signDrawable.getMinimumWidth(), signDrawable.getMinimumHeight());
					holder5.completionText.setCompoundDrawables(signDrawable, null, null, null);

					// 阅读状态

					Drawable readDrawable;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						readDrawable = getResources().getDrawable(R.drawable.icon_exam_read);
						holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder5.footerCountView.setText("- / -");
						holder5.footerLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							readDrawable = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder5.footerCountView.setText("");
							holder5.footerLayout.setEnabled(false);

						} else {
							// 已阅读
							readDrawable = getResources().getDrawable(R.drawable.icon_exam_read);
							holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder5.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder5.footerLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder5.footerLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, getClassBean(RecoderAllActivity.this).classId, "1");
										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}
								}
							});
						}
					}

					readDrawable.setBounds(0, 0, readDrawable.getMinimumWidth(), readDrawable.getMinimumHeight());
					holder5.footerTitleView.setCompoundDrawables(readDrawable, null, null, null);

					break;

			}
			return convertView;
		}

		/**
		 * Views of a notice row, looked up once at inflation. dayCountView is bound to
		 * tv_revoke_tag, and firstRowLayout is the signature row rl_sign.
		 */
		public class DayImagesHolder {

			public TextView dayTitleView;// 收件人
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid, pictureGrid;

			// 签名布局
			public RelativeLayout firstRowLayout;
			public TextView firstRowTitleView;
			public TextView firstRowCountView;

			// 阅读布局
			public RelativeLayout readLayout;
			public TextView readTagText;
			public TextView readNumText;
		}

		/**
		 * Views of a vote row. firstRowLayout here is the LinearLayout that holds the option rows,
		 * not a RelativeLayout header as in the other holders.
		 */
		public class MixedItemHolder {

			public TextView dayTitleView;// 时间
			public TextView dayDateView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid, pictureGrid;

			// 投票头部布局
			public TextView firstRowTitleView;
			public TextView firstRowCountView;
			public LinearLayout firstRowLayout;// 投票布局容器

			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNumText;

			public RelativeLayout footerLayout;// 阅读布局
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Views of an information-gathering row. It has no picture grid; the form table takes its
		 * place.
		 */
		public class GatherViewHolder {

			public TextView dayTitleView;// 收件人
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid;
			public TableLayout formTable;

			// 底部布局
			public TextView detailText;

			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNumText;

			public RelativeLayout footerLayout;
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Views of a homework row. footerLayout is the read row, and homeworkLayout the completion
		 * row.
		 */
		public class DayImagesFooterHolder {

			public TextView dayTitleView;// 教师名字
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public MyGridView audioGrid;
			public TextView contentText;
			public MyGridView pictureGrid;

			// 顶部布局 作业模式
			public RelativeLayout firstRowLayout;
			public TextView firstRowTitleView;

			// 中间布局 查看详情
			public TextView detailText;

			// 中间下方布局 完成人数
			public RelativeLayout homeworkLayout;
			public TextView homeworkText;

			public TextView homeworkNumText;

			// 底部布局
			public RelativeLayout footerLayout;
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Views of a link row. It has no read or signature rows; only the revoke tag reflects
		 * hasSendParent.
		 */
		public class TextItemHolder {

			public TextView dateView;
			public TextView revokeTag;
			public RelativeLayout contentLayout;
			public TextView contentText;
			public ImageView image;
			public TextView nameView;
			public LinearLayout container;
		}

	}
}
