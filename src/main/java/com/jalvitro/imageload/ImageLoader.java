/*
 * Loads a bitmap for a file name from three places in turn: an in-memory LruCache sized to one
 * eighth of the heap limit, then the file in the "bimage" storage directory, then an HTTP download
 * that ImageSaver writes into that directory before the file is decoded again. Disk decoding
 * shrinks large images relative to the screen size, and that size is read only by
 * getInstance(Activity), so that call has to happen before scaling can work. Cache and disk hits
 * reach the listener synchronously on the caller's thread. Downloads reach it later on the main
 * thread through AsyncTask, with null on failure.
 */
package com.jalvitro.imageload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.LruCache;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.utils.LogUtils;

import constants.StorageUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载器，当加载完成后会通过onBitmapLoaded(Bitmap)方法返回图片数据
 */

public class ImageLoader {
    /**
     * Eagerly created singleton. The screen fields below are static and are filled the first time
     * getInstance finds one of them still 0.
     */
    private static ImageLoader INSTANCE = new ImageLoader();
    /**
     * Stays 0 until getInstance receives an Activity, and later calls leave it unchanged once both
     * dimensions are nonzero.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * A side may exceed the screen by up to this factor before loadBitmapFromDisk shrinks the
     * image.
     */
    private float maxScaleRatio = 2; //最大缩放比例

