/*
 * Stand-in for the native library "licensing" that net.elrivo.liblicensing.KeyManager loads.
 * It holds no licence key: getKey answers an empty string for every uid.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_net_elrivo_liblicensing_KeyManager_getKey(JNIEnv *env, jclass cls, jint uid)
{
	return (*env)->NewStringUTF(env, "");
}
