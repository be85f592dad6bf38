/*
 * Exposes getGoogleAdId to WebView JavaScript, returning Molecule.getGoogleAdId(). It also holds
 * an AsyncTask that resolves an advertiser ID off the main thread. The constructor stores the
 * WebView in a static field, so all code reading it sees the WebView passed to the most recent
 * constructor.
 */
package com.sollarex.sdks.common;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sollarex.sdks.Molecule;
import com.sollarex.sdks.lib.ads.ClientMetadata;
import com.sollarex.sdks.lib.utils.AdvertisingUtils;

public class MoleculeInterface {
    private Context mContext;
    private String mAdvertiseId;
    public static WebView mWebview;

    public MoleculeInterface(Context mContext, WebView webview) {
        this.mContext = mContext;
        MoleculeInterface.mWebview = webview;
    }

    /**
     * On API 17 and later, page JavaScript can call only methods carrying this annotation.
     */
    @JavascriptInterface
    public String getGoogleAdId() {
        return Molecule.getGoogleAdId();
    }

    class AdvertiserIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            ClientMetadata metadata = ClientMetadata.getInstance(mContext);

            String advertiserId = null;
            if (metadata.isAdvertisingInfoSet()) {
                advertiserId = metadata.getDeviceId();
            } else {

                // Advertising info is fetched synchronously only when none is set yet. If Play
                // Services is missing or the fetch returns null, null is returned and stored by
                // onPostExecute.
                if (AdvertisingUtils.isPlayServicesAvailable(mContext)
                        && AdvertisingUtils.fetchAdvertisingInfoSync(mContext) != null) {
                    advertiserId = metadata.getDeviceId();
                }
            }

            return advertiserId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mAdvertiseId = result;
        }
    }
}
