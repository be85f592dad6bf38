/*
 * Ad callbacks for load, failure, show, download, close with a type, and click.
 */
package com.sollarex.sdks.common;

import android.view.View;

public interface OnLoadAdListener {
    void onLoad();

    void onFailed(NetworkError errorCode);

    void onShow();

    void onDownload();

    void onClosed(int type);

    void onClicked(View view);
}
