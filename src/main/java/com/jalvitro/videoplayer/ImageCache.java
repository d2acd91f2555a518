/*
 * Holds one process-wide bitmap LRU cache, created lazily: putBitmap ignores a null key or bitmap
 * and calls initCache before inserting, while getBitmap returns null until the cache exists.
 */
package com.jalvitro.videoplayer;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

	private ImageCache() {
	}

	private static final ImageCache instance = new ImageCache();

	public static ImageCache getInstance() {
		return instance;
	}

	public LruCache<String, Bitmap> cache;

	public void initCache() {

		long totalMemoryCache = Runtime.getRuntime().maxMemory();

		// Later calls keep the existing cache and only log its free space in MB.
		if (cache != null) {
			System.out.println("缓存剩余：" + (cache.maxSize() - cache.size()) / 1024 / 1024);
			return;
		}
		// Capacity is one eighth of the maximum heap in bytes, because sizeOf weighs each bitmap
		// as row bytes times height; a 256 MB heap gives a 32 MB cache.
		cache = new LruCache<String, Bitmap>((int) totalMemoryCache / 8) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				if (value != null) {
					System.out.println("图片尺寸：" + value.getByteCount() / 1024 / 1024);
					return value.getRowBytes() * value.getHeight();
				}
				return 0;
			}
		};

		System.out.println("创建了" + (totalMemoryCache / 8) / 1024 / 1024 + "M的内存缓存");
	}

	public Bitmap getBitmap(String key) {
		if (cache == null) {
			return null;
		}
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key == null) {
			return;
		}
		if (bitmap == null) {
			return;
		}
		initCache();
		cache.put(key, bitmap);
	}

}
