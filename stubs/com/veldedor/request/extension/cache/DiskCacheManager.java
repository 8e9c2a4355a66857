/**
 * Stand-in for the maker's request library (not served by any registry): serialized values stored one file per
 * key under the app's files dir, shared by every instance.
 */
package com.veldedor.request.extension.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldedor.request.extension.interfaces.OnCacheDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DiskCacheManager<T> {

	private final File mDir;

	public DiskCacheManager(Context context) {
		mDir = new File(context.getFilesDir(), "disk_cache");
		mDir.mkdirs();
	}

	/** Returns the stored value, or null when there is none. */
	public Object getDataFromDiskCache(String key) {
		synchronized (DiskCacheManager.class) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(mDir, key)))) {
				return in.readObject();
			} catch (Exception e) {
				return null;
			}
		}
	}

	public void putDataToDiskCache(String key, Serializable value) {
		synchronized (DiskCacheManager.class) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, key)))) {
				out.writeObject(value);
			} catch (Exception e) {
				new File(mDir, key).delete();
			}
		}
	}

	/** Reads on a worker thread and hands the value (or null) to the listener on the main thread. */
	public void getDataFromDiskCacheAsync(final String key, final OnCacheDataListener<T> listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				final T data = (T) getDataFromDiskCache(key);
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						listener.onDataLoaded(data);
					}
				});
			}
		}).start();
	}

	public void removeData(String key) {
		synchronized (DiskCacheManager.class) {
			new File(mDir, key).delete();
		}
	}
}
