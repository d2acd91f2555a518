/*
 * Receives FileUploader2 file-map changes, passes each map to the activity's adapter, and once no
 * file has status 0, 2 or 4 shows one success toast and finishes the activity with RESULT_OK one
 * second later.
 */
package com.jalvitro.activity;

import android.app.Activity;

import com.jalvitro.bean.DataFile;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.ShareNotifier;

import java.util.Map;

/**
 * 文件列表 onFilesChanged 监听器：更新适配器 + 全部完成后关闭页面。
 */
class UploadStateListener implements FileUploader2.OnFilesChangedListener {
    final FileUploadListActivity activity;

    UploadStateListener(FileUploadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFilesChanged(Map<String, DataFile> files) {
        activity.getAdapter().updateFiles(files);

        // 全部完成判断：通知返回 -1 让页面自动关闭
        boolean allDone = true;
        for (DataFile f : files.values()) {
            if (f.statu == 0
                    || f.statu == 2
                    || f.statu == 4) {
                allDone = false;
                break;
            }
        }
        // An empty map also counts as all done, and the activity's uploadDone flag keeps this from
        // running twice.
        if (allDone && !activity.isUploadDone()) {
            activity.setUploadDone(true);
            ShareNotifier.getInstance().showLongToast(activity, "上传成功");
            BaseApplication.mainHandler.postDelayed(() -> {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }, 1000);
        }
    }
}
