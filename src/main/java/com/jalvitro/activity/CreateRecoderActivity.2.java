package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.adapter.NoteFileAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.xwidget.ToastPopup;

import app.db.RecordApi;
import app.media.BooleanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {
	private static final int IMAGE_PICKER = 2;
	private LinearLayout voteLayout;
	private TextView sendTextView;
	private RelativeLayout hintLayout;
	private String classIds;
	private ViewGroup rootGroup;
	private EditText contentEditText;
	private String studentIds;
	private TextView titleLabel;
	private String teacherIds;
	private MyListView fileList;
	private ImageButton actionButton;
	private FileListAdapter listAdapter;
	private ViewPager bigPicPager;
	private ImageItem videoItem;
	private RelativeLayout voteOptionsLayout;
	private MyEditText contentEdit;
	private RelativeLayout descLayout;
	private CheckBox alertCheckBox;
	private TextView noTimeText;
	private RelativeLayout recordLayout;
	private RelativeLayout timeLayout;
	private TextView timeText;
	private long lastClickTime;
	private ImageView audioPanelIcon;
	long elapsedTime;
	private RelativeLayout controlLayout;
	private TextView dayText;
	private NoteFileAdapter fileAdapter;
	private Timer recordTimer;
	private RelativeLayout imageLayout;
	private ImageView helpImage;
	private ImageView audioPlayIcon;
	AudioFile audioFile;
	private CheckBox anonymousCheck;
	private ViewPager expressionPager;
	private RelativeLayout audioPanelLayout;
	private RadioGroup pageIndicator;
	private ImagePagerAdapter pagerAdapter;
	private View bigPicView;
	private int animX;
	private int animY;
	private String actionType;
	private String initialAction;
	MyVideoPlayer videoPlayer;
	private String classNameValue;
	VideoFile videoFile;
	private int classIdValue;
	private long recordStartTime;
	private MyGridView imageGrid;
	private LinearLayout gatherInfoLayout;
	private Record currentRecord;
	private TextView countTextView;
	private ImageLoaderHelper imageLoaderHelper;
	private AndroidUtils appUtils;
	private ItemAdapter gridAdapter;
	private String userId;
	private boolean enableFlag = false;
	private int dayCount = 1;
	private ArrayList<ImageFile> imageFiles = new ArrayList<>();
	private String contentText = "";
	private boolean hasChanged = false;
	private final TextTipHelper tipHelper = new TextTipHelper();
	private boolean localRecord = false;
	private boolean recordingAudio = false;
	/**
	 * Collected server ids of removed videos, each followed by a comma.
	 */
	private final StringBuffer deletedMp4Ids = new StringBuffer();
	/**
	 * Server ids of removed images and audio, collected as they are deleted.
	 */
	private final ArrayList<Integer> deletedImageIds = new ArrayList<>();
	private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
	// 40, 30, 20 and 10 minutes in milliseconds
	long fortyMinutes = 2400000L;
	long thirtyMinutes = 1800000L;
	long twentyMinutes = 1200000L;
	long tenMinutes = 600000L;
	BubbleTipAnimator bubbleTip = new BubbleTipAnimator();
	private boolean canUpload = true;
	private int maxSeconds = 60;
	private boolean previewShowing = false;

	/**
	 * These static accessors are how the listener classes in this file reach the activity's
	 * private state.
	 */
	static CheckBox getAlertCheckBox(CreateRecoderActivity activity) {
		return activity.alertCheckBox;
	}

	static long getRecordStartTime(CreateRecoderActivity activity) {
		return activity.recordStartTime;
	}

	private RadioButton createRadioButton() {
		// The size and margin are fixed pixels, so the dot's physical size varies by screen
		// density, unlike createSmallRadioButton.
		ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton rb = new RadioButton(getApplicationContext());
		rb.setLayoutParams(params);
		rb.setBackgroundResource(R.drawable.bg_radiobutton);
		// Removing the button drawable leaves only the background selector to show the checked
		// state.
		rb.setButtonDrawable(null);
		return rb;
	}

	static ViewGroup getRootGroup(CreateRecoderActivity activity) {
		return activity.rootGroup;
	}

	static String getUserId(CreateRecoderActivity activity) {
		return activity.userId;
	}

	private RadioButton createSmallRadioButton() {
		// 6 dp dots with a 10 dp left margin, converted through appUtils so they scale with
		// density.
		ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(appUtils.dpToPx(this, 6.0F), appUtils.dpToPx(this, 6.0F));
		params.setMargins(appUtils.dpToPx(this, 10.0F), 0, 0, 0);
		RadioButton rb = new RadioButton(getApplicationContext());
		rb.setLayoutParams(params);
		rb.setBackgroundResource(R.drawable.bg_radiobutton1);
		rb.setButtonDrawable(null);
		return rb;
	}

	static ArrayList getDeletedAudioIds(CreateRecoderActivity activity) {
		return activity.deletedAudioIds;
	}

	static AndroidUtils getAppUtils(CreateRecoderActivity activity) {
		return activity.appUtils;
	}

	// Asks before removing the attached video; the listener gets whether it was removed
	private void showDeleteVideoDialog(BooleanListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_delete_video, null);
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				CreateRecoderActivity.getImageGrid(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity.this.videoPlayer.setVisibility(View.GONE);
				VideoFile file = CreateRecoderActivity.this.videoFile;
				// A video already on the server, shown by a non-empty mp4UrlHttp, is queued for
				// deletion by id. The list is comma-terminated, e.g. "12,34,".
				if (file != null) {
					String mp4UrlHttp = file.mp4UrlHttp;
					if (mp4UrlHttp != null && !mp4UrlHttp.equals("")) {
						CreateRecoderActivity.getDeletedMp4Ids(CreateRecoderActivity.this).append(CreateRecoderActivity.this.videoFile.mp4Id)
								.append(",");
						CreateRecoderActivity.this.videoFile.mp4UrlHttp = null;
					}
				}
				// The listener hears true before the local file is removed. The file is deleted
				// and videoFile is cleared later, on a background thread.
				listener.onResult(true);
				VideoFile current = CreateRecoderActivity.this.videoFile;
				if (current != null && current.originalUrl != null) {
					new Thread() {
						@Override
						public void run() {
							File file = new File(CreateRecoderActivity.this.videoFile.originalUrl);
							if (file.exists()) {
								file.delete();
							}
							CreateRecoderActivity activity = CreateRecoderActivity.this;
							activity.videoFile.originalUrl = null;
							activity.videoFile = null;
						}
					}.start();
				}
			}
		});
		view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				listener.onResult(false);
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// The content view is set after show(). Setting it earlier would be replaced by the
		// dialog's own layout when it is shown.
		alertDialog.getWindow().setContentView(view);
	}

	static StringBuffer getDeletedMp4Ids(CreateRecoderActivity activity) {
		return activity.deletedMp4Ids;
	}

	static FileListAdapter getListAdapter(CreateRecoderActivity activity) {
		return activity.listAdapter;
	}

	// Shrinks the big picture view towards the given point, then hides it
	private void hideBigPicView(int pivotX, int pivotY) {
		// The flag drops as soon as the shrink starts. The view stays visible and the indicator
		// stays filled until the 500 ms animation ends.
		this.previewShowing = false;
		// With ABSOLUTE pivots, pivotX and pivotY are pixel positions inside the big picture view.
		Animation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		animation.setDuration(500L);
		bigPicView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				CreateRecoderActivity.getBigPicView(CreateRecoderActivity.this).setVisibility(View.GONE);
				CreateRecoderActivity.getModeGroup(CreateRecoderActivity.this).removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	static ArrayList getDeletedImageIds(CreateRecoderActivity activity) {
		return activity.deletedImageIds;
	}

	static View getBigPicView(CreateRecoderActivity activity) {
		return activity.bigPicView;
	}

	private void openFileList() {
		// The picker is told how many files are already attached. A null list counts as 0, but
		// noteFileUrl itself must be non-null.
		ArrayList<NormalFile> selectedPicList = currentRecord.noteFileUrl.noteFileUrl;
		int size = selectedPicList == null ? 0 : selectedPicList.size();
		Intent intent = new Intent(this, FileListActivity.class);
		intent.putExtra("multiple", true);
		intent.putExtra("selected", size);
		// Request code 30 marks results coming back from the file list.
		startActivityForResult(intent, 30);
	}

	static MyEditText getContentEdit(CreateRecoderActivity activity) {
		return activity.contentEdit;
	}

	static ViewPager getBigPicPager(CreateRecoderActivity activity) {
		return activity.bigPicPager;
	}

	private void openCamera() {
		// Request code 29 marks results coming back from the camera.
		startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
	}

	static ItemAdapter getGridAdapter(CreateRecoderActivity activity) {
		return activity.gridAdapter;
	}

	static TextTipHelper getTipHelper(CreateRecoderActivity activity) {
		return activity.tipHelper;
	}

	private void openImagePicker() {
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity2.class);
		// The picker receives the count of images already chosen so it can allow only the rest of
		// the limit.
		intent.putExtra("size", imageFiles.size());
		intent.putExtra("showOriginalButton", true);

		// Add, note and update allow up to 9 items including videos. Every other action allows one
		// image and no videos. actionType must be non-null here.
		if (actionType.equals("add") || actionType.equals("note")) {
			intent.putExtra("showVideos", true);
			intent.putExtra("max", 9);
		} else if (actionType.equals("update")) {
			intent.putExtra("showVideos", true);
			intent.putExtra("max", 9);
		} else {
			intent.putExtra("max", 1);
		}
		startActivityForResult(intent, IMAGE_PICKER);
	}

	static Handler getUiHandler(CreateRecoderActivity activity) {
		return activity.uiHandler;
	}

	static String getActionType(CreateRecoderActivity activity) {
		return activity.actionType;
	}

	private void parseIntent() {
		try {
			Intent intent = getIntent();
			// what: add, update, note, information, modify_gather_information, modify_vote, forward_vote
			actionType = initialAction = intent.getStringExtra("what");
			classNameValue = intent.getStringExtra("name");
			currentRecord = (Record) intent.getSerializableExtra("record");
			// A non-empty "name" extra wins for the title. Otherwise the record's objName is used.
			if (classNameValue != null && !classNameValue.equals("")) {
				titleLabel.setText(classNameValue);
			} else if (currentRecord != null && currentRecord.objName != null) {
				titleLabel.setText(currentRecord.objName);
			}
			// A null "what" makes this switch throw. The catch below swallows it, leaving the
			// screen with only what was already set.
			switch (actionType) {
				case "add":
					// Only "add" continues past the switch after loading. Every other case fills
					// the form from the record and returns.
					loadRecordFromDb();
					break;
				case "update":
					fillFromRecord();
					return;
				// Note mode hides the time and control rows and takes its recipients from the
				// class, student and teacher id extras.
				case "note"://转发为通知
					noTimeText.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					controlLayout.setVisibility(View.GONE);

					classIds = intent.getStringExtra("classIds");
					studentIds = intent.getStringExtra("studentIds");
					teacherIds = intent.getStringExtra("teacherIds");

					fillFromRecord();
					return;
				case "modify_gather_information":// 修改采集信息
				case "information":// 添加采集信息
					// Gather-information and vote modes replace the description block and change
					// the hint of the content field.
					descLayout.setVisibility(View.GONE);
					gatherInfoLayout.setVisibility(View.VISIBLE);
					countTextView.setVisibility(View.GONE);
					contentEdit.setHint(getResources().getString(R.string.enter_title));

					classIds = intent.getStringExtra("classIds");
					fillFromRecord();
					return;
				case "modify_vote":
				case "forward_vote":
					descLayout.setVisibility(View.GONE);
					voteLayout.setVisibility(View.VISIBLE);
					voteOptionsLayout.setVisibility(View.VISIBLE);
					sendTextView.setVisibility(View.GONE);
					contentEdit.setHint(getResources().getString(R.string.enter_vote_topic));
					classIds = intent.getStringExtra("classIds");
					fillFromRecord();
					return;
				default:
					break;
			}
		} catch (Exception ignored) {
		}
	}

	static ImageButton getActionButton(CreateRecoderActivity activity) {
		return activity.actionButton;
	}

	static int getAnimX(CreateRecoderActivity activity) {
		return activity.animX;
	}

	// Fetches storage keys for the picked images, uploads the new ones and then sends their keys
	private void uploadOriginalImages(String fileNames) {
		// The request timestamp is in whole seconds, cast to int, so it follows the upload time
		// rather than the time the images were picked.
		new ImageKeyApi(this).requestImageKeys(fileNames, appUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ImageKeyApi.KeyCallback() {
			@Override
			public void onStart() {
				CreateRecoderActivity.getAudioLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity activity = CreateRecoderActivity.this;
				activity.showDialog(activity.getString(R.string.sending_wait),
						new ToastPopup.DismissCallback() {
					@Override
					public void dismiss() {
						CreateRecoderActivity.getAudioLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("responseStatus") == 0) {
						LogUtils.logInfo(getClass(), "\u83b7\u53d6\u6587\u4ef6key =" + object);
						JSONArray array = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
						// Each returned entry is matched to a picked image by file name. Only the
						// first image with that name gets the key and token because of the break,
						// so a second image with the same name keeps its old values.
						for (int i = 0; i < array.length(); i++) {
							String fileName = array.optJSONObject(i).optString("fileName");
							for (int j = 0; j < CreateRecoderActivity.getContentText(CreateRecoderActivity.this).size(); j++) {
								if (fileName.equals(((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this).get(j)).fileName)) {
									((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this).get(j)).key = array.optJSONObject(i)
											.optJSONObject("fileInfo").optString("fileName");
									((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this).get(j)).token = array.optJSONObject(i)
											.optJSONObject("fileInfo").optString("fileKey");
									break;
								}
							}
						}
						FileUploader2.getInstance().uploadImages(CreateRecoderActivity.getContentText(CreateRecoderActivity.this), new FileUploader2.OnCompleteListener() {
							@Override
							public void complete() {
								JSONArray array = new JSONArray();
								for (int i = 0; i < CreateRecoderActivity.getContentText(CreateRecoderActivity.this).size(); i++) {
									if (((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this).get(i)).isNew) {
										if (((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this).get(i)).statu
												!= 1) {
											CreateRecoderActivity.this.showDialogMessage(2,
													"\u90e8\u5206\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
											return;
										}
										try {
											JSONObject object = new JSONObject();
											object.put("fileKey",
													((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this)
													.get(i)).key);
											object.put("fileSize",
													((ImageFile) CreateRecoderActivity.getContentText(CreateRecoderActivity.this)
													.get(i)).fileSize);
											array.put(object);
										} catch (Exception ignored) {
										}
									}
								}
								// Image keys go in the second argument and the video argument is
								// empty. uploadVideo passes them the other way round.
								CreateRecoderActivity.uploadFile(CreateRecoderActivity.this, array.toString(), "");
							}
						});
						return;
					}
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5931\u8d25: " + ResponseUtil.getErrorMessage(object));
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5f02\u5e38: " + e.getMessage());
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				}
			}

			@Override
			public void onNetworkError() {
				CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this)
						.showTip(CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this),
						CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
						CreateRecoderActivity.this.getResources().getString(R.string.no_network));
			}
		});
	}

	static ImageItem getVideoItem(CreateRecoderActivity activity) {
		return activity.videoItem;
	}

	static int getAnimY(CreateRecoderActivity activity) {
		return activity.animY;
	}

	// Fetches a storage key for the picked video, uploads it and then sends its key
	private void uploadVideo(String fileName) {
		new ImageKeyApi(this).requestImageKeys(fileName, appUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ImageKeyApi.KeyCallback() {
			@Override
			public void onStart() {
				CreateRecoderActivity.getAudioLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity activity = CreateRecoderActivity.this;
				activity.showDialog(activity.getString(R.string.sending_wait),
						new ToastPopup.DismissCallback() {
					@Override
					public void dismiss() {
						CreateRecoderActivity.getAudioLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("responseStatus") == 0) {
						LogUtils.logInfo(getClass(), "\u83b7\u53d6\u6587\u4ef6key =" + object);
						JSONArray array = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
						// Only the first entry of the key array is read, so this path relies on a
						// single file name having been requested.
						CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).key = array.optJSONObject(0)
								.optJSONObject("fileInfo").optString("fileName");
						CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).token = array.optJSONObject(0)
								.optJSONObject("fileInfo").optString("fileKey");
						FileUploader2.getInstance().uploadImage(CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this), new FileUploader2.OnResultListener() {
							@Override
							public void onResult(boolean success) {
								if (success) {
									JSONArray videoArray = new JSONArray();
									try {
										JSONObject videoObject = new JSONObject();
										videoObject.put("fileKey", CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).key);
										videoObject.put("fileType", "3");
										videoObject.put("fileName", fileName);
										videoObject.put("fileSize",
												CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).videoSize);
										// The suffix is everything after the last dot, e.g.
										// "clip.mp4" gives "mp4". A name with no dot gives
										// lastIndexOf -1, so the suffix is the whole name.
										videoObject.put("fileSuffix", fileName.substring(fileName.lastIndexOf(".") + 1));
										videoArray.put(videoObject);
									} catch (Exception ignored) {
									}
									// Only a successful upload sends. A failed one shows a message
									// and sends nothing.
									CreateRecoderActivity.uploadFile(CreateRecoderActivity.this, "", videoArray.toString());
									return;
								}
								LogUtils.logInfo(getClass(), "\u4e0a\u4f20\u4e03\u725b\u5931\u8d25:");
								CreateRecoderActivity.this.showDialogMessage(2,
										"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
							}
						});
						return;
					}
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5931\u8d25: " + ResponseUtil.getErrorMessage(object));
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5f02\u5e38: " + e.getMessage());
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				}
			}

			@Override
			public void onNetworkError() {
				CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this)
						.showTip(CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this),
						CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
						CreateRecoderActivity.this.getResources().getString(R.string.no_network));
			}
		});
	}

	static ImageLoaderHelper getImageLoaderHelper(CreateRecoderActivity activity) {
		return activity.imageLoaderHelper;
	}

	static void setCanUpload(CreateRecoderActivity activity, boolean canUpload) {
		activity.canUpload = canUpload;
	}

	// Uses the locally saved copy of the record when there is one
	private void loadRecordFromDb() {
		// This needs currentRecord from the intent, because its objId and objType are the lookup
		// key.
		RecordApi recordApi = new RecordApi(getApplicationContext());
		Record record = recordApi.findRecord(userId, currentRecord.objId, currentRecord.objType);
		// When nothing is stored, the record from the intent is kept and the form is not filled.
		if (record != null) {
			localRecord = true;
			this.currentRecord = record;
			fillFromRecord();
		}
	}

	static boolean isLocalRecord(CreateRecoderActivity activity) {
		return activity.localRecord;
	}

	static void setRecordingAudio(CreateRecoderActivity activity, boolean recordingAudio) {
		activity.recordingAudio = recordingAudio;
	}

	static boolean getCanUpload(CreateRecoderActivity activity) {
		return activity.canUpload;
	}

	static void setClassIdValue(CreateRecoderActivity activity, int classIdValue) {
		activity.classIdValue = classIdValue;
	}

	private void refreshImageGrid() {
		// The add tile stays visible while fewer than 9 files are attached and hides at 9 or more.
		if (currentRecord.noteFileUrl.noteFileUrl.size() < 9) {
			imageGrid.setVisibility(View.VISIBLE);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		// The adapter is created once. Later calls only swap in the current file list.
		if (fileAdapter == null) {
			fileAdapter = new NoteFileAdapter(this,
					currentRecord.noteFileUrl.noteFileUrl, currentRecord.noteID);
			fileList.setAdapter(fileAdapter);
		} else {
			fileAdapter.setFiles(currentRecord.noteFileUrl.noteFileUrl);
		}
	}
}
