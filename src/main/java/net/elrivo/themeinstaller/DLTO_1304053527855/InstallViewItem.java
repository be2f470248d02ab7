/*
 * A horizontal row showing one theme installation step: a status text and an icon inflated from
 * the installviewitem layout. Callers set the message with setText and switch the colour and icon
 * with setMode, passing one of the three state constants.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * show the installation status of the theme(download, unzip, install) for the progress dialog
 */
public class InstallViewItem extends LinearLayout {
	/**
	 * Mode values accepted by setMode; each selects a matching colour and drawable resource.
	 */
	public static final int STATE_STANDBY = 0;
	public static final int STATE_INSTALL = 1;
	public static final int STATE_COMPLETE = 2;
	
	private static final String TAG = "ELRIVO_ThemeInstaller";
	
	/** constructor */
	public InstallViewItem(Context context) {
		// Delegates with null attributes so both constructors inflate the same layout.
		this(context, null);
	}
	
	/** constructor */
	public InstallViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated children to this view, so findViewById below finds statetext and
		// stateimg.
		inflater.inflate(R.layout.installviewitem, this, true);
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}

	/**
	 * set the message of installation status
	 */
	public void setText(String msg) {
		TextView view = (TextView) findViewById(R.id.statetext);
		
		// Does nothing if the layout lacks statetext.
		if(view != null) {
			view.setText(msg);
		}
	}

	/**
	 * set the mode of installation status
	 */
	public void setMode(int mode) {
		TextView textView = (TextView) findViewById(R.id.statetext);
		ImageView imageView = (ImageView) findViewById(R.id.stateimg);
		
		if(textView != null && imageView != null) {
			switch(mode) {
				case STATE_STANDBY:
					textView.setTextColor(getResources().getColor(R.color.standby));
					imageView.setImageResource(R.drawable.standby);
					break;
				case STATE_INSTALL:
					textView.setTextColor(getResources().getColor(R.color.install));
					imageView.setImageResource(R.drawable.install);
					break;
				case STATE_COMPLETE:
					textView.setTextColor(getResources().getColor(R.color.complete));
					imageView.setImageResource(R.drawable.complete);
					break;
				// Any other mode leaves the text colour and icon unchanged.
				default:
					break;
			}
		} else {
			Log.e(TAG, "InstallViewItem setMode : text is null or image is null");
		}
	}
}
