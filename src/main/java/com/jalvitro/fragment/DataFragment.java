/*
 * Shows the user's cloud files as a pull-to-refresh list with folder navigation, a storage-usage
 * bar, per-file menus for sharing, renaming and deleting, and shortcuts to search, upload and a
 * WeChat Moments share. Folder contents come from FileInfoFetcher and are pushed onto two parallel
 * stacks (pathFiles for folders, pathStack for their lists); FileAdapter always shows the top list
 * and edits it in place. A row's "more" or share-user tap records selectedPos first, and later
 * callbacks (rename or delete results, share broadcasts) act on that recorded row. The broadcast
 * receiver is registered in onStart and unregistered in onDestroy. The upload launcher is
 * registered in createContentView and reloads the current folder when the upload screen returns
 * RESULT_OK.
 */
package com.jalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.FileDetailActivity;
import com.jalvitro.activity.FileUploadListActivity;
import com.jalvitro.activity.SearchDataActivity;
import com.jalvitro.activity.ShareFileActivity;
import com.jalvitro.activity.ShareUsersActivity;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.FileShareSender2;
import com.jalvitro.getdata.FileInfoFetcher;
import com.jalvitro.getdata.UpdateFileApi;
import com.jalvitro.getdata.UpdateFolder;
import com.jalvitro.getdata.WeChatShareRequest;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.DialogUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.TimeUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import constants.FileIconMapper;
import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DataFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView listView;
    private RelativeLayout backLayout;
    private RelativeLayout searchLayout;
    private TextView currentPathText;
    private TextView netSpaceText, usedSpaceText;
    private ImageLoaderHelper imageLoaderHelper;
    private TextView floatButton;
    private View headView;
    /**
     * One file list per opened folder, kept in step with pathFiles so that index k of each
     * describes the same level. Index 0 is the root. The top entry is the same list object the
     * adapter holds, so paging and edits also change the stored level.
     */
    private ArrayList<ArrayList<DataFile>> pathStack = new ArrayList<>();
    /**
     * Folders opened so far, root first. The last one is the folder being shown; its name fills
     * the path label, and it is the target of refresh and paging.
     */
    private ArrayList<DataFile> pathFiles = new ArrayList<>();
    private FileAdapter fileAdapter = new FileAdapter();
    private AndroidUtils commonUtils = new AndroidUtils();
    private PopupWindowHelper popupHelper;
    /**
     * iconSize is the side in pixels of each shared-user avatar (14dp, set in createContentView).
     * pageIndex is fixed at 1 by the constructor and used only as the avatar padding in pixels.
     */
    private int iconSize, pageIndex;
    private View rootView;
    private ImageCompressor imageHelper = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();
    private TimeUtils timeFormatter = new TimeUtils();
    private ActivityResultLauncher<Intent> uploadLauncher;

    public DataFragment() {
        pageIndex = 1;
    }
    private boolean receiverRegistered = false;// 广播是否已注册
    //消息广播
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        // Listens for the two share broadcasts and updates the row at the adapter's selectedPos,
        // which the row tap set before the share screen opened.
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            //文件分享成功
            if ("com.jalvitro.action.share_file_to_friend".equals(intent.getAction())) {
                // The sender puts a serializable list of Friend objects under "shareUsers". That
                // list replaces the selected file's shared users; a missing extra changes nothing.
                @SuppressWarnings("unchecked") ArrayList<Friend> userFriends = (ArrayList<Friend>) intent.getSerializableExtra("shareUsers");
                if (userFriends != null) {
                    fileAdapter.setSharedUsers(userFriends);
                }
                //删除分享用户
            } else if ("com.jalvitro.action.delete_share_to_friend".equals(intent.getAction())) {
                // The extra key is spelled "deletShareUsers" and must match the sender's key
                // exactly.
                String deleteSharedUserUID = intent.getStringExtra("deletShareUsers");
                if (deleteSharedUserUID != null) {
                    fileAdapter.removeSharedUser(deleteSharedUserUID);
                }
            }
        }
    };

    /**
     * Pops one level from both stacks together and shows the parent's list. The root level is
     * never popped, because the pop only happens when more than one level exists. The back button
     * is hidden again once only the root remains.
     */
    private void goBack() {
        if (pathStack.size() > 1) {
            pathFiles.remove(pathFiles.size() - 1);
            currentPathText.setText(pathFiles.get(pathFiles.size() - 1).fileName);
            pathStack.remove(pathStack.size() - 1);
            fileAdapter.setFiles(pathStack.get(pathStack.size() - 1));
            fileAdapter.notifyDataSetChanged();
        }
        if (pathStack.size() < 2) {
            backLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to confirm deleting a file or folder. On OK it sends state "2", which the
     * modify callbacks treat as a delete of the adapter's selected row.
     */
    private void showDeleteDialog(final DataFile file) {
        View dialogView = View.inflate(activity, R.layout.dialog_confirm_delete_file1, null);
        ((TextView) dialogView.findViewById(R.id.tv_file_name)).setText(file.fileName);
        final AlertDialog confirmDialog = new DialogUtils().createDialog(getActivity(), dialogView, true, false);
        dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                //判断文件/文件夹
                if (file.fileType.equals("1")) {
                    modifyFolder(file.id, file.fileName, "2");
                } else {
                    modifyFile(file.id, file.fileName, "2");
                }
            }
        });
    }

    /**
     * Requests one page of a folder's contents and the account's storage figures. i is 0 for a
     * fresh load that replaces the list, or a file timestamp to page onward from. isEnter pushes
     * the result as a new level instead of refreshing the current one. Every path ends the list's
     * refresh indicator.
     */
    private void loadFiles(final int i, final DataFile folder, final boolean isEnter) {
        // The request carries the app version name and the current time in whole seconds.
        new FileInfoFetcher(activity).fetchFileInfo(i, folder.id,commonUtils.getVersionName(activity),(int) (System.currentTimeMillis() / 1000), new FileInfoFetcher.Callback() {
            @Override
            public void onSuccess() {
            }

            // The response text is delivered to this callback, so all parsing of a successful
            // reply happens here. onSuccess does nothing.
            @Override
            public void onError(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        // Sizes arrive as text such as "12.7MB". The suffix is stripped, and the
                        // float is cut to an int, so that value becomes 12.
                        int usedSize = (int) (Float.parseFloat(responseData.optString("usedSize").replace("MB", "")));
                        int storageSpace = (int) (Float.parseFloat(responseData.optString("storageSpace").replace("MB", "")));
                        // The bar is a 120dp track. Multiplying before dividing keeps integer
                        // precision; if the track is 360px, with 50 used of 200, the bar is
                        // 360*50/200 = 90px. A storageSpace of 0 throws in this division and lands
                        // in the catch, which skips the list update.
                        int width = commonUtils.dpToPx(activity, 120) * usedSize / storageSpace;
                        netSpaceText.setText(getString(R.string.used) + usedSize + "MB/" + getString(R.string.surplus) + (storageSpace - usedSize) + "MB");
                        usedSpaceText.setLayoutParams(new RelativeLayout.LayoutParams(width, commonUtils.dpToPx(activity, 3)));
                        ArrayList<DataFile> dataFileArrayList = new Gson().fromJson(responseData.optJSONArray("fileArray").toString(), new TypeToken<ArrayList<DataFile>>() {
                        }.getType());
                        // Three empty-result cases. Entering a folder still pushes an empty level.
                        // A fresh load (i == 0) clears the list. A page-onward load with no
                        // results leaves the list as it was.
                        if (dataFileArrayList != null && dataFileArrayList.size() > 0) {
                            if (isEnter) {
                                enterFolder(folder, dataFileArrayList);
                            } else {
                                fileAdapter.addFiles(dataFileArrayList, i);
                            }
                        } else if (isEnter) {
                            enterFolder(folder, new ArrayList<>());
                        } else if (i == 0) {
                            fileAdapter.addFiles(new ArrayList<>(), 0);
                        }
                    } else {
                        ShareNotifier.getInstance().showLongToast(getActivity(),ResponseUtil.getErrorMessage(jsonObject));
                    }
                } catch (Exception e) {
                } finally {
                    listView.onRefreshComplete();
                }
            }

            // This callback is the network-failure path. It shows the no-network toast and also
            // stops the spinner, so the list never stays stuck refreshing.
            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(activity,activity.getResources().getString(R.string.no_network));
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Opens the share-user screen for one file. Callers set selectedPos first, so broadcasts that
     * the screen sends back update the right row.
     */
    private void openShareUsers(DataFile file) {
        Intent intent = new Intent(getActivity(), ShareUsersActivity.class);
        intent.putExtra("file", file);
        startActivity(intent);
    }

    /**
     * Loads an avatar in the background and shows it cropped to a circle of iconSize pixels. The
     * image is applied only if the view's tag still equals this URL, so a view that was retagged
     * meanwhile keeps its own picture.
     */
    private void loadThumbnail(final String avatarUrl, final ImageView imageView) {
        //设置回调 异步加载
        imageLoader.loadAvatar(avatarUrl, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String cacheFilePath) {
                File file = new File(cacheFilePath);
                if (file.exists()) {
                    if (avatarUrl.equals(imageView.getTag())) {
                        Bitmap bitmap1 = imageHelper.scaleBitmap(BitmapFactory.decodeFile(cacheFilePath), iconSize, iconSize);
                        Bitmap roundBitmap = commonUtils.toCircleBitmap(bitmap1, iconSize);
                        imageView.setImageBitmap(roundBitmap);
                    }
                }
            }
        });
    }

    /**
     * On first display, loads the root folder, whose id is "0", as a new level, which makes it
     * index 0 of both stacks.
     */
    @Override
    public void onFirstVisible() {
        DataFile dataFile1 = new DataFile();
        dataFile1.id = "0";
        dataFile1.fileName = getResources().getString(R.string.my_file);
        loadFiles(0, dataFile1, true);
        super.onFirstVisible();
    }

    /**
     * Fetches share details for one file and hands its name, description, URL and thumbnail to the
     * WeChat friend share. A non-zero status or a parse error shows the share-failed toast;
     * onFinish shows the no-network toast.
     */
    private void shareToWeixin(String fileId) {
        new FileShareSender2(activity).fileShareWeChat(commonUtils.getVersionName(activity),(int) (System.currentTimeMillis() / 1000), fileId, new FileShareSender2.FileShareCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        String fileName = responseData.optString("fileName");
                        String fileDescribe = responseData.optString("fileDescribe");
                        String fileImage = responseData.optString("fileImage");
                        String fileUrl = responseData.optString("fileUrl");
                        new SocialShareHelper(getActivity()).shareWebPageWithThumb(fileName, fileDescribe, fileUrl, fileImage, SHARE_MEDIA.WEIXIN);
                    } else {
                        ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.share_failed));
                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.share_failed));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(activity,getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Reply from the Moments share request, kept until onPageResume uses its storage figures.
     * shareReady marks that it is waiting, and shareContent holds the message shown then.
     */
    private JSONObject shareInfo;
    private boolean shareReady = false;
    private String shareContent = "";

    /**
     * Requests the data for a Moments share and, if allowed, opens the share, arming onPageResume
     * to refresh the storage bar and show the server's message once this page resumes.
     */
    private void shareFromFloatButton() {
        //分享到朋友圈
        new WeChatShareRequest(activity).requestWeChatShare("1",commonUtils.getVersionName(activity),(int) (System.currentTimeMillis() / 1000), "1", new WeChatShareRequest.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        shareInfo = jsonObject.optJSONObject("responseData");
                        String fileName = shareInfo.optString("fileName");
                        // A shareState of 1 ends the flow here. The reply's fileName is shown as a
                        // toast, and nothing is armed for onPageResume.
                        if (shareInfo.optInt("shareState") == 1) {
                            ShareNotifier.getInstance().showLongToast(activity,fileName);
                            return;
                        }

                        String fileDescribe = shareInfo.optString("fileDescribe");
                        String fileImage = shareInfo.optString("fileImage");
                        String fileUrl = shareInfo.optString("fileUrl");
                        // Set before the share opens, so the state is already in place when the
                        // page resumes after the share screen closes.
                        shareReady = true;
                        shareContent = ResponseUtil.getResponseMessage(jsonObject);
                        new SocialShareHelper(getActivity()).shareWebPageWithThumb(fileName, fileDescribe, fileUrl, fileImage, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.share_failed));
                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.share_failed));

                }
            }
            @Override
            public void onFailure() {
                ShareNotifier.getInstance().showLongToast(activity,activity.getResources().getString(R.string.no_network));

            }
        });
    }

    /**
     * Builds and shows the bottom menu for one row. Folders get no share entries, and files shared
     * by others get no rename entry. Delete and cancel are always offered. Every entry closes the
     * popup before it acts.
     */
    private void showFileMenu(final DataFile file) {
        //填充popmenu
        View menuView = View.inflate(getActivity(), R.layout.pop_file_menu, null);
        RelativeLayout fileLayout = menuView.findViewById(R.id.rl_pop_file_share);
        RelativeLayout weChatShareLayout = menuView.findViewById(R.id.rl_pop_file_share_to_wx);
        TextView renameView = menuView.findViewById(R.id.tv_pop_file_rename);
        //file为文件夹
        if (file.fileType.equals("1")) {
            fileLayout.setVisibility(View.GONE);
            weChatShareLayout.setVisibility(View.GONE);
        } else {
            fileLayout.setVisibility(View.VISIBLE);
            weChatShareLayout.setVisibility(View.VISIBLE);

            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupHelper.dismiss();
                    Intent intent = new Intent(getActivity(), ShareFileActivity.class);
                    intent.putExtra("file", file);
                    startActivity(intent);
                }
            });

            weChatShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupHelper.dismiss();
                    //分享给朋友
                    shareToWeixin(file.id);
                }
            });
        }

        //fileSharedType: 0为我上传的文件，1为别人分享过来的文件
        if (file.fileSharedType == 0) {
            renameView.setVisibility(View.VISIBLE);
            renameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重命名
                    popupHelper.dismiss();
                    //重命名dialog
                    showRenameDialog(file);
                }
            });
        } else {
            renameView.setVisibility(View.GONE);
        }

        menuView.findViewById(R.id.tv_pop_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                popupHelper.dismiss();
                showDeleteDialog(file);
            }
        });
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
            }
        });
        // The helper is reset before each show, since the same PopupWindowHelper serves every
        // menu. The dismiss listener puts the window alpha back to 1.
        popupHelper.reset();
        popupHelper.showAtLocation(menuView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popwindow隐藏时恢复正常
                commonUtils.setWindowAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * Lets the user rename a file or folder in a dialog pre-filled with the current name, cursor
     * at the end. An empty or all-space entry shows a toast and keeps the dialog open. Otherwise
     * the raw, untrimmed text is sent with state "1".
     */
    private void showRenameDialog(final DataFile file) {
        View dialogView = View.inflate(activity, R.layout.dialog_modify_nickname, null);
        final AlertDialog confirmDialog = new DialogUtils().createDialog(getActivity(), dialogView, true, true);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(getString(R.string.item_rename));
        final EditText nicknameV = dialogView.findViewById(R.id.et_nickname);
        nicknameV.setText(file.fileName);
        nicknameV.setSelection(file.fileName.length());
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputName = nicknameV.getText().toString();
                if (inputName.trim().equals("")) {
                    ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.file_name_none));
                } else {
                    commonUtils.hideKeyboard(getActivity());
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    //判断文件/文件夹
                    if (file.fileType.equals("1")) {
                        modifyFolder(file.id, inputName, "1");
                    } else {
                        modifyFile(file.id, inputName, "1");
                    }
                }
            }
        });
    }

    /**
     * Renames (state "1") or deletes (any other state) a file on the server, then updates the
     * adapter's selected row. The callbacks are used as named: onSuccess shows the wait indicator,
     * onError receives the reply text and handles the result, and onComplete shows the no-network
     * toast.
     */
    private void modifyFile(String id, final String name, final String state) {
        new UpdateFileApi(activity).updateFile(id, name, state,
                commonUtils.getVersionName(activity),(int) (System.currentTimeMillis() / 1000),new UpdateFileApi.UpdateFileCallback() {
            @Override
            public void onSuccess() {
                showLoading(getString(R.string.wait), null);
            }

            @Override
            public void onError(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Status 0 updates the loading indicator with 1 plus a success text. Any other
                    // status, or a parse failure, updates it with 2 plus an error text.
                    if (object.optInt("responseStatus") == 0) {
                        //修改文件名称
                        if (state.equals("1")) {
                            updateLoading(1, getString(R.string.modify_success));
                            fileAdapter.renameSelectedFile(name);
                            //删除文件
                        } else {
                            updateLoading(1, getString(R.string.delete_success));
                            fileAdapter.removeSelectedFile();
                        }
                    } else {
                        updateLoading(2,ResponseUtil.getErrorMessage(object));
                    }
                } catch (Exception e) {
                    updateLoading(2, getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(activity,getResources().getString(R.string.no_network));
            }
        });
    }

    //修改或删除文件夹
    private void modifyFolder(String id, final String name, final String state) {
        // Same flow as modifyFile, using the folder API. onStart shows the wait indicator, and
        // onResult handles the reply.
        new UpdateFolder(activity).updateFolder(id, name, state,
                commonUtils.getVersionName(activity),(int) (System.currentTimeMillis() / 1000),new UpdateFolder.UpdateFolderCallback() {
                    @Override
                    public void onStart() {
                        showLoading(getString(R.string.wait), null);
                    }

                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("responseStatus") == 0) {
                                //修改文件名称
                                if (state.equals("1")) {
                                    updateLoading(1, getString(R.string.modify_success));
                                    // Only the adapter's copy is renamed. pathFiles keeps the old
                                    // name, so the path label keeps it until that folder is
                                    // entered again.
                                    fileAdapter.renameSelectedFile(name);
                                    //删除文件
                                } else {
                                    updateLoading(1, getString(R.string.delete_success));
                                    fileAdapter.removeSelectedFile();
                                }
                            } else {
                                updateLoading(2,ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            updateLoading(2, getString(R.string.failed_try_again));
                        }
                    }

                    @Override
                    public void onFinish() {
                        ShareNotifier.getInstance().showLongToast(activity,getResources().getString(R.string.no_network));
                    }
                });
    }
    /**
     * Pushes a loaded folder and its list as a new level, shows its name, and swaps the adapter to
     * the new list. The back button appears only once at least two levels exist. A null folder or
     * list leaves everything as it was.
     */
    private void enterFolder(DataFile folder, ArrayList<DataFile> files) {
        if (folder != null && files != null) {
            pathFiles.add(folder);
            currentPathText.setText(pathFiles.get(pathFiles.size() - 1).fileName);
            pathStack.add(files);
            fileAdapter.setFiles(files);
            fileAdapter.notifyDataSetChanged();
            if (pathStack.size() > 1) {
                backLayout.setVisibility(View.VISIBLE);
            } else {
                backLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the folder now shown, replacing its list. Before any level exists, it loads the
     * root as a new level instead.
     */
    public void reloadRoot() {
        if (pathFiles != null && pathFiles.size() > 0) {
            loadFiles(0, pathFiles.get(pathFiles.size() - 1), false);
        } else {
            DataFile dataFile1 = new DataFile();
            dataFile1.id = "0";
            dataFile1.fileName = getResources().getString(R.string.my_file);
            loadFiles(0, dataFile1, true);
        }
    }

    @Override
    public View createContentView() {
        rootView = View.inflate(activity, R.layout.fragment_data, null);
        //返回图标
        backLayout = rootView.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.GONE);
        //标题内容
        TextView titleTextView = rootView.findViewById(R.id.tv_title_center);
        titleTextView.setText(getString(R.string.data));
        //标题右侧
        TextView rightTextView = rootView.findViewById(R.id.tv_title_right);
        rightTextView.setText(getString(R.string.upload_files));
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);
        //listview头部
        headView = View.inflate(getActivity(), R.layout.head_file, null);
        searchLayout = headView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        currentPathText = headView.findViewById(R.id.tv_current_path);
        netSpaceText = headView.findViewById(R.id.tv_net_space);
        usedSpaceText = headView.findViewById(R.id.tv_used_space);

        floatButton = headView.findViewById(R.id.tv_float_button);
        floatButton.setOnClickListener(this);
        //文件列表/刷新列表/设置模式均在此，包括下拉刷新和上拉加载
        listView = rootView.findViewById(R.id.lv_data_list);
        listView.setAdapter(fileAdapter);
        // The header (search, path, storage bar) is not selectable and scrolls with the list, so
        // list positions include it while adapter positions start at the first file.
        listView.getRefreshableView().addHeaderView(headView, null, false);
        // BOTH turns on pull-down, which reloads from the start, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        com.handmark.pulltorefresh.library.ILoadingLayout header = listView.getLoadingLayoutProxy(true, false);
        header.setPullLabel("下拉刷新");
        header.setRefreshingLabel("正在刷新..");
        header.setReleaseLabel("放开刷新");

        com.handmark.pulltorefresh.library.ILoadingLayout footer = listView.getLoadingLayoutProxy(false, true);
        footer.setPullLabel("上拉加载");
        footer.setRefreshingLabel("正在加载..");
        footer.setReleaseLabel("放开加载");
        //监听接口
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //按最后一个文件的时间戳继续加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging passes the last shown file's time as the cursor. With no files, that time
                // is 0 and the pull just ends.
                if (fileAdapter.getLastFileTime() > 0) {
                    loadFiles(fileAdapter.getLastFileTime(), pathFiles.get(pathFiles.size() - 1), false);
                } else {
                    listView.onRefreshComplete();
                }
            }

            //从头重新加载当前目录
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If the first root load never succeeded, no level exists yet, so the root is
                // loaded as a new level instead of refreshed.
                if (pathFiles.size() < 1) {
                    DataFile dataFile1 = new DataFile();
                    dataFile1.id = "0";
                    dataFile1.fileName = getResources().getString(R.string.my_file);
                    loadFiles(0, dataFile1, true);
                } else {
                    loadFiles(0, pathFiles.get(pathFiles.size() - 1), false);
                }
            }
        });

        // Converts 14dp to pixels once, for avatar size and bitmap scaling in getView and
        // loadThumbnail.
        iconSize = commonUtils.dpToPx(activity, 14);

        imageLoaderHelper = new ImageLoaderHelper(getActivity());
        imageLoaderHelper.init();

        popupHelper = new PopupWindowHelper(getActivity());
        //上传页面返回成功后刷新当前列表
        uploadLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                reloadRoot();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each action runs 50 ms later on the shared main handler rather than inside the click.
        switch (view.getId()) {
            case R.id.rl_search:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent searchIntent = new Intent(getActivity(), SearchDataActivity.class);
                        searchIntent.putExtra("isSendMessage",false);
                        startActivity(searchIntent);
                    }
                }, 50);
                break;
            //返回按钮
            case R.id.rl_back:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 50);
                break;
            //右上角按键，上传文件
            case R.id.tv_title_right:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //判断系统版本是否支持
                        if (commonUtils.getSdkVersion() < 21) {
                            ShareNotifier.getInstance().showLongToast(getActivity(),"该功能目前只支持Android 5.0以上系统");
                            return;
                        }
                        Intent uploadIntent = new Intent(getActivity(), FileUploadListActivity.class);
                        uploadLauncher.launch(uploadIntent);
                    }
                }, 50);
                break;

            case R.id.tv_float_button:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareFromFloatButton();
                    }
                }, 50);
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(shareReceiver);
        } catch (Exception e) {

        }
        receiverRegistered = false;
        super.onDestroy();
    }

    /**
     * The receiver is registered on the first start. Only broadcasters holding
     * PermissionConstants.BROADCAST_PERMISSION reach it, and a null scheduler delivers on the main
     * thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The filter is rebuilt on every start, but the flag means the receiver is added only once
        // until onDestroy clears it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.share_file_to_friend");
        filter.addAction("com.jalvitro.action.delete_share_to_friend");
        if (!receiverRegistered) {
            receiverRegistered = true;
            getActivity().registerReceiver(shareReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onPageResume() {
        if (shareReady && shareInfo != null) {
            try {
                int usedSize = (int) (Float.parseFloat(shareInfo.optString("usedSize").replace("MB", "")));
                int storageSpace = (int) (Float.parseFloat(shareInfo.optString("storageSpace").replace("MB", "")));
                int width = commonUtils.dpToPx(activity, 120) * usedSize / storageSpace;
                netSpaceText.setText(getString(R.string.used) + usedSize + "MB/" + getString(R.string.surplus) + (storageSpace - usedSize) + "MB");
                usedSpaceText.setLayoutParams(new RelativeLayout.LayoutParams(width, commonUtils.dpToPx(activity, 3)));
                ShareNotifier.getInstance().showShortToast(activity,shareContent);
            } catch (Exception e) {
            }
            shareReady = false;
            shareInfo = null;
            shareContent = "";
        }
        super.onPageResume();
    }

    @Override
    public void onVisibleAction() {
        super.onVisibleAction();
    }

    /**
     * Adapter for the folder shown. It keeps a reference to the list, not a copy, and the same
     * list object sits on pathStack. selectedPos is the row picked last, and the rename, delete
     * and shared-user methods act on it.
     */
    public class FileAdapter extends BaseAdapter {
        private ArrayList<DataFile> files;
        private int selectedPos;

        /**
         * Only replaces the reference; callers must call notifyDataSetChanged themselves, as
         * enterFolder and goBack do.
         */
        private void setFiles(ArrayList<DataFile> files) {
            this.files = files;
        }

        /**
         * loadType 0 replaces the contents, and any other value appends, as when paging. The
         * change is made on the held list, so the stored level changes too. Before setFiles has
         * been called, this does nothing.
         */
        public void addFiles(ArrayList<DataFile> files, int loadType) {
            if (this.files != null) {
                if (loadType == 0) {
                    this.files.clear();
                }
                this.files.addAll(files);
                notifyDataSetChanged();
            }
        }

        /**
         * Does nothing if selectedPos is past the end, for example after the list was reloaded
         * with fewer items.
         */
        public void removeSelectedFile() {
            if (files != null && files.size() > selectedPos) {
                files.remove(selectedPos);
                notifyDataSetChanged();
            }
        }

        public void renameSelectedFile(String name) {
            if (files != null && files.size() > selectedPos) {
                files.get(selectedPos).fileName = name;
                notifyDataSetChanged();
            }
        }

        //删除某个用户
        public void removeSharedUser(String userId) {
            for (int i = 0; i < files.get(selectedPos).sharedUserInfo.size(); i++) {
                if (files.get(selectedPos).sharedUserInfo.get(i).userId.equals(userId)) {
                    files.get(selectedPos).sharedUserInfo.remove(i);
                    notifyDataSetChanged();
                }
            }
        }

        //添加文件分享用户
        public void setSharedUsers(ArrayList<Friend> userInfo) {
            if (files != null && files.size() > selectedPos) {
                files.get(selectedPos).sharedUserInfo = userInfo;
                notifyDataSetChanged();
            }
        }

        /**
         * Paging cursor: the time field of the last file, or 0 when the list is missing or empty.
         */
        public int getLastFileTime() {
            if (files != null && files.size() > 0) {
                return files.get(files.size() - 1).time;
            }
            return 0;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_data_file, null);
                //图标
                holder.icon = convertView.findViewById(R.id.iv_data_file_img);
                //标题
                holder.titleText = convertView.findViewById(R.id.tv_data_file_title);
                //更多
                holder.moreButton = convertView.findViewById(R.id.iv_data_file_more);
                //时间
                holder.timeText = convertView.findViewById(R.id.tv_time);
                //分享来源
                holder.fromText = convertView.findViewById(R.id.tv_data_file_from);
                //添加分享
                holder.addUserLayout = convertView.findViewById(R.id.iv_add_user);
                holder.usersLayout = convertView.findViewById(R.id.ll_users);
                holder.usersContainer = convertView.findViewById(R.id.rl_users);
                holder.moreTeachersIcon = convertView.findViewById(R.id.iv_more_teachers);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //更多按钮
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedPos = position;
                            //file为DataFile对象
                            showFileMenu(files.get(position));
                        }
                    }, 50);
                }
            });

            //判断文件/文件夹
            if (files.get(position).fileType.equals("1")) {
                holder.icon.setImageResource(R.drawable.icon_folder);
                holder.fromText.setVisibility(View.GONE);
                holder.addUserLayout.setVisibility(View.GONE);
                holder.usersLayout.setVisibility(View.GONE);
                //监听事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFiles(0, files.get(position), true);
                    }
                });
            } else {
                //图标
                holder.icon.setImageResource(FileIconMapper.getIconRes(files.get(position).fileSuffix));
                //0是我上传的文件，1是别人分享过来的文件
                if (files.get(position).fileSharedType == 0) {
                    //来源为空
                    holder.fromText.setVisibility(View.GONE);

                    if (files.get(position).sharedUserInfo != null && files.get(position).sharedUserInfo.size() > 0) {
                        holder.addUserLayout.setVisibility(View.GONE);
                        holder.usersLayout.setVisibility(View.VISIBLE);
                        // Avatars are rebuilt from scratch each bind, so old ones from a recycled
                        // row are removed first.
                        holder.usersContainer.removeAllViews();
                        //大于4的展示4个点击可以跳转分享用户页
                        if (files.get(position).sharedUserInfo.size() > 4) {
                            //展示省略号
                            holder.moreTeachersIcon.setVisibility(View.VISIBLE);
                            // Only the first four avatars are drawn, and the more icon points to
                            // the rest. Each one aligns to the right edge with a right margin of
                            // i*11dp, so the avatars overlap leftward: the fourth (i = 3) sits
                            // 33dp from the edge.
                            for (int i = 0; i < 4; i++) {
                                @SuppressWarnings("deprecation")
                                ImageView userView = new ImageView(activity);
                                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                iconParams.setMargins(0, 0, i * commonUtils.dpToPx(activity, 11), 0);
                                userView.setPadding(pageIndex, pageIndex, pageIndex, pageIndex);
                                userView.setLayoutParams(iconParams);
                                userView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape_green_data_user));
                                // The URL is stored as the tag before loading starts, so
                                // loadThumbnail can check that the view still wants this image.
                                userView.setTag(files.get(position).sharedUserInfo.get(i).userImg);
                                holder.usersContainer.addView(userView);
                                if (files.get(position) != null && files.get(position).sharedUserInfo != null &&
                                        files.get(position).sharedUserInfo.get(i).userImg != null &&
                                        !files.get(position).sharedUserInfo.get(i).userImg.equals("")) {
                                    loadThumbnail(files.get(position).sharedUserInfo.get(i).userImg, userView);
                                } else {
                                    userView.setImageResource(R.drawable.icon_chat_teacher_default);
                                }
                            }
                        } else {
                            holder.moreTeachersIcon.setVisibility(View.GONE);
                            // Four or fewer users: every avatar is drawn with the same layout, and
                            // the more icon is hidden.
                            for (int i = 0; i < files.get(position).sharedUserInfo.size(); i++) {
                                @SuppressWarnings("deprecation")
                                ImageView userView = new ImageView(activity);
                                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                iconParams.setMargins(0, 0, i * commonUtils.dpToPx(activity, 11), 0);
                                userView.setPadding(pageIndex, pageIndex, pageIndex, pageIndex);
                                userView.setLayoutParams(iconParams);
                                userView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape_green_data_user));
                                userView.setTag(files.get(position).sharedUserInfo.get(i).userImg);
                                holder.usersContainer.addView(userView);
                                if (files.get(position) != null && files.get(position).sharedUserInfo != null &&
                                        files.get(position).sharedUserInfo.get(i).userImg != null &&
                                        !files.get(position).sharedUserInfo.get(i).userImg.equals("")) {
                                    loadThumbnail(files.get(position).sharedUserInfo.get(i).userImg, userView);
                                } else {
                                    userView.setImageResource(R.drawable.icon_chat_teacher_default);
                                }
                            }
                        }

                    } else {
                        holder.usersLayout.setVisibility(View.GONE);
                        holder.addUserLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.fromText.setVisibility(View.VISIBLE);
                    holder.fromText.setText(files.get(position).fileSharedName);
                    holder.addUserLayout.setVisibility(View.GONE);
                    holder.usersLayout.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The detail screen takes a NormalFile. The string id is parsed to
                                // an int, the suffix is used as the type, and the download address
                                // as the URL.
                                NormalFile file = new NormalFile();
                                file.fileId = Integer.parseInt(files.get(position).id);
                                file.fileName = files.get(position).fileName;
                                file.fileType = files.get(position).fileSuffix;
                                file.url = files.get(position).downloadAddress;
                                Intent intent = new Intent(getActivity(), FileDetailActivity.class);
                                intent.putExtra("file", file);
                                intent.putExtra("messageType", 3);
                                intent.putExtra("noteId","");
                                intent.putExtra("commentId","");
                                intent.putExtra("showSecondButton",false);
                                startActivity(intent);
                            }
                        }, 50);
                    }
                });
            }
            //标题
            holder.titleText.setText(files.get(position).fileName);
            //时间
            holder.timeText.setText(timeFormatter.formatDate(((long) files.get(position).time) * 1000));
            //添加分享列表
            holder.addUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseApplication.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedPos = position;
                            openShareUsers(files.get(position));
                        }
                    }, 50);
                }
            });
            //跳转分享用户列表
            holder.usersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseApplication.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedPos = position;
                            openShareUsers(files.get(position));
                        }
                    }, 50);
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views in the row's tag so a recycled row skips findViewById.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView titleText;
            public RelativeLayout moreButton;
            public TextView timeText;
            public TextView fromText;
            public RelativeLayout addUserLayout;
            public LinearLayout usersLayout;
            public RelativeLayout usersContainer;
            public ImageView moreTeachersIcon;
        }
    }
}
