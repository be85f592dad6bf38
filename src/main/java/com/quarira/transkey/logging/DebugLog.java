package com.quarira.transkey.logging;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.util.ConstantDecoder;
import com.quarira.transkey.crypto.KeyDerivation;

/**
 * Utility methods to ease adding trace points.
 */
public class DebugLog {
	
	private static final DebugLog instance = new DebugLog();
	
	/**
	 * Post an informational message when debugging is enabled.
	 * 
	 * @param tag The keyword that can used to filter LogCat output.
	 * @param message
	 */
	public static void info(String tag, String message) {
		if (Global.debug) {
			Log.i(tag, orEmpty(String.format(new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append(message == null ? null : message.replace("%", "%%")).append(ConstantDecoder.decode("")).toString())));
		}
	}
	
	/**
	 * Post a debug message when debugging is enabled.
	 * 
	 * @param tag The keyword that can used to filter LogCat output.
	 * @param message
	 */
	public static void debug(String tag, String message) {
		if (Global.debug) {
			Log.d(tag, orEmpty(String.format(new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append(message == null ? null : message.replace("%", "%%")).append(ConstantDecoder.decode("")).toString())));
		}
	}
	
	/**
	 * Post a warning message when debugging is enabled.
	 * 
	 * @param tag The keyword that can used to filter LogCat output.
	 * @param message
	 */
	public static void warn(String tag, String message) {
		if (Global.debug) {
			Log.w(tag, orEmpty(String.format(new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append(message == null ? null : message.replace("%", "%%")).append(ConstantDecoder.decode("")).toString())));
		}
	}
	
	/**
	 * Post an error message when debugging is enabled.
	 * 
	 * @param tag The keyword that can used to filter LogCat output.
	 * @param message
	 */
	public static void error(String tag, String message) {
		if (Global.debug) {
			Log.e(tag, orEmpty(String.format(new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append(message == null ? null : message.replace("%", "%%")).append(ConstantDecoder.decode("")).toString())));
		}
	}
	
	/**
	 * Post a verbose message when debugging is enabled.
	 * 
	 * @param tag The keyword that can used to filter LogCat output.
	 * @param message
	 */
	public static void verbose(String tag, String message) {
		if (Global.debug) {
			Log.v(tag, orEmpty(String.format(new StringBuilder().insert(0, KeyDerivation.derive(""))
					.append(message == null ? null : message.replace("%", "%%")).append(ConstantDecoder.decode("")).toString())));
		}
	}

	// Returns the message, or an empty string for null.
	private static String orEmpty(String message) {
		return (message == null) ? "" : message;
	}
}
