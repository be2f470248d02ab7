package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * the phone around the installer, shared by the start and the tests:
 * the Butterfly launcher, the storage, the looper with the app's threads, the dialog on screen
 */
final class Phone {
	static final String LAUNCHER = "net.elrivo.butterfly.launcher";
	static final String THEME_DETAIL = "net.elrivo.butterfly.launcher.intent.action.ACTION_VIEW_THEME_DETAIL";

	/** install the Butterfly launcher stand-in with this versionCode; 0 leaves it out */
	static void installLauncher(int versionCode) {
		// Zero means the launcher is not installed at all.
		if(versionCode == 0) {
			return;
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = LAUNCHER;
		pi.versionCode = versionCode;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		ComponentName detail = new ComponentName(LAUNCHER, LAUNCHER + ".ThemeDetailActivity");
		IntentFilter filter = new IntentFilter(THEME_DETAIL);
		// An implicit startActivity matches only filters with CATEGORY_DEFAULT, so without it the
		// theme detail intent resolves to nothing.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addActivityIfNotPresent(detail);
		pm.addIntentFilterForActivity(detail, filter);
	}

	/** the external storage, mounted or not, with this many free blocks of 4 KiB */
	static void storage(boolean mounted, int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		// Total, free and available counts are all set to freeBlocks; 0 makes the storage full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
	}

	/** the intent of the launcher icon */
	static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** start MainActivity with this intent, as the system does */
	static ActivityController<MainActivity> start(Intent intent) {
		// setup runs create, start and resume, and run then lets the splash and the app's threads
		// finish.
		return run(() -> Robolectric.buildActivity(MainActivity.class, intent).setup());
	}

	/**
	 * do what the user does, then let the app run: the looper for 1.4 s (the splash),
	 * the threads it started (not the daemons of the JVM) to their end, and the looper again for what they posted
	 */
	static <T> T run(Supplier<T> action) {
		// Threads alive before the action are never joined, so only threads the app starts are
		// waited for.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		T result = action.get();
		// 1.4 s covers the splash delay; shorter and the first dialog would not be on screen yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		for(Thread thread : Thread.getAllStackTraces().keySet()) {
			if(!before.contains(thread) && !thread.isDaemon()) {
				try {
					// A thread the app starts that never ends blocks the test here.
					thread.join();
				} catch(InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// The joined threads may post results to the main looper, so it is idled once more.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** the dialog on screen, or null */
	static Dialog dialog() {
		// The latest dialog may already be dismissed, so only one still showing counts.
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg != null && dlg.isShowing() ? dlg : null;
	}

	/** the message of the dialog on screen, or null */
	static String message() {
		Dialog dlg = dialog();
		return dlg == null ? null : ((TextView) dlg.findViewById(R.id.message)).getText().toString();
	}

	/** press a button (R.id.okBtn or R.id.cancelBtn) of the dialog on screen */
	static void press(int button) {
		// With no dialog showing, dialog() is null and this throws.
		run(() -> dialog().findViewById(button).performClick());
	}
}
