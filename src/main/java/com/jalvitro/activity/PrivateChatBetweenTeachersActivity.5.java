package com.jalvitro.activity;

import static constants.PermissionConstants.RECORD_AUDIO;
import static constants.PermissionConstants.CAMERA;
import static constants.PermissionConstants.READ_MEDIA_IMAGES;
import static constants.PermissionConstants.READ_EXTERNAL_STORAGE;
import static constants.PermissionConstants.READ_MEDIA_VIDEO;
import static constants.PermissionConstants.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PermissionUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;

import app.db.TeacherChatDraftStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {

	private int maxRecordSeconds = 60;

	private int touchX;
	private int touchY;
	private String reportUserName;
	private Button sendButton;
	private EditText messageInput;
	private RadioGroup emojiTabGroup;
	private ViewPager bigPicPager;
	private RelativeLayout expressionLayout;
	private ImageView voiceButton, expressionButton, addButton, inputTypeIcon;
	private TextView audioHoldText, downloadOriginalView;


	private LinearLayout addPanelLayout;

	private final AndroidUtils displayUtils = new AndroidUtils();

	private int chatType;
	private VideoFile selectedVideo;

	private ArrayList<ImageFile> selectedImages = new ArrayList<>();
	private String userId;
	private RadioGroup dotGroup;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the touch position is recorded only on ACTION_DOWN. Every event is still passed on to
		// the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 3:
				// at 9 selected images a new camera result is ignored.
				if (selectedImages.size() >= 9) {
					break;
				}
				// an empty temp file name or a missing temp file means no photo was captured, so
				// nothing is sent.
				if (resultCode == RESULT_OK && !constants.TempFileHolder.fileName.equals("")) {
					File tempFile = new File(constants.StorageUtil.getDirectory(this, "temporary") + constants.TempFileHolder.fileName);
					if (!tempFile.exists()) {
						break;
					}
					ImageFile imageFile = new ImageFile();
					imageFile.imgId = 0;
					imageFile.smallUrlHttp = "";
					imageFile.bigUrlHttp = "";
					imageFile.isNew = true;
					imageFile.originalUrl = constants.StorageUtil.getDirectory(this, "temporary") + constants.TempFileHolder.fileName;
					selectedImages.add(imageFile);

					// a captured photo is sent at once, with no text, file or video item.
					sendMessage("", null, false, null);
				}
				break;
			case 2:
				if (data != null) {
					boolean isVideo = data.getBooleanExtra("isVideo", false);
					if (isVideo) {
						ImageItem item = (ImageItem) data.getSerializableExtra("video");
						if (item != null) {
							sendMessage("", null, false, item);
						}
					} else {
						boolean original = data.getBooleanExtra("original", false);
						ArrayList<String> original_files = data.getStringArrayListExtra("files");
						if (original_files != null && original_files.size() > 0) {
							for (int i = 0; i < original_files.size(); i++) {
								ImageFile imageFile = new ImageFile();
								imageFile.imgId = 0;
								imageFile.smallUrlHttp = "";
								imageFile.bigUrlHttp = "";
								imageFile.isNew = true;
								String url = original_files.get(i);
								imageFile.originalUrl = url;
								// the file name is recorded only for originals, taken as the last
								// path segment, e.g. "/x/y/img.png" gives "img.png".
								if (original) {
									String name = url.substring(url.lastIndexOf("/") + 1);
									imageFile.fileName = name;
								}
								selectedImages.add(imageFile);
							}
							sendMessage("", null, original, null);
						}
					}
				}
				break;
			case 29: // video
				if (data != null) {
					String videoPath = data.getStringExtra("video-path");
					// a null or empty path means no recording came back.
					if (videoPath != null && !videoPath.equals("")) {
						selectedVideo = new VideoFile();
						selectedVideo.mp4Id = 0;
						selectedVideo.mp4UrlHttp = "";
						selectedVideo.originalUrl = videoPath;
						sendMessage("", null, false, null);
					}
				}
				break;

			case 30: // file select
				if (data != null) {
					NormalFile file = (NormalFile) data.getSerializableExtra("file");
					if (file != null) {
						sendMessage("", file, false, null);
					}
				}
				break;
		}
		// super runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public void onBackPressed() {
		// back closes one layer per press, in this order: image viewer, full-screen player, emoji
		// panel, add panel. Only then is the draft saved and the activity left.
		if(popupView != null && popupView.getVisibility() == View.VISIBLE && animating){
			collapseAnimation(pivotX, pivotY);
			return;
		}


		if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
			PlayerHolder.getInstance().getCurrentPlayer().exitFullScreen(this);
			return;
		}

		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
			expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
			return;
		}

		if (addPanelLayout.getVisibility() == View.VISIBLE) {
			addPanelLayout.setVisibility(View.GONE);
			return;
		}

		// only non-blank input is saved as a draft, and it is saved trimmed. Whitespace-only text
		// leaves any earlier draft untouched.
		if(messageInput.getText().toString().trim().length() >0){
			new TeacherChatDraftStore(getApplicationContext()).saveDraft(userId, chatType, messageInput.getText().toString().trim());
		}
		markRepliesRead();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// same draft-and-read handling as the final back step, but open panels are not closed
			// first.
			case R.id.rl_back:
				if(messageInput.getText().toString().trim().length() >0){
					new TeacherChatDraftStore(getApplicationContext()).saveDraft(userId, chatType, messageInput.getText().toString().trim());
				}
				markRepliesRead();
				finish();
				break;

			case R.id.btn_send_message:
				String message = messageInput.getText().toString().trim();
				// blank or whitespace-only text is not sent; a toast asks for input instead.
				if (message.equals("")) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit));

					return;
				}
				sendMessage(message, null, false, null);
				break;
			case R.id.iv_chat_add: {
				if (addPanelLayout.getVisibility() == View.VISIBLE) {
					addPanelLayout.setVisibility(View.GONE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					// the keyboard is shown after a 10 ms delay, once the input has regained
					// focus.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDpConverter(PrivateChatBetweenTeachersActivity.this).showKeyboard(PrivateChatBetweenTeachersActivity.this);
						}
					}, 10);
					return;
				}
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
				} else if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					expressionLayout.setVisibility(View.GONE);
				} else {
					displayUtils.hideKeyboard(this);
				}
				// the extra panel is shown 100 ms later, after the keyboard or emoji panel has
				// been hidden above.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getExtraPanel(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
					}
				}, 100);
				messageInput.clearFocus();

			}
			break;

			case R.id.iv_chat_expresion: {
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionLayout.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDpConverter(PrivateChatBetweenTeachersActivity.this).showKeyboard(PrivateChatBetweenTeachersActivity.this);
						}
					}, 10);
					return;
				}
				expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					if (messageInput.getText().toString().length() > 0) {
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						messageInput.setSelection(messageInput.getText().toString().length());
					}
				} else if (addPanelLayout.getVisibility() == View.VISIBLE) {
					addPanelLayout.setVisibility(View.GONE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
				} else {
					displayUtils.hideKeyboard(this);
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getContentLayout(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
						// a new adapter and new page dots are built each time the emoji panel
						// opens.
						getViewPager(PrivateChatBetweenTeachersActivity.this).setAdapter(new ExpressionPagerAdapter(PrivateChatBetweenTeachersActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
							@Override
							public void onExpressionSelected(String expressionCode) {
								getMessageInput(PrivateChatBetweenTeachersActivity.this).append(expressionCode);
							}

							@Override
							public void onDeleteClicked() {
								String preText = getMessageInput(PrivateChatBetweenTeachersActivity.this).getText().toString();

								// a trailing expression code like "[xx]" is removed as a whole
								if (preText.endsWith("]")) {
									int start = preText.lastIndexOf("[");
									if (start >= 0 && PhoneFormatter.isEmojiTag(preText.substring(start, preText.length()))) {
										preText = preText.substring(0, start);
									} else {
										preText = preText.substring(0, preText.length() - 1);
									}
								} else if (preText.length() > 0) {
									preText = preText.substring(0, preText.length() - 1);
								}
								getMessageInput(PrivateChatBetweenTeachersActivity.this).setText(preText);
								getMessageInput(PrivateChatBetweenTeachersActivity.this).setSelection(preText.length());
							}
						}));

						// 20 expressions per page
						String[] expressionKeys = new EmojiList().emojis;
						// page count rounds up, e.g. 45 keys give 45 / 20 = 2 full pages plus 5
						// left over, so 3 pages.
						int size = expressionKeys.length % 20;
						int pageCount = expressionKeys.length / 20;
						if (size > 0) {
							pageCount += 1;
						}
						// old dots are removed first so reopening the panel does not add
						// duplicates.
						getDotGroup(PrivateChatBetweenTeachersActivity.this).removeAllViews();
						for (int i = 0; i < pageCount; i++) {
							RadioButton dot = createEmojiDot(PrivateChatBetweenTeachersActivity.this);
							getDotGroup(PrivateChatBetweenTeachersActivity.this).addView(dot);
						}
						getViewPager(PrivateChatBetweenTeachersActivity.this).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageSelected(int arg0) {
								((RadioButton) getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(arg0)).setChecked(true);
							}
						});
						// guards against a key list with no pages, which leaves no dot to check.
						if (getDotGroup(PrivateChatBetweenTeachersActivity.this) != null && getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(0) != null) {
							((RadioButton) getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(0)).setChecked(true);
						}

					}
				}, 200);
			}
			break;
			case R.id.iv_chat_voice:
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					displayUtils.showKeyboard(this);
					if (messageInput.getText().toString().length() > 0) {
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						messageInput.setSelection(messageInput.getText().toString().length());
					}
					break;
				}
				// from API 33 the media permission READ_MEDIA_IMAGES is requested instead of the storage
				// permissions.
				if (Build.VERSION.SDK_INT >= 33) {
					requestPermissions(new String[]{RECORD_AUDIO, READ_MEDIA_IMAGES},
							31,
							getResources().getString(R.string.permission_record));
				} else {
					requestPermissions(new String[]{RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
							31,
							getResources().getString(R.string.permission_record));
				}
				break;
			case R.id.tv_chat_camera:
				// request code 3 equals the onActivityResult case that reads the captured photo.
				// Likewise 2 is the album, 29 the video and 30 the file; keep these numbers in
				// step.
				requestPermissions(new String[]{CAMERA},
						3,
						getResources().getString(R.string.permission_camera));
				break;
			case R.id.tv_chat_pic:
				if (Build.VERSION.SDK_INT >= 33) {
					requestPermissions(new String[]{READ_MEDIA_IMAGES},
							2,
							getResources().getString(R.string.permission_album));
				} else {
					requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
							2,
							getResources().getString(R.string.permission_album));
				}
				break;

			case R.id.tv_chat_video:
				if (Build.VERSION.SDK_INT >= 33) {
					// the camera opens directly only when every needed permission is already held;
					// otherwise they are requested under code 29. From API 33 READ_MEDIA_VIDEO replaces
					// WRITE_EXTERNAL_STORAGE.
					if (!PermissionUtils.hasPermission(this,CAMERA) ||
							!PermissionUtils.hasPermission(this,RECORD_AUDIO)||
							!PermissionUtils.hasPermission(PrivateChatBetweenTeachersActivity.this,READ_MEDIA_VIDEO)){
						requestPermissions(new String[]{CAMERA, RECORD_AUDIO, READ_MEDIA_VIDEO},
								29,
								getResources().getString(R.string.permission_camera));
					}
					else {
						openCamera();
					}

				} else {
					if (!PermissionUtils.hasPermission(this,CAMERA) ||
							!PermissionUtils.hasPermission(this,RECORD_AUDIO)
							|| !PermissionUtils.hasPermission(PrivateChatBetweenTeachersActivity.this,WRITE_EXTERNAL_STORAGE) ) {
						requestPermissions(new String[]{CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE},
								29,
								getResources().getString(R.string.permission_camera));
					}else {
						openCamera();
					}
				}


				break;
			case R.id.tv_chat_file:
				openFileList();
				break;
		}
	}

	private int pivotY, pivotX;
	private View popupView;
	private int currentPosition;
	private String currentBigUrl = "";
	private String currentOriginalUrl = "";
	private EmojiPagerAdapter photoPagerAdapter;
	private boolean animating = false;

	public void showBigPicture(int x1, int y1, final ArrayList<ImageFile> fileList, int clickPosition){
		this.pivotX = x1;
		this.pivotY = y1;
		// back press collapses this viewer only while this flag is true and the popup is visible.
		animating = true;
		final List<FrameLayout> photoViewList = new ArrayList<>();
		popupView = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = findViewById(R.id.viewPager);
		emojiTabGroup = findViewById(R.id.radioGroup);
		downloadOriginalView = findViewById(R.id.tv_download_original);
		// scales from 0 to full size around the tapped point in absolute pixels over 500 ms. The
		// same pivot is kept in pivotX/pivotY so back can collapse toward it.
		Animation resizeAnimation= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, x1, Animation.ABSOLUTE, y1);
		resizeAnimation.setDuration(500);
		popupView.startAnimation(resizeAnimation);
		popupView.setVisibility(View.VISIBLE);


		// one indicator dot and one page view per file, so dot index, page index and fileList
		// index stay aligned.
		for (int i = 0; i < fileList.size(); i++) {
			emojiTabGroup.addView(createIndicatorDot());
			photoViewList.add(createBigPicItem(x1, y1));
		}
		downloadOriginalView.setOnClickListener(new OriginalImageClickListener(this, fileList,photoViewList));
		photoPagerAdapter = new EmojiPagerAdapter(fileList, photoViewList);
		bigPicPager.setAdapter(photoPagerAdapter);
		bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) getEmojiTabGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(arg0)).setChecked(true);
				((ZoomImageView) ((FrameLayout) photoViewList.get(arg0)).getChildAt(0)).updateMatrix();
				setCurrentBigUrl(PrivateChatBetweenTeachersActivity.this,fileList.get(arg0).bigUrlHttp);
				setCurrentOriginalUrl(PrivateChatBetweenTeachersActivity.this,fileList.get(arg0).originalImageUrl);
				setCurrentPosition(PrivateChatBetweenTeachersActivity.this,arg0);
				// child 0 of each page is the ZoomImageView and child 1 is an overlay. The overlay
				// is hidden once child 0 is tagged "show".
				if (((FrameLayout) photoViewList.get(arg0)).getChildAt(0).getTag().equals("show")) {
					((FrameLayout) photoViewList.get(arg0)).getChildAt(1).setVisibility(View.GONE);
				} else {
					((FrameLayout) photoViewList.get(arg0)).getChildAt(1).setVisibility(View.VISIBLE);
				}
				// the cached original is looked up by the last path segment, e.g. ".../abc/p1.jpg"
				// gives "p1.jpg" in the "oimage" dir. If it is cached the download label is
				// hidden; otherwise it shows "downloading" or "download original" depending on
				// isDownload.
				if (fileList.get(arg0).originalImageUrl != null && !fileList.get(arg0).originalImageUrl.equals("")) {
					String url = fileList.get(arg0).originalImageUrl;
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
					File fileCache = new File(constants.StorageUtil.getDirectory(getApplicationContext(), "oimage") + fileName);
					if (fileCache.exists()) {
						getHintText(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
					} else {
						getHintText(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
						if (fileList.get(arg0).isDownload) {
							getHintText(PrivateChatBetweenTeachersActivity.this).setText("正在下载..");
						} else {
							getHintText(PrivateChatBetweenTeachersActivity.this).setText("下载原图");
						}
					}
				} else {
					getHintText(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// onPageSelected is not called when clickPosition is already the current page (0 on a
		// fresh adapter), so the dot, current URLs, overlay and download label are set here
		// directly, mirroring the listener. clickPosition must be a valid index into fileList; an
		// empty list throws below.
		bigPicPager.setCurrentItem(clickPosition);

		if(emojiTabGroup != null && emojiTabGroup.getChildAt(clickPosition) !=null)
		((RadioButton) emojiTabGroup.getChildAt(clickPosition)).setChecked(true);
		currentBigUrl = fileList.get(clickPosition).bigUrlHttp;
		currentOriginalUrl = fileList.get(clickPosition).originalImageUrl;
		currentPosition = clickPosition;
		if (((FrameLayout) photoViewList.get(clickPosition)).getChildAt(0).getTag().equals("show")) {
			((FrameLayout) photoViewList.get(clickPosition)).getChildAt(1).setVisibility(View.GONE);
		} else {
			((FrameLayout) photoViewList.get(clickPosition)).getChildAt(1).setVisibility(View.VISIBLE);
		}

		if (fileList.get(clickPosition).originalImageUrl != null && !fileList.get(clickPosition).originalImageUrl.equals("")) {
			String url =fileList.get(clickPosition).originalImageUrl;
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			File fileCache = new File(constants.StorageUtil.getDirectory(getApplicationContext(), "oimage") + fileName);
			if (fileCache.exists()) {
				downloadOriginalView.setVisibility(View.GONE);
			} else {
				downloadOriginalView.setVisibility(View.VISIBLE);
				if (fileList.get(clickPosition).isDownload) {
					downloadOriginalView.setText("正在下载..");
				} else {
					downloadOriginalView.setText("下载原图");
				}
			}
		} else {
			downloadOriginalView.setVisibility(View.GONE);
		}
	}
}
