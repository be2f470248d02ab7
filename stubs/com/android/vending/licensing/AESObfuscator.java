package com.android.vending.licensing;

/**
 * Stand-in for the Android Market licensing library: the obfuscator of the stored answers.
 * The stand-in policy stores nothing, so nothing is obfuscated.
 */
public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
