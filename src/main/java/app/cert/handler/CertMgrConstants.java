/*
 * Holds shared integer codes, limits and one result key string as compile-time constants, with no
 * state and no code that runs.
 */
package app.cert.handler;

public class CertMgrConstants {
    public static final int STATUS_OK = 0;
    public static final int ERROR_UNAUTHORIZED = 401;
    /**
     * The session code equals the unauthorized code plus 1000 (401 + 1000 = 1401), so the two can
     * be told apart in one comparison.
     */
    public static final int ERROR_SESSION_EXPIRED = 1401;

    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_DISABLED = 0;

    public static final int CODE_SUCCESS_ALT = 101;
    public static final int LIMIT_SMALL = 50;

    public static final int MAX_ATTEMPTS = 3;
    public static final int TIMEOUT_SECONDS = 30;

    /**
     * OPTION_NONE, MODE_NONE and STATE_IDLE all equal 0, and MODE_TWO equals LEVEL_TWO, so
     * comparing a raw int against them cannot say which name was meant.
     */
    public static final int OPTION_NONE = 0;
    public static final int MODE_NONE = 0;
    public static final int MODE_TWO = 2;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_ONE = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int KEY_LENGTH = 14;
    public static final int HASH_LENGTH = 20;

    public static final int RETRY_LIMIT = 5;
    public static final String CERT_MGR_RESULT_KEY = "xecure_smart_cert_mgr_result_key";

    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 2;

    public static final int KIND_PRIMARY = 1;
    public static final int KIND_TERTIARY = 3;
}
