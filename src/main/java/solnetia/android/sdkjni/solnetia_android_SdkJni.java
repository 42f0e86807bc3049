/*
 * JNI bridge to the native library solnetia_sdk_a (loaded by solnetia_Entry): the app's signature
 * check, the public key of the request bodies, and DES with that key for the webview bridge.
 */
package solnetia.android.sdkjni;

import android.content.Context;

public class solnetia_android_SdkJni {
	public native void RunSign(Context context);

	public native String getPublicKey();

	public native String EncryptToDESFromKey(String data, String key);

	public native String DecryptByDESFromKey(String data);
}
