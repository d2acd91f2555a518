package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.UndoParentSender;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.ClassDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.ReadStatusDao;
import app.db.RecordDao;
import app.db.VideoRelationDao;
import app.db.VoteDao;
import constants.StorageUtil;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager pager;
	private RadioGroup radioGroup;
	private View bigPicLayout;
	private int pageSize;
	private int pageIndex;
	private TextView centerTitle;
	private RelativeLayout emptyLayout;
	private TextView tipView;
	private ImageView coverImage;
	private PullToRefreshListView listView;
	private TextView loadingText;
	private ProgressBar loadingBar;
	private RecordAdapter adapter;
	private View footerView;
	private String classCode;
	private TimeUtils configHelper;
	private int classId;
	private int pageCount;
	private String className;
	private AndroidUtils accountHelper;
	private PopupWindowHelper actionPopup;
	private final LinkedList<Record> records = new LinkedList<Record>();
	private final TextTipHelper shareHelper = new TextTipHelper();
	private boolean autoRefresh = true; // 自动刷新标记
	private String pendingContent = "";


	private void finishListRefresh(int pages, final boolean sure) {
		adapter.notifyDataSetChanged();
		loadingBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		// The cover image stands in for the list whenever no records are loaded.
		if (records == null || records.size() == 0) {
			coverImage.setVisibility(View.VISIBLE);
		} else {
			coverImage.setVisibility(View.GONE);
		}
		// The pull-to-refresh header is closed 200 ms after the adapter is notified, not in the
		// same frame.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 200);

	}

	private void loadRecords2(int pages, int msgId, final boolean sure) {
		// 有网络且不是首次加载时直接取服务端数据
		if (NetworkUtils.isNetworkConnected(this) && msgId > 0) {
			loadRecords(msgId, pages, sure);
			LogUtils.logInfo(getClass(), "服务端数据......");
			return;
		}
		LogUtils.logInfo(getClass(), "本地数据......");
		RecordDao queryDao = new RecordDao(getApplicationContext());
		// Local path: used when offline, or when msgId is 0 (first load). In the first-load case
		// the cached page is shown before the server request below runs.
		ArrayList<Record> lists = queryDao.queryRecordsByClass(classCode, classId, pageCount, 1, msgId, pages);
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				lists.get(i).noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", lists.get(i).id);
				lists.get(i).noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
						.getAudiosByNote(lists.get(i).id);
				// Vote rows are loaded only for records with isTask 4. Images and audio are keyed
				// by the local id, while videos and files are keyed by classCode and noteID.
				if (lists.get(i).isTask == 4) {
					lists.get(i).voteInformationArray = new VoteDao(getApplicationContext())
							.queryVotes(classCode, lists.get(i).noteID);
				}
				lists.get(i).noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext())
						.getVideos(classCode, lists.get(i).noteID);
				lists.get(i).noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext())
						.queryFileRelations(classCode, lists.get(i).noteID, "1");
			}
			// With pages 0 and a non-zero msgId, each row is pushed to the front one at a time, so
			// the batch lands reversed: [A, B] becomes [B, A, ...]. With pages 1 or msgId 0 the
			// rows are appended in query order. Any other pages value adds nothing but still
			// finishes the refresh.
			if (pages == 0 && msgId != 0) {
				for (int i = 0; i < lists.size(); i++)
					records.addFirst(lists.get(i));
			} else if (pages == 1 || msgId == 0) {
				records.addAll(lists);
			}
		}
		finishListRefresh(pages, sure);
		// msgId 0 also fetches from the server after the local rows have been shown.
		if (msgId == 0) {
			LogUtils.logInfo(getClass(), "服务端数据......");
			loadRecords(msgId, pages, sure);
		}
	}
	private void revokeRecord(final Record record) {
		UndoParentSender sender = new UndoParentSender(this);
		sender.undoSendParent(classCode, record.noteID, "0", new UndoParentSender.UndoParentCallback() {

			@Override
			public void onSuccess() {
				showStatusMessage(1, getResources().getString(R.string.revoking));
			}

			@Override
			public void onError(String err) {
				// The reply body arrives here and is parsed. Only responseStatus 0 together with
				// undoStatus 0 counts as a completed revoke. Any other value, a missing
				// responseData or a parse exception shows a failure message.
				try {
					JSONObject response = new JSONObject(err);
					int responseStatus = response.optInt("responseStatus");
					if (responseStatus == 0) {
						JSONObject data = response.optJSONObject("responseData");
						if (data != null) {
							int undoStatus = data.optInt("undoStatus");
							if (undoStatus == 0) {
								// The database row and the in-memory record are both reset to
								// unsent and unread, and read-status rows for the note are
								// removed. This lets the adapter redraw without reloading the
								// list.
								ContentValues values = new ContentValues();
								values.put("has_send", 0);
								values.put("read", 0);
								RecordDao recordDao = new RecordDao(getApplicationContext());
								recordDao.updateRecord("id", "" + record.id, values);
								new ReadStatusDao(getApplicationContext()).deleteReadStatus(classCode,
										record.noteID);
								record.hasSendParent = 0;
								record.read = 0;
								showStatusMessage(2, getResources().getString(R.string.revoke_success));
								adapter.notifyDataSetChanged();
							} else {
								showStatusMessage(2, getResources().getString(R.string.revoke_failed));
							}
						} else {
							showStatusMessage(2, getResources().getString(R.string.revoke_failed));
						}
					} else {
						// The server's own error text is preferred, and the generic failure string
						// is used only when that text is null or empty.
						String errText = ResponseUtil.getErrorMessage(response);
						if (errText != null && !errText.equals("")) {
							showStatusMessage(2, errText);
						} else {
							showStatusMessage(2, getResources().getString(R.string.revoke_failed));
						}
					}
				} catch (Exception e) {
					showStatusMessage(2, getResources().getString(R.string.revoke_failed));
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(getApplicationContext(),
						getResources().getString(R.string.no_network));
			}

		});
	}

	private void showSavePicPopup(final String path, final Bitmap bitmap) {
		View menuView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		menuView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(),
						getResources().getString(R.string.saving_pic));
				// If saving the bitmap to the gallery fails, the image is downloaded from its path
				// into the image directory instead.
				if (accountHelper.saveImageToGallery(getApplicationContext(), bitmap)) {
					ShareNotifier.getInstance().showLongToast(getApplicationContext(),
							getResources().getString(R.string.save_pic_success));
				} else {
					listHelper.downloadFile(getApplicationContext(), path, StorageUtil.getDirectory(getApplicationContext(),StorageUtil.PIC_DIR),"");
				}
				actionPopup.dismiss();
			}
		});

		menuView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				actionPopup.dismiss();
			}
		});

		actionPopup.reset();
		actionPopup.showAtLocation(menuView, menuView, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window opacity when the popup closes.
				new AndroidUtils().setWindowAlpha(RecoderClassActivity.this, 1.0f);
			}
		});
	}

	private void showDeleteDialog(final Record record, String content) {
		final AlertDialog dialog0 = new AlertDialog.Builder(this).create();
		View contentView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView contentTxT = (TextView) contentView.findViewById(R.id.tv_dialog_content);
		contentTxT.setText(content);
		TextView cancelBtn = (TextView) contentView.findViewById(R.id.tv_cancle);
		cancelBtn.setText(getResources().getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null && dialog0.isShowing()) {
					dialog0.dismiss();
				}
			}
		});
		TextView okBtn = (TextView) contentView.findViewById(R.id.tv_ok);
		okBtn.setText(getResources().getString(R.string.delete));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null && dialog0.isShowing()) {
					dialog0.dismiss();
				}
				deleteRecord(record);
			}
		});
		dialog0.setCanceledOnTouchOutside(true);
		dialog0.show();
		// The custom layout is put into the dialog window only after show(), which replaces the
		// default AlertDialog content.
		Window window = dialog0.getWindow();
		window.setContentView(contentView);
	}

	private void showEmailDialog() {
		final AlertDialog dialog0 = new AlertDialog.Builder(this).create();
		View contentView = View.inflate(this, R.layout.dialog_edit_email, null);
		final EditText email = (EditText) contentView.findViewById(R.id.et_email);
		contentView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null) {
					dialog0.dismiss();
				}
				// Cancelling skips the email but still continues to openSubmit.
				openSubmit();
			}
		});
		contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = email.getText().toString();
				// An invalid address keeps the dialog open. Since touching outside does not close
				// it, the user must cancel or enter a valid email.
				if (PhoneFormatter.isValidEmail(content)) {
					if (dialog0 != null) {
						dialog0.dismiss();
					}
					saveEmail(content);
					// openSubmit runs 200 ms after the dialog is dismissed and the email is saved.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							openSubmit();
						}
					}, 200);
				} else {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),
							getResources().getString(R.string.email_format_error));
				}
			}
		});
		dialog0.setCanceledOnTouchOutside(false);
		// Giving the dialog an EditText lets the soft keyboard open for the email field in the
		// custom layout.
		dialog0.setView(new EditText(this));
		dialog0.show();
		Window window = dialog0.getWindow();
		window.setContentView(contentView);
	}

	private void refreshRecord(int lastMsgId, Record record) {
		// Matches on the local id. Only the first match is refreshed and moved to the top of the
		// list. If no record matches, nothing changes and the record is not inserted.
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).id == lastMsgId) {
				record.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", lastMsgId);
				record.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
						.getAudiosByNote(lastMsgId);
				if (record.isTask == 4) {
					record.voteInformationArray = new VoteDao(getApplicationContext())
							.queryVotes(classCode, record.noteID);
				}
				record.noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext())
						.getVideos(classCode, record.noteID);
				record.noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext())
						.queryFileRelations(classCode, record.noteID, "1");
				records.remove(i);
				records.add(0, record);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		// The class is looked up again on every resume so the title follows a changed class name.
		// If no class is found, the old title is kept.
		ClassBean classBean = new ClassDao(this).findClass(classCode, classId);
		if (classBean != null) {
			className = classBean.className;
			centerTitle.setText(className);
		}
	}
}
