// Stand-in for the xecure SDK's XActivityIDs: the app only uses it as a holder of hidden-string calls.
package com.softforum.xecure;

public class XActivityIDs {
    public static String iiIIIIIIIi(String s) { return s; }
}
