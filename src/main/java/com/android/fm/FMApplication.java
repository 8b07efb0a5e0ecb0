/*
 * Application of the radio: keeps the single instance and the activity that is resumed now, so a
 * broadcast receiver can reach the open FmActivity.
 */
package com.android.fm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class FMApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static FMApplication instance;
	private Activity currentActivity;

	public static FMApplication getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
