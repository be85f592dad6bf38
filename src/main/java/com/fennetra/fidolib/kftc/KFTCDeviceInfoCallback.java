/*
 * Declares one check that takes a boolean flag and returns a boolean.
 */
package com.fennetra.fidolib.kftc;

public interface KFTCDeviceInfoCallback {
    boolean checkValidFidoClient(boolean sFido);
}
