/*
 * Gathers device, app, process, network and session facts for an analytics SDK, along with small
 * helpers for strings, files, JSON and MD5 hashing. Most getters catch failures and fall back to
 * "", 0, false or null instead of throwing. Identifiers come from shared state: getOpenId and
 * getGaid read and fill SharedPrefsHelper, while the session, app and analysis ids come from the
 * SessionInfo held by the AnalysisController singleton. generateRandomId hashes a random UUID with
 * md5, and it backs both the stored open id and the per-run session id. getAid and getDeviceId
 * check the SessionInfo privacy flag before reading anything.
 */
package com.zaltavik.analysis.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields of its own, so each call reads the platform
 * or the shared singletons afresh.
 */
public class DeviceInfo2 {

	/**
	 * These are the results of getNetworkType: TYPE_NONE when mobile data is not connected, and
	 * TYPE_UNKNOWN for a null context, an unmatched subtype or a caught exception.
	 */
	public static final int TYPE_NONE = -1;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_WIFI = 1;
	/**
	 * These are raw subtype numbers matched in getNetworkType's switch next to the
	 * TelephonyManager constants; both map to TYPE_3G.
	 */
	public static final int NETWORK_CLASS_3_G = 17;
	public static final int NETWORK_CLASS_3_G_EX = 18;
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;

