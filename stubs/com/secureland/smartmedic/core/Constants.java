// Stand-in for the smartmedic scanner SDK's Constants: the settings the app writes before a scan.
package com.secureland.smartmedic.core;

public class Constants {
    public static String site_id = "";
    public static String license_key = "";
    public static boolean debug = false;
}
