/*
 * Sets up process-wide services when the app starts and keeps a static handle to the application
 * as a Context. onCreate stores the instance first, then turns logging on only for debuggable
 * builds, installs a crash callback, configures the shared image loader, enables analytics
 * collection and initializes mobile ads. The crash callback reads and writes one timestamp in
 * private shared preferences. A crash while a saved project exists then reopens the editor, unless
 * the previous recorded crash was no more than seven seconds earlier.
 */
package com.solsavex.addtext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import unnamed.CrashHandler;
import unnamed.Logger;
import unnamed.ProjectStateStore;

public class AddTextApplication extends MultiDexApplication {

	/**
	 * Set in onCreate, so getInstance returns null if called before the application object has run
	 * onCreate.
	 */
	private static AddTextApplication instance;

	public static Context getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored before the other setup steps so that getInstance already returns this application
		// while they run.
		instance = this;

		// FLAG_DEBUGGABLE is one bit of flags, and a nonzero AND means the build is debuggable, so
		// logging is on only for debug builds.
		Logger.setEnabled((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));
		initCrashHandler();
		initImageLoader();

		FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
	}

	private void initCrashHandler() {

		CrashHandler.CrashCallback callback = new CrashHandler.CrashCallback() {

			@Override
			public boolean canHandle() {

				// Restart is offered only when a saved project state exists and more than 7000 ms
				// have passed since the stored crash time. With no stored time the default 0 makes
				// the gap the whole current epoch time, so a first crash qualifies. A second crash
				// 3000 ms after the restart gives 3000, which is not above 7000, so the callback
				// returns false.
				boolean canRestart = false;
				if (ProjectStateStore.stateFileExists()) {
					SharedPreferences prefs = getSharedPreferences("crashRestoreTime", Context.MODE_PRIVATE);
					long lastCrashTime = prefs.getLong("crashTimeMs", 0);

					long timePassedSinceLastCrash = System.currentTimeMillis() - lastCrashTime;
					Logger.debug("asdf", "timePassedSinceLastCrash=" + timePassedSinceLastCrash);
					if (timePassedSinceLastCrash > 7000) {
						canRestart = true;
					}
				}

				return canRestart;
			}

			@Override
			public void handleException(Throwable exception) {

				Intent intent = new Intent(getApplicationContext(), EditorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// tell the editor to restore the saved project after the crash
				intent.putExtra("loadFromProject", true);
				intent.putExtra("loadFromProjectAfterCrash", true);

				SharedPreferences prefs = getSharedPreferences("crashRestoreTime", Context.MODE_PRIVATE);
				// commit writes synchronously, so the timestamp is stored before System.exit below
				// ends the process, and the next canHandle can read it.
				prefs.edit().putLong("crashTimeMs", System.currentTimeMillis()).commit();

				// schedule the editor to reopen right away, then end this process
				PendingIntent pendingIntent = PendingIntent.getActivity(
																				getApplicationContext(),
																				192837,
																				intent,
																				PendingIntent.FLAG_ONE_SHOT);
				AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// A trigger time of 0 on the elapsed-realtime clock is already past, so the alarm
				// fires at once and starts the editor in a new task after this process ends.
				// FLAG_ONE_SHOT lets the pending intent be used only once.
				alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, pendingIntent);
				// Ends the process with status 2 right after the restart is scheduled.
				System.exit(2);
			}
		};
		CrashHandler.register(this, HomeActivity.class, "contact@app.example", callback);
	}

	private void initImageLoader() {
		// By default images are cached in memory but not on disk, oriented by their EXIF data, and
		// the target view is cleared before each load.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		// The disk cache size is 50 * 1024 * 1024 = 52,428,800 bytes. LIFO processing loads the
		// most recently requested image first.
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(3)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(displayOptions)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(configBuilder.build());
	}
}
