/*
 * Holds one media entry built by MediaRepository: paths, the grid selection flag and video
 * details. It is Serializable so the picker can put a chosen video in its result Intent.
 */
package com.jalvitro.choisepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.Serializable;

/**
 * 缩略图实体类
 */
public class ImageItem implements Serializable {
    public String thumbnailPath;//微缩图文件路径
    public String imagePath;//原始图片文件路径
    public boolean isSelected=false;//是否被选中
    public boolean isVideo=false;//是否是视频
    public int videoId;//视频id
    public long videoSize;//视频大小(MB)
    /**
     * Read by the date comparator that MediaRepository uses to merge images and videos.
     */
    public long modifiedDate;//最后一次修改日期(用途：用来排序)
    public int videoDuration;//视频时长

    public String token;
    public String key;




    // 获取视频缩略图
    public Bitmap getVideoThumbnailBitmap(Context activity){
        // Only entries built by getVideos get a positive id, so images always return null.
        if(videoId>0){
            return MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        return null;
    }
}
