/*
 * Checks how StateChangeReceiver answers a THEME_DELETE broadcast and a PACKAGE_REPLACED: when the
 * package named is this installer's own, MainActivity is enabled again; for any other package, the
 * background processes of this installer's package are killed.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateChangeReceiverTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final PackageManager mPm = mContext.getPackageManager();
	private final ComponentName mMain = new ComponentName(mContext, MainActivity.class);

	private Intent themeDelete(String packageName) {
		// THEME_DELETE names its package in the extra packageName, unlike PACKAGE_REPLACED, which
		// carries it in the data URI.
		return new Intent("net.elrivo.action.THEME_DELETE").putExtra("packageName", packageName);
	}

	/** the system hands PACKAGE_REPLACED, which carries its package in the data, straight to the receiver */
	private void packageReplaced(String packageName) {
		Phone.run(() -> {
			new StateChangeReceiver().onReceive(mContext, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", packageName, null)));
			return null;
		});
	}

	private void broadcast(Intent intent) {
		Phone.run(() -> {
			// Sent through the context, so the receiver must be registered for this action to get
			// it.
			mContext.sendBroadcast(intent);
			return null;
		});
	}

	private void disableMain() {
		// DONT_KILL_APP keeps the test's process alive while the activity is turned off.
		mPm.setComponentEnabledSetting(mMain, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private String killed() {
		// Robolectric's ActivityManager shadow records the package last passed to
		// killBackgroundProcesses.
		return shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}

	@Test
	public void themeDeletedEnablesTheInstallerAgain() {
		disableMain();
		broadcast(themeDelete(mContext.getPackageName()));
		// The receiver must set the explicit ENABLED state; leaving the component in its DEFAULT
		// state would fail this check.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mPm.getComponentEnabledSetting(mMain));
	}

	@Test
	public void otherThemeDeletedKillsTheBackgroundProcesses() {
		broadcast(themeDelete("net.elrivo.themeinstaller.OTHER"));
		assertEquals(mContext.getPackageName(), killed());
	}

	@Test
	public void thisPackageReplacedEnablesTheInstallerAgain() {
		disableMain();
		packageReplaced(mContext.getPackageName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mPm.getComponentEnabledSetting(mMain));
	}

	@Test
	public void otherPackageReplacedKillsTheBackgroundProcesses() {
		packageReplaced("net.elrivo.themeinstaller.OTHER");
		assertEquals(mContext.getPackageName(), killed());
	}
}
