/*
 * Lets the user browse a server-side folder tree and check files to hand back to the calling
 * screen. Each folder opened is pushed as a pair: the folder onto currentFiles and its fetched
 * rows onto listStack, and the adapter shows the top list; back pops both, or finishes at the
 * root. requestFiles fetches one page from FileInfoFetcher and either pushes a new level or merges
 * into the shown one, with pull-up paging keyed by the last row's time. Checked rows collect in
 * selectedFiles, and the OK button or a search result goes back to the caller as NormalFile
 * objects with result code 30.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;

import constants.FileIconMapper;

import java.util.ArrayList;

import org.json.JSONObject;

public class FileListActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private PullToRefreshListView listView;
    // File lists of the opened folders, the last one is shown
    private ArrayList<ArrayList<DataFile>> listStack = new ArrayList();
    // Opened folders, parallel to listStack
    private ArrayList<DataFile> currentFiles = new ArrayList();
    /**
     * One adapter serves every level; setFiles stores the same ArrayList object that sits on top
     * of listStack, so pages appended through the adapter also land in that stack entry.
     */
    private FileAdapter fileAdapter = new FileAdapter();
    private AndroidUtils loginHelper = new AndroidUtils();
    private TimeUtils dateFormatter = new TimeUtils();
    /**
     * Read from the "multiple" extra: when true several files may be checked and the result is an
     * ArrayList of NormalFile, otherwise a single NormalFile.
     */
    private boolean multiple;
    private RelativeLayout searchLayout;
    /**
     * Checked files across every folder visited, in the order they were checked; entries are the
     * same DataFile objects whose isSelected flags drive the row icons.
     */
    private ArrayList<DataFile> selectedFiles = new ArrayList();
    /**
     * Read from the "selected" extra and added to selectedFiles.size() for the nine-file limit in
     * multiple mode.
     */
    private int selectedIndex;

    /**
     * Pops one level when more than the root is open and shows the list below it again, rows and
     * check flags as they were left; at the root it closes the activity. Both stacks are popped
     * together so they stay parallel.
     */
    private void goBack() {
        if (this.listStack.size() > 1) {
            this.currentFiles.remove(this.currentFiles.size() - 1);
            this.listStack.remove(this.listStack.size() - 1);
            this.fileAdapter.setFiles((ArrayList) this.listStack.get(this.listStack.size() - 1));
            this.fileAdapter.notifyDataSetChanged();
            return;
        }
        finish();
    }

    /**
     * Fetches one page of the children of parent, passing latest as the paging cursor (0 for the
     * first page), the app version and the current time in whole seconds. With craeteNew true the
     * result opens parent as a new level; otherwise it is merged into the list on show.
     */
    private void requestFiles(int latest, final DataFile parent, final boolean craeteNew) {
        new FileInfoFetcher(this).fetchFileInfo(latest, parent.id, this.loginHelper.getVersionName(this), (int) (System.currentTimeMillis() / 1000), new FileInfoFetcher.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String response) {
                // The response text is parsed here: responseStatus 0 means success and rows come
                // from responseData.fileArray; any other status shows the server's message. Parse
                // exceptions are dropped, and the finally block still stops the refresh spinner.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("responseStatus") == 0) {
                        JSONObject datajson = json.optJSONObject("responseData");
                        Gson gson = new Gson();
                        ArrayList<DataFile> nArray = gson.fromJson(datajson
                                        .optJSONArray("fileArray").toString(),
                                new TypeToken<ArrayList<DataFile>>() {
                                }.getType());
                        // Example: opening a folder with 12 children pushes those 12 rows as a new
                        // level; a pull-up that returns 20 more adds them after the rows already
                        // shown.
                        if (nArray != null && nArray.size() > 0) {
                            if (craeteNew) {
                                pushFolder(parent, nArray);
                            } else {
                                fileAdapter.appendFiles(nArray, latest);
                            }
                        } else if (craeteNew) {
                            // An empty folder is still pushed, so back navigation stays in step
                            // with the folder the user tapped.
                            pushFolder(parent, new ArrayList());
                        } else {
                            // A reload (latest 0) that comes back empty clears the previous rows.
                            if (latest == 0) {
                                fileAdapter.appendFiles(new ArrayList(), 0);
                            }
                            ShareNotifier.getInstance().showLongToast(FileListActivity.this, "没有了");
                        }
                    } else {
                        ShareNotifier.getInstance().showLongToast(FileListActivity.this, ResponseUtil.getErrorMessage(json));
                    }
                } catch (Exception ignored) {

                } finally {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onComplete() {
                // This callback is treated as the no-network case: it shows that message and stops
                // the spinner without changing any list.
                ShareNotifier.getInstance().showLongToast(FileListActivity.this, getResources().getString(R.string.no_network));
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Adds a level only when both arguments are non-null, so the two stacks never get out of step;
     * the new list becomes the adapter's backing list.
     */
    private void pushFolder(DataFile parent, ArrayList<DataFile> nFiles) {
        if ((parent != null) && (nFiles != null)) {
            this.currentFiles.add(parent);
            this.listStack.add(nFiles);
            this.fileAdapter.setFiles(nFiles);
            this.fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the mode flags from the launching intent, then requests the root folder, given id "0"
     * and the localized my-file name, as the first level.
     */
    public void loadRootFiles() {
        Intent intent = getIntent();
        if (intent != null) {
            this.multiple = intent.getBooleanExtra("multiple", false);
            this.selectedIndex = intent.getIntExtra("selected", 0);
        }
        DataFile parent = new DataFile();
        parent.id = "0";
        parent.fileName = getResources().getString(R.string.my_file);
        requestFiles(0, parent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 30 is the search screen opened from the search bar; a file picked there is
        // returned straight to this activity's caller.
        if (requestCode == 30 && data != null) {
            NormalFile file = (NormalFile) data.getSerializableExtra("file");
            if (file != null) {
                Intent intent = new Intent();
                // A multiple-mode caller reads a list, so the one file found by search goes back in one.
                if (multiple) {
                    ArrayList<NormalFile> files = new ArrayList<>();
                    files.add(file);
                    intent.putExtra("file", files);
                } else {
                    intent.putExtra("file", file);
                }
                setResult(30, intent);
                finishDelayed(0L);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                goBack();
                return;
            case R.id.rl_search:
                // Opening search is deferred by 60 ms on the UI handler; the search screen is
                // started for result with code 30, handled in onActivityResult.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FileListActivity.this, SearchFileActivity.class);
                        intent.putExtra("type", "send");
                        startActivityForResult(intent, 30);
                    }
                }, 60L);
                return;
            case R.id.tv_title_right:
                // The OK action also runs 60 ms later and does nothing while no file is checked.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedFiles.size() > 0) {
                            // Every checked file becomes a NormalFile marked new; each id must
                            // parse as an int, or parseInt throws.
                            if (multiple) {
                                ArrayList<NormalFile> files = new ArrayList();
                                for (int i = 0; i < selectedFiles.size(); i++) {
                                    DataFile df = selectedFiles.get(i);
                                    NormalFile nf = new NormalFile();
                                    nf.fileId = Integer.parseInt(df.id);
                                    nf.fileName = df.fileName;
                                    nf.fileType = df.fileSuffix;
                                    nf.fileSize = df.fileSize;
                                    nf.url = df.downloadAddress;
                                    nf.isNew = true;
                                    files.add(nf);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("file", files);
                                setResult(30, intent);
                            } else {
                                // Single mode keeps at most one entry in selectedFiles, so the
                                // last element is the one checked file.
                                DataFile df = selectedFiles.get(selectedFiles.size() - 1);
                                NormalFile nf = new NormalFile();
                                nf.fileId = Integer.parseInt(df.id);
                                nf.fileName = df.fileName;
                                nf.fileType = df.fileSuffix;
                                nf.fileSize = df.fileSize;
                                nf.url = df.downloadAddress;
                                nf.isNew = true;
                                Intent intent = new Intent();
                                intent.putExtra("file", nf);
                                setResult(30, intent);
                            }
                            finish();
                        }
                    }
                }, 60L);
                return;
            default:
                return;
        }
    }

    @Override
    public void reportPageView(Context context) {
    }

    @Override
    public void initViews() {
        super.initViews();
        this.rootView = View.inflate(getApplicationContext(), R.layout.activity_data_file_list, null);
        setContentView(this.rootView);
        this.rootView.findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.data));
        TextView rightBtn = (TextView) this.rootView.findViewById(R.id.tv_title_right);
        rightBtn.setText(getString(R.string.ok));
        rightBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        this.searchLayout = ((RelativeLayout) this.rootView.findViewById(R.id.rl_search));
        this.searchLayout.setOnClickListener(this);
        this.listView = ((PullToRefreshListView) this.rootView.findViewById(R.id.lv_data_list));
        this.listView.setAdapter(this.fileAdapter);
        // Mode BOTH enables pulling down to reload the current folder and pulling up to load the
        // next page; the header and footer get their own labels.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout headerLable = this.listView.getLoadingLayoutProxy(true, false);
        headerLable.setPullLabel("下拉刷新");
        headerLable.setRefreshingLabel("正在刷新..");
        headerLable.setReleaseLabel("放开刷新");

        ILoadingLayout endLable = this.listView.getLoadingLayoutProxy(false, true);
        endLable.setPullLabel("上拉加载");
        endLable.setRefreshingLabel("正在加载..");
        endLable.setReleaseLabel("放开加载");
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Loads the next page of the current folder
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last row's time is the cursor for the next page; 0, from an empty list or a
                // last row with time 0, means there is nothing to page, so the spinner is just
                // stopped.
                if (fileAdapter.getLastTime() > 0) {
                    requestFiles(fileAdapter.getLastTime(), (DataFile) currentFiles.get(currentFiles.size() - 1), false);
                } else {
                    listView.onRefreshComplete();
                }
            }

            // Reloads the current folder from the start
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no level open, as after a failed first root load, a pull-down retries the
                // root as a new level; otherwise it reloads the top folder in place, clearing its
                // rows when the reply arrives.
                if (currentFiles.size() < 1) {
                    DataFile parent = new DataFile();
                    parent.id = "0";
                    parent.fileName = getResources().getString(R.string.my_file);
                    requestFiles(0, parent, true);
                } else {
                    requestFiles(0, (DataFile) currentFiles.get(currentFiles.size() - 1), false);
                }
            }
        });
        // The root is requested last, after the list view and its adapter are ready to receive
        // rows.
        loadRootFiles();
    }

    /**
     * Adapter over the one list given to setFiles; since listStack owns that list, changes made
     * here also change the stack's top entry.
     */
    public class FileAdapter extends BaseAdapter {
        private ArrayList<DataFile> files;

        public class FileItemHolder {
            public ImageView icon;
            public TextView title;
            public TextView time;
            public RelativeLayout selectLayout;
            public ImageView selectIcon;
        }

        /**
         * latest 0 marks a fresh first page, so existing rows are cleared first; any other value
         * appends. Example: with 20 rows shown, a non-zero latest and 10 new rows leave 30; latest
         * 0 leaves 10.
         */
        public void appendFiles(ArrayList<DataFile> nArray, int latest) {
            if (latest == 0) {
                this.files.clear();
            }
            this.files.addAll(nArray);
            notifyDataSetChanged();
        }

        /**
         * Returns 0 when there is no list or no rows, which the pull-up handler reads as nothing
         * more to load.
         */
        public int getLastTime() {
            if (this.files == null || this.files.isEmpty()) {
                return 0;
            }
            return ((DataFile) this.files.get(this.files.size() - 1)).time;
        }

        void setFiles(ArrayList<DataFile> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            if (this.files != null) {
                return this.files.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return this.files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its FileItemHolder through the tag, then rebinds every field and
         * listener for this position, since a recycled row may still carry another file's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FileItemHolder holder;
            if (convertView == null) {
                holder = new FileItemHolder();
                convertView = View.inflate(FileListActivity.this.getApplicationContext(), R.layout.item_data_file2, null);
                holder.icon = ((ImageView) convertView.findViewById(R.id.iv_data_file_img));
                holder.title = ((TextView) convertView.findViewById(R.id.tv_data_file_title));
                holder.time = ((TextView) convertView.findViewById(R.id.tv_time));
                holder.selectLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_select));
                holder.selectIcon = ((ImageView) convertView.findViewById(R.id.iv_select));
                convertView.setTag(holder);
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }
            holder.title.setText(((DataFile) this.files.get(position)).fileName);
            // time is in seconds; multiplying by 1000L as a long gives milliseconds for the
            // formatter, e.g. 1600000000 becomes 1600000000000.
            holder.time.setText(FileListActivity.this.dateFormatter.formatDate(((DataFile) this.files.get(position)).time * 1000L));
            if (((DataFile) this.files.get(position)).isSelected) {
                holder.selectIcon.setImageResource(R.drawable.icon_file_selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.icon_file_unselect);
            }
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multiple mode a new check is refused once the caller's count plus the
                    // files checked reaches nine: with selected 3 and six checked, 3 + 6 = 9
                    // blocks a seventh. Unchecking is always allowed.
                    if ((!((DataFile) files.get(position)).isSelected) && (multiple) && (selectedFiles.size() + selectedIndex >= 9)) {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), getString(R.string.at_most_9_file));
                        return;
                    }
                    ((DataFile) files.get(position)).isSelected = (!((DataFile) files.get(position)).isSelected);
                    if (((DataFile) files.get(position)).isSelected) {
                        // In single mode checking a file first unchecks and drops the previous
                        // one, so at most one stays selected.
                        if (!multiple) {
                            for (DataFile f : selectedFiles) {
                                f.isSelected = false;
                            }
                            selectedFiles.clear();
                        }
                        selectedFiles.add(files.get(position));
                    } else {
                        selectedFiles.remove(files.get(position));
                    }
                    FileAdapter.this.notifyDataSetChanged();
                }
            });
            // fileType "1" marks a folder: it gets the folder icon, its check icon is hidden and a
            // tap opens it as a new level after 50 ms.
            if (((DataFile) this.files.get(position)).fileType.equals("1")) {
                holder.icon.setImageResource(R.drawable.icon_folder);
                holder.selectIcon.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestFiles(0,
                                        (DataFile) files.get(position), true);
                            }

                        }, 50L);
                    }
                });
            } else {
                // Other files take their icon from the suffix and, when tapped, open a detail
                // screen after 50 ms with only id, name, suffix and address, plus fixed extras for
                // message type 3 and an empty note and comment.
                holder.icon.setImageResource(FileIconMapper.getIconRes(((DataFile) this.files.get(position)).fileSuffix));
                holder.selectIcon.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                NormalFile nf = new NormalFile();
                                nf.fileId = Integer.parseInt(((DataFile) files.get(position)).id);
                                nf.fileName = ((DataFile) files.get(position)).fileName;
                                nf.fileType = ((DataFile) files.get(position)).fileSuffix;
                                nf.url = ((DataFile) files.get(position)).downloadAddress;
                                Intent intent = new Intent(FileListActivity.this, FileDetailActivity.class);
                                intent.putExtra("file", nf);
                                intent.putExtra("messageType", 3);
                                intent.putExtra("noteId", "");
                                intent.putExtra("commentId", "");
                                intent.putExtra("showSecondButton", false);
                                startActivity(intent);

                            }

                        }, 50L);
                    }
                });
            }
            return convertView;
        }
    }
}
