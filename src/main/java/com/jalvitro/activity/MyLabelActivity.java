/*
 * Lists the current user's labels that are not marked deleted, loaded from LabelDao, and lets the
 * user add or delete them. New labels are written to the local database first and then uploaded
 * when the device is online; the server's returned labelId is written back onto the local row.
 * Deleting a label that has a server id marks the local row deleted and asks the server to remove
 * it, while a label with no server id is removed locally at once. When the launching intent
 * carries non-zero flags, labels created during this visit are collected and returned as the
 * result when the screen closes.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.R;
import com.jalvitro.bean.Label;
import com.jalvitro.getdata.LabelDeleter;
import com.jalvitro.getdata.PutLabel;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.ContainsEmojiEditText;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import app.db.LabelDao;
import app.db.LabelRelationDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLabelActivity extends BaseActivity implements View.OnClickListener {

	private ListView labelListView;
	private TextView labelsHeading;

	private RelativeLayout titleLeftLayout;

	private ContainsEmojiEditText labelInput;
	private TextView newLabelButton;

	private String userId;
	/**
	 * Backs the adapter, which reads this field on every call. Replaced in loadLabels, grown at
	 * the front on creation and shrunk by position on deletion.
	 */
	private LinkedList<Label> labels = new LinkedList<Label>();
	private LabelAdapter labelAdapter;

	// non-zero when the caller expects the newly created labels as result
	private int resultFlags;
	/**
	 * Filled only while resultFlags is non-zero, and sent back under the "label" extra by
	 * returnSelectedLabels.
	 */
	private ArrayList<Label> selectedLabels = new ArrayList<Label>();

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	/**
	 * userId defaults to the empty string, which onClick treats as no user and ignores. The
	 * heading is hidden when no label has delete state "no". resultFlags keeps its prior value, 0
	 * initially, if reading the intent throws.
	 */
	public void loadLabels() {
		userId = PreferenceHelper.getString(this, "userId", "");
		labels = new LabelDao(this).queryLabelsByDeleteState(userId, "no");
		if(labels.size() == 0)
			labelsHeading.setVisibility(View.GONE);
		else
			labelsHeading.setVisibility(View.VISIBLE);
		labelAdapter = new LabelAdapter();
		labelListView.setAdapter(labelAdapter);
		
		Intent data = this.getIntent();
		if(data != null){
			try {
				resultFlags = data.getFlags();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onBackPressed() {
		// returnSelectedLabels already calls finish, so the result is set before the default back
		// handling runs.
		returnSelectedLabels();
		super.onBackPressed();
	}

	@Override
	public void reportPageView(Context context) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left:
			returnSelectedLabels();
			break;
		case R.id.tv_new_label:
			// Both the ASCII comma and the full-width comma are refused before any database
			// access.
			String contents = labelInput.getText().toString().trim();
			if (contents.contains(",") || contents.contains("，")) {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), "标签中不能包含'，'");
				return;
			}
			// With no userId the click does nothing and shows no message.
			if (!userId.equals("")) {
				if(!contents.equals("")) {
					LabelDao daoHelper = new LabelDao(MyLabelActivity.this);
					// -1 means this user has no label with that name; any other id is treated as a
					// duplicate.
					int labelId = daoHelper.queryLabelId(userId, contents);
					if(labelId != -1) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), "此标签已存在");
						return;
					}
					// Creation time in whole seconds: 1700000000123 ms becomes 1700000000. The
					// same value is sent to the server as a string.
					int createdAt = (int)(System.currentTimeMillis()/1000);
					// Inserted with server id 0 and delete state "no", so it counts as unsynced
					// until uploadLabel stores a labelId; null means the insert failed.
					Label newLabel = daoHelper.insertLabel(userId, 0, contents, createdAt, "no");
					if(newLabel == null) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), "标签添加失败，请稍后重试");
					} else {
						labelInput.setText("");

						// Added at the front so the new label shows at the top without reloading
						// from the database.
						labels.addFirst(newLabel);
						labelAdapter.notifyDataSetChanged();
						uploadLabel(newLabel, contents, "" + createdAt);
						// Only collected for the caller when the screen was opened with non-zero
						// flags.
						if(resultFlags != 0){
							selectedLabels.add(newLabel);
						}
					}
				} else {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), "不能创建空标签");
				}
			}			
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_my_label);

		titleLeftLayout = (RelativeLayout)findViewById(R.id.rl_title_left);
		titleLeftLayout.setOnClickListener(this);

		labelInput = (ContainsEmojiEditText)findViewById(R.id.et_new_label);
		// Emoji filter. onBeforeChanged saves the text and cursor, and onChanged restores the
		// saved text if the inserted span holds an emoji. resetText is set before that setText so
		// the resulting callbacks neither overwrite the saved text nor re-check it; the next
		// onChanged clears the flag.
		labelInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count,
					int after) {
				if (!labelInput.resetText) {
					labelInput.cursorPos = labelInput.getSelectionEnd();
					labelInput.savedText = s.toString();
				}
			}

			@Override
			public void onChanged(CharSequence s, int start, int before,
					int count) {
				if (!labelInput.resetText) {
					// Insertions shorter than two characters are never checked.
					if (count >= 2) {//表情符号的字符长度最小为2
						CharSequence input = s.subSequence(
								start, start + count);
						if (labelInput.containsEmoji(input
								.toString())) {
							labelInput.resetText = true;
							Toast.makeText(getApplicationContext(),
									"不支持输入Emoji表情符号",
									Toast.LENGTH_SHORT).show();
							labelInput.setText(labelInput.savedText);
							Editable text = labelInput.getText();
							// The cursor goes to the end of the restored text, not back to the
							// saved cursorPos.
							if (Objects.nonNull(text)) {
								//新的文本长度
								int tempSelection = text.length();
								//恢复光标的位置
								Selection.setSelection(text, tempSelection);
							}
						}
					}
				} else {
					labelInput.resetText = false;
				}
			}

			@Override
			public void onAfterChanged(Editable s) {
				// Only warns; the text itself is not shortened here.
				if(s.toString().length()> 14) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), "最多只能输入15个字符");
				}
				// The create button is enabled only while the field is non-empty, and its color
				// follows that state.
				if(s.length() > 0) {
					newLabelButton.setEnabled(true);
					newLabelButton.setTextColor(Color.parseColor("#F3AF45"));
				} else {
					newLabelButton.setEnabled(false);
					newLabelButton.setTextColor(Color.parseColor("#D1D1D1"));
				}

			}
		}));
		newLabelButton = (TextView)findViewById(R.id.tv_new_label);
		newLabelButton.setOnClickListener(this);

		labelListView = (ListView)findViewById(R.id.lv_label);
		labelsHeading = (TextView)findViewById(R.id.my_labels);

		// Must run after the views are looked up, because it sets labelsHeading and labelListView.
		loadLabels();
	}

	/**
	 * Does nothing when offline, so the label keeps server id 0 and a later delete takes the
	 * local-only path. On responseStatus 0, the labelId from the first element of responseData is
	 * set on the in-memory label and saved through updateServerId. A parse failure is logged and
	 * reported.
	 */
	private void uploadLabel(final Label label, final String labelName, String createdAt) {						
		if(NetworkUtils.isNetworkConnected(this)) {
			new PutLabel(this).putLabel(labelName, createdAt, new PutLabel.PutLabelCallback() {
				@Override
				public void onStart() {
					
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if (!obj.equals("")) {
							int responseStatus = obj.optInt("responseStatus");
							if(responseStatus == 0) { 
								JSONArray labelArray = obj.optJSONArray("responseData");
								if(labelArray != null && !labelArray.equals("")) {
									obj = labelArray.optJSONObject(0);
									label.labelid = obj.optInt("labelId");	
									
									LabelDao daoHelper = new LabelDao(MyLabelActivity.this.getApplicationContext());
									daoHelper.updateServerId(label.id, label.labelid);
								}
							}
						}
					} catch (Exception e) {
						LogUtils.logInfo(MyLabelActivity.class, "上传标签失败");
						MobclickAgent.reportError(MyLabelActivity.this.getApplicationContext(), e);						
					}					
				}

				@Override
				public void onFinish() {
					
				}				
			});
		}
	}
	
	/**
	 * Result code 9 with the collected labels is set only when resultFlags is non-zero; the
	 * activity finishes in either case.
	 */
	private void returnSelectedLabels() {
		if(resultFlags != 0) {
			Intent i = new Intent();
			i.putExtra("label", selectedLabels);
			setResult(9, i);
		}
		finish();
	}

	/**
	 * id is the local row id and labelId the server id. The local row is removed only after the
	 * server answers with responseStatus 0. Offline or failed requests leave the row stored and
	 * marked deleted.
	 */
	private void requestDeleteLabel(final int id, String labelId) {
		if(NetworkUtils.isNetworkConnected(this)) {
			new LabelDeleter(this).deleteLabel(labelId, new LabelDeleter.LabelCallback() {
				@Override
				public void onStart() {
					
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						if (!obj.equals("")) {
							int responseStatus = obj.optInt("responseStatus");
							if (responseStatus == 0) {
								new LabelDao(getApplicationContext()).deleteLabel(id);
							}
						}
					} catch (Exception e) {
						LogUtils.logInfo(MyLabelActivity.class, "删除标签失败");
						MobclickAgent.reportError(MyLabelActivity.this.getApplicationContext(), e);						
					}
				}

				@Override
				public void onFinish() {
					
				}				
			});
		}
	}

	/**
	 * position indexes labels at the moment OK is pressed, so it must still refer to the same row
	 * then.
	 */
	private void showDeleteLabelDialog(final int position) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_delete_label, null);
		view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				LabelDao helper = new LabelDao(getApplicationContext());
				Label label = labels.get(position);
				LabelRelationDao relationDaoHelper = new LabelRelationDao(getApplicationContext());
				// Relations pointing at this label are removed whichever branch follows, even if
				// the label's own deletion then fails.
				relationDaoHelper.deleteRelations("label_id", label.id);
				// A positive labelid means the label reached the server, so it is soft-deleted and
				// a server delete is requested.
				if (label.labelid > 0) {
					boolean updateResult = helper.updateDeleteState(label.id, "yes");
					if (updateResult) {
						requestDeleteLabel(label.id, "" + label.labelid);
						// The row leaves the list right after the local update, without waiting
						// for the server reply.
						labels.remove(position);
						labelAdapter.notifyDataSetChanged();
					} else {
						LogUtils.logInfo(MyLabelActivity.class, "标签删除失败");
					}
				} else {
					boolean result = helper.deleteLabel(label.id);
					if (result) {
						labels.remove(position);
						labelAdapter.notifyDataSetChanged();
					} else {
						LogUtils.logInfo(MyLabelActivity.class, "标签删除失败");
					}
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom view replaces the window content after show(), once the dialog has installed
		// its own layout.
		dialog.getWindow().setContentView(view);
	}

	/**
	 * Reads the enclosing labels field directly, so it always reflects the current list.
	 */
	public class LabelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			if (labels.get(position) != null) {
				return labels.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so they shift when a label above is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LabelViewHolder holder;
			// Row views are recycled; the holder keeps looked-up children in the view's tag to
			// avoid repeated findViewById.
			if(convertView == null) {	
				holder = new LabelViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_label,null);
				holder.labelText = (TextView)convertView.findViewById(R.id.tv_label);
				holder.deleteButton = (RelativeLayout)convertView.findViewById(R.id.rl_delete_label);
				convertView.setTag(holder);
			} else {
				holder = (LabelViewHolder) convertView.getTag();
			}

			holder.labelText.setText(labels.get(position).labelName);
			// The listener is replaced on every bind so a recycled row deletes the label at its
			// current position.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteLabelDialog(position);
				}
			});

			return convertView;
		}

		public class LabelViewHolder {
			public TextView labelText;
			public RelativeLayout deleteButton;
		}	
	}  
}
