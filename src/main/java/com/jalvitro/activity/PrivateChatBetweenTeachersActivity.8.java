package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
	private VideoFile selectedVideo;
	private RadioGroup radioGroup;
	private View layoutView;
	// Raw screen coordinates of the last touch on a grid image
	private int pivotX;
	private int recordingValue;
	private boolean stateFlag = false;

	/**
	 * Lists the audio clips of one chat message. messageIndex points into the activity's chat
	 * message list, and style selects one of two looks: 0 or anything else.
	 */
	public class AudioAdapter extends BaseAdapter {

		private ArrayList<AudioFile> audioList;
		private int itemHeight;
		private int style;
		private int messageIndex;

		public AudioAdapter(Context context, ArrayList<AudioFile> audioFiles, int style, int messageIndex) {
			audioList = audioFiles;
			itemHeight = getDpConverter(PrivateChatBetweenTeachersActivity.this).dpToPx(context, 27.0F);
			this.style = style;
			this.messageIndex = messageIndex;
		}

		public int getCount() {
			// A null list is treated as empty.
			if (audioList != null) {
				return audioList.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			if (audioList != null) {
				return audioList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi") public View getView(int position, View convertView, ViewGroup parent) {
			View audioView;
			AudioHolder viewHolder;
			// Views are looked up once per inflated row and reused through the tag.
			if (convertView == null) {
				audioView = View.inflate(getApplicationContext(), R.layout.item_audio_chat, null);
				viewHolder = new AudioHolder();
				viewHolder.bubbleLayout = (RelativeLayout) audioView.findViewById(R.id.rl_audio);
				viewHolder.playIcon = (ImageView) audioView.findViewById(R.id.iv_audio);
				viewHolder.animIcon = (ImageView) audioView.findViewById(R.id.iv_audio_);
				viewHolder.durationText = (TextView) audioView.findViewById(R.id.tv_audio_time);
				audioView.setTag(viewHolder);
			} else {
				audioView = convertView;
				viewHolder = (AudioHolder) convertView.getTag();
			}
			// Bubble width comes from pendingVideo. Height is a fixed 27 dp, converted once in the
			// constructor.
			LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(pendingVideo(PrivateChatBetweenTeachersActivity.this), itemHeight);
			viewHolder.bubbleLayout.setLayoutParams(bubbleParams);
			if (style == 0) {
				viewHolder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.no_border));
				viewHolder.playIcon.setBackground(getResources().getDrawable(R.drawable.speech));
				viewHolder.animIcon.setBackground(getResources().getDrawable(R.drawable.speech));
				viewHolder.durationText.setTextColor(Color.parseColor("#3D7004"));
			} else {
				viewHolder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.bg_audio));
				viewHolder.playIcon.setBackground(getResources().getDrawable(R.drawable.audio));
				viewHolder.animIcon.setBackground(getResources().getDrawable(R.drawable.audio));
				viewHolder.durationText.setTextColor(Color.parseColor("#B4B2B2"));
			}
			if (audioList != null && audioList.get(position) != null) {
				// The duration is the audioTime value followed by a double quote, e.g. 12 becomes
				// 12".
				viewHolder.durationText.setText(audioList.get(position).audioTime + "\"");
			}

			// Playback starts from getView itself, so every rebind of a selected item calls play
			// again.
			if (audioList.get(position).isSelected) {
				AudioHolder audioHolder = viewHolder;
				VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						audioHolder.playIcon.setVisibility(View.GONE);
						audioHolder.animIcon.setVisibility(View.VISIBLE);
						if (style == 0) {
							forwardMicIconIdle(PrivateChatBetweenTeachersActivity.this, audioHolder.animIcon);
						} else {
							forwardMicIconActive(PrivateChatBetweenTeachersActivity.this, audioHolder.animIcon);
						}
					}
				}, new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener and the next clip is not started.
						return true;
					}

				}, new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
						// Clearing every flag and then selecting the next clip makes the following
						// getView start that clip, so clips play one after another. After the last
						// clip nothing is selected and playback stops.
						for (int j = 0; j < audioList.size(); j++) {
							audioList.get(j).isSelected = false;
						}
						if (position < audioList.size() - 1) {
							audioList.get(position + 1).isSelected = true;
							notifyDataSetChanged();
						}
					}
				}, new VoiceManager.StopCallback() {

					@Override
					public void onStop() {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
					}
				});
			}
			viewHolder.bubbleLayout.setOnClickListener(new PrivateChatBetweenTeachersActivity$AudioAdapter$AudioPlayClickListener(this, position, viewHolder));
			viewHolder.bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only messages whose messageType is not 1 can be forwarded. The boolean tells
					// forwardDispatchMessage whether the message has non-blank text. Returning
					// true consumes the press so the tap listener does not also run.
					if (((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(messageIndex)).messageType != 1) {
						String msgContent = ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(messageIndex)).messageText;
						if (msgContent == null || msgContent.trim().equals("")) {
							forwardDispatchMessage(PrivateChatBetweenTeachersActivity.this, messageIndex, false, "teacher_chat");
						} else {
							forwardDispatchMessage(PrivateChatBetweenTeachersActivity.this, messageIndex, true, "teacher_chat");
						}
					}
					return true;
				}
			});
			return audioView;
		}

		public class AudioHolder {
			RelativeLayout bubbleLayout;
			ImageView playIcon;
			ImageView animIcon;
			TextView durationText;
		}
	}

	class ChatAdapter extends BaseAdapter {
		public int getViewTypeCount() {
			// ListView sizes its view recycler from this count, so every view type this adapter
			// reports must lie in the range 0 to 6.
			return 7;
		}

		class FileHolder {
			ImageView avatar;
			TextView nameText;
			ImageView playIcon;
			ProgressBar progressBar;
			LinearLayout bubble;
			TextView audioDurationText;
			ImageView audioIcon;
			ImageView audioIconAlt;
			TextView signText;
			TextView readTagText;
		}

		public class ReceivedImageHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			TextView timeText;
			ImageView coverImage;
			TextView shortTitleText;
		}

		class SentImageHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			TextView timeText;
			ImageView coverImage;
			TextView shortTitleText;
		}

		private class ReceivedMediaHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			TextView relationText;
			TextView messageText;
			MyGridView audioGrid;
			MyGridView pictureGrid;
			MyVideoPlayer videoPlayer;
			RelativeLayout fileLayout;
			TextView durationText;
			ImageView coverImage;
			TextView fileTitle;
			TextView fileSizeText;
		}

		private class SentMediaHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			ImageView playIcon;
			ProgressBar progressBar;
			TextView messageText;
			MyGridView audioGrid;
			MyGridView pictureGrid;
			MyVideoPlayer videoPlayer;
			RelativeLayout fileLayout;
			TextView durationText;
			ImageView coverImage;
			TextView fileTitle;
			TextView fileSizeText;
			TextView signText;
			TextView errorText;
		}

		class TextHolder {
			ImageView avatar;
			TextView nameText;
			TextView relationText;
			LinearLayout bubble;
			TextView audioDurationText;
			ImageView audioIcon;
			ImageView audioIconAlt;
		}

		class TimeHolder {
			TextView timeView;
			TextView contentView;
		}

		private ChatAdapter() {
		}

		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Pages through a message's images at full size. pageViews holds one FrameLayout per page, and
	 * destroyItem keeps its size unchanged.
	 */
	public class EmojiPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> pageViews;

		public EmojiPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pageViews) {
			this.images = images;
			this.pageViews = pageViews;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) pageViews.get(position));
			// The page is replaced by a fresh one at the same index rather than dropped, so
			// getCount stays fixed and a page scrolled back to is rebuilt with no zoom or bitmap
			// left over. The new page is built from the last recorded touch point.
			pageViews.remove(position);

			pageViews.add(position, createPageView(PrivateChatBetweenTeachersActivity.this, getPivotX(PrivateChatBetweenTeachersActivity.this), getRecordingValue(PrivateChatBetweenTeachersActivity.this)));
		}

		public int getCount() {
			return pageViews.size();
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			// Source order: a non-empty originalUrl is shown as a thumbnail. Otherwise a non-empty
			// originalImageUrl is shown full size, but only when a file of that name is already
			// stored under "oimage". In every other case bigUrlHttp is loaded.
			if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
				// Each page holds the ZoomImageView as child 0. Child 1 is hidden once the bitmap
				// arrives.
				getFileUploader(PrivateChatBetweenTeachersActivity.this).displayThumbnail(images.get(position).originalUrl, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
					}
				});
			} else if (images.get(position).originalImageUrl != null && !images.get(position).originalImageUrl.equals("")) {
				String oimageUrlHttp = images.get(position).originalImageUrl;
				// The file name is the text after the last slash, e.g. ".../img/a1.jpg" gives
				// "a1.jpg". With no slash, lastIndexOf gives -1 and the whole string is kept.
				String oimageNameString = oimageUrlHttp.substring(oimageUrlHttp.lastIndexOf("/") + 1, oimageUrlHttp.length());
				LogUtils.logInfo(getClass(), "原图路径:" + oimageUrlHttp);
				File oimageFile = new File(StorageUtil.getDirectory(getApplicationContext(), "oimage") + oimageNameString);
				if (oimageFile.exists()) {
					getFileUploader(PrivateChatBetweenTeachersActivity.this).displayOriginalImage(oimageUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
						}
					});
					LogUtils.logInfo(getClass(), "....显示原图....");
				} else {
					LogUtils.logInfo(getClass(), "....不是原图....");
					getFileUploader(PrivateChatBetweenTeachersActivity.this).displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
						}
					});
				}
			} else {
				LogUtils.logInfo(getClass(), "....没有原图....");
				getFileUploader(PrivateChatBetweenTeachersActivity.this).displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
					}
				});
			}
			// Index 0 inserts the page before any children the container already has.
			container.addView((View) pageViews.get(position), 0);
			return pageViews.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return arg0 == arg1;
		}
	}

	/**
	 * Shows the pictures of one chat message in a grid. The position field is that message's index
	 * and is used for forwarding.
	 */
	public class GridImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ImageFile> images;

		private int position;

		public GridImageAdapter(Context context, ArrayList<ImageFile> images, int position) {
			this.context = context;
			this.images = images;
			this.position = position;
		}

		public int getCount() {
			if (images != null) {
				return images.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			if (images != null) {
				return images.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			GridImageHolder holder;
			if (convertView == null) {
				holder = new GridImageHolder();
				view = View.inflate(context, R.layout.noteimgitem, null);
				holder.imageView = (ImageView) view.findViewById(R.id.iv_memo_pic);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GridImageHolder) convertView.getTag();
			}
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells are square, with both sides taken from getListScrollY. CENTER_CROP fills the
			// square without distortion.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getListScrollY(PrivateChatBetweenTeachersActivity.this), getListScrollY(PrivateChatBetweenTeachersActivity.this));
			holder.imageView.setLayoutParams(params);
			if (images.get(position) != null) {
				// A non-empty originalUrl is shown as a thumbnail. Otherwise smallUrlHttp is
				// loaded.
				if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
					getFileUploader(PrivateChatBetweenTeachersActivity.this).displayThumbnail(images.get(position).originalUrl, holder.imageView, null);
				} else {
					getFileUploader(PrivateChatBetweenTeachersActivity.this).displayImage(images.get(position).smallUrlHttp, holder.imageView);
				}
			}
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setPivotX(PrivateChatBetweenTeachersActivity.this, (int) event.getRawX());
						setRecordingValue(PrivateChatBetweenTeachersActivity.this, (int) event.getRawY());
					}
					// Returning false leaves the event unconsumed, so the click and long-click
					// listeners still fire. The raw coordinates saved on ACTION_DOWN become the
					// origin passed to showBigPicture.
					return false;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showBigPicture(getPivotX(PrivateChatBetweenTeachersActivity.this), getRecordingValue(PrivateChatBetweenTeachersActivity.this), images, position);
				}
			});
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The field position is the message index, not the image index that getView
					// receives. The qualified name keeps the two apart.
					if (((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(GridImageAdapter.this.position)).messageType != 1) {
						String msgContent = ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(GridImageAdapter.this.position)).messageText;
						if (msgContent == null || msgContent.trim().equals("")) {
							forwardDispatchMessage(PrivateChatBetweenTeachersActivity.this, GridImageAdapter.this.position, false, "teacher_chat");
						} else {
							forwardDispatchMessage(PrivateChatBetweenTeachersActivity.this, GridImageAdapter.this.position, true, "teacher_chat");
						}
					}
					return true;
				}
			});
			return view;
		}

		public class GridImageHolder {
			ImageView imageView; // 笔记图片
		}
	}
}
