// Stand-in for the xecure core's error report: the last error of the certificate stand-ins.
package com.softforum.xecure.util;

public class XCoreUtil {
    private static int lastCode;
    private static String lastMessage = "";

    public static int fail(int code, String message) {
        lastCode = code;
        lastMessage = message;
        return code;
    }

    public int lastErrCode() {
        return lastCode;
    }

    public String lastErrMsg() {
        return lastMessage;
    }
}
