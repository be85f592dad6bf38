/*
 * Builds an AdRequest from the unit ids, targeting map, flags and location held in its fields,
 * runs it, and passes the outcome to the listener. Each reply, good or bad, may arm a main-looper
 * timer that calls loadAd again after REFRESH_INTERVAL_MS, but only while auto refresh is on,
 * refresh is not paused and the AdView is shown. loadAd, the pause calls, disabling and relese all
 * clear a pending timer first.
 */
package com.sollarex.sdks.lib.ads.controller;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sollarex.sdks.common.NetworkError;
import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.view.AdView;
import com.sollarex.sdks.lib.common.MoleculeConstants;
import com.sollarex.sdks.lib.network.MoleRequest;
import com.sollarex.sdks.lib.network.MoleResult;
import com.sollarex.sdks.lib.network.NetworkUtils;
import com.sollarex.sdks.lib.network.TGNetworkAsync;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests an ad for an AdView from the ad server, hands the answer back on the main thread and,
 * unless disabled, asks again every refresh interval while the ad is on screen.
 */
public class AdViewController {
    /** The ad request's parameter names. */
    public static final String PARAM_CHANNEL = "ch", PARAM_SLOT = "slot", PARAM_SECTION = "sec", PARAM_AD_ID = "adid",
            PARAM_SDK_VERSION = "sdkv", PARAM_API_VERSION = "apiv", PARAM_TEST = "test", PARAM_COPPA = "coppa",
            PARAM_LATITUDE = "lat", PARAM_LONGITUDE = "lon";
    /**
     * Counted from the reply, not the request: a reply at time t loads again at t plus 60 s.
     */
    static final long REFRESH_INTERVAL_MS = 60000;

    public interface ControllerCallbackListener {
        void loadAdSuccess(AdData data);

        void loadAdFailed(NetworkError networkError, AdData data);
    }

    private final Context mContext;
    private final AdView mAdView;
    private final ControllerCallbackListener mListener;
    /**
     * Bound to the main looper, so timed reloads run loadAd on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks finds exactly the posted refresh.
     */
    private final Runnable mRefresh = this::loadAd;
    /**
     * Keys are unique: a second setter call or an addKeyword with the same key replaces the
     * earlier value.
     */
    private final Map<String, String> mTargeting = new HashMap<>();
    private String mMedia, mPage, mSection;
    private Location mLocation;
    private boolean mTestMode, mCoppa, mFullWebview;
    /**
     * mAutoRefresh only ever goes from true to false, while mRefreshPaused can toggle.
     */
    private boolean mAutoRefresh = true, mRefreshPaused;
    /**
     * The request in flight, kept so that a new load or relese can cancel it.
     */
    private AdRequest mRequest;

    public AdViewController(Context context, AdView adView, ControllerCallbackListener listener, String media, String page, String section) {
        mContext = context;
        mAdView = adView;
        mListener = listener;
        setAdUnitId(media, page, section);
    }

    public void loadAd() {
        mHandler.removeCallbacks(mRefresh);
        // When offline, the listener fails at once and no timer is armed, so refreshing stops
        // until loadAd is called again.
        if (!NetworkUtils.isConnected(mContext)) {
            mListener.loadAdFailed(NetworkError.NETWORK_DISCONNECTED, null);
            return;
        }
        if (mRequest != null)
            mRequest.cancel();
        // Field values are read when AdRequest is built, so setters called later only affect the
        // next load.
        mRequest = new AdRequest();
        mRequest.execute(new TGNetworkAsync.OnRequestListener<AdData>() {
            @Override
            public void onResult(AdData result) {
                mListener.loadAdSuccess(result);
                scheduleRefresh();
            }

            @Override
            public void onFailed(MoleResult errResult) {
                mListener.loadAdFailed(errResult.error, null);
                scheduleRefresh();
            }
        });
    }

    private void scheduleRefresh() {
        // isShown is false for a detached view or one with a hidden ancestor; then no timer is
        // armed, and nothing re-arms it until loadAd or resumeRefresh.
        if (mAutoRefresh && !mRefreshPaused && mAdView.isShown())
            mHandler.postDelayed(mRefresh, REFRESH_INTERVAL_MS);
    }

    public void pauseRefresh() {
        mRefreshPaused = true;
        mHandler.removeCallbacks(mRefresh);
    }

