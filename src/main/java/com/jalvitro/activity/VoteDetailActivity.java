/*
 * Loads the details of one vote option and lists its voters. initViews reads the ids and the title
 * from the starting intent, attaches VoterAdapter and starts a single request. The response fills
 * the shared voters list, and the adapter reads that same list to draw its rows.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvitro.R;
import com.jalvitro.bean.VoteDetail;
import com.jalvitro.bean.VoteInfo;
import com.jalvitro.getdata.VoteInformationRequest;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 投票详情：一个选项的票数和投票人。
 */
public class VoteDetailActivity extends BaseActivity {

	private TextView numText;
	/**
	 * Cleared and refilled in place and never reassigned, because the adapter reads this same
	 * list.
	 */
	private final ArrayList<VoteInfo> voters = new ArrayList<VoteInfo>();
	private VoterAdapter adapter;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_vote_detail);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// Missing extras become 0 and are sent to the server as they are.
		int voteId = intent.getIntExtra("voteid", 0);
		int noteId = intent.getIntExtra("noteid", 0);
		((TextView) findViewById(R.id.tv_title_center)).setText(intent.getStringExtra("votename"));
		numText = (TextView) findViewById(R.id.tv_vote_num);
		adapter = new VoterAdapter();
		((ListView) findViewById(R.id.lv_voters)).setAdapter(adapter);
		loadVoters(voteId, noteId);
	}

	private void loadVoters(int voteId, int noteId) {
		// Besides the two ids, the request carries the app version name and the current time in
		// whole seconds.
		new VoteInformationRequest(getApplicationContext()).requestVoteInformation(voteId, noteId,
				new AndroidUtils().getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
				new VoteInformationRequest.ResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(String data) {
						try {
							JSONObject json = new JSONObject(data);
							// 0 means success. Any other status shows the server's error text and
							// leaves the list unchanged.
							if (json.optInt("responseStatus") == 0) {
								VoteDetail detail = new Gson().fromJson(json.optJSONObject("responseData").toString(), VoteDetail.class);
								numText.setText(detail.studentVoteInformationNum + getResources().getString(R.string.ticket));
								// Clearing first makes a repeated response replace the rows rather
								// than add to them. A null array leaves the list empty.
								voters.clear();
								if (detail.studentVoteInformationArray != null) {
									voters.addAll(detail.studentVoteInformationArray);
								}
								adapter.notifyDataSetChanged();
							} else {
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), ResponseUtil.getErrorMessage(json));
							}
						} catch (Exception e) {
							// Parsing failures land here and are shown as a network problem. This
							// includes a missing responseData object, whose toString call throws.
							ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
						}
					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}
				});
	}

	private class VoterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return voters.size();
		}

		@Override
		public Object getItem(int position) {
			return voters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is recycled. Both texts are rewritten every
			// time, so no stale voter shows. voteTime is multiplied by 1000L as a long before
			// formatDate, so 90 becomes 90000.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_voter, null);
			}
			((TextView) convertView.findViewById(R.id.tv_voter_name)).setText(voters.get(position).studentName);
			((TextView) convertView.findViewById(R.id.tv_vote_time)).setText(new TimeUtils().formatDate(voters.get(position).voteTime * 1000L));
			return convertView;
		}
	}

	/**
	 * Left empty, so no page view is reported for this screen.
	 */
	@Override
	public void reportPageView(Context context) {
	}
}
