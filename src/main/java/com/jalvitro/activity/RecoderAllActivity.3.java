package com.jalvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Vote;
import com.jalvitro.getdata.UndoParentMessageSender;
import com.jalvitro.getdata.UndoParentSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;
import constants.StorageUtil;
import app.db.AudioRelationDao;
import app.db.PicRelationDao;
import app.db.ReadStatusDao;
import app.db.RecordDao;
import app.db.StudentDao;
import app.db.VoteDao;
import java.util.ArrayList;
import java.util.LinkedList;
import org.json.JSONObject;

/**
 * Lists the current user's records with pull-to-refresh, and handles revoking, deleting, editing
 * and picture saving. The static access methods below let listeners and helper classes reach its
 * private fields and methods.
 */
public class RecoderAllActivity extends BaseActivity implements OnClickListener, PullRefreshListView.PullRefreshListener {
	
	private TextTipHelper mediaHelper = new TextTipHelper();
	private LinkedList<Record> records = new LinkedList<Record>();
	private RecordAdapter adapter;
	private int lastTab;
	private String currentUser;
	private PullRefreshListView listView;
	private TextView noRecodeTV;
	private int currentPage2;
	private boolean loadingFlag = false;
	private TimeUtils dateHelper;
	private RadioGroup filterGroup;
	private AndroidUtils windowHelper;
	private View bigPicLayout;
	private PopupWindowHelper dialogHelper;
	private ImageLoaderHelper dataHelper;
	private String currentBigUrl = "";
	private RelativeLayout contentLayout;
	private boolean firstLoad = true;
	private FileDownloader fileHelper;
	private ViewGroup container;

