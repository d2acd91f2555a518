/*
 * Runs a two-step screen that links a teacher to a class by phone number. The user types a number
 * or picks one from the contacts list, and the text watcher keeps the field formatted and the add
 * button enabled only at full length. The add click validates the number and asks
 * TeacherInfoChecker for the teacher. A status of 0 fills teacherId and teacherName and switches
 * to the confirm layout. The confirm click sends teacherId and classId through ClassJoiner, stores
 * the teacher locally through TeacherDao, and finishes with RESULT_OK.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.TeacherDao;
import constants.PermissionConstants;
import com.jalvitro.R;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassJoiner;
import com.jalvitro.getdata.TeacherInfoChecker;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddTeacherActivity extends BaseActivity{

	/* ---------------------------共用部分定义  start --------------------------------*/
	private RelativeLayout back,warningLayout;
	private LinearLayout fillInfoLayout,confirmInfoLayout;
	private TextView title,teacherNameView,warningText;
	private EditText classNumEdit;
	private Button btAdd,btOk;
	/**
	 * teacherPhone is set by the add click with spaces removed, and teacherName by the lookup
	 * reply; both are read again when the teacher row is built.
	 */
	private String teacherPhone,userId,teacherName;
	private RelativeLayout contactRel,deleteRel;
	
	private int teacherId,classId;     //初始化老师时需要用到

	//错误提示处理
	private AndroidUtils commonHelper = new AndroidUtils();
	/**
	 * Shows error text inside warningLayout and warningText for both network calls.
	 */
	private TextTipHelper errorTipHelper = new TextTipHelper();
	
	@Override
	public void onResumeHook() {
		
		super.onResumeHook();
		// The page name must match the one passed to onPageEnd in onPauseHook so the two calls
		// pair up.
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
	}

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从通讯录选择联系人后返回
		if (requestCode == 1 && resultCode == -1) {
			Uri contactUri = data.getData();
			Cursor cursor = getContentResolver().query(contactUri, null, null,
					null, null);
			// An empty cursor skips the fill, and the null check guards a result that arrives
			// before initViews has run.
			if (cursor.moveToFirst()) {
				if (classNumEdit != null) {
					String phoneNumber = PhoneFormatter.getContactPhone(this, cursor);
					classNumEdit.setText(PhoneFormatter
							.formatPhoneDisplay(getApplicationContext(),phoneNumber,false));
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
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
	public void onBackPressed() {
		
		
		// 如果已经显示第二个布局就显示第一个布局
		if (confirmInfoLayout.getVisibility() == View.VISIBLE) {
       	 showInputView();
        } else {
        	// 收起键盘
        	new AndroidUtils().hideKeyboard(this);
        	setResult(RESULT_CANCELED);
        	super.onBackPressed();
        }
	}

	@Override
	public void onPermissionGranted(int requestCode) {

		super.onPermissionGranted(requestCode);
		// 读取联系人权限已获取，打开通讯录
		if (requestCode == 32) {
			new com.jalvitro.utils.PhoneSmsHelper().pickContact(this, 1);
		}
	}

	@Override
	public void initViews() {

		super.initViews();

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_add_teacher);

		// Defaults to an empty string when no user is stored; it keys the local teacher rows
		// written after a successful join.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");//取出用户ID

		back = (RelativeLayout) findViewById(R.id.rl_back);
		title = (TextView) findViewById(R.id.tv_center);
		fillInfoLayout = (LinearLayout) findViewById(R.id.ll_fill_in_information);
		classNumEdit = (EditText) findViewById(R.id.et_classnumber);
		contactRel = (RelativeLayout) findViewById(R.id.rl_contacts);
		deleteRel = (RelativeLayout) findViewById(R.id.rl_delete);
		btAdd = (Button) findViewById(R.id.bt_add);
		confirmInfoLayout = (LinearLayout) findViewById(R.id.ll_ensure_information);
		teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
		btOk = (Button) findViewById(R.id.bt_ok);
		warningLayout = (RelativeLayout)findViewById(R.id.rl_warning);
		warningText = (TextView)findViewById(R.id.tv_warning);
		// Runs after every view is looked up, because it writes to title and both layouts and
		// binds the back button.
		showInputView();  //显示输入布局
		bindListeners();
		
		readClassIdFromIntent();  //获取列表classId
	}
	
	public void bindListeners() {
		
		classNumEdit.addTextChangedListener(new TextWatcherAdapter(
				new TextWatcherAdapter.TextChangeListener() {
					public void onBeforeChanged(CharSequence s, int start,
							int count, int after) {

					}

					public void onChanged(CharSequence s, int start, int count,
							int after) {
						
						// Swaps the contacts button for the clear button whenever the field has
						// any text.
						if (s.length() > 0) {
							contactRel.setVisibility(View.GONE);
							deleteRel.setVisibility(View.VISIBLE);
						} else {
							contactRel.setVisibility(View.VISIBLE);
							deleteRel.setVisibility(View.GONE);
						}

						// Only the first matching branch runs: an 11-character change without
						// spaces reformats the whole text and moves the cursor to the end, and
						// otherwise single-character changes go to the delete or input formatter.
						if (!s.toString().contains(" ") && after == 11) {
							classNumEdit.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(),s.toString(), true));
							classNumEdit.setSelection(classNumEdit.getText()
									.toString().length());
						} else if (after == 1) {
							PhoneFormatter.formatPhoneOnDelete(start, s.toString(), classNumEdit);
						} else if (count == 1) {
							PhoneFormatter.formatPhoneInput(s.toString(), classNumEdit);
						}
					}

					public void onAfterChanged(Editable s) {

						// The enable check counts every character, spaces included, so only a
						// 13-character field turns the add button on.
						if (s.length() == 13) {

							enableAddButton();
						} else {

							disableAddButton();
						}
					}
				}));
		
		contactRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The result arrives in onPermissionGranted with code 32.
				AddTeacherActivity.this.requestPermissions(
						new String[] { PermissionConstants.READ_CONTACTS },
						32, "请先开启读取联系人权限");
			}
		});

		deleteRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				classNumEdit.setText("");
				deleteRel.setVisibility(View.GONE);
				contactRel.setVisibility(View.VISIBLE);
			}
		});

		// 前台填写按钮
		btAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Spaces are removed before validation, so a formatted display value is checked as
				// bare digits.
				teacherPhone = classNumEdit.getText().toString().trim()
						.replaceAll(" ", "");
				
				// A rejected number shows a toast and disables the button until the text changes
				// again.
				if(!PhoneFormatter.isPhoneNumber(teacherPhone)){
					
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),"请输入正确的手机号码");
					disableAddButton();
					return;
				}

				lookupTeacherByPhone(teacherPhone);
			}
		});

		// 前台确认按钮
		btOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				addTeacherToClass();
			}
		});
		
	}
	
	private void readClassIdFromIntent(){
		
		try{
			
			Intent intent = getIntent();
			if(intent !=null){
				
				// Falls back to 0 when the extra is absent, and any exception leaves classId at
				// its earlier value.
				classId = intent.getIntExtra("classId", 0);
			}
		}catch(Exception e){
			
		}
	}
	
	//前台初始化老师是否是初始化的老师
	private void lookupTeacherByPhone(String teacherPhone) {

		TeacherInfoChecker teacherInfoChecker = new TeacherInfoChecker(getApplicationContext());
		teacherInfoChecker.checkTeacherInfo(classId + "", teacherPhone,new TeacherInfoChecker.TeacherInfoCallback() {
					
					@Override
					public void onSuccess() {
						
						// Disables the add button and starts the loading state before the lookup
						// result is handled.
						disableAddButton();  //按钮不可点
						
						ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,1, "正在添加老师");
					}
					
					@Override
					public void onFailure(String response) {
						
						// Parses the lookup reply: status 0 means a teacher was found, and
						// anything else carries an error object.
						try {
							
							JSONObject dataJSONObject = new JSONObject(response);
							int responseStatus = dataJSONObject.optInt("responseStatus");
							if (responseStatus == 0) {
		
								JSONObject responseDataJB = dataJSONObject.optJSONObject("responseData");
								// These values feed the confirm view and the later join request,
								// so the confirm step must follow a successful lookup.
								teacherId = responseDataJB.optInt("userId");
								teacherName = responseDataJB.optString("userName");
								
								//显示确认布局
								showConfirmView();
							}else{ // 请求错误，显示错误信息
								
								// A missing responseError object makes the next call throw, which
								// lands in the catch and shows the generic message.
								JSONObject responseError = dataJSONObject.optJSONObject("responseError");
								String errorMsg = responseError.optString("errorMsg");
		
								if (errorMsg != null) {
									
									errorTipHelper.showTip(warningLayout,warningText,errorMsg);
								}else{
									
									errorTipHelper.showTip(warningLayout,warningText,"添加老师失败，请稍后重试！");
								}
							}
	
						} catch (Exception e) {
							
							String errorMsg = e.getMessage();
							LogUtils.logInfo(AddTeacherActivity.class, "检测老师是否已经初始化：异常，"+ errorMsg);
							errorTipHelper.showTip(warningLayout,warningText,"添加老师失败，请稍后重试！");
						}finally{
							
							// Runs on every outcome, so the button is re-enabled and loading is
							// cleared even after a parse error.
							enableAddButton(); //按钮可点
							ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "");
						}
					}
					
					@Override
					public void onComplete() {
						
						// Shows the network tip, clears loading and re-enables the add button.
						errorTipHelper.showTip(warningLayout,warningText,"网络连接似乎有问题，请重试！");
						ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "");
						enableAddButton(); //按钮可点
					}
					
				});
	}
	
	//初始化老师
	private void addTeacherToClass() {

		ClassJoiner classJoiner = new ClassJoiner(getApplicationContext());
		// Both ids are sent as strings; classId is 0 when the intent carried none.
		classJoiner.joinClass(teacherId + "", classId + "", new ClassJoiner.ClassJoinCallback() {
			
			@Override
			public void onStart() {
				
				disableAddButton();  //按钮不可点
				
				ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,1, "正在添加老师");
			}
			
			@Override
			public void onResponse(String response) {
				
				try {
					
					JSONObject dataJSONObject  = new JSONObject(response); 
					int responseStatus = dataJSONObject.optInt("responseStatus");
					if (responseStatus == 0) { 
						
						// Builds a one-element list because addTeachers takes a list; firstName
						// holds the pinyin initial of the name.
						ArrayList<Teacher> graduateList = new ArrayList<Teacher>();
						Teacher teacher = new Teacher();
						teacher.teacherId = teacherId;
						teacher.teacherName = teacherName;
						teacher.teacherPhone = teacherPhone;
						teacher.firstName = commonHelper.getPinyinInitial(teacherName);
						teacher.classId = classId;
						graduateList.add(teacher);

						TeacherDao teacherDao = new TeacherDao(AddTeacherActivity.this);
						// The existence check keeps a repeated join for the same user, class and
						// teacher from writing a second local row.
						boolean hasTeacher = teacherDao.existsTeacher(userId, classId, teacherId);
						if(!hasTeacher){
							
							teacherDao.addTeachers(userId, graduateList);
						}
						
						ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "添加成功");
						
						// Waits 1000 ms, with the success loading state still showing, before
						// returning RESULT_OK and closing.
						new Handler().postDelayed(new Runnable(){
							
							@Override
							public void run() {

								AddTeacherActivity.this.setResult(RESULT_OK);
								AddTeacherActivity.this.finish();	
							}
						}, 1000);
		
					} else {
						
						// A missing responseError object makes the next call throw, which lands in
						// the catch below.
						JSONObject responseErrorJB = dataJSONObject.optJSONObject("responseError");
						String errorMsg = responseErrorJB.optString("errorMsg");
						
						if(errorMsg !=null){
							
							errorTipHelper.showTip(warningLayout,warningText,errorMsg);
						}else{
							
							errorTipHelper.showTip(warningLayout,warningText,"添加老师失败，请稍后重试！");
						}
						
						ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "");
					}
					
					
				} catch (Exception e) {
					
					String errorMsg = e.getMessage();
					LogUtils.logInfo(AddTeacherActivity.class, "添加老师：异常，"+ errorMsg);
					errorTipHelper.showTip(warningLayout,warningText,"添加老师失败，请稍后重试！");
					ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "");
				}finally{
					
					// Re-enables the add button on every outcome of the join reply, so a failed
					// join can be retried after going back.
					enableAddButton(); //按钮可点
				}
				
			}
			
			@Override
			public void onFinish() {
				
				// Shows the same network tip as the lookup call, clears loading and re-enables the
				// add button.
				errorTipHelper.showTip(warningLayout,warningText,"网络连接似乎有问题，请重试！");
				ShareNotifier.getInstance().setLoadingState(AddTeacherActivity.this,2, "");
				enableAddButton(); //按钮可点
			}
		});
		
	}
		
	//按钮可用，文字白色
	private void enableAddButton(){
		
		// Called after each lookup or join outcome and when the field reaches 13 characters.
		btAdd.setEnabled(true);
		btAdd.setTextColor(getResources().getColor(R.color.white));
	}
	
	//按钮不可点，文字淡色
	private void disableAddButton(){
		
		// Called on an invalid number, when a request starts, and whenever the field is shorter or
		// longer than 13 characters.
		btAdd.setEnabled(false);
		btAdd.setTextColor(getResources().getColor(R.color.white_alpha_half));
	}

	//显示添加老师信息框
	private void showInputView() {

		title.setText("添加老师");
		fillInfoLayout.setVisibility(View.VISIBLE);
		confirmInfoLayout.setVisibility(View.GONE);
		
		// Replaces any listener set by showConfirmView, so on the input step the back button
		// leaves with RESULT_CANCELED.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 收起键盘
				new AndroidUtils().hideKeyboard(AddTeacherActivity.this);
				AddTeacherActivity.this.setResult(RESULT_CANCELED);
				AddTeacherActivity.this.finish();
			}
		});
	}

	//显示确认老师信息框
	private void showConfirmView() {
		
		// 收起键盘
		new AndroidUtils().hideKeyboard(this);
		
		title.setText("确认信息");
		if(teacherName != null){
			
			// Adds the suffix only when it is missing: "张" shows as "张老师", while "张老师" stays
			// unchanged.
			if(teacherName.endsWith("老师")){
				 
				 teacherNameView.setText(teacherName);
			}else{
				
				 teacherNameView.setText(teacherName+"老师");
			}
		}
		
		fillInfoLayout.setVisibility(View.GONE);
		confirmInfoLayout.setVisibility(View.VISIBLE);
		// On the confirm step the back button only returns to the input step, keeping the typed
		// number.
		back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		showInputView();
        	}
        });	
	}
	
}
