/*
 * Returns a key for an id from a native library, loaded once.
 */
package net.elrivo.liblicensing;

public class KeyManager {

	static {
		System.loadLibrary("licensing");  
	}

	
	public static String getLsKey( int uid ){
		return getKey(uid);
	}

	private static native String getKey( int uid );

	
}
