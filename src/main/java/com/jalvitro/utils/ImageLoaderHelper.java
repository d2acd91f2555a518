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

import com.jalvitro.utils.CachePathResolver;
import com.jalvitro.utils.Md5NameGenerator;

/**
 * init must run before any display method, since imageLoader stays null until then.
 */
public class ImageLoaderHelper {
	private final FileDownloader fileLoader = new FileDownloader();
	private final Context context;
	private ImageLoader imageLoader;
	public interface BitmapLoadedListener {
		public void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * Both option sets are the same except for the placeholder drawable.
	 */
	private final DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
	.Q(R.drawable.default_bg)
	.M(R.drawable.default_bg)
	.O(R.drawable.default_bg)
	.w(true)
	.B(true)
	.displayer(new com.nostra13.universalimageloader.core.display.b_2(100)).build();

	private final DisplayImageOptions largeOptions = new DisplayImageOptions.Builder()
	.Q(R.drawable.default_bg_big)
	.M(R.drawable.default_bg_big)
	.O(R.drawable.default_bg_big)
	.w(true)
	.B(true)
	.displayer(new com.nostra13.universalimageloader.core.display.b_2(100)).build();

	public ImageLoaderHelper(Context context) {
		this.context = context;
	}
	
	public void init() {
		// Byte limits: 2*1024*1024 = 2,097,152 and 50*1024*1024 = 52,428,800. Timeouts are 5,000
		// ms to connect and 30,000 ms to read. LIFO serves the most recent request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.Q(3)
		.R(3)
		.v().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.g_2(2*1024*1024))
		.L(2*1024*1024)
		.A(50 * 1024 * 1024)
		.z(new Md5NameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
		.S()
		.build();
		//完成配置
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
	
	/**
	 * 显示缩略图
	 */
	public void displayThumbnail(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		imageLoader.displayImage("file://" + url, imageView, smallOptions,new w2.a_2() {
			
			@Override
			public void a(String imageUri, View view) {
			}

			@Override
			public void c(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void b(String imageUri, View view,
					Bitmap loadedImage) {
				// Only the callback that receives the bitmap acts: it tags the view "show" and
				// passes the bitmap on. The listener may be null.
				imageView.setTag("show");
				if (listener != null) {
					listener.onBitmapLoaded(loadedImage);					
				}
			}

			@Override
			public void d(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * 显示大图
	 */
	public void displayBigImage(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		// The placeholder is set at once so an earlier image does not stay visible during the
		// download.
		imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
		        R.drawable.default_bg_big, context.getTheme()));
		fileLoader.loadImage(url, CachePathResolver.resolve(context,"bimage"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, largeOptions, new w2.a_2() {
					@Override
					public void a(String imageUri, View view) {
					}

					@Override
					public void c(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void b(String imageUri, View view,
							final Bitmap loadedImage) {
						// Tagging and the listener call are posted to the view's thread.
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
					public void d(String imageUri, View view) {
					}
				});
			}
		});
	}
	
	/**
	 * 下载原图
	 */
	public void displayOriginalImage(String url,final ImageView imageView,final BitmapLoadedListener listener) {
		fileLoader.downloadOriginal(url, CachePathResolver.resolve(context,"oimage"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, smallOptions, new w2.a_2() {
					@Override
					public void a(String imageUri, View view) {
					}

					@Override
					public void c(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void b(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setTag("show");
						if (listener != null) {
							listener.onBitmapLoaded(loadedImage);					
						}
					}

					@Override
					public void d(String imageUri, View view) {
					}
				});
			}
		});
	}
	
	/**
	 * 下載圖片
	 */
	public void displayImage(String url, final ImageView imageView) {
		
		imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
		        R.drawable.default_bg_big, context.getTheme()));
		fileLoader.loadImage(url, CachePathResolver.resolve(context,"image"), new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String path) {
				imageLoader.displayImage("file://"+path, imageView, smallOptions, new w2.a_2() {
					@Override
					public void a(String imageUri, View view) {
					}

					@Override
					public void c(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void b(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void d(String imageUri, View view) {
					}
				});
			}
		});
	}
}
