package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Android Market licensing library: the policy that keeps the server's answers.
 * The stand-in server always refuses, so there is nothing to keep.
 */
public class ServerManagedPolicy {

	/**
	 * Keeps nothing; the library's constructor loads saved server answers from preferences.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
