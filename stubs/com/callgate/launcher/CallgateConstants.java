// Stand-in for the callgate SDK's server names; no callgate server is reached from here.
package com.callgate.launcher;

public class CallgateConstants {
    public static final String CALLGATE_PRODUCTION_SERVER = "production";
    public static final String CALLGATE_DEVELOPMENT_SERVER = "development";
}
