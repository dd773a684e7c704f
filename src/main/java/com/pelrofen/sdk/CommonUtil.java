/*
 * Static helpers for an SDK's licensing and diagnostics: they read fields out of an app key, send
 * a fire-and-forget HTTP usage report, keep a persistent device id and build a support log. Key
 * fields are read by position around the last dash. getReportType picks a report mode, and
 * reportCheck dispatches on it either to sendReport, which runs report on a new thread, or to the
 * one-year check. getPkgSigKeyLog combines the shared static fields errorCode and webResponse with
 * an MD5 of the signing certificate, writes the text through writeEror_to_txt and stores that
 * file's path in pelrofenLogPath.
 */
package com.pelrofen.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.sdk.newkey.SignatureHelper;
import com.pelrofen.sdk.utils.LogUtils;
import com.pelrofen.sdkinner.SdkAuthenticator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	/**
	 * -100 is the "not set" sentinel; getPkgSigKeyLog adds its init lines only when errorCode
	 * differs from it.
	 */
	public static int errorCode = -100; /* just has a number to replace default value */
	/**
	 * Added to the support log only when non-empty.
	 */
	public static String webResponse = "";
	public static String pelrofenLogPath = "";

	/**
	 * Blocking network call, so callers go through sendReport. Only the HTTP status is read and
	 * logged, and the method returns null on every path.
	 */
	public static String report(String appkey) {
		try {
			String os = "Android" + android.os.Build.VERSION.RELEASE;
			String model = android.os.Build.MODEL;
			Locale locale = Locale.getDefault();
			String lang = locale.toString().toLowerCase();
			// Lowercased locale string cut to at most 5 chars, e.g. "en_US" becomes "en_us".
			lang = lang.substring(0, lang.length() > 5 ? 5 : lang.length());
			String country = locale.getCountry();
			String url = "https://download.acme.example/app/query_updates2?"
					+ "ID=" + urlencode(appkey) + "&PL=" + urlencode(os) + "&PV=1.0.6"
					+ "&P=CCRSDK&VE=Acme&M=" + urlencode(model) + "&L="
					+ country + "&LANG=" + urlencode(lang);
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			int code = conn.getResponseCode();
			conn.disconnect();
			LogUtils.log("report info: ", url + "");
			LogUtils.log("report code", code + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Falls back to the unencoded source if the charset is rejected.
	 */
	public static String urlencode(String source) {
		String out = source;

		try {
			out = URLEncoder.encode(source, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Reads the digit just before the last dash, e.g. "ABC1-XYZ" has its dash at index 4 and
	 * yields substring(3,4) = "1", so 1. With no dash, or a dash at index 0, the last char is
	 * used. A non-digit gives -1; only NumberFormatException is caught, so the key must be
	 * non-empty.
	 */
	public static int getReportType(String appkey) {

		try {
			int dashIndex = appkey.lastIndexOf("-");
			String typestr;

			if (dashIndex > 0) {
				typestr = appkey.substring(dashIndex - 1, dashIndex);
			} else {
				typestr = appkey.substring(appkey.length() - 1, appkey.length());
			}

			return Integer.parseInt(typestr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}

	}

	public static void reportCheck(Context context, int reportType,
			String appkey, SharedPreferences sp) {

		switch (reportType) {
		case 1: // 直接上报
			sendReport(appkey);
			break;

		case 2: // 一年后如果还没上报，那么上报
			reportLogAfterYear(context, sp, appkey);
			break;

		default:
			break;
		}
	}

	/**
	 * Counts '0' chars anywhere in the string, not in a run: ten zeros gives false and eleven
	 * gives true. A null string also counts as true.
	 */
	public static boolean isZeros(String str) {
		if (null == str) {
			return true;
		}

		int count = 0;

		for (char c : str.toCharArray()) {
			if (c == '0') {
				count++;
			}

		}
		return count > 10;

	}

	/**
	 * The first result is cached in preferences under "DEVICEID", and later calls return it
	 * unchanged.
	 */
	public static String getDeviceId(Context context, SharedPreferences sp) {
		String deviceid = sp.getString("DEVICEID", null);

		if (null != deviceid) {
			return deviceid;

		} else {
			String sn = "";

			// sn starts empty, so this branch always runs. The system serial is read through
			// reflection, and any failure leaves sn empty.
			if (TextUtils.isEmpty(sn) || isZeros(sn)) {

				try {
					Class<?> spClass = Class.forName("android.os.SystemProperties");

					Method get = spClass.getMethod("get", String.class);

					sn = (String) get.invoke(spClass, "ro.serialno");
				} catch (Exception e) {

				}

			}

			if (TextUtils.isEmpty(sn)) {

				try {
					sn = Settings.Secure.getString(context.getContentResolver(), "android_id");

				} catch (Exception ex) {

				}
			}

			// Last fallback is the current epoch millis as text, so the id is unique but not tied
			// to the hardware.
			if (TextUtils.isEmpty(sn)) {
				long time = System.currentTimeMillis();
				sn = "" + time;
			}

			// commit() writes synchronously, so the id is stored before this method returns.
			sp.edit().putString("DEVICEID", sn).commit();

			return sn;
		}
	}

	/**
	 * Reports once a year has passed since the stored install time.
	 */
	public static void reportLogAfterYear(Context context, SharedPreferences prefs, final String appkey) {

		// The install time is stored once, on the first call. That call never reports, because
		// nowTime > nowTime is false. Once 365 days have passed, every later call reports, since
		// nothing is recorded after sending.
		long oldInstallTime = prefs.getLong("PELROFEN-SDK-INSTALL-TIME", -1);

		long leaveTime = 60 * 60 * 24 * 365 * 1000L;
		long nowTime = System.currentTimeMillis();

		long reportTime = nowTime;
		if (oldInstallTime == -1) {
			reportTime = nowTime;
			prefs.edit().putLong("PELROFEN-SDK-INSTALL-TIME", reportTime).commit();
		} else {
			reportTime = oldInstallTime + leaveTime;
		}

		if (nowTime > reportTime) {
			sendReport(appkey);

		}

	}

	/**
	 * start new thread to report
	 */
	public static void sendReport(final String appkey) {
		Thread repThread = new Thread(new Runnable() {

			public void run() {

				try {
					report(appkey);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		repThread.start();
	}

	/**
	 * Returns "error" for an empty key or bad hex, null for a decoded value below 20150000, and
	 * otherwise the value as yyyyMMdd text. Example: hex "24A55" = 150101; with a 26-char first
	 * segment the base is 20000000, giving "20150101".
	 */
	public static String getExpireDate(String appkey) {
		LogUtils.log("getExpireDate() called with: " + "key = [" + appkey
				+ "]");

		String date = null;
		try {
			if (TextUtils.isEmpty(appkey)) {
				return "error";
			}

			int metaIndex = appkey.lastIndexOf("-");
			String dateStr = null;
			if (metaIndex > 0) {
				/* control the len of meta */
				dateStr = appkey.substring(metaIndex - 6, metaIndex-1);
			} else {
				// Without a dash the key must have at least 25 chars;
				// StringIndexOutOfBoundsException is not caught.
				dateStr = appkey.substring(20, 25);
			}

			int dateInt = 0;
			String[] items = appkey.split("-");

			if (items[0].length() == 26) {
				dateInt = 20000000 + Integer.parseInt(dateStr, 16);
			} else {
				dateInt = 20002000 + Integer.parseInt(dateStr, 16);
			}

			if (dateInt < 20150000) {
				date = null;
			} else {
				date = "" + dateInt;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			date = "error";
		}

		return date;

	}

	/**
	 * Rotates ASCII letters by 13 within their case, e.g. 'a' becomes 'n' and 'n' becomes 'a'.
	 * Applying it twice gives the input back, and other chars pass through unchanged.
	 */
	public static char convert(char c) {
		int result = c;

		if (c >= 97 && c <= 122) {
			if (c + 13 <= 122) {
				result = result + 13;
			} else {
				result = result - 13;
			}

		} else if (c >= 65 && c <= 90) {
			if (c + 13 <= 90) {
				result = result + 13;
			} else {
				result = result - 13;
			}
		}

		return (char) result;

	}

	/**
	 * Applies convert to every char after the last dash. Returns null when there is no dash or the
	 * dash is at index 0.
	 */
	public static String getVenodrId(String appkey) {
		int metaIndex = appkey.lastIndexOf("-");
		if (metaIndex > 0) {
			try {
				String vendorId = appkey.substring(metaIndex + 1);
				int vendorId_len = vendorId.length();
				char chars[] = new char[vendorId_len];
				for (int i = 0; i < vendorId_len; i++) {
					char c = vendorId.charAt(i);
					chars[i] = convert(c);
				}

				return new String(chars);

			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Acts only when list() is non-null, which File gives for a readable directory. Children are
	 * removed depth-first before the directory itself.
	 */
	public static void deleteAll(File file) {
		if (file == null || file.list() == null) {
			return;
		}
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteAll(files[i]);
				files[i].delete();
			}
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Fields are not zero-padded, so a single-digit month or day prints as one digit.
	 */
	public static String get_nowDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;//月份从0开始
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return String.valueOf(year) + "-" + String.valueOf(month) + "-"
				+ String.valueOf(day);

	}

	public static String stampToDate(String epochMillis) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// epochMillis is epoch milliseconds. Non-numeric input throws NumberFormatException. The
		// result is in local time.
		Date date = new Date(new Long(epochMillis));
		return simpleDateFormat.format(date);
	}

	/**
	 * Each call resets the shared log path and overwrites the file (append false) with one
	 * CRLF-terminated line. An IOException from write is printed and swallowed, while
	 * createNewFile and close can still throw to the caller.
	 */
	public static void writeEror_to_txt(Context context, String eror)
			throws IOException {

		setPelrofenLogPath(context.getFilesDir() + "PelrofenLog.txt");
		File file = new File(getPelrofenLogPath());

		if (!file.exists()) {
			file.createNewFile();
		}
		String mess = "时间:" + get_nowDate() + "---error:" + eror;

		FileWriter fw = null;
		try {
			fw = new FileWriter(file, false);

			fw.write(mess.concat("\r\n"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (fw != null)
				fw.close();
		}

	}

	public static String getPelrofenLogPath() {
		return pelrofenLogPath;
	}

	public static void setPelrofenLogPath(String pelrofenLogPath) {
		CommonUtil.pelrofenLogPath = pelrofenLogPath;
	}

	/**
	 * Paired cases share one message, e.g. 102 and -1. Any code not listed gives null.
	 */
	public static String commentMsg(int error) {
		switch (error) {
		case 0:
			return "初始化成功";
		case 102:
		case -1:
			return "AppKEY错误";
		case 101:
		case -2:
			return "包名有误";
		case -3:
		case 103:
			return "超过时间限制";
		case 104:
			return "达到设备限制";
		case 201:
			return "签名有误";
		case 202:
			return "其他错误";
		case 203:
			return "服务器错误";
		case 204:
			return "网络错误";
		case 205:
			return "包名/签名错误";
		case 302:
			return "SDK未授权";
		case -9:
			return "模型文件加载错误";
		default:
			return null;
		}
	}

	public static String getPkgSigKeyLog(Context context, String appkey) {

		StringBuffer errBuf = new StringBuffer("请将下面日志发送给Acme技术支持：");

		String pkg = context.getPackageName();
		String sig = getSignature(context, pkg);

		errBuf.append("Pkg:" + pkg + "\n");
		errBuf.append("Sig:" + sig + "\n");
		errBuf.append("Appkey:" + appkey + "\n");
		errBuf.append("code:" + errorCode + "\n");
		errBuf.append("msg:" + commentMsg(errorCode) + "\n");
		
		// The expiry date is added only for keys of at least 26 chars, matching the length that
		// getExpireDate checks for.
		if(appkey.length() >= 26){
			errBuf.append("ExpireDate:" + SdkAuthenticator.getExpireDate(appkey) + "\n");
		}
		
		if (!TextUtils.isEmpty(webResponse)) {
			errBuf.append("web response:" + webResponse + "\n");
		}
		
		if(errorCode != -100){
			errBuf.append("init code:" + errorCode + "\n");
			errBuf.append("init msg:" + commentMsg(errorCode) + "\n");
		}

		String result = errBuf.toString();

		// Log-file failures are ignored, so the text is returned even if nothing was written.
		try {
			writeEror_to_txt(context, result);
		} catch (IOException e) {
		}
		
		return result;

	}

	/**
	 * Hashes only the first certificate. Any failure, including a missing package, gives null.
	 */
	private static String getSignature(Context context, String packageName) {

		String sign = null;

		try {

			PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);

			Signature[] signs = pkg.signatures;

			if (signs.length > 0) {
				sign = CommonUtil.stringMD5(signs[0].toByteArray());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;

	}

	private static String byteArrayToHex(byte[] byteArray) {
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F'};
		char[] resultCharArray = new char[byteArray.length * 2];
		int index = 0;
		for (byte b : byteArray) {
			// The mask drops sign extension: (byte)0xAB is -85, -85>>4 is -6, and -6 & 0xf is 0xA,
			// so the byte prints as "AB".
			resultCharArray[index++] = hexDigits[b >> 4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}

		return new String(resultCharArray);
	}

	private static String stringMD5(byte[] input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);
			byte[] buff = md.digest();
			return byteArrayToHex(buff);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * see {@link ViewConfiguration#hasPermanentMenuKey()}
	 *
	 * @return true if the device lacks a permanent menu key or a back key
	 */
	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context context) {

		boolean hasMenuKey = ViewConfiguration.get(context)
				.hasPermanentMenuKey();

		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// True if either the menu key or the back key is missing; false only when both exist.
		if (!hasMenuKey || !hasBackKey) {
			return true;
		}

		return false;
	}
}
