package net.elrivo.themeinstaller.DLTO_1304053527855;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * popup dialog of the installer: an icon, a message or a content view, and up to two buttons
 */
public class CustDlg extends Dialog {

	/** constructor */
	public CustDlg(Context context) {
		super(context, R.style.ThemePopupDlg);
		setContentView(R.layout.custdlg);
	}

	/**
	 * builds the popup dialog
	 */
	public static class Builder {
		private final Context mContext;
		private View mContentView;
		private int mIcon = R.drawable.questionmark_icon;	// dialogs that set no icon ask a question
		private int mMessage;
		private int mPositiveText;
		private int mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnCancelListener mCancelListener;

		/** constructor */
		public Builder(Context context) {
			mContext = context;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		public Builder setIcon(int icon) {
			mIcon = icon;
			return this;
		}

		public Builder setMessage(int message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mCancelListener = listener;
			return this;
		}

		/**
		 * create the dialog with what was set
		 * @return the dialog, not yet shown
		 */
		public CustDlg create() {
			final CustDlg dlg = new CustDlg(mContext);
			((ImageView) dlg.findViewById(R.id.popupicon)).setImageResource(mIcon);
			if(mContentView != null) {
				((FrameLayout) dlg.findViewById(R.id.content)).addView(mContentView);
			}
			TextView message = (TextView) dlg.findViewById(R.id.message);
			if(mMessage != 0) {
				message.setText(mMessage);
			} else {
				message.setVisibility(View.GONE);
			}
			setButton(dlg, R.id.okBtn, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dlg, R.id.cancelBtn, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			dlg.setOnCancelListener(mCancelListener);
			return dlg;
		}

		/** show the button with its text and listener, or hide it when it was not set; like an AlertDialog's, it closes the dialog */
		private void setButton(final CustDlg dlg, int id, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button btn = (Button) dlg.findViewById(id);
			if(listener == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dlg, which);
					dlg.dismiss();
				}
			});
		}
	}
}
