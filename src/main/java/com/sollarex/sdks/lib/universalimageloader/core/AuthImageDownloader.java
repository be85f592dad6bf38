package com.sollarex.sdks.lib.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the SDK's image loader: the library's, with the SDK's timeouts.
 */
public class AuthImageDownloader extends BaseImageDownloader {
    public AuthImageDownloader(Context context) {
        super(context, 10000, 25000);
    }
}
