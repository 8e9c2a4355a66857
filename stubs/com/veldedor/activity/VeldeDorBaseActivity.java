/** Stand-in for the maker's base activity (not served by any registry): an Activity with openActivity helpers. */
package com.veldedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VeldeDorBaseActivity extends Activity {

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
