/*
 * Returns the string it is given, unchanged, from G_7.
 */
package com.me.zhanghai.android.patternlock;

public class o {
    public static String G_7(String s) { return s; }
}
