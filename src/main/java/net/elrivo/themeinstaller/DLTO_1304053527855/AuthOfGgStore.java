package net.elrivo.themeinstaller.DLTO_1304053527855;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import net.elrivo.liblicensing.KeyManager;

/**
 * processing installation and authentication of google market
 */
public class AuthOfGgStore implements AuthImpl {

	/**
	 * Holds a selector name until the constructor replaces it with the key from KeyManager.
	 */
	private static String mGgStoreID = "0";
	
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0 };
	
	private LicenseChecker mChecker;

	private Context mCtx;

	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	/**
	 * constructor
	 * @param context activity context
	 */
	public AuthOfGgStore(Context context)
	{
		mCtx = context;
		// The uid comes from the field's value before it is overwritten: "prompt" gives 1, "dlto"
		// gives 2, anything else 0, ignoring case.
		int uid = 0;
		if ( mGgStoreID.equalsIgnoreCase( "prompt" ) ){
			uid = 1;
		} else if ( mGgStoreID.equalsIgnoreCase( "dlto" ) ){
			uid = 2;
		}
		// The field is static, so this key is shared by every instance and by the next constructor
		// call.
		mGgStoreID = KeyManager.getLsKey( uid );
	}
	
	public String getID(){
		return mGgStoreID;
	}
	
	/**
	 * get the market type
	 * @return google store
	 */
	public String getMarketType(){
		return "GG";
	}
	
	/**
	 * open the launcher page in the android market
	 * @return always true
	 */
	public boolean installThemeShop(){
		boolean bRet = false;
		Uri uri = Uri.parse("market://details?id=" + "net.elrivo.butterfly.launcher");
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		if(myAppLinkToMarket != null) {
			mCtx.startActivity(myAppLinkToMarket);
		}

		// Returns true once the market page is requested, whatever the user does there.
		bRet = true;
		return bRet;
	}
	
	/**
	 * request of the more authentication
	 * @return result request of the more authentication
	 */
	public boolean runAuthentication() {
		// True means the check was started, not that the licence passed; the outcome arrives later
		// as an AUTH_ACTION broadcast. Any exception during setup returns false.
		boolean bRet = false;
		try {
			String deviceId = Settings.Secure.getString(mCtx.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// Library calls this when it's done.
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			// Construct the LicenseChecker with a policy.
			mChecker = new LicenseChecker(mCtx, new ServerManagedPolicy(mCtx,
					new AESObfuscator(SALT, mCtx.getPackageName(), deviceId)),
					mGgStoreID);
			mChecker.checkAccess(mLicenseCheckerCallback);
			bRet = true;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * receiver google authentication results
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() {
			Intent intent = new Intent(AUTH_ACTION);
			intent.putExtra(AUTH_RESULT, 1);	// allow
			mCtx.sendBroadcast(intent);
		}
		
		public void dontAllow() {
			Intent intent = new Intent(AUTH_ACTION);
			intent.putExtra(AUTH_RESULT, 0);	// not allow
			mCtx.sendBroadcast(intent);
		}

		public void applicationError(
			LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			Intent intent = new Intent(AUTH_ACTION);
			intent.putExtra(AUTH_RESULT, -1);	// error
			mCtx.sendBroadcast(intent);
		}
	}
}
