package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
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

	@Test
	public void installsTheTheme() throws Exception {
		Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Phone.storage(true, 1024);
		Phone.installLauncher(2);

		ActivityController<MainActivity> app = Phone.start(Phone.launcherIntent());

		File thm = new File(mRoot, "themelauncher/themes/DLTO_1304053527855.thm");
		try(ZipInputStream payload = new ZipInputStream(new KeyFilterInputStream(new FileInputStream(thm), "9774d56d682e549c".getBytes()))) {
			assertEquals("theme.xml", payload.getNextEntry().getName());
			assertEquals("<theme name=\"DLTO_1304053527855\"/>\n", new String(payload.readAllBytes()));
		}
		assertTrue(new File(mRoot, "themelauncher/previews/DLTO_1304053527855/preview.png").isFile());
		assertTrue(new File(mRoot, "themelauncher/previews/DLTO_1304053527855/thumbnail.png").isFile());
		assertTrue(new File(mRoot, "themelauncher/.nomedia").exists());
		assertNotNull(shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x010101));
		assertEquals(Phone.THEME_DETAIL, shadowOf(app.get()).getNextStartedActivity().getAction());
		assertTrue(app.get().isFinishing());
	}
}
