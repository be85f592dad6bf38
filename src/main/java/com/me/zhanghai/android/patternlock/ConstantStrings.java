package com.me.zhanghai.android.patternlock;

public class ConstantStrings {
    public static String get(String s) { return s; }
}
