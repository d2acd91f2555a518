/*
 * Lets the user join a class by typing a class number or a teacher's phone number. The join button
 * is enabled from the edit box contents or from a classCode intent extra. A click either sends the
 * number straight to ClassJoiner2 or, for a phone number, fetches that teacher's classes through
 * TeacherClassInfoLoader and shows them in a single-choice dialog whose pick goes to the same join
 * request. The join reply is parsed in the callback, which writes the class and any students and
 * teachers it carries to the local DAOs under the stored userId before the page closes; error
 * replies show a tip instead.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassJoiner2;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherClassInfoLoader;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinClassActivity extends BaseActivity{

	/**
	 * Shows tips inside warningLayout and warningText; every error path in this class goes through
	 * it.
	 */
	private TextTipHelper warningHelper = new TextTipHelper();
	/**
	 * Supplies the app version name sent with each request and the pinyin initials stored for
	 * student and teacher names.
	 */
	private AndroidUtils nameHelper = new AndroidUtils();
	
	private RelativeLayout backLayout;

	private RelativeLayout warningLayout;
	private TextView warningText;
	
	private EditText classNumberEdit;
	private Button joinButton;
	
	/**
	 * Read from preferences in initViews, with an empty default, and used as the owner key for
	 * every ClassDao, StudentDao and TeacherDao write below.
	 */
	private String userId;
	
	@Override
	public void reportPageView(Context ctx) {
		PageLogApi.logPage(ctx, "Join class");
	}

	/**
	 * Paired with the onPageEnd call in onPauseHook under the same page name, so the analytics
	 * page start and end match.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		setContentView(R.layout.activity_join_class);
		userId =  PreferenceHelper.getString(getApplicationContext(), "userId", "");
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		
		TextView centerTitleText = (TextView) findViewById(R.id.tv_title_center);		
		centerTitleText.setText(getString(R.string.join_class));
		
		// Warning
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		
		classNumberEdit = (EditText) findViewById(R.id.et_classnumber);
		joinButton = (Button) findViewById(R.id.bt_join);
		
		// Must run after the findViewById calls above, because setupListeners uses
		// classNumberEdit, joinButton and backLayout directly.
		setupListeners();
	}



	/**
	 * The enabled state and the text colour change together, so the button's look always matches
	 * whether it can be clicked.
	 */
	private void enableJoinButton() {
		joinButton.setEnabled(true);
		joinButton.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void disableJoinButton() {
		joinButton.setEnabled(false);
		joinButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
	}
	
	/**
	 * Every exit that goes through here returns result code 12, with "create" set to "success" or
	 * "failed" and the class id, or 0 when nothing was joined.
	 */
	private void finishWithResult(String result, int classId) {
		Intent i = new Intent();
		i.putExtra("create", result);
		i.putExtra("classId", classId);
		this.setResult(12, i);
		
		finish();
	}
	
	/**
	 * The request carries the number, the app version name and the current time in whole seconds
	 * cast to int. The reply to parse arrives in onFailure, while onSuccess and onFinished only
	 * update the button and the tips.
	 */
	private void requestJoinClass(final String classNumber) {
		new ClassJoiner2(getApplicationContext()).joinClass(classNumber, nameHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis()/1000), new ClassJoiner2.Callback() {
			
			@Override
			public void onSuccess() {
				
				// The button is disabled while the loading state is shown, so it cannot be pressed
				// again; the finally block at the end of onFailure turns it back on.
				disableJoinButton();
				
				ShareNotifier.getInstance().setLoadingState(JoinClassActivity.this,1, getResources().getString(R.string.being_join_class));
			}
			
			@Override
			public void onFinished() {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));

				enableJoinButton();
			}
			
			@Override
			public void onFailure(String response) {
				
				try {
					JSONObject responseInfo = new JSONObject(response);
					// Status 0 is the success path; any other status falls through to the error
					// tip branch below.
					if(responseInfo.optInt("responseStatus")==0) {
						JSONObject responseResult = responseInfo.optJSONObject("responseData");
						
						// When actionType is "0", the class is stored with an empty name and the
						// class id read from the nested classInfo object. The user is then sent to
						// UpdateClassNameActivity, and this page finishes without calling
						// setResult.
						if(responseResult.optString("actionType").equals("0")) {
							ShareNotifier.getInstance().setLoadingState(JoinClassActivity.this,2, "");
							
							int classId = responseResult.optJSONObject("classInfo").optInt("classId");
							
							ClassBean seriesInfo = new ClassBean();
							seriesInfo.classId = classId;
							seriesInfo.className = "";
							seriesInfo.classNumber = classNumber;
							new ClassDao(getApplicationContext()).addClass(userId,
									seriesInfo);
							
							Intent i = new Intent(JoinClassActivity.this,UpdateClassNameActivity.class);
							i.putExtra("classId", classId);
							startActivity(i);
							
							finish();
						} else {
							// In this branch classId is read from the top level of responseData,
							// not from classInfo. It is final because the delayed Runnable below
							// uses it.
							final int classId = responseResult.optInt("classId");
							
							ClassBean seriesInfo = new ClassBean();
							seriesInfo.classId = classId;
							seriesInfo.className = responseResult.optString("className");
							seriesInfo.classNumber = responseResult.optString("classNumber");
							seriesInfo.createTime = responseResult.optInt("createTime");
							new ClassDao(getApplicationContext()).addClass(userId,
									seriesInfo);
							
							
							JSONArray studentList = responseResult.optJSONArray("studentInfo");
							if(studentList!=null && studentList.length()>0) {
								ArrayList<Student> studentArrayList =  new ArrayList<Student>();

								// Each student is tied to the joined classId. The firstName field
								// holds the pinyin initial of the name and can be used to sort or
								// group the list.
								for(int i=0;i<studentList.length();i++) {
									JSONObject student = studentList.optJSONObject(i);
									

									Student fs = new Student();
									fs.classId = classId;
									fs.studentId = student.optInt("studentId"); 
									fs.studentName = student.optString("studentName"); 
									fs.parentNumber = student.optString("parentNumber"); 
									fs.firstName = nameHelper.getPinyinInitial(student.optString("studentName"));
									fs.studentImg = student.optString("studentImg");
									fs.isReply = student.optInt("isReply");

									studentArrayList.add(fs);					
								}

								// A batch write is made only when the reply holds at least one
								// student, so an absent or empty studentInfo array writes nothing.
								new StudentDao(JoinClassActivity.this).addStudents(userId,studentArrayList);
							}

							
							JSONArray teacherList = responseResult.optJSONArray("teacherInfo");
							if(teacherList!=null && teacherList.length()>0) {
								ArrayList<Teacher> teacherArrayList =  new ArrayList<Teacher>();
	
								for(int i=0;i<teacherList.length();i++) {
									JSONObject teacher = teacherList.optJSONObject(i);
									
	
									Teacher tc = new Teacher();
									tc.teacherId = teacher.optInt("teacherId"); 
									tc.teacherName = teacher.optString("teacherName"); 
									tc.teacherPhone = teacher.optString("teacherPhone"); 
									tc.firstName = nameHelper.getPinyinInitial(teacher.optString("teacherName"));
									tc.classId = classId;
									tc.teacherType = teacher.optInt("teacherType");
									tc.teacherImg = teacher.optString("teacherImg");
									
									teacherArrayList.add(tc);					
								}

								// The teachers get the same treatment: the write happens only for
								// a non-empty teacherInfo array.
								new TeacherDao(JoinClassActivity.this).addTeachers(userId, teacherArrayList);
							}
							
							ShareNotifier.getInstance().setLoadingState(JoinClassActivity.this,2, getResources().getString(R.string.join_class_success));
							
							// The success text stays on screen for 1000 ms before finishWithResult
							// returns "success" with the new classId to the caller.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finishWithResult("success",classId);
								}
							}, 1000);
						}
					}  else {
						// The server's own error message is preferred, and the generic
						// join_class_failure string is shown only when none can be read.
						String errorMessage = ResponseUtil.getErrorMessage(responseInfo);
						if(errorMessage != null) {
							warningHelper.showTip(warningLayout, warningText, errorMessage);
						} else {
							warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.join_class_failure));
						}
						ShareNotifier.getInstance().setLoadingState(JoinClassActivity.this,2, "");
						
						// For this error code the page closes after the tip has been shown
						if(ResponseUtil.getErrorCode(responseInfo) == 1131) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 2500);
						}
					}
				
				} catch(Exception ex) {
					// Any exception while parsing, including one from a missing responseData or
					// classInfo object, is logged and reported to analytics, and the loading state
					// is cleared.
					String exceptionMessage = ex.getMessage();
					LogUtils.logInfo(JoinClassActivity.class,"加入班级：异常，" + exceptionMessage);
					
					MobclickAgent.reportError(getApplicationContext(), ex);
					
					ShareNotifier.getInstance().setLoadingState(JoinClassActivity.this,2, "");
				} finally {
					// This runs after every parsed reply, whether it succeeded, failed or threw,
					// so the button is always usable again once a response arrives.
					enableJoinButton();
				}
			}
			
		});
	}
	
	@Override
	public void onPauseHook() {
		super.onPauseHook();
		
		MobclickAgent.onPageEnd("SplashScreen");
	}

	public void setupListeners() {
		try {
			// A classCode extra pre-fills the box, moves the cursor to its end and enables the
			// button at once, even for a one-character code.
			String classCode = getIntent().getStringExtra("classCode");
			if(classCode!=null && !classCode.equals("")) {
				classNumberEdit.setText(classCode);
				classNumberEdit.setSelection(classCode.length());
				
				enableJoinButton();
			}
		} catch(Exception ex) {
			
		}
		
		classNumberEdit.addTextChangedListener(new TextWatcherAdapter(
				new TextWatcherAdapter.TextChangeListener() {
					
					@Override
					public void onChanged(CharSequence text, int start, int before,
							int count) {
						
					}
					
					@Override
					public void onAfterChanged(Editable text) {
						// The button needs at least two characters. For example, typing "7" keeps
						// it disabled and "70" enables it. Deleting back to one character disables
						// it again.
						if(text.length()>1) {
							enableJoinButton();
						} else{
							disableJoinButton();
						}
					}
					
					@Override
					public void onBeforeChanged(CharSequence text, int start, int count,
							int after) {
						
					}
				}));
		
		joinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String classNumber = classNumberEdit.getText().toString();
				if(classNumber==null || classNumber.equals("")) {
					warningHelper.showTip(warningLayout,warningText,getResources().getString(R.string.please_enter_class_number));
					
					disableJoinButton();
					
					return;
				}		
				
				// Input that is not a phone number is treated as a class number and joined
				// directly. A phone number instead looks up that teacher's classes first.
				if(!PhoneFormatter.isPhoneNumber(classNumber)) {
					requestJoinClass(classNumber);
					
					return ;
				}
				
				new TeacherClassInfoLoader(JoinClassActivity.this.getApplicationContext()).loadTeacherClassInfo(classNumber, nameHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis()/1000), new TeacherClassInfoLoader.Callback() {

					@Override
					public void onSuccess() {
						
					}

					@Override
					public void onFailure(String response) {
						try {
							JSONObject responseInfo = new JSONObject(response);
							if(responseInfo.optInt("responseStatus")==0) {
								// The reply fields are read in onFailure, the same pattern as in
								// requestJoinClass.
								JSONArray classList = responseInfo.optJSONObject("responseData").optJSONArray("classList");
								if(classList.length()>0) {
									ArrayList<ClassBean> classes = new ArrayList<ClassBean>();
									for(int i=0;i<classList.length();i++) {
										JSONObject classObject = classList.optJSONObject(i);
										
										
	
										ClassBean classInfo = new ClassBean();
										classInfo.classId = classObject.optInt("classId");
										classInfo.className = classObject.optString("className");
										classInfo.classNumber = classObject.optString("classNumber");
										classInfo.createTime = classObject.optInt("createTime");		
										// Every class starts unchecked, so the dialog opens with
										// nothing selected and the user must tap one before the
										// select button does anything.
										classInfo.checked= false;
										
										classes.add(classInfo);
									}
	
									
									showClassListDialog(JoinClassActivity.this,classes);
								} else {
									// Status 0 with an empty classList shows the server message,
									// or the generic failure text, instead of opening the dialog.
									String message  = ResponseUtil.getResponseMessage(responseInfo);
									if(message != null) {
										warningHelper.showTip(warningLayout,warningText, message);
									} else { 
										warningHelper.showTip(warningLayout,warningText, getResources().getString(R.string.join_class_failure));
									}
								}
							} else {
								String errorMessage = ResponseUtil.getErrorMessage(responseInfo);
								if(errorMessage != null) {
									warningHelper.showTip(warningLayout,warningText, errorMessage);
								} else {
									warningHelper.showTip(warningLayout,warningText, getResources().getString(R.string.join_class_failure));
								}
							}
							
						} catch(Exception e) {
							
						}
					}

					@Override
					public void onFinished() {
						
					}
					
				});
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finishWithResult("failed", 0);
			}
		});
	}
	
	/**
	 * The classes list is shared with ClassListAdapter, so the checked flags that the adapter
	 * toggles are the ones the select handler reads.
	 */
	public void showClassListDialog(Activity activity, final ArrayList<ClassBean> classes) {
		try {
			final AlertDialog dialog = new AlertDialog.Builder(activity).create();
			View layout = View.inflate(activity,R.layout.dialog_class_list, null);
			ListView classList = (ListView) layout.findViewById(R.id.lv_class);
			classList.setAdapter(new ClassListAdapter(classes));
			
			View classSelect = layout.findViewById(R.id.tv_select);
			classSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the first checked class is joined. If none is checked, nothing happens
					// and the dialog stays open.
					for(ClassBean classBean : classes) {
						if(classBean.checked) {
							dialog.dismiss();
							
							requestJoinClass(classBean.classNumber);
							
							break;
						}
					}
				}
			});
			View classCancel = layout.findViewById(R.id.tv_cancel);
			classCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			EditText imageOffsetText = new EditText(activity);
			
			dialog.setCanceledOnTouchOutside(true);
			// This EditText is the dialog's initial view. The content is replaced after show() by
			// the class list layout, once getWindow() has a window to act on.
			dialog.setView(imageOffsetText);
			dialog.show();
			dialog.getWindow().setContentView(layout);
		} catch(Exception ex) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back key returns the same "failed" result as the title bar back button.
		finishWithResult("failed", 0);
	}

	/**
	 * Renders the dialog's class list and keeps exactly one class checked at most, by mutating the
	 * ClassBean objects it was given.
	 */
	public class ClassListAdapter extends BaseAdapter {
		
		List<ClassBean> classes;
		
		public ClassListAdapter(List<ClassBean> classes) {
			this.classes = classes;
		}

		@Override
		public int getCount() {
			if (classes != null) {
				return classes.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (classes != null && classes.size() > position) {
				return classes.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),R.layout.item_school_location,
						null);
				holder.schoolNameText = (TextView) convertView
						.findViewById(R.id.tv_school_name);
				holder.checkImage = (ImageView) convertView
						.findViewById(R.id.iv_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(classes.get(position) != null) {
				holder.schoolNameText.setText(classes.get(position).className);
				if (classes.get(position).checked) {
					holder.checkImage
							.setBackgroundResource(R.drawable.icon_school_selected);
				} else {
					holder.checkImage
							.setBackgroundResource(R.drawable.icon_school_unselect);
				}

				// The listener is set again on every bind, because a recycled row can now show a
				// different position.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the checked class unchecks it. Tapping another class clears
						// every flag first, so with A checked, tapping B leaves only B checked.
						// notifyDataSetChanged then redraws the icons.
						if (classes.get(position).checked) {
							classes.get(position).checked = false;
						} else {
							for (ClassBean classBean : classes) {
								classBean.checked = false;
							}
							classes.get(position).checked = true;
						}

						notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			TextView schoolNameText;
			ImageView checkImage;
		}
	}

	
}
