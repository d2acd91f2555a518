/*
 * Keeps bitmaps in memory under string keys, held softly. loadImage serves a cached bitmap for the
 * chosen URL straight to the view. On a miss it blanks the view and starts an ImageLoadTask with
 * both URLs, the key, the callback and the view. decodeSampledBitmap reads a file downsampled to
 * roughly 256 pixels per side.
 */
package com.jalvitro.choisepic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {

	static public interface LoadCallback {
		public void onLoaded(ImageView view, Bitmap bmp, Object... args);
	}

	public Handler handler = new Handler();

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a
	 * present key may still yield null.
	 */
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public BitmapCache(Context context) {
		super();
	}

	public void clear() {
		if (cache.size() > 0) {
			cache.clear();
		}
	}

	/**
	 * Empty keys and null bitmaps are ignored.
	 */
	public void put(String key, Bitmap bmp) {
		if (!TextUtils.isEmpty(key) && bmp != null) {
			cache.put(key, new SoftReference<Bitmap>(bmp));
		}
	}

	/**
	 * If key is present but its bitmap was collected, this returns null without trying key2.
	 */
	public Bitmap get2(String key, String key2) {
		Bitmap bmp = null;
		if (cache.containsKey(key)) {
			bmp = cache.get(key).get();
		} else if (cache.containsKey(key2)) {
			bmp = cache.get(key2).get();
		}
		return bmp;
	}

	public void loadImage(ImageView view, String xlargeUrl, String thumUrl,
			LoadCallback callback) {
		if (TextUtils.isEmpty(xlargeUrl) && TextUtils.isEmpty(thumUrl)) {
			return;
		}

		// The xlarge URL wins whenever it is non-empty; the thumbnail URL is used only when xlarge
		// is empty.
		boolean isXlargeLoad = false;
		String cacheKey = xlargeUrl;
		if (!TextUtils.isEmpty(xlargeUrl)) {
			isXlargeLoad = true;
			cacheKey = xlargeUrl;
		} else if (!TextUtils.isEmpty(thumUrl)) {
			isXlargeLoad = false;
			cacheKey = thumUrl;
		} else {
			return;
		}

		if (cache.containsKey(cacheKey)) {
			Bitmap bmp = cache.get(cacheKey).get();
			if (bmp != null) {
				if (callback != null) {
					// The callback always gets thumUrl as its extra argument, whichever key
					// matched.
					callback.onLoaded(view, bmp, thumUrl);
				}

				view.setImageBitmap(bmp);

				return;
			}
		}

		// Blanked so the view does not show an earlier image while the task loads.
		view.setImageBitmap(null);
		new ImageLoadTask(BitmapCache.this, isXlargeLoad, xlargeUrl, thumUrl,
				cacheKey, callback, view).start();
	}

	public Bitmap decodeSampledBitmap(String file) throws IOException {
		File f = new File(file);
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				new FileInputStream(f));

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight and consumes the stream.
		BitmapFactory.decodeStream(bufferedInputStream, null, option);

		bufferedInputStream.close();

		int width = 256;
		int height = 256;
		int shrink = 0;
		// Halves until both sides fit within 256. For example, 1000x600 needs two shifts
		// (250x150), giving an inSampleSize of 4.
		while (option.outWidth >> shrink > width
				|| option.outHeight >> shrink > height) {
			shrink++;
		}

		// The stream is reopened because the bounds pass already read it.
		bufferedInputStream = new BufferedInputStream(
				new FileInputStream(new File(file)));
		option.inSampleSize = (int) Math.pow(2, shrink);
		option.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream, null, option);
		bufferedInputStream.close();
		return bmp;
	}
}
