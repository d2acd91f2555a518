/*
 * Shows the other teachers of one class and lets the user pick one, either to transfer the class
 * to them or, in the other mode, to delete the class on the server and locally. initViews builds
 * the views and the result launcher, then loadIntentData fills classInfo.teacherInfo from
 * TeacherDao without the current user; the adapter and every click handler read that one shared
 * list. Tapping a row marks it, opens a confirm dialog, and confirming calls transferClass or
 * deleteClass, which update local tables on success and finish with RESULT_OK. While a request
 * runs, a full-screen layer swallows touches. The invite button opens a popup whose first item
 * launches InviteTeacherActivity and reloads the list on RESULT_OK, while the other items share
 * through social targets.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ClassDeleteRequest;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.getdata.ClassTransferer;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SocialShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;

import java.io.File;

import org.json.JSONObject;

/**
 * Single activity that also serves as the click listener for the back button and the invite text
 * view; see onClick for the routing.
 */
public class TransferClassTeacherListActivity extends BaseActivity implements View.OnClickListener{
	private ViewGroup rootView;
	private AndroidUtils displayUtil = new AndroidUtils();
	
	/**
	 * Read once in loadIntentData and checked on every row tap to choose between the transfer and
	 * delete dialogs.
	 */
	private int type;
	private MyListView teacherListView;
	private TextView inviteTeacherView;
	private PopupWindowHelper popupHelper;
	private RelativeLayout layerLayout;
	
	private TeacherListAdapter adapter;
	/**
	 * Comes from the "clas" intent extra, and its teacherInfo is then replaced by database rows.
	 * The adapter guards against null, but the click handlers, dialogs and requests use it
	 * directly, so they rely on loadIntentData having set it.
	 */
	private ClassBean classInfo;
	/**
	 * Read from preferences with "" as the default; it is compared through Integer.parseInt when
	 * filtering the list and written back through it in transferClass, so those paths need a
	 * numeric id.
	 */
	private String userId;
	
	/**
	 * Launched only by the popup's message item; its callback reloads the list.
	 */
	private ActivityResultLauncher<Intent> resultLauncher;
	
