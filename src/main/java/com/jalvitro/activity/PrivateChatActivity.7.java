package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.FileIconMapper;
import java.util.Map;

/**
 * Private chat screen. Its ChatAdapter renders each message as one of seven row types.
 */
public class PrivateChatActivity extends BaseActivity implements OnClickListener {

	private int audioWidth;
	private int audioHeight;
	private EditText contentEditText;
	AlertDialog dialog;
	private RelativeLayout LoadHistoryLayout;
	TextView progressTextView;
	private int imageSize;
	/**
	 * emojiMap is built once per activity instance and shared by every row passed to
	 * buildEmojiText.
	 */
	Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
	private int chatType = 0;
	private String attachId = "";
	private String languageType = "";


// -------------------------------------信息框Adapter
class ChatAdapter extends BaseAdapter {

		/**
		 * 获取view对象
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			// The three switches in this method (inflate, reuse, bind) must use the same type
			// numbers 0 to 6 with the same holder class for each. ListView only hands back a
			// convertView of the same view type, so the getTag() cast is correct only while each
			// type always inflates one layout with one holder class. A new type must be added to
			// all three switches and to getViewTypeCount.
			final int itemViewType = getItemViewType(position);

			// Only the holder that matches itemViewType is assigned below; the others stay null
			// for this row.
			TeacherMessageHolder viewHolder = null;
			ParentMessageHolder viewHolderParent = null;
			TeacherMessageAudioHolder viewHolderAudio = null;
			ParentMessageAudioHolder viewHolderParentAudio = null;
			ImageMessageHolder viewHolderImageText = null;
			RevokedMessageHolder viewHolderRevoked = null;
			ParentMessageGridHolder viewHolderGridImage = null;

			if (convertView == null) {
				switch (itemViewType) {
					case 0:// 本人发送的消息
						viewHolder = new TeacherMessageHolder();
						// View.inflate with a null parent does not apply the layout_ attributes
						// set on the item layout's root.
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher, null);
						viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolder.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolder.sendFailedImage = (ImageView) convertView.findViewById(R.id.iv_send_failed);
						viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
						viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);//音频
						viewHolder.gridVideos = (MyGridView) convertView.findViewById(R.id.gv_pictures);
						viewHolder.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
						viewHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_file_con);
						viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_line);
						viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_recoder_class_file_img);
						viewHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_title);
						viewHolder.fileDesc = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_size);
						viewHolder.fileAction = (TextView) convertView.findViewById(R.id.tv_sign);
						viewHolder.fileStatus = (TextView) convertView.findViewById(R.id.tv_read_tag);
						// The own avatar is set only when the row is inflated and never during
						// binding, so a recycled row keeps the bitmap it got then. If getBitmap2
						// returned null at inflation, the layout's default image stays for that
						// view's lifetime.
						if (getBitmap2(PrivateChatActivity.this) != null) {
							viewHolder.headerImage.setImageBitmap(getBitmap2(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolder);
						break;
					case 1:// 家长发送的消息
						viewHolderParent = new ParentMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent, null);
						viewHolderParent.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderParent.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderParent.relationShip = (TextView) convertView.findViewById(R.id.tv_relationship);
						viewHolderParent.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderParent.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolderParent.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						viewHolderParent.gridVideos = (MyGridView) convertView.findViewById(R.id.gv_pictures);
						viewHolderParent.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
						convertView.setTag(viewHolderParent);
						break;
					case 2:// 图文形式的消息
						viewHolderImageText = new ImageMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher_url, null);
						viewHolderImageText.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderImageText.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderImageText.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_con);
						viewHolderImageText.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolderImageText.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
						viewHolderImageText.title = (TextView) convertView.findViewById(R.id.tv_shortTitle);
						if (getBitmap2(PrivateChatActivity.this) != null) {
							viewHolderImageText.headerImage.setImageBitmap(getBitmap2(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolderImageText);
						break;
					case 3:// 撤回的消息
						viewHolderRevoked = new RevokedMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_revoked_message, null);
						// The revoked layout's only text view is tv_time, which holds the message
						// time.
						viewHolderRevoked.contentText = (TextView) convertView.findViewById(R.id.tv_time);
						convertView.setTag(viewHolderRevoked);
						break;
					case 4:// 家长的请假消息
						viewHolderGridImage = new ParentMessageGridHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent_leave, null);
						viewHolderGridImage.leftName = (TextView) convertView.findViewById(R.id.tv_time);

						viewHolderGridImage.headerImage = (ImageView) convertView
								.findViewById(R.id.iv_header);
						viewHolderGridImage.nickname = (TextView) convertView
								.findViewById(R.id.tv_relationship);
						viewHolderGridImage.leaveDate = (TextView) convertView
								.findViewById(R.id.tv_leave_date);

						viewHolderGridImage.contentText = (TextView) convertView
								.findViewById(R.id.tv_leave_reason);
						viewHolderGridImage.audioGrid = (MyGridView) convertView
								.findViewById(R.id.gv_audio);
						viewHolderGridImage.gridVideos = (MyGridView) convertView
								.findViewById(R.id.gv_pictures);

						viewHolderGridImage.leaveLayout = (LinearLayout) convertView
								.findViewById(R.id.ll_leave);
						viewHolderGridImage.tv_cancle = (TextView) convertView
								.findViewById(R.id.tv_cancle);
						viewHolderGridImage.tv_ok = (TextView) convertView
								.findViewById(R.id.tv_ok);
						viewHolderGridImage.linearLayoutResult = (LinearLayout) convertView
								.findViewById(R.id.ll_leave_result);
						viewHolderGridImage.leaveResultTextView = (TextView) convertView
								.findViewById(R.id.tv_leave_result);
						viewHolderGridImage.leaveClose = (TextView) convertView
								.findViewById(R.id.tv_update_leave_result);
						viewHolderGridImage.linearLayoutAll = (LinearLayout) convertView
								.findViewById(R.id.ll_notify_parent);
						viewHolderGridImage.leaveResultTextView1 = (TextView) convertView
								.findViewById(R.id.tv_result);
						convertView.setTag(viewHolderGridImage);
						break;
					case 5:// 本人发送的语音消息
						viewHolderAudio = new TeacherMessageAudioHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher_audio, null);
						viewHolderAudio.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderAudio.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderAudio.sendFailedImage = (ImageView) convertView.findViewById(R.id.iv_send_failed);
						viewHolderAudio.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
						viewHolderAudio.audiotime = (TextView) convertView.findViewById(R.id.tv_audio_time);
						viewHolderAudio.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderAudio.audio_img = (ImageView) convertView.findViewById(R.id.iv_audio);
						viewHolderAudio.audio_img_ = (ImageView) convertView.findViewById(R.id.iv_audio_);
						viewHolderAudio.fileAction = (TextView) convertView.findViewById(R.id.tv_sign);
						viewHolderAudio.fileStatus = (TextView) convertView.findViewById(R.id.tv_read_tag);
						if (getBitmap2(PrivateChatActivity.this) != null) {
							viewHolderAudio.headerImage.setImageBitmap(getBitmap2(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolderAudio);
						break;
					case 6:// 家长发送的语音消息
						viewHolderParentAudio = new ParentMessageAudioHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent_audio, null);
						viewHolderParentAudio.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderParentAudio.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderParentAudio.relationShip = (TextView) convertView.findViewById(R.id.tv_relationship);
						viewHolderParentAudio.audiotime = (TextView) convertView.findViewById(R.id.tv_audio_time);
						viewHolderParentAudio.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderParentAudio.audio_img = (ImageView) convertView.findViewById(R.id.iv_audio);
						viewHolderParentAudio.audio_img_ = (ImageView) convertView.findViewById(R.id.iv_audio_);
						convertView.setTag(viewHolderParentAudio);
						break;
				}
			} else {
				// 获得ViewHolder
				switch (itemViewType) {
					case 0:
						viewHolder = (TeacherMessageHolder) convertView.getTag();
						break;
					case 1:
						viewHolderParent = (ParentMessageHolder) convertView.getTag();
						break;
					case 2:
						viewHolderImageText = (ImageMessageHolder) convertView.getTag();
						break;
					case 3:
						viewHolderRevoked = (RevokedMessageHolder) convertView.getTag();
						break;
					case 4:
						viewHolderGridImage = (ParentMessageGridHolder) convertView.getTag();
						break;
					case 5:
						viewHolderAudio = (TeacherMessageAudioHolder) convertView.getTag();
						break;
					case 6:
						viewHolderParentAudio = (ParentMessageAudioHolder) convertView.getTag();
						break;
				}
			}

			// 动态填入数据
			switch (itemViewType) {
				// Binding sets every optional block to VISIBLE or GONE on every path. Otherwise a
				// recycled row would keep the visibility, text and listeners of the message it
				// showed before.
				case 0:// 自己的发送的消息
					/** 本人发送时间 */
					viewHolder.leftName.setText(getMediaHelper(PrivateChatActivity.this).formatTime(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
							position)).noteAddTime * 1000L));

					viewHolder.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// position is captured at bind time, but the list is read at
									// click time. The list may have shrunk since then, for example
									// after a resend removes an entry. An index at or past the end
									// is ignored, and the long click is still reported as handled.
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									// The third argument to showMessageMenu is true only when
									// noteText has a non-whitespace character. Null or blank text
									// passes false.
									if (text == null || text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					// sendStatus 1 shows the spinner, 2 shows the retry icon, and any other value
					// hides both. Both visibilities are set on every bind because the view may be
					// recycled from a row in another state.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 1) {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.sendFailedImage.setVisibility(View.GONE);
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 2) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.sendFailedImage.setVisibility(View.VISIBLE);
					} else {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.sendFailedImage.setVisibility(View.GONE);
					}
					viewHolder.sendFailedImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Retry removes the message at this row's index and passes it to
							// sendChatMessage. After that, every later row's index is one lower
							// than the position its listeners captured. The size checks in the
							// long-click listeners keep an index past the new end from being read.
							sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).remove(position));
						}
					});
					// Text is shown when noteText is non-null and non-empty, so whitespace-only
					// text is still shown. The long-click menu, however, trims the text and treats
					// such a message as having no text.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText
							.equals("")) {
						viewHolder.contentText.setVisibility(View.VISIBLE);
						viewHolder.contentText.setText(PhoneFormatter
								.buildEmojiText(PrivateChatActivity.this,
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap, viewHolder.contentText));
						viewHolder.contentText
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false,
													"chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true,
													"chat");
										}
										return true;
									}
								});
					} else {
						viewHolder.contentText.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							// Grid width is one cell per column plus one gap between each pair of
							// columns: n × getAudioWidth(...) + (n − 1) × getLastIndex(...). More
							// than two clips caps the grid at three columns. With a cell of 100
							// and a gap of 10, two clips give 210, and five clips give 320 with
							// the extra clips wrapping onto a second row.
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolder.audioGrid.setNumColumns(3);
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this) * 3 + getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// getPlayingState(...) is the equal top and bottom margin of every
								// attachment block.
								parmsGrid.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolder.audioGrid.setLayoutParams(parmsGrid);
							} else {
								// With one or two clips, the column count equals the clip count. A
								// single clip gets exactly one cell width with no gap.
								viewHolder.audioGrid.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolder.audioGrid.setLayoutParams(parmsGrid);
							}
							viewHolder.audioGrid.setVisibility(View.VISIBLE);
							viewHolder.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolder.audioGrid.setVisibility(View.GONE);
						}
					} else {
						viewHolder.audioGrid.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolder.gridVideos.setNumColumns(3);
								// Images use the same width rule as the audio grid, with
								// getImageSize(...) as the cell.
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this) * 3
												+ getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolder.gridVideos.setLayoutParams(parms);
							} else {
								viewHolder.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolder.gridVideos.setLayoutParams(parms);
							}
							viewHolder.gridVideos.setVisibility(View.VISIBLE);
							viewHolder.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolder.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolder.gridVideos.setVisibility(View.GONE);
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() > 0) {
						// The player is as wide as a full three-column image grid and always 180dp
						// tall, whatever the video's aspect ratio.
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								getImageSize(PrivateChatActivity.this) * 3
										+ getLastIndex(PrivateChatActivity.this) * 2,
								getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
						parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
						viewHolder.videoPlayer.setLayoutParams(parms);
						viewHolder.videoPlayer.setVisibility(View.VISIBLE);
						// Only the first entry of mp4list is shown. A non-empty originalUrl is
						// played directly; otherwise the thumbnail comes from the cache keyed by
						// mp4UrlHttp.
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list
								.get(0).originalUrl != null &&
								!((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list
										.get(0).originalUrl.equals("")) {
							viewHolder.videoPlayer
									.play(PrivateChatActivity.this,
											((PrivateChat) getChatMessages(PrivateChatActivity.this)
													.get(position)).noteAnnexList.mp4list
													.get(0).originalUrl, true, false);
						} else {
							Bitmap bimap = ImageCache.getInstance().getBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp);
							// A cached bitmap is used only when the model's time is nonzero. Time
							// 0 means no frame time has been recorded for this entry, so even a
							// cached bitmap goes through thumbnail extraction again.
							if (bimap != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.mp4list.get(0).time != 0) {
								LogUtils.logInfo(this.getClass(), "图片已经缓存........");
								viewHolder.videoPlayer
										.prepareWithBitmap(
												PrivateChatActivity.this,
												((PrivateChat) getChatMessages(PrivateChatActivity.this)
														.get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
												bimap,
												((PrivateChat) getChatMessages(PrivateChatActivity.this)
														.get(position)).noteAnnexList.mp4list.get(0).time,
												true, position);
							} else {
							       // When no usable cached frame exists, prepareWithThumbnail gets
							       // this row's position as its flag. The callback stores the
							       // frame in ImageCache under mp4UrlHttp and the frame time on
							       // the model. The next bind of this row then takes the
							       // prepareWithBitmap branch above.
							       viewHolder.videoPlayer
								 .prepareWithThumbnail(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
								 new app.media.FrameListener() {
												@Override
												public void onFrame(Bitmap frame, int time,int flag) {
													// The callback writes only when the flag it gets
													// back equals the position this listener captured
													// and the row still has a video list. In that case
													// get(flag) below reads the same index as
													// get(position).
													if (flag == position  && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
															.get(position)).noteAnnexList.mp4list != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
															.get(position)).noteAnnexList.mp4list.size() > 0) {
														LogUtils.logInfo(this.getClass(),"flag = " + flag + ", position = " + position );
														ImageCache.getInstance().putBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
																.get(flag)).noteAnnexList.mp4list.get(0).mp4UrlHttp, frame);
														((PrivateChat) getChatMessages(PrivateChatActivity.this)
																.get(flag)).noteAnnexList.mp4list.get(0).time = time;
													}

												}
											}, true, position);

								LogUtils.logInfo(this.getClass(), "图片还未缓存........");
							}
						}
						viewHolder.videoPlayer
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false, "chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true, "chat");
										}
										return true;
									}
								});
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo != null &&
							!((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo.equals("")) {


						// This branch is reached only when no server video is listed but
						// localVideo is non-empty. The local path is played directly, with the
						// same size and margins as a server video.
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								getImageSize(PrivateChatActivity.this) * 3
										+ getLastIndex(PrivateChatActivity.this) * 2,
								getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
						parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
						viewHolder.videoPlayer.setLayoutParams(parms);
						viewHolder.videoPlayer.setVisibility(View.VISIBLE);
						viewHolder.videoPlayer
								.play(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo , true, false);
						viewHolder.videoPlayer
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false, "chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true, "chat");
										}
										return true;
									}
								});
					}else {
						// The player is hidden only when neither a server video nor a local one
						// exists.
						viewHolder.videoPlayer.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
							LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
									getImageSize(PrivateChatActivity.this) * 3
											+ getLastIndex(PrivateChatActivity.this) * 2,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
							viewHolder.fileLayout.setLayoutParams(parms);
							viewHolder.fileLayout.setVisibility(View.VISIBLE);
							// The fileName view is visible when the message has non-empty text or
							// at least one audio clip. It is hidden for a message that carries
							// only the file.
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null && !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {
								viewHolder.fileName.setVisibility(View.VISIBLE);
							} else {
								if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() != 0) {
									viewHolder.fileName.setVisibility(View.VISIBLE);
								} else {
									viewHolder.fileName.setVisibility(View.GONE);
								}
							}

							// Only the first entry in noteFileUrl is shown, and its fileType picks
							// the icon.
							int resId = FileIconMapper.getIconRes(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileType);
							viewHolder.fileIcon.setImageResource(resId);
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileName != null) {
								// Despite the field names, fileSize is bound to the title view and
								// shows the file name, while fileDesc shows the size in
								// parentheses. A null name clears the text, so a recycled row does
								// not keep an older name.
								viewHolder.fileSize.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileName);
							} else {
								viewHolder.fileSize.setText("");
							}

							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileSize != null) {
								viewHolder.fileDesc.setText("(" + ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileSize + ")");
							} else {
								viewHolder.fileDesc.setText("(未知)");
							}
							viewHolder.fileLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The detail screen receives the first file, the message's
									// noteId as the string extra "commentId", an empty "noteId"
									// and messageType 2.
									Intent intent = new Intent(PrivateChatActivity.this, FileDetailActivity.class);
									intent.putExtra("file", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0));
									intent.putExtra("commentId", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteId + "");
									intent.putExtra("noteId", "");
									intent.putExtra("messageType", 2);
									startActivity(intent);
								}
							});
							viewHolder.fileLayout.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
						} else {
							viewHolder.fileLayout.setVisibility(View.GONE);
						}
					} else {
						viewHolder.fileLayout.setVisibility(View.GONE);
					}


					// 是否需要签名
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).isSignature == 0) {
						// isSignature 0 hides the action label. Otherwise signtype 0 shows the
						// pending wording in green, and any other value shows the done wording in
						// grey. Messages with a file use the download strings; others use the sign
						// strings.
						viewHolder.fileAction.setVisibility(View.GONE);
					} else {
						viewHolder.fileAction.setVisibility(View.VISIBLE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).signtype == 0) {
							viewHolder.fileAction.setTextColor(getResources().getColor(R.color.color_2ab96c));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolder.fileAction.setText(getResources().getString(R.string.undownloaded));
							} else {
								viewHolder.fileAction.setText(getResources().getString(R.string.unsign));
							}
						} else {
							viewHolder.fileAction.setTextColor(getResources().getColor(R.color.color_a2a2a2));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolder.fileAction.setText(getResources().getString(R.string.downloaded));
							} else {
								viewHolder.fileAction.setText(getResources().getString(R.string.signed));
							}
						}

					}

					// 是否已读
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).read == 1) {
						// Only read == 1 counts as read; any other value shows the unread label in
						// green.
						viewHolder.fileStatus.setTextColor(getResources().getColor(R.color.color_a2a2a2));
						viewHolder.fileStatus.setText(getResources().getString(R.string.has_read));
					} else {
						viewHolder.fileStatus.setTextColor(getResources().getColor(R.color.color_2ab96c));
						viewHolder.fileStatus.setText(getResources().getString(R.string.unread));
					}

					break;

				// The avatar is reset to the default first, so a recycled row never shows the
				// previous sender's picture. It is replaced only when headImgHttp is non-blank. In
				// that case getPendingBitmap(...) is used if it is non-null; otherwise dialPhone
				// is called with the URL and the default stays for this bind.
				case 1:// 家长发送的消息
					// 设置家长头像

					viewHolderParent.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {
						if (getPendingBitmap(PrivateChatActivity.this) != null) {
							viewHolderParent.headerImage
									.setImageBitmap(getPendingBitmap(PrivateChatActivity.this));
						} else {
							dialPhone(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}

					// 家长发送时间
					viewHolderParent.leftName.setText(getMediaHelper(PrivateChatActivity.this)
							.formatTime(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));

					// A null from hides the relationship label; an empty string still shows the
					// label, with empty text.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						viewHolderParent.relationShip.setVisibility(View.VISIBLE);
						viewHolderParent.relationShip.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						viewHolderParent.relationShip.setVisibility(View.GONE);
					}

					viewHolderParent.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null || text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText
							.equals("")) {
						viewHolderParent.contentText.setVisibility(View.VISIBLE);
						viewHolderParent.contentText
								.setText(PhoneFormatter.buildEmojiText(
										PrivateChatActivity.this,
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap,
										viewHolderParent.contentText));
						viewHolderParent.contentText
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false,
													"chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true,
													"chat");
										}
										return true;
									}
								});
					} else {
						viewHolderParent.contentText.setVisibility(View.GONE);
					}


					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolderParent.audioGrid.setNumColumns(3);
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this) * 3 + getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderParent.audioGrid.setLayoutParams(parmsGrid);
							} else {
								viewHolderParent.audioGrid.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderParent.audioGrid.setLayoutParams(parmsGrid);
							}
							viewHolderParent.audioGrid.setVisibility(View.VISIBLE);
							viewHolderParent.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolderParent.audioGrid.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.audioGrid.setVisibility(View.GONE);
					}

					// 图片
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolderParent.gridVideos.setNumColumns(3);
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this) * 3
												+ getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderParent.gridVideos.setLayoutParams(parms);
							} else {
								viewHolderParent.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderParent.gridVideos.setLayoutParams(parms);
							}
							viewHolderParent.gridVideos.setVisibility(View.VISIBLE);
							viewHolderParent.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolderParent.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.gridVideos.setVisibility(View.GONE);
					}

					// 视频
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list != null) {
						// Unlike own messages, parent videos never check originalUrl and have no
						// localVideo fallback. They always use the cached-frame or thumbnail path
						// on mp4UrlHttp.
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() > 0) {
							LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
									getImageSize(PrivateChatActivity.this) * 3
											+ getLastIndex(PrivateChatActivity.this) * 2,
									getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
							parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
							viewHolderParent.videoPlayer.setLayoutParams(parms);
							viewHolderParent.videoPlayer.setVisibility(View.VISIBLE);
                            Bitmap bimap = ImageCache.getInstance().getBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                .get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp);
    							if (bimap != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
    									.get(position)).noteAnnexList.mp4list.get(0).time != 0) {
                                         LogUtils.logInfo(this.getClass(),"图片已经缓存........");
                                         viewHolderParent.videoPlayer
                                                .prepareWithBitmap(
                                                        PrivateChatActivity.this,
                                                        ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                        .get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                                         bimap,
                                                         ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                        .get(position)).noteAnnexList.mp4list.get(0).time,
                                                        true, position);
                                     } else {
                                         viewHolderParent.videoPlayer
                                            .prepareWithThumbnail(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp, new app.media.FrameListener()  {
                                                    @Override
                                                    public void onFrame(Bitmap frame,
                                                            int time,int flag) {
                                                          if (flag==position && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list.size() > 0) {
                                                               ImageCache.getInstance().putBitmap(
                                                                          ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp, frame);

                                                               ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list.get(0).time = time;
                                                          }

                                                    }
                                            }, true, position);



                                             LogUtils.logInfo(this.getClass(),"图片还未缓存........");
                                     }

							viewHolderParent.videoPlayer
									.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (position >= getChatMessages(PrivateChatActivity.this).size()) {
												return true;
											}
											String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
											if (text == null
													|| text.trim().equals("")) {
												showMessageMenu(PrivateChatActivity.this, position, false, "chat");
											} else {
												showMessageMenu(PrivateChatActivity.this, position, true, "chat");
											}
											return true;
										}
									});
						} else {
							viewHolderParent.videoPlayer.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.videoPlayer.setVisibility(View.GONE);
					}
					break;

				case 2:

					// noteAddTime is in seconds and is converted to milliseconds. The 1000L
					// multiplier forces long arithmetic, so 1,700,000,000 s becomes
					// 1,700,000,000,000 ms instead of overflowing an int product.
					viewHolderImageText.leftName.setText(getMediaHelper(PrivateChatActivity.this)
							.formatTime(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					// contentText shows title. The title view prefers shortTitle, then a non-blank
					// title, then empty. shortTitle is checked without trimming but title is
					// trimmed, so a whitespace-only shortTitle still wins over title.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title.equals("")) {
						viewHolderImageText.contentText.setVisibility(View.VISIBLE);
						viewHolderImageText.contentText.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title);
					} else {
						viewHolderImageText.contentText.setVisibility(View.GONE);
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img.equals("")) {
						// The image is loaded from img when that is non-empty. Otherwise
						// default_bg is set explicitly, so a recycled row drops the previous
						// link's picture.
						getFileStorage(PrivateChatActivity.this).loadImage(
								((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img,
								viewHolderImageText.imageView,
								null);
					} else {
						viewHolderImageText.imageView
								.setImageResource(R.drawable.default_bg);
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).shortTitle != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).shortTitle
							.equals("")) {
						viewHolderImageText.title.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
								position)).shortTitle);
					} else {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title != null
								&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title.trim()
								.equals("")) {
							viewHolderImageText.title.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
									position)).title);
						} else {
							viewHolderImageText.title.setText("");
						}
					}

					viewHolderImageText.bubbleLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PrivateChatActivity.this, UrlActivity.class);
									intent.putExtra("title", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title);
									intent.putExtra("url", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).url);
									startActivity(intent);
								}
							});
					viewHolderImageText.bubbleLayout.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (position >= getChatMessages(PrivateChatActivity.this).size()) {
								return true;
							}
							// Link messages always open the menu with false and "url", whatever
							// their text.
							showMessageMenu(PrivateChatActivity.this, position, false, "url");
							return true;
						}
					});
					break;
				case 3:
					// A revoked row shows only the formatted time.
					viewHolderRevoked.contentText.setText(getMediaHelper(PrivateChatActivity.this)
							.formatTime(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					break;
				case 4:
					viewHolderGridImage.leftName.setText(getMediaHelper(PrivateChatActivity.this)
							.formatTime(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));

					viewHolderGridImage.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {

						if (getPendingBitmap(PrivateChatActivity.this) != null) {
							viewHolderGridImage.headerImage
									.setImageBitmap(getPendingBitmap(PrivateChatActivity.this));
						} else {
							dialPhone(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						viewHolderGridImage.nickname.setVisibility(View.VISIBLE);
						viewHolderGridImage.nickname.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						viewHolderGridImage.nickname.setVisibility(View.GONE);
					}
					// leaveTime is in seconds, like noteAddTime. formatDate receives both a
					// Chinese and an English pattern, and the result is appended to the
					// leave_date1 label.
					viewHolderGridImage.leaveDate.setText(getResources().getString(R.string.leave_date1) +
							getMediaHelper(PrivateChatActivity.this).formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveTime * 1000L, "MM月dd日", "MMM d"));
					// A null reason shows the leave_reason label alone. Otherwise the label and
					// the reason are rendered with emoji together.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null) {
						viewHolderGridImage.contentText.setText(PhoneFormatter
								.buildEmojiText(
										PrivateChatActivity.this,
										getResources().getString(R.string.leave_reason) +
												((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap,
										viewHolderGridImage.contentText));
					} else {
						viewHolderGridImage.contentText.setText(getResources().getString(R.string.leave_reason));
					}

					viewHolderGridImage.contentText
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
							.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
								.noteAudioUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolderGridImage.audioGrid
										.setNumColumns(3);
								LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this) * 3 + getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms1.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderGridImage.audioGrid
										.setLayoutParams(parms1);
							} else {
								viewHolderGridImage.audioGrid
										.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getAudioWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderGridImage.audioGrid
										.setLayoutParams(parms);
							}
							viewHolderGridImage.audioGrid
									.setVisibility(View.VISIBLE);
							viewHolderGridImage.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolderGridImage.audioGrid
									.setVisibility(View.GONE);
						}
					} else {
						viewHolderGridImage.audioGrid.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolderGridImage.gridVideos.setNumColumns(3);
								LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this) * 3
												+ getLastIndex(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms1.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderGridImage.gridVideos.setLayoutParams(parms1);
							} else {
								viewHolderGridImage.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getLastIndex(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getPlayingState(PrivateChatActivity.this), 0, getPlayingState(PrivateChatActivity.this));
								viewHolderGridImage.gridVideos.setLayoutParams(parms);
							}
							viewHolderGridImage.gridVideos.setVisibility(View.VISIBLE);
							viewHolderGridImage.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolderGridImage.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolderGridImage.gridVideos.setVisibility(View.GONE);
					}

					// leaveType 0 shows the approve/reject buttons and hides the result. Any
					// nonzero value hides the buttons and shows the result block. Values 1 and 2
					// set the approved and refused wording and background.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 0) {
						viewHolderGridImage.linearLayoutAll.setVisibility(View.GONE);
						viewHolderGridImage.leaveLayout.setVisibility(View.VISIBLE);
						viewHolderGridImage.linearLayoutResult.setVisibility(View.GONE);
						viewHolderGridImage.tv_cancle.setOnTouchListener(new ScaleTouchListener());
						viewHolderGridImage.tv_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// tv_cancle passes 2 and tv_ok passes 1 to showMessageOptions.
								// These are the same numbers that leaveType uses below for the
								// refused and approved results.
								showMessageOptions(PrivateChatActivity.this, getApplicationContext(), 2, (PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position));
							}
						});
						viewHolderGridImage.tv_ok.setOnTouchListener(new ScaleTouchListener());
						viewHolderGridImage.tv_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showMessageOptions(PrivateChatActivity.this, getApplicationContext(), 1, (PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position));
							}
						});

					} else {
						viewHolderGridImage.linearLayoutAll.setVisibility(View.VISIBLE);
						viewHolderGridImage.linearLayoutResult.setVisibility(View.VISIBLE);
						viewHolderGridImage.leaveLayout.setVisibility(View.GONE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 1) {
							viewHolderGridImage.leaveResultTextView1.setText(getResources().getString(R.string.leave_approve));
							viewHolderGridImage.leaveResultTextView.setText(getResources().getString(R.string.leave_status_approve));
							viewHolderGridImage.leaveResultTextView.setBackgroundResource(R.drawable.bg_btn_green_leave_approve);
						} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 2) {
							viewHolderGridImage.leaveResultTextView1.setText(getResources().getString(R.string.leave_refuse));
							viewHolderGridImage.leaveResultTextView.setText(getResources().getString(R.string.leave_status_refuse));
							viewHolderGridImage.leaveResultTextView.setBackgroundResource(R.drawable.bg_btn_green_leave_refuse);
						}
						viewHolderGridImage.leaveClose.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType = 0;
								// Closing the result sets leaveType back to 0 on the list entry
								// and redraws. This brings the approve/reject buttons back for
								// this row.
								getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
							}
						});
					}

					break;
				case 5:

				{
					// avh and viewHolderAudio are the same holder; the block uses both names.
					TeacherMessageAudioHolder avh = (TeacherMessageAudioHolder) viewHolderAudio;

					avh.leftName.setText(getMediaHelper(PrivateChatActivity.this).formatTime(
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					avh.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 1) {
						viewHolderAudio.progressBar.setVisibility(View.VISIBLE);
						viewHolderAudio.sendFailedImage.setVisibility(View.GONE);
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 2) {
						viewHolderAudio.progressBar.setVisibility(View.GONE);
						viewHolderAudio.sendFailedImage.setVisibility(View.VISIBLE);
					} else {
						viewHolderAudio.progressBar.setVisibility(View.GONE);
						viewHolderAudio.sendFailedImage.setVisibility(View.GONE);
					}
					viewHolderAudio.sendFailedImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).remove(position));
						}
					});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null &&
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
						viewHolderAudio.audiotime
								.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");
						// Bubble width grows with clip length: 80dp plus getAudioPosition(...) ×
						// audioTime / 60, in int arithmetic with the multiply done first. With
						// getAudioPosition 300 and audioTime 30, the extra width is 9000 / 60 =
						// 150 px. Dividing first would give 300 × (30 / 60) = 0 for every value
						// under 60. Height is getPlayingState(...) × 10.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this).dpToPx(
								getApplicationContext(), 80.0F)
								+ getAudioPosition(PrivateChatActivity.this)
								* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.get(0).audioTime
								/ 60, getPlayingState(PrivateChatActivity.this) * 10);
						viewHolderAudio.bubbleLayout.setLayoutParams(params);
					} else {
						// Without audio data, the label reads 1” and the width is computed as for
						// a clip of one: 80dp + getAudioPosition(...) / 60.
						viewHolderAudio.audiotime.setText("1”");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this).dpToPx(
								getApplicationContext(), 80.0F)
								+ getAudioPosition(PrivateChatActivity.this) / 60, getPlayingState(PrivateChatActivity.this) * 10);
						viewHolderAudio.bubbleLayout.setLayoutParams(params);
					}
					// Own audio rows use VideoClickListener, while parent audio rows use
					// VoiceClickListener. Both receive the position and the holder's two audio
					// images.
					viewHolderAudio.bubbleLayout
							.setOnClickListener(new VideoClickListener(
									position,
									viewHolderAudio.audio_img,
									viewHolderAudio.audio_img_));
					// Own audio rows follow the same signature and read-state rules as own text
					// rows.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).isSignature == 0) {
						viewHolderAudio.fileAction.setVisibility(View.GONE);
					} else {
						viewHolderAudio.fileAction.setVisibility(View.VISIBLE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).signtype == 0) {
							viewHolderAudio.fileAction.setTextColor(getResources().getColor(R.color.color_2ab96c));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.undownloaded));
							} else {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.unsign));
							}
						} else {
							viewHolderAudio.fileAction.setTextColor(getResources().getColor(R.color.color_a2a2a2));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.downloaded));
							} else {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.signed));
							}
						}
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).read == 1) {
						viewHolderAudio.fileStatus.setTextColor(getResources().getColor(R.color.color_a2a2a2));
						viewHolderAudio.fileStatus.setText(getResources().getString(R.string.has_read));
					} else {
						viewHolderAudio.fileStatus.setTextColor(getResources().getColor(R.color.color_2ab96c));
						viewHolderAudio.fileStatus.setText(getResources().getString(R.string.unread));
					}

				}
				break;
				case 6:

				{
					ParentMessageAudioHolder avh = (ParentMessageAudioHolder) viewHolderParentAudio;
					avh.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {
						if (getPendingBitmap(PrivateChatActivity.this) != null) {

							avh.headerImage
									.setImageBitmap(getPendingBitmap(PrivateChatActivity.this));

						} else {
							dialPhone(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}
					avh.leftName.setText(getMediaHelper(PrivateChatActivity.this).formatTime(
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						avh.relationShip.setVisibility(View.VISIBLE);
						avh.relationShip.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						avh.relationShip.setVisibility(View.GONE);
					}

					avh.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
											position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							avh.audiotime
									.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this)
											.get(position)).noteAnnexList.noteAudioUrl
											.get(0).audioTime + "”");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
									.dpToPx(getApplicationContext(), 80.0F)
									+ getAudioPosition(PrivateChatActivity.this)
									* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.noteAudioUrl
									.get(0).audioTime / 60,
									getPlayingState(PrivateChatActivity.this) * 10);
							avh.bubbleLayout.setLayoutParams(params);
						} else {
							avh.audiotime.setText("1”");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
									.dpToPx(getApplicationContext(), 80.0F)
									+ getAudioPosition(PrivateChatActivity.this) / 60, getPlayingState(PrivateChatActivity.this) * 10);
							avh.bubbleLayout.setLayoutParams(params);
						}
					} else {
						// Both a missing list and an empty list fall back to the 1” label and the
						// one-unit width.
						avh.audiotime.setText("1”");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
								.dpToPx(getApplicationContext(), 80.0F)
								+ getAudioPosition(PrivateChatActivity.this) / 60, getPlayingState(PrivateChatActivity.this) * 10);
						avh.bubbleLayout.setLayoutParams(params);
					}
					avh.bubbleLayout
							.setOnClickListener(new VoiceClickListener(
									position,
									viewHolderParentAudio.audio_img,
									viewHolderParentAudio.audio_img_));
				}
				break;
			}
			return convertView;
		}

		/*本人消息*/
		private class TeacherMessageHolder {
			/**
			 * Holder for type 0 rows: own text, audio grid, images, video and file. It is filled
			 * once at inflation and kept in the view's tag.
			 */
			TextView leftName, contentText;
			TextView fileName, fileSize, fileDesc, fileAction, fileStatus;
			ImageView headerImage, sendFailedImage, fileIcon;
			ProgressBar progressBar;
			MyGridView audioGrid;
			MyGridView gridVideos;
			MyVideoPlayer videoPlayer;
			LinearLayout bubbleLayout;
			RelativeLayout fileLayout;
		}

		/*家长消息*/
		private class ParentMessageHolder {
			/**
			 * Holder for type 1 rows: parent text, audio grid, images and video.
			 */
			LinearLayout bubbleLayout;
			TextView relationShip, leftName, contentText;
			ImageView headerImage;
			MyGridView audioGrid;
			MyGridView gridVideos;
			MyVideoPlayer videoPlayer;
		}

		/*链接消息*/
		public class ImageMessageHolder {
			/**
			 * Holder for type 2 rows: a link card with image, title and short title.
			 */
			TextView contentText, title;
			ImageView imageView, headerImage;
			LinearLayout bubbleLayout;
			TextView leftName;
		}

		/*撤回的消息*/
		class RevokedMessageHolder {
			/**
			 * Holder for type 3 rows; contentText is the tv_time view.
			 */
			TextView contentText;
		}

		/*家长请假的消息*/
		class ParentMessageGridHolder {

			/**
			 * Holder for type 4 rows: a parent's leave request with the approve/reject buttons and
			 * the result block.
			 */
			TextView leftName, contentText, leaveDate, nickname;
			ImageView headerImage;
			MyGridView audioGrid;
			MyGridView gridVideos;

			TextView tv_cancle, tv_ok;
			LinearLayout leaveLayout, linearLayoutResult, linearLayoutAll;
			TextView leaveResultTextView, leaveResultTextView1, leaveClose;
		}

		/*本人音频*/
		class TeacherMessageAudioHolder {
			/**
			 * Holder for type 5 rows: own audio, with send state, signature and read labels.
			 */
			TextView leftName, audiotime;
			TextView fileAction, fileStatus;
			ImageView headerImage, sendFailedImage, audio_img, audio_img_;
			ProgressBar progressBar;
			LinearLayout bubbleLayout;
		}

		/*家长音频*/
		class ParentMessageAudioHolder {
			/**
			 * Holder for type 6 rows: parent audio, with relationship label.
			 */
			TextView leftName, relationShip, audiotime;
			ImageView headerImage, audio_img, audio_img_;
			LinearLayout bubbleLayout;
		}

	}

}
