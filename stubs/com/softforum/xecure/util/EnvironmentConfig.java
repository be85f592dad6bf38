// Stand-in for the xecure SDK's EnvironmentConfig: the log level it hands to XUtil.
package com.softforum.xecure.util;

public class EnvironmentConfig {
    public static int mLogLevel = 0;
}
