/*
 * Lets the signed-in user edit their name, email, school and round avatar, then send only the
 * changed values to the server. Setup fills the fields from the launch intent and the local user
 * record, and registers three launchers: camera and album both hand an image URI to startCrop, and
 * the crop result goes to saveHeaderBitmap. That method writes a per-user cache file and sets
 * headerChanged. Saving compares each field with the values loaded at start, blanks the unchanged
 * ones, and calls submitUserInfo. On a status-0 reply it updates the local teacher and user tables
 * and closes with result 16.
 */
package com.jalvitro.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.jalvitro.R;
import com.jalvitro.bean.User;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;
import constants.StorageUtil;
import constants.TempFileHolder;

import app.db.TeacherDao;
import app.db.UserDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class ModifyPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_name = null;
	private EditText et_email = null;
	private EditText et_school = null;

	private ImageCompressor utils = new ImageCompressor();
	private AndroidUtils ant = new AndroidUtils();

	private TextView tv_save = null;
	private RelativeLayout rl_header = null;
	private ImageView iv_header = null;

	/**
	 * Avatar side length in pixels, from 45 dp; both the downloaded avatar and the cropped one are
	 * scaled to this square, so it must be set before either is decoded.
	 */
	private int HEADER_WIDTH_HEIGHT = 0;

	private String userId = "";

	// 原有的姓名、邮箱、学校
	private String n = null;
	private String e = null;
	private String s = null;

	private PopupWindowHelper pop = null;

	// 头像是否修改了
	private boolean headerChanged = false;
	/**
	 * Per-user file name for the cropped avatar under the "image" directory, so one account's
	 * pending avatar is never picked up for another.
	 */
	String headerCacheName;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_modify_personal_informatio);

		findViewById(R.id.rl_back).setOnClickListener(this);
		TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		tv_title_center.setText(getString(R.string.modify_personal_info));

		tv_save = (TextView) findViewById(R.id.tv_title_right);
		tv_save.setText(getString(R.string.save));
		tv_save.setOnClickListener(this);
		tv_save.setVisibility(View.VISIBLE);

		rl_header = (RelativeLayout) findViewById(R.id.rl_modify_header);
		rl_header.setOnClickListener(this);

		iv_header = (ImageView) findViewById(R.id.iv_header);
		et_name = (EditText) findViewById(R.id.et_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_school = (EditText) findViewById(R.id.et_school);
		pop = new PopupWindowHelper(this);
		userId = PreferenceHelper.getString(
				getApplicationContext(), "userId", "");
		// userId comes from preferences and is "" when absent, giving "header_cache_" as the cache
		// name.
		headerCacheName = "header_cache_" + userId;
		HEADER_WIDTH_HEIGHT = ant.dpToPx(getApplicationContext(), 45.0f);

		// 注册拍照结果处理器
		cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			// AndroidX requires launchers to be registered before the activity is started, so all
			// three are created during setup rather than in the click handlers. The camera writes
			// to the temp file whose name openCamera stored in TempFileHolder.fileName; that
			// shared name is the only link between launching the camera and reading its output
			// here.
			if (result.getResultCode() == RESULT_OK) {
				if (!TempFileHolder.fileName.equals("")) {
					File avatarImg = new File(StorageUtil.getDirectory(this, "temporary")
							+ TempFileHolder.fileName);
					if (avatarImg.exists()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri uri = FileProvider.getUriForFile(
									ModifyPersonalInfoActivity.this,
									"com.jalvitro.fileprovider", avatarImg);
							startCrop(uri);
						} else {
							Uri uri = Uri.fromFile(avatarImg);
							startCrop(uri);
						}
					}
				}
			}
		});

		// 注册相册选择结果处理器
		albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == RESULT_OK && result.getData() != null) {
				Intent data = result.getData();
				// The N-and-above branch matches openAlbum's ImageGridActivity2, which returns
				// paths in a "files" list (only the first is used because "max" is 1); older
				// versions use the system picker, whose result is a plain data URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					ArrayList<String> files = data.getStringArrayListExtra("files");
					if (files != null && files.size() > 0) {
						String path = files.get(0);
						File compressedImg = new File(path);
						Uri uri = FileProvider.getUriForFile(
								ModifyPersonalInfoActivity.this,
								"com.jalvitro.fileprovider", compressedImg);
						startCrop(uri);
					}
				} else {
					Uri uri = data.getData();
					startCrop(uri);
				}
			}
		});

		// 初始化裁剪结果处理器
		cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			// cropUri is the MediaStore entry that startCrop created and passed as EXTRA_OUTPUT,
			// so the cropped image is read back from there, not from the returned Intent.
			LogUtils.logInfo(getClass(), "cropLauncher 被回调！");
			if (result.getResultCode() == RESULT_OK) {
				LogUtils.logInfo(getClass(), "裁剪完成，准备读取 uritempFile 并保存头像...");
				try {
					Bitmap cropped = BitmapFactory.decodeStream(
						getContentResolver().openInputStream(cropUri));
					// decodeStream returns null when the output cannot be decoded as an image,
					// which is reported here instead of being saved.
					if (cropped != null) {
						saveHeaderBitmap(cropped);
						LogUtils.logInfo(getClass(), "裁剪并保存头像成功");
					} else {
						ShareNotifier.getInstance().showShortToast(this, "裁剪图片失败");
						LogUtils.logInfo(getClass(), "裁剪后 bitmap 为 null");
					}
				} catch (FileNotFoundException e) {
					ShareNotifier.getInstance().showShortToast(this, "无法读取裁剪结果");
					LogUtils.logInfo(getClass(), "读取裁剪图片失败：" + e.getMessage());
					e.printStackTrace();
				}
			} else {
				LogUtils.logInfo(getClass(), "裁剪操作未成功 resultCode = " + result.getResultCode());
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			try {
				// The name comes from the launching intent, not from the database; n is the
				// reference that onClick compares the edited name against.
				n = intent.getStringExtra("name");
			} catch (Exception e) {

			}
			if (n != null && !n.equals("")) {
				et_name.setText(n);
				et_name.clearFocus();
			}
		}

		UserDao dao = new UserDao(this);
		// Email and school are only put into the fields and into e and s when non-empty, so e or s
		// stays null for a user with no stored value.
		User u = dao.queryUser(userId);
		if (u != null) {
			if (u.email != null && !u.email.equals("")) {
				e = u.email;
				et_email.setText(e);
				et_email.clearFocus();
			}
			if (u.schoolName != null && !u.schoolName.equals("")) {
				s = u.schoolName;
				et_school.setText(s);
				et_school.clearFocus();
			}
			String headerUrl = u.headerUrl;

			// The avatar is downloaded to a local file first; onLoaded decodes that path, scales
			// it to the square size and crops it to a circle before showing it.
			if (headerUrl != null) {
				FileDownloader imageLoader = new FileDownloader();
				imageLoader.loadAvatar(headerUrl,
						new FileDownloader.ImageLoadListener() {

							@Override
							public void onLoaded(String filePath) {
								File imageFile = new File(filePath);
								if (imageFile.exists()) { // 判断文件是否存在
									// 从本地路径加载位图并显示
									Bitmap header = ant.toCircleBitmap(utils.scaleBitmap(BitmapFactory.decodeFile(filePath), HEADER_WIDTH_HEIGHT, HEADER_WIDTH_HEIGHT), HEADER_WIDTH_HEIGHT);
									iv_header.setImageBitmap(header);
								}
							}
						});
			}
		}
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// The page name passed here must match the one ended in onPauseHook so the analytics start
		// and end calls pair up.
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 2, 3 and 4 cover album, camera and crop results; the first two lead to
		// startCrop exactly as the launcher callbacks do.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 2: // 选择相册图片结果
					if (data != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							ArrayList<String> files = data.getStringArrayListExtra("files");
							if (files != null && files.size() > 0) {
								String path = files.get(0);
								File compressedImg = new File(path);
								Uri uri = FileProvider.getUriForFile(
										ModifyPersonalInfoActivity.this,
										"com.jalvitro.fileprovider", compressedImg);
								startCrop(uri);
							}
						} else {
							Uri uri = data.getData();
							startCrop(uri);
						}
					}
					break;
				case 3: // 相机拍照结果
					if (!TempFileHolder.fileName.equals("")) {
						File avatarImg = new File(StorageUtil.getDirectory(this, "temporary")
								+ TempFileHolder.fileName);
						if (avatarImg.exists()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								Uri uri = FileProvider.getUriForFile(
										ModifyPersonalInfoActivity.this,
										"com.jalvitro.fileprovider", avatarImg);
								startCrop(uri);
							} else {
								Uri uri = Uri.fromFile(avatarImg);
								startCrop(uri);
							}
						}
					}
					break;
				// cropUri is the field startCrop set; if openInputStream cannot find it, the
				// exception is only printed and the avatar stays unchanged.
				case 4: // 裁剪图片结果
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
								.openInputStream(cropUri));
						saveHeaderBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Result code 16 is set before finishing, the same value the back button and a successful
		// save return.
		setResult(16);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_right:
				// Example: n is "Li" and the field holds " Li "; trimming gives "Li", which equals
				// n, so name becomes "" and is not sent. An empty field stops the save before any
				// other check.
				String name = et_name.getText().toString().trim();
				if (!name.equals("")) {
					if (name.equals(n)) { // 姓名没有更改
						name = "";
					}
					String email = et_email.getText().toString().trim();
					// With a stored email, an unchanged value is blanked and any other value must
					// pass isValidEmail.
					if (e != null && !e.equals("")) {
						if (email.equals(e)) {
							email = "";
						} else {
							if (!PhoneFormatter.isValidEmail(email)) {
								 ShareNotifier.getInstance()
									.showShortToast(getApplicationContext(),
												getResources()
														.getString(R.string.email_format_error));
								return;
							}
						}
					} else {
						// With no stored email, an empty field is left as "" and only typed text
						// is validated.
						if (!email.equals("")) {
							if (!PhoneFormatter.isValidEmail(email)) {
								ShareNotifier.getInstance()
									.showShortToast(getApplicationContext(),
												getResources()
														.getString(R.string.email_format_error));
								return;
							}
						}
					}
					String school = et_school.getText().toString().trim();
					// Without a stored school, whatever was typed is sent, and "" simply counts as
					// no change.
					if (s != null && !s.equals("")) {
						if (school.equals(s)) {
							school = "";
						}
					}
					// Each field that survives as non-empty is a change; if all are "" and no new
					// avatar was cropped, the nothing-changed toast is shown and no request is
					// made.
					if (headerChanged || !name.equals("") || !email.equals("")
							|| !school.equals("")) {
						String hu = "";
						if (headerChanged) {
							// The avatar path is sent only if the cache file written by
							// saveHeaderBitmap still exists; otherwise hu stays "".
							File f = new File(
									StorageUtil.getDirectory(this, "image") + headerCacheName);
							if (f.exists()) {
								hu = f.getPath();
							}
						}
						submitUserInfo(hu, name, email, school);
					} else {
						ShareNotifier.getInstance()
							.showShortToast(getApplicationContext(),
										getResources().getString(
												R.string.nothing_changed));
						return;
					}
				} else {
					ShareNotifier.getInstance()
						.showShortToast(getApplicationContext(),
									getResources().getString(
											R.string.please_edit_name));
					return;
				}
				break;
			case R.id.rl_back:
				setResult(16);
				finish();
				break;
			case R.id.rl_modify_header:
				ant.hideKeyboard(this);
				showHeaderPopup();
				break;
			default:
				break;
		}

	}



	/** 显示头像弹出窗口 */
	private void showHeaderPopup() {
		final View contentView = View.inflate(getApplicationContext(),
				R.layout.item_popupwindows, null);
		// Video and file options of the shared popup layout are hidden, leaving camera, album and
		// cancel.
		contentView.findViewById(R.id.item_popupwindows_video).setVisibility(
				View.GONE);
		contentView.findViewById(R.id.item_popupwindows_file).setVisibility(
				View.GONE);
		contentView.findViewById(R.id.item_popupwindows_camera)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();

						// 申请照相手机机权限
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							ModifyPersonalInfoActivity.this.requestPermissions(
									new String[]{PermissionConstants.CAMERA, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 3,
									getResources().getString(R.string.permission_camera));
						} else {
							ModifyPersonalInfoActivity.this.requestPermissions(
									new String[]{PermissionConstants.CAMERA}, 3,
									getResources().getString(R.string.permission_camera));
						}
					}
				});
		contentView.findViewById(R.id.item_popupwindows_Photo)
				.setOnClickListener(new View.OnClickListener() { // 从相册取照片

					@Override
					public void onClick(View v) {
						pop.dismiss();

						// (相册)
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							ModifyPersonalInfoActivity.this.requestPermissions(
									new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 2,
									getResources().getString(R.string.permission_album));
						} else {
							ModifyPersonalInfoActivity.this.requestPermissions(
									new String[]{PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 2,
									getResources().getString(R.string.permission_album));
						}
					}
				});

		contentView.findViewById(R.id.item_popupwindows_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		// The helper is reset before showing, and the dismiss listener sets the window alpha back
		// to 1.0 whichever button closed the popup.
		pop.reset();
		pop.showAtLocation(contentView, rl_header,
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ant.setWindowAlpha(ModifyPersonalInfoActivity.this, 1.0f);
					}
				});
	}

	/** 打开相机 */
	private void openCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamp name such as "12345.jpg" is stored in the shared TempFileHolder so the
		// camera callback can rebuild the same path after the camera returns.
		TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");  //临时文件名
		// The read grant lets the camera app use the FileProvider URI given as EXTRA_OUTPUT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(
					ModifyPersonalInfoActivity.this,
					"com.jalvitro.fileprovider", new File(
							StorageUtil.getDirectory(this, "temporary"), TempFileHolder.fileName));

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(StorageUtil.getDirectory(this, "temporary"),
							TempFileHolder.fileName)));
		}
		cameraLauncher.launch(intent);
	}

	/** 打开相册 */
	private void openAlbum() {
		// The in-app picker is used from Android N on and the system ACTION_PICK before it; the
		// album callback parses each result to match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent intent = new Intent();
			intent.setClass(this, ImageGridActivity2.class);
			intent.putExtra("max", 1);
			albumLauncher.launch(intent);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setAction(Intent.ACTION_PICK);
			albumLauncher.launch(intent);
		}
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		super.onPermissionGranted(requestCode);
		// Codes 3 and 2 are the ones passed to requestPermissions in showHeaderPopup.
		if (requestCode == 3) {
			openCamera();
		} else if (requestCode == 2){
			openAlbum();
		}
	}

	// 用于启动系统裁剪并存储结果
	Uri cropUri;
    /**
     * Each launcher is assigned in initViews; calling openCamera, openAlbum or startCrop before
     * that would dereference null.
     */
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> albumLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;

	/**
	 * Temp file name deleted by startCrop and passed to saveBitmap as the temporary path.
	 */
	String cropFileName = "cropImage.jpg";

	/** 从裁剪结果读取位图并保存为头像 */
	private void loadCroppedHeader(Uri uri) {
		// Decodes a crop output the same way the cropLauncher callback does, saving on success and
		// showing a toast when decoding fails or the URI cannot be opened.
		try {
			Bitmap cropped = BitmapFactory.decodeStream(
				getContentResolver().openInputStream(uri));
			if (cropped != null) {
				saveHeaderBitmap(cropped);
				LogUtils.logInfo(getClass(), "裁剪并保存头像成功");
			} else {
				ShareNotifier.getInstance().showShortToast(this, "裁剪图片失败");
				LogUtils.logInfo(getClass(), "裁剪后 bitmap 为 null");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ShareNotifier.getInstance().showShortToast(this, "无法读取裁剪结果");
			LogUtils.logInfo(getClass(), "读取裁剪图片失败：" + e.getMessage());
		}
	}

	private void startCrop(Uri uri) {
        // Uses the crop action string rather than a public API, so the result depends on an
        // installed app that handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置为裁剪框
        intent.putExtra("crop", "true");

        // 设置裁剪框宽高比为 1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Square output: the 1:1 aspect and equal outputX/outputY of 80 dp give a square crop,
        // which toCircleBitmap later trims to a circle.
        intent.putExtra("outputX", ant.dpToPx(getApplicationContext(), 80.0f));
        intent.putExtra("outputY", ant.dpToPx(getApplicationContext(), 80.0f));

        // 提前 new 一个 File 并删除旧数据
		File uritempFile = new File(StorageUtil.getDirectory(this, "temporary") + cropFileName);
        if (uritempFile.exists()) {
            uritempFile.delete();
        }

        // 自动赋予 URI 读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // 构建 ContentValues
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "cropImage_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // 只在 Android 10 及以上，才能设置 RELATIVE_PATH
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH is only understood from Android Q on; earlier versions insert the
            // entry without it.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/CropTemp");
        }

        // 裁剪结果写入 MediaStore 中新建的条目
        cropUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // cropUri is the MediaStore row inserted just above, so the cropped image is written there
        // and read back by the crop callback.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // 启动裁剪界面
        cropLauncher.launch(intent);
    }

	private void submitUserInfo(String header, String name, String email,
			String school) {
		// Time in whole seconds, e.g. 12345 ms gives 12 after integer division; the same value
		// goes to the server and to modify_time.
		int curTime = (int) (System.currentTimeMillis() / 1000);
		TeacherInfoUploadApi modifyUser = new TeacherInfoUploadApi(
				getApplicationContext());
		// Blank strings mean unchanged for name, email and school, and "" for header means no new
		// avatar.
		modifyUser.uploadTeacherInfo(header, curTime, name, email, school, "", "", "", "", new TeacherInfoUploadApi.TeacherInfoUploadCallback() {
				@Override
				public void onSuccess() {
					ant.hideKeyboard(ModifyPersonalInfoActivity.this);
						 ShareNotifier.getInstance()
							.setLoadingState(ModifyPersonalInfoActivity.this,
									1, getResources()
											.getString(
													R.string.modifying_user_information));
				}

				@Override
				public void onComplete() {
					 ShareNotifier.getInstance()
						.showShortToast(ModifyPersonalInfoActivity.this, getResources()
								.getString(R.string.no_network));
				}

				@Override
				public void onError(String responseString) {
					try {
						JSONObject response = new JSONObject(responseString);
						// The reply is parsed as JSON, and only responseStatus 0 is treated as
						// success; every other status shows a server or default failure message.
						if (response.optInt("responseStatus") == 0) {
							// A non-empty header argument means the cached avatar was just
							// uploaded, so its file is deleted and the next save will not send it
							// again.
							if (header != null && !header.equals("")) {
								File cache = new File(StorageUtil.getDirectory(ModifyPersonalInfoActivity.this,
										"image") + headerCacheName);
								if (cache.exists()) {
									FileUtils fu = new FileUtils();
									fu.deleteFile(StorageUtil.getDirectory(ModifyPersonalInfoActivity.this,
											"image")
											+ headerCacheName);
								}
							}
							ContentValues cv = new ContentValues();
							// When updateTeacher runs, cv holds only teacher_name, because the
							// other keys are added after this call. n is updated so a second save
							// compares against the new name.
							if (name != null && !name.equals("")) {
								cv.put(
										"teacher_name",
										name);
								n = name;
								TeacherDao td = new TeacherDao(
										getApplicationContext());
								td.updateTeacher(
										userId, cv);
							}

							// The header URL stored locally is taken from responseData.teacherImg
							// and is written only when that value is non-empty.
							if (response.optJSONObject("responseData") != null
									&& response.optJSONObject("responseData")
											.optString("teacherImg") != null
									&& !response.optJSONObject("responseData")
											.optString("teacherImg")
											.equals("")) {
								cv.put("header_url",
										response.optJSONObject("responseData")
												.optString("teacherImg"));
							}
							if (email != null && !email.equals("")) {
								cv.put("email", email);
							}
							if (school != null && !school.equals("")) {
								cv.put("school_name", school);
							}
							// modify_time is always written on success, so the user row is updated
							// even when only the avatar changed.
							cv.put("modify_time", curTime);
							UserDao ud = new UserDao(
									getApplicationContext());
							ud.updateUser(userId, cv);
							 ShareNotifier.getInstance().setLoadingState(
									ModifyPersonalInfoActivity.this,
									2, getResources()
											.getString(
													R.string.modify_user_information_success));
							  // Closing is delayed 1000 ms on the main handler so the success
							  // state is visible before the activity finishes with result 16.
							  BaseApplication.mainHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													setResult(16);
													finish();
												}
											}, 1000);

							// Cleared so a later save does not resend an avatar that is already on
							// the server.
							headerChanged = false;
						} else {
							// Server error text is preferred; when it is missing or empty, the
							// generic failure string is shown.
							String message = ResponseUtil.getErrorMessage(response);
							if (message != null && !message.equals("")) {
								ShareNotifier.getInstance().setLoadingState(
										ModifyPersonalInfoActivity.this,
										2, message);
							} else {
								 ShareNotifier.getInstance()
									.setLoadingState(ModifyPersonalInfoActivity.this,
											2,
															getResources().getString(
																	R.string.modify_user_information_failed));
							}
						}
					} catch (Exception e) {
						// Any exception from parsing or the local updates ends in the generic
						// failure state, and nothing is retried.
						LogUtils.logInfo(getClass(), "修改用户信息异常："+e.getMessage());
						ShareNotifier.getInstance()
							.setLoadingState(ModifyPersonalInfoActivity.this,
								2, getResources()
										.getString(
												R.string.modify_user_information_failed));
					}
				}
			});
	}

	private void saveHeaderBitmap(Bitmap originalBitmap) {
		FileUtils fu = new FileUtils();
		// The old cache file is deleted first so the decode below cannot show a stale avatar if
		// writing the new one fails.
		fu.deleteFile(StorageUtil.getDirectory(this, "image")
				+ headerCacheName);
		// Writes the bitmap via the temp crop path to the per-user cache path that onClick later
		// checks with exists().
		utils.saveBitmap(StorageUtil.getDirectory(this, "temporary") + cropFileName, originalBitmap,
				StorageUtil.getDirectory(this, "image") + headerCacheName, 20);

		// The preview is decoded from the saved cache file, not from the bitmap passed in, so the
		// user sees what will be uploaded.
		Bitmap header = ant.toCircleBitmap(
				utils.scaleBitmap(BitmapFactory.decodeFile(StorageUtil.getDirectory(this,
						"image")
						+ headerCacheName), HEADER_WIDTH_HEIGHT, HEADER_WIDTH_HEIGHT),
				HEADER_WIDTH_HEIGHT);
		iv_header.setImageBitmap(header);

		// Marks a new avatar as pending; the submit path sends it only if the cache file is still
		// there.
		headerChanged = true;
		LogUtils.logInfo(getClass(), "修改了头像，但还未上传.........");
	}

	@Override
	public void reportPageView(Context ctx) {
		// Records a page view under this fixed page name.
		PageLogApi
				.logPage(ctx, "Edit personal information");
	}

}
