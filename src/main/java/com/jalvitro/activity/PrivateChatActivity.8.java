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
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.PrivateChat;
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

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener { // 单聊聊天界面
	private int audioWidth;

	private RelativeLayout rootLayout;

	private int imageSize;

	private int chatType = 0;

	// 草稿内容
	private String draftContent2 = "";

	/**
	 * 聊天界面的适配器
	 */
	class ChatAdapter extends BaseAdapter {

		private ChatAdapter() {
		}

		private class ParentTextHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			TextView relationshipText;
			TextView bodyText;
			MyGridView audioGrid;
			MyGridView pictureGrid;
			MyVideoPlayer videoPlayer;
		}

		class GridHolder {
			TextView timeText;
			ImageView avatar;
			TextView nameText;
			TextView leaveDateText;
			TextView bodyText;
			MyGridView audioGrid;
			MyGridView pictureGrid;
			LinearLayout leaveButtonsLayout;
			TextView cancelButton;
			TextView okButton;
			LinearLayout leaveResultLayout;
			TextView leaveResultText;
			TextView linkSubtitle;
			LinearLayout actionLayout;
			TextView actionText;
		}

		private class FullMessageHolder {
			ImageView headerImage;
			TextView leftName;
			LinearLayout bubbleLayout;
			ImageView sendFailedImage;
			ProgressBar progressBar;
			TextView contentText;
			MyGridView audioGrid;
			MyGridView gridVideos;
			MyVideoPlayer videoPlayer;
			RelativeLayout fileLayout;
			TextView fileName;
			ImageView fileIcon;
			TextView fileSize;
			TextView fileStatus;
			TextView fileDesc;
			TextView fileAction;
		}

		class RevokedHolder {
			TextView timeText;
		}

		class FileHolder {
			ImageView avatar;
			TextView nameText;
			ImageView imageView;
			ProgressBar progressBar;
			LinearLayout bubble;
			TextView audioTimeText;
			ImageView audioIcon;
			ImageView audioPlayingIcon;
			TextView signText;
			TextView readTagText;
		}

		class ParentAudioHolder {
			ImageView avatar;
			TextView nameText;
			TextView relationshipText;
			LinearLayout bubble;
			TextView audioTimeText;
			ImageView audioIcon;
			ImageView audioPlayingIcon;
		}

		public class ImageMessageHolder {
			ImageView avatar;
			TextView nameText;
			LinearLayout bubble;
			TextView timeText;
			ImageView imageView;
			TextView captionText;
		}

		@Override
		public int getViewTypeCount() {
			// Every value returned by getItemViewType must lie in 0..6, or the list's view
			// recycling fails.
			return 7;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when messages are inserted or removed.
			return position;
		}
	}

	/**
	 * 音频列表适配器
	 */
	public class AudioListAdapter extends BaseAdapter {
		private ArrayList<AudioFile> audios;
		private int pxSize;
		private int type;
		private int mPosition;

		/**
		 * 构造方法
		 * 
		 * @param position
		 *            当前消息位于列表中的索引
		 */
		public AudioListAdapter(Context context, ArrayList<AudioFile> audios,
				int type, int position) {
			this.audios = audios;
			// Each clip row is a fixed 27 dp high, and its width comes from getAudioWidth.
			this.pxSize = getDisplayUtil(PrivateChatActivity.this).dpToPx(context, 27.0F);
			this.type = type;
			this.mPosition = position;
		}

		public class AudioItemHolder {

			RelativeLayout container;
			ImageView idleIcon;
			ImageView playingIcon;
			TextView durationText;

		}

		@Override
		public int getCount() {

			// A null list counts as empty, and getItem then returns null.
			return audios != null ? audios.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return audios != null ? audios.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AudioItemHolder holder;
			if (convertView == null) {
				holder = new AudioItemHolder();
				convertView = View
						.inflate(getApplicationContext(), R.layout.item_audio_chat,
								null);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.rl_audio);
				holder.idleIcon = (ImageView) convertView
						.findViewById(R.id.iv_audio);
				holder.playingIcon = (ImageView) convertView
						.findViewById(R.id.iv_audio_);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.tv_audio_time);
				convertView.setTag(holder);
			} else {
				holder = (AudioItemHolder) convertView.getTag();
			}

			// 设置布局宽度
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getAudioWidth(PrivateChatActivity.this), pxSize);
			holder.container.setLayoutParams(layoutParams);

			// 设置声音消息气泡样式
			if (type == 0) {
				holder.container.setBackground(getResources().getDrawable(
						R.drawable.no_border));
				holder.idleIcon.setBackground(getResources().getDrawable(
						R.drawable.speech));
				holder.playingIcon.setBackground(getResources().getDrawable(
						R.drawable.speech));
				holder.durationText.setTextColor(Color.parseColor("#3D7004"));

			} else {
				holder.container.setBackground(getResources().getDrawable(
						R.drawable.bg_audio));
				holder.idleIcon.setBackground(getResources().getDrawable(
						R.drawable.audio));
				holder.playingIcon.setBackground(getResources().getDrawable(
						R.drawable.audio));
				holder.durationText.setTextColor(Color.parseColor("#B4B2B2"));
			}

			if (audios != null && audios.get(position) != null) {
				// The duration is followed by a double quote, so audioTime 12 shows as 12".
				holder.durationText.setText(audios.get(position).audioTime
						+ "\"");

			}
			// 播放动画
			if (audios.get(position).isSelected) {
				VoiceManager.getInstance(getApplicationContext()).playAudio(
						getApplicationContext(), audios.get(position).urlHttp,
						new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								holder.idleIcon.setVisibility(View.GONE);
								holder.playingIcon.setVisibility(View.VISIBLE);
								if (type == 0) {
									startLeftVoiceAnim(PrivateChatActivity.this, holder.playingIcon);
								} else {
									startRightVoiceAnim(PrivateChatActivity.this, holder.playingIcon);
								}
							}
						},
						new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);
								// Returning true marks the error as handled, so MediaPlayer does
								// not also call the completion listener and a failed clip does not
								// advance to the next one.
								return true;
							}
						},
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);

								// 播放完后调用
								for (int i = 0; i < audios.size(); i++) {
									audios.get(i).isSelected = false;
								}
								if (position < audios.size() - 1) {
									audios.get(position + 1).isSelected = true;
									notifyDataSetChanged();
								}
							}
						}, new VoiceManager.StopCallback() {
							@Override
							public void onStop() {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);
							}
						});
			}
			holder.container.setOnClickListener(new AudioClickListener(this,
					position, holder));
			// 声音条长按拦截
			holder.container.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// The long-press menu is skipped for messageType 2. The third argument is true
					// only when the message's noteText has non-blank text. mPosition indexes the
					// chat message, while position indexes the clip inside it.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(mPosition)).messageType != 2) {
						String content = ((PrivateChat) getChatMessages(PrivateChatActivity.this)
								.get(mPosition)).noteText;
						if (content != null && !content.trim().equals("")) {
							showMessageMenu(PrivateChatActivity.this, mPosition, true, "chat");
						} else {
							showMessageMenu(PrivateChatActivity.this, mPosition, false, "chat");
						}
					}
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});

			return convertView;
		}

	}

	/**
	 * 图片列表适配器
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<ImageFile> images;
		private int mPosition;

		/**
		 * 构造方法
		 * 
		 * @param position
		 *            当前消息位于列表中的索引
		 */
		public ImageGridAdapter(Context context, ArrayList<ImageFile> images,
				int position) {
			this.context = context;
			this.images = images;
			this.mPosition = position;
		}

		@Override
		public int getCount() {

			return images != null ? images.size() : 0;

		}

		@Override
		public Object getItem(int position) {

			return images != null ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageGridHolder holder = null;

			if (convertView == null) {
				holder = new ImageGridHolder();
				convertView = View.inflate(context, R.layout.noteimgitem, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_memo_pic);
				convertView.setTag(holder);
			} else {
				holder = (ImageGridHolder) convertView.getTag();
			}

			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(getImageSize(PrivateChatActivity.this),
							getImageSize(PrivateChatActivity.this));
			holder.imageView.setLayoutParams(layoutParams);

			if (images.get(position) != null) {
				// A non-empty originalUrl is shown as a thumbnail, otherwise smallUrlHttp is
				// loaded. A null entry leaves whatever image the recycled cell already held.
				if (images.get(position).originalUrl != null
						&& !images.get(position).originalUrl.equals("")) {
					getFileStorage(PrivateChatActivity.this).displayThumbnail(
							images.get(position).originalUrl, holder.imageView,
							null);
				} else {
					getFileStorage(PrivateChatActivity.this).displayImage(images.get(position).smallUrlHttp,
							holder.imageView);
				}
			}
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setCurrentAudioIndex(PrivateChatActivity.this, (int) event.getRawX());
						setCurrentVideoIndex(PrivateChatActivity.this, (int) event.getRawY());

					}
					// Returning false leaves the touch unconsumed, so the click and long-click
					// listeners still receive it after the raw coordinates are recorded on
					// ACTION_DOWN.
					return false;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openImagePreview(getTouchX(PrivateChatActivity.this),
							getTouchY(PrivateChatActivity.this), images,
							position);

				}
			});
			// 图片条长按拦截
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(mPosition)).messageType != 2) {
						String content = ((PrivateChat) getChatMessages(PrivateChatActivity.this)
								.get(mPosition)).noteText;
						if (content != null && !content.trim().equals("")) {
							showMessageMenu(PrivateChatActivity.this, mPosition, true, "chat");
						} else {
							showMessageMenu(PrivateChatActivity.this, mPosition, false, "chat");
						}
					}
					return true;
				}
			});

			return convertView;
		}

		public class ImageGridHolder {
			// 图片
			ImageView imageView;
		}

	}

	/**
	 * Pager of full-size images. pageViews and images are matched by position.
	 */
	public class ExpressionPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> pageViews;

		public ExpressionPagerAdapter(ArrayList<ImageFile> urls,
				List<FrameLayout> list) {
			this.images = urls;
			this.pageViews = list;
		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The slot is replaced with a fresh page rather than removed, so pageViews keeps its
			// size, getCount does not change, and a later instantiateItem at this position gets a
			// view with no parent.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createPageView(PrivateChatActivity.this,
					getTouchX(PrivateChatActivity.this), getTouchY(PrivateChatActivity.this)));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Sources are tried in order: a non-empty originalUrl is shown as a thumbnail, then a
			// locally stored copy of originalImageUrl, then bigUrlHttp. images must be at least as
			// long as pageViews, because both are indexed by the same position.
			if (images.get(position).originalUrl != null
					&& !images.get(position).originalUrl.equals("")) {
				getFileStorage(PrivateChatActivity.this).displayThumbnail(
						images.get(position).originalUrl,
						(ZoomImageView) pageViews.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								// Child 0 of each page receives the image, and child 1 is hidden
								// once the bitmap has loaded.
								pageViews.get(position).getChildAt(1)
										.setVisibility(View.GONE);
							}
						});
			} else if (images.get(position).originalImageUrl != null
					&& !images.get(position).originalImageUrl.equals("")) {
				String imgUrl = images.get(position).originalImageUrl;
				String path = StorageUtil.getDirectory(
						getApplicationContext(), "oimage");
				// The name is the text after the last slash, so ".../a/b.jpg" gives "b.jpg". It is
				// joined to the storage path with nothing in between.
				String targetFileName = imgUrl.substring(
						imgUrl.lastIndexOf("/") + 1, imgUrl.length());
				LogUtils.logInfo(getClass(), "原图路径:" + imgUrl);

				final File file = new File(path + targetFileName);
				if (file.exists()) {
					getFileStorage(PrivateChatActivity.this).displayOriginalImage(imgUrl,
							(ZoomImageView) pageViews.get(position)
									.getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap) {
									pageViews.get(position).getChildAt(1)
											.setVisibility(View.GONE);
								}
							});
					LogUtils.logInfo(getClass(), "....显示原图....");
				} else {
					LogUtils.logInfo(getClass(), "....不是原图....");
					getFileStorage(PrivateChatActivity.this).displayBigImage(
							images.get(position).bigUrlHttp,
							(ZoomImageView) pageViews.get(position)
									.getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap) {
									pageViews.get(position).getChildAt(1)
											.setVisibility(View.GONE);
								}
							});
				}
			} else {
				LogUtils.logInfo(getClass(), "....没有原图....");
				getFileStorage(PrivateChatActivity.this).displayBigImage(images.get(position).bigUrlHttp,
						(ZoomImageView) pageViews.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								pageViews.get(position).getChildAt(1)
										.setVisibility(View.GONE);
							}
						});
			}
			// The page view itself is returned as the key, which is what the identity check in
			// isViewFromObject expects.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);

		}

	}
}
