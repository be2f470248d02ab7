/*
 * Checks that InstallViewItem shows the text it is given and, for each of its three states, sets
 * the matching text color and state image.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallViewItemTest {

	@Test
	public void showsTheTextAndEachState() {
		Context context = RuntimeEnvironment.getApplication();
		InstallViewItem item = new InstallViewItem(context);
		TextView text = (TextView) item.findViewById(R.id.statetext);
		ImageView image = (ImageView) item.findViewById(R.id.stateimg);

		item.setText("[ELRIVO] DLTO_1304053527855");
		assertEquals("[ELRIVO] DLTO_1304053527855", text.getText().toString());

		// Each row pairs a state with the color resource the text must take and the drawable
		// resource the image must be loaded from.
		int[][] states = {
			{ InstallViewItem.STATE_STANDBY, R.color.standby, R.drawable.standby },
			{ InstallViewItem.STATE_INSTALL, R.color.install, R.drawable.install },
			{ InstallViewItem.STATE_COMPLETE, R.color.complete, R.drawable.complete } };
		for(int[] state : states) {
			item.setMode(state[0]);
			assertEquals(context.getResources().getColor(state[1]), text.getCurrentTextColor());
			// Robolectric's shadow records the resource id a drawable was created from, so the
			// image is checked by that id rather than by its pixels.
			assertEquals(state[2], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