	/**
	 * Revokes a message through UndoParentMessageSender. On responseStatus 0 it resets has_send
	 * and read both in the database and on the shared Record, then redraws the list.
	 */
	private  void revokeRecord(Record record) {
		new UndoParentMessageSender(RecoderAllActivity.this).undoSendParentsTeacher(currentUser, PreferenceHelper.getString(RecoderAllActivity.this, "loginName", ""),
				windowHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), record.noteID, new UndoParentMessageSender.UndoParentCallback() {
					@Override
					public void onStart() {
						showToastWithType(RecoderAllActivity.this,1, getResources().getString(R.string.revoking));
						return;
					}
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject tempObj = new JSONObject(arg0);
							// Only responseStatus 0 changes local state. Any other status shows
							// the server's error message.
							if (tempObj.optInt("responseStatus") == 0) {
								ContentValues content = new ContentValues();
								content.put("has_send", 0);
								content.put("read", 0);
								new RecordDao(getApplicationContext()).updateRecord("note_id", record.noteID + "",
										content);
								record.hasSendParent = 0;
								record.read = 0;
								showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_success));
								getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
							}else {
								showToastWithType(RecoderAllActivity.this, 2, ResponseUtil.getErrorMessage(tempObj));
							}
						} catch (Exception e) {
							showToastWithType(RecoderAllActivity.this,2, getResources().getString(R.string.revoke_failed));
							MobclickAgent.reportError(getApplicationContext(), e);
						}

					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}
				});

	}

	static String getCurrentBigUrl(RecoderAllActivity activity) {
		return activity.currentBigUrl;
	}

	/**
	 * Revokes a note already sent to parents. The target id string depends on objType: 1 sends the
	 * class's student ids, 3 sends "0", any other type sends objId.
	 */
	private void revokeNote(Record record) {
		// For class notes the target is the comma-separated list of the class's student ids
		String teacherIds = record.objId + "";
		if (record.objType == 1) {
			StringBuffer ids = new StringBuffer();
			StudentDao studentDao = new StudentDao(getApplicationContext());
			ArrayList<Student> students = studentDao.getStudentsByClass(currentUser, record.objId);
			// Every id gets a trailing comma, so students 11 and 12 give "11,12,". A class with no
			// students gives an empty string.
			for (int i = 0; i < students.size(); i++) {
				Student student = students.get(i);
				ids.append(student.studentId);
				ids.append(",");
			}
			teacherIds = ids.toString();
		} else if (record.objType == 3) {
			teacherIds = "0";
		}
		new UndoParentSender(RecoderAllActivity.this).undoSendParent(currentUser, record.noteID, teacherIds,
				new UndoParentSender.UndoParentCallback() {
					@Override
					public void onSuccess() {
						showToastWithType(RecoderAllActivity.this, 1,getResources().getString(R.string.revoking));
					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}

					// The server reply is parsed here. The note counts as revoked only when
					// responseStatus is 0 and responseData.undoStatus is 0; every other outcome,
					// including a parse error, shows a failure toast and changes nothing.
					@Override
					public void onError(String arg0) {
						try {
							JSONObject tempObj = new JSONObject(arg0);
							if (tempObj.optInt("responseStatus") == 0) {
								JSONObject undoStatus = tempObj.optJSONObject("responseData");
								if(undoStatus==null||undoStatus.equals("")){
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
									return;
								}
								if (undoStatus.optInt("undoStatus") == 0) {
									// The local row is updated before the in-memory record so that
									// a reload from the database agrees with what the list now
									// shows.
									ContentValues content = new ContentValues();
									content.put("has_send", 0);
									content.put("read", 0);
									new RecordDao(getApplicationContext()).updateRecord("note_id", record.noteID + "",
											content);
									// Unlike revokeRecord, this path also drops the stored read
									// states for the note.
									new ReadStatusDao(getApplicationContext())
											.deleteReadStatus(getCurrentUser(RecoderAllActivity.this), record.noteID);
									record.hasSendParent = 0;
									record.read = 0;
									showToastWithType(RecoderAllActivity.this,2, getResources().getString(R.string.revoke_success));
									// The Record is shared with the adapter's list, so notifying
									// is enough to redraw it without reloading.
									getAdapter3(RecoderAllActivity.this).notifyDataSetChanged();
								} else {
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
								}

							} else {
								String errorMsg = ResponseUtil.getErrorMessage(tempObj);
								if (errorMsg == null || errorMsg.equals("")) {
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
									return;
								}
								showToastWithType(RecoderAllActivity.this, 2, errorMsg);
								return;
							}
						} catch (Exception e) {
							showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
						}

					}
				});

	}

	static TimeUtils getDateHelper(RecoderAllActivity activity) {
		return activity.dateHelper;
	}

	/**
	 * Offers to save a tapped picture. It first writes the bitmap to the gallery. If that fails,
	 * it downloads urlPath into the picture directory instead. Both the save path and the cancel
	 * path close the popup.
	 */
	private void showSavePicPopup(final String urlPath, final Bitmap bitmap) {
		View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		View view1 = view.findViewById(R.id.item_popupwindows_camera);
		view1.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
					if (windowHelper.saveImageToGallery(getApplicationContext(), bitmap)) {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
					} else {
						fileHelper.saveFile(getApplicationContext(), urlPath,
								StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
					}
					dialogHelper.dismiss();
				}
			});

		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogHelper.dismiss();
					}
				});

		// reset runs before every show so that the helper can be reused for each popup.
		dialogHelper.reset();
		dialogHelper.showAtLocation(view, view, new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the popup closes, however it was closed.
				new AndroidUtils().setWindowAlpha(RecoderAllActivity.this, 1.0f);
			}
		});

	}

	static boolean getLoadingFlag(RecoderAllActivity activity) {
		return activity.loadingFlag;
	}

	/**
	 * Asks for confirmation before deleteRecord. Cancel, and touching outside the dialog, close it
	 * without deleting.
	 */
	private void showDeleteDialog(final Record record, String content) {
		final AlertDialog alertDialog = new AlertDialog.Builder(RecoderAllActivity.this).create();
		View resetView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView tvContent = (TextView) resetView.findViewById(R.id.tv_dialog_content);
		tvContent.setText(content);
		TextView tvCancle = (TextView) resetView.findViewById(R.id.tv_cancle);
		tvCancle.setText(getResources().getString(R.string.cancel));
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}

			}
		});
		TextView tvOk = (TextView) resetView.findViewById(R.id.tv_ok);
		tvOk.setText(getResources().getString(R.string.delete));
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// The dialog is dismissed before the delete so it is not left on screen while the
				// delete runs.
				deleteRecord(record);

			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is shown and would replace an earlier layout.
		alertDialog.getWindow().setContentView(resetView);
	}

	static FileDownloader getFileHelper(RecoderAllActivity activity) {
		return activity.fileHelper;
	}

	static PopupWindowHelper getDialogHelper(RecoderAllActivity activity) {
		return activity.dialogHelper;
	}

	/**
	 * The position argument is matched against Record.id, not used as a list index. Only the first
	 * match is replaced, and nothing happens when no record has that id.
	 */
	private void updateRecord(int position, Record record) {
		for (int i = 0; i < records.size(); i++) {
			Record temp = records.get(i);
			if (temp.id == position) {
				PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
				// Images and audio are reloaded by that id. Votes are reloaded by noteID and only
				// when isTask is 4.
				ArrayList<ImageFile> bfs = picRelationDao.queryImageRelations("note_id", position);
				record.noteFileUrl.msgImgUrl = bfs;
				AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
				ArrayList<AudioFile> afs = audioRelationDao.getAudiosByNote(position);
				record.noteFileUrl.noteAudioUrl = afs;
				if (record.isTask == 4) {
					VoteDao voteDao = new VoteDao(getApplicationContext());
					ArrayList<Vote> votes = voteDao.queryVotes(currentUser, record.noteID);
					record.voteInformationArray = votes;
				}
				// Remove and re-add at the same index, which keeps the record's place in the list.
				records.remove(i);
				records.add(i, record);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// Static accessors used by the inner classes and listeners
	static RadioGroup getFilterGroup(RecoderAllActivity activity) {
		return activity.filterGroup;
	}

	static LinkedList getRecords(RecoderAllActivity activity) {
		return activity.records;
	}

	static PullRefreshListView getListView(RecoderAllActivity activity) {
		return activity.listView;
	}

	static ViewGroup getContainer(RecoderAllActivity activity) {
		return activity.container;
	}

	static RelativeLayout getContentLayout(RecoderAllActivity activity) {
		return activity.contentLayout;
	}

	static TextView getNoRecodeTV(RecoderAllActivity activity) {
		return activity.noRecodeTV;
	}

	static String getCurrentUser(RecoderAllActivity activity) {
		return activity.currentUser;
	}

	static ImageLoaderHelper getDataHelper(RecoderAllActivity activity) {
		return activity.dataHelper;
	}

	static AndroidUtils getWindowHelper(RecoderAllActivity activity) {
		return activity.windowHelper;
	}

	static View getBigPicLayout(RecoderAllActivity activity) {
		return activity.bigPicLayout;
	}

	static TextTipHelper getMediaHelper(RecoderAllActivity activity) {
		return activity.mediaHelper;
	}

	static int getLastTab(RecoderAllActivity activity) {
		return activity.lastTab;
	}

	static int getCurrentPage2(RecoderAllActivity activity) {
		return activity.currentPage2;
	}

	static void setFirstLoad(RecoderAllActivity activity, boolean firstLoad) {
		activity.firstLoad = firstLoad;
	}

	static void setCurrentBigUrl(RecoderAllActivity activity, String currentBigUrl) {
		activity.currentBigUrl = currentBigUrl;
	}

	static void setLastTab(RecoderAllActivity activity, int lastTab) {
		activity.lastTab = lastTab;
	}

	static void setCurrentPage2(RecoderAllActivity activity, int currentPage2) {
		activity.currentPage2 = currentPage2;
	}

	static Record accessSaveRecord(RecoderAllActivity activity, Record record) {
		return activity.saveRecord(record);
	}

	static FrameLayout accessBuildFrameLayout(RecoderAllActivity activity, int width, int height) {
		return activity.buildFrameLayout(width, height);
	}

	static void accessDeleteRecord(RecoderAllActivity activity, Record record) {
		activity.deleteRecord(record);
	}

	static void accessHideBigPicture(RecoderAllActivity activity, int first, int second) {
		activity.hideBigPicture(first, second);
	}

	static void accessEditRecord(RecoderAllActivity activity, int position) {
		activity.editRecord(position);
	}

	static void accessAddVoteBars(RecoderAllActivity activity, Activity context, int noteId, ArrayList votes, LinearLayout layout, int index) {
		activity.addVoteBars(context, noteId, votes, layout, index);
	}

	static void accessAppendLabel(RecoderAllActivity activity, int position, String label) {
		activity.appendLabel(position, label);
	}

	static void accessLoadImageInto(RecoderAllActivity activity, ImageView imageView) {
		activity.loadImageInto(imageView);
	}

	/**
	 * Callers pass state 1 while a revoke is pending and 2 with its result.
	 */
	static void showToastWithType(RecoderAllActivity activity, int state, String message) {
		activity.showLoadingState(state, message);
	}

	static void accessRefreshHeaderAt(RecoderAllActivity activity, int position) {
		activity.refreshHeaderAt(position);
	}

	static void accessRevokeRecord(RecoderAllActivity activity, Record record) {
		activity.revokeRecord(record);
	}

	static void accessRevokeNote(RecoderAllActivity activity, Record record) {
		activity.revokeNote(record);
	}

	static void accessShowSavePicPopup(RecoderAllActivity activity, String urlPath, Bitmap bitmap) {
		activity.showSavePicPopup(urlPath, bitmap);
	}

	static void accessShowDeleteDialog(RecoderAllActivity activity, Record record, String content) {
		activity.showDeleteDialog(record, content);
	}

	// Stores the record together with its images, audio files and votes
	private Record saveRecord(Record record) {
		Record saved = new RecordDao(getApplicationContext()).insertRecord(currentUser, record);
		ArrayList<ImageFile> msgImgUrl = record.noteFileUrl.msgImgUrl;
		if (msgImgUrl != null && msgImgUrl.size() > 0) {
			// Image and audio relations are keyed by the new local row id, which exists only after
			// insertRecord.
			saved.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
					.addImageRelations(record.noteFileUrl.msgImgUrl, saved.id, 0);
		}
		ArrayList<AudioFile> noteAudioUrl = record.noteFileUrl.noteAudioUrl;
		if (noteAudioUrl != null && noteAudioUrl.size() > 0) {
			saved.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
					.addAudios(record.noteFileUrl.noteAudioUrl, saved.id);
		}
		ArrayList<Vote> voteInformationArray = record.voteInformationArray;
		if (voteInformationArray != null && voteInformationArray.size() > 0) {
			saved.voteInformationArray = record.voteInformationArray;
			// Votes are keyed by the server noteID, not the local row id.
			new VoteDao(getApplicationContext()).saveVotes(currentUser, record.noteID, record.voteInformationArray);
		}
		return saved;
	}

}
