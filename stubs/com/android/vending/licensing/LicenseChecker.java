package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Android Market licensing library and its licence server, which can't be had here.
 * It holds no key and asks no server: every check is refused.
 */
public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/** check the licence of this application: always refused */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
