/*
 * Reads the first frame and the duration of a video on a new background thread and hands them to
 * the callback on that thread. All calls share one MediaMetadataRetriever, so setting the source
 * and both reads sit in one synchronized block. That keeps concurrent loads from mixing sources.
 */
package com.jalvitro.videoplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jalvitro.network.NetworkUtils;

import java.util.Hashtable;

public class VideoThumbnailLoader {

	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	Context context;

	public VideoThumbnailLoader(Context context) {
		this.context = context;
	}

	public interface ThumbnailCallback {
		public void onThumbnailLoaded(Bitmap bitmap, int duration);
	}

	private Bitmap extractFrame() {
		try {
			return retriever.getFrameAtTime(0,
					MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (Exception e) {
			return null;
		}
	}

	private int extractDuration() {
		try {
			int time = Integer
					.parseInt(retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			return time;
		} catch (Exception e) {
			return 0;
		}
	}

	public void loadThumbnail(final String url,
			final ThumbnailCallback callback) {
		// A null or empty url, or no network connection, returns without calling back.
		if (url == null || url.equals("")
				|| !NetworkUtils.isNetworkConnected(context)) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					Bitmap bitmap;
					int duration;
					synchronized (retriever) {
						// http and https urls use the header-map overload with an empty map;
						// anything else is taken as a local path.
						if (url.startsWith("http://") || url.startsWith("https://"))
							retriever.setDataSource(url, new Hashtable<String, String>());
						else
							retriever.setDataSource(url);
						bitmap = extractFrame();
						duration = extractDuration();
					}
					if (callback != null) {
						callback.onThumbnailLoaded(bitmap, duration);
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}
}
