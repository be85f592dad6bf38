/*
 * Two constants for the ad kinds, carrying no data or behaviour.
 */
package com.sollarex.sdks.lib.ads.model;

public enum AdFormat {
    BANNER, INTERSTITIAL
}
