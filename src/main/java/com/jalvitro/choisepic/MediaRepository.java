/*
 * Reads images and videos from the device media store into ImageItem lists for the picker. One
 * shared instance uses a single ContentResolver, taken from the first Context passed to
 * getInstance. getImages joins image rows with the thumbnail map from queryThumbnailPaths.
 * getVideos keeps only four MIME types of at most 30 MB. getAllMedia joins both lists and sorts
 * them with ImageItemDateComparator.
 */
package com.jalvitro.choisepic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import com.jalvitro.utils.ImageItemDateComparator;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 媒体操作类（作为唯一媒体操作资源）
 */
public class MediaRepository {

    // 单例对象
    private final static MediaRepository instance = new MediaRepository();

    /**
     * Static and set only once, so a Context passed to a later getInstance call is ignored.
     */
    private static ContentResolver contentResolver;

    private MediaRepository() {
        // 防止构造函数
    }

    public static MediaRepository getInstance(Context context) {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        return instance;
    }



    // 查询缩略图
    private HashMap<String, String> queryThumbnailPaths(){
        // Maps an image id, as a string, to its thumbnail file path.
        HashMap<String,String>hashMap = new HashMap<>();
        final String[] projection = new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA };
        Cursor cursor = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        // An empty or null cursor leaves the map empty, and every image then gets a null
        // thumbnailPath.
        if(cursor!=null&&cursor.moveToFirst()){
            final int image_idIndex = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
            final int dataIndex = cursor.getColumnIndex(Thumbnails.DATA);
            do {
                int id = cursor.getInt(image_idIndex);
                String path = cursor.getString(dataIndex);
                // Keys are strings so they match the id that getImages reads with getString; a
                // repeated id keeps the last row's path.
                hashMap.put(""+id,path);
            }while(cursor.moveToNext());
        }
        if(cursor!=null){
            cursor.close();
        }
        return hashMap;
    }

    /**
     * 加载所有的图片
     * @return
     */
    public  List<ImageItem> getImages(){
        List<ImageItem> imageInfos= new ArrayList<>();
        HashMap<String,String> thumbnails =queryThumbnailPaths();
        final String[] projection = new String[] { Media._ID, Media.DATA, Media.DATE_MODIFIED };
        Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns._ID+" desc");//根据id倒序排列
        if(cursor!=null&&cursor.moveToFirst()){
            final int image_idIndex = cursor.getColumnIndexOrThrow(Media._ID);
            final int dataIndex = cursor.getColumnIndexOrThrow(Media.DATA);
            final int modifiedIndex = cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED);
            do {
                String path = cursor.getString(dataIndex);
                // Any path containing one of these three fixed substrings is skipped.
                if(path.contains("BaiduMap")||path.contains("cache")||path.contains("LaoShiShuo")){
                    // 过滤掉百度地图和缓存图片
                    continue;
                }
                ImageItem imageInfo = new ImageItem();
                imageInfo.imagePath=path;
                imageInfo.modifiedDate=cursor.getLong(modifiedIndex);
                String image_id = cursor.getString(image_idIndex);
                // Null when the thumbnail table has no row for this image.
                imageInfo.thumbnailPath=thumbnails.get(image_id);
                imageInfos.add(imageInfo);
                LogUtils.logInfo(getClass(),"缩略图:"+imageInfo.thumbnailPath+", 真实路径:"+imageInfo.imagePath+", 修改时间:"+imageInfo.modifiedDate );
            }while(cursor.moveToNext());
        }
        if(cursor!=null){
            cursor.close();
        }
        return imageInfos;
    }

    /**
     * 读取视频
     * @return
     */
    public  List<ImageItem> getVideos(){
        List<ImageItem> imageInfos= new ArrayList<>();
        final String[] projection = new String[] {Video.Media._ID, Video.Media.DATA,Video.Media.DATE_MODIFIED, Video.Media.DURATION, Video.Media.SIZE };
        Cursor cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI,
                projection, "mime_type in(?, ?, ?, ?)", new String[]{"video/mp4","video/3gp","video/avi","video/rmvb"}, Video.Media.DATE_MODIFIED+" desc");//根据修改时间倒序排列
        if(cursor!=null&&cursor.moveToFirst()){
            final int id = cursor.getColumnIndex(Video.Media._ID);
            final int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
            final int duration = cursor.getColumnIndex(Video.Media.DURATION);
            final int size = cursor.getColumnIndex(Video.Media.SIZE);
            final int modifiedIndex = cursor.getColumnIndexOrThrow(Video.Media.DATE_MODIFIED);
            do {
                String path = cursor.getString(dataIndex);
                if(path.contains("BaiduMap")||path.contains("cache")||path.contains("LaoShiShuo")){
                    // 过滤掉百度地图和缓存图片
                    continue;
                }
                //获取文件大小 字节转换成MB
                long mSize = cursor.getLong(size)/1024/1024;
                // 大于30m的不要了
                if(mSize>30){
                    // Size is whole megabytes by integer division: 31,457,280 bytes gives 30 and
                    // is kept, while 32 MB gives 32 and is skipped.
                    continue;
                }
                ImageItem imageInfo = new ImageItem();
                imageInfo.isVideo = true;
                imageInfo.imagePath=path;
                imageInfo.videoId=cursor.getInt(id);
                imageInfo.modifiedDate=cursor.getLong(modifiedIndex);
                imageInfo.videoDuration=cursor.getInt(duration);
                // Stored as truncated megabytes, not bytes.
                imageInfo.videoSize=mSize;
                imageInfos.add(imageInfo);
                LogUtils.logInfo(getClass(),"真实路径:"+imageInfo.imagePath+", 修改时间:"+imageInfo.modifiedDate+ ", 视频长度:"+imageInfo.videoDuration+ ", 视频大小:"+imageInfo.videoSize+", 视频id:"+imageInfo.videoId);
            }while(cursor.moveToNext());
        }
        if(cursor!=null){
            cursor.close();
        }

        return imageInfos;
    }

    //同时查询图片和视频
    public  List<ImageItem> getAllMedia(){
        // getImages returns a new list each call, so adding the videos to it changes no other
        // list.
        List<ImageItem>all= getImages();
        all.addAll(getVideos());
        // The final order comes from the comparator alone, because images arrive ordered by id and
        // videos by date.
        Collections.sort(all, new ImageItemDateComparator());
        return all;
    }
}
