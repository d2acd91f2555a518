/*
 * Lets the user search files by keyword, open folders level by level, select files, and then
 * either share the selected ids to a target or hand the last selected file back as a result. Each
 * level shown is one list in pageStack, paired by index with a folder id in titleStack, and the
 * adapter always displays the top list. A search clears both stacks and pushes its results under
 * the id "0". Tapping a folder pushes its listing. Back pops one level. Pull-to-refresh and
 * load-more refetch the top folder and are enabled only while two or more levels are stacked.
 * initViews must bind titleRightText before readIntentExtras attaches the OK handler to it.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.FileInfoFetcher;
import com.jalvitro.getdata.FileSearchApi;
import com.jalvitro.getdata.FileShareSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.FileIconMapper;

public class SearchFileActivity extends BaseActivity implements OnClickListener, PullRefreshListView.PullRefreshListener {

	private PullRefreshListView listView;
	private EditText searchEdit;
	
	/**
	 * Each entry is the list the adapter is given, not a copy, so appends from refresh or
	 * load-more change the stored page itself; the matching titleStack entry is the folder id sent
	 * when that page is refetched.
	 */
	private ArrayList<ArrayList<DataFile>> pageStack = new ArrayList<ArrayList<DataFile>>();
	private ArrayList<String> titleStack = new ArrayList<String>();
	private FileListAdapter fileAdapter = new FileListAdapter();
	
	private AndroidUtils sessionHelper = new AndroidUtils();
	private TimeUtils dateFormatter = new TimeUtils();
	
	/**
	 * Holds the same DataFile objects whose isSelected flag the rows toggle, and it survives
	 * moving between levels; in "send" mode it holds at most one file.
	 */
	private ArrayList<DataFile> selectedFiles = new ArrayList<DataFile>();
	
	private RelativeLayout deleteLayout;
	
	private String type;//"share" 时分享选中文件，否则返回选中文件
	private String targetId;//分享时的目标id
	private TextView titleRightText;

	/**
	 * The second parameter carries the comma-joined file ids built by the OK button, and it is
	 * passed third to shareFileToFriends after the target id and an empty string. onSuccess shows
	 * a waiting dialog. onFailure parses the reply: responseStatus 0 shows success with code 1;
	 * any other status shows the server's error text, or a generic retry message, with code 2; a
	 * parse error also gives code 2. onComplete shows a no-network toast.
	 */
	private void shareFiles(String targetId, String targetType)
	{
		// The timestamp is the current Unix time in seconds, cast to int.
		new FileShareSender(this.getApplicationContext()).shareFileToFriends(targetId,"",targetType,sessionHelper.getVersionName(this),(int)(System.currentTimeMillis() / 1000), new FileShareSender.FileShareCallback()
		{
			@Override
			public void onSuccess() {
				showDialog(getString(R.string.wait), null);
			}

			@Override
			public void onFailure(String response) {
				try{
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optInt("responseStatus") == 0)
					{
						showDialogMessage(1,getString(R.string.successful));
					}
					else
					{
						String errmsg = ResponseUtil.getErrorMessage(jsonObject);
						if(errmsg != null)
						{
							showDialogMessage(2, errmsg);
						}
						else
						{
							showDialogMessage(2, getString(R.string.failed_try_again));
						}
					}
				}catch(Exception e)
				{
					showDialogMessage(2, getString(R.string.failed_try_again));
				}
			}

			@Override
			public void onComplete() {
				ShareNotifier toast = ShareNotifier.getInstance();
				toast.showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}
			
		});
	}
	
	/**
	 * With two or more levels, pops the top title and page together so the stacks stay aligned,
	 * then shows the new top; with one level or none, closes the screen.
	 */
	private void goBack(){
		
		if (pageStack.size() > 1) {
			titleStack.remove(titleStack.size() - 1);
			pageStack.remove(pageStack.size() - 1);
			fileAdapter.setFiles(pageStack.get(pageStack.size() - 1));
			fileAdapter.notifyDataSetChanged();
			
			// Pull actions stay on only while a folder level remains above the search-result
			// level.
			if (pageStack.size() > 1) {
				listView.setCanRefresh(true);
				listView.setCanLoadMore(true);
			}
			else{
				listView.setCanRefresh(false);
				listView.setCanLoadMore(false);
			}
		}
		else 
		{
			if(pageStack.size() < 2)
			{
				finish();
			}
		}
		
	}
	
	/**
	 * start is 0 to load the first page, or the time of the last listed file when loading more.
	 * push true opens the folder as a new level; push false refreshes or extends the current
	 * level. The reply is handled in onError.
	 */
	private void loadFileList(final int start, final String parentFolderId, final boolean push){
		
		FileInfoFetcher fetcher = new FileInfoFetcher(this);
		fetcher.fetchFileInfo(start,parentFolderId,sessionHelper.getVersionName(this),(int)(System.currentTimeMillis() / 1000), new FileInfoFetcher.Callback(){

			// onSuccess (request started)
			@Override
			public void onSuccess(){
				
			}
			
			// onError (the reply)
			@Override
			public void onError(String response){
				
				try {
					
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.optInt("responseStatus") == 0) {
						
						Gson gson = new Gson();
					    JSONObject responseData = jsonObj.optJSONObject("responseData");
					    JSONArray array = responseData.optJSONArray("fileArray");
					    
					    Type type = new TypeToken<ArrayList<DataFile>>(){}.getType();
					    ArrayList<DataFile> fileList = gson.fromJson(array.toString(), type);
					    // A non-empty result either becomes a new level or, through appendFiles,
					    // replaces the current list (start 0) or is added after it.
					    if (fileList != null && fileList.size() > 0) {
					    	if (push) {
					    		pushPage(parentFolderId, fileList);
							}
					    	else {
					    		fileAdapter.appendFiles(fileList,start);
							}
						}
					    else {
					    	// An empty result with push still pushes an empty page so the folder
					    	// opens; without push, start 0 empties the current list and the user
					    	// is told there is nothing more.
					    	if (push) {
					    		/**
					    		 * 排除空文件夹打不开的问题
					    		 */
					    		pushPage(parentFolderId, new ArrayList<DataFile>());
							}
							else {
								if (start == 0) {
									fileAdapter.appendFiles(new ArrayList<DataFile>(), 0);
								}
								ShareNotifier toast = ShareNotifier.getInstance();
								toast.showLongToast(getApplicationContext(),"没有了");
							}
					    	
					    }
					}
					
				} catch (Exception e) {
				}
				finally
				{
					// Runs for refresh or load-more whatever the reply was: it ends the pull
					// animation and turns back on the action that onRefresh or onLoadMore turned
					// off, for example load-more after a refresh with start 0.
					if(!push)
					{
						if(start == 0)
						{
							listView.finishRefresh(new Date());
							listView.setCanLoadMore(true);
						}
						else
						{
							listView.finishLoadMore();
							listView.setCanRefresh(true);	
						}
					}
				}
				
			}
			

			// onFinish
			@Override
			public void onComplete(){
				// Shows the no-network toast and resets the list state in the same way as the
				// finally block above.
				ShareNotifier toast = ShareNotifier.getInstance();
				toast.showLongToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_network));
				
				if(!push)
				{
					if(start == 0)
					{
						listView.finishRefresh(new Date());
						listView.setCanLoadMore(true);
					}
					else
					{
						listView.finishLoadMore();
						listView.setCanRefresh(true);	
					}
				}
			}
			
		});
		
	}

	/**
	 * A null title or list pushes nothing but still resets the pull flags; the search button
	 * relies on this with (null, null) to turn both off after clearing. Worked counts: search
	 * results alone give size 1, so both are off; opening one folder gives size 2, so both are on.
	 */
	private void pushPage(String title, ArrayList<DataFile> files){
		
		if (title != null && files != null) {
			
			titleStack.add(title);
			pageStack.add(files);
		
			fileAdapter.setFiles(files);
		    fileAdapter.notifyDataSetChanged();
		    
		}
		
		if (pageStack.size() > 1) {
			listView.setCanRefresh(true);
			listView.setCanLoadMore(true);
		}
		else{
			listView.setCanRefresh(false);
			listView.setCanLoadMore(false);
		}
	}
	
	/**
	 * Reads the mode ("type") and the share target ("tId"), and binds the OK button, so
	 * titleRightText must already be set. The try only covers reading the extras and registering
	 * the listener; the click code itself runs later.
	 */
	private void readIntentExtras(){
		
		Intent intent = getIntent();
		if (intent != null) {
			try{
				type = intent.getStringExtra("type");
				titleRightText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if(type.equals("share"))
						{
							if(selectedFiles.size() > 0)
							{
								// For ids "7" and "9" this builds ",7,9", and replaceFirst strips
								// the leading comma to give "7,9".
								StringBuilder allids = new StringBuilder();
								for(int i = 0;i < selectedFiles.size(); i++)	
								{
									allids.append(",").append(selectedFiles.get(i).id);
								}
								shareFiles(targetId,allids.toString().replaceFirst(",", ""));
							}
						}
						else
						{
							if(selectedFiles.size() > 0)
							{
								// Takes the most recently selected file, copies it into a
								// NormalFile with the id parsed as an int, returns it with result
								// code 30 and closes the screen.
								DataFile file = selectedFiles.get(selectedFiles.size() - 1);
								NormalFile normalFile = new NormalFile();
								normalFile.fileId = Integer.parseInt(file.id);
								normalFile.fileName = file.fileName;
								normalFile.fileType = file.fileSuffix;
								normalFile.fileSize = file.fileSize;
								normalFile.url = file.downloadAddress;
								normalFile.isNew = true;
								Intent retIntent = new Intent();		
								retIntent.putExtra("file",normalFile);
								setResult(30, retIntent);
								finish();

							}
						}
					}
					
				});
				targetId = intent.getStringExtra("tId");
			}catch(Exception e)
			{
				
			}
		}
		
	}
	
	/**
	 * On responseStatus 0 with a non-empty fileArray, the results are pushed as the first level
	 * under id "0". An empty result pushes nothing, so the list the search button cleared stays
	 * empty. onFinish shows a no-network toast.
	 */
	private void searchFiles(final Context context,String keyword){
		FileSearchApi searchApi = new FileSearchApi(context);
		searchApi.searchFileUser(keyword,sessionHelper.getVersionName(getApplicationContext()),(int)(System.currentTimeMillis() / 1000), new FileSearchApi.FileSearchCallback(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.optInt("responseStatus") == 0) {
						
						Gson gson = new Gson();
					    JSONObject responseData = jsonObj.optJSONObject("responseData");
					    JSONArray array = responseData.optJSONArray("fileArray");
					    
					    Type type = new TypeToken<ArrayList<DataFile>>(){}.getType();
					    ArrayList<DataFile> fileList = gson.fromJson(array.toString(), type);
					    if (fileList != null && fileList.size() > 0) {
				    		pushPage("0", fileList);
					    }
					    
					}
				}catch(Exception e)
				{
					
				}
			}

			@Override
			public void onFinish() {
				ShareNotifier toast = ShareNotifier.getInstance();
				toast.showLongToast(context, context.getResources().getString(R.string.no_network));
			}
		});
	}

	/**
	 * Pull actions start off and are only turned on once a folder is opened. The text watcher
	 * shows the clear button only while the field has text.
	 */
	@Override
	public void initViews() {
		super.initViews();
		
		View v = View.inflate(getApplicationContext(), R.layout.activity_search_data, null);
		setContentView(v);
		findViewById(R.id.rl_back).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_center);
		titleTextView.setText(getResources().getString(R.string.search_file));
		titleRightText = (TextView) v.findViewById(R.id.tv_title_right);
		titleRightText.setText(getString(R.string.ok));
		titleRightText.setVisibility(View.VISIBLE);
		searchEdit = (EditText) findViewById(R.id.et_student_name);
		deleteLayout = (RelativeLayout)findViewById(R.id.rl_delete);
		deleteLayout.setOnClickListener(this);
		
		TextView searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		
		listView = (PullRefreshListView) findViewById(R.id.lv_data_list);
		listView.setAdapter(fileAdapter);
		listView.setPullRefreshListener(this);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		searchEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
		{
			@Override
			public void onBeforeChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onAfterChanged(Editable s) {
				if(s.toString().length() > 0)
				{
					deleteLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					deleteLayout.setVisibility(View.GONE);
				}
			}
	
		}));
		readIntentExtras();
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rl_back:
		{
			goBack();
		}
		break;
		case R.id.rl_delete:
		{
			searchEdit.setText("");
		}
		break;
		case R.id.tv_search:
		{
			
		    // Posts with a 60 ms delay on uiHandler. For a non-blank keyword it empties both
		    // stacks and the adapter before sending the request, so results from an earlier search
		    // or folder are not shown while the new one loads.
		    uiHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{		
					String keyword = searchEdit.getText().toString().trim();
					if (!keyword.equals("")) {
						pageStack.clear();titleStack.clear();
						fileAdapter.setFiles(null);
						fileAdapter.notifyDataSetChanged();
						pushPage(null, null);
						searchFiles(getApplicationContext(), keyword);
					}
					else {
						ShareNotifier toast = ShareNotifier.getInstance();
						toast.showLongToast(getApplicationContext(), getResources().getString(R.string.search_file_by_name));
					}
					
				}
			
			},60);
	
		}
		break;
		}
		
		
	}
    
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * setFiles keeps a reference to the given list and does not copy it, so appendFiles mutates
	 * the page stored in pageStack; getCount treats a null list as empty.
	 */
	public class FileListAdapter extends BaseAdapter{
		
		private ArrayList<DataFile> files;
		
		public FileListAdapter(){
			
		}
		
		/**
		 * start 0 means refresh: the list is emptied before the new files are added. Any other
		 * value adds them after the existing ones. Both the stored list and the argument must be
		 * non-null.
		 */
		public void appendFiles(ArrayList<DataFile> files,int start){
			if (start == 0) {
				this.files.clear();
			}
			this.files.addAll(files);
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the time of the last item, which onLoadMore uses as the start cursor for the
		 * next page; the list must not be empty.
		 */
		public int getLastFileTime(){
			int lastFileTime = this.files.get(this.files.size() - 1).time;
			return lastFileTime;
		}
		
		void setFiles(ArrayList<DataFile> files){
			this.files = files;
		}
		
		@Override
		public int getCount() {
			
			if (files != null) {
				return files.size();
			}
			
			return 0;
		}

		@Override
		public Object getItem(int position) {
			
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * Reuses row views through ViewHolder, and rebinds text, icons and click listeners on
		 * every call because a recycled row may have shown another file. Times are stored in
		 * seconds and multiplied by 1000 for formatDate, so 1700000000 becomes 1700000000000 ms.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view;
			ViewHolder holder;
			if (convertView == null) {
				
				holder = new ViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_data_file2, null);
				holder.fileIcon = (ImageView) view.findViewById(R.id.iv_data_file_img);
				holder.titleText = (TextView) view.findViewById(R.id.tv_data_file_title);
				holder.timeText = (TextView) view.findViewById(R.id.tv_time);
				holder.selectArea = (RelativeLayout)view.findViewById(R.id.rl_select);
				holder.selectIcon = (ImageView)view.findViewById(R.id.iv_select);
				view.setTag(holder);
			}
			else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// 标题
			holder.titleText.setText(files.get(position).fileName);
			// 时间
			holder.timeText.setText(dateFormatter.formatDate(((long)files.get(position).time) * 1000));
			if(files.get(position).isSelected)
			{
				if(type.equals("share"))
					holder.selectIcon.setImageResource(R.drawable.icon_select_student);
				else
					holder.selectIcon.setImageResource(R.drawable.icon_file_selected);
			}
			else
			
			{
				if(type.equals("share"))
					holder.selectIcon.setImageResource(R.drawable.icon_unselect_student);
				else
					holder.selectIcon.setImageResource(R.drawable.icon_file_unselect);
			}
			holder.selectArea.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Toggles the file's flag. In "send" mode a new selection first clears every
					// earlier one, so only one file stays selected; other modes add to the set.
					// Deselecting removes the file, and the refresh redraws the icons.
					files.get(position).isSelected = !files.get(position).isSelected;
					if(files.get(position).isSelected)
					{
						if(type.equals("send"))
						{
							for(DataFile t : selectedFiles)
							{
								t.isSelected = false;
							}
							selectedFiles.clear();
						}
						selectedFiles.add(files.get(position));
					}
					else
					{
						selectedFiles.remove(files.get(position));
					}
					notifyDataSetChanged();
				}
				
			});
			// 文件图标
			if (files.get(position).fileType.equals("1")) {
				
				holder.fileIcon.setImageResource(R.drawable.icon_folder);// 文件夹图标
				holder.selectIcon.setVisibility(View.GONE);
				View.OnClickListener listener = new OnClickListener(){
					@Override
					public void onClick(View v) {
						uiHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// Opens the folder as a new level, with the folder's id as its
								// title, after a 50 ms delay.
								loadFileList(0, files.get(position).id, true);	
							}
						
						}, 50);
					}
				};
				view.setOnClickListener(listener);
			}
			else {
				
				// 图标
				holder.fileIcon.setImageResource(FileIconMapper.getIconRes(files.get(position).fileSuffix));
				holder.selectIcon.setVisibility(View.VISIBLE);
				View.OnClickListener listener = new OnClickListener(){

					@Override
					public void onClick(View v) {
						uiHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// Opens the file's detail screen with messageType 3, empty note
								// and comment ids, and no second button; the id must parse as an
								// int.
								NormalFile file = new NormalFile();
								file.fileId = Integer.parseInt(files.get(position).id);
								file.fileName = files.get(position).fileName;
								file.fileType = files.get(position).fileSuffix;
								file.url = files.get(position).downloadAddress;
								Intent intent = new Intent(SearchFileActivity.this, FileDetailActivity.class);	
								intent.putExtra("file", file);
								intent.putExtra("messageType", 3);
								intent.putExtra("noteId", "");
								intent.putExtra("commentId", "");
								intent.putExtra("showSecondButton", false);
								startActivity(intent);
								
							}
						
						}, 50);
						
					}
				};
				view.setOnClickListener(listener);
			}
			
			return view;
		}
		
		public class ViewHolder{
			
			public ImageView fileIcon;
			public TextView titleText;
			public TextView timeText;
			public RelativeLayout selectArea;
			public ImageView selectIcon;
		}
		
	}

	@Override
	public void reportPageView(Context cxt) {
		
	}

	/**
	 * Load-more is turned off while refreshing and turned back on in loadFileList once the reply
	 * or failure arrives; the top titleStack entry is the folder refetched.
	 */
	@Override
	public void onRefresh() {
		listView.setCanLoadMore(false);
		loadFileList(0, titleStack.get(titleStack.size() - 1), false);
	}

	/**
	 * Uses the last file's time as the cursor. With an empty list or a time of 0 or below, the
	 * load-more animation is ended at once and no request is made.
	 */
	@Override
	public void onLoadMore() {
		if(fileAdapter.getCount() > 0 && fileAdapter.getLastFileTime() > 0)
		{
			listView.setCanRefresh(false);
			loadFileList(fileAdapter.getLastFileTime(), titleStack.get(titleStack.size() - 1), false);
		}
		else
			listView.finishLoadMore();
	}
	
}
