/*
 * Device facts for the request headers and statistics, read from the platform APIs; a value the
 * device does not grant (no permission, no SIM) is "".
 */
package solnetia.tools.android.phoneinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * One shared instance. Each getInstance call rebinds it to the latest caller's context.
 */
public class DK_GetPhoneInfo {
	private static DK_GetPhoneInfo instance;
	private Context mContext;
	private TelephonyManager mTelephonyManager;

	/** Like solnetia_Entry.getInstance, each call takes the caller's context. */
	public static synchronized DK_GetPhoneInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DK_GetPhoneInfo();
		}
		// The application context is stored instead of the passed one, so the singleton does not
		// keep an activity alive.
		instance.mContext = context.getApplicationContext();
		instance.mTelephonyManager = (TelephonyManager) instance.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return instance;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceType() {
		return Build.DEVICE;
	}

	public String getFirmwareOS() {
		// For example "Android 10 (API 29)".
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	public String getPhoneBrand() {
		return Build.BRAND;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getSimType() {
		// Both a missing telephony service and a null operator name become "".
		return valueOf(mTelephonyManager == null ? null : mTelephonyManager.getSimOperatorName());
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getPhoneIMEI() {
		// Without the phone-state permission the platform throws, and the catch turns that into
		// "".
		try {
			return valueOf(mTelephonyManager.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getPhoneIMSI() {
		try {
			return valueOf(mTelephonyManager.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getPhoneNumber() {
		try {
			return valueOf(mTelephonyManager.getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	/** The Wi-Fi interface's hardware address, as the network interfaces report it. */
	public String getPhoneMAC() {
		try {
			// Only the interface named wlan0 that has a hardware address counts, and the first
			// such interface ends the search.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if (nif.getName().equalsIgnoreCase("wlan0") && mac != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// Each byte is written as two uppercase hex digits and a colon. For
						// example, bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is
						// cut.
						sb.append(String.format("%02X:", b));
					}
					// An empty address gives "" instead of failing on the substring.
					return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
				}
			}
		} catch (Exception e) {
		}
		// Reached when there is no wlan0 address or when enumerating the interfaces throws.
		return "";
	}

	/** The MAC without separators. */
	public String getNewMac() {
		return getPhoneMAC().replace(":", "");
	}

	public String getAndroidId() {
		return valueOf(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** IMEI when granted, the Android id otherwise. */
	public String getDeviceUdid() {
		String imei = getPhoneIMEI();
		// An empty IMEI, whether denied or absent, falls back to the Android id.
		return imei.length() > 0 ? imei : getAndroidId();
	}

	public String getScreenSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width then height in pixels, for example "1080*2340".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public boolean WifiNetIsEnable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected active network of Wi-Fi type. Mobile data or no network gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