    public void resumeRefresh() {
        mRefreshPaused = false;
        // Cleared first so that repeated resumes cannot stack two timers; the next load still
        // waits a full interval.
        mHandler.removeCallbacks(mRefresh);
        scheduleRefresh();
    }

    public void pause() {
        pauseRefresh();
    }

    public void resume() {
        resumeRefresh();
    }

    public void autorefreshDisable() {
        // No method sets this back to true, so resumeRefresh cannot restart refreshing afterwards.
        mAutoRefresh = false;
        mHandler.removeCallbacks(mRefresh);
    }

    public void relese() {
        mHandler.removeCallbacks(mRefresh);
        if (mRequest != null)
            mRequest.cancel();
    }

    /** Shows the ad's web view in the AdView. */
    public void setAdContentView(View view) {
        mAdView.removeAllViews();
        // Read here, so setFullWebview must come before this call to change the ad's height.
        int height = mFullWebview ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mAdView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdUnitId(String media, String page, String section) {
        mMedia = media;
        mPage = page;
        mSection = section;
    }

    public void setFullWebview(boolean fullWebview) { mFullWebview = fullWebview; }

    public void setLocation(Location location) { mLocation = location; }

    public void setExternal(String external) { mTargeting.put("ext", external); }

    public void setStoreurl(String storeUrl) { mTargeting.put("storeurl", storeUrl); }

    public void setEmail(String email) { mTargeting.put("email", email); }

    public void setAccount(String account) { mTargeting.put("account", account); }

    public void setUserAgeLevel(String userAgeLevel) { mTargeting.put("cag", userAgeLevel); }

    public void addKeyword(String key, String value) { mTargeting.put(key, value); }

    public void setKeyword(String keyword) { mTargeting.put("keyword", keyword); }

    public void setGender(String gender) { mTargeting.put("gender", gender); }

    public void setYob(String yob) { mTargeting.put("yob", yob); }

    public void setAge(String age) { mTargeting.put("age", age); }

    public void setTestMode(boolean testMode) { mTestMode = testMode; }

    public void setCoppa(boolean coppa) { mCoppa = coppa; }

    /** GET {ad url}/amoareq with the unit, targeting and device parameters; the reply is one AdData as JSON. */
    class AdRequest extends MoleRequest<AdData> {
        AdRequest() {
            super(mContext, MoleculeConstants.getAdUrl(), mMedia, mPage, mSection);
            addParam(PARAM_CHANNEL, mMedia);
            addParam(PARAM_SLOT, mPage);
            addParam(PARAM_SECTION, mSection);
            addParam(PARAM_AD_ID, MoleculeConstants.getGoogleAdId());
            addParam(PARAM_SDK_VERSION, MoleculeConstants.SDK_VERSION);
            addParam(PARAM_API_VERSION, MoleculeConstants.API_VERSION);
            addParam(PARAM_TEST, mTestMode ? "1" : "0");
            addParam(PARAM_COPPA, mCoppa ? "1" : "0");
            // Targeting pairs follow the fixed parameters, in HashMap order.
            for (Map.Entry<String, String> e : mTargeting.entrySet())
                addParam(e.getKey(), e.getValue());
            // Coordinates are sent only when a location was set and
            // MoleculeConstants.isLocationDisable returns false.
            if (mLocation != null && !MoleculeConstants.isLocationDisable(mContext)) {
                addParam(PARAM_LATITUDE, String.valueOf(mLocation.getLatitude()));
                addParam(PARAM_LONGITUDE, String.valueOf(mLocation.getLongitude()));
            }
        }

        @Override
        protected AdData parseNetworkResponse(MoleResult networkResult) {
            String body = networkResult.response.data;
            // A 204 status or an empty body is marked NO_FILL and yields null.
            if (networkResult.response.statusCode == 204 || TextUtils.isEmpty(body)) {
                networkResult.setError(null, NetworkError.NO_FILL);
                return null;
            }
            try {
                AdData data = AdData.fromJson(new JSONObject(body));
                // Parsed but without HTML: marked NO_FILL, yet the data is still returned.
                if (TextUtils.isEmpty(data.mHtml))
                    networkResult.setError(null, NetworkError.NO_FILL);
                return data;
            } catch (JSONException e) {
                // Unparseable JSON is marked BAD_BODY with the parser's message.
                networkResult.setError(e.getMessage(), NetworkError.BAD_BODY);
                return null;
            }
        }
    }
}
