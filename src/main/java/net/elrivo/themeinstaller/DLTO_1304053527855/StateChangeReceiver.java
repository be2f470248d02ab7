/*
 * Reacts to two broadcasts: a theme-delete action carrying a packageName extra, and package
 * replacement. When the named package matches this app or one of its theme entries from
 * MainActivity.mWriteFileName, it re-enables this app's MainActivity component, and for
 * multi-theme installs also the component named by the extra; otherwise it kills this app's
 * background processes on a separate thread.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * notification processing by the state change of the theme
 */
public class StateChangeReceiver extends BroadcastReceiver {
	private static final boolean DBG = false;
	private static final String THEME_DELETE = "net.elrivo.action.THEME_DELETE";
	
	private String TAG;	

	/** on receive broadcast processing */
	@Override
	public void onReceive(final Context context, Intent intent) {
		TAG = context.getPackageName();
		final String action = intent.getAction();
		
		if(THEME_DELETE.equals(action)) {
			// 테마 매니저에서 삭제하면 THEME_DELETE를 받게 됨.
			final String pkgName = intent.getStringExtra("packageName");
			
			if(isInPackage(context, pkgName)) {
				PackageManager pm = context.getPackageManager();	
				ComponentName cn = null;
				// More than one entry in mWriteFileName means a multi-theme install, where the
				// extra names a component inside this package that is enabled as well.
				if(MainActivity.mWriteFileName.length > 1) {
					cn = new ComponentName(context.getPackageName(), pkgName);
					pm.setComponentEnabledSetting(cn, 
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
							PackageManager.DONT_KILL_APP );
				}
								
				cn = new ComponentName(context.getPackageName(), context.getPackageName()+".MainActivity");
				// Flags 0 here, unlike DONT_KILL_APP above, lets the system stop the app when the
				// state changes.
				pm.setComponentEnabledSetting(cn, 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
						0 );
			} else {
				// kill
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    		String packageName = context.getPackageName();
	    		
				Thread killThread = new Thread(
						new Runnable(){
							
							public void run(){
								// API 8 and later use killBackgroundProcesses; older releases fall
								// back to restartPackage.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {	
									am.killBackgroundProcesses(packageName);
								} else {
									am.restartPackage(packageName);
								}
	    					}
	    				});
	    				killThread.start();
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// The data URI has the form package:<name>, so the scheme-specific part is the
			// replaced package's name.
			final String pkgName = intent.getData().getSchemeSpecificPart();			
			
			if(context.getPackageName().equals(pkgName)) {
				PackageManager pm = context.getPackageManager();
				ComponentName cn = new ComponentName(context.getPackageName(), context.getPackageName()+".MainActivity");
				pm.setComponentEnabledSetting(cn, 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
						0 );
			} else {
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    		String packageName = context.getPackageName();
	    		
				Thread killThread = new Thread(
						new Runnable(){
							
							public void run(){
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {	
									am.killBackgroundProcesses(packageName);
								} else {
									am.restartPackage(packageName);
								}
	    					}
	    				});
	    				killThread.start();
			}
		}

	}
	
	/**
	 * check activity included at the theme package
	 * @param ctx activity context
	 * @param strName theme package name and activity name
	 * @return whether the name belongs to this theme package
	 */
	private boolean isInPackage(Context ctx, String strName) {
		boolean bRet = false;
    	int last = 0;
		String pName = null;
		
		// Multi-theme case: builds "<this package>.<entry without .thm>" for each entry; e.g.
		// entry blue.thm in package a.b gives a.b.blue. Each entry is expected to contain .thm.
		if(MainActivity.mWriteFileName.length > 1) {
	    	for(String wfn : MainActivity.mWriteFileName) {
	    		last = wfn.indexOf(".thm");
	    		pName = ctx.getPackageName() + "." + wfn.substring(0, last);
	    		
	    		if(strName.equals(pName)) {
	    			bRet = true;
	    			break;
	    		}
	    	} 
		} else {
			// Single-theme case matches only this app's own package name.
			if(ctx.getPackageName().equals(strName)) {
				bRet = true;
			}
		}	
		return bRet;
	}

}
