/**
 * Stand-in for the maker's update helper (not served by any registry): downloads an APK on a worker thread,
 * shows the progress in a notification built on the given layout, then hands the file to the installer.
 */
package com.veldedor.functions.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateController {

	private static final UpdateController INSTANCE = new UpdateController();
	private static final int NOTIFICATION_ID = 0x7570;
	private int mLayoutId, mRootId, mIconId, mTextId, mProgressId, mIconRes;
	private Context mContext;

	public static UpdateController getInstance() {
		return INSTANCE;
	}

	public void setNotificationView(int layoutId, int rootId, int iconId, int textId, int progressId) {
		mLayoutId = layoutId;
		mRootId = rootId;
		mIconId = iconId;
		mTextId = textId;
		mProgressId = progressId;
	}

	public void init(Context context, int iconRes) {
		mContext = context.getApplicationContext();
		mIconRes = iconRes;
	}

	public void beginDownLoad(final String url) {
		final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("update", "更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, "update");
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(mIconRes).setOngoing(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				download(url, manager, builder);
			}
		}).start();
	}

	private void download(String url, NotificationManager manager, Notification.Builder builder) {
		File dir = mContext.getExternalFilesDir(null);
		File file = new File(dir != null ? dir : mContext.getFilesDir(), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count, shown = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				if (progress != shown) {
					shown = progress;
					show(manager, builder, "正在下载 " + progress + "%", progress, null);
				}
			}
			out.close();
			in.close();
		} catch (Exception e) {
			builder.setOngoing(false);
			show(manager, builder, "下载失败", 0, null);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setOngoing(false);
		show(manager, builder, "下载完成，点击安装", 100,
				PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		mContext.startActivity(intent);
	}

	private void show(NotificationManager manager, Notification.Builder builder, String text, int progress,
			PendingIntent install) {
		RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutId);
		views.setImageViewResource(mIconId, mIconRes);
		views.setTextViewText(mTextId, text);
		views.setProgressBar(mProgressId, 100, progress, false);
		if (install != null) {
			views.setOnClickPendingIntent(mRootId, install);
		}
		builder.setContent(views);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
