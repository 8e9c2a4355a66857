/** Stand-in for the maker's utility library (not served by any registry): picking an image and opening the dialer. */
package com.veldedor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FunctionUtils {

	public static void chooseImageFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the camera writing a new file name_time.jpg in the app's external pictures dir; returns its path. */
	public static String chooseImageFromCamera(Activity activity, int requestCode, String name) {
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				name + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/** The chosen image's file path, or null when cancelled or unknown. */
	public static String onActivityResultForChooseImageFromGallery(Context context, int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static void jump2PhoneView(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