	private ImageCompressor imageCropper = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK so that share flows started from the popup can
		// deliver their callbacks.
		UMShareAPI.get(TransferClassTeacherListActivity.this).onActivityResult(requestCode, resultCode, data); 
	}

	@Override
	public void initViews() {
		super.initViews();
		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_transfer_class_teacher_list, null);
		setContentView(rootView);
		
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		
		(findViewById(R.id.rl_back)).setOnClickListener(this);

		((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.select_transfer));
		teacherListView = (MyListView)findViewById(R.id.lv_teachers);
		inviteTeacherView = (TextView)findViewById(R.id.tv_invite_other_teacher);
		inviteTeacherView.setOnClickListener(this);

		layerLayout = (RelativeLayout)findViewById(R.id.rl_layer);
		// Returning true consumes every touch on the layer, so rows and buttons under it cannot be
		// tapped while applyLoadingState keeps it visible.
		layerLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Created before loadIntentData runs, because that method calls notifyDataSetChanged on
		// it.
		adapter = new TeacherListAdapter();
		teacherListView.setAdapter(adapter);
		
		popupHelper = new PopupWindowHelper(this);
		
		resultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), result -> {
			// Runs only when the launched screen returns RESULT_OK. The teacher list is then
			// reloaded from the local database, and the current user is dropped again, the same
			// way loadIntentData does it.
			if (result.getResultCode() == RESULT_OK) {
				TeacherDao teacher_db = new TeacherDao(getApplicationContext());

				// The whole list is replaced, so the checked flags set before the invite screen
				// opened are lost.
				classInfo.teacherInfo = teacher_db.queryTeachersByClass(userId, classInfo.classId);
				if (classInfo.teacherInfo != null) {
					for (int i = 0; i < classInfo.teacherInfo.size(); i++) {
						// Only the first matching row is removed. For ids [7, 12, 9] with userId
						// "12", the list becomes [7, 9].
						if (classInfo.teacherInfo.get(i).teacherId == Integer.parseInt(userId)) {
							classInfo.teacherInfo.remove(i);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Runs last, after the adapter and launcher exist, since it touches the adapter.
		loadIntentData();
	}
	
	private class TeacherListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until classInfo and its list are set, so the list shows empty when the
			// extra was missing.
			return classInfo != null && classInfo.teacherInfo != null ? classInfo.teacherInfo.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return classInfo != null && classInfo.teacherInfo != null ? classInfo.teacherInfo.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard holder pattern: the row view is inflated once and its child views are
			// cached in the tag, then reused when the ListView recycles it.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_add_student, null);
				holder.headerView = (ImageView)convertView.findViewById(R.id.iv_header);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				holder.checkView = (ImageView)convertView.findViewById(R.id.iv_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			String headerUrl = classInfo.teacherInfo.get(position).teacherImg;
			// The position is stored on the image view so that a late image callback can tell
			// whether this view still shows the same row.
			holder.headerView.setTag(position);
			// Resets to the default picture first, so a recycled row does not keep the previous
			// teacher's photo while the new one loads or when no URL is set.
			holder.headerView.setImageResource(R.drawable.icon_teacher_header_default);
			// Blank or whitespace-only URLs skip loading and keep the default image.
			if(headerUrl != null && !headerUrl.trim().equals("")) {
				loadTeacherImage(headerUrl, holder.headerView, position);
			}
			holder.nameView.setText(classInfo.teacherInfo.get(position).teacherName);
			if (classInfo.teacherInfo.get(position).isChecked) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			
			// A new listener is set on each bind so that it captures the current position and not
			// the one from an earlier use of this view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps a single selection: every flag is cleared and then only the tapped one
					// is set. Tapping row 2 after row 0 leaves only row 2 checked.
					for (int i = 0; i < classInfo.teacherInfo.size(); i++) {
						classInfo.teacherInfo.get(i).isChecked = false;
					}
					classInfo.teacherInfo.get(position).isChecked = true;
					adapter.notifyDataSetChanged();
					
					// type 1, which is also the default when the extra is absent, means transfer.
					// Any other value hands the class to the tapped teacher and deletes it for this user.
					if (type == 1) {
						showTransferConfirmDialog(NoticeMessages.transferTeacherText(getApplicationContext(), classInfo.className, classInfo.teacherInfo.get(position).teacherName), classInfo.teacherInfo.get(position).teacherPhone, classInfo.teacherInfo.get(position).teacherId);
					} else {
						showDeleteConfirmDialog(classInfo.teacherInfo.get(position).teacherPhone);
					}
					
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView headerView;
			TextView nameView;
			ImageView checkView;
		}
    }
	
	/**
	 * Loads a teacher photo through FileDownloader and binds it only if the target view has not
	 * been recycled for another row by then.
	 */
	private void loadTeacherImage(String headerUrl, final ImageView imageView, final int position) {
		imageLoader.loadAvatar(headerUrl, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String filePath) {
                // Locks on the activity so that concurrent load callbacks decode and set images
                // one at a time.
                synchronized(TransferClassTeacherListActivity.this) {
                    File imgFile = new File(filePath);
                    if (imgFile.exists()) {
                        int tag = (int)imageView.getTag();
						// If the view was reused from position 2 for position 9 before the file
						// arrived, the tag reads 9 and the image for 2 is dropped.
						if (tag == position) {
							Bitmap bitmap = decodeAvatar(filePath);
							imageView.setImageBitmap(bitmap);
						}
                    }
                }
            }
        });
	}
	
	/**
	 * Decodes the file, scales it to a 36 dp square and rounds its corners by 4 dp, converted to
	 * pixels for the current screen density.
	 */
	private Bitmap decodeAvatar(String filePath) {
		int outSize = displayUtil.dpToPx(getApplicationContext(), 36.0f);
		int roundPixels = displayUtil.dpToPx(getApplicationContext(), 4.0f);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		bitmap = imageCropper.scaleBitmap(bitmap, outSize, outSize);
		bitmap = displayUtil.toRoundBitmap(bitmap, roundPixels);

		return bitmap;
	}

	/**
	 * Reads the mode and the class from the intent, reloads that class's teachers from the
	 * database, removes the current user and refreshes the list.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				type = intent.getIntExtra("type", 1);
				classInfo = (ClassBean)intent.getSerializableExtra("clas");
			} catch (Exception e) {}
			if (classInfo != null) {
				classInfo.teacherInfo = new TeacherDao(getApplicationContext()).queryTeachersByClass(userId, classInfo.classId);
				if (classInfo.teacherInfo != null) {
					for (int i = 0; i < classInfo.teacherInfo.size(); i++) {
						if (classInfo.teacherInfo.get(i).teacherId == Integer.parseInt(userId)) {
							classInfo.teacherInfo.remove(i);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void deleteClass(String phone) {
		ClassDeleteRequest request = new ClassDeleteRequest(getApplicationContext());
		
		// The timestamp is in whole seconds: 5,500 ms gives 5. The fixed 3 and the version name
		// are passed to the request as they are.
		request.requestClassDelete(classInfo.classNumber, 3, classInfo.classId, phone, (int)(System.currentTimeMillis() / 1000), new AndroidUtils().getVersionName(getApplicationContext()), new ClassDeleteRequest.ResponseListener() {
			
			@Override
			public void onStart() {
				applyLoadingState(1, getResources().getString(R.string.being_delete_class));
			}
			
			@Override
			public void onResponse(String response) {
				// The loading layer is hidden before the response is parsed, so the screen is
				// usable again on every outcome, parse errors included.
				applyLoadingState(2, "");
				
				try {
					JSONObject json = new JSONObject(response);
					
					int status = json.optInt("responseStatus");
					
					// optInt returns 0 when the key is absent, so a response with no
					// responseStatus follows the success path.
					if (status == 0) {
						// Local cleanup removes the class's teachers, then its students, then the
						// class row, all scoped to this user.
						TeacherDao teacher_db = new TeacherDao(getApplicationContext());
						teacher_db.deleteTeachersByClass(userId, classInfo.classId);
						
						StudentDao student_db = new StudentDao(getApplicationContext());
						student_db.deleteStudentsByClass(userId, classInfo.classId);
						
						ClassDao class_db = new ClassDao(getApplicationContext());
						class_db.deleteClass(userId, classInfo.classId);
						
						// The broadcast is sent with a permission, so only receivers that hold it
						// learn that the class is gone.
						Intent intent = new Intent("com.jalvitro.action.delete_class");
						sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
						
						setResult(RESULT_OK);
						finish();
					} else {
						// On a non-zero status the screen stays open and shows the server's error
						// message as a toast.
						String message = ResponseUtil.getErrorMessage(json);
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), message);
					}
				} catch (Exception e) {
					LogUtils.logInfo(this.getClass(), "删除小组-异常：" + e.getMessage());
				}
			}
			
			@Override
			public void onFinish() {
				// Shows the no-network toast when the request's finish callback fires.
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}
		});
	}
	
	// 加载时显示遮罩层拦截触摸，防止重复操作
	private void applyLoadingState(int dialogType, String infoText) {
		// Only type 1 shows the touch-blocking layer and any other value hides it; the same type
		// and text are then passed to ShareNotifier.
		switch (dialogType) {
			case 1:
				layerLayout.setVisibility(View.VISIBLE);
				break;
			default:
				layerLayout.setVisibility(View.GONE);
				break;
		}
		ShareNotifier.getInstance().setLoadingState(this, dialogType, infoText);
	}
	
	/**
	 * Asks before deleting; OK closes the dialog and calls deleteClass with the tapped teacher's
	 * phone, while Cancel only closes it, so the row stays checked.
	 */
	private void showDeleteConfirmDialog(final String phone) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		View confirmDeleteView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView contentView = (TextView)confirmDeleteView.findViewById(R.id.tv_dialog_content);
		contentView.setText(getResources().getString(R.string.should_delete_class));
		
		confirmDeleteView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		confirmDeleteView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				deleteClass(phone);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom view is set on the window after show(), which replaces the dialog's default
		// content with this layout.
		dialog.getWindow().setContentView(confirmDeleteView);
	}
	
	/**
	 * Asks before transferring. Cancel also clears all checked flags, but closing the dialog by
	 * tapping outside it does not, so the mark then stays.
	 */
	private void showTransferConfirmDialog(String content, final String phone, final int teacherId) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		View confirmDeleteView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView contentView = (TextView)confirmDeleteView.findViewById(R.id.tv_dialog_content);
		contentView.setText(content);
		
		confirmDeleteView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				for (int i = 0; i < classInfo.teacherInfo.size(); i++) {
					classInfo.teacherInfo.get(i).isChecked = false;
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		confirmDeleteView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				transferClass(phone, teacherId);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(confirmDeleteView);
	}
	
	/**
	 * Builds and shows the invite popup. The sender's name comes from the stored user, with a
	 * fixed fallback when there is no user or name.
	 */
	private void showInvitePopup() {
		String userName = "我";
		UserDao dao = new UserDao(getApplicationContext());
		User user = dao.queryUser(PreferenceHelper.getString(getApplicationContext(), "userId", ""));
		if (user != null && user.userName != null) {
			userName = user.userName;	
		}
		View popupView = View.inflate(getApplicationContext(), R.layout.item_pop_invite_parent, null);
		popupView.findViewById(R.id.item_pop_msg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupHelper.dismiss();
				
				Intent intent = new Intent(TransferClassTeacherListActivity.this, InviteTeacherActivity.class);
				intent.putExtra("classId", classInfo.classId);
				// Goes through resultLauncher so that a RESULT_OK return reloads the teacher list.
				resultLauncher.launch(intent);
			}
		});
		popupView.findViewById(R.id.item_pop_weixin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClassInviteRequest request = new ClassInviteRequest(getApplicationContext());
		        // The image share needs a URL from the server first, so this item requests an
		        // invite for the class number before sharing.
		        request.requestClassInvite(classInfo.classNumber, 1, displayUtil.getVersionName(getApplicationContext()),
		        		(int)(System.currentTimeMillis() / 1000), 1, new ClassInviteRequest.Callback() {
		            @Override
		            public void onStart() {
		                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.sharing));
		            }

		            @Override
		            public void onResponse(String jsonString) {
		            	try {
		            		JSONObject json = new JSONObject(jsonString);
		            		// If responseData is missing, dataJson is null and the call below
		            		// throws; the catch then shows the same share_failed toast as an empty
		            		// URL does.
		            		JSONObject dataJson = json.optJSONObject("responseData");
		            		String shareUrl = dataJson.optString("wechatQRHttp");
		            		if (shareUrl == null || shareUrl.equals("")) {
			                    String content = getResources().getString(R.string.share_failed);
			                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), content);
			                    return;
		            		}
		            		
		            		SocialShareHelper shareHelper = new SocialShareHelper(TransferClassTeacherListActivity.this);
		            		shareHelper.shareImage(shareUrl, classInfo.classId, 2, SHARE_MEDIA.WEIXIN, null);
		            	} catch (Exception e) {
		                    String content = getResources().getString(R.string.share_failed);
		                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), content);
		            	}
		            }

		            @Override
		            public void onFinish() {
		                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
		            }
		        });
		        
		        // The popup closes right after the request is sent, without waiting for its
		        // response.
		        popupHelper.dismiss();
			}
		});
		// Copied into a final local so that the anonymous listener below can capture it.
		final String displayName = userName;
		popupView.findViewById(R.id.item_pop_qq).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SocialShareHelper shareHelper = new SocialShareHelper(TransferClassTeacherListActivity.this);
				shareHelper.shareWebPage(getResources().getString(R.string.im_using_lss), 
						getResources().getString(R.string.join_my_class), 
						"http://app.example/bjweb/bjteacher/OneNumTeacher?classNumber=" + classInfo.classNumber + "&name=" + displayName, classInfo.classId, 2, SHARE_MEDIA.QQ);
		        
				popupHelper.dismiss();
			}
		});
		popupView.findViewById(R.id.item_pop_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		// Reset before each show; the dismiss listener sets the window alpha back to 1.0 when the
		// popup closes.
		popupHelper.reset();
		popupHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayUtil.setWindowAlpha(TransferClassTeacherListActivity.this, 1.0f);
			}
		});
	}
	
	/**
	 * Sends the transfer request for the picked teacher's phone and, on success, updates the local
	 * teacher and class rows, then finishes.
	 */
	private void transferClass(final String phoneNumber, final int teacherId) {
		ClassTransferer cClassTransferer = new ClassTransferer(getApplicationContext());
		cClassTransferer.transferClass(classInfo.classId, classInfo.classNumber, phoneNumber, displayUtil.getVersionName(getApplicationContext()),
				(int)(System.currentTimeMillis() / 1000), new ClassTransferer.ClassTransferCallback() {
			@Override
			public void onStart() {
				applyLoadingState(1, getResources().getString(R.string.being_transfer_class));
			}
			
			@Override
			public void onResponse(String jsonString) {
				try {
					JSONObject json = new JSONObject(jsonString);
					int status = json.optInt("responseStatus");
					if (status == 0) {
						TeacherDao teacher_db = new TeacherDao(getApplicationContext());
						ContentValues values = new ContentValues();
						// The picked teacher's row in this class gets teacher_type 0, and the
						// current user's row gets 1 just below.
						values.put("teacher_type", 0);
						teacher_db.updateTeacherInClass(userId, classInfo.classId, teacherId, values);
						
						// The same ContentValues object is reused; clearing it means the second
						// update writes only the new teacher_type.
						values.clear();
						values.put("teacher_type", 1);
						teacher_db.updateTeacherInClass(userId, classInfo.classId, Integer.parseInt(userId), values);
						
						ClassDao class_db = new ClassDao(getApplicationContext());
						// The class row for this user also gets teacher type 1, so local data
						// matches the new teacher rows.
						class_db.updateClassTeacherType(userId, classInfo.classId, 1);

						applyLoadingState(2, getResources().getString(R.string.transfer_class_success));
						
						// Finishing is delayed by 800 ms so the success text can be seen. The
						// no-argument Handler posts to the looper of the thread that runs this
						// callback.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 800);
					} else {
						String message = ResponseUtil.getErrorMessage(json);
						// On a server error the layer is hidden and the message shown, and the
						// screen stays open so the user can pick again.
						applyLoadingState(2, message);
					}
				} catch (Exception e) {
					String error = e.getMessage();
					LogUtils.logInfo(UpdateClassNameActivity.class, "移交班级-异常" + error);
					// Parse or database failures log the error and show the generic
					// transfer-failed text without finishing.
					applyLoadingState(2, getResources().getString(R.string.transfer_class_failed));
				}
			}
			
			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}
		});
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Ends the analytics page started in onResumeHook, so each pause closes the interval that
		// the last resume opened.
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}
	
	@Override
	public void onBackPressed() {
		// Back, like the back button in onClick, returns RESULT_CANCELED so the caller can tell a
		// cancel from a completed transfer or delete.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void reportPageView(Context context) {
	    PageLogApi.logPage(context, "Changing class teacher");
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button and the invite text are routed here; clicks from any other view
		// fall through and do nothing.
		switch(v.getId()) {
			case R.id.rl_back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_invite_other_teacher:
				showInvitePopup();
				break;
		}
	}
}
