/*
 * Shows the users a file has been shared with as a grid of avatar cells, followed by one add cell
 * and one cell that toggles delete mode. initViews builds the screen and calls initData, which
 * reads the DataFile from the launching intent, attaches the adapter, and opens
 * AddShareUserActivity straight away when the list is empty. The adapter reads file.sharedUserInfo
 * directly, so that list is shared state. A delete button removes an entry and asks the server to
 * unshare it, while a broadcast, received once onStartHook registers the receiver, replaces the
 * whole list; releaseResources unregisters it.
 */
package com.jalvitro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.getdata.FileShareSender;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ShareNotifier;

import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareUsersActivity extends BaseActivity implements OnClickListener {

	private GridView gridView;
	private ShareUsersAdapter adapter;
	private DataFile file;
	private AndroidUtils utils = new AndroidUtils();
	/**
	 * Three dp converted to pixels in initViews and passed to toRoundBitmap for every avatar.
	 */
	private int spacing = 0;
	private ImageCompressor bitmapUtils = new ImageCompressor();
	private FileDownloader imageLoader = new FileDownloader();
	/**
	 * Flipped by the last grid cell; while true, every user cell shows its delete button.
	 */
	private boolean deleteMode = false;
	
	@Override
	public void reportPageView(Context context) {
		
	}
	
	@Override
	public void initViews() {
		super .initViews();
		setContentView(R.layout.activity_share_users);
		
		findViewById(R.id.rl_back).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.tv_title_center);
		title.setText(getResources().getString(R.string.share_users));
		
		gridView = (GridView) findViewById(R.id.gv_share_users);
		
		spacing = utils.dpToPx(getApplicationContext(), 3);
		
		initData();
	}

	@Override
	public void releaseResources() {
		try {
			// unregisterReceiver throws if the receiver was never registered, so the exception is
			// swallowed to let release run either way.
			unregisterReceiver(shareReceiver);
		} catch (Exception e) {
		
		}
	}

	@Override
	public void onStartHook() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.action.share_file_to_friend");
		// The flag keeps a repeated start from registering the same receiver a second time.
		if (!receiverRegistered) {
			receiverRegistered = true;
			// Passing the permission means only senders holding it can deliver this action here.
			registerReceiver(shareReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the avatar to a local file, then decodes it, scales it to a size by size square and
	 * rounds it before showing it.
	 */
	private void loadUserImage(final String url, final ImageView imageView, final int position, final int size) {
		
		imageLoader . loadAvatar(url, new FileDownloader.ImageLoadListener(){

			@Override
			public void onLoaded(String filePath) {
				File file = new File(filePath);
				if(file.exists()) {
					// the view may have been recycled for another position meanwhile
					if((Integer)imageView.getTag() == position) {
						Bitmap bitmap = utils.toRoundBitmap(bitmapUtils.scaleBitmap(BitmapFactory.decodeFile(filePath), size, size), spacing);
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	private class ShareUsersAdapter extends BaseAdapter {

		/**
		 * Screen width minus 70dp is split into five columns; for example, 1080px at density 3
		 * gives (1080 - 210) / 5 = 174px per cell and an image size of 174 - 30 = 144px.
		 */
		private int cellSize = (utils.getScreenWidth(ShareUsersActivity.this) - utils.dpToPx(getApplicationContext(), 70)) / 5;
		private int imageSize = cellSize - utils.dpToPx(getApplicationContext(), 10);
		
		@Override
		public int getCount() {
			if(file.sharedUserInfo != null) {
				// The two extra cells are the add cell and the delete toggle; with 3 users the
				// count is 5, positions 0 to 2 are users, 3 is add and 4 is the toggle.
				return file.sharedUserInfo.size() + 2;
			}
			
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// The two control cells have no backing item, so they return null.
			if (file.sharedUserInfo != null && position < file.sharedUserInfo.size()) {
				return file.sharedUserInfo.get(position);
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_share_user, null);
				holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_header);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_recoder);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
			holder.headerLayout.setLayoutParams(params);
			// The position tag lets the avatar callback check that this view still shows the same
			// row.
			holder.imageView.setTag(position);
			
			if (position < file.sharedUserInfo.size()) {
				
				// The default image is set first so a recycled view does not keep showing the
				// previous user's avatar while the new one loads.
				holder.imageView.setImageResource(R.drawable.icon_teacher_header_default);
				if (file.sharedUserInfo.get(position).userImg != null && !file.sharedUserInfo.get(position).userImg.equals("")) {
					loadUserImage(file.sharedUserInfo.get(position).userImg, holder.imageView, position, imageSize);
				}
				// Disabling the image keeps a click listener left over from a recycled control
				// cell from responding on a user cell.
				holder.imageView.setEnabled(false);
				if(deleteMode) {
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else {
					holder.deleteButton.setVisibility(View.INVISIBLE);
				}
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(file.sharedUserInfo.get(position).userName);
			} else {
				// 加号or 减号按钮
				if(position == file.sharedUserInfo.size()) {
					holder.imageView.setImageResource(R.drawable.icon_add_share_user);
					holder.imageView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShareUsersActivity.this, AddShareUserActivity.class);
							intent.putExtra("file", file);
							startActivity(intent);
						}
						
					});
				} else if (position > file.sharedUserInfo.size()) {
					holder.imageView.setImageResource(R.drawable.icon_delete_share_user);
					holder.imageView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							// Every cell is redrawn so that all the delete buttons appear or hide
							// together.
							deleteMode = !deleteMode;
							adapter.notifyDataSetChanged();
						}
						
					});
				} 
				
				holder.imageView.setEnabled(true);
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.nameView.setVisibility(View.INVISIBLE);
			}
			
			// The listener is bound again on each call so it captures this cell's current
			// position.
			holder.deleteButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (position < file.sharedUserInfo.size()) {
						// The entry leaves the local list before the server answers, so the grid
						// shrinks whatever the result; removing position 1 of 3 shifts the user at
						// 2 down to 1.
						deleteShareUser(file.sharedUserInfo.remove(position).userId, file.id);
						
						adapter.notifyDataSetChanged();
					}
				}
				
			});
			
			return convertView;
		}

		class ViewHolder {
			RelativeLayout headerLayout;
			ImageView imageView;
			ImageView deleteButton;
			TextView nameView;
		}
	}
	
	private void initData() {
		try {
			file = (DataFile) getIntent().getSerializableExtra("file");
		} catch (Exception e) {
			
		}
		
		if(file != null) {
			adapter = new ShareUsersAdapter();
			gridView.setAdapter(adapter);
		}
		
		// With no users yet, the add screen opens on top of this one, and this screen stays below
		// it.
		if (file != null && file.sharedUserInfo.size() == 0) {
			Intent intent = new Intent(this, AddShareUserActivity.class);
			intent.putExtra("file", file);
			startActivity(intent);
		}
	}
	
	/**
	 * 删除分享人
	 * @param userId
	 * @param fileId
	 */
	private void deleteShareUser(final String userId, String fileId) {
		// The first argument is an empty string, and the timestamp is whole seconds since the
		// epoch cast to int.
		new FileShareSender(getApplicationContext()).shareFileToFriends(
				"",
				userId,
				fileId,
				utils.getVersionName(ShareUsersActivity.this),
				(int) (System.currentTimeMillis() / 1000), new FileShareSender.FileShareCallback() {
					@Override
					public void onSuccess() {
						
					}
					@Override
					public void onFailure(String error) {
						// The server reply arrives here as a JSON string, and a responseStatus of
						// 0 is treated as a successful delete; parse errors are ignored without a
						// message.
						try {
							JSONObject object = new JSONObject(error);
							if(object.optInt("responseStatus") == 0) {
								// success
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), "删除成功");
								
								Intent intent = new Intent("com.jalvitro.action.delete_share_to_friend");
								// Other screens receive the removed user's id under this key.
								intent.putExtra("deletShareUsers", userId);
								sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
								
							} else {
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), "删除失败");
							}
						} catch (Exception e) {
						
						}
					}

					@Override
					public void onComplete() {
						// Every completion shows the no-network message from resources.
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_network));
					}
				});
	}

	private boolean receiverRegistered = false;// 广播是否已注册
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits it.
			if(intent != null && intent.getAction() != null && "com.jalvitro.action.share_file_to_friend".equals(intent.getAction()) ) {
				
				ArrayList list = (ArrayList)intent.getSerializableExtra("shareUsers");
				if(list != null) {
					// The incoming list replaces the file's list, and the adapter reads that
					// field, so notifying it redraws the grid from the new data.
					file.sharedUserInfo = list;
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

}
