package com.jalvitro.activity;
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
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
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
import app.db.PrivateChatDraftStore;
import constants.PermissionConstants;
import constants.StorageUtil;
import constants.TempFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Private chat screen for one student. It manages the text, voice, emoji and attachment input
 * modes, sends picked photos, camera shots, recorded videos and files, keeps unsent text as a
 * draft, and shows a full-screen image preview.
 */
public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {
	private Student student;
	private String schoolId;
	private String accessToken;
	private com.jalvitro.utils.AndroidUtils deviceInfoHelper = new com.jalvitro.utils.AndroidUtils();
	private TextView audioHintText,downloadOriginalText,timeText;
	private ImageView voiceButton;

	private ImageView expressionButton;
	private ImageView addButton;
	ImageView imageView;

	private EditText inputEdit;
	private Button sendButton;
	private RelativeLayout emojiPanel;

	private LinearLayout attachmentLayout;
	private View animTarget;

	private ViewPager emojiPager2;
	private RadioGroup bigPicIndicator;
	private FacePagerAdapter emojiPagerAdapter;

	private ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();

	private int currentAudioIndex,currentVideoIndex;
	private int currentBigPicIndex;
	private int popupY,pageNumber;

	private VideoFile pendingVideo;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch-down position is stored before normal dispatch. These fields therefore hold
		// the last press point even when a child view consumes the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pageNumber = (int) ev.getX();
			popupY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2: album, 3: camera, 29: recorded video, 30: picked file
		switch (requestCode) {
			// With "isVideo" set, only the single video item is sent. Otherwise every returned
			// path is queued into imageFiles first and then sent with one call.
			case 2:
				if (data != null) {
					boolean original = data.getBooleanExtra("original", false);
					boolean isVideo = data.getBooleanExtra("isVideo", false);
					if (isVideo){
						ImageItem video = (ImageItem) data.getSerializableExtra("video");
						if(video!=null)
							sendNewMessage("",null,false,video);
					}else{
						ArrayList<String> photoFiles = data.getStringArrayListExtra("files");
						if(photoFiles!=null&&photoFiles.size()>0){
							for (int i = 0; i < photoFiles.size(); i++) {
								ImageFile item = new ImageFile();
								item.imgId = 0;
								item.smallUrlHttp = "";
								item.bigUrlHttp = "";
								item.isNew = true;
								item.originalUrl = photoFiles.get(i);
								if(original)
									item.fileName = item.originalUrl.substring(item.originalUrl.lastIndexOf("/")+1);
								imageFiles.add(item);
							}
							sendNewMessage("",null,original,null);
						}
					}

				}
				break;
			case 3:
				// -1 is Activity.RESULT_OK. A camera shot is only accepted while fewer than 9
				// images are queued. No Intent data is read, because the shot is looked up by the
				// name in TempFileHolder inside the "temporary" storage directory.
				if(imageFiles.size()<9&&resultCode==-1){
					if(!TempFileHolder.fileName.equals("")){
						String fileDir = StorageUtil.getDirectory(this, "temporary");
						// A cancelled or failed capture leaves no file, so nothing is queued or
						// sent.
						if(new File(fileDir+TempFileHolder.fileName).exists()){
							ImageFile item = new ImageFile();
							item.imgId = 0;
							item.smallUrlHttp = "";
							item.bigUrlHttp = "";
							item.isNew = true;
							item.originalUrl = fileDir+TempFileHolder.fileName;
							imageFiles.add(item);
							sendNewMessage("",null,false,null);
						}

					}
				}
				break;
			case 29:
				if (data != null) {
					String videoPath = data.getStringExtra("video-path");
					if(videoPath!=null&&!videoPath.equals("")){
						// The recorded video goes into pendingVideo before the call; the call
						// itself carries no video argument.
						pendingVideo = new VideoFile();
						pendingVideo.mp4Id = 0;
						pendingVideo.mp4UrlHttp = "";
						pendingVideo.originalUrl = videoPath;
						sendNewMessage("",null,false,null);
					}
				}
				break;
			case 30:
				if (data != null) {
					NormalFile file = (NormalFile) data.getSerializableExtra("file");
					if(file!=null){
						sendNewMessage("",file,false,null);
					}
				}
				break;
		}
		// Reached for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		// Back closes one layer per press, in this order: image preview (shrinking toward its
		// start point), full-screen video, emoji panel, attachment panel. Only when none is open
		// does it save a draft and leave.
		if(animTarget!=null&&animTarget.getVisibility() == View.VISIBLE&&isRecording2){
			hidePopupAnimated(currentAudioIndex,currentVideoIndex);
		}else{
			if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL){
				PlayerHolder.getInstance().getCurrentPlayer().exitFullScreen(this);
			}
			else{
				if(emojiPanel.getVisibility()==View.VISIBLE){
					emojiPanel.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
				}else{
					if(attachmentLayout.getVisibility()==View.VISIBLE){
						attachmentLayout.setVisibility(View.GONE);
					}else{
						// Whitespace-only input is not saved; the draft holds the trimmed text.
						if(inputEdit.getText().toString().trim().length()>0){
							PrivateChat tempChat = new PrivateChat();
							tempChat.classId = student.classId;
							tempChat.studentId = student.studentId;
							tempChat.noteText = inputEdit.getText().toString().trim();
							PrivateChatDraftStore draftStore = new PrivateChatDraftStore(getApplicationContext());
							draftStore.saveDraft(schoolId,tempChat,null,null,null);
						}
						super.onBackPressed();
					}
				}
			}
		}
	}
	private boolean isRecording2 = false;
	private String draftText = "";
	private String draftText2 = "";
	/**
	 * oldX/oldY are absolute pixel pivots for the 500 ms grow-from-zero animation and are kept for
	 * the shrink on back. index must be a valid position in items; an empty list or out-of-range
	 * index throws at items.get(index).
	 */
	public void openImagePreview(int oldX,int oldY,ArrayList<ImageFile> items,int index) {

		currentAudioIndex = oldX;
		currentVideoIndex = oldY;
		// While this is true and the preview is visible, Back closes the preview instead of the
		// screen.
		isRecording2 = true;
		animTarget = findViewById(R.id.rl_browse_bigpic);
		emojiPager2 = (ViewPager)findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup)findViewById(R.id.radioGroup);
		downloadOriginalText = (TextView)findViewById(R.id.tv_download_original);

		List<FrameLayout> layoutList = new ArrayList<FrameLayout>();
		ScaleAnimation scaleAnim = new ScaleAnimation(
				0f, 1f,
				0f, 1f,
				Animation.ABSOLUTE, oldX,
				Animation.ABSOLUTE, oldY);
		scaleAnim.setDuration(500);
		animTarget.startAnimation(scaleAnim);
		animTarget.setVisibility(View.VISIBLE);
		for (int i = 0; i < items.size(); i++) {
			bigPicIndicator.addView(createSmallDot());
			layoutList.add(createPicCell(oldX,oldY));
		}
		downloadOriginalText.setOnClickListener(new DownloadOriginalClickListener(this,items,layoutList));
		emojiPagerAdapter = new FacePagerAdapter(items,layoutList);
		emojiPager2.setAdapter(emojiPagerAdapter);
		emojiPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton)getEmojiTabGroup(PrivateChatActivity.this).getChildAt(arg0)).setChecked(true);
				((ZoomImageView)((FrameLayout)layoutList.get(arg0)).getChildAt(0)).updateMatrix();
				setForwardText(PrivateChatActivity.this, items.get(arg0).bigUrlHttp);
				setCopiedText(PrivateChatActivity.this, items.get(arg0).originalImageUrl);
				setReplyCount(PrivateChatActivity.this, arg0);
				// A cell whose image view (child 0) is tagged "show" hides its overlay (child 1);
				// any other tag shows it.
				if(((FrameLayout)layoutList.get(arg0)).getChildAt(0).getTag().equals("show")){
					((FrameLayout)layoutList.get(arg0)).getChildAt(1).setVisibility(View.GONE);
				}else{
					((FrameLayout)layoutList.get(arg0)).getChildAt(1).setVisibility(View.VISIBLE);
				}
				if(items.get(arg0).originalImageUrl!=null&&!items.get(arg0).originalImageUrl.equals("")){
					// File name is the text after the last "/", e.g. "img/2/p1.jpg" gives
					// "p1.jpg". If that file already exists in the "oimage" directory, the
					// download label is hidden. Otherwise it shows the in-progress text while
					// isDownload is set, and the download prompt when it is not.
					String fileName = items.get(arg0).originalImageUrl.substring(items.get(arg0).originalImageUrl.lastIndexOf("/")+1,items.get(arg0).originalImageUrl.length());
					String fileDir = StorageUtil.getDirectory(getApplicationContext(), "oimage");
					File file =new File(fileDir+fileName);
					if(file.exists()){
						getTitleText(PrivateChatActivity.this).setVisibility(View.GONE);
					}else{
						getTitleText(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						if(items.get(arg0).isDownload)
							getTitleText(PrivateChatActivity.this).setText("正在下载..");
						else
							getTitleText(PrivateChatActivity.this).setText("下载原图");
					}
				}else{
					getTitleText(PrivateChatActivity.this).setVisibility(View.GONE);
				}

			}

		});
		// onPageSelected does not fire when index is already the current item (for example 0 on a
		// fresh adapter). The per-page setup below repeats the listener's work for the starting
		// page.
		emojiPager2.setCurrentItem(index);
		if(bigPicIndicator!=null&&bigPicIndicator.getChildAt(index)!=null){
			((RadioButton)bigPicIndicator.getChildAt(index)).setChecked(true);
		}
		draftText = items.get(index).bigUrlHttp;
		draftText2 = items.get(index).originalImageUrl;
		currentBigPicIndex = index;
		if(((FrameLayout)layoutList.get(index)).getChildAt(0).getTag().equals("show")){
			((FrameLayout)layoutList.get(index)).getChildAt(1).setVisibility(View.GONE);
		}else{
			((FrameLayout)layoutList.get(index)).getChildAt(1).setVisibility(View.VISIBLE);
		}
		if(items.get(index).originalImageUrl!=null&&!items.get(index).originalImageUrl.equals("")){
			String fileName = items.get(index).originalImageUrl.substring(items.get(index).originalImageUrl.lastIndexOf("/")+1,items.get(index).originalImageUrl.length());
			String fileDir = StorageUtil.getDirectory(getApplicationContext(), "oimage");
			File file =new File(fileDir+fileName);
			if(file.exists()){
				downloadOriginalText.setVisibility(View.GONE);
			}else{
				downloadOriginalText.setVisibility(View.VISIBLE);
				if(items.get(index).isDownload)
					downloadOriginalText.setText("正在下载..");
				else
					downloadOriginalText.setText("下载原图");
			}
		}else{
			downloadOriginalText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				// Same draft rule as Back: only non-blank, trimmed text is stored before
				// finishing.
				if(inputEdit.getText().toString().trim().length()>0){
					PrivateChat tempChat = new PrivateChat();
					tempChat.classId = student.classId;
					tempChat.studentId = student.studentId;
					tempChat.noteText = inputEdit.getText().toString().trim();
					PrivateChatDraftStore draftStore = new PrivateChatDraftStore(getApplicationContext());
					draftStore.saveDraft(schoolId,tempChat,null,null,null);
				}

				finish();
				break;

			case R.id.tv_parent_number:
				// With no parent number, the tap does nothing.
				if(student.parentNumber != null){
					 showCallParentDialog(student.parentNumber);
				}
				break;
			case R.id.iv_chat_expresion:
				if(emojiPanel.getVisibility()==View.VISIBLE){
					emojiPanel.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					// Hiding the emoji panel returns to typing; the keyboard is shown 10 ms later
					// from the handler, not inline.
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDisplayUtil(PrivateChatActivity.this).showKeyboard(PrivateChatActivity.this);
						}
					}, 10);
				}else{
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
					// Voice mode is swapped back to the text field first. The send button replaces
					// the add button only when text is already present, and the cursor moves to
					// the end.
					if(audioHintText.getVisibility()==View.VISIBLE){
						voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
						audioHintText.setVisibility(View.GONE);
						inputEdit.setVisibility(View.VISIBLE);
						inputEdit.requestFocus();
						inputEdit.setFocusable(true);
						inputEdit.setFocusableInTouchMode(true);
						if(inputEdit.getText().toString().length()>0){
							sendButton.setVisibility(View.VISIBLE);
							addButton.setVisibility(View.GONE);
							inputEdit.setSelection(inputEdit.getText().toString().length());
						}
					}else{
						if(attachmentLayout.getVisibility()==View.VISIBLE){
							attachmentLayout.setVisibility(View.GONE);
							inputEdit.requestFocus();
							inputEdit.setFocusable(true);
							inputEdit.setFocusableInTouchMode(true);
						} else{
							deviceInfoHelper.hideKeyboard(this);
						}
					}
					// The panel is shown and its pager built 200 ms after the keyboard-hide or
					// panel-close above.
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getInputBar(PrivateChatActivity.this).setVisibility(View.VISIBLE);
							getPager(PrivateChatActivity.this).setAdapter(new ExpressionPagerAdapter(PrivateChatActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
								@Override
								public void onExpressionSelected(String tag) {
									getMessageInput(PrivateChatActivity.this).append(tag);
								}

								@Override
								public void onDeleteClicked() {
									String text = getMessageInput(PrivateChatActivity.this).getText().toString();
									if (text.endsWith("]")) {
										int tagStart = text.lastIndexOf("[");
										// a trailing emoji tag is removed whole, anything else one character at a time
										if(tagStart>=0&&PhoneFormatter.isEmojiTag(text.substring(tagStart,text.length()))) {
											// e.g. "hi[smile]" becomes "hi" when the tag is
											// recognised. "hi]" with no "[" has tagStart -1 and
											// loses only the "]".
											text = text.substring(0, tagStart);
										}else{
											text = text.substring(0, text.length()-1);
										}
									}else if(text.length()>0){
										text = text.substring(0, text.length()-1);
									}
									getMessageInput(PrivateChatActivity.this).setText(text);
									getMessageInput(PrivateChatActivity.this).setSelection(text.length());
								}
							}));
							String[] texts = (new EmojiList()).emojis;
							// one indicator dot per page of 20 emojis
							int count = texts.length%20>0?(texts.length/20+1):texts.length/20;
							// Ceiling division, e.g. 45 emojis give 45/20+1 = 3 dots and 40 give
							// exactly 2. Old dots are removed first so reopening the panel does
							// not pile them up.
							getInputModeGroup(PrivateChatActivity.this).removeAllViews();
							for (int i = 0; i < count; i++) {
								getInputModeGroup(PrivateChatActivity.this).addView(getModeRadio(PrivateChatActivity.this));
							}
							getPager(PrivateChatActivity.this).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageSelected(int pos) {
									((RadioButton) getInputModeGroup(PrivateChatActivity.this).getChildAt(pos)).setChecked(true);
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}
							});
							// The null checks cover a list with no emojis, where no dot exists.
							if(getInputModeGroup(PrivateChatActivity.this)!=null&&getInputModeGroup(PrivateChatActivity.this).getChildAt(0)!=null){
								((RadioButton) getInputModeGroup(PrivateChatActivity.this).getChildAt(0)).setChecked(true);
							}
						}
					}, 200);
				}
				break;
			case R.id.iv_chat_add:
				if(attachmentLayout.getVisibility()==View.VISIBLE){
					attachmentLayout.setVisibility(View.GONE);
					inputEdit.requestFocus();
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					// Closing the attachment panel returns focus to the text field and shows the
					// keyboard 10 ms later.
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDisplayUtil(PrivateChatActivity.this).showKeyboard(PrivateChatActivity.this);
						}
					}, 10);
				} else{
					if(audioHintText.getVisibility()==View.VISIBLE){
						voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
						audioHintText.setVisibility(View.GONE);
						inputEdit.setVisibility(View.VISIBLE);
					}else{
						if(emojiPanel.getVisibility()==View.VISIBLE){
							expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
							emojiPanel.setVisibility(View.GONE);
						} else{
							deviceInfoHelper.hideKeyboard(this);
						}
					}
					// The attachment panel appears 100 ms after the keyboard-hide or panel switch
					// above, and the input field gives up focus right away.
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getBottomPanel(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						}
					}, 100);
					inputEdit.clearFocus();
				}
				break;
			case R.id.iv_chat_voice:
				if(audioHintText.getVisibility()==View.VISIBLE){
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHintText.setVisibility(View.GONE);
					inputEdit.setVisibility(View.VISIBLE);
					inputEdit.requestFocus();
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					deviceInfoHelper.showKeyboard(this);
					if(inputEdit.getText().toString().length()>0){
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						inputEdit.setSelection(inputEdit.getText().toString().length());
					}
				}else{
					// From Android 13 (TIRAMISU) the media-read permission replaces the storage
					// read/write pair. Request code 31 is used for voice recording.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
						requestPermissions(new String[]{PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_MEDIA_IMAGES}, 31, getResources().getString(R.string.permission_record));
					}else{
						requestPermissions(new String[]{PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 31, getResources().getString(R.string.permission_record));
					}
				}
				break;
			case R.id.btn_send_message:
				String content = inputEdit.getText().toString().trim();
				// Blank or whitespace-only input is rejected with a toast; otherwise the trimmed
				// text is sent.
				if (content.equals("")) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit));
				}else{
					sendNewMessage(content,null,false,null);
				}
				break;
			case R.id.tv_chat_file:
				openFileList();
				break;
			case R.id.tv_chat_pic:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					// Request code 2 is the same code the album result arrives with in
					// onActivityResult.
					requestPermissions(new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 2, getResources().getString(R.string.permission_album));
				}else{
					requestPermissions(new String[]{PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 2, getResources().getString(R.string.permission_album));
				}
				break;
			case R.id.tv_chat_camera:
				// Request code 3 matches the camera result case.
				requestPermissions(new String[]{PermissionConstants.CAMERA}, 3, getResources().getString(R.string.permission_camera));
				break;
			case R.id.tv_chat_video:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					// If all three permissions are already held, the camera opens directly;
					// otherwise they are requested under code 29, the same code as the
					// recorded-video result. On Android 13+ video-read permission is checked, and
					// on older versions write permission.
					if(PermissionUtils.hasPermission(this, PermissionConstants.CAMERA)&&
							PermissionUtils.hasPermission(this, PermissionConstants.RECORD_AUDIO)&&
							PermissionUtils.hasPermission(this, PermissionConstants.READ_MEDIA_VIDEO)){
						openCamera();
					}else{
						requestPermissions(new String[]{PermissionConstants.CAMERA, PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_MEDIA_VIDEO}, 29, getResources().getString(R.string.permission_camera));
					}
				}else{
					if(PermissionUtils.hasPermission(this, PermissionConstants.CAMERA)&&
							PermissionUtils.hasPermission(this, PermissionConstants.RECORD_AUDIO)&&
							PermissionUtils.hasPermission(this, PermissionConstants.WRITE_EXTERNAL_STORAGE)){
						openCamera();
					}else{
						requestPermissions(new String[]{PermissionConstants.CAMERA, PermissionConstants.RECORD_AUDIO, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 29, getResources().getString(R.string.permission_camera));
					}
				}
				break;
			default:
				break;
		}

	}

}
