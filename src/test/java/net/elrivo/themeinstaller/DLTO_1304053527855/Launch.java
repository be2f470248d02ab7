/*
 * Runs the installer end to end as a user would, pressing OK on every dialog, or Cancel wherever a
 * dialog shows it, then prints the dialogs met, the activities started and the files written to
 * external storage.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * the start: a phone with the launcher icon of the installer, touched by a user who answers every dialog.
 * mvn -B test -Dtest=Launch [-Dlauncher.version=N (default 2, 0 = not installed)] [-Dpress=cancel]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws IOException {
		final boolean cancel = "cancel".equals(System.getProperty("press"));
		// Mounted storage with 1024 free blocks of 4 KiB, 4 MiB in all.
		Phone.storage(true, 1024);
		Phone.installLauncher(Integer.getInteger("launcher.version", 2));

		ActivityController<MainActivity> app = Phone.start(Phone.launcherIntent());
		for(Dialog dlg; !app.get().isFinishing() && (dlg = Phone.dialog()) != null; ) {
			// Cancel is pressed only when the dialog shows that button, so a dialog with a single
			// button still gets OK under -Dpress=cancel.
			boolean pressCancel = cancel && dlg.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE;
			System.out.println("dialog: " + Phone.message() + " [" + (pressCancel ? "Cancel" : "OK") + "]");
			Phone.press(pressCancel ? R.id.cancelBtn : R.id.okBtn);
		}

		// Takes the started intents one by one until none is left, so each is printed once.
		for(Intent it; (it = shadowOf(app.get()).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + it.getAction() + (it.getData() != null ? " " + it.getDataString() : ""));
		}
		// Lists every regular file under external storage, with its path relative to that root.
		Path root = Environment.getExternalStorageDirectory().toPath();
		try(Stream<Path> files = Files.walk(root)) {
			files.filter(Files::isRegularFile).forEach(f -> System.out.println(
					"wrote: " + root.relativize(f) + " (" + f.toFile().length() + " bytes)"));
		}
		System.out.println(app.get().isFinishing() ? "the installer has finished" : "the installer waits");
	}
}
