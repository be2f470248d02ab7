/*
 * Installs one packaged theme for a separate launcher app, then hands off to that launcher. After
 * a short splash delay, SplashRunnable checks the launcher's version and either copies straight
 * away or first runs an external authentication whose result comes back as a broadcast.
 * CopyRunnable runs on a worker thread: it re-keys each theme asset from the read key to a
 * per-device key and writes it to external storage, and unpacks its preview zip. It reports
 * success or failure through broadcasts that MyBroadcastReceiver turns into the next dialog or the
 * launcher hand-off. Every step ends in a managed dialog whose buttons chain to the next dialog or
 * to exitApp.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity {
	public static final String TAG = "ELRIVO_ThemeInstaller";
	private static final String BROADCAST_THEMENAME = "ThemeName";
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog; every button and cancel handler calls
	 * removeDialog with its own id first, so each showDialog rebuilds the dialog from current
	 * state.
	 */
	private static final int DIALOG_CHECK_TSTORE_REQUEST = 4352;
	private static final int DIALOG_CHECK_TSTORE_CANCEL = 4353;
	private static final int DIALOG_CHECK_TSTORE_PASS = 4354;
	private static final int DIALOG_CHECK_TSTORE_ERROR = 4355;
	private static final int DIALOG_NOTINSTALLED_LAUNCHER = 4356;
	private static final int DIALOG_UNINSTALL_THIS = 4357;
	private static final int DIALOG_CANCEL_THEMESHOP = 4358;
	private static final int DIALOG_UNABLE_THEMESHOP = 4359;
	private static final int DIALOG_UNINSTALL_CANCEL = 4360;
	private static final int DIALOG_COPY_ERROR = 4361;
	private static final int DIALOG_NEED_UPDATE = 4369;
	private static final int DIALOG_SHOW_SA_DOWNLOAD = 4368;
	
	private static final String START_PREVIEW_CACHE = "net.elrivo.butterfly.launcher.action.START_PREVIEW_CACHE";
	private static final String mResolveIntent = "ELRIVO_RESOLVE_INTENT";
	
	
	/**
	 * Results of isInstallButterfly, compared by SplashRunnable and isInstallPackage.
	 */
	private static final int VER_NOT_INSTALLED = 0;
	private static final int VER_NEED_UPDATE = 1;
	private static final int VER_OK = 2;
	
	private static final int mLimitVersion = 1;
	
	
	/**
	 * Parallel arrays: entry i of the read, write and preview names belong to the same theme, and
	 * CopyRunnable indexes all three with the same i.
	 */
	private static final String[] mReadFileName = { "DLTO_1304053527855.ogg" };
	public static final String[] mWriteFileName = { "DLTO_1304053527855.thm" };
	private static final String[] mPreviewFileName = { "DLTO_1304053527855_preview.zip" };	
	private static final String mThemeName = "DLTO_1304053527855";
	private static final String mReadKeyString = "READ_KEY_PLACEHOLDER";
	
	/**
	 * Length in days of the window, counted from the base date in SplashRunnable, during which the
	 * theme installs without authentication.
	 */
	private static final int mTimelockInterval = 9999;
	private static final int mTimelockYear = 26143;
	private static final int mTimelockMonth = 618;
	private static final int mTimelockDay = 20060;

	private static final String UNINSTALL = "net.elrivo.themeinstaller.DLTO_1304053527855.UNINSTALL";


	/**
	 * Codes stored in errorNo by the copy helpers and read when DIALOG_COPY_ERROR is built;
	 * errorNo is static and is written on the copy thread before the UI thread reads it.
	 */
	private static final int ERROR_ISFULL = 1;
	private static final int ERROR_SDMOUNT = 2;
	private static final int ERROR_OTHER = 16;
	private static int errorNo = 0;

	private static final int NOTIFICATION_ID = 0x010101;
	/**
	 * Arguments to exitApp; only noti_del cancels the notification, while noti_no and noti_show
	 * both just finish.
	 */
	private static final int noti_no = 0;
	private static final int noti_show = 1;
	private static final int noti_del = 2;
	
	
	private AuthImpl mAuth;

	private static final String COPY_END = "elriVo_ThemeInstaller_CopyEnd";
	private static final String COPY_ERROR = "elriVo_ThemeInstaller_CopyError";
	/**
	 * Set when the user was sent off to install or update the launcher, so the next onResume
	 * re-checks the launcher instead of leaving the activity idle.
	 */
	private boolean startInstall;
	
	/**
	 * Filled by fileCopy just before each copy: readkey comes from the constant string, writekey
	 * from getDrm.
	 */
	private byte[] readkey = null;
	private byte[] writekey = null;
	
	private Handler mHandler = new Handler();
	private SplashRunnable mSplashRunnable = new SplashRunnable();

	private CustDlg pDlg = null;
	private InstallViewItem mItem[];
	
	/**
	 * Receives per-file progress from CopyRunnable (what = InstallViewItem state, arg1 = file
	 * index) and acts only when more than one theme file exists and the progress dialog is still
	 * showing; CopyRunnable nulls pDlg when it finishes, so late messages are dropped.
	 */
	private Handler mUpdate = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mReadFileName.length > 1){
				if(pDlg != null && pDlg.isShowing()){
					mItem[msg.arg1].setMode(msg.what);
				}
			}
		}
	};
	
	private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
	
	private CopyRunnable mCopyRunnable = new CopyRunnable();

	// Checks whether the launcher is installed and recent enough
	private int isInstallButterfly() {
		int ansval = VER_NOT_INSTALLED;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo("net.elrivo.butterfly.launcher", 0);
			// versionCode must be strictly above mLimitVersion: a launcher with versionCode 1
			// gives VER_NEED_UPDATE, and versionCode 2 gives VER_OK.
			if(pi.versionCode > mLimitVersion){
				ansval = VER_OK;
			}else{
				ansval = VER_NEED_UPDATE;
			}
		}catch (PackageManager.NameNotFoundException e) {}
		return ansval;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mAuth = new AuthOfGgStore(this);

		// Without the UNINSTALL extra this is a normal launch; the notification posted by
		// setNotification reopens this activity with the extra set to true, which leads to the
		// uninstall prompt.
		if(!getIntent().getBooleanExtra(UNINSTALL, false)){
			mLog("install mode");
			// The 1400 ms delay is the splash time; onBackPressed removes this callback so no
			// dialog appears after the user leaves.
			mHandler.postDelayed(mSplashRunnable, 1400);
		} else {
			if(isInstallPackage()) {
				mLog("uninstall mode");
				startInstall = false;
				showDialog(DIALOG_UNINSTALL_THIS);
			}else {
				// With the launcher missing or too old, the dialog depends on the market type that
				// mAuth reports, the same branch used in checkThemeShop and SplashRunnable.
				if(mAuth.getMarketType().equals("SA")) {
					showDialog(DIALOG_SHOW_SA_DOWNLOAD);
				}else {
					showDialog(DIALOG_NOTINSTALLED_LAUNCHER);
				}
			}
		}
		
		startInstall = false;
	}
	
	@Override
	public void onBackPressed() {
		// Cancels the pending splash check so it cannot open dialogs on a finishing activity.
		mHandler.removeCallbacks(mSplashRunnable);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(COPY_END);
		iFilter.addAction("net.elrivo.themeinstaller.DLTO_1304053527855.Colorful.AUTH_ACTION");
		iFilter.addAction(COPY_ERROR);
		// The receiver is registered only between onResume and onPause, so broadcasts for copy
		// end, copy error and auth result sent while the activity is paused are not delivered to
		// it.
		registerReceiver(mReceiver, iFilter);
		
		// Reached after returning from the launcher install or update started by
		// mAuth.installThemeShop; the flag is cleared first so a later resume does not repeat the
		// check.
		if(startInstall){
			startInstall = false;
			if(isInstallPackage()) {
				showDialog(DIALOG_CHECK_TSTORE_REQUEST);
			}else {
				showDialog(DIALOG_CANCEL_THEMESHOP);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	
	private void mLog(String str){
		// The tag is also prepended to the message, so every log line starts with it twice.
		Log.d(TAG, TAG + str);
	}

	private void checkAuth() {
		// A false return means the request could not be started; a started request reports its
		// result later through the AUTH_ACTION broadcast handled in MyBroadcastReceiver.
		boolean check = mAuth.runAuthentication();
		if (check == false) {
			mLog("runAuthentication : " + check);
			showDialog(DIALOG_CHECK_TSTORE_ERROR);
		}
	}
	
	private void checkThemeShop() {
		boolean check = isInstallPackage();
		if (check == true) {
			startThemeShop();
		}else {
			if(mAuth.getMarketType().equals("SA")) {
				showDialog(DIALOG_SHOW_SA_DOWNLOAD);
			}else {
				showDialog(DIALOG_NOTINSTALLED_LAUNCHER);
			}
		}
	}

	private void startThemeShop() {
		// Opens the theme through the dedicated action when some activity resolves it, otherwise
		// through the launcher's theme-detail action; either way the installer then finishes and
		// leaves the notification in place.
		Intent it = new Intent(mResolveIntent);
		ComponentName cn = it.resolveActivity(getPackageManager());
		if(cn == null) { 
			mLog(" : " + mResolveIntent + " resove is null");
			Intent intent = new Intent("net.elrivo.butterfly.launcher.intent.action.ACTION_VIEW_THEME_DETAIL");
			startActivity(intent);
		}
		else { 
			mLog(" : " + mResolveIntent + " resove is not null");
			startActivity(it);
		}
		exitApp(noti_show);
	}

	private void exitApp(int stat){
		switch(stat){
			case noti_del : delNotification(); break;
			default : ;
		}
		this.finish();
	}
	
	private void themeInstall(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout;
		// With several theme files, one progress row per file is added so mUpdate can switch each
		// row's state; with a single file a plain progress layout is shown.
		if(mReadFileName.length > 1){
			mItem = new InstallViewItem[mReadFileName.length];
			layout = inflater.inflate(R.layout.progress_multi, null);

			final LinearLayout ll = (LinearLayout)layout.findViewById(R.id.msgContainer);
			if(ll != null){
				for(int i = 0 ; i < mReadFileName.length ; i++){
					mItem[i] = new InstallViewItem(this);
					ll.addView(mItem[i]);
					// Drops the last four characters, the extension, for the row label: "name.ogg"
					// shows as "[ELRIVO] name".
					mItem[i].setText("[ELRIVO] " + mReadFileName[i].subSequence(0, mReadFileName[i].length() - 4));
					mItem[i].setMode(InstallViewItem.STATE_STANDBY);
				}
			}
		} else {
			layout = inflater.inflate(R.layout.progress, null);
		}

		pDlg = new CustDlg.Builder(this)
							.setContentView(layout)
							.setIcon(R.drawable.information_icon)
							.create();
		pDlg.show();
		// The copy runs off the UI thread; it reports back only through mUpdate and broadcasts,
		// and it cancels pDlg itself when finished.
		Thread thread = new Thread(mCopyRunnable);
		thread.start();
	}
	
	protected Dialog onCreateDialog(int id) {
		final Dialog dlg;
		mLog("Dialog id : " + id);
		
		switch (id) {
		case DIALOG_CHECK_TSTORE_REQUEST:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_check_tstore_request)
												.setPositiveButton(R.string.okay, 
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// Confirming starts authentication; canceling the
														// request goes to the cancel dialog, and dismissing
														// it with back exits without touching the
														// notification.
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_REQUEST);
														MainActivity.this.checkAuth();
													}
												})
												.setNegativeButton(R.string.cancel, 
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_REQUEST);
														MainActivity.this.showDialog(DIALOG_CHECK_TSTORE_CANCEL);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_REQUEST);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.create();
			break;
		case DIALOG_CHECK_TSTORE_CANCEL:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_check_tstore_cancel)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay, 
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_CANCEL);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_CANCEL);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.create();
			break;
		case DIALOG_CHECK_TSTORE_PASS:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_check_tstore_pass)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_PASS);
														MainActivity.this.themeInstall();
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_PASS);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.create();
			break;
		case DIALOG_CHECK_TSTORE_ERROR:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_check_tstore_error)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_ERROR);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_CHECK_TSTORE_ERROR);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.create();
			break;
		case DIALOG_NOTINSTALLED_LAUNCHER:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_install_themeshop)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_NOTINSTALLED_LAUNCHER);
														// installThemeShop returning true means the user was
														// sent to get the launcher; startInstall makes
														// onResume re-check on return. A false return shows
														// the unable dialog.
														if(mAuth.installThemeShop()) {
															startInstall = true;
														}else {
															showDialog(DIALOG_UNABLE_THEMESHOP);
														}
													}
												})
												.setNegativeButton(R.string.cancel,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_NOTINSTALLED_LAUNCHER);
														// Declining the launcher install removes any
														// uninstall notification before explaining the
														// cancel.
														MainActivity.this.delNotification();
														MainActivity.this.showDialog(DIALOG_CANCEL_THEMESHOP);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_NOTINSTALLED_LAUNCHER);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.create();
			break;
		case DIALOG_UNINSTALL_THIS:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_ending)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_UNINSTALL_THIS);
														// Asks the system to uninstall this installer
														// package, then finishes and removes the
														// notification.
														Uri uri = Uri.fromParts("package", getPackageName(), null);
														Intent uintent = new Intent(Intent.ACTION_DELETE, uri);
														MainActivity.this.startActivity(uintent);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.setNegativeButton(R.string.cancel,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_UNINSTALL_THIS);
														MainActivity.this.delNotification();
														MainActivity.this.showDialog(DIALOG_UNINSTALL_CANCEL);
													}
												})
												.setOnCancelListener(new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_UNINSTALL_THIS);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.create();
			break;
		case DIALOG_CANCEL_THEMESHOP:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_cancel_themeshop)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_CANCEL_THEMESHOP);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_CANCEL_THEMESHOP);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.create();
			break;
		case DIALOG_UNABLE_THEMESHOP:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_unable_themeshop)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_UNABLE_THEMESHOP);
														MainActivity.this.exitApp(noti_show);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_UNABLE_THEMESHOP);
														MainActivity.this.exitApp(noti_show);
													}
												})
												.create();
			break;
		case DIALOG_UNINSTALL_CANCEL:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_uninstall_cancel)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_UNINSTALL_CANCEL);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_UNINSTALL_CANCEL);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.create();
			break;
		case DIALOG_COPY_ERROR:
			// The message follows errorNo at the moment the dialog is built; errorNo 0 or any
			// unlisted code keeps the generic "other" message.
			int errmsg = R.string.msg_copy_error_other;
			switch(errorNo){
				case ERROR_ISFULL :
					errmsg = R.string.msg_copy_error_isfull;
					break;
				case ERROR_SDMOUNT :
					errmsg = R.string.msg_copy_error_sdmount;
					break;
				case ERROR_OTHER :
					errmsg = R.string.msg_copy_error_other;
					break;
			}
			dlg = new CustDlg.Builder(this)
												.setMessage(errmsg)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay, 
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_COPY_ERROR);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_COPY_ERROR);
														MainActivity.this.exitApp(noti_no);
													}
												})
												.create();
			break;
		case DIALOG_SHOW_SA_DOWNLOAD:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_sa_download)
												.setIcon(R.drawable.information_icon)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_SHOW_SA_DOWNLOAD);
														exitApp(noti_del);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_SHOW_SA_DOWNLOAD);
														exitApp(noti_del);
													}
												})
												.create();
			break;
		case DIALOG_NEED_UPDATE:
			dlg = new CustDlg.Builder(this)
												.setMessage(R.string.msg_update_launcher)
												.setPositiveButton(R.string.okay,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_NEED_UPDATE);
														if(mAuth.installThemeShop()){
															startInstall = true;
														}else{
															showDialog(DIALOG_UNABLE_THEMESHOP);
														}
													}
												})
												.setNegativeButton(R.string.cancel,
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														MainActivity.this.removeDialog(DIALOG_NEED_UPDATE);
														MainActivity.this.delNotification();
														MainActivity.this.showDialog(DIALOG_CANCEL_THEMESHOP);
													}
												})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														MainActivity.this.removeDialog(DIALOG_NEED_UPDATE);
														MainActivity.this.exitApp(noti_del);
													}
												})
												.create();
			break;
		default:
			// Unknown ids yield null, which the Activity dialog framework treats as no dialog for
			// that id.
			dlg = null;
		}
		
		return dlg;
	}
	
	private byte[] getDrm(){
		String drmStr;
		// The per-device write key is the bytes of ANDROID_ID, or of the fixed string
		// "themelauncher" when the system returns null.
		drmStr = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (drmStr == null) {
			drmStr = "themelauncher";
		}
		// getBytes uses the platform default charset, so the key depends on it as well as on the
		// id string.
		byte[] writekey = drmStr.getBytes();
		return writekey;
	}

	// Extracts the preview archive from the assets into the previews directory
	private boolean previewCopy(String fn) {
		AssetFileDescriptor afd = null;
		try {
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// and the copy fails with ERROR_OTHER.
			afd = getAssets().openFd(fn);
			if (afd == null) {
				errorNo = ERROR_OTHER;
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (afd != null)
				this.fclose(afd);
			errorNo = ERROR_OTHER;
			return false;
		}

		// The preview folder is the asset name up to "_preview.": "DLTO_1304053527855_preview.zip"
		// unpacks into previews/DLTO_1304053527855. A name without that marker makes indexOf
		// return -1 and substring throw.
		final String dirName = fn.substring(0, fn.indexOf("_preview."));
		final File unZipDir = new File(Environment.getExternalStorageDirectory() +
				"/themelauncher/previews/" + dirName);
		unZipDir.mkdirs();
		// Only plain files left from an earlier install are deleted; subfolders stay in place.
		if (unZipDir.exists() && unZipDir.isDirectory()) {
			for (String filename: unZipDir.list()) {
				File df = new File(unZipDir.getPath() +
						File.separator + filename);
				if (df.exists() && df.isFile())
					df.delete();
			}
		}
		// The .nomedia file in the launcher root tells the Android media scanner to skip the theme
		// images.
		File noMedia = new File(Environment.getExternalStorageDirectory() +
				"/themelauncher/.nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				if (afd != null)
					this.fclose(afd);
				errorNo = ERROR_SDMOUNT;
				return false;
			}
		}

		FileInputStream fis = null;
		FileOutputStream out = null;

		try {
			fis = afd.createInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			if (fis != null)
				this.fclose(fis);
			if (afd != null)
				this.fclose(afd);
			errorNo = ERROR_SDMOUNT;
			return false;
		}
		ZipInputStream in = new ZipInputStream(fis);

		try {
			ZipEntry ze = null;
			// Each zip entry is written straight under the preview folder by its entry name; an
			// entry that cannot be opened for writing is rethrown as IOException so the shared
			// cleanup below runs.
			while ((ze = in.getNextEntry()) != null) {
				out = null;
				try {
					out = new FileOutputStream(unZipDir.getPath() +
							"/" + ze.getName());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw new IOException("FileNotFoundException");
				}
				byte[] buf = new byte[1024];
				int len;
				// Reading stops at the end of the current entry, and the next getNextEntry moves
				// on to the next one.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				this.fclose(out);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null)
				this.fclose(out);
			if (in != null)
				this.fclose(in);
			if (fis != null)
				this.fclose(fis);
			if (afd != null)
				this.fclose(afd);
			errorNo = ERROR_SDMOUNT;
			return false;
		}
		// On success out was already closed for the last entry; closing it again here goes through
		// fclose, which ignores close errors.
		if (out != null)
			this.fclose(out);
		if (in != null)
			this.fclose(in);
		if (fis != null)
			this.fclose(fis);
		if (afd != null)
			this.fclose(afd);
		return true;
	}

	// Decodes the theme asset with the read key and stores it re-encoded with the device key
	private boolean fileCopy(String rfn,String wfn){
		// The asset is read through KeyFilterInputStream with the read key and written through
		// KeyFilterOutputStream with the device key, so the stored .thm is keyed to this device's
		// getDrm value.
		readkey = mReadKeyString.getBytes();
		writekey = getDrm();
		
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(rfn);
			if (afd == null) {
				errorNo = ERROR_OTHER;
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (afd != null)
				this.fclose(afd);
			errorNo = ERROR_OTHER;
			return false;
		}

		FileInputStream fis = null;
		KeyFilterInputStream kfis = null;
		FileOutputStream fos = null;
		KeyFilterOutputStream kfos = null;

		try {
			fis = afd.createInputStream();
			kfis = new KeyFilterInputStream(fis, readkey);

			final File sDir = new File(Environment.getExternalStorageDirectory() +
					"/themelauncher/themes");
			if (!sDir.exists())
				sDir.mkdir();

			final String s = Environment.getExternalStorageDirectory() +
					"/themelauncher/themes/" + wfn;
			try {
				fos = new FileOutputStream(s);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new IOException("FileNotFoundException");
			}
			kfos = new KeyFilterOutputStream(fos, writekey);
			// Copies in 64 KiB chunks and writes exactly the count read, so a short final read is
			// not padded.
			final int bufferSize = 64 * 1024;
			byte[] buffer = new byte[bufferSize];
			int readCount = 0;
			while ((readCount = kfis.read(buffer, 0, bufferSize)) != -1) {
				kfos.write(buffer, 0, readCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (kfis != null)
				this.fclose(kfis);
			if (kfos != null)
				this.fclose(kfos);
			if (fis != null)
				this.fclose(fis);
			if (fos != null)
				this.fclose(fos);
			if (afd != null)
				this.fclose(afd);
			errorNo = ERROR_SDMOUNT;
			return false;
		}
		// Filter streams are closed before the streams they wrap, then the asset descriptor; each
		// close ignores errors.
		if (kfis != null)
			this.fclose(kfis);
		if (kfos != null)
			this.fclose(kfos);
		if (fis != null)
			this.fclose(fis);
		if (fos != null)
			this.fclose(fos);
		if (afd != null)
			this.fclose(afd);
		return true;
	}

	private void fclose(Closeable c) {
		// Null-safe close that swallows IOException, so cleanup of one stream cannot stop the
		// closing of the rest.
		if (c != null) {
			try {
				c.close();
			} catch (IOException closeException) {
				//dummy catch
			}
		}
	}

	private void fclose(AssetFileDescriptor fd) {
		if (fd != null) {
			try {
				fd.close();
			} catch (IOException closeException) {
				//dummy catch
			}
		}
	}

	private boolean isEnableCopy(){
		// Copying needs mounted external storage; any other state reports ERROR_SDMOUNT.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			errorNo = ERROR_SDMOUNT;
			return false;
		}

		File appRootDir = new File(Environment.getExternalStorageDirectory() +
				"/themelauncher");
		File appThemeDir = new File(Environment.getExternalStorageDirectory() +
				"/themelauncher/themes");
		File appPreviewDir = new File(Environment.getExternalStorageDirectory() +
				"/themelauncher/previews");
		// The folders are created one level at a time with mkdir, root first, so each parent
		// exists before its child.
		if (!appRootDir.exists())
			appRootDir.mkdir();
		if (!appThemeDir.exists())
			appThemeDir.mkdir();
		if (!appPreviewDir.exists())
			appPreviewDir.mkdir();

		if(!(appThemeDir.exists() && appThemeDir.isDirectory())){
			errorNo = ERROR_SDMOUNT;
			return false;
		}
		
		if(!(appPreviewDir.exists() && appPreviewDir.isDirectory())){
			errorNo = ERROR_SDMOUNT;
			return false;
		}
		
		long len = 0;
		// Sums the sizes of all theme assets; one unreadable asset aborts with the ERROR_OTHER
		// code that sizeOfAssetFile set.
		for(String fn : mReadFileName){
			long tlen = sizeOfAssetFile(fn);
			if(tlen < 0)	return false;
			len += tlen;
		}
		
		StatFs sfs = new StatFs(Environment.getExternalStorageDirectory().toString());
		// Needs 1.5 times the total size free: 10 MB of assets needs 15 MB. Free space is computed
		// in long because, for example, 1,000,000 blocks of 4096 bytes is about 4.1 GB, beyond int
		// range.
		if(len * 1.5 > (long)sfs.getAvailableBlocks() * (long)sfs.getBlockSize()){
			errorNo = ERROR_ISFULL;
			return false;
		}

		return true;
	}
	
	private long sizeOfAssetFile(String fn){
		AssetFileDescriptor afd = null;
		long len = 0;
		try{
			// Returns the asset length in bytes, or -1 with errorNo set to ERROR_OTHER when the
			// asset cannot be opened as a descriptor.
			afd = getAssets().openFd(fn);
			if (afd == null) {
				errorNo = ERROR_OTHER;
				return -1;
			}
			len = afd.getLength();
			this.fclose(afd);
		} catch (IOException e){
			e.printStackTrace();
			this.fclose(afd);
			errorNo = ERROR_OTHER;
			return -1;
		}
		
		return len;
	}
	
	// On 2.x versions the installer components are disabled; otherwise an uninstall notification is shown
	private void setNotification(){
		final PackageManager pm = this.getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The check is on this package's own versionName; in that case the launcher entry of this
		// activity is disabled without killing the process, instead of posting a notification.
		if(pInfo != null && pInfo.versionName.startsWith("2.")){
			pm.setComponentEnabledSetting(this.getComponentName(),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			
			if(mWriteFileName.length > 1){
				for(String wfn : mWriteFileName){
					// Each extra theme activity is named after its file: "X.thm" maps to the
					// component packageName + ".X".
					final int last = wfn.indexOf(".thm");
					final String actName = getPackageName() + "." + wfn.substring(0, last);
					final ComponentName cn = new ComponentName(getPackageName(), actName);
					pm.setComponentEnabledSetting(cn,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}
			}
		}else{
			NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification note = new Notification(R.drawable.icon, 
					getResources().getString(R.string.app_name),
					System.currentTimeMillis());
			// Tapping the notification reopens this activity with UNINSTALL set, which onCreate
			// routes to the uninstall prompt.
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra(UNINSTALL, true);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			note.setLatestEventInfo(this, getResources().getString(R.string.app_name), 
					getResources().getString(R.string.msg_noti), pi);
			mgr.notify(NOTIFICATION_ID, note);
		}
	}
	
	private void delNotification(){
		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Uses the same NOTIFICATION_ID as setNotification, so only that notification is removed.
		mgr.cancel(NOTIFICATION_ID);
	}
	
	private boolean isInstallPackage() {
		boolean ansval = false;
		// The launcher counts as usable only when its version is VER_OK and some activity answers
		// its theme-detail action.
		if(isInstallButterfly() == VER_OK){
			Intent intent = new Intent("net.elrivo.butterfly.launcher.intent.action.ACTION_VIEW_THEME_DETAIL");
			ComponentName cn = intent.resolveActivity(getPackageManager());
			if(cn != null) ansval = true;
		}
		return ansval;
	}
	
	private class SplashRunnable implements Runnable{
		public void run() {
			final long currTime = System.currentTimeMillis();
			final Calendar c = Calendar.getInstance();
			// Calendar.set changes only year, month and day, so the base instant is that fixed
			// date at the current time of day.
			c.set(2011, 5, 20);

			final long insTime = c.getTimeInMillis();

			// A missing launcher leads to the install or download dialog, an old one to the update
			// dialog, and only VER_OK continues toward copying.
			switch(isInstallButterfly()){
			case VER_NOT_INSTALLED :
				if(mAuth.getMarketType().equals("SA")) {
					showDialog(DIALOG_SHOW_SA_DOWNLOAD);
				}else {
					showDialog(DIALOG_NOTINSTALLED_LAUNCHER);
				}
				break;
			case VER_NEED_UPDATE :
				showDialog(DIALOG_NEED_UPDATE);
				break;
			case VER_OK :
				// Inside the time window the theme installs directly, otherwise authentication is requested
				if(currTime > insTime - 1000*60*60*24*2
						&& currTime < 24*60*60*1000*(long)mTimelockInterval + insTime){
					themeInstall();
				}else{
					showDialog(DIALOG_CHECK_TSTORE_REQUEST);
				}
				break;
			}
		}
	}
	
	private class CopyRunnable implements Runnable{
		public void run() {
			boolean isCopyEnd = true;
			// The copy goes ahead only when storage is ready and every theme file has a matching
			// preview archive; a length mismatch counts as failure without copying anything.
			if(isEnableCopy()){
				int ir = mReadFileName.length;
				int ip = mPreviewFileName.length;
				if(ir == ip){
					for(int i = 0 ; i < ip ; i++){
						// Row i is marked installing before its copy and complete after both its
						// theme and its preview succeed; the first failure stops the loop.
						mUpdate.sendMessage(mUpdate.obtainMessage(InstallViewItem.STATE_INSTALL, i, 0));
						if(!fileCopy(mReadFileName[i], mWriteFileName[i]) || !previewCopy(mPreviewFileName[i])){
							isCopyEnd = false;
							break;
						}
						mUpdate.sendMessage(mUpdate.obtainMessage(InstallViewItem.STATE_COMPLETE, i, 0));
					}
				}else{
					isCopyEnd = false;
				}
			}else{
				isCopyEnd = false;
			}

			// The progress dialog is canceled from this worker thread, and pDlg is then cleared so
			// mUpdate ignores later progress messages.
			pDlg.cancel();
			pDlg = null;
			if(isCopyEnd){
				// On success the uninstall notification or component change is applied first, then
				// COPY_END leads the receiver to checkThemeShop.
				setNotification();
				final Intent i = new Intent(COPY_END);
				i.putExtra(BROADCAST_THEMENAME, mThemeName);
				sendBroadcast(i);
				final Intent it = new Intent(START_PREVIEW_CACHE);
				it.putExtra(BROADCAST_THEMENAME, mThemeName);
				// Ordered broadcast asking the launcher to build its preview cache for this theme
				// name, starting with result code RESULT_OK and with no result receiver.
				sendOrderedBroadcast(it, null, null, null, Activity.RESULT_OK, null, null);
			} else {
				mLog("copyRunnable  COPY_ERROR");
				// On failure every theme file is deleted, including ones fully copied earlier in
				// the loop; then COPY_ERROR brings up the error dialog.
				for(String wfn : mWriteFileName){
					File tf = new File(Environment.getExternalStorageDirectory() +
							"/themelauncher/themes/" + wfn);
					if (tf.exists()) tf.delete();
				}
				final Intent i = new Intent(COPY_ERROR);
				sendBroadcast(i);
			}
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Runs on the UI thread, so these branches may show dialogs directly.
			if (action.equals(COPY_END)) {
				checkThemeShop();
			} else if (action.equals("net.elrivo.themeinstaller.DLTO_1304053527855.Colorful.AUTH_ACTION")) {
				// A missing result extra defaults to 1, the passing value; any other value shows
				// the authentication error dialog.
				final int res = intent.getIntExtra("net.elrivo.themeinstaller.DLTO_1304053527855.Colorful.AUTH_RESULT", 1);
				mLog("check result : " + Integer.toHexString(res));
				if(res == 1) showDialog(DIALOG_CHECK_TSTORE_PASS);
				else showDialog(DIALOG_CHECK_TSTORE_ERROR);
			}else if(action.equals(COPY_ERROR)){
				mLog("onReceive action is " + COPY_ERROR);
				showDialog(DIALOG_COPY_ERROR);
			}
		}
	}
}
