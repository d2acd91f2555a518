/*
 * Implements a file-search screen: a name search fills a pull-to-refresh list, tapping a folder
 * drills into it, and each row's menu offers share, WeChat share, rename and delete. Every level
 * shown is kept in two parallel stacks, dataStack for the lists and idStack for the folder ids,
 * and the adapter always displays the top list. Back and the title-bar back button pop one level
 * and finish the activity at the base level. The adapter's position field records the row last
 * acted on; later rename or delete results and share broadcasts all apply to that row, so a row
 * tap must come before them.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.FileInfoFetcher;
import com.jalvitro.getdata.FileSearchApi;
import com.jalvitro.getdata.FileShareSender2;
import com.jalvitro.getdata.UpdateFileApi;
import com.jalvitro.getdata.UpdateFolder;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.DialogUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.socialize.bean.SHARE_MEDIA;

import constants.FileIconMapper;
import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SearchDataActivity extends BaseActivity  implements OnClickListener, PullRefreshListView.PullRefreshListener {

	private EditText searchEdit;
	private PullRefreshListView listView;
	private RelativeLayout deleteLayout;
	private TextView searchButton;
	private View rootView;
	private PopupWindowHelper popupMenu;
	
	/**
	 * One list per navigation level; the last element is the list the adapter shows, and it stays
	 * index-aligned with idStack.
	 */
	private ArrayList<ArrayList<DataFile>> dataStack = new ArrayList<ArrayList<DataFile>>();
	/**
	 * Folder id for each level in dataStack; a search result uses "0". Refresh and load-more fetch
	 * with the last id here.
	 */
	private ArrayList<String> idStack = new ArrayList<String>();
	
	/**
	 * Holds the row list and the index of the last tapped row, which the receiver and the rename
	 * and delete callbacks use.
	 */
	private FileAdapter adapter = new FileAdapter();
	private AndroidUtils appHelper = new AndroidUtils();
	private ImageLoaderHelper statusBarHelper;
	private ImageCompressor bitmapHelper = new ImageCompressor();
	private FileDownloader fileDownloader = new FileDownloader();
	private TimeUtils timeFormatter = new TimeUtils();
	
	/**
	 * Pixel size of each sharer avatar, set to 14dp in initViews. Images are scaled and cropped to
	 * this size.
	 */
	private int iconSize;
	/**
	 * Padding in pixels around each avatar, so the green circle background shows as a ring.
	 */
	private int avatarPadding = 1;
	
	/**
	 * Stops onStartHook from registering the receiver twice. It is set once and not reset in this
	 * class.
	 */
	private boolean receiverRegistered = false;// 广播是否已注册
	/**
	 * Keeps the sharer avatars in step with changes made on other screens. It always edits the row
	 * at adapter.position, which is the row whose share area was tapped last.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction() != null){
				if("com.jalvitro.action.share_file_to_friend".equals(intent.getAction())){
					// Replaces that row's whole sharer list with the list in the broadcast; a
					// missing extra leaves the row unchanged.
					ArrayList<Friend> sharedUsers = (ArrayList<Friend>) intent.getSerializableExtra("shareUsers");
					if(sharedUsers != null){
						adapter.updateSharedUsers(sharedUsers);
					}
				}else if("com.jalvitro.action.delete_share_to_friend".equals(intent.getAction())){
					// Id of a single sharer to remove from that row.
					String id = intent.getStringExtra("deletShareUsers");
					if(id != null){
						adapter.removeSharedUser(id);
					}
				}
			}
		}
	};

	
	/**
	 * Shows the top stack list. It also records the index of the last row whose menu or share area
	 * was tapped, so async results can update that row later.
	 */
	public class FileAdapter extends BaseAdapter{
		
		private ArrayList<DataFile> files;
		/**
		 * Index of the last row acted on, set by the three Runnables below. setFileName,
		 * removeCurrentFile and updateSharedUsers check it against the size first, and stay silent
		 * if the list has shrunk.
		 */
		private int position;
		
		/**
		 * Swaps in the list reference itself, so edits through the adapter also change the list
		 * stored in dataStack.
		 */
		private void setFileList(ArrayList<DataFile> list){
			this.files = list;
		}
		
		/**
		 * timeStamp is the paging cursor passed to loadFileList. 0 means a fresh first page, so
		 * the rows are replaced. Any other value appends, for example a cursor of 1500 adds the
		 * new rows after the existing ones. Nothing happens while no list is set.
		 */
		public void appendFiles(ArrayList<DataFile> list, int timeStamp){
			if(files != null){
				if(timeStamp == 0){
					files.clear();
				}
				files.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		public void removeCurrentFile(){
			if(files != null && files.size() > position){
				files.remove(position);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Removes the sharer with a matching userId from the row at position and refreshes the
		 * list for each match.
		 */
		public void removeSharedUser(String id){
			for(int i=0; i<files.get(position).sharedUserInfo.size(); i++){
				if(files.get(position).sharedUserInfo.get(i).userId.equals(id)){
					files.get(position).sharedUserInfo.remove(i);
					notifyDataSetChanged();
				}
			}
		
		}
		
		/**
		 * Paging cursor: the time of the last row, since load-more requests what follows it.
		 * Returns 0 for an empty or unset list, and onLoadMore then stops paging.
		 */
		public int getLastTime(){
			if(files != null && files.size() > 0){
				return files.get(files.size()-1).time;
			}else{
				return 0;
			}
		}

		@Override
		public int getCount() {
			if(files != null){
				return files.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			FileViewHolder holder = null;
			View v = null;
			if(convertView == null){
				holder = new FileViewHolder();
				v = View.inflate(getApplicationContext(), R.layout.item_data_file, null);
				holder.icon = (ImageView) v.findViewById(R.id.iv_data_file_img);
				holder.title = (TextView) v.findViewById(R.id.tv_data_file_title);
				holder.moreButton = (RelativeLayout) v.findViewById(R.id.iv_data_file_more);
				holder.timeText = (TextView) v.findViewById(R.id.tv_time);
				holder.fromText = (TextView) v.findViewById(R.id.tv_data_file_from);
				holder.addUserLayout = (RelativeLayout) v.findViewById(R.id.iv_add_user);
				holder.usersLayout = (LinearLayout) v.findViewById(R.id.ll_users);
				holder.usersContainer = (RelativeLayout) v.findViewById(R.id.rl_users);
				holder.moreTeachers = (ImageView) v.findViewById(R.id.iv_more_teachers);
			
				v.setTag(holder);
			}else{
				holder = (FileViewHolder) convertView.getTag();
				v = convertView;
			}
			
			// A new listener is bound on each bind so that it carries this row's index.
			holder.moreButton.setOnClickListener(new ItemMenuClickListener(index));
			// fileType "1" marks a folder: no sharer area, and a tap drills in. loadFileList with
			// push true puts the result on the stacks as a new level.
			if(files.get(index).fileType.equals("1")){
				holder.icon.setImageResource(R.drawable.icon_folder);
				holder.fromText.setVisibility(View.GONE);
				holder.addUserLayout.setVisibility(View.GONE);
				holder.usersLayout.setVisibility(View.GONE);
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getActivity().loadFileList(0, files.get(index).id, true);
					}
				});
			}else{
				holder.icon.setImageResource(FileIconMapper.getIconRes(files.get(index).fileSuffix));
				// fileSharedType 0 rows get the sharer avatars or the add-user button. Any other
				// value shows fileSharedName in fromText and hides both.
				if(files.get(index).fileSharedType == 0){
					holder.fromText.setVisibility(View.GONE);
					if(files.get(index).sharedUserInfo != null && files.get(index).sharedUserInfo.size() > 0){
						holder.addUserLayout.setVisibility(View.GONE);
						holder.usersLayout.setVisibility(View.VISIBLE);
						// The avatars are rebuilt from scratch on every bind, so old ImageViews
						// from a recycled row are cleared first.
						holder.usersContainer.removeAllViews();
						// At most four avatars are drawn. With more sharers, the moreTeachers
						// marker is shown and sharers from index 4 on are not drawn.
						if(files.get(index).sharedUserInfo.size() > 4){
							holder.moreTeachers.setVisibility(View.VISIBLE);
							for(int i=0; i<4; i++){
								ImageView shareIcon = new ImageView(SearchDataActivity.this.getApplicationContext());
								RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
								iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								// Each avatar is right-aligned and pushed left by 11dp times its
								// index. Avatars 0 to 3 sit at right margins 0, 11, 22 and 33dp,
								// so the 14dp icons overlap.
								iconParams.setMargins(0, 0, appHelper.dpToPx(SearchDataActivity.this.getApplicationContext(), 11f) * i, 0);
								
								shareIcon.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
								shareIcon.setLayoutParams(iconParams);
								shareIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape_green_data_user));
								// The tag holds the image URL, so loadImage can check that the
								// view still wants this image when the download ends.
								shareIcon.setTag(files.get(index).sharedUserInfo.get(i).userImg);
								
								holder.usersContainer.addView(shareIcon);
								// A null or empty userImg gets the default picture and no
								// download.
								if(files.get(index) != null && files.get(index).sharedUserInfo != null && files.get(index).sharedUserInfo.get(i).userImg != null && !files.get(index).sharedUserInfo.get(i).userImg.equals("")){
									loadImage(files.get(index).sharedUserInfo.get(i).userImg, shareIcon);
								}else{
									shareIcon.setImageResource(R.drawable.icon_chat_teacher_default);
								}
							}
						}else{
							holder.moreTeachers.setVisibility(View.GONE);
							for(int i=0; i<files.get(index).sharedUserInfo.size(); i++){
								ImageView shareIcon = new ImageView(SearchDataActivity.this.getApplicationContext());
								RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
								iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								iconParams.setMargins(0, 0, appHelper.dpToPx(SearchDataActivity.this.getApplicationContext(), 11f) * i, 0);
								
								shareIcon.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
								shareIcon.setLayoutParams(iconParams);
								shareIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape_green_data_user));
								shareIcon.setTag(files.get(index).sharedUserInfo.get(i).userImg);
								
								holder.usersContainer.addView(shareIcon);
								if(files.get(index) != null && files.get(index).sharedUserInfo != null && files.get(index).sharedUserInfo.get(i).userImg != null && !files.get(index).sharedUserInfo.get(i).userImg.equals("")){
									loadImage(files.get(index).sharedUserInfo.get(i).userImg, shareIcon);
								}else{
									shareIcon.setImageResource(R.drawable.icon_chat_teacher_default);
								}
							}
						}
					}else{
						holder.usersLayout.setVisibility(View.GONE);
						holder.addUserLayout.setVisibility(View.VISIBLE);
					}
				}else{
					holder.fromText.setVisibility(View.VISIBLE);
					holder.fromText.setText(files.get(index).fileSharedName);
					
					holder.addUserLayout.setVisibility(View.GONE);
					holder.usersLayout.setVisibility(View.GONE);
				}
				
				// A file tap opens FileDetailActivity with a NormalFile built from the row, after
				// 50 ms on uiHandler. The id string is parsed as an int for fileId.
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uiHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								NormalFile file = new NormalFile();
								file.fileId = Integer.parseInt(files.get(index).id);
								file.fileName = files.get(index).fileName;
								file.fileType = files.get(index).fileSuffix;
								file.url = files.get(index).downloadAddress;
								Intent intent = new Intent(getApplicationContext(), FileDetailActivity.class);
								intent.putExtra("file", file);
								intent.putExtra("messageType", 3);
								intent.putExtra("noteId", "");
								intent.putExtra("commentId", "");
								intent.putExtra("showSecondButton", false);
								startActivity(intent);
							}
						}, 50);
					}
				});
			}
			holder.title.setText(files.get(index).fileName);
			
			// time is in seconds. The long literal makes the multiply by 1000 happen in long
			// arithmetic, so large second values do not overflow int before being formatted as
			// milliseconds.
			holder.timeText.setText(timeFormatter.formatDate(files.get(index).time * 1000L));
			
			// Both share areas get listeners whatever their visibility. Hidden ones cannot be
			// tapped.
			holder.addUserLayout.setOnClickListener(new ShareClickListener(index));
			holder.usersLayout.setOnClickListener(new SharedUsersClickListener(index));
			
			return v;
		}
		
		
		/**
		 * Applies a confirmed rename to the row at position. It only changes the list shown on
		 * screen, not any data on the server.
		 */
		public void setFileName(String newName){
			if(files != null && files.size() > position){
				files.get(position).fileName = newName;
				notifyDataSetChanged();
			}
		}
		
		/**
		 * 视图菜单弹出
		 */
		
		class ItemMenuClickListener implements OnClickListener{
			int index;
			
			ItemMenuClickListener(int index){
				this.index = index;
			}
			
			@Override
			public void onClick(View v) {
				uiHandler.postDelayed(new ItemMenuRunnable(this), 50);
			}
		}
		
		
		/**
		 * 视图菜单
		 */
		class ItemMenuRunnable implements Runnable{

			ItemMenuClickListener element;
			
			ItemMenuRunnable(ItemMenuClickListener menuClick){
				this.element = menuClick;
			}
			
			@Override
			public void run() {
				// position must be set before the menu shows. The rename or delete callbacks later
				// act on this index.
				position = element.index;
				getActivity().showFileMenu(files.get(element.index));
			}
			
		}
		
		
		/**
		 * 点击显示更多可以分享的小伙伴提示
		 */
		class ShareClickListener implements OnClickListener{
			int index;
			
			ShareClickListener(int index){
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				uiHandler.postDelayed(new ShareRunnable(this), 50);
			}
		}
		
		
		/**
		 * 点击显示更多可以分享的小伙伴提示
		 */
		class ShareRunnable implements Runnable{
			ShareClickListener element;

			ShareRunnable(ShareClickListener shareClick){
				this.element = shareClick;
			}

			@Override
			public void run() {
				// Recording the row lets the receiver's share broadcast update it.
				position = element.index;
				getActivity().openShareUsers(files.get(element.index));
			}
		}
		
		
		/**
		 * 点击显示更多已经分享的小伙伴
		 */
		class SharedUsersClickListener implements OnClickListener{

			int index;
			SharedUsersClickListener(int index){
				this.index = index;
			}
			
			@Override
			public void onClick(View v) {
				uiHandler.postDelayed(new SharedUsersRunnable(this), 50);
			}
		}
		
		
		/**
		 * 点击显示更多已经分享的小伙伴
		 */
		class SharedUsersRunnable implements Runnable{

			SharedUsersClickListener element;
			SharedUsersRunnable(SharedUsersClickListener shareClick){
				this.element = shareClick;
			}
			
			@Override
			public void run() {
				position = element.index;
				getActivity().openShareUsers(files.get(element.index));
			}
		}
		
		public SearchDataActivity getActivity(){
			return SearchDataActivity.this;
		}
		
		/**
		 * Replaces the sharers of the row at position with the list sent by the receiver, then
		 * redraws the avatars.
		 */
		public void updateSharedUsers(ArrayList<Friend> users){
			if(files != null && files.size() > position){
				files.get(position).sharedUserInfo = users;
				notifyDataSetChanged();
			}
		}
		
		/**
		 * View references for one row, stored in the row view's tag so findViewById runs only when
		 * a row is inflated.
		 */
		public class FileViewHolder{
			public ImageView icon;
			public TextView title;
			public RelativeLayout moreButton;
			public TextView timeText;
			public TextView fromText;
			public RelativeLayout addUserLayout;
			public LinearLayout usersLayout;
			public RelativeLayout usersContainer;
			public ImageView moreTeachers;
		}
		
	}
	
	/**
	 * Asks to confirm deleting the given row. On confirm it sends option "2" to the folder or the
	 * file API, chosen by fileType. Cancel only closes the dialog.
	 */
	private void showDeleteDialog(final DataFile file){
		View childView = View.inflate(this, R.layout.dialog_confirm_delete_file1,
				null);
		((TextView)childView.findViewById(R.id.tv_file_name)).setText(file.fileName);
		final AlertDialog dialog = new DialogUtils().createDialog(SearchDataActivity.this, childView, true, false);
		childView.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		childView.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 确认
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if(file.fileType.equals("1")){
					sendFileOperationAlt(file.id, file.fileName, "2");
				}else{
					sendFileOperation(file.id, file.fileName, "2");
				}
			}
		
		});
	}
	
	
	/**
	 * type is both the paging cursor and the mode: 0 loads the first page, a last-row time loads
	 * the rows after it. push true makes the result a new stack level, even an empty one, as when
	 * opening a folder. push false merges it into the current list through appendFiles.
	 */
	private void loadFileList(final int type, final String id , final boolean push){
		new FileInfoFetcher(SearchDataActivity.this).fetchFileInfo(type, id, appHelper.getVersionName(this), (int)(System.currentTimeMillis() / 1000), new FileInfoFetcher.Callback() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onError(String JSONstr) {
				JSONObject json;
				try {
					json = new JSONObject(JSONstr);
					if(json.optInt("responseStatus") == 0){
						Gson gson = new Gson();
						ArrayList<DataFile> tempList = gson.fromJson(json.optJSONObject("responseData").optJSONArray("fileArray").toString(), new TypeToken<ArrayList<DataFile>>(){}.getType());
						if(tempList != null && tempList.size() > 0){
							if(push){
								pushFileList(id, tempList);
							}else{
								adapter.appendFiles(tempList, type);
							}
						}else{
							if(push){
								pushFileList(id, new ArrayList<DataFile>());
							}else{
								// An empty first page clears the visible list. An empty later page
								// leaves the rows and only shows the end-of-list toast.
								if(type == 0){
									adapter.appendFiles(new ArrayList<DataFile>(), 0);
								}
								ShareNotifier.getInstance().showLongToast(
										SearchDataActivity.this
												.getApplicationContext(), "没有了");
							}
						}
					}
					
				} catch (Exception e) {
				} finally{
					// Runs on every outcome, even when parsing fails, so the pull header or footer
					// is not left spinning. Finishing a refresh allows load-more again, and
					// finishing load-more allows refresh again.
					if(!push){
						if(type == 0){
							listView.finishRefresh(new Date());
							listView.setCanLoadMore(true);
						}else{
							listView.finishLoadMore();
							listView.setCanRefresh(true);
						}
					}
				}
			}
			
			@Override
			public void onComplete() {
				ShareNotifier.getInstance().showLongToast(
						SearchDataActivity.this.getApplicationContext(),
						getApplicationContext().getResources().getString(
								R.string.no_network));
				if(!push){
					if(type == 0){
						listView.finishRefresh(new Date());
						listView.setCanLoadMore(true);
					}else{
						listView.finishLoadMore();
						listView.setCanRefresh(true);
					}
				}
			}
		});
	}
	
	
	/**
	 * 打开分享给用户的页面
	 * @param file
	 */
	private void openShareUsers(DataFile file){
		Intent intent = new Intent(this, ShareUsersActivity.class);
		intent.putExtra("file", file);
		startActivity(intent);
	}
	
	
	/**
	 * Downloads an avatar and shows it as a circle of iconSize pixels. The bitmap is set only if
	 * the view's tag still equals url, so a view reused for another sharer is not given a stale
	 * image.
	 */
	private void loadImage(final String url, final ImageView icon){
		fileDownloader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String localUrl) {
				File file = new File(localUrl);
				if (file.exists()) {
					if (url.equals(icon.getTag())) {
						Bitmap map = bitmapHelper.scaleBitmap(BitmapFactory.decodeFile(localUrl), iconSize, iconSize);
						map = appHelper.toCircleBitmap(map, iconSize);
						icon.setImageBitmap(map);
					}
				}
			}
		});
	}
	
	/**
	 * A null id or list adds no level, but the pull switches are still updated. Pull actions are
	 * on only above the base level: a search fills level 1, where both stay off, and the first
	 * folder opened makes level 2, where both turn on.
	 */
	private void pushFileList(String id, ArrayList<DataFile> list){
		if(id != null && list != null){
			idStack.add(id);
			dataStack.add(list);
			adapter.setFileList(list);
			adapter.notifyDataSetChanged();
		}
		if(dataStack.size() > 1){
			listView.setCanRefresh(true);
			listView.setCanLoadMore(true);
		}else{
			listView.setCanRefresh(false);
			listView.setCanLoadMore(false);
		}
	}
	
	/**
	 * With more than one level, it drops the top id and list together, shows the level below, and
	 * sets the pull switches for the new depth. At the base level or with empty stacks, it
	 * finishes the activity instead.
	 */
	private void popFileStack(){
		if(dataStack.size() > 1){
			idStack.remove(idStack.size()-1);
			dataStack.remove(dataStack.size()-1);
			adapter.setFileList(dataStack.get(dataStack.size()-1));
			adapter.notifyDataSetChanged();
			if(dataStack.size() > 1){
				listView.setCanRefresh(true);
				listView.setCanLoadMore(true);
			}else{
				listView.setCanRefresh(false);
				listView.setCanLoadMore(false);
			}
		}else if(dataStack.size() <= 1){
			this.finish();
		}
	}
	
	/**
	 * 通过名称搜索文件
	 * @param context
	 * @param name
	 */
	private void searchFiles(final Context context, String name){
		// A non-empty result becomes the base stack level with id "0". The stacks are cleared in
		// onClick before this runs, and an empty result pushes nothing.
		new FileSearchApi(context).searchFileUser(name, appHelper.getVersionName(getApplicationContext()), (int)(System.currentTimeMillis() / 1000), new FileSearchApi.FileSearchCallback() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(String JSONstr) {
				JSONObject json;
				try {
					json = new JSONObject(JSONstr);
					if(json.optInt("responseStatus") == 0){
						Gson gson = new Gson();
						ArrayList<DataFile> tempList = gson.fromJson(json.optJSONObject("responseData").optJSONArray("fileArray").toString(), new TypeToken<ArrayList<DataFile>>(){}.getType());
						if(tempList != null && tempList.size() > 0){
							pushFileList("0", tempList);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// This callback shows the no-network toast.
				ShareNotifier.getInstance().showLongToast(context, context.getResources().getString(R.string.no_network));
			}
		});
	}
	
	
	/**
	 * 转发到微信
	 * @param id
	 */
	private void shareFileToWeixin(final String id){
		// Asks the server for the title, description, thumbnail and URL of the file. On status 0
		// it shares them as a web page to WeChat. Other statuses and parse errors show toasts.
		new FileShareSender2(this).fileShareWeChat(appHelper.getVersionName(this), (int)(System.currentTimeMillis() / 1000), id, new FileShareSender2.FileShareCallback() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onResponse(String JSONstr) {
				try {
					JSONObject json = new JSONObject(JSONstr);
					if(json.optInt("responseStatus") == 0){
						json = json.optJSONObject("responseData");
						String title = json.optString("fileName");
						String content = json.optString("fileDescribe");
						String fileImage = json.optString("fileImage");
						String fileUrl = json.optString("fileUrl");
						SocialShareHelper shareHelper = new SocialShareHelper(SearchDataActivity.this);
						shareHelper.shareWebPageWithThumb(title, content, fileUrl, fileImage, SHARE_MEDIA.WEIXIN);
					}else{
						ShareNotifier.getInstance().showShortToast(SearchDataActivity.this, "转发失败...");
					}
				} catch (Exception e) {
					ShareNotifier.getInstance().showShortToast(SearchDataActivity.this, "转发异常...");
				}
			}
			
			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(SearchDataActivity.this, getResources().getString(R.string.no_network));
			}
		});
	}
	
	
	/**
	 * 展示功能选择菜单
	 * @param file
	 */
	private void showFileMenu(final DataFile file){
		View childView = View.inflate(this, R.layout.pop_file_menu, null);
        RelativeLayout shareButton = (RelativeLayout) childView.findViewById(R.id.rl_pop_file_share);
        RelativeLayout shareToWeixinButton = (RelativeLayout) childView.findViewById(R.id.rl_pop_file_share_to_wx);
        TextView renameButton = (TextView) childView.findViewById(R.id.tv_pop_file_rename);
        View deleteButton = childView.findViewById(R.id.tv_pop_file_delete);
        View cancelButton = childView.findViewById(R.id.tv_cancel);
        if(file.fileType.equals("1")){
        	// 文件夹不显示分享
        	shareButton.setVisibility(View.GONE);
        	shareToWeixinButton.setVisibility(View.GONE);
        }else{
        	shareButton.setVisibility(View.VISIBLE);
        	shareToWeixinButton.setVisibility(View.VISIBLE);
        	shareButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupMenu.dismiss();
					Intent intent = new Intent(SearchDataActivity.this, ShareFileActivity.class);
					intent.putExtra("file", file);
					startActivity(intent);
				}
			});
        	
        	shareToWeixinButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupMenu.dismiss();
					shareFileToWeixin(file.id);
				}
			});
        }
        if(file.fileSharedType == 0){
        	renameButton.setVisibility(View.VISIBLE);
        	renameButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupMenu.dismiss();
					showRenameDialog(file);
				}
			});
        }else{
        	// 共享得来的文件不能改名
        	renameButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				showDeleteDialog(file);
			}
		});
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
			}
		});
        
        // The popup helper is reset before each show. On dismiss the window alpha goes back to 1,
        // which undoes the dimming done while the popup is open.
        popupMenu.reset();
        popupMenu.showAtLocation(childView, rootView, new OnDismissListener() {

			@Override
			public void onDismiss() {
				appHelper.setWindowAlpha(SearchDataActivity.this, 1f);
				}
			});
	}
	
	
	/**
	 * Rename dialog prefilled with the current name, with the cursor at its end. A blank or
	 * whitespace-only name shows a toast and keeps the dialog open. Otherwise the name is sent as
	 * typed, with option "1", to the folder or the file API by fileType.
	 */
	private void showRenameDialog(final DataFile file){
		View childView = View.inflate(this, R.layout.dialog_modify_nickname,
				null);
		final AlertDialog dialog = new DialogUtils().createDialog(SearchDataActivity.this, childView, true, true);
		
		((TextView)childView.findViewById(R.id.tv_title)).setText(getString(R.string.item_rename));
		
		final EditText newNameEdit = (EditText) childView.findViewById(R.id.et_nickname);
		newNameEdit.setText(file.fileName);
		newNameEdit.setSelection(file.fileName.length());
		childView.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取消
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		childView.findViewById(R.id.tv_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确认
						String newName = newNameEdit.getText().toString();
						if(newName.trim().equals("")){
							ShareNotifier.getInstance().showShortToast(
									getApplicationContext(),
									getResources().getString(R.string.file_name_none));
						}else{
							appHelper.hideKeyboard(SearchDataActivity.this);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if(file.fileType.equals("1")){
								sendFileOperationAlt(file.id, newName, "1");
							}else{
								sendFileOperation(file.id, newName, "1");
							}
						}
					}
				});
	}
	
	
	/**
	 * 对当前记录重名、删除操作
	 * @param id
	 * @param fileName
	 * @param option
	 */
	private void sendFileOperation(final String id, final String fileName, final String option){
		new UpdateFileApi(this).updateFile(id, fileName, option, appHelper.getVersionName(this), (int)(System.currentTimeMillis() / 1000), new UpdateFileApi.UpdateFileCallback() {
			
			@Override
			public void onSuccess() {
				// This callback shows the wait dialog before the request result arrives.
				SearchDataActivity.this.showDialog(getString(R.string.wait), null);
			}
			
			@Override
			public void onError(String JSONstr) {
				try{
					JSONObject json = new JSONObject(JSONstr);
					if(json.optInt("responseStatus") == 0){
						if(option.equals("1")){
							SearchDataActivity.this.showDialogMessage(1, SearchDataActivity.this.getString(R.string.modify_success));
							adapter.setFileName(fileName);
						}else{
							SearchDataActivity.this.showDialogMessage(1, SearchDataActivity.this.getString(R.string.delete_success));
							adapter.removeCurrentFile();
						}
					}else{
						SearchDataActivity.this.showDialogMessage(2, ResponseUtil.getErrorMessage(json));
					}
				}catch(Exception e){
					SearchDataActivity.this.showDialogMessage(2, SearchDataActivity.this.getString(R.string.failed_try_again));
				}
			}
			
			@Override
			public void onComplete() {
				ShareNotifier.getInstance().showLongToast(
						SearchDataActivity.this,
						getResources().getString(R.string.no_network));
			}
		});
	}
	

	
	/**
	 * Folder version of sendFileOperation with the same option codes and row updates, sent through
	 * UpdateFolder.
	 */
	private void sendFileOperationAlt(final String id, final String fileName, final String option){
		new UpdateFolder(this).updateFolder(id, fileName, option, appHelper.getVersionName(this), (int)(System.currentTimeMillis() / 1000), new UpdateFolder.UpdateFolderCallback() {
			
			@Override
			public void onStart() {
				SearchDataActivity.this.showDialog(getString(R.string.wait), null);
			}
			
			@Override
			public void onResult(String result) {
				try{
					JSONObject json = new JSONObject(result);
					if(json.optInt("responseStatus") == 0){
						if(option.equals("1")){
							SearchDataActivity.this.showDialogMessage(1, SearchDataActivity.this.getString(R.string.modify_success));
							adapter.setFileName(fileName);
						}else{
							SearchDataActivity.this.showDialogMessage(1, SearchDataActivity.this.getString(R.string.delete_success));
							adapter.removeCurrentFile();
						}
					}else{
						SearchDataActivity.this.showDialogMessage(2, ResponseUtil.getErrorMessage(json));
					}
				}catch(Exception e){
					SearchDataActivity.this.showDialogMessage(2, SearchDataActivity.this.getString(R.string.failed_try_again));
				}
			}
			
			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(
						SearchDataActivity.this,
						getResources().getString(R.string.no_network));
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			popFileStack();
			break;
		case R.id.rl_delete:
			this.searchEdit.setText("");
			break;

		// The search runs 60 ms later. A blank query only shows a hint. Otherwise it clears both
		// stacks and turns off pull actions before the request, so the result becomes the only
		// level.
		case R.id.tv_search:
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					String keyWords = searchEdit.getText().toString().trim();
					if (!keyWords.equals("")) {
						idStack.clear();
						dataStack.clear();
						listView.setCanRefresh(false);
						listView.setCanLoadMore(false);
						searchFiles(SearchDataActivity.this.getApplicationContext(), keyWords);
					} else {
						ShareNotifier.getInstance().showLongToast(
								SearchDataActivity.this.getApplicationContext(),
								getResources().getString(R.string.search_file_by_name));
					}
				}
			}, 60);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStartHook() {
		super.onStartHook();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvitro.action.share_file_to_friend");
		intentFilter.addAction("com.jalvitro.action.delete_share_to_friend");
		if (!receiverRegistered) {
			receiverRegistered = true;
			registerReceiver(shareReceiver, intentFilter, PermissionConstants.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		rootView = View.inflate(getApplicationContext(), R.layout.activity_search_data, null);
		setContentView(rootView);

		findViewById(R.id.rl_back).setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.search_file));
		
		searchEdit = (EditText) findViewById(R.id.et_student_name);
		deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
		deleteLayout.setOnClickListener(this);
		
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		
		listView = (PullRefreshListView) findViewById(R.id.lv_data_list);
		listView.setAdapter(adapter);
		listView.setPullRefreshListener(this);
		
		// Pull actions start off because the stacks are empty, and onRefresh reads the top of
		// idStack.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		iconSize = appHelper.dpToPx(getApplicationContext(), 14f);
		
		popupMenu = new PopupWindowHelper(this);
		
		statusBarHelper = new ImageLoaderHelper(this);
		statusBarHelper.init();

		searchEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {

			@Override
			public void onBeforeChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				// The clear button is shown only while the search box has text.
				if (s.toString().length() > 0) {
					deleteLayout.setVisibility(View.VISIBLE);
				} else {
					deleteLayout.setVisibility(View.GONE);
				}
			}
		}));
	}

	@Override
	public void onRefresh() {
		listView.setCanLoadMore(false);
		loadFileList(0, idStack.get(idStack.size()-1), false);
	}

	@Override
	public void onLoadMore() {
		// A cursor of 0 means there are no rows, so the footer just closes. Otherwise the page
		// after the last row's time is requested, with refresh off until it ends.
		if(adapter.getLastTime() > 0){
			listView.setCanRefresh(false);
			loadFileList(adapter.getLastTime(), idStack.get(idStack.size()-1), false);
		}else{
			listView.finishLoadMore();
		}
	}
	
	@Override
	public void reportPageView(Context context) {
	}
	
	@Override
	public void releaseResources(){
		super.releaseResources();
		try{
			unregisterReceiver(shareReceiver);
		}catch(Exception e){}
	}
	
	@Override
	public void onBackPressed(){
		popFileStack();
	}
	
}
