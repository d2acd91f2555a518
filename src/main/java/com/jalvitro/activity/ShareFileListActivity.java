/*
 * Shows a pageable list of the user's files, lets some be ticked, and shares them to the id
 * received in the launch intent. initViews builds the screen and calls loadRootFolder, which
 * fetches the root folder (id "0") through loadFiles. Each folder that openFolder accepts pushes
 * the folder onto pathFolders and its item list onto pageHistory together, and goBack pops both or
 * closes the screen. The adapter shows the top page's list object itself, so refreshes and
 * load-more results edit that history entry in place. Ticked files gather in selectedFiles, and
 * the title-bar button joins their ids and passes them to shareFiles.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.FileInfoFetcher;
import com.jalvitro.getdata.FileShareSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TimeUtils;

import constants.FileIconMapper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareFileListActivity extends BaseActivity implements OnClickListener {

    private View rootView;

    // 文件夹展开页history，上一层文件夹首页=history先前一项
    private ArrayList<ArrayList<DataFile>> pageHistory = new ArrayList<ArrayList<DataFile>>();

    private ArrayList<DataFile> pathFolders = new ArrayList<DataFile>(); // 展开文件夹路径

    private FileListAdapter adapter = new FileListAdapter();
    private PullToRefreshListView listView;

    private RelativeLayout searchLayout;

    /**
     * Read from the "tId" extra; passed to shareFiles as the recipient ids and forwarded to the
     * search screen.
     */
    private String targetId;

    private AndroidUtils userInfoHelper = new AndroidUtils();
    private TimeUtils timeFormatter = new TimeUtils();

    private ArrayList<DataFile> selectedFiles = new ArrayList<DataFile>(); // 已选文件

    @Override
    public void reportPageView(Context context) {
    }

    /**
     * Removes every entry with the given id. It walks from the end so that removing index i does
     * not shift entries that are still to be checked. The adapter relies on this to keep at most
     * one entry per id.
     */
    private void removeSelectedById(String id) {
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(selectedFiles.get(i).id, id)) {
                selectedFiles.remove(i);
            }
        }
    }

    /**
     * Sends the comma-joined file ids to the recipient ids, with the app version name and the
     * current time in whole seconds. The callbacks are used as written: onSuccess only shows the
     * wait dialog, onFailure parses the response and picks the dialog, and onComplete shows the
     * no-network toast.
     */
    private void shareFiles(String uIds, String fileIds) {
        FileShareSender sender = new FileShareSender(getApplicationContext());
        sender.shareFileToFriends(uIds, "", fileIds, userInfoHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000), new FileShareSender.FileShareCallback() {
                    @Override
                    public void onSuccess() {
                        showDialog(getString(R.string.wait), null);

                    }

                    @Override
                    public void onFailure(String responseJson) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseJson);
                            // responseStatus 0 shows dialog 1 with the success text; any other
                            // status shows dialog 2.
                            if (json.optInt("responseStatus") == 0) {
                                showDialogMessage(1, getString(R.string.successful));

                            } else {
                                String errorMsg = ResponseUtil.getErrorMessage(json);
                                // Falls back to the generic retry text when the server gives no
                                // message. A body that is not valid JSON reaches the same text
                                // through the catch.
                                if (errorMsg != null) {
                                    showDialogMessage(2, errorMsg);
                                } else {
                                    showDialogMessage(2, getString(R.string.failed_try_again));
                                }
                            }

                        } catch (Exception e) {
                            showDialogMessage(2, getString(R.string.failed_try_again));
                        }

                    }

                    @Override
                    public void onComplete() {
                        ShareNotifier.getInstance().showLongToast(
                                ShareFileListActivity.this.getApplicationContext(),
                                ShareFileListActivity.this.getResources().getString(
                                        R.string.no_network));
                    }
                });

    }

    /**
     * The bottom of pageHistory is the root page, so with one entry or none there is nothing to
     * pop and the screen closes instead. Both stacks are popped together, which keeps the last
     * entry of pathFolders as the folder whose list is shown.
     */
    private void goBack() {
        if (pageHistory.size() > 1) {
            pathFolders.remove(pathFolders.size() - 1);
            pageHistory.remove(pageHistory.size() - 1);
            adapter.setFiles(pageHistory.get(pageHistory.size() - 1));
            adapter.notifyDataSetChanged();


        } else {
            finish();
        }
    }

    /**
     * time is a paging cursor: 0 asks for the first page, and a positive value (the adapter's last
     * item time) asks for the items after it. When isResetData is true the folder is opened as a
     * new page on the stacks; when false the list already shown is refreshed or extended. The
     * parsed result arrives in the onError callback, where responseStatus 0 means success and
     * fileArray is turned into DataFile items with Gson.
     */
    private void loadFiles(final int time, final DataFile folder,
            final boolean isResetData) {

        FileInfoFetcher fetcher = new FileInfoFetcher(this);
        fetcher.fetchFileInfo(time, folder.id, userInfoHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000),
                new FileInfoFetcher.Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String responseJson) {
                        try {
                            JSONObject json = new JSONObject(responseJson);
                            if (json.optInt("responseStatus") == 0) {

                                JSONObject responseData = json
                                        .optJSONObject("responseData");
                                ArrayList<DataFile> files = new Gson()
                                        .fromJson(
                                                responseData
                                                        .optJSONArray("fileArray")
                                                        .toString(),
                                                new TypeToken<ArrayList<DataFile>>() {
                                                }.getType());
                                // With items, a reset pushes a new page, while a non-reset
                                // replaces the list (time 0) or appends to it (time > 0) through
                                // loadData. With no items, a reset still pushes an empty page so
                                // the user can go back from it. A non-reset clears the list on a
                                // refresh and tells the user there is nothing more.
                                if (files != null && files.size() > 0) {
                                    if (isResetData) {// 重置页面
                                        openFolder(folder, files);
                                    } else {// 不是打开新文件夹，只需要更新列表项
                                        adapter.loadData(files, time);
                                    }
                                } else {// 打开空文件夹
                                    if (isResetData) {// 重置页面
                                        openFolder(folder,
                                                new ArrayList<DataFile>());
                                    } else {
                                        if (time == 0) {
                                            adapter.loadData(new ArrayList<DataFile>(), 0);
                                        }
                                        ShareNotifier.getInstance()
                                                .showLongToast(
                                                        ShareFileListActivity.this,
                                                        "没有了");
                                    }

                                }

                            } else {
                                ShareNotifier
                                        .getInstance()
                                        .showLongToast(
                                                ShareFileListActivity.this,
                                                ResponseUtil.getErrorMessage(json));
                            }

                        } catch (Exception e) {
                            // The return still runs the finally block, so the spinner stops even
                            // when the body fails to parse or fileArray is absent, since a null
                            // array throws on toString.
                            return;
                        } finally {
                            listView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onComplete() {
                        ShareNotifier.getInstance().showLongToast(
                                ShareFileListActivity.this,
                                getResources().getString(R.string.no_network));
                        // Stops the spinner here as well, so a failed request does not leave the
                        // list stuck refreshing.
                        listView.onRefreshComplete();

                    }
                });

    }

    /**
     * Ignores a null folder or list so the two stacks stay the same length. The same list object
     * goes to both the history and the adapter.
     */
    private void openFolder(DataFile folder, ArrayList<DataFile> files) {
        if (folder != null && files != null) {
            pathFolders.add(folder);
            pageHistory.add(files);
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Any failure reading the extra leaves targetId null. The root entry is loaded as a reset,
     * which makes it the first page on both stacks.
     */
    public void loadRootFolder() {
        Intent intent = getIntent();
        try {
            targetId = intent.getStringExtra("tId");
        } catch (Exception e) {

        }
        DataFile root = new DataFile();
        root.id = "0";
        root.fileName = getResources().getString(R.string.my_file);
        loadFiles(0, root, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                goBack();

                break;
            case R.id.tv_title_right:

                // Runs 60 ms later on the shared UI handler. Nothing is sent when no file is
                // ticked.
                BaseActivity.uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (selectedFiles.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < selectedFiles.size(); i++) {
                                // Each id is written with a leading comma, and replaceFirst then
                                // drops the first comma: ids 5 and 9 give ",5,9" and then "5,9".
                                sb.append(",").append(selectedFiles.get(i).id);
                            }

                            shareFiles(targetId, sb.toString().replaceFirst(",", ""));

                        }// 如果数据存在

                    }
                }, 60);

                break;
            case R.id.rl_search:
                // Opens the search screen in share mode with the same target id, 60 ms later.
                BaseActivity.uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent nextIntent = new Intent(ShareFileListActivity.this,
                                SearchFileActivity.class);
                        nextIntent.putExtra("type", "share");
                        nextIntent.putExtra("tId", targetId);
                        startActivity(nextIntent);
                    }
                }, 60);

                break;


            default:
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        rootView = View.inflate(this.getApplicationContext(), R.layout.activity_data_file_list,
                null);
        setContentView(rootView);

        rootView.findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.select_share_file));

        TextView upload = (TextView) rootView.findViewById(R.id.tv_title_right);
        upload.setText(getString(R.string.ok));
        upload.setOnClickListener(this);
        upload.setVisibility(View.VISIBLE);

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_data_list);


        listView.setAdapter(adapter);

        // BOTH enables pull-down refresh and pull-up load-more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置上拉下来标签提示
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新..");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载..");// 加载时
        endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // lastTime is above 0 only when the adapter holds items. The adapter gets a list
                // only through openFolder, which also pushes a folder, so pathFolders is not empty
                // here.
                if (adapter.getLastTime() > 0) {// 请求更新数据
                    loadFiles(adapter.getLastTime(),
                            pathFolders.get(pathFolders.size() - 1), false);
                } else {
                    // No request is made in this case, so the spinner must be stopped directly.
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Before any folder is open, for example when the first load failed, pull-down
                // retries the root as a reset. Otherwise it reloads the current folder from time
                // 0, which makes loadData clear and refill the same list.
                if (pathFolders.size() < 1) { // 路径没有文件夹
                    DataFile root = new DataFile();
                    root.id = "0";
                    root.fileName = getResources().getString(R.string.my_file);
                    loadFiles(0, root, true);

                } else {
                    loadFiles(0, pathFolders.get(pathFolders.size() - 1), false);
                }

            }

        });

        // Called last so that listView exists before the callbacks touch it.
        loadRootFolder();
    }

    /**
     * Shows one folder page. files is null until setFiles runs, and after that it is the same list
     * object that pageHistory holds.
     */
    public class FileListAdapter extends BaseAdapter {

        private ArrayList<DataFile> files;

        void setFiles(ArrayList<DataFile> files) {
            this.files = files;

        }

        /**
         * time 0 clears the list first so the result replaces the page; any other time appends to
         * it. setFiles must have run before this, because files is used without a null check.
         */
        public void loadData(ArrayList<DataFile> files, int time) {

            if (time == 0) {
                this.files.clear();
            }

            this.files.addAll(files);
            notifyDataSetChanged();

        }

        public int getLastTime() {
            // 列表为空时没有可继续加载的时间点
            if (files == null || files.isEmpty()) {
                return 0;
            }
            // The last item's time becomes the cursor for the next pull-up request.
            return files.get(files.size() - 1).time;

        }

        @Override
        public int getCount() {
            return files != null ? files.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses a recycled row's cached child views when one is given, and builds and tags a
            // new row only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_data_file2, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_data_file_img);
                holder.title = (TextView) convertView.findViewById(R.id.tv_data_file_title);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.selectArea = (RelativeLayout) convertView.findViewById(R.id.rl_select);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(files.get(position).fileName);
            // time is in seconds. Casting to long before multiplying keeps large values correct:
            // 3,000,000 * 1000 exceeds the int maximum of 2,147,483,647.
            holder.time.setText(timeFormatter
                    .formatDate((long) files.get(position).time * 1000));

            // The icon is set on every bind because recycled rows keep whatever the previous item
            // showed.
            if (files.get(position).isSelected) {
                holder.selectIcon.setImageResource(R.drawable.icon_select_student);
            } else {

                holder.selectIcon.setImageResource(R.drawable.icon_unselect_student);
            }

            holder.selectArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the flag, then clears any entry with this id before adding. This keeps
                    // selectedFiles free of duplicates, even when a reload produced a new object
                    // for the same file.
                    files.get(position).isSelected = !files.get(position).isSelected;

                    if (files.get(position).isSelected) {
                        removeSelectedById(files.get(position).id);
                        selectedFiles.add(files.get(position));

                    } else {
                        removeSelectedById(files.get(position).id);

                    }

                    // Redraws so the row's icon matches the new flag.
                    notifyDataSetChanged();

                }
            });
            // fileType "1" marks a folder: its select icon is hidden, and tapping the row opens it
            // as a new page from time 0.
            if (files.get(position).fileType.equals("1")) {

                holder.icon.setImageResource(R.drawable.icon_folder);
                holder.selectIcon.setVisibility(View.GONE);

                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadFiles(0, files.get(position), true);

                    }
                });

            } else {

                // Picks the icon from the file suffix.
                holder.icon.setImageResource(FileIconMapper.getIconRes(files
                        .get(position).fileSuffix));
                holder.selectIcon.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the detail screen 50 ms later with a NormalFile built from the
                        // row. The id must parse as an int, or Integer.parseInt throws
                        // NumberFormatException.
                        BaseActivity.uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                NormalFile file = new NormalFile();
                                file.fileId = Integer.parseInt(files.get(position).id);
                                file.fileName = files.get(position).fileName;
                                file.fileType = files.get(position).fileSuffix;
                                file.url = files.get(position).downloadAddress;

                                Intent nextIntent = new Intent(ShareFileListActivity.this,
                                        FileDetailActivity.class);

                                nextIntent.putExtra("file", file);

                                nextIntent.putExtra("messageType", 3);
                                nextIntent.putExtra("noteId", "");
                                nextIntent.putExtra("commentId", "");
                                nextIntent.putExtra("showSecondButton", false);
                                startActivity(nextIntent);
                            }
                        }, 50);

                    }
                });
            }

            return convertView;

        }

        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView time;
            public RelativeLayout selectArea;
            public ImageView selectIcon;
        }
    }
}