	/**
	 * Returns null when the file does not exist or cannot be opened; otherwise readStreamToString
	 * reads it and closes the stream.
	 */
	public static String readFileToString(File file) {
		try {
			if (file.exists()) {
				// 读文件
				return readStreamToString(new FileInputStream(file), true);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Copies the stream into memory, decodes it as UTF-8 and then turns each CRLF into LF, so
	 * "a\r\nb" becomes "a\nb". The stream is closed only when close is true, which lets callers
	 * keep reading a stream they own.
	 */
	public static String readStreamToString(InputStream is, boolean close) {
		String s = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// read() returns -1 at end of stream, and that value ends the loop.
			for (int b = 0; (b = is.read()) != -1;) {
				baos.write(b);
			}
			byte[] bytes = baos.toByteArray();

			baos.close();
			s = new String(bytes, "UTF-8");
			s = s.replaceAll("\\r\\n", "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (close && is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return s;
	}

	/**
	 * Accepts only 0-9 and uppercase A-F, so "%2f" fails isUrlSafe and the string is then encoded
	 * again by urlEncode.
	 */
	private static boolean isHexDigit(char c1) {
		return (c1 >= '0' && c1 <= '9' || c1 >= 'A' && c1 <= 'F');
	}

	/**
	 * True only when the process name equals the package name, which Android uses as the name of
	 * an app's default process.
	 */
	private static boolean isPackageName(Context context, String processName) {
		return ((processName != null) && (context != null) && (context.getPackageName().equals(processName)));
	}

	public static boolean isNetworkConnected(NetworkInfo ni) {
		return ((ni != null) && (ni.isConnected()));
	}

	/**
	 * Returns false for a null string or when opening or writing fails, and an existing file is
	 * overwritten. The buffered text reaches the file when bw is closed in finally, so that close
	 * must stay before the method returns.
	 */
	public static boolean writeStringToFile(String str, File file) {
		boolean success = true;

		if (str == null) {
			success = false;
		} else {
			OutputStreamWriter osw = null;
			BufferedWriter bw = null;
			try {
				osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

				bw = new BufferedWriter(osw);
				bw.write(str);

			} catch (FileNotFoundException e) {
				e.printStackTrace();

				success = false;
			} catch (Exception ex) {
				success = false;

			} finally {
				try {
					if (bw != null)
						bw.close();
					if (osw != null)
						osw.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return success;
	}

	/**
	 * Puts every entry into a JSONObject and URL-encodes its text, so {"a":"b c"} becomes
	 * %7B%22a%22%3A%22b+c%22%7D. A null map or any other failure returns "".
	 */
	public static String mapToEncodedJson(Map<String, String> map) {
		String result = "";

		try {
			JSONObject jsonObject = new JSONObject();

			for (Map.Entry<String, String> entry : map.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}

			result = URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Throwable t) {
		}

		return result;
	}

	/**
	 * Returns the configuration locale as text, for example "en_US", or "" on failure.
	 */
	public static String getLocale(Context context) {
		String locale = "";

		try {
			Locale configLocale = context.getResources().getConfiguration().locale;
			locale = configLocale.toString();
		} catch (Throwable t) {
		}

		return locale;
	}

	/**
	 * Produces the lowercase hex form of the digest, with two characters per byte, so the 16-byte
	 * MD5 digest becomes 32 characters.
	 */
	public static String md5(String s) throws NoSuchAlgorithmException {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', };
		byte[] strTemp = s.getBytes();
		MessageDigest mdTemp = MessageDigest.getInstance("MD5");
		mdTemp.update(strTemp, 0, strTemp.length);
		byte[] md = mdTemp.digest();
		int j = md.length;
		char str[] = new char[j * 2];
		int k = 0;
		for (int i = 0; i < j; i++) {
			// byte转换为char
			byte byte0 = md[i];
			// A byte widens to an int with its sign extended, and the & 0xf keeps only the high
			// nibble. For example, byte 0xAB (-85) gives 'a' here and 'b' on the next line.
			str[k++] = hexDigits[byte0 >>> 4 & 0xf];
			str[k++] = hexDigits[byte0 & 0xf];
		}

		return new String(str);
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pi.versionCode;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return version;
	}

	public static String getVersionName(Context context) {
		String versionStr = "";

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionStr = pi.versionName;
		} catch (Throwable t) {
		}

		return versionStr;
	}

	/**
	 * Clears the time fields of the current default-zone calendar, so the result is today's
	 * midnight in epoch milliseconds, or 0 on failure.
	 */
	public static long getDate() {
		long date = 0l;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Replaces each space in Build.MODEL with an underscore, so "Model X 1" becomes "Model_X_1".
	 */
	public static String getModel() {
		String model = "";
		try {
			model = android.os.Build.MODEL;
			model = model.replace(" ", "_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Returns "" until SharedPrefsHelper is ready. After that, a random id is created and saved on
	 * the first call, so later calls, including those in later runs, return the same 32-character
	 * value.
	 */
	public static String getOpenId() {
		String id = "";
		if (SharedPrefsHelper.isReady()) {
			id = SharedPrefsHelper.getString(SettingsValidator.KEY_OPEN_ID);
			if (TextUtils.isEmpty(id)) {
				id = generateRandomId();
				SharedPrefsHelper.putString(SettingsValidator.KEY_OPEN_ID, id);
			}
		}
		return id;
	}

	@SuppressLint("NewApi")
	public static String getAnalysisId(Context context) {
		// Reads analysisId from the shared SessionInfo, and both null and any exception become "".
		String id = "";
		try {
			if (TextUtils.isEmpty("")) {
				id = AnalysisController.getInstance().getSessionInfo().analysisId;
				if (id == null)
					id = "";
			}
		} catch (Exception e) {
		}

		return id == null ? "" : id;
	}

	public static String getExtraId(Context context) {
		return "";
	}

	/**
	 * The result is "_", and the 61-character cap keeps any suffix assigned here to at most 61
	 * characters.
	 */
	public static String getDeviceSuffix(Context context) {
		String suffix = "";
		try {
			suffix = "_";
			if (suffix.length() > 61) {
				suffix = suffix.substring(0, 61);
			}
		} catch (Exception e) {
			suffix = "";
		}
		return suffix;
	}

	public static String getPackageName(Context context) {
		String s = "";

		try {
			s = context.getPackageName();
		} catch (Throwable t) {
		}

		return s;
	}

	public static String getGaid(Context context) {
		String id = "";
		try {
			// The lookup order is the cached value first, then AdvertisingIdClient (only if the
			// class is on the classpath), then the AdvertisingIdConnection binding. Only a non-empty id is
			// cached. Any throwable gives "".
			id = SharedPrefsHelper.getString(SettingsValidator.KEY_GAID);
			if (!TextUtils.isEmpty(id)) {
				return id;
			}

			// The class is looked up by name so that getGaid still works when that library is
			// absent at runtime; in that case only the binding path is tried.
			Class<?> advertisingIdClientClazz = null;
			try {
				advertisingIdClientClazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			} catch (Throwable throwable) {
			}

			if (ALYSDKConstant.sGaidDebugLog) {
				Logger.debug("====>\u00a0xxx，getGaid, AdvertisingIdClient exist:" + (advertisingIdClientClazz != null));
			}

			if (advertisingIdClientClazz != null) {
				id = AdvertisingIdUtil.getAdvertisingId(context);
			}

			if (TextUtils.isEmpty(id)) {
				if (ALYSDKConstant.sGaidDebugLog) {
					Logger.debug("====>\u00a0xxx, getGaid, try to bind google player service");
				}
				// If the binding throws, the outer catch returns "" and nothing is cached, so the
				// next call tries the lookup again.
				id = AdvertisingIdConnection.connect(context).getId();
			}

			if (!TextUtils.isEmpty(id)) {
				SharedPrefsHelper.putString(SettingsValidator.KEY_GAID, id);
			}
			return id;
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Returns the pixel height from the default display's metrics. Unlike most getters here, this
	 * one does not catch failures; getScreenWidth works the same way.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display defaultDisplay = wm.getDefaultDisplay();

		defaultDisplay.getMetrics(dm);

		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display defaultDisplay = wm.getDefaultDisplay();

		defaultDisplay.getMetrics(dm);

		return dm.widthPixels;
	}

	@SuppressLint("NewApi")
	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkVersion;
	}

	/**
	 * Returns "" if md5 throws; otherwise the result is 32 lowercase hex characters.
	 */
	public static String generateRandomId() {
		String idStr = "";
		try {
			String uuid = UUID.randomUUID().toString();
			idStr = md5(uuid);
		} catch (Exception e) {

		}
		return idStr;
	}

	public static String getOsVersion() {
		String androidVersion = "";
		try {
			androidVersion = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidVersion;
	}

	/**
	 * Replaces each space in Build.MANUFACTURER with an underscore.
	 */
	@SuppressLint("NewApi")
	public static String getManufacturer() {
		String manufacturer = "";
		try {
			manufacturer = Build.MANUFACTURER;
			manufacturer = manufacturer.replace(" ", "_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manufacturer;
	}

	/**
	 * For token "t1" and device "d1", the result is "2t1XXd1^^^^00,00".
	 */
	public static String buildEncodedString(String token, String device) {
		return "2" + token + "XX" + device + "^^^^" + "00,00";
	}

	/**
	 * Class.forName also runs the class's static initialiser, and any Throwable it raises, such as
	 * a linkage error, gives false.
	 */
	public static boolean isClassAvailable(String className) {
		boolean classExist = false;

		try {
			Class.forName(className);
			classExist = true;
		} catch (Throwable t) {
		}

		return classExist;
	}

	/**
	 * Returns false when there is no active network or it is not connected, including when
	 * getActiveNetworkInfo returned null after a failure.
	 */
	public static boolean hasNetwork(Context context) {
		if (isNetworkConnected(getActiveNetworkInfo((context)))) {
			return true;
		}

		return false;
	}

	// True if every char is unreserved or part of a valid %XX escape
	private static boolean isUrlSafe(String s) {
		// The allowed set is the ASCII letters and digits plus + - _ . *. A char above 255 is
		// never set in the BitSet, so any non-Latin text counts as unsafe. For example, "a%2Bb"
		// passes, while "a b" fails on the space.
		boolean unsafe = false;

		BitSet sas = new BitSet(256);

		for (int count = 'a'; count <= 'z'; count += 1) {
			sas.set(count);
		}
		for (int count = 'A'; count <= 'Z'; count += 1) {
			sas.set(count);
		}
		for (int count = '0'; count <= '9'; count += 1) {
			sas.set(count);
		}
		sas.set('+');
		sas.set('-');
		sas.set('_');
		sas.set('.');
		sas.set('*');

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!sas.get(c)) {
				// After a '%', the next two chars are consumed and must both be hex digits; i then
				// points past them.
				if (c == '%' && i + 2 < s.length()) {
					char c1 = s.charAt(++i);
					char c2 = s.charAt(++i);
					if (!isHexDigit(c1) || !isHexDigit(c2)) {
						unsafe = true;
						break;
					}
				} else {
					unsafe = true;
					break;
				}
			}
		}
		return !unsafe;
	}

	/**
	 * Null or empty input gives "". A string that isUrlSafe accepts is returned unchanged, so
	 * "a%2Bb" is not encoded twice, while "a b" becomes "a+b". A failed encode also gives "".
	 */
	public static String urlEncode(String s) {
		String result = "";

		if (!TextUtils.isEmpty(s)) {
			if (isUrlSafe(s)) {
				result = s;
			} else {
				try {
					result = URLEncoder.encode(s, "UTF-8");
				} catch (Throwable t) {
				}
			}
		}

		return result;
	}

	/**
	 * Returns false for a null context, or when the current process name cannot be found.
	 */
	public static boolean isMainProcess(Context context) {
		if (context == null)
			return false;

		String processName = getCurrentProcessName(context);
		return isPackageName(context, processName);
	}

	@SuppressLint("NewApi")
	public static String buildAnalysisKey(Context context) {
		// getExtraId returns "", so the key becomes analysisId plus two underscores, for example
		// "abc" gives "abc__".
		String analysisId = getAnalysisId(context);
		String extraId = getExtraId(context);

		if (TextUtils.isEmpty(extraId) || extraId.equals(analysisId)) {
			extraId = "";
		}

		String key = analysisId + "_" + extraId + "_";

		return key;
	}

	/**
	 * Returns "" for the main process or when the process name is unknown. For any other process,
	 * it returns the MD5 hex of that process's name, which keeps the value to a fixed 32
	 * characters.
	 */
	public static String getOtherProcessName(Context context) {
		String otherProcessName = "";

		try {
			String processName = getCurrentProcessName(context);
			otherProcessName = processName;
			boolean isMainProcess = isPackageName(context, processName);

			if (ALYSDKConstant.sDebugLog) {
				Logger.debug("|   processName: " + processName);
				Logger.debug("| isMainProcess: " + isMainProcess);
			}

			if (!TextUtils.isEmpty(processName) && !isMainProcess) {
				otherProcessName = md5(processName);
			} else {
				otherProcessName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return otherProcessName;
	}

	/**
	 * Returns null on failure or when the device has no active network.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo ni = null;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ni;
	}

	/**
	 * Scans the running processes for this pid and returns its name, or null when none matches or
	 * the query fails.
	 */
	public static String getCurrentProcessName(Context context) {

		String processName = null;

		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List l = activityManager.getRunningAppProcesses();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
				if (info.pid == android.os.Process.myPid() && info.processName != null) {
					processName = info.processName;
					break;
				}
			}
		} catch (Throwable t) {
		}

		return processName;
	}

	public static int getNetworkType(Context context) {
		if (context == null) {
			return TYPE_UNKNOWN;
		}

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 判断是否是wifi
			NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked first, so a connected or connecting Wi-Fi link wins even when
			// mobile data is up too.
			if ((wifiNetwork != null) && (wifiNetwork.isConnectedOrConnecting())) {
				return TYPE_WIFI;
			}

			// 判断是否是移动网络
			NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((mobileNetwork != null) && (mobileNetwork.isAvailable()) && (mobileNetwork.isConnectedOrConnecting())) {
				int nSubType = mobileNetwork.getSubtype();

				// A mobile subtype that is not listed leaves the switch and falls through to
				// TYPE_UNKNOWN at the end.
				switch (nSubType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return TYPE_2G;

				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:

				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:

				case NETWORK_CLASS_3_G:
				case NETWORK_CLASS_3_G_EX:
					return TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return TYPE_4G;
				}
			} else {
				return TYPE_NONE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TYPE_UNKNOWN;
	}

	/**
	 * Reads the privacy flag from the shared SessionInfo; getAid and getDeviceId return "" when it
	 * is set.
	 */
	private static boolean isPrivacyDisabled() {
		return AnalysisController.getInstance().getSessionInfo().disableAccessPrivacyInfo;
	}

	/** The Android ID, or "" after disableAccessPrivacyInformation. */
	public static String getAid(Context context) {
		// When privacy is disabled, the ANDROID_ID query is skipped entirely, so the setting is
		// never read.
		String id = isPrivacyDisabled() ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The advertising id (may arrive later), or "" after disableAccessPrivacyInformation. */
	public static String getDeviceId(Context context) {
		return isPrivacyDisabled() ? "" : getGaid(context);
	}

	/** The id of this run of the app, made on first use. */
	public static String getSessionId(Context context) {
		SessionInfo info = AnalysisController.getInstance().getSessionInfo();
		// The id is stored in the shared SessionInfo, so every later call in the same run returns
		// it; the context argument is not used.
		if (TextUtils.isEmpty(info.sessionId)) {
			info.sessionId = generateRandomId();
		}
		return info.sessionId;
	}

	public static String getSessionId() {
		return getSessionId(null);
	}

	/** The product id given at init; it names the database and the config file. */
	public static String getAppId(Context context) {
		String appId = AnalysisController.getInstance().getSessionInfo().appId;
		return appId == null ? "" : appId;
	}

	public static int getPlatformId(Context context) {
		return ALYSDKConstant.SDK_TYPE;
	}

	/**
	 * True only when this pid's importance is IMPORTANCE_FOREGROUND; a missing entry or a failure
	 * gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == android.os.Process.myPid()) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Throwable t) {
		}
		return false;
	}

	/** A boolean meta-data of the app's manifest. */
	public static boolean hasSetting(String name) {
		try {
			Context context = AnalysisController.getInstance().getContext();
			// Uses the controller's context. Bundle.getBoolean returns false for a missing key, so
			// an absent meta-data entry reads as false.
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData != null && metaData.getBoolean(name);
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean hasPermission(String permission) {
		Context context = AnalysisController.getInstance().getContext();
		// Returns false until the controller holds a context.
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the total RAM in bytes as reported by ActivityManager, or 0 on failure.
	 */
	public static long getTotalMemory() {
		try {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager) AnalysisController.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			return info.totalMem;
		} catch (Throwable t) {
			return 0L;
		}
	}

	public static long getBootTime(Context context) {
		// Subtracting the time since boot from wall-clock time gives the approximate epoch time of
		// boot, and the value moves if the user changes the clock.
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	public static long getUptime(Context context) {
		// elapsedRealtime counts milliseconds since boot and includes time spent in deep sleep.
		return SystemClock.elapsedRealtime();
	}

	/** The MSA OAID (Chinese devices): the app ships no MSA SDK, so there is none. */
	public static String getOaid(Context context) {
		return "";
	}

	/** The map as plain JSON (no URL encoding); "" for null. */
	public static String mapToJson(Map<String, String> map) {
		// Builds a JSONObject from the map's entries, so {"a":"b"} becomes {"a":"b"} as text.
		return map == null ? "" : new JSONObject(map).toString();
	}

}
