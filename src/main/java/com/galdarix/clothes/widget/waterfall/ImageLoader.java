/*
 * Loads pictures for the waterfall list into ImageViews through one process-wide instance. It
 * checks an in-memory LRU cache on the calling thread. On a miss, one of three pool threads
 * decodes from a URL or a file path, downsampled by powers of two toward the requested width.
 * Results go into the cache keyed by the path or URL alone, so a later request at a different
 * width gets the first decode. Each result is then posted to the main thread, where the view's tag
 * decides whether it still wants that picture.
 */
package com.galdarix.clothes.widget.waterfall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 瀑布流图片加载：网络图片或本地图片在后台线程解码（按列宽缩小），内存缓存，主线程显示
 */
public class ImageLoader {

	private static ImageLoader imageLoader;

	private LruCache<String, Bitmap> memoryCache;

	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// 最多用八分之一的可用内存缓存图片
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// Both the limit and sizeOf are in bytes. For example, a 256 MB heap limit gives a 32 MB
		// cache, and a 1000×1000 ARGB_8888 bitmap counts 4,000,000 bytes of it.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	/**
	 * 显示图片
	 * @param url 网络地址（flag为true）或本地文件路径
	 * @param flag true 网络图片，false 本地图片
	 * @param reqWidth 显示宽度，图片按它缩小
	 */
	public void loadImage(final String url, final boolean flag, final int reqWidth, final ImageView imageView) {
		// The tag must be set before any background work starts, because the posted result
		// compares against it. A view reused for another URL then ignores the older result.
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		// Setting null on a miss clears the picture a reused view still shows, until the new one
		// arrives.
		imageView.setImageBitmap(bitmap);
		if (bitmap != null || url == null) {
			return;
		}
		pool.execute(new Runnable() {

			@Override
			public void run() {
				// This runs on a pool thread, so disk and network reads stay off the main thread.
				final Bitmap bmp = flag ? downloadBitmap(url, reqWidth) : decodeFile(url, reqWidth);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 控件已换成别的图片时不再设置
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeFile(String path, int reqWidth) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's size. The stream it consumes is then
			// reopened for the real decode.
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options.outWidth, reqWidth);
			options.inJustDecodeBounds = false;
			in = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap downloadBitmap(String url, int reqWidth) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			// The whole body is buffered because the bytes are decoded twice: once for the size,
			// once for the picture. Connect and read waits are limited to 10 and 20 seconds.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options.outWidth, reqWidth);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The sample size halves the width only while the result still reaches reqWidth. A width of
	 * 2000 with reqWidth 540 gives 2 (2000/4 = 500 is too small). A width of 500 gives 1, and a
	 * reqWidth of 0 or less gives 1.
	 */
	private int sampleSize(int width, int reqWidth) {
		int inSampleSize = 1;
		while (reqWidth > 0 && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
