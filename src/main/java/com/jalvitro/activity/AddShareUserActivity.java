/*
 * Lets the user choose which friends a data file is shared with. initViews wires the views and
 * calls loadDataFromIntent, which reads the DataFile extra and requests its shared and unshared
 * users. The response is merged into dataFile.sharedUserInfo, with already-shared users
 * preselected, and sorted. That list backs both the adapter rows and the sidebar letter jump.
 * Tapping a row flips its isSelected flag. The finish button splits the list into selected and
 * unselected ids and sends them in one share request; a successful result broadcasts the chosen
 * friends and closes the page.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.Friend;
import com.jalvitro.getdata.FileShareRequest;
import com.jalvitro.getdata.FileShareSender;
import com.jalvitro.util.MyView;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.FriendComparator;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加共享用户
 */
public class AddShareUserActivity extends BaseActivity implements View.OnClickListener {
	/** 共享用户列表控件 */
	private ListView listView;
	/**
	 * Created only after the shared-user response is parsed. Both the sidebar listener and the row
	 * click handler go through this field.
	 */
	private SharedUserAdapter adapter;
	/** 右侧边栏控件 */
	private MyView sidebar;

	/**
	 * Comes from the "file" intent extra; its sharedUserInfo list is the single source of rows,
	 * selection flags and sidebar positions.
	 */
	private DataFile dataFile;

	private AndroidUtils commonUtils = new AndroidUtils();
	/** 头像圆角值 */
	private int cornerRadius = 0;
	private ImageCompressor bitmapUtils = new ImageCompressor();
	private FileDownloader imageLoader = new FileDownloader();
	/**
	 * Avatar edge length in pixels, set from 44dp in initViews; loadImage scales to this square.
	 */
	private int imageSize;

