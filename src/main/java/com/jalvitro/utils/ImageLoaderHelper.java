package com.jalvitro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.jalvitro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import constants.StorageUtil;

public class ImageLoaderHelper {
	private final FileDownloader fileLoader = new FileDownloader();
	private final Context context;
	/**
	 * Null until init() runs.
	 */
	private ImageLoader imageLoader;
	public interface BitmapLoadedListener {
		public void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * Uses default_bg while loading and on failure, caches in memory and on disk, and fades the
	 * image in over 100 ms.
	 */
	private final DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_bg)
	.showImageForEmptyUri(R.drawable.default_bg)
	.showImageOnFail(R.drawable.default_bg)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(100)).build();

	private final DisplayImageOptions largeOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_bg_big)
	.showImageForEmptyUri(R.drawable.default_bg_big)
	.showImageOnFail(R.drawable.default_bg_big)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(100)).build();

	public ImageLoaderHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Sets three loader threads and LIFO order, so the newest request is served first. It also
	 * sets a 2 MB LRU memory cache, a 50 MB disk cache with MD5-named files, and 5 s connect and
	 * 30 s read timeouts. ImageLoader.getInstance() is process-wide, so this configures every user
	 * of the loader.
	 */
	public void init() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3)
		.threadPriority(3)
		.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2*1024*1024))
		.memoryCacheSize(2*1024*1024)
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
		.writeDebugLogs()
		.build();
		//完成配置
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
	
	/**
	 * 显示缩略图
	 */
	public void displayThumbnail(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		imageLoader.displayImage("file://" + url, imageView, smallOptions,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				imageView.setTag("show");
				if (listener != null) {
					listener.onBitmapLoaded(loadedImage);					
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * 显示大图
	 */
	public void displayBigImage(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		// Shows the large placeholder at once, downloads into the "bimage" directory, and then
		// decodes with largeOptions.
		imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
		        R.drawable.default_bg_big, context.getTheme()));
		fileLoader.loadImage(url, StorageUtil.getDirectory(context,"bimage"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, largeOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						// The tag and listener call are posted to the view's message queue, so the
						// listener runs on the UI thread.
						imageView.post(new Runnable() {
							
							@Override
							public void run() {
								imageView.setTag("show");
								if (listener != null) {
									listener.onBitmapLoaded(loadedImage);					
								}
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		});
	}
	
	/**
	 * 下载原图
	 */
	public void displayOriginalImage(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		// Downloads the original into the "oimage" directory. Unlike displayBigImage, it sets no
		// placeholder up front and uses smallOptions.
		fileLoader.downloadOriginal(url, StorageUtil.getDirectory(context,"oimage"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, smallOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setTag("show");
						if (listener != null) {
							listener.onBitmapLoaded(loadedImage);					
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		});
	}
	
	/**
	 * 下載圖片
	 */
	public void displayImage(String url, final ImageView imageView) {
		
		// Files land in the "image" directory, which ImageCompressor.saveBitmap treats as cached
		// and writes at full quality. No listener is notified when the image finishes loading.
		imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
		        R.drawable.default_bg_big, context.getTheme()));
		fileLoader.loadImage(url, StorageUtil.getDirectory(context,"image"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, smallOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		});
	}
}