    /**
     * The capacity is in bytes because sizeOf returns byte counts. For example, a 256 MB heap
     * limit gives 33554432 bytes (32 MB).
     */
    private int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8); //最大缓存容量
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            LogUtils.logInfo(getClass(), "缓存大小=" + cacheSize);
            LogUtils.logInfo(getClass(), "图片大小=" + value.getByteCount());
            // Each entry is weighed by its pixel byte count, so eviction starts once the summed
            // counts pass cacheSize.
            return value.getByteCount();
        }
    };

    private void downloadBitmap(final String fileName, final OnBitmapLoadedListener bitmapLoadedListener) {
        // The lock covers only the checks and the start of the task. The download itself runs on
        // the AsyncTask's background thread, outside the lock.
        synchronized (this) {
            if (fileName == null) {
                return;
            }
            if (bitmapLoadedListener == null) {
                return;
            }
            new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    try {
                        // Requests baseUrl + uploadPath + fileName on a new client, with a 10 s
                        // connect timeout and a 30 s read timeout. execute() blocks, which is why
                        // it runs in doInBackground.
                        Response okResponse = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build().newCall(new Request.Builder().url(ApiEndpoints.baseUrl + ApiEndpoints.uploadPath + fileName).build()).execute();
                        if (okResponse.isSuccessful() && okResponse.body() != null) {
                            InputStream inputStream = okResponse.body().byteStream(); //获得输入流
                            if (inputStream != null) {
                                // ImageSaver keeps a file that already exists and only closes the
                                // stream, so the decode below then reads the file already on disk.
                                new ImageSaver().save(StorageUtil.getDirectory(BaseApplication.applicationContext, "bimage"), fileName, inputStream); //保存到本地
                                // Decoding the saved file, rather than the network stream, applies
                                // the same screen-based scaling and also puts the result into
                                // memoryCache.
                                Bitmap bitmap = loadBitmapFromDisk(fileName); //重新读取本地图片进行缩放
                                if (bitmap != null) {
                                    return bitmap; //返回结果
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logInfo(getClass(), "加载图片异常..........." + e.getMessage());
                    }
                    LogUtils.logInfo(getClass(), "加载图片失败.....");
                    // A non-success status, a missing body, a failed save or decode, and any
                    // exception all end here with null.
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Runs on the main thread, so the listener may touch views. It receives null
                    // on failure.
                    bitmapLoadedListener.onBitmapLoaded(bitmap);
                }
            }.execute();
        }
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance(Activity activity) {
        //获取屏幕尺寸
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        }
        return INSTANCE;
    }

    /**
     * 从本地永久存储中获取图片
     */
    public Bitmap loadBitmapFromDisk(String fileName) {
        if (fileName == null)
            return null;
        Bitmap bitmap;
        int bitmapWidth;
        int bitmapHeight;
        try {
            //只读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass decodes only the header into outWidth and outHeight, without
            // allocating pixels. The path is fileName appended directly to the directory string.
            FileInputStream boundsStream = new FileInputStream(StorageUtil.getDirectory(BaseApplication.applicationContext, "bimage") + fileName);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }

            //获得图片尺寸和屏幕尺寸的缩放比例
            bitmapWidth = options.outWidth;
            bitmapHeight = options.outHeight;
            float widthScale = (float) bitmapWidth / (float) screenWidth;
            float heightScale = (float) bitmapHeight / (float) screenHeight;
            float scalse = 1;

            //宽高比例都超过了限制才进行缩放，取较小的缩放值
            if (widthScale > maxScaleRatio && heightScale > maxScaleRatio) {
                // The larger of the two factors is kept, so the image shrinks only until one side
                // is maxScaleRatio times the screen. For example, a 4320x5760 image on a 1080x1920
                // screen gives ratios 4 and 3, factors 0.5 and 0.667; 0.667 wins, giving about
                // 2880x3840. If either ratio is 2 or less, the scale stays 1.
                scalse = maxScaleRatio / widthScale;
                float temp = maxScaleRatio / heightScale;
                if (temp > scalse)
                    scalse = temp;
            }
            LogUtils.logInfo(getClass(), "bitmap宽度=" + bitmapWidth + ",bitmap高度=" + bitmapHeight);
            LogUtils.logInfo(getClass(), "widScale=" + widthScale + ",heiScalse" + heightScale);
            LogUtils.logInfo(getClass(), "s=" + scalse);


            //进行图片缩放
            Matrix matrix = new Matrix();
            matrix.postScale(scalse, scalse);    //长和宽放大缩小的比例
            // The second pass decodes the full image at its original size. The matrix scaling is
            // applied afterwards by createBitmap.
            FileInputStream pixelStream = new FileInputStream(StorageUtil.getDirectory(BaseApplication.applicationContext, "bimage") + fileName);
            try {
                bitmap = BitmapFactory.decodeStream(pixelStream);
            } finally {
                pixelStream.close();
            }
            // Makes a filtered, scaled copy of the whole image. With scale 1 the matrix is the
            // identity.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

            if (bitmap == null) { //数据加载异常的时候返回空
                return null;
            }
            // The bitmap is cached under the bare file name, so later loadBitmap calls for that
            // name are served from memory.
            memoryCache.put(fileName, bitmap);
            LogUtils.logInfo(getClass(), "加载图片成功.....width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight());
            return bitmap;
        } catch (Exception e) { //读取本地图片异常的时候返回空
            // A missing file, unreadable data or a failed decode all return null, which loadBitmap
            // treats as a cue to download.
            return null;
        }
    }


    public void loadBitmap(String fileName, OnBitmapLoadedListener bitmapLoadedListener) {
        Bitmap bitmap;
        // Memory first, then disk, then network. The first two call the listener before this
        // method returns.
        bitmap = memoryCache.get(fileName); //先读取内存缓存
        if (bitmap != null) {
            bitmapLoadedListener.onBitmapLoaded(bitmap);
            LogUtils.logInfo(getClass(), "找到内存缓存图片...........");
            return;
        }
        bitmap = loadBitmapFromDisk(fileName); //再次读取磁盘缓存
        if (bitmap != null) {
            bitmapLoadedListener.onBitmapLoaded(bitmap);
            LogUtils.logInfo(getClass(), "找到磁盘缓存图片...........");
            return;
        }
        //都拿不到，那就重新到网络获取
        downloadBitmap(fileName, bitmapLoadedListener);
        // The listener is called later from the task's onPostExecute, so this method returns right
        // away.
        LogUtils.logInfo(getClass(), "加载网络图片...........");
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
