/*
 * Drives MainActivity through Phone from each starting point, the launcher icon or the installer's
 * own notification, and checks the dialog each answer leads to, the intents started, the files
 * left on external storage and the notification. Each test sets the launcher's versionCode and the
 * free storage before the start: a versionCode of 2 passes the launcher check, 1 asks for an
 * update and 0 leaves the launcher out. The licence checker on the test classpath refuses every
 * check, so the tests that pass through the licence request end in refusal or cancellation.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final File mRoot = Environment.getExternalStorageDirectory();
	/**
	 * The theme file the installer writes; the tests where installation fails check that it is
	 * absent afterwards.
	 */
	private final File mThm = new File(mRoot, "themelauncher/themes/DLTO_1304053527855.thm");

	/** launch from the icon on a phone with mounted storage and the launcher of this versionCode */
	private ActivityController<MainActivity> launch(int launcherVersion, int freeBlocks) {
		Phone.storage(true, freeBlocks);
		Phone.installLauncher(launcherVersion);
		return Phone.start(Phone.launcherIntent());
	}

	private String string(int id) {
		return mContext.getString(id);
	}

	private Intent nextStarted(ActivityController<MainActivity> app) {
		return shadowOf(app.get()).getNextStartedActivity();
	}

	@Test
	public void installsTheTheme() throws Exception {
		// The theme file is encoded with the bytes of this ANDROID_ID as its key, so the test sets
		// it before the launch and decodes with the same string.
		Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ActivityController<MainActivity> app = launch(2, 1024);

		try(ZipInputStream payload = new ZipInputStream(new KeyFilterInputStream(new FileInputStream(mThm), "9774d56d682e549c".getBytes()))) {
			assertEquals("theme.xml", payload.getNextEntry().getName());
			assertEquals("<theme name=\"DLTO_1304053527855\"/>\n", new String(payload.readAllBytes()));
		}
		assertTrue(new File(mRoot, "themelauncher/previews/DLTO_1304053527855/preview.png").isFile());
		assertTrue(new File(mRoot, "themelauncher/previews/DLTO_1304053527855/thumbnail.png").isFile());
		assertTrue(new File(mRoot, "themelauncher/.nomedia").exists());
		assertNotNull(notification());
		assertEquals(Phone.THEME_DETAIL, nextStarted(app).getAction());
		assertTrue(app.get().isFinishing());
	}

	private Notification notification() {
		// The installer's notification is looked up under this id; null means that none was
		// posted.
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x010101);
	}

	/** the launcher missing, as far as the licence request: OK to the Market, back in the app with the launcher installed */
	private ActivityController<MainActivity> licenceRequest() {
		ActivityController<MainActivity> app = launch(0, 1024);
		assertEquals(string(R.string.msg_install_themeshop), Phone.message());
		Phone.press(R.id.okBtn);
		Intent market = nextStarted(app);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=net.elrivo.butterfly.launcher", market.getDataString());

		// Installing the launcher and then pausing and resuming plays the user coming back from
		// the Market.
		Phone.installLauncher(2);
		Phone.run(() -> app.pause().resume());
		assertEquals(string(R.string.msg_check_tstore_request), Phone.message());
		return app;
	}

	@Test
	public void launcherMissingOpensTheMarketThenAsksForTheLicence() {
		licenceRequest();
	}

	@Test
	public void launcherStillMissingOnReturnCancels() {
		// OK opens the Market, but the launcher is still absent when the app resumes, so the
		// cancel message follows.
		ActivityController<MainActivity> app = launch(0, 1024);
		Phone.press(R.id.okBtn);
		Phone.run(() -> app.pause().resume());
		assertEquals(string(R.string.msg_cancel_themeshop), Phone.message());
	}

	@Test
	public void launcherMissingCancelFinishes() {
		ActivityController<MainActivity> app = launch(0, 1024);
		Phone.press(R.id.cancelBtn);
		assertEquals(string(R.string.msg_cancel_themeshop), Phone.message());
		Phone.press(R.id.okBtn);
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void launcherTooOldAsksForTheUpdate() {
		// A versionCode of 1 is below what the installer accepts, while 2 passes in the other
		// tests.
		ActivityController<MainActivity> app = launch(1, 1024);
		assertEquals(string(R.string.msg_update_launcher), Phone.message());
		Phone.press(R.id.okBtn);
		assertEquals("market://details?id=net.elrivo.butterfly.launcher", nextStarted(app).getDataString());
	}

	@Test
	public void licenceCheckIsRefused() {
		ActivityController<MainActivity> app = licenceRequest();
		// OK starts the licence check, which the checker on the test classpath refuses at once.
		Phone.press(R.id.okBtn);
		assertEquals(string(R.string.msg_check_tstore_error), Phone.message());
		Phone.press(R.id.okBtn);
		assertTrue(app.get().isFinishing());
		// A refused check must not write the theme.
		assertFalse(mThm.exists());
	}

	@Test
	public void licenceCheckCancelled() {
		ActivityController<MainActivity> app = licenceRequest();
		Phone.press(R.id.cancelBtn);
		assertEquals(string(R.string.msg_check_tstore_cancel), Phone.message());
		// the request is made once: a later return to the app leaves the answer on screen
		Phone.run(() -> app.pause().resume());
		assertEquals(string(R.string.msg_check_tstore_cancel), Phone.message());
	}

	@Test
	public void copyErrorWhenTheStorageIsNotMounted() {
		// MEDIA_REMOVED plays storage that is not mounted; the launcher is present, so the copy
		// step is what fails.
		Phone.storage(false, 1024);
		Phone.installLauncher(2);
		ActivityController<MainActivity> app = Phone.start(Phone.launcherIntent());
		assertEquals(string(R.string.msg_copy_error_sdmount), Phone.message());
		Phone.press(R.id.okBtn);
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void copyErrorWhenTheStorageIsFullLeavesNoTheme() throws Exception {
		// An empty theme file placed beforehand must be removed when the copy fails for lack of
		// space.
		mThm.getParentFile().mkdirs();
		mThm.createNewFile();
		// Zero free blocks leaves no room for the theme.
		launch(2, 0);
		assertEquals(string(R.string.msg_copy_error_isfull), Phone.message());
		assertFalse(mThm.exists());
		assertNull(notification());
	}

	/** install the theme, then touch its notification */
	private ActivityController<MainActivity> uninstall(boolean launcherKept) {
		launch(2, 1024);
		// Touching the notification is played by starting the intent saved in its PendingIntent.
		Intent touched = shadowOf(notification().contentIntent).getSavedIntent();
		if(!launcherKept) {
			// Removing the launcher between install and touch tests the notification path without
			// it.
			shadowOf(mContext.getPackageManager()).removePackage(Phone.LAUNCHER);
		}
		return Phone.start(touched);
	}

	@Test
	public void notificationUninstallsTheInstaller() {
		ActivityController<MainActivity> app = uninstall(true);
		assertEquals(string(R.string.msg_ending), Phone.message());
		Phone.press(R.id.okBtn);
		// OK asks the system to uninstall the installer's own package.
		Intent delete = nextStarted(app);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + mContext.getPackageName(), delete.getDataString());
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void notificationUninstallCancelled() {
		uninstall(true);
		Phone.press(R.id.cancelBtn);
		assertEquals(string(R.string.msg_uninstall_cancel), Phone.message());
	}

	@Test
	public void notificationWithoutTheLauncherOffersIt() {
		uninstall(false);
		// Without the launcher, the notification leads back to the offer to install it, not to the
		// uninstall question.
		assertEquals(string(R.string.msg_install_themeshop), Phone.message());
	}
}
