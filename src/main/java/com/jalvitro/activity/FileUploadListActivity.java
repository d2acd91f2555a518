/*
 * Lets the user pick images, videos or any documents, turns each picked Uri into a local file
 * path, and queues that file for upload. Picking runs in order: onClick asks for a permission,
 * onPermissionGranted opens the document picker, and the launcher callback resolves each Uri
 * through resolveFilePath, sometimes copying the content into the cache directory. uploadFile adds
 * the file to the FileUploader2 singleton, which holds the file map shared with the list, then
 * asks the server for a key before the real upload starts. When the uploader is empty the page
 * restores files from FileUploadDao, a timer refreshes progress every 500 ms, and each row's popup
 * menu can re-upload, cancel or remove its file.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.getdata.FileKeyApi;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import constants.FileIconMapper;
import constants.PermissionConstants;
import app.db.FileUploadDao;

/**
 * Acts as the click listener for the back button and the three upload entries; upload state is
 * read from and written to FileUploader2 rather than kept here.
 */
public class FileUploadListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Registered in initViews before setContentView; openDocumentPicker depends on it, so no pick
	 * can start until initViews has run.
	 */
	private ActivityResultLauncher<Intent> pickFileLauncher;

	private UploadFileAdapter adapter;
	/**
	 * Supplies the app version name sent with each key request and the dp-to-px conversion for the
	 * progress bar.
	 */
	private AndroidUtils displayUtil = new AndroidUtils();
	/**
	 * Full bar width in pixels (200 dp); each row multiplies it by its file's percent, so at
	 * density 2 a percent of 0.25 gives 400 × 0.25 = 100 px.
	 */
	private int progressWidth;
	private int progressHeight;
	/**
	 * Set by initViews only when restored files were loaded on a non-mobile connection;
	 * onResumeHook clears it the first time it acts on it.
	 */
	private boolean pendingRetry = false;
	/**
	 * Read and set by UploadStateListener so the success toast and the delayed finish happen once
	 * per page.
	 */
	private boolean uploadDone = false;
	/**
	 * Created in initViews and cancelled in releaseResources.
	 */
	private Timer timer;

	/**
	 * MIME filters handed to openDocumentPicker; onPermissionGranted picks one by request code.
	 */
	String mimeAll = "*/*";
	String mimeImage = "image/*";
	String mimeVideo = "video/*";

	UploadFileAdapter getAdapter() {
		return adapter;
	}

	boolean isUploadDone() {
		return uploadDone;
	}

	void setUploadDone(boolean uploadDone) {
		this.uploadDone = uploadDone;
	}

	/**
	 * Returns true when there is no connection or Wi-Fi is up; only a connection without Wi-Fi
	 * shows the one-button notice and returns false, and initViews uses that result to decide
	 * whether restored files are retried.
	 */
	private boolean checkMobileDataWarning() {
		if (NetworkUtils.isNetworkConnected(FileUploadListActivity.this) && !NetworkUtils.isWifiConnected(FileUploadListActivity.this)) {
			final Dialog dialog = new AlertDialog.Builder(FileUploadListActivity.this).create();
			View view = View.inflate(FileUploadListActivity.this, R.layout.dialog_iknow, null);
			((TextView) view.findViewById(R.id.tv_dialog_content)).setText(getString(R.string.not_wifi_should_cost_data));
			view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The content view is set after show(), because an AlertDialog installs its own layout
			// when first shown and would replace a view set earlier.
			dialog.show();
			dialog.setContentView(view);
			return false;
		}
		return true;
	}

	/**
	 * Copies the stream into the cache directory in 8 KB chunks, replacing any file of the same
	 * name, and returns the new file, or null for a null stream; the caller keeps ownership of the
	 * input stream and closes it.
	 */
	private static File copyStreamToCache(Context context, InputStream inputStream, String filename) throws IOException {
		if (inputStream != null) {
			byte[] buffer = new byte[1024 * 8];
			// 只取文件名部分，防止路径穿越写出缓存目录
			File tempFile = new File(context.getCacheDir(), new File(filename).getName());
			if (tempFile.exists()) {
				tempFile.delete();
			}
			OutputStream output = new FileOutputStream(tempFile);
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
			try {
				output.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return tempFile;
		} else {
			return null;
		}
	}

	/**
	 * The file goes into the uploader first, so it shows in the list while the key is fetched; the
	 * request sends name, size text, app version and a timestamp in whole seconds, e.g. 12,345 ms
	 * becomes 12.
	 */
	private void uploadFile(final DataFile file) {
		FileUploader2.getInstance().addFile(file);
		FileKeyApi fileKeyUtil = new FileKeyApi(FileUploadListActivity.this);
		fileKeyUtil.fetchFileKey(file.fileName, file.fileSize, displayUtil.getVersionName(FileUploadListActivity.this), (int) (System.currentTimeMillis() / 1000), new FileKeyApi.FileKeyCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(String responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo);
					// Only responseStatus 0 starts the upload; any other status, or a response
					// that fails to parse, marks the file failed so its menu offers re-upload.
					if (data.optInt("responseStatus") == 0) {
						LogUtils.logInfo(getClass(), "取文件key =" + data);
						// The fields cross over: the server's fileName becomes file.key and its
						// fileKey becomes file.token; repeat is kept for the list and menu, where
						// "1" hides upload and cancel.
						file.key = data.optJSONObject("responseData").optString("fileName");
						file.token = data.optJSONObject("responseData").optString("fileKey");
						file.repeat = data.optJSONObject("responseData").optString("repeat");
						FileUploader2.getInstance().upload(file);
					}else {
						FileUploader2.getInstance().markFailed(file.path);
					}
				} catch (Exception e) {
					FileUploader2.getInstance().markFailed(file.path);
					LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
				}
			}

			@Override
			public void onFinish() {
				// No network: the file is marked failed, so its menu offers re-upload.
				FileUploader2.getInstance().markFailed(file.path);
				ShareNotifier.getInstance().showLongToast(FileUploadListActivity.this, getResources().getString(R.string.no_network));
			}
		});
	}

	// 获取文件名的方法
	private String getDisplayName(Context context, Uri uri) {
		String displayName = null;

		// 只支持 content:// 类型的 Uri
		if ("content".equals(uri.getScheme())) {
			// A null projection returns every column, but only DISPLAY_NAME is read, and
			// getColumnIndexOrThrow throws to the caller if that column is missing.
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
						displayName = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
		}

		// fallback 到路径的最后一段
		if (displayName == null) {
			displayName = uri.getLastPathSegment();
		}

		return displayName;
	}

	/**
	 * 将 content:// Uri 拷贝到 App Cache 目录，并返回拷贝后文件的路径
	 *
	 * @param context  上下文
	 * @param fileUri  content://... Uri
	 * @param fileName 拷贝后文件名（带扩展名）
	 * @return 拷贝后文件的 Path，失败返回 null
	 */
	public static String copyUriToCache(Context context, Uri fileUri, String fileName) {
		// Works only for Uris with an authority and returns null otherwise; any failure while
		// opening or copying is logged and also gives null, so resolveFilePath can return null on
		// Android 10 and later.
		String fileFullName = null;
		File file = null;
		if (fileUri.getAuthority() != null) {
			InputStream inputStream = null;
			try {
				inputStream = context.getContentResolver().openInputStream(fileUri);
				file = copyStreamToCache(context, inputStream, fileName);
				fileFullName = file.getPath();
			} catch (Exception e) {
				L.e(e);
			} finally {
				// The stream opened here is closed here, because copyStreamToCache leaves it open.
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (Exception e) {
					L.e(e);
				}
			}
		}
		return fileFullName;
	}

	/**
	 * The popup appears under the row's dropdown view; remove is always offered, and upload and
	 * cancel depend on repeat and statu.
	 */
	private void showFileMenu(final DataFile file, View anchorView) {
		final PopupWindow popupWindow = new PopupWindow(getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		View popupView = inflater.inflate(R.layout.item_popupwindows_file, null);

		// 控制菜单可见项
		if (!file.repeat.equals("1")) {
			if (file.statu == 1) {
				popupView.findViewById(R.id.item_upload).setVisibility(View.GONE);
				popupView.findViewById(R.id.item_cancel_upload).setVisibility(View.GONE);
			} else if (file.statu == 4 || file.statu == 2) {
				popupView.findViewById(R.id.item_upload).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.item_cancel_upload).setVisibility(View.GONE);
			} else {
				popupView.findViewById(R.id.item_upload).setVisibility(View.GONE);
				popupView.findViewById(R.id.item_cancel_upload).setVisibility(View.VISIBLE);
			}
		} else {
			popupView.findViewById(R.id.item_upload).setVisibility(View.GONE);
			popupView.findViewById(R.id.item_cancel_upload).setVisibility(View.GONE);
		}

		popupView.findViewById(R.id.item_upload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Status and percent are reset before uploadFile runs again, so the row starts
				// over at an empty bar.
				file.statu = 0;
				file.percent = 0;
				uploadFile(file);
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.item_cancel_upload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel and remove name the file by its path, the same value uploadFile passes to
				// markFailed.
				FileUploader2.getInstance().cancelUpload(file.path);
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.item_remove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FileUploader2.getInstance().removeFile(file.path);
				popupWindow.dismiss();
			}
		});
		popupWindow.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background and outside-touchable mode let a tap outside the popup dismiss it; older
		// PopupWindow versions ignore outside touches when there is no background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setContentView(popupView);
		popupWindow.showAsDropDown(anchorView);
		popupWindow.update();
	}

	/**
	 * notifyDataSetChanged must run on the UI thread, and this is called from the timer thread and
	 * from uploader callbacks, so the call is posted to the UI handler.
	 */
	private void notifyAdapterChanged() {
		BaseActivity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * CATEGORY_OPENABLE limits the picker to documents that can be opened as streams; with
	 * EXTRA_ALLOW_MULTIPLE several picks come back as ClipData, which the launcher callback walks,
	 * and the persistable flag is what lets queryDataColumn try takePersistableUriPermission.
	 */
	private void openDocumentPicker(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		pickFileLauncher.launch(intent);
	}

	/**
	 * The flag is cleared first so a later resume does not queue the same files again; files with
	 * statu 0 and repeat "0" are started one second apart by map position, so the first and third
	 * entries start at 1 s and 3 s even if the second is skipped.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		if (pendingRetry) {
			pendingRetry = false;
			int index = 0;
			for (final DataFile file : FileUploader2.getInstance().getFiles().values()) {
				index++;
				if (file.statu == 0 && file.repeat.equals("0")) {
					try {
						BaseActivity.uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								uploadFile(file);
							}
						}, index * 1000);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 从给定的Uri中获取数据的路径(这里是具体的文件路径filePath)
	 */
	public String queryDataColumn(Context context, Uri uri, String where, String[] selectionArgs) {
		// Takes the "_data" column from the first matching row, or returns null when there is no
		// row or the query throws; the finally block also closes the cursor on the early return.
		Cursor cursor = null;
		String filePath = null;
		String column = "_data";
		final String[] projection = {column};

		try {
			ContentResolver cr = context.getContentResolver();
			try {
				// This throws SecurityException when the grant is not persistable; the failure is
				// only logged and the query still runs.
				cr.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				LogUtils.logInfo(getClass(), "权限请求失败但不影响路径解析：" + e.getMessage());
			}
			cursor = cr.query(uri, projection, where, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int columnIndex = cursor.getColumnIndexOrThrow(column);
				filePath = cursor.getString(columnIndex);
				return filePath;
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "getDataColumn(): " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Tries the document providers first, then any content Uri via the "_data" column, and on
	 * Android 10 and later a cache copy; file Uris give their path, and anything else gives null.
	 */
	@SuppressLint("NewApi")
	public String resolveFilePath(Context context, Uri uri) {
		if (uri == null)
			return null;

		String filePath = null;

		// 处理 Document URI
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// ExternalStorageProvider
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				// Only the primary volume maps to a path, e.g. "primary:Download/a.pdf" becomes
				// the external storage directory plus "/Download/a.pdf"; other volumes drop
				// through to the generic content branch below.
				if ("primary".equalsIgnoreCase(type)) {
					filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
					return filePath;
				}
			}
			// DownloadsProvider
			else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);

				// id 以 "raw:" 开头时，后面就是文件路径
				if (id != null && id.startsWith("raw:")) {
					// For example, "raw:/storage/emulated/0/Download/a.pdf" gives
					// "/storage/emulated/0/Download/a.pdf".
					return id.replaceFirst("raw:", "");
				}

				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));

					return queryDataColumn(context, contentUri, null, null);
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "getPath downloads exception: " + e.getMessage());
				}
			}
			// MediaProvider
			else if (isMediaDocument(uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];
				final String id = split[1];

				Uri contentUri = null;

				// For example, "image:42" queries the images table for _id 42; types other than
				// image, video or audio fall through to the generic content branch.
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				if (contentUri != null) {
					return queryDataColumn(context, contentUri, "_id=?", new String[]{id});
				}
			}
		}

		// 其他 content Uri
		if ("content".equalsIgnoreCase(uri.getScheme())) {

			// When "_data" yields nothing, Android 10 and later copy the content under its display
			// name; older versions return null.
			String raw = queryDataColumn(context, uri, null, null);
			if (raw != null)
				return raw;

			// Android 10 及以上：拷贝到缓存目录后返回路径
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				filePath = copyUriToCache(context, uri, getDisplayName(context, uri));
				return filePath;
			}
		}
		// File Uri 类型
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}

	public String getDataPath(Uri uri) {
		if (uri == null)
			return null;
		String filePath = null;
		String[] projection = new String[]{MediaStore.MediaColumns.DATA};

		Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			if (columnIndex > -1) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return filePath;
	}

	/**
	 * These three authority checks choose the provider branch in resolveFilePath.
	 */
	public boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Handles one file per result: request 30 resolves the returned Uri the same way the launcher
	 * does, and request 2 takes only the first path from the "files" string list extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DataFile dataFile = new DataFile();
		if (requestCode == 30) {
			if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					try {
						if (uri != null && "file".equals(uri.getScheme())) {
							dataFile.path = uri.getPath();
						} else {
							dataFile.path = resolveFilePath(FileUploadListActivity.this, uri);
						}
					} catch (Exception e) {
					}
					// An empty path shows a toast, but a resolved path whose file does not exist
					// is dropped here without one.
					if (dataFile.path == null || dataFile.path.equals("")) {
						ShareNotifier.getInstance().showLongToast(FileUploadListActivity.this, getResources().getString(R.string.local_file_does_not_exist));
					} else {
						File file = new File(dataFile.path);
						if (file.exists()) {
							NumberFormat numberFormat = NumberFormat.getNumberInstance();
							numberFormat.setMaximumFractionDigits(2);
							// Size is decimal megabytes with at most two fraction digits, e.g.
							// 2,345,678 bytes becomes "2.35" (the separator follows the locale).
							dataFile.fileSize = numberFormat.format(file.length() / 1000000f);
							dataFile.fileName = file.getName();
							// The type is the text after the last dot, e.g. "pdf" for "a.pdf"; a
							// name with no dot gives the whole name, since lastIndexOf returns -1
							// and the substring starts at 0.
							dataFile.fileType = dataFile.fileName.substring(dataFile.fileName.lastIndexOf(".") + 1);
							uploadFile(dataFile);
						}
					}
				}
		} else if (requestCode == 2) {
			if (null != data) {
				ArrayList<String> selectedFiles = data.getStringArrayListExtra("files");
				if (selectedFiles != null && selectedFiles.size() > 0) {
					dataFile.path = selectedFiles.get(0);
					if (dataFile.path == null || dataFile.path.equals("")) {
						ShareNotifier.getInstance().showLongToast(FileUploadListActivity.this, getResources().getString(R.string.local_file_does_not_exist));
					} else {
						File file = new File(dataFile.path);
						if (file.exists()) {
							NumberFormat numberFormat = NumberFormat.getNumberInstance();
							numberFormat.setMaximumFractionDigits(2);
							dataFile.fileSize = numberFormat.format(file.length() / 1000000f);
							dataFile.fileName = file.getName();
							dataFile.fileType = dataFile.fileName.substring(dataFile.fileName.lastIndexOf(".") + 1);
							uploadFile(dataFile);
						}
					}
				} else {
					LogUtils.logInfo(getClass(), "选择的文件列表为空");
				}
			} else {
				LogUtils.logInfo(getClass(), "解析data为空");
			}
		}
	}


	/**
	 * Holds its own list of the uploader's DataFile objects, replaced by each updateFiles call;
	 * the objects are shared, so changes made to them show on the next refresh even without a new
	 * list.
	 */
	public class UploadFileAdapter extends BaseAdapter {
		/**
		 * Kept as the row's tag so recycled rows skip repeated findViewById lookups.
		 */
		public class ViewHolder {
			public ImageView iconView;
			public TextView titleView;
			public TextView percentView;
			public TextView timeView;
			public RelativeLayout moreView;
			public TextView dropdownView;
		}

		private ArrayList<DataFile> files;

		/**
		 * Copies the values in the map's iteration order; the refresh is posted, so this may be
		 * called off the UI thread.
		 */
		public void updateFiles(Map<String, DataFile> fileMap) {
			files = new ArrayList<>(fileMap.values());
			notifyAdapterChanged();
		}

		@Override
		public int getCount() {
			// Before the first updateFiles the list is null and the list shows no rows.
			if (files != null) {
				return files.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable when the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_data_file1, null);
				viewHolder.iconView = convertView.findViewById(R.id.iv_data_file_img);
				viewHolder.titleView = convertView.findViewById(R.id.tv_data_file_title);
				viewHolder.percentView = convertView.findViewById(R.id.tv_upload_percent);
				viewHolder.timeView = convertView.findViewById(R.id.tv_time);
				viewHolder.moreView = convertView.findViewById(R.id.iv_data_file_more);
				viewHolder.dropdownView = convertView.findViewById(R.id.dropdown);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.iconView.setImageResource(FileIconMapper.getIconRes(files.get(position).fileType));
			viewHolder.titleView.setText(files.get(position).fileName);

			// Bar width is the full width times percent, with a fixed 4 dp height.
			RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams((int) (progressWidth * files.get(position).percent), progressHeight);
			viewHolder.percentView.setLayoutParams(linParams);

			// A repeat of "1" takes precedence over any status; statuses 1, 2 and 4 show their
			// message in orange, and any other status shows the size label followed by, e.g.,
			// "2.35MB" in grey.
			if (files.get(position).repeat.equals("1")) {
				viewHolder.timeView.setText(getResources().getString(R.string.file_already_exists));
				viewHolder.timeView.setTextColor(Color.parseColor("#cc6633"));
			} else if (files.get(position).statu == 1) {
				viewHolder.timeView.setText(getResources().getString(R.string.local_file_does_not_exist));
				viewHolder.timeView.setTextColor(Color.parseColor("#cc6633"));
			} else if (files.get(position).statu == 2) {
				viewHolder.timeView.setText(getResources().getString(R.string.upload_failure));
				viewHolder.timeView.setTextColor(Color.parseColor("#cc6633"));
			} else if (files.get(position).statu == 4) {
				viewHolder.timeView.setText(getResources().getString(R.string.upload_cancelled));
				viewHolder.timeView.setTextColor(Color.parseColor("#cc6633"));
			} else {
				viewHolder.timeView.setText(getResources().getString(R.string.file_size) + files.get(position).fileSize + "MB");
				viewHolder.timeView.setTextColor(getResources().getColor(R.color.color_999999));
			}
			final ViewHolder finalViewHolder = viewHolder;
			// The listener is set again on every bind, so a recycled row opens the menu for its
			// current position; the position is looked up in the list only when clicked.
			viewHolder.moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFileMenu(files.get(position), finalViewHolder.dropdownView);
				}
			});
			return convertView;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// registerForActivityResult must be called before the activity is started, which is why it
		// comes first here.
		pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == RESULT_OK && result.getData() != null) {
				Intent data = result.getData();
				// The picker allows several documents; they come as ClipData, a single one as the data Uri.
				ClipData clip = data.getClipData();
				for (int i = 0; i < (clip == null ? 1 : clip.getItemCount()); i++) {
				DataFile dataFile = new DataFile();
				Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
				try {
					 if (uri != null && "file".equals(uri.getScheme())) {
						dataFile.path = uri.getPath();
					} else {
						dataFile.path = resolveFilePath(FileUploadListActivity.this, uri);
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "路径解析异常：" + e.getMessage());
				}
				// Each picked item is handled on its own: an empty path is skipped silently, a
				// missing file shows a toast, and the rest still upload.
				if (dataFile.path != null && !dataFile.path.equals("")) {
					File file = new File(dataFile.path);
					if (file.exists()) {
						NumberFormat numberFormat = NumberFormat.getNumberInstance();
						numberFormat.setMaximumFractionDigits(2);
						dataFile.fileSize = numberFormat.format(file.length() / 1000000f);
						dataFile.fileName = file.getName();
						dataFile.fileType = dataFile.fileName.substring(dataFile.fileName.lastIndexOf(".") + 1);
						uploadFile(dataFile);
					} else {
						ShareNotifier.getInstance().showLongToast(FileUploadListActivity.this, getResources().getString(R.string.local_file_does_not_exist));
					}
				}
				}
			}
		});
		setContentView(R.layout.activity_file_upload_list);
		// The user id, empty when none is stored, selects which saved files are restored.
		String userId = PreferenceHelper.getString(this, "userId", "");

		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.upload_files));

		findViewById(R.id.tv_upload_image).setOnClickListener(this);
		findViewById(R.id.tv_upload_video).setOnClickListener(this);
		findViewById(R.id.tv_upload_file).setOnClickListener(this);
		adapter = new UploadFileAdapter();
		ListView listView = findViewById(R.id.lv_files);
		listView.setAdapter(adapter);
		progressWidth = displayUtil.dpToPx(this, 200);
		progressHeight = displayUtil.dpToPx(this, 4);

		// 没有任务时从数据库恢复
		if (!FileUploader2.getInstance().hasFiles()) {
			LinkedHashMap<String, DataFile> resetMap;
			// Both branches restore from the database with a different flag, and only the
			// non-mobile branch sets pendingRetry for onResumeHook; on mobile data the call has
			// already shown its notice.
			if (checkMobileDataWarning()) {
				// 非移动网络：从数据库恢复，并标记需要重新上传
				resetMap = new FileUploadDao(this).getFileMap(userId, true);
				FileUploader2.getInstance().setFiles(resetMap);
				pendingRetry = true;
			} else {
				// 移动网络：仅从数据库恢复
				resetMap = new FileUploadDao(this).getFileMap(userId, false);
				FileUploader2.getInstance().setFiles(resetMap);
			}
		}

		// The listener replaces any earlier one on the singleton and keeps a reference to this
		// page.
		FileUploader2.getInstance().setListener(new UploadStateListener(this));

		Map<String, DataFile> currentFiles = FileUploader2.getInstance().getFiles();
		// An empty map leaves the adapter list null, so no rows show until the uploader reports
		// files.
		if (currentFiles.size() > 0) {
			adapter.updateFiles(currentFiles);
		}

		// 定时器：轮询刷新上传进度
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, so the refresh is posted; it starts after 100 ms and
				// repeats every 500 ms, and only while the uploader has files.
				if (FileUploader2.getInstance().hasFiles()) {
					BaseActivity.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyAdapterChanged();
						}
					});
				}
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 100, 500);
	}

	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "List of upload files");
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
		// The progress timer stops with the page.
		timer.cancel();
	}

	/**
	 * Maps request codes to pickers: 30 opens any type, 2 opens images and 29 opens videos; other
	 * codes are ignored.
	 */
	@Override
	public void onPermissionGranted(int requestCode) {
		super.onPermissionGranted(requestCode);
		if (requestCode == 30) {
			openDocumentPicker(mimeAll);
		} else if (requestCode == 2) {
			openDocumentPicker(mimeImage);
		} else if (requestCode == 29) {
			openDocumentPicker(mimeVideo);
		}
	}

	@Override
	public void onClick(View view) {
		// Images and files go through the base class's requestPermissions with a rationale string;
		// video checks the permission itself and calls onPermissionGranted(29) directly when it is
		// already held. On Android 13 and later the media permissions replace
		// READ_EXTERNAL_STORAGE, and the file entry asks for the same image permission as the
		// image entry.
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_upload_image:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPermissions(new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 2, getResources().getString(R.string.permission_album));
				} else {
					requestPermissions(new String[]{PermissionConstants.READ_EXTERNAL_STORAGE}, 2, getResources().getString(R.string.permission_album));
				}
				break;
			case R.id.tv_upload_video:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_VIDEO"}, 29);
					} else {
						onPermissionGranted(29);
					}
				} else {
					if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 29);
					} else {
						onPermissionGranted(29);
					}
				}
				break;
			case R.id.tv_upload_file:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPermissions(new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 30, getResources().getString(R.string.permission_sd));
				} else {
					requestPermissions(new String[]{PermissionConstants.READ_EXTERNAL_STORAGE}, 30, getResources().getString(R.string.permission_sd));
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked; an empty result, such as an interrupted request,
		// counts as denied and shows the toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			//权限已授权，执行正常操作
			onPermissionGranted(requestCode);
		} else {
			ShareNotifier.getInstance().showLongToast(FileUploadListActivity.this, "权限未授权，操作已取消");
		}
	}
}
