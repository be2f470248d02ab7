package com.android.vending.licensing;

/**
 * Stand-in for the Android Market licensing library: the answer of a licence check.
 */
public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** why the check could not be made */
	public enum ApplicationErrorCode {
	}
}