	/**
	 * 文件共享给成员
	 * 
	 * @param shareUsers
	 * @param shareUsersId
	 * @param shareUserNoId
	 * @param fileId
	 */
	private void shareToUsers(final ArrayList<Friend> shareUsers, String shareUsersId, String shareUserNoId, String fileId) {
		FileShareSender request = new FileShareSender(getApplicationContext());
		// Sends comma-terminated id lists together with the app version and the current time in
		// whole seconds, cast to int.
		request.shareFileToFriends(shareUsersId, shareUserNoId, fileId, commonUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000), new FileShareSender.FileShareCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String errorMessage) {
				try {
					// The callback's string is parsed as the JSON reply; responseStatus 0 is
					// treated as a completed share.
					JSONObject jsonObject = new JSONObject(errorMessage);
					if (jsonObject.optInt("responseStatus") == 0) {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.add_success));

						Intent intent = new Intent("com.jalvitro.action.share_file_to_friend");
						// The selected Friend list travels in the broadcast extra "shareUsers", so
						// receivers get the chosen friends, not the id strings.
						intent.putExtra("shareUsers", shareUsers);
						// 只有拥有constants.PermissionConstants.BROADCAST_PERMISSION权限的广播接收者才能收到该广播
						AddShareUserActivity.this.sendBroadcast(intent, constants.PermissionConstants.BROADCAST_PERMISSION);

						// Closing happens only on status 0; any other status leaves the page open
						// with the failure toast so the user can retry.
						AddShareUserActivity.this.finish();
					} else {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.add_failed));
					}
				} catch (Exception e) {
					// JSON解析异常
				}
			}

			@Override
			public void onComplete() {
				ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}
		});
	}

	/**
	 * 获取共享文件成员信息
	 */
	private void loadSharedUsers() {
		FileShareRequest request = new FileShareRequest(getApplicationContext());
		// Requests the current sharing state for dataFile.id, with the version and a seconds
		// timestamp, as the share call does.
		request.requestFileShare(dataFile.id, commonUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000), new FileShareRequest.ResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(String responseString) {
				LogUtils.logInfo(this.getClass(), "获取共享文件信息>>" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.optInt("responseStatus") == 0) {
						// 共享用户信息
						JSONArray sharedUserArray = jsonObject.optJSONObject("responseData").optJSONArray("sharedUser");
						// 未共享用户信息
						JSONArray sharedUserNoArray = jsonObject.optJSONObject("responseData").optJSONArray("sharedUserNo");
						Gson gson = new Gson();
						ArrayList<Friend> sharedUsers;
						ArrayList<Friend> sharedUsersNo;
						// Gson turns each JSON array into a list of Friend objects; the TypeToken
						// keeps the generic element type.
						sharedUsers = (ArrayList<Friend>) gson.fromJson(sharedUserArray.toString(), new TypeToken<ArrayList<Friend>>() {
						}.getType());
						sharedUsersNo = (ArrayList<Friend>) gson.fromJson(sharedUserNoArray.toString(), new TypeToken<ArrayList<Friend>>() {
						}.getType());

						if (sharedUsers != null && sharedUsers.size() > 0) {
							for (int i = 0; i < sharedUsers.size(); i++) {
								// Users the file is already shared with start checked, so pressing
								// finish without changes keeps them in the selected id list.
								sharedUsers.get(i).isSelected = true;
							}
						}

						if (sharedUsersNo == null) {
							// An absent unshared array becomes an empty list, so the merge below
							// has a list to add into.
							sharedUsersNo = new ArrayList<>();
						}

						// 合并两个集合的数据，重新排序
						sharedUsersNo.addAll(sharedUsers);

						if (sharedUsersNo.size() > 0) {
							// 获取拼音首字母以用于排序

							Set<String> keys = new TreeSet<>();

							for (Friend friend : sharedUsersNo) {
								if (friend != null && friend.userName != null) {
									// Each named friend gets an initial computed from userName;
									// friends without a name keep their old firstName and add no
									// sidebar letter.
									friend.firstName = commonUtils.getPinyinInitial(friend.userName);
									keys.add(friend.firstName);
								}
							}

							// The TreeSet removes duplicates and sorts, so initials "W", "L", "L"
							// become the sidebar items ["L", "W"].
							String[] items = keys.toArray(new String[]{});

							if (items.length > 0) {
								sidebar.setItems(items);
								sidebar.setVisibility(View.VISIBLE);
							}
							// 按字母排序，用于右侧边栏
							Collections.sort(sharedUsersNo, new FriendComparator());

							// The sorted, merged list replaces sharedUserInfo; a fresh adapter is
							// attached so the ListView reads the new list.
							dataFile.sharedUserInfo = sharedUsersNo;
							adapter = new SharedUserAdapter();
							listView.setAdapter(adapter);
						} else {
							ShareNotifier.getInstance().showLongToast(getApplicationContext(),
									getResources().getString(R.string.no_friend));
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(getApplicationContext(),
						getResources().getString(R.string.no_network));
			}
		});
	}

	/**
	 * 图片加载
	 */
	private void loadImage(String imageUrl, final ImageView imageView, final int position) {
		// Avatars load asynchronously, so the row view may have been recycled by the time the file
		// arrives.
		imageLoader.loadAvatar(imageUrl, new FileDownloader.ImageLoadListener() {
			@Override
			public void onLoaded(String imagePath) {
				if (new File(imagePath).exists()) {
					// The tag set in getView holds the row position; a mismatch means the view now
					// shows another row, and the image is dropped.
					if ((int) imageView.getTag() == position) {
						// Decodes the downloaded file, scales it to imageSize by imageSize, then
						// rounds its corners with cornerRadius (5dp).
						Bitmap bitmap = bitmapUtils.scaleBitmap(BitmapFactory.decodeFile(imagePath), imageSize, imageSize);
						// 裁剪图片
						bitmap = commonUtils.toRoundBitmap(bitmap, cornerRadius);
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	/** 共享用户列表适配器 */
	private class SharedUserAdapter extends BaseAdapter {
		/**
		 * 获取fileLetter的首字母的位置
		 *
		 * @param fileLetter
		 */
		public int findPosition(int fileLetter) {
			// Linear scan returning the first index whose firstName starts with the given
			// character, or -1 if none does; with initials [A, A, B], findPosition('B') is 2.
			for (int i = 0; i < dataFile.sharedUserInfo.size(); i++) {
				// 获取FileLetter首字母
				String l = dataFile.sharedUserInfo.get(i).firstName;
				if (l == null || l.isEmpty()) {
					continue;
				}
				char firstLetter = l.charAt(0);
				// 相等说明找到了
				if (firstLetter == fileLetter) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			// Returns 0 while no data is loaded, so an attached adapter shows an empty list.
			if (dataFile.sharedUserInfo != null)
				return dataFile.sharedUserInfo.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int i) {
			if (dataFile.sharedUserInfo != null && i < dataFile.sharedUserInfo.size()) {
				return dataFile.sharedUserInfo.get(i);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a new row only when there is no recycled view; the ViewHolder stored in the
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_add_share_user, null);
				viewHolder.tvCharacter = (TextView) convertView.findViewById(R.id.tv_character);
				viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_cb);

				convertView.setTag(viewHolder);
			} else {
				/**
				 * 如果convertView不为null,则复用convertView对象直接进行数据的填充
				 */
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String firstName = dataFile.sharedUserInfo.get(position).firstName;
			// The letter header shows only on the row that findPosition returns for its initial;
			// with [A, A, B] it appears on rows 0 and 2.
			if (firstName != null && !firstName.isEmpty() && position == findPosition(firstName.charAt(0))) {
				viewHolder.tvCharacter.setVisibility(View.VISIBLE);
				viewHolder.tvCharacter.setText(dataFile.sharedUserInfo.get(position).firstName);
			} else {
				viewHolder.tvCharacter.setVisibility(View.GONE);
			}

			// 设置标识
			viewHolder.ivHeader.setTag(position);

			// 加载头像
			loadImage(dataFile.sharedUserInfo.get(position).userImg, viewHolder.ivHeader, position);

			// 显示昵称
			viewHolder.tvName.setText(dataFile.sharedUserInfo.get(position).userName);
			// 显示check状态
			if (dataFile.sharedUserInfo.get(position).isSelected) {
				viewHolder.ivCheck.setImageResource(R.drawable.icon_share_user_selected);
			} else {
				viewHolder.ivCheck.setImageResource(R.drawable.shape_transparent_circle_border_ccc);
			}

			// 点击条目切换选中状态
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bounds check guards against a stale position captured by this listener
					// after the list was replaced.
					if (position < dataFile.sharedUserInfo.size()) {
						dataFile.sharedUserInfo.get(position).isSelected = !dataFile.sharedUserInfo.get(position).isSelected;
						// Redraws all rows so the check icon reflects the flipped flag.
						adapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tvCharacter;
			ImageView ivHeader;
			TextView tvName;
			ImageView ivCheck;
		}
	}

	/**
	 * A failed or missing extra leaves dataFile null and no request is made, so the list stays
	 * empty.
	 */
	private void loadDataFromIntent() {
		try {
			dataFile = (DataFile) getIntent().getSerializableExtra("file");
		} catch (Exception e) {
		}

		if (dataFile != null) {
			loadSharedUsers();
		}
	}

	@Override
	public void reportPageView(Context context) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_back: // 返回
				finish();
				break;
			case R.id.tv_title_right: // 完成
				ArrayList<Friend> shareUsers = new ArrayList<>();
				// Ids are appended with a trailing comma each; selected 3 and 7 with unselected 5
				// give "3,7," and "5,".
				StringBuffer sharedUsersId = new StringBuffer();
				StringBuffer sharedUserNoId = new StringBuffer();
				if (dataFile == null || dataFile.sharedUserInfo == null) {
					// Pressing finish before the user list has loaded does nothing.
					break;
				}
				for (int i = 0; i < dataFile.sharedUserInfo.size(); i++) {
					if (dataFile.sharedUserInfo.get(i).isSelected) {
						shareUsers.add(dataFile.sharedUserInfo.get(i));
						sharedUsersId.append(dataFile.sharedUserInfo.get(i).userId);
						sharedUsersId.append(",");
					} else {
						sharedUserNoId.append(dataFile.sharedUserInfo.get(i).userId);
						sharedUserNoId.append(",");
					}
				}
				// With nothing selected, the request is not sent and only a toast is shown.
				if (shareUsers.size() == 0) {
					ShareNotifier.getInstance().showLongToast(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.not_select_member));
					return;
				}
				shareToUsers(shareUsers, sharedUsersId.toString(), sharedUserNoId.toString(), dataFile.id);
				break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_add_share_user);

		// 返回
		findViewById(R.id.rl_back).setOnClickListener(this);

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
		tvTitle.setText(getResources().getString(R.string.share_users));

		TextView btnTitleRight = (TextView) findViewById(R.id.tv_title_right);
		btnTitleRight.setOnClickListener(this);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setText(getResources().getString(R.string.finish));

		// ListView
		listView = (ListView) findViewById(R.id.lv_add_share_users);
		// 右侧边栏
		sidebar = (MyView) findViewById(R.id.sidebar);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		// 关联侧边栏的提示控件
		sidebar.setTextView(dialog);
		// Both pixel sizes come from dp so avatars look the same across screen densities.
		cornerRadius = commonUtils.dpToPx(getApplicationContext(), 5);
		imageSize = commonUtils.dpToPx(getApplicationContext(), 44);

		sidebar.setTouchEventListener(new MyView.OnLetterSelectedListener() {
			@Override
			public void onLetterSelected(String str) {
				// 该字母首次出现的位置
				int position = adapter.findPosition(str.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// Runs last, so listView and sidebar exist before the response callback fills them.
		loadDataFromIntent();
	}
}
