/*
 * Sets up the global ImageLoader and builds display options for callers. initImageLoader must run
 * before any image is shown. Both options methods start from one builder that caches in memory and
 * on disk, and it adds a rounding displayer only for a positive corner radius.
 */
package cn.prilatec.kuaixiuuser.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Universal Image Loader set-up and the display options used by ImageDisplayer.
 */
public class ImageLoaderConfig {

	/** cacheDir is a relative folder for the disk cache (external storage, else the app cache). */
	public static void initImageLoader(Context context, String cacheDir) {
		// Only the disk cache is changed here and everything else keeps the library defaults;
		// UnlimitedDiskCache has no size limit, so the folder keeps growing until it is cleared.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, cacheDir)))
				.build();
		// The configuration goes into the singleton loader, so it applies to every later display
		// call in the app.
		ImageLoader.getInstance().init(config);
	}

	/** Memory and disk cached; corners rounded by corner pixels when corner > 0. */
	public static DisplayImageOptions options(ImageScaleType scaleType, int corner) {
		return builder(scaleType, corner).build();
	}

	/** As options(scaleType, corner), with holdPlaceImage while loading and errorImage for an empty URI or failure. */
	public static DisplayImageOptions options(ImageScaleType scaleType, int corner,
			int holdPlaceImage, int errorImage) {
		return builder(scaleType, corner).showImageOnLoading(holdPlaceImage)
				.showImageForEmptyUri(errorImage).showImageOnFail(errorImage).build();
	}

	private static DisplayImageOptions.Builder builder(ImageScaleType scaleType, int corner) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(scaleType);
		// A corner of 0 or less keeps the default displayer and images draw square; a corner of 8
		// draws them with 8 px rounded corners.
		if (corner > 0) {
			builder.displayer(new RoundedBitmapDisplayer(corner));
		}
		return builder;
	}
}
