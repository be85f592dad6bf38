/*
 * Mutable static fields hold request inputs, server response parts and settings shared across the
 * library. Nothing here synchronizes or resets them, so values stay until they are overwritten.
 * FIDOSdk writes UDER_ID, SITE_INFO, INTERNAL_TEST and LNKAPP_TIME_OUT_TIME on behalf of the
 * caller.
 */
package com.fennetra.fidolib;

public class Data {
    public static String PKG_ID;
    public static String SIGN_TYPE;
    public static String APP_ID;
    public static String TRAN_TYPE;
    public static String APP_VERSION;
    public static String CERT_TYPE;
    public static String USER_CERT;
    public static String DEVICE_ID;
    public static String AAID;
    public static String NIDCN_AAID;
    public static String UDER_ID;

    public static String PRIVKEY;
    public static String PUBKEY;

    /**
     * Built once when the class loads, as an http URL from the IP and port of SiteInfo row 0, so
     * later reads of SiteInfo do not change it; only setURLInfo replaces it.
     */
    public static String SITE_INFO = "http://" + SiteInfo.getSiteIp(0) + ":" + SiteInfo.getSitePort(0);
    public static int RES_APP_VERSION_LEN = 8;
    public static String RES_APP_VERSION;
    public static String RES_KEY_TRID;
    public static int RES_SVC_CODE_LEN = 3;
    public static String RES_SVC_CODE;
    public static String RES_OTP_CHALLENGE;
    public static int RES_OTP_CHALLENGE_LEN = 8;
    public static String RES_ENC_NIDCN;
    public static String RES_FIDO_MSG;
    public static String TLS_CERT_HASH;
    public static String AUTH_CODE;
    public static String NIDCT;
    public static String NIDCN;
    public static String RES_APP_RESULT;
    public static String RES_FIDO_TLS_CERT;
    public static int RES_REGORG_CODE_LEN = 5;
    public static String RES_REGORG_CODE;
    public static String RES_TRANSACTION_NUMBER;
    public static int RES_TRANSACTION_NUMBER_LEN = 21;
    /**
     * These zero-filled strings are fixed-width defaults: two digits here, and five digits for the
     * message, key and response length fields below.
     */
    public static String AUTH_FAIL_COUNT = "00";
    public static String FIDO_MSG_LEN = "00000";
    public static String RES_SITE_CODE;
    public static int RES_SITE_CODE_LEN = 5;
    public static String RESCODE;
    public static int RESCODE_LEN = 4;
    public static String PUBLIC_KEY_LEN = "00000";
    public static String PUBLIC_KRY = "00000";
    public static String RES_NIDCNS;
    public static String P7SIGN;
    public static String RET_CODE;

    public static String LINK_PUBKEY;
    public static String LINK_PRVKEY;
    public static String USE_RES_MSG_LEN = "00000";
    public static String ETC_ERROR_CODE = "-1902";
    public static String LNKAPP_TIME_OUT = "-1999";
    public static int LNKAPP_TIME_OUT_TIME = 5;
    public static boolean INTERNAL_TEST = false;
}
