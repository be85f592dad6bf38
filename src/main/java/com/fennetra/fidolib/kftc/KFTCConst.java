/*
 * Shared string constants for this package: two package and service names, the Bundle keys that
 * KFTCCheckData checks, and transaction type values. As interface fields they are implicitly
 * public static final compile-time constants, which lets them serve as switch case labels.
 */
package com.fennetra.fidolib.kftc;

public interface KFTCConst
{
	/* KFTC common package */

	public static final String LNK_PACKAGE_NAME = "org.kftc.fido.lnk.lnk_app";
	/**
	 * These two fields spell out their modifiers while the keys below leave them out; in an
	 * interface both forms declare the same kind of constant.
	 */
	public static final String SERVICE_NAME = "org.kftc.fido.finance.service";

    /**
	 * Data Key
	 */
    String DATA_KEY_CODE                  = "DATA_KEY_CODE";
    /**
     * Each key's value equals its own name; KFTCCheckData switches on these strings, so two
     * labelled keys sharing a value would be a duplicate case label and fail to compile.
     */
    String DATA_KEY_VERSION               = "DATA_KEY_VERSION";
    String DATA_KEY_PKG_ID                = "DATA_KEY_PKG_ID";
    String DATA_KEY_NIDCN_AAID            = "DATA_KEY_NIDCN_AAID";
    String DATA_KEY_NIDCN_LIST            = "DATA_KEY_NIDCN_LIST";
    String DATA_KEY_ENC_NIDCN             = "DATA_KEY_ENC_NIDCN";
    String DATA_KEY_COMPATIBLE            = "DATA_KEY_COMPATIBLE";
    String DATA_KEY_SITE_CODE             = "DATA_KEY_SITE_CODE";
    String DATA_KEY_SVC_CODE              = "DATA_KEY_SVC_CODE";
    String DATA_KEY_FIDO                  = "DATA_KEY_FIDO";
    String DATA_KEY_FIDO_AUTH_RESULT      = "DATA_KEY_FIDO_AUTH_RESULT";
    String DATA_KEY_PUBKEY                = "DATA_KEY_PUBKEY";
    String DATA_KEY_TLS_CERT              = "DATA_KEY_TLS_CERT";
    String DATA_KEY_PRIVKEY               = "DATA_KEY_PRIVKEY";
    String DATA_KEY_DEREG_RESULT          = "DATA_KEY_DEREG_RESULT";
    String DATA_KEY_AAID                  = "DATA_KEY_AAID";
    String DATA_KEY_NIDCT_CHALLENGE       = "DATA_KEY_NIDCT_CHALLENGE";
    String DATA_KEY_NIDCT                 = "DATA_KEY_NIDCT";
    String DATA_KEY_DEVICE_ID             = "DATA_KEY_DEVICE_ID";
    String DATA_KEY_AUTH_TECH_LIST        = "DATA_KEY_AUTH_TECH_LIST";
    String DATA_KEY_SAVE_NIDCN_RESULT     = "DATA_KEY_SAVE_NIDCN_RESULT";
    String DATA_KEY_DEL_NIDCN_RESULT      = "DATA_KEY_DEL_NIDCN_RESULT";

    /**
     * The four-digit codes in KFTCCheckData draw most of their required keys from this group.
     */
    String DATA_KEY_TRID                  = "DATA_KEY_TRID";
    String DATA_KEY_AUTH_TECH_CODE        = "DATA_KEY_AUTH_TECH_CODE";
    String DATA_KEY_SPASS_APP_ID          = "DATA_KEY_SPASS_APP_ID";
    String DATA_KEY_SPASS_APP_CERT_HASH   = "DATA_KEY_SPASS_APP_CERT_HASH";
    String DATA_KEY_NEED_KEY              = "DATA_KEY_NEED_KEY";
    String DATA_KEY_ERROR_CODE            = "DATA_KEY_ERROR_CODE";
    String DATA_KEY_RET_CODE              = "DATA_KEY_RET_CODE";
    String DATA_KEY_USER_CERT             = "DATA_KEY_USER_CERT";
    String DATA_KEY_P7SIGN                = "DATA_KEY_P7SIGN";
    String DATA_KEY_AUTH_FAIL_COUNT       = "DATA_KEY_AUTH_FAIL_COUNT";

    String DATA_KEY_DEPARTURE_PKG_ID      = "DATA_KEY_DEPARTURE_PKG_ID";
    String DATA_KEY_DEPARTURE_SVC_ID      = "DATA_KEY_DEPARTURE_SVC_ID";

    /* Transaction type */
    String TRX_TYPE_AUTH = "0";
    /**
     * Transaction types are the strings "0" and "1", not numbers, so compare them with equals.
     */
    String TRX_TYPE_SIGN = "1";
}
