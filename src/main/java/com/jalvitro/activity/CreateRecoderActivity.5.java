package com.jalvitro.activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ForwardInformationApi;
import com.jalvitro.getdata.InformationUploader;
import com.jalvitro.getdata.NoteUpdater2;
import com.jalvitro.getdata.NoticeSubmitter;
import com.jalvitro.getdata.NoticeUpdater;
import com.jalvitro.getdata.RecordPublishApi;
import com.jalvitro.getdata.ShareMessageApi;
import com.jalvitro.getdata.UpdateNoteInformation;
import com.jalvitro.getdata.VoteForwardRequest;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import app.db.RecordApi;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that composes a record and sends it. actionType decides which request is built and which
 * result handling applies.
 */
public class CreateRecoderActivity extends BaseActivity implements
		View.OnClickListener {
	private int animX;

	private TextView headerText;
	private EditText contentEditText;
	private int anonymous;
	private RelativeLayout anchorView;
	private ViewGroup rootView;
	private int classIdValue;
	private String groupNo = "0";
	private long recordStartTime;
	private CheckBox anonymousCheck;
	private ArrayList<ImageFile> imageFiles = new ArrayList<>();
	private ImageItem videoItem;
	private LinearLayout voteLayout;

	private MyEditText contentEdit;
	VideoFile videoFile;
	private RelativeLayout tipLayout;

	private long lastClickTime;
	private String classIds;
	private String draftTitle;
	private String lastTitle; // 投票内容
	private TabPagerAdapter adapter;

	private boolean enableFlag = false;
	private int dayCount = 1;
	private int repeatMode = 1;

	private final ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
	private String contentText = "";
	private String audioUrlText;
	private int durationFlag = 0;
	private String actionType; // 页面操作类型，如 add、update、vote
	/**
	 * Re-entry guard for submitRecord. It is set at the start of every submit, and the shown code
	 * clears it only when the input is empty.
	 */
	private boolean audioEnabled = false;
	private String forwardSender;
	private Record currentRecord;

	private int audioSize;
	private boolean canUpload = true;
	/**
	 * Sent as its string form only by the update, modify_gather_information and modify_vote
	 * requests.
	 */
	private final StringBuffer deletedMp4Ids = new StringBuffer();
	long longDuration = 2400000L;
	long shortDuration = 1200000L;
	private boolean optionFlag = false;
	private AndroidUtils audioHelper;

	/**
	 * Validates the input, packs the audio durations as JSON, then sends one request chosen by
	 * actionType. An actionType not listed below sends nothing. Both arguments are passed through
	 * to every request; the forward and vote requests take forwardChatTime only.
	 */
	private void submitRecord(String forwardChatTime, String forwardReceiver) {
		// A second tap while a submit is in progress returns here, so no duplicate request is
		// sent.
		if (audioEnabled) {
			return;
		}
		audioEnabled = true;
		audioHelper.hideKeyboard(CreateRecoderActivity.this);
		rootView.requestFocus();
		// The current time in whole seconds, e.g. 1500000000123 ms becomes 1500000000. The update
		// and add requests take this value in two argument positions.
		classIdValue = (int) (System.currentTimeMillis() / 1000);
		// Trimmed, so text made only of spaces counts as empty below.
		contentText = contentEdit.getText().toString().trim();
		// Nothing is sent when there is no text, image, audio, video (neither URL set), video item
		// path or attached note file. currentRecord is read without a null check, so it must be
		// set before this method runs.
		if ((contentText == null || contentText.equals(""))
				&& (imageFiles == null || imageFiles.size() < 1)
				&& (audioFiles == null || audioFiles.size() < 1)
				&& (videoFile == null
						|| (videoFile.originalUrl == null && videoFile.mp4UrlHttp == null))
				&& (videoItem == null || videoItem.imagePath == null)
				&& (currentRecord.noteFileUrl == null
						|| currentRecord.noteFileUrl.noteFileUrl == null || currentRecord.noteFileUrl.noteFileUrl
						.size() == 0)) { // 所有内容如果为空
			// All three vote actions ask for a vote topic instead of the generic edit prompt.
			if (actionType.equals("vote") || actionType.equals("modify_vote")
					|| actionType.equals("forward_vote")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.enter_vote_topic),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.please_edit),
						Toast.LENGTH_SHORT).show();
			}
			// Cleared so the user can correct the input and submit again.
			audioEnabled = false;
			return;
		}

		// The server receives 1 for anonymous and 0 otherwise.
		if (anonymousCheck.isChecked()) {
			anonymous = 1;
		} else {
			anonymous = 0;
		}

		// 语音封装成json字符串
		JSONObject jsonOject = new JSONObject();
		// 记录每一个语音时长并保存到json对象中
		JSONArray audioJSONArray = new JSONArray();
		// The durations go out as {"audioTime":[{"<url>":"12"}, ...]}, one single-key object per
		// clip in list order. With no audio the object stays empty and is sent as "{}".
		if (audioFiles != null && audioFiles.size() > 0) {
			for (int i = 0; i < audioFiles.size(); i++) {
				JSONObject subJsonObject = new JSONObject();
				try {
					// The duration is turned into a string by concatenating it with "", so 12
					// becomes "12".
					subJsonObject.put(audioFiles.get(i).urlHttp,
							"" + audioFiles.get(i).audioTime);
					audioJSONArray.put(subJsonObject);
				} catch (Exception e1) {
					LogUtils.logInfo(getClass(),
							"发送记录，封装语音名称与时间对应关系-异常："
									+ e1.getMessage());
					MobclickAgent.reportError(getApplicationContext(), e1);
				} // 语音url地址与语音时长作为一个json对象
			}
			try {
				jsonOject.put("audioTime", audioJSONArray);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}

		// 判断是否需要加入阅读时间
		if (recordStartTime > 0) {
			// Reading time is flagged only when a start time was recorded. The start time itself
			// is sent in seconds (recordStartTime / 1000).
			durationFlag = 1;
		} else {
			durationFlag = 0;
		}
		// manyDay is assigned once on each path, so it stays effectively final and the callbacks
		// below can read it. Assigning it again later would stop them compiling. It is dayCount
		// when enableFlag is set and 0 otherwise.
		int manyDay;
		if (enableFlag) {
			manyDay = dayCount;
		} else {
			manyDay = 0;
		}

		// Only the note branch uses this, sending it as the string "2".
		int info = 0;
		String noteId = "";
		String newNoteId = "";
		// Only the first attached file counts. Its fileId goes into newNoteId when it is new and
		// into noteId otherwise; the other id stays "". With no file both are "".
		if (currentRecord.noteFileUrl != null
				&& currentRecord.noteFileUrl.noteFileUrl != null
				&& currentRecord.noteFileUrl.noteFileUrl.size() > 0) {// 判断文件是否存在
			if (currentRecord.noteFileUrl.noteFileUrl.get(0).isNew) {// 判断文件是否是新添加
				newNoteId = "" + currentRecord.noteFileUrl.noteFileUrl.get(0).fileId;
			} else {// 旧文件
				noteId = "" + currentRecord.noteFileUrl.noteFileUrl.get(0).fileId;
			}
		}
		// Update keeps the existing classId and noteID. Here onSuccess opens the loading dialog
		// and onError receives the server body.
		if (actionType.equals("update")) { // 更新一条信息
			new NoticeUpdater(CreateRecoderActivity.this).updateNotice(
					currentRecord.classId, currentRecord.noteID,
					classIdValue, durationFlag,
					(int) (recordStartTime / 1000),
					audioHelper.getVersionName(getApplicationContext()),
					jsonOject.toString(), classIdValue, contentText, anonymous,
					deletedMp4Ids.toString(), imageFiles, audioFiles,
					videoFile, groupNo, (int) (lastClickTime / 1000), newNoteId,
					manyDay, forwardChatTime, forwardReceiver,
					new NoticeUpdater.NoticeUpdateCallback() {
						// Shows the tip layout and the "sending" dialog. Dismissing the dialog
						// hides the tip layout again.
						@Override
						public void onSuccess() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onError(String errorMessage) {
							// The body is treated as the result. It counts as sent only when
							// responseStatus is 0 and responseData is present; any other outcome
							// keeps status 2 and a failure text.
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(
										errorMessage);
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject responseJsonObject = jsonObject.optJSONObject("responseData");
									if (responseJsonObject != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;
										// manyDay is copied onto the record before the response
										// data is parsed into it.
										CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).manyDay = manyDay;
										CreateRecoderActivity.parseRecordInfo(CreateRecoderActivity.this,
												responseJsonObject);
									}
								} else {
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
												CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"修改一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								// These steps run on every outcome: the submitting state is
								// cleared and the result dialog shown. Only a success sets the
								// result to the record id and posts message 200 after 1000 ms.
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).id);
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						// Reached without a parsed body, so the no-network tip is shown and
						// submitting is cleared.
						@Override
						public void onFinish() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}
					});
		} else if (actionType.equals("add")) { // 发送记录
			// Add also passes classIdValue twice. Its result body arrives in onError, and success
			// needs responseStatus 0 with responseData present.
			new NoticeSubmitter(getApplicationContext()).submitNotice(
					currentRecord.classId, durationFlag,
					(int) (recordStartTime / 1000), jsonOject.toString(),
					classIdValue, contentText, classIdValue, anonymous,
					imageFiles, audioFiles, videoFile, groupNo,
					(int) (lastClickTime / 1000),
					audioHelper.getVersionName(getApplicationContext()),
					newNoteId, manyDay, forwardChatTime, forwardReceiver,
					new NoticeSubmitter.NoticeCallback() {

						@Override
						public void onError(String errorMessage) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(
										errorMessage);
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject messageJson = jsonObject
											.optJSONObject("responseData");
									if (messageJson != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;

										// The cached voice files are deleted and the local
										// RecordApi notified only when isLoaded is true.
										if (CreateRecoderActivity.isLoaded(CreateRecoderActivity.this)) {
											// 删除语音缓存文件
											new Thread() {
												@Override
												public void run() {
													for (int i = 0; i < CreateRecoderActivity
															.getAudioFiles(CreateRecoderActivity.this)
															.size(); i++) {
														new FileUtils()
																.deleteFile(((AudioFile) CreateRecoderActivity
																		.getAudioFiles(CreateRecoderActivity.this)
																		.get(i)).urlHttp);
													}
													super.run();
												}
											}.run();

											// Passes the screen's obj type and the record's objId
											// and objType to the local RecordApi.
											RecordApi recordApi = new RecordApi(
													getApplicationContext());
											recordApi.sendNotice(
													CreateRecoderActivity.getObjType(CreateRecoderActivity.this),
													CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).objId,
													CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).objType);
										}
									}
								} else {
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
												CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"新增一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									// A new record has no id yet, so the result is the fixed value
									// 1.
									setResult(1);
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						@Override
						public void onStart() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}
					});

		} else if (actionType.equals("note")) { // 转发记录
			// The share request takes classIds and the current time, not currentRecord.classId or
			// classIdValue. Both note ids and audioUrlText are sent as well.
			info = 2;

			new ShareMessageApi(getApplicationContext()).putShareMessage(
					classIds,
					audioHelper.getVersionName(getApplicationContext()),
					anonymous, info + "", (int) (System.currentTimeMillis() / 1000), forwardSender,
					imageFiles, audioFiles, videoFile, noteId, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID, 0,
					jsonOject.toString(), contentText, audioUrlText, 0,
					newNoteId, forwardChatTime, forwardReceiver,
					new ShareMessageApi.ShareMessageCallback() {

						@Override
						public void onError() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}

						@Override
						public void onStart() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						// Forward success posts message 200 but sets no result. Any failure,
						// including a body that does not parse, shows status 2.
						@Override
						public void onResponse(String response) {
							LogUtils.logInfo(getClass(), "转发结果: " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
							}
						}
					});
		} else if (actionType.equals("gather_information")) { // 收集信息
			// Carries draftTitle but no video and no forwardReceiver. onSuccess opens the dialog
			// and onFailure receives the body.
			new InformationUploader(getApplicationContext()).uploadInformation(
					imageFiles, audioFiles, contentText, classIdValue,
					currentRecord.classId, groupNo, durationFlag,
					(int) (recordStartTime / 1000),
					(int) (lastClickTime / 1000),
					audioHelper.getVersionName(getApplicationContext()),
					(int) (System.currentTimeMillis() / 1000),
					jsonOject.toString(), draftTitle, manyDay, forwardChatTime,
					new InformationUploader.Callback() {

						@Override
						public void onFinished() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);

						}

						@Override
						public void onFailure(String errorMsg) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(errorMsg);
								// Here responseStatus 0 alone counts as success; responseData is
								// not checked.
								if (jsonObject.optInt("responseStatus") == 0) {
									sendMessage = getResources().getString(
											R.string.send_success);
									status = 1;
								} else {
									sendMessage = ResponseUtil
											.getErrorMessage(jsonObject);
									CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
											CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
											getResources()
													.getString(
															R.string.send_failed)
													+ "，" + sendMessage);
								}
							} catch (Exception e) {
							} finally {
								// A body that fails to parse is ignored silently, leaving status 2
								// and the send_failed text.
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(1);
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}

						}

						// Despite its name this only opens the loading dialog, as onStart does for
						// the other requests.
						@Override
						public void onSuccess() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}
					});
		} else if (actionType.equals("modify_gather_information")) { // 修改收集信息
			// Like gather_information but tied to the existing noteID, and it also sends
			// deletedMp4Ids. Success needs responseData, which is parsed into the record.
			new UpdateNoteInformation(getApplicationContext())
					.updateNoteInformation(imageFiles, audioFiles, contentText,
							classIdValue, currentRecord.classId,
							currentRecord.noteID, groupNo, durationFlag,
							(int) (recordStartTime / 1000),
							(int) (lastClickTime / 1000),
							audioHelper.getVersionName(getApplicationContext()),
							(int) (System.currentTimeMillis() / 1000),
							jsonOject.toString(), draftTitle,
							deletedMp4Ids.toString(), manyDay, forwardChatTime,
							new UpdateNoteInformation.UpdateNoteInformationCallback() {
								@Override
								public void onStart() {
									CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
											.setVisibility(View.VISIBLE);
									showDialog(
											CreateRecoderActivity.this
													.getString(R.string.sending_wait),
											new ToastPopup.DismissCallback() {

												@Override
												public void dismiss() {
													CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
															.setVisibility(View.GONE);
												}
											});
								}

								@Override
								public void onResult(String result) {
									String sendMessage = getResources().getString(
											R.string.send_failed);
									int status = 2;
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.optInt("responseStatus") == 0) {
											JSONObject responseJsonObject = jsonObject.optJSONObject("responseData");
											if (responseJsonObject != null) { // 提交动作成功返回一条信息时
												sendMessage = getResources().getString(
														R.string.send_success);
												status = 1;
												CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).manyDay = manyDay;
												CreateRecoderActivity.parseRecordInfo(CreateRecoderActivity.this,
														responseJsonObject);
											}
										} else {
											String errorMsg = ResponseUtil.getErrorMessage(jsonObject);
											if (errorMsg != null
													&& !errorMsg.equals("")) {
												sendMessage = errorMsg;
												CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
														CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
														CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
														getResources().getString(
														R.string.send_failed) + "，" + sendMessage);
											}
										}
									} catch (Exception e) {
										LogUtils.logInfo(getClass(),
												"修改一条记录：异常:"
														+ e.getMessage());
										MobclickAgent.reportError(
												getApplicationContext(), e);
									} finally {
										CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
										showDialogMessage(status, sendMessage);
										if (sendMessage.equals(getResources().getString(
												R.string.send_success))) {
											setResult(CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).id);
											CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
													.sendEmptyMessageDelayed(200, 1000L);
										}
									}
								}

								@Override
								public void onFinish() {
									CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
											CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
											getString(R.string.no_network));
									CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								}
							});

		} else if (actionType.equals("information")) { // 转发信息
			// Forwards to classIds using the existing noteID and draftTitle. No video is sent.
			new ForwardInformationApi(getApplicationContext()).forwardInformation(classIds,
					audioHelper.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), draftTitle,
					imageFiles, audioFiles, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID,
					jsonOject.toString(), contentText,
					manyDay, forwardChatTime, new ForwardInformationApi.ForwardInformationCallback() {
						@Override
						public void onStart() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {
										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
							}
						}

						@Override
						public void onError() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}
					});
		} else if (actionType.equals("vote")) { // 发布投票
			// Publishes a vote with lastTitle as the vote content and repeatMode. responseStatus 0
			// alone means success.
			new RecordPublishApi(getApplicationContext()).publishRecord(
					currentRecord.classId, durationFlag,
					(int) (recordStartTime / 1000), jsonOject.toString(),
					classIdValue, contentText,
					(int) (System.currentTimeMillis() / 1000),
					imageFiles, audioFiles, groupNo,
					(int) (lastClickTime / 1000),
					audioHelper.getVersionName(getApplicationContext()),
					lastTitle, repeatMode, manyDay, forwardChatTime, new RecordPublishApi.RecordPublishCallback() {
						@Override
						public void onStart() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {
										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									sendMessage = getResources().getString(
											R.string.send_success);
									status = 1;
								} else {
									sendMessage = ResponseUtil
											.getErrorMessage(jsonObject);
									CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
											CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
											getString(R.string.send_failed)
													+ "，" + sendMessage);
								}
							} catch (Exception e) {
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(1);
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}
					});

		} else if (actionType.equals("modify_vote")) { // 修改投票
			// This call takes audioFiles before imageFiles, the reverse of the add and update
			// calls. Its body arrives in onFailure, and onSuccess opens the dialog.
			new NoteUpdater2(getApplicationContext()).updateVoteInformation(
					currentRecord.classId, currentRecord.noteID,
					audioHelper.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), lastTitle,
					audioFiles, imageFiles, groupNo,
					(int) (lastClickTime / 1000), deletedMp4Ids.toString(),
					jsonOject.toString(), contentText, repeatMode, manyDay, forwardChatTime,
					new NoteUpdater2.Callback() {

						@Override
						public void onFinished() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
						}

						@Override
						public void onFailure(String response) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject responseJsonObject = jsonObject
											.optJSONObject("responseData");
									if (responseJsonObject != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;
										CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).manyDay = manyDay;
										CreateRecoderActivity.parseRecordInfo(CreateRecoderActivity.this,
												responseJsonObject);
									}
								} else {
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
												CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"修改一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(CreateRecoderActivity.getCurrentRecord(CreateRecoderActivity.this).id);
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}

						}

						@Override
						public void onSuccess() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}
					});
		} else if (actionType.equals("forward_vote")) { // 转发投票
			// Arguments follow the modify_vote order, with audioFiles before imageFiles. The
			// existing noteID is forwarded to classIds.
			new VoteForwardRequest(getApplicationContext()).requestVoteForward(classIds,
					audioHelper.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), lastTitle,
					audioFiles, imageFiles, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID,
					jsonOject.toString(), contentText,
					repeatMode, manyDay, forwardChatTime, new VoteForwardRequest.Callback() {

						@Override
						public void onStart() {
							CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getRecordTipLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);
							}
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getUploadHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getTipContainer(CreateRecoderActivity.this),
									CreateRecoderActivity.getTitleText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setSubmitting(CreateRecoderActivity.this, false);

						}
					});
		}
	}

}
