/*
 * Fixed build metadata constants, all compile-time literals, so reading them needs no setup and
 * each value is inlined wherever it is used.
 */
package app.cert.handler;

/**
 * 빌드정보
 */
public final class BuildInfo {
    public static final String BUILD_HOST = "MacBook-Pro.local";
    public static final String BUILD_NUMBER = "7912";
    public static final long BUILD_TIME = 1652675777921L;
    public static final String VERSION_NAME = "6.2.2";
    public static final String FLAVOR = "real";
    public static final String APPLICATION_ID = "kr.co.ralreMex";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 101;
}
