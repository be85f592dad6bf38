package com.sollarex.sdks.lib.network;

/**
 * The names are sent as the HTTP verbs.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
