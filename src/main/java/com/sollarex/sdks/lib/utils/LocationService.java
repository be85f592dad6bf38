/*
 * A holder for one nested enum with three constants.
 */
package com.sollarex.sdks.lib.utils;

public class LocationService {
    public enum LocationAwareness {
        NORMAL, TRUNCATED, DISABLED
    }
}
