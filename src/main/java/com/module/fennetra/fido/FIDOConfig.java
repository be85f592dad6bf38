/*
 * Holds two mutable static URLs, each joining ServerConfig.fullSecHost, read once when the class
 * loads, with a path string decoded at run time.
 */
package com.module.fennetra.fido;

import app.cert.handler.AppUpdater;
import app.cert.handler.ServerConfig;

import kbli.mobile.common.plugin.Multipart.VolleySingleton;

public class FIDOConfig
{
    public static String serverUrl = ServerConfig.fullSecHost + VolleySingleton.decodeString("");
    public static String urlInfo = ServerConfig.fullSecHost + AppUpdater.xorDecode("");
}
