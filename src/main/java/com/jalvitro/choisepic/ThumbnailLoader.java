/*
 * Loads small bitmaps for photos and videos off the main thread and keeps them in a path-keyed map
 * of soft references, which the garbage collector may clear under memory pressure. loadImage and
 * loadThumbnail first try the map; on a hit they call the callback at once and set the bitmap, on
 * a miss they clear the view and start a new thread for that request. The thread decodes, stores
 * the result with putCache and posts the callback through the Handler, so it runs on the thread
 * that built the loader. All map access goes through synchronized methods because worker threads
 * write to it while lookups run.
 */
package com.jalvitro.choisepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalvitro.util.PhotoExifUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ThumbnailLoader {
    private final Context context;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
     * be built on a thread that has one, normally the main thread, for callbacks to run there.
     */
    private final Handler handler = new Handler();
    private final HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    public interface ThumbnailCallback {
        void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... extras);
    }

    ThumbnailLoader(Context context) {
        this.context = context;
    }

    public synchronized void clearCache() {
        if (this.bitmapCache.size() > 0) {
            this.bitmapCache.clear();
        }
    }

    /**
     * Requires a non-empty imagePath, which is both the cache key and the path handed to the
     * callback; a null item or empty path does nothing and leaves the view as it was.
     */
    public synchronized void loadThumbnail(ImageView image, ImageItem item, ThumbnailCallback callback) {
        SoftReference<Bitmap> reference;
        Bitmap bitmap;
        if (item != null && !TextUtils.isEmpty(item.imagePath)) {
            if (this.bitmapCache.containsKey(item.imagePath)) {
                try {
                    reference = this.bitmapCache.get(item.imagePath);
                    // An entry whose bitmap was reclaimed falls through to a fresh load, whose
                    // result replaces it in the map.
                    if (reference != null && (bitmap = reference.get()) != null) {
                        if (callback != null) {
                            callback.onBitmapLoaded(image, bitmap, item.imagePath);
                        }
                        image.setImageBitmap(bitmap);
                        return;
                    }
                } catch (Exception e) {
                }
            }
            // Clearing first keeps a recycled view from showing an old bitmap while the thread
            // runs.
            image.setImageBitmap((Bitmap) null);
            new VideoLoadThread(this, item, callback, image).start();
        }
    }

    /**
     * path1 is preferred as cache key and decoded at full size, with path2 as the fallback; the
     * callback always receives path2, so listeners match results by path2 even when the bitmap
     * came from path1. With both paths empty nothing happens.
     */
    public synchronized void loadImage(ImageView image, String path1, String path2, ThumbnailCallback callback) {
        String totalPath;
        boolean photo;
        SoftReference<Bitmap> reference;
        Bitmap bitmap;
        if (!TextUtils.isEmpty(path1) || !TextUtils.isEmpty(path2)) {
            if (!TextUtils.isEmpty(path1)) {
                totalPath = path1;
                photo = true;
            } else if (TextUtils.isEmpty(path2)) {
                return;
            } else {
                totalPath = path2;
                photo = false;
            }
            if (this.bitmapCache.containsKey(totalPath)) {
                try {
                    reference = this.bitmapCache.get(totalPath);
                    if (reference != null && (bitmap = reference.get()) != null) {
                        if (callback != null) {
                            callback.onBitmapLoaded(image, bitmap, path2);
                        }
                        image.setImageBitmap(bitmap);
                        return;
                    }
                } catch (Exception e) {
                }
            }
            image.setImageBitmap((Bitmap) null);
            new FileLoadThread(this, photo, path1, path2, totalPath, callback, image).start();
        }
    }

    /**
     * Checks key1 first and only consults key2 when key1 is absent from the map; if key1 is
     * present but its bitmap was reclaimed, null is returned without trying key2.
     */
    public synchronized Bitmap getCachedBitmap(String key1, String key2) {
        SoftReference<Bitmap> reference;
        if (this.bitmapCache.containsKey(key1)) {
            reference = this.bitmapCache.get(key1);
        } else {
            reference = this.bitmapCache.containsKey(key2) ? this.bitmapCache.get(key2) : null;
        }
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    public synchronized void putCache(String key, Bitmap bitmap) {
        // Empty keys and null bitmaps are ignored; an existing entry for the same key is replaced.
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            this.bitmapCache.put(key, new SoftReference<>(bitmap));
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a
     * power-of-two sample size chosen so both sides end at 256 px or less. For a 1000 x 600 image,
     * shifts of 0 and 1 leave 1000 and 500 over 256, while 2 gives 250 x 150, so inSampleSize is
     * 4.
     */
    public Bitmap decodeSampledBitmap(String path) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInputStream, null, options);
        bufferedInputStream.close();
        int size = 0;
        // halve until both sides fit within 256 px
        while (options.outWidth >> size > 256 || options.outHeight >> size > 256) {
            size++;
        }
        // A second stream is opened because the bounds pass read from and closed the first one.
        BufferedInputStream bufferedInputStream2 = new BufferedInputStream(new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2.0d, size);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(bufferedInputStream2, null, options);
        } finally {
            bufferedInputStream2.close();
        }
    }

    /**
     * valid is true when a thumbnail path was given: path1 is decoded at full size and path2 is
     * sampled only if that yields null; when false only path2 is sampled.
     */
    class FileLoadThread extends Thread {
        Bitmap bitmap;
        private final String cacheKey;
        private final ThumbnailCallback callback;
        final ThumbnailLoader loader;
        private final String path1;
        private final String path2;
        private final ImageView view;
        private final boolean valid;

        FileLoadThread(ThumbnailLoader loader, boolean valid, String path1, String path2, String key, ThumbnailCallback callback, ImageView view) {
            this.loader = loader;
            this.valid = valid;
            this.path1 = path1;
            this.path2 = path2;
            this.cacheKey = key;
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void run() {
            try {
                if (this.valid) {
                    this.bitmap = BitmapFactory.decodeFile(this.path1);
                    if (this.bitmap == null) {
                        this.bitmap = this.loader.decodeSampledBitmap(this.path2);
                    }
                } else {
                    this.bitmap = this.loader.decodeSampledBitmap(this.path2);
                }
            } catch (Exception e) {
            }
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                // Rotation reads the EXIF of path2 even when the pixels came from path1, and the
                // rotated bitmap is the one cached.
                this.bitmap = PhotoExifUtils.rotateImageIfNeeded(this.path2, bitmap);
                this.loader.putCache(this.cacheKey, this.bitmap);
                if (this.callback != null) {
                    // Posting moves the callback onto the Handler's thread, where the ImageView
                    // may be touched.
                    this.loader.handler.post(new FileLoadCallback(this));
                }
            }
        }

        class FileLoadCallback implements Runnable {
            final FileLoadThread thread;

            FileLoadCallback(FileLoadThread thread) {
                this.thread = thread;
            }

            @Override
            public void run() {
                this.thread.callback.onBitmapLoaded(this.thread.view, this.thread.bitmap, this.thread.path2);
            }
        }
    }

    class VideoLoadThread extends Thread {
        Bitmap bitmap;
        private final ThumbnailCallback callback;
        final ThumbnailLoader loader;
        private final ImageItem item;
        private final ImageView view;

        VideoLoadThread(ThumbnailLoader loader, ImageItem item, ThumbnailCallback callback, ImageView view) {
            this.loader = loader;
            this.item = item;
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void run() {
            try {
                // Any failure ends the thread quietly, with nothing cached and no callback.
                this.bitmap = this.item.getVideoThumbnailBitmap(this.loader.context);
                if (this.bitmap != null) {
                    // Cached under imagePath, the same key loadThumbnail checks.
                    this.loader.putCache(this.item.imagePath, this.bitmap);
                    if (this.callback != null) {
                        this.loader.handler.post(new VideoLoadCallback(this));
                    }
                }
            } catch (Exception e) {
            }
        }

        class VideoLoadCallback implements Runnable {
            final VideoLoadThread thread;

            VideoLoadCallback(VideoLoadThread thread) {
                this.thread = thread;
            }

            @Override
            public void run() {
                this.thread.callback.onBitmapLoaded(this.thread.view, this.thread.bitmap, this.thread.item.imagePath);
            }
        }
    }
}
