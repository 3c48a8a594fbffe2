/*
 * Static helpers that mask card numbers, format times and amounts, produce and shift yyyyMMdd
 * dates, read a last known location and choose a storage root. None of them keep state; each date
 * method makes its own SimpleDateFormat.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公共方法
 */
public class CommUtil {

	/** 银行卡号中间用*号隐藏：前4位 **** **** 后4位 */
	public static String addBarToBankCardNo(String cardNo) {
		// Needs at least 4 characters or substring throws; "1234567812345678" becomes "1234 ****
		// **** 5678".
		return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
	}

	/** "0930" 转为 "09:30" */
	public static String addColonToTimeStrings(String time) {
		// Needs at least 4 characters; characters after the fourth are ignored.
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}

	/** 默认卡标记 */
	public static String f_default(String isDefault) {
		return "Y".equals(isDefault) ? "默认" : "";
	}

	/** 金额保留两位小数 */
	public static String getCurrencyFormt(String amount) {
		// Throws NumberFormatException for non-numeric text; "12.345" rounds half up to "12.35",
		// and "7" becomes "7.00".
		return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 当前日期 yyyyMMdd */
	public static String getDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 日期加减天数，yyyyMMdd */
	public static String getNextDate(String date, int days) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar carries across month and year ends, and a negative days value moves the
			// date back.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format.format(calendar.getTime());
		} catch (Exception e) {
			// An unparsable date is returned unchanged.
			return date;
		}
	}

	/** 当前时间 yyyyMMddHHmmss */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 最近一次的定位信息，没有时返回null */
	public static Location getGPS(Double latitude, Double longitude, Context context) {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, in the order the system lists them; the first
			// non-null fix is returned.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the exception is logged and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/** 是否有SD卡 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 文件根目录，以/结尾 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// The fallback is the device data directory plus "data/", which also ends in a slash.
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/** 是否为金额：数字，可带小数点，最多两位小数 */
	public static boolean isNumberCanWithDot(String str) {
		// Accepts "5", "5." and "5.25"; rejects ".5", "5.255" and any sign.
		return str != null && str.matches("\\d+(\\.\\d{0,2})?");
	}

	/** "300.00" 转为 "300" */
	public static String removeDecimal(String amount) {
		if (amount == null || amount.indexOf('.') < 0) {
			return amount;
		}
		// Truncates rather than rounds: "300.99" gives "300".
		return amount.substring(0, amount.indexOf('.'));
	}
}
