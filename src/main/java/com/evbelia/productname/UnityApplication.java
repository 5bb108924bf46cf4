/*
 * Configures the global ImageLoader singleton once when the process starts, so views such as
 * ClothDetailView can call displayImage.
 */
package com.evbelia.productname;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class UnityApplication extends Application {

	private static long max_mem;
	File cacheDir;


	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
	}
	
	public void initImageLoader() {
		cacheDir = new File(getFilesDir().getAbsolutePath()+File.separator+"images");
		
		// max_mem holds the maximum heap in kilobytes. One eighth of it sizes LruMemoryCache: a
		// 256 MB heap gives 262144, then 32768.
		max_mem =  Runtime.getRuntime().maxMemory()/1024;

		ImageLoaderConfiguration config;

		// Sets three worker threads just below normal priority, first-in-first-out task order, one
		// cached size per image in memory, and a disk cache in the images folder under the app
		// files directory.
		config = new ImageLoaderConfiguration.Builder(this)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.diskCacheFileCount(100)
	    .denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache((int) max_mem/8))
		.diskCache(new UnlimitedDiskCache(cacheDir))
		.diskCacheSize(50 * 1024 * 1024)
		.memoryCacheExtraOptions(480, 200)
		.writeDebugLogs()
		.build();
		// This must run before any displayImage call. Application.onCreate runs before any
		// activity is created.
		ImageLoader.getInstance().init(config);
	}
}
