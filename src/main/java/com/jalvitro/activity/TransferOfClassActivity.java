/*
 * Lets a user hand a class over to another teacher, who is identified by phone number. A tap on
 * the transfer button sends the class id, class number and phone through
 * ClassClaimApplier.applyClass. A status-0 reply gives the teacher name, which a confirm dialog
 * shows; confirming sends the same values through applyFormalClass. The phone field reformats
 * itself as the user types or picks a contact, and after each phone edit the button is enabled
 * only when the phone text has 13 characters and the class number at least 3.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.getdata.ClassClaimApplier;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;

import org.json.JSONObject;

public class TransferOfClassActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout backLayout;
	private RelativeLayout warningLayout;
	private TextView warningText;
	/**
	 * Shows short messages inside warningLayout and warningText, and every generic failure in the
	 * network callbacks is reported through it.
	 */
	private TextTipHelper toaster = new TextTipHelper();
	private EditText classNumberInput;
	private EditText phoneInput;
	private RelativeLayout contactsLayout;
	private RelativeLayout deleteLayout;
	private Button transferButton;
	private String teacherName;
	/**
	 * Phone text with its spaces removed, captured on each transfer tap and reused when the
	 * confirm dialog's OK runs transferClass.
	 */
	private String phone;
	private String className;
	private String classNumber;
	/**
	 * Defaults to 0 when the intent carries no classId, and is sent unchanged to both requests.
	 */
	private int classId;
	/**
	 * True only when the intent supplied a non-empty class number, so a tap keeps that value
	 * instead of reading the input field.
	 */
	private boolean classNumberFromIntent;
	
	/**
	 * Must run after initViews has bound the inputs, since it writes to classNumberInput and moves
	 * focus. With a class number in the intent, the field is filled and focus goes to the phone
	 * field. Otherwise the class number field is enabled and focused for typing. A null intent
	 * leaves every field at its default.
	 */
	private void loadIntentData() {
		Intent openIntent = getIntent();
		if (openIntent != null) {
			// Any exception while reading extras is swallowed and leaves the fields as they were;
			// the class name fallback below still runs.
			try {
				classNumber = openIntent.getStringExtra("classNumber");
				classId = openIntent.getIntExtra("classId", 0);
				className = openIntent.getStringExtra("className");
			} catch (Exception ex) {
			}

			// The fallback name only feeds the text of the confirm dialog.
			if (className == null || className.equals("")) {
				className = "当前班级";
			}

			if (classNumber != null && !classNumber.equals("")) {
				classNumberInput.setText(classNumber);
				classNumberFromIntent = true;
				phoneInput.requestFocus();
			} else {
				classNumberInput.setEnabled(true);
				classNumberInput.requestFocus();
			}
		}
	}
	
	/**
	 * Also shows the success text of transferClass, not only failures; in both cases its single
	 * button dismisses the dialog and finishes the activity.
	 */
	private void showTransferFailedDialog(String strKnow) {
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(TransferOfClassActivity.this).create();
		View dialogView = View.inflate(getApplicationContext(),
				R.layout.dialog_transfer_class_failed, null);
		TextView tvContent = (TextView) dialogView
				.findViewById(R.id.tv_dialog_content);
		tvContent.setText(strKnow);

		final Dialog confirmDialog = dialog;

		dialogView.findViewById(R.id.tv_know).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
						finish();
					}
				});

		// Touching outside does not close the dialog, so the way out it offers is the button,
		// which also closes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is set on the window after show(), so it replaces the standard alert
		// layout built while showing.
		dialog.getWindow().setContentView(dialogView);
	}
	
	private void disableTransferButton(){
		// Disabled during each request's onStart, so a second tap cannot start another request;
		// the phone watcher also uses this to gate input.
		transferButton.setEnabled(false);
		transferButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
	}
	
	private void enableTransferButton(){
		transferButton.setEnabled(true);
		transferButton.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * First step of the transfer: asks the server about the target phone for this class. A reply
	 * with responseStatus 0 reads responseData.userName into teacherName and opens the confirm
	 * dialog. Any other status shows responseError.errorMsg in the dialog that finishes the
	 * activity. A parse error or a missing object ends in the catch, which shows the generic retry
	 * tip.
	 */
	private void queryTeacherInfo(int theClassId, String theClassNumber, String thePersonalPhone){
		ClassClaimApplier applier = new ClassClaimApplier(getApplicationContext());
		applier.applyClass(theClassId, theClassNumber, thePersonalPhone, new ClassClaimApplier.ClaimCallback() {
			
			@Override
			public void onStart() {
				disableTransferButton();
				ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 1, "正在获取教师信息");
			}
			
			@Override
			public void onResponse(String strJson) {
				try {
					JSONObject jsonObject = new JSONObject(strJson);
					int responseStatus = jsonObject.optInt("responseStatus");
					if (responseStatus == 0) {
						JSONObject responseData = jsonObject.optJSONObject("responseData");
						teacherName = responseData.optString("userName");
						
						showTransferConfirmDialog(teacherName, className);
					} else {
						JSONObject responseError = jsonObject.optJSONObject("responseError");
						String errorMsg = responseError.optString("errorMsg");
						
						if(errorMsg != null){
							showTransferFailedDialog(errorMsg);
						}else{
							toaster.showTip(warningLayout, warningText, "移交班级失败，请稍后重试！");
						}
					}
				} catch (Exception ex) {
					LogUtils.logInfo(this.getClass(), "检测老师是否已经初始化：异常，" + ex.getMessage());
					toaster.showTip(warningLayout, warningText, "移交班级失败，请稍后重试！");
				} finally {
					enableTransferButton();
					ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 2, "");
				}
			}
			
			@Override
			public void onFinish() {
				// Shows the network tip and restores the same button and loading state that the
				// finally block in onResponse restores.
				toaster.showTip(warningLayout, warningText, "网络连接似乎有问题，请重试！");
				ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 2, "");
				enableTransferButton();
			}
		});
	}
	
	/**
	 * The parameters shadow fields of the same names but only feed the text; OK sends the fields
	 * classId, classNumber and phone captured at the last tap.
	 */
	private void showTransferConfirmDialog(String teacherName, String className) {
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(TransferOfClassActivity.this).create();
		View dialogView = View.inflate(getApplicationContext(),
				R.layout.dialog_transfer_class, null);
		TextView tvContent = (TextView) dialogView
				.findViewById(R.id.tv_dialog_content);
		tvContent.setText("        您将要把" + className + "移交给" + teacherName
				+ "老师，移交后您将成为" + className + "任课老师");

		final Dialog confirmDialog = dialog;

		dialogView.findViewById(R.id.tv_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
				});

		dialogView.findViewById(R.id.tv_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
						
						//转让班级过程
						transferClass(classId, classNumber, phone);
					}
				});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
	}
	
	/**
	 * Second step: submits the formal transfer. Status 0 means the request was filed and now waits
	 * for the other party's approval. That text goes to showTransferFailedDialog, whose button
	 * closes the activity. Other statuses and errors are handled as in queryTeacherInfo.
	 */
	private void transferClass(int theClassId, String theClassNumber, String thePersonalPhone){
		ClassClaimApplier applier = new ClassClaimApplier(getApplicationContext());
		applier.applyFormalClass(theClassId, theClassNumber, thePersonalPhone, new ClassClaimApplier.ClaimCallback() {
			
			@Override
			public void onStart() {
				disableTransferButton();
				ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 1, "正在移交班级");
			}
			
			@Override
			public void onResponse(String strJson) {
				try {
					JSONObject jsonObject = new JSONObject(strJson);
					int responseStatus = jsonObject.optInt("responseStatus");
					if (responseStatus == 0) {
						showTransferFailedDialog("已提交班级移交申请，请等待对方审核。");
					} else {
						JSONObject responseError = jsonObject.optJSONObject("responseError");
						String errorMsg = responseError.optString("errorMsg");
						
						if(errorMsg != null){
							showTransferFailedDialog(errorMsg);
						}else{
							toaster.showTip(warningLayout, warningText, "移交班级失败，请稍后重试！");
						}
					}
				} catch (Exception ex) {
					LogUtils.logInfo(this.getClass(), "移交班级：异常，" + ex.getMessage());
					toaster.showTip(warningLayout, warningText, "移交班级失败，请稍后重试！");
				} finally {
					enableTransferButton();
					ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 2, "");
				}
			}
			
			@Override
			public void onFinish() {
				toaster.showTip(warningLayout, warningText, "网络连接似乎有问题，请重试！");
				ShareNotifier.getInstance().setLoadingState(TransferOfClassActivity.this, 2, "");
				enableTransferButton();
			}
		});
	}
	
	/**
	 * Keeps the phone field formatted and swaps the side buttons: a non-empty field shows delete,
	 * an empty one shows contacts.
	 */
	private void setupPhoneWatcher(){
		phoneInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener(){

			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					contactsLayout.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
				}else{
					contactsLayout.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
				}
				
				// Eleven characters that arrive in one change with no space, such as a paste, are
				// reformatted as a whole and the cursor moves to the end. The setText here fires
				// the watcher again, and that branch is skipped then if the formatted text
				// contains a space.
				if(s.toString().contains(" ") == false && count==11){
					String line_phone = PhoneFormatter.formatPhoneDisplay(getApplicationContext(),s.toString(),true);
					phoneInput.setText(line_phone);
					Editable ea = phoneInput.getText();
					int index = ea.length();
					phoneInput.setSelection(index);
				}else{
					// A change that inserted one character goes to formatPhoneOnDelete with its
					// position, and a change that replaced one character goes to formatPhoneInput.
					if(count == 1){
						PhoneFormatter.formatPhoneOnDelete(start, s.toString(),phoneInput);
					}else if (before == 1){
						PhoneFormatter.formatPhoneInput(s.toString(),phoneInput);
					}
				}	
			}

			@Override
			public void onAfterChanged(Editable s) {
				// Thirteen characters fits an 11-digit number with two spaces. Because the watcher
				// sits only on the phone field, editing the class number alone does not re-run
				// this check.
				if(phoneInput.getText().length() == 13 && classNumberInput.length() >= 3){
					enableTransferButton();
				}else{
					disableTransferButton();
				}
			}
			
		}));
	}
	
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          if (requestCode == 1) {
              if (resultCode == Activity.RESULT_OK) {
                  // 获得手机系统联系人Uri地址
                  Uri contractData = data.getData();
                  Cursor cursor = getContentResolver().query(contractData, null, null,
                          null, null);
                  if (cursor.moveToFirst()) {
                  	 if (phoneInput != null) {
                         String phoneNum =PhoneFormatter.getContactPhone(this, cursor);
                         phoneInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), phoneNum, false));
                      }
                  }
              }
          }
          super.onActivityResult(requestCode, resultCode, data);  
      }
	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		// Contact picking first asks for the permission with code 32; the picker is opened only
		// from onPermissionGranted.
		case R.id.rl_contacts:
			requestPermissions(new String[] {
					PermissionConstants.READ_CONTACTS }, 32,
					"请先开启读取联系人权限");			
			break;
		case R.id.rl_delete:
			// Clears the phone and swaps the buttons directly; the watcher makes the same swap for
			// empty text.
			phoneInput.setText("");
			deleteLayout.setVisibility(View.GONE);
			contactsLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_transfer:
			phone = phoneInput.getText().toString().trim();
			// Strips the spaces the field may hold, so the requests receive only the remaining
			// characters.
			phone = phone.replaceAll(" ", "");
			// A class number from the intent is kept as-is. Only when none was passed is the typed
			// value used, and it is re-read on every tap.
			if(!classNumberFromIntent)
				classNumber = classNumberInput.getText().toString();
			
			queryTeacherInfo(classId, classNumber, phone);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}
	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}
	@Override
	public void reportPageView(Context context) {
	}
	@Override
	public void onPermissionGranted(int permissionCode) {
		super.onPermissionGranted(permissionCode);
		// Code 32 matches the contacts request in onClick, and the picker's result returns to
		// onActivityResult with request code 1.
		if(permissionCode == 32){
			new com.jalvitro.utils.PhoneSmsHelper().pickContact(this, 1);
		}
	}
	@Override
	public void initViews() {
		super.initViews();
		// The layout and view lookups must come before setupPhoneWatcher and loadIntentData,
		// because both use the bound views.
		setContentView(R.layout.activity_transfer_class);
		
		this.backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		
		this.warningLayout = (RelativeLayout)findViewById(R.id.rl_warning);
		this.warningText = (TextView)findViewById(R.id.tv_warning);
		this.classNumberInput = (EditText)findViewById(R.id.et_class_number);
		this.phoneInput = (EditText)findViewById(R.id.et_phone);
		this.contactsLayout = (RelativeLayout)findViewById(R.id.rl_contacts);
		contactsLayout.setOnClickListener(this);
		this.deleteLayout = (RelativeLayout)findViewById(R.id.rl_delete);
		deleteLayout.setOnClickListener(this);
		this.transferButton = (Button)findViewById(R.id.bt_transfer);
		transferButton.setOnClickListener(this);
		
		setupPhoneWatcher();
		loadIntentData();
	}
}
