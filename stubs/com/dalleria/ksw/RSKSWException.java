// Stand-in for the certificate SDK's exception: an error code and its message.
package com.dalleria.ksw;

public class RSKSWException extends Exception {
    public int errorCode;

    public RSKSWException(int errorCode) {
        super("RSKSW error " + errorCode);
        this.errorCode = errorCode;
    }

    public RSKSWException(String message) {
        super(message);
        this.errorCode = -1;
    }

    /** Codes of the CMP engine (-9000 to -9999). */
    public static boolean IS_RSKSW_CMP_ERR(int code) {
        return code <= -9000 && code > -10000;
    }
}
