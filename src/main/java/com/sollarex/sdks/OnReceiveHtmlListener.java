/*
 * Callback pair that receives either a result HTML string or an error message.
 */
package com.sollarex.sdks;

public interface OnReceiveHtmlListener {
    void onReceiveHtml(String resultHtml);
    void onReceiveHtmlFail(String errorMessage);
}
