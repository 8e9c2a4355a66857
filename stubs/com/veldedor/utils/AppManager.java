/** Stand-in for the maker's activity stack (not served by any registry): the app's live activities, oldest first. */
package com.veldedor.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {

	private static final AppManager INSTANCE = new AppManager();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return INSTANCE;
	}

	/** Drops activities that are finishing or destroyed. */
	private void prune() {
		for (Iterator<Activity> it = mActivities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (activity.isFinishing() || activity.isDestroyed()) {
				it.remove();
			}
		}
	}

	public void addActivity(Activity activity) {
		prune();
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void killActivity(Activity activity) {
		mActivities.remove(activity);
		activity.finish();
	}

	public void killActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity.getClass() == cls) {
				killActivity(activity);
			}
		}
	}

	/** Finishes the most recently added activity that is still alive. */
	public void killTopActivity() {
		prune();
		if (!mActivities.isEmpty()) {
			killActivity(mActivities.get(mActivities.size() - 1));
		}
	}

	public void AppExit(Context context) {
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}
}
