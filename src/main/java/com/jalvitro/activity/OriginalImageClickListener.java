/*
 * Starts downloading the full-size version of the image at the activity's current position when
 * the download view is tapped. The ImageFile's isDownload flag guards against repeated taps. It is
 * set here, the label switches to a downloading text, and the image is loaded into the
 * ZoomImageView held as first child of the matching FrameLayout. OriginalImageLoadCallback clears
 * the flag when the bitmap arrives.
 */
package com.jalvitro.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/** Click listener for original image view */
class OriginalImageClickListener implements View.OnClickListener {
    final ArrayList imageFiles;
final List frames;
final PrivateChatBetweenTeachersActivity activity;

OriginalImageClickListener(PrivateChatBetweenTeachersActivity activity, ArrayList imageFiles, List frames) {
this.activity = activity;
this.imageFiles = imageFiles;
this.frames = frames;
}

    @Override
    public void onClick(View v) {
        // A tap while this image's download is in flight does nothing.
        if (((ImageFile) imageFiles.get(PrivateChatBetweenTeachersActivity.getCurrentPosition(activity))).isDownload) {
            return;
        }
        ((ImageFile) imageFiles.get(PrivateChatBetweenTeachersActivity.getCurrentPosition(activity))).isDownload = true;
        PrivateChatBetweenTeachersActivity.getDownloadOriginalView(activity).setText("正在下载..");
        LogUtils.logInfo(getClass(), "下载原图");
        PrivateChatBetweenTeachersActivity.getChatVoiceHelper(activity).displayOriginalImage(
                PrivateChatBetweenTeachersActivity.getCurrentOriginalUrl(activity),
                (ZoomImageView) (((FrameLayout) frames.get(
                        PrivateChatBetweenTeachersActivity.getCurrentPosition(activity))).getChildAt(0)),
                new OriginalImageLoadCallback(this));
    }
}
