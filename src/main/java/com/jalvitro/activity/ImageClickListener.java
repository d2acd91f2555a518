/*
 * Starts downloading the original of the enlarged picture when the view is tapped. The activity's
 * current big-picture index picks both the ImageFile and the FrameLayout whose first child is the
 * ZoomImageView to fill.
 */
package com.jalvitro.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

class ImageClickListener implements View.OnClickListener {
    final PrivateChatActivity activity;
    final ArrayList imageFiles;
    final List frames;

    ImageClickListener(PrivateChatActivity activity, ArrayList imageFiles, List frames) {
        this.activity = activity;
        this.imageFiles = imageFiles;
        this.frames = frames;
    }

    @Override
    public void onClick(View view) {
        // isDownload acts as an in-progress flag: it is set here before the request and cleared by
        // ImageDownloadCallback, so taps made during a download do nothing.
        if (!((ImageFile) this.imageFiles.get(PrivateChatActivity.getCurrentBigPicIndex(this.activity))).isDownload) {
            ((ImageFile) this.imageFiles.get(PrivateChatActivity.getCurrentBigPicIndex(this.activity))).isDownload = true;
            PrivateChatActivity.getDownloadOriginalText(this.activity).setText("正在下载..");
            LogUtils.logInfo(getClass(), "下载原图");
            PrivateChatActivity.getFileStorage(this.activity).displayOriginalImage(PrivateChatActivity.getOriginalPicUrl(this.activity), (ZoomImageView) ((FrameLayout) this.frames.get(PrivateChatActivity.getCurrentBigPicIndex(this.activity))).getChildAt(0), new ImageDownloadCallback(this));
        }
    }
}
