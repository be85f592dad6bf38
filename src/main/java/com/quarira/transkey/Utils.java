/*
 * Stores integer lists in a private SharedPreferences file as separator-joined strings and parses
 * them back, keeps one boolean keypad flag in the same file, and adds small hex, byte-slice and
 * dp/pixel helpers. Each dummy load and save wrapper passes its own key to readIntArrayPrefs or
 * saveIntListPrefs, which open the preferences file by a name from StringDecoder on every call.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.me.zhanghai.android.patternlock.ConstantStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {

	/**
	 * Appends each element followed by the separator, so [3, 7] is stored as 3, sep, 7, sep. The
	 * trailing separator does no harm because StringTokenizer skips empty tokens when reading
	 * back, and an empty list stores the empty string.
	 */
	public static void saveIntListPrefs(String key, Context mContext, List<Integer> intList) {
	    String regularIntList = "";
	    for (Integer intItem : intList) {
	    	regularIntList = regularIntList+intItem+ConstantStrings.get("");
	    }
	    SharedPreferences _SP = mContext.getSharedPreferences(StringDecoder.decode(""), 0); // 0 - for private mode
	    SharedPreferences.Editor editor = _SP.edit();
	    editor.putString(key, regularIntList);
	    editor.commit(); // commit changes
	}
	
	/**
	 * Returns null, not an empty string, for null or empty input. The 0xFF mask turns a negative
	 * byte into 0..255, and only the last two characters of prefix plus hex digits are kept, so
	 * 0xAB gives ab. A byte below 0x10 yields a single hex digit, so it relies on the prefix to
	 * supply the second character.
	 */
	public static String byteArrayToHex(byte[] a) {
		if (a == null || a.length == 0) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer(a.length * 2);
			for (int i = 0; i < a.length; i++) {
				String val = StringDecoder.decode("")+ Integer.toHexString(a[i] & 0xFF);
				sb.append(val.substring(val.length() - 2));
			}
			return sb.toString();
		}
	}
	
	/**
	 * Reads two characters per byte, so with odd length the last character is dropped: abc gives
	 * the single byte 0xab. Values above 0x7f wrap to negative bytes, and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] hexToByteArray(String s) {
		if (s == null || s.length() == 0) {
			return null;
		} else {
			int len = (int) s.length() / 2;
			byte[] oRet = new byte[len];
			for (int i = 0; i < len; i++) {
				oRet[i] = (byte) Integer.parseInt(s.substring(i * 2, (i * 2) + 2), 16);
			}
			return oRet;
		}
	}
	
	/**
	 * Falls back to an empty list so callers never get null.
	 */
	public static ArrayList<Integer> loadDummySymbolIndexList(Context aContext) {
	    ArrayList<Integer> intArray = readIntArrayPrefs(ConstantStrings.get(""), aContext);
	    if (intArray==null) {
	    	intArray = new ArrayList<Integer> ();
	    }
	    return intArray;
	}
	
	public static ArrayList<Integer> loadDummyNumberIndexList(Context aContext) {
		ArrayList<Integer> intArray = readIntArrayPrefs(StringDecoder.decode(""), aContext);
	    if (intArray==null) {
	    	intArray = new ArrayList<Integer> ();
	    }
	    return intArray;
	}
	
	public static ArrayList<Integer> loadDummyTextIndexList(Context aContext) {
		ArrayList<Integer> intArray = readIntArrayPrefs(ConstantStrings.get(""), aContext);
	    if (intArray==null) {
	    	intArray = new ArrayList<Integer> ();
	    }
	    return intArray;
	}
	
	/**
	 * A missing key reads as the empty string and yields an empty list. A token that isn't an
	 * integer throws NumberFormatException to the caller.
	 */
	public static ArrayList<Integer> readIntArrayPrefs(String key, Context c_context) {
	    SharedPreferences _SP = c_context.getSharedPreferences(StringDecoder.decode(""), 0);
	    String intArray = _SP.getString(key, "");
	    StringTokenizer st = new StringTokenizer(intArray, ConstantStrings.get(""));
	    ArrayList<Integer> intList = new ArrayList<Integer>();
	    while ( st.hasMoreTokens() ) {
	        intList.add( Integer.parseInt( st.nextToken() ) );
	    }
	    return intList;
	}
	
	public static void saveDummyNumberIndexList(Context c_context, List<Integer>dummyNumberIndexList ) {
		saveIntListPrefs(ConstantStrings.get(""), c_context, dummyNumberIndexList );
	}
	
	public static void saveDummySymbolIndexList(Context c_context, List<Integer>dummySymbolIndexList ) {
		saveIntListPrefs(ConstantStrings.get(""), c_context, dummySymbolIndexList );
	}
	
	public static void saveDummyTextIndexList(Context c_context, List<Integer>dummyTextIndexList ) {
		saveIntListPrefs(StringDecoder.decode(""), c_context, dummyTextIndexList );
	}
	
	/**
	 * Copies from fromIndex inclusive to toIndex exclusive, so (src, 2, 5) returns three bytes. A
	 * toIndex below fromIndex, or one past the source length, throws.
	 */
	public static byte[] copyOfRange(byte[] source, int fromIndex, int toIndex) {
		byte[] destination = new byte[toIndex-fromIndex];
		System.arraycopy(source, fromIndex, destination, 0, destination.length);
		return destination;
	}
	
	/**
	 * Android's baseline density is 160 dpi, so at 480 dpi 10 dp becomes 30 px.
	 */
	public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);  // 160 - default
        return px;
    }
	
	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
	 */
	public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
	/**
	 * Defaults to true both when the key is absent and when getBoolean throws, for example if a
	 * non-boolean value is stored under that key.
	 */
	public static boolean getReArrangeKeypad(Context c_context) {
	    SharedPreferences _SP = c_context.getSharedPreferences(StringDecoder.decode(""), 0); // 0 - for private mode
	    boolean key_val = true;
	    try {
	    	key_val = _SP.getBoolean(ConstantStrings.get(""), true);
	    } catch (Exception e) {
	    	key_val = true;
	    }
		return key_val;
	}
	
	public static void setReArrangeKeypad(Context c_context, boolean reArrangeKeypad) {
		SharedPreferences _SP = c_context.getSharedPreferences(StringDecoder.decode(""), 0); // 0 - for private mode
	    SharedPreferences.Editor editor = _SP.edit();
	    editor.putBoolean(ConstantStrings.get(""), reArrangeKeypad);
	    editor.commit(); // commit changes
	}
}
