/*
 * Gathers device, app, network, install-referrer, screen-view and session data into one
 * process-wide singleton and serializes it as a JSON payload with short keys. getParameterManager
 * creates the instance and starts a background advertising-id lookup. Until that id arrives,
 * manageSession only marks session creation as deferred, and the lookup callback reruns it.
 * Callers fill per-event fields through the setters, then call getBasicTraceParameter. It fills
 * device fields on first use, refreshes network, IP and referrer data, rotates the current and
 * previous views, extends or restarts the session, and returns the JSON under the key
 * "parameters". clearInstantData resets the per-event fields afterwards.
 */
package com.welvito.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welvito.agent.MoleculeAgentImpl;
import com.welvito.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ParameterManager {
    /**
     * Values for logType. LOGTYPE_PV is the fallback that getBasicTraceParameter applies when no
     * setter chose a type. setSearchKeyword and setExtendedAttribute pick LOGTYPE_SEARCH and
     * LOGTYPE_CUSTOM themselves.
     */
    public static final String LOGTYPE_LOG = "log";
    public static final String LOGTYPE_ITEM = "item";
    public static final String LOGTYPE_CUSTOM = "custom";
    public static final String LOGTYPE_SEARCH = "search";
    public static final String LOGTYPE_HOME = "home";
    public static final String LOGTYPE_CART = "cart";
    public static final String LOGTYPE_JOIN = "join";
    public static final String LOGTYPE_LOGIN = "login";
    public static final String LOGTYPE_PURCHASE = "purchaseComplete";
    public static final String LOGTYPE_PV = "pv";
    public static final String LOGTYPE_APP_RESUMED = "appResumed";
    public static final String LOGTYPE_APP_PAUSED = "appPaused";

    /**
     * Static and read by SyncWebViewClient when it is constructed. Holds the advertising id with
     * dashes stripped and "a_" prepended, so "ab-cd" becomes "a_abcd". It stays null until the
     * background lookup calls back.
     */
    public static String adId;
    /**
     * The advertising id exactly as the lookup returned it, sent as "aid", while the prefixed form
     * in adId is sent as "oid".
     */
    public static String advertisingId;
    /**
     * Written only through setKey. A SyncWebViewClient built before setKey keeps whatever value
     * was here at its construction.
     */
    public static String maId;
    public static String maKey;
    // # TODO : SDK 버전에 따라 바꿔줄 필요가 있다.
    private String sdkVersion;

    // 필수
    private String logType;
    /**
     * These device and app fields are filled lazily by getBasicTraceParameter. They stay null
     * until then and are written out as empty strings by null2Empty.
     */
    private String packageName;
    private String resolution;
    private String os;
    private String manufacturer;
    private String model;
    private String brand;
    private String product;
    /**
     * Unlike the device fields above it, recomputed on every getBasicTraceParameter call.
     */
    private String network;
    private String carrier;
    private String country;
    private String appVersion;
    /**
     * Overwritten for each non-loopback IPv4 address getIpAddress sees, so the last one enumerated
     * is kept.
     */
    private String ipv4;
    private String ipv6;
    private String itemList;
    /**
     * Sent under key "exa". Set by setExtendedAttribute and reset to empty by clearInstantData.
     */
    private String mudList;
    private String searchKeyword;
    /**
     * Current and previous view pairs. getBasicTraceParameter moves the current values into the
     * prev_ fields only when the collect view changes.
     */
    private String customView;
    private String prev_customView;
    private String collectView;
    private String prev_collectView;
    private String language;
    private String installReferrer;
    private String receiverReferrer;
    private String installType;
    private String installStore;
    /**
     * Read from preferences with -1 when the key is absent, so -1 rather than null means "not
     * recorded".
     */
    private Long referrerClickTime;
    private Long installBeginTime;
    /**
     * Session times are epoch milliseconds, except sessionDurationTime, which holds whole seconds
     * since sessionStartTime.
     */
    private Long sessionStartTime;
    private Long sessionEndTime;
    private Long sessionDurationTime;
    /**
     * Built as adId + "_" + start time, so a session started at 5000 with adId "a_abcd" is
     * "a_abcd_5000".
     */
    private String sessionId;

    private String eventAttribute;
    private String userAttribute;
    private String eventLabel;
    private String eventCategory;

    // 옵션
    private String tId;
    private String tcId;
    private String tUri;

    /**
     * Taken from the stored preference when present. Otherwise it defaults to the result of
     * GmsInstallReferrerManager.isNewInstall.
     */
    private boolean isNewInstall;
    private long firstInstallTime;
    private long lastUpdateTime;

    /**
     * Most instance methods read and write through this static field rather than through this, so
     * they always act on the singleton.
     */
    private static ParameterManager parameterManagerInstance;


    // Session 초기 생성 checker
    // : isDeferredSessionCreate 은 AdId 를 얻어오지 못해 session 을 만들지 못했을때 생성 예약을 하는 변수
    private String tempCustomView = null;
    /**
     * Staged by setCollectView. Nothing in this class clears it, unlike tempCustomView, so once
     * set it replaces the foreground-activity lookup on every later call.
     */
    private String tempCollectView = null;
    /**
     * Becomes true only after a non-empty referrer string has been read, so the preferences are
     * reread on each call until then.
     */
    private boolean isInstallReferrerInfoLoaded = false;
    private boolean isDeferredSessionCreate = false;

    //Config 관련 변수
    private static final long sessionTimeOut = 1800000L;

    /**
     * Runs the advertising-id lookup on a new thread so construction does not wait for it. The
     * thread reaches the singleton through parameterManagerInstance, not this. The callback stores
     * both forms of the id and, if an earlier manageSession call was deferred, runs it now.
     */
    private ParameterManager(final Context ctx) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(parameterManagerInstance.adId == null) {
                            AdidManager.getInstance().loadAdId(ctx, new AdidManager.Listener() {
                                @Override
                                public void onFinish(String adId) {
                                    advertisingId = adId;
                                    // An empty id yields "a_", only two characters, which
                                    // manageSession still treats as missing.
                                    String adIdStr = "a_" + adId.replaceAll("-","");
                                    parameterManagerInstance.adId = adIdStr;

                                    if(parameterManagerInstance.isDeferredSessionCreate == true) {
                                        parameterManagerInstance.manageSession();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch(Exception e) {}

    }

    /**
     * Double-checked creation under the class lock. Only the context from the very first call
     * reaches the constructor, and later contexts are ignored here.
     */
    public static ParameterManager getParameterManager(Context context) {
        if(parameterManagerInstance == null) {
            synchronized (ParameterManager.class) {
                if(parameterManagerInstance == null) {
                    parameterManagerInstance = new ParameterManager(context);
                }
            }
        }

        return parameterManagerInstance;
    }

    /**
     * Writes the static fields, so every holder of the class sees the new key pair, including
     * anything reading ParameterManager.maId directly.
     */
    public void setKey(String maId, String maKey) {
        parameterManagerInstance.maId = maId;
        parameterManagerInstance.maKey = maKey;
    }

    /**
     * Starts a new session when none exists or the current time is past sessionEndTime. Otherwise
     * it moves the end to 30 minutes (1800000 ms) after now. For example, with start 1,000,000 and
     * end 2,800,000, a call at 1,600,000 continues the session: end becomes 3,400,000 and duration
     * becomes 600 seconds. A call at 2,900,000 would start a new session instead.
     */
    public void manageSession() {
        // An id shorter than three characters counts as not loaded yet. The deferred flag lets the
        // ad-id callback redo this call later.
        if(adId == null || adId.length() < 3) {
            isDeferredSessionCreate = true;

            return;
        }

        Long sessionStartTimeObj = parameterManagerInstance.sessionStartTime;
        Long currentTimeObj = System.currentTimeMillis();

        long currentTime = currentTimeObj.longValue();


        // sessionEndTime is only unboxed when a nonzero start exists. Every branch that sets a
        // start also sets an end, so it is non-null by then.
        if(sessionStartTimeObj == null || sessionStartTimeObj.longValue() == 0 || currentTime > parameterManagerInstance.sessionEndTime) {
            // 새로운 세션 생성

            parameterManagerInstance.sessionStartTime = currentTimeObj;
            parameterManagerInstance.sessionDurationTime = (long) 0;
            parameterManagerInstance.sessionEndTime = parameterManagerInstance.sessionStartTime + sessionTimeOut;
            parameterManagerInstance.sessionId = adId + "_" + parameterManagerInstance.sessionStartTime;

            // LOG : 세션 생성
            LogUtil.d("Molecule", "Session Created : " + parameterManagerInstance.sessionId);
        } else {
            // 기존 세션과 연속
            parameterManagerInstance.sessionEndTime = currentTime + sessionTimeOut;
            // The division is between longs and already truncates, so Math.floor leaves the result
            // unchanged: 600,999 ms gives 600.
            parameterManagerInstance.sessionDurationTime = (long) Math.floor(
                    (currentTime - parameterManagerInstance.sessionStartTime) / 1000);

            // LOG : 세션 연속
            LogUtil.d("Molecule", "Session Continued : " + parameterManagerInstance.sessionId);
        }
    }

    /**
     * Walks every interface and address and skips loopback. It treats any address containing ':'
     * as IPv6, drops the zone suffix after '%' and uppercases it, so "fe80::1%wlan0" becomes
     * "FE80::1". Any exception is printed and leaves the earlier values in place.
     */
    public void getIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface anInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(anInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (address.isLoopbackAddress()) continue;

                    String sAddr = address.getHostAddress();
                    boolean isIPv4 = sAddr.indexOf(":") < 0;
                    if (isIPv4) {
                        ipv4 = sAddr;
                    } else {
                        int delim = sAddr.indexOf("%"); // drop IPv6 zone index suffix
                        parameterManagerInstance.ipv6 = delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies cached referrer data from the private preferences file "molecule_install_referrer"
     * into fields. It relies on firstInstallTime, which getBasicTraceParameter fills before
     * calling this. installType is "organic" when no store name was saved and "store" otherwise.
     */
    private void getInstallReferrerInfo() {
        if(parameterManagerInstance.isInstallReferrerInfoLoaded == false) {
            SharedPreferences sharedPreferences = MoleculeAgentImpl.getContext().getSharedPreferences("molecule_install_referrer", Context.MODE_PRIVATE);

            parameterManagerInstance.installReferrer = sharedPreferences.getString("install_referrer", "");
            parameterManagerInstance.receiverReferrer = sharedPreferences.getString("receiver_referrer", "");
            parameterManagerInstance.installBeginTime = sharedPreferences.getLong("install_beginTimestamp", -1);
            parameterManagerInstance.referrerClickTime = sharedPreferences.getLong("referrer_clickTimestamp", -1);
            parameterManagerInstance.installStore = sharedPreferences.getString("install_store", "");
            parameterManagerInstance.installType = parameterManagerInstance.installStore.isEmpty()?"organic":"store";

            if (GmsInstallReferrerManager.isNewInstall(System.currentTimeMillis(), firstInstallTime)) {
                parameterManagerInstance.isNewInstall = sharedPreferences.getBoolean("is_newInstall", true);
            } else {
                parameterManagerInstance.isNewInstall = sharedPreferences.getBoolean("is_newInstall", false);
            }

            // Only marks the data loaded when some referrer text exists. An organic install
            // therefore rereads the preferences on every trace.
            if(!"".equals(parameterManagerInstance.installReferrer) || !"".equals(parameterManagerInstance.receiverReferrer)) {
                parameterManagerInstance.isInstallReferrerInfoLoaded = true;
            }
        }
    }

    /**
     * Resets only the per-event fields after a send. searchKeyword, userAttribute, track codes and
     * views survive. The null logType makes the next getBasicTraceParameter fall back to
     * LOGTYPE_PV.
     */
    public void clearInstantData() {
        parameterManagerInstance.logType = null;
        parameterManagerInstance.itemList = "";
        parameterManagerInstance.mudList = "";
        parameterManagerInstance.eventAttribute = "";
        parameterManagerInstance.eventLabel = "";
        parameterManagerInstance.eventCategory = "";
    }

    /**
     * Serializes the current state under short keys. Strings pass through null2Empty, and booleans
     * and install times become strings. The Long fields are put as they are, and org.json removes
     * a key whose value is null, so "sst", "set" and "sdt" are absent before any session. If a put
     * throws, the partly built object is still returned.
     */
    public String getJsonStringParameter() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ifv", AdidManager.getInstance().getIdfv(MoleculeAgentImpl.getContext()));
            jsonObject.put("aid", null2Empty(advertisingId));
            jsonObject.put("mky", null2Empty(maKey));
            jsonObject.put("mid", null2Empty(maId));
            jsonObject.put("oid", null2Empty(adId));

            jsonObject.put("pkn", null2Empty(packageName));

            jsonObject.put("mfr", null2Empty(manufacturer));
            jsonObject.put("mdl", null2Empty(model));
            jsonObject.put("brd", null2Empty(brand));
            jsonObject.put("prd", null2Empty(product));
            jsonObject.put("osv", null2Empty(os));

            jsonObject.put("apv", null2Empty(appVersion));
            jsonObject.put("sdv", null2Empty(sdkVersion));
            jsonObject.put("rs", null2Empty(resolution));
            jsonObject.put("ln", null2Empty(language));
            jsonObject.put("ctr", null2Empty(country));
            jsonObject.put("ip4", null2Empty(ipv4));
            jsonObject.put("ip6", null2Empty(ipv6));
            jsonObject.put("cr", null2Empty(carrier));
            jsonObject.put("nt", null2Empty(network));

            jsonObject.put("ini", String.valueOf(isNewInstall));
            jsonObject.put("fit", String.valueOf(firstInstallTime));
            jsonObject.put("lut", String.valueOf(lastUpdateTime));

            jsonObject.put("cv", null2Empty(customView));
            jsonObject.put("av", null2Empty(collectView));
            jsonObject.put("pcv", null2Empty(prev_customView));
            jsonObject.put("pav", null2Empty(prev_collectView));

            jsonObject.put("tid", null2Empty(tId));
            jsonObject.put("tcid", null2Empty(tcId));
            jsonObject.put("turi", null2Empty(tUri));

            jsonObject.put("itl", null2Empty(itemList));
            jsonObject.put("exa", null2Empty(mudList));
            jsonObject.put("sch", null2Empty(searchKeyword));

            jsonObject.put("rrf", null2Empty(receiverReferrer));
            jsonObject.put("irf", null2Empty(installReferrer));
            jsonObject.put("ity", null2Empty(installType));
            jsonObject.put("ist", null2Empty(installStore));

            jsonObject.put("ibt", installBeginTime);
            jsonObject.put("rct", referrerClickTime);
            jsonObject.put("sst", sessionStartTime);
            jsonObject.put("set", sessionEndTime);
            jsonObject.put("sdt", sessionDurationTime);
            jsonObject.put("sid", null2Empty(sessionId));

            // The send-time clock, taken at serialization rather than when the event setters ran.
            jsonObject.put("ti", System.currentTimeMillis());

            jsonObject.put("ty", null2Empty(logType));

            jsonObject.put("eva", null2Empty(eventAttribute));
            jsonObject.put("usa", null2Empty(userAttribute));
            jsonObject.put("evc", null2Empty(eventCategory));
            jsonObject.put("evl", null2Empty(eventLabel));
        } catch(Exception e) {
            e.printStackTrace();
        }

        String returns = jsonObject.toString();
        LogUtil.d("Molecule", "Parameter JsonString::" + returns);

        return returns;
    }

    /**
     * Plain-text form with each value preceded by a bracketed label, as in "[maKey]k[ifv]...". It
     * omits package name, app version, last update time, install type and install store. Null Long
     * fields appear as the text "null".
     */
    public String getStringParameter() {
        StringBuilder sbuffer = new StringBuilder();
        sbuffer.append("[maKey]");
        sbuffer.append(null2Empty(maKey));

        sbuffer.append("[ifv]");
        sbuffer.append(null2Empty(AdidManager.getInstance().getIdfv(MoleculeAgentImpl.getContext())));

        sbuffer.append("[aId]");
        sbuffer.append(null2Empty(advertisingId));
        sbuffer.append("[maId]");
        sbuffer.append(null2Empty(maId));
        sbuffer.append("[oaId]");
        sbuffer.append(null2Empty(adId));

        sbuffer.append("[manufacturer]");
        sbuffer.append(null2Empty(manufacturer));

        sbuffer.append("[model]");
        sbuffer.append(null2Empty(model));

        sbuffer.append("[brand]");
        sbuffer.append(null2Empty(brand));

        sbuffer.append("[product]");
        sbuffer.append(null2Empty(product));

        sbuffer.append("[os]");
        sbuffer.append(null2Empty(os));

        sbuffer.append("[sdkVersion]");
        sbuffer.append(null2Empty(sdkVersion));

        sbuffer.append("[resolution]");
        sbuffer.append(null2Empty(resolution));

        sbuffer.append("[language]");
        sbuffer.append(null2Empty(language));

        sbuffer.append("[country]");
        sbuffer.append(null2Empty(country));

        sbuffer.append("[ipv4]");
        sbuffer.append(null2Empty(ipv4));

        sbuffer.append("[ipv6]");
        sbuffer.append(null2Empty(ipv6));

        sbuffer.append("[carrier]");
        sbuffer.append(null2Empty(carrier));

        sbuffer.append("[network]");
        sbuffer.append(null2Empty(network));

        sbuffer.append("[isNewInstall]");
        sbuffer.append(isNewInstall);

        sbuffer.append("[firstInstallTime]");
        sbuffer.append(firstInstallTime);

        sbuffer.append("[customView]");
        sbuffer.append(null2Empty(customView));

        sbuffer.append("[collectView]");
        sbuffer.append(null2Empty(collectView));

        sbuffer.append("[prev_customView]");
        sbuffer.append(null2Empty(prev_customView));
        sbuffer.append("[prev_collectView]");
        sbuffer.append(null2Empty(prev_collectView));

        sbuffer.append("[tId]");
        sbuffer.append(null2Empty(tId));
        sbuffer.append("[tcId]");
        sbuffer.append(null2Empty(tcId));
        sbuffer.append("[tUri]");
        sbuffer.append(null2Empty(tUri));

        sbuffer.append("[itemList]");
        sbuffer.append(null2Empty(itemList));

        sbuffer.append("[exa]");
        sbuffer.append(null2Empty(mudList));

        sbuffer.append("[searchKeyword]");
        sbuffer.append(null2Empty(searchKeyword));

        sbuffer.append("[receiverReferrer]");
        sbuffer.append(null2Empty(receiverReferrer));
        sbuffer.append("[installReferrer]");
        sbuffer.append(null2Empty(installReferrer));
        sbuffer.append("[installBeginTime]");
        sbuffer.append(installBeginTime);
        sbuffer.append("[referrerClickTime]");
        sbuffer.append(referrerClickTime);

        sbuffer.append("[sessionStartTime]");
        sbuffer.append(sessionStartTime);
        sbuffer.append("[sessionEndTime]");
        sbuffer.append(sessionEndTime);
        sbuffer.append("[sessionDurationTime]");
        sbuffer.append(sessionDurationTime);
        sbuffer.append("[sessionId]");
        sbuffer.append(null2Empty(sessionId));

        sbuffer.append("[logTime]");
        sbuffer.append(System.currentTimeMillis());

        sbuffer.append("[logType]");
        sbuffer.append(null2Empty(logType));

        sbuffer.append("[eva]");
        sbuffer.append(null2Empty(eventAttribute));

        sbuffer.append("[usa]");
        sbuffer.append(null2Empty(userAttribute));

        sbuffer.append("[evc]");
        sbuffer.append(null2Empty(eventCategory));

        sbuffer.append("[evl]");
        sbuffer.append(null2Empty(eventLabel));

        return sbuffer.toString();
    }

    /**
     * Order matters. The device, language and package blocks run first because
     * getInstallReferrerInfo needs firstInstallTime. Views update before manageSession, and the
     * session is updated before the JSON is built, so the payload carries current values. The
     * device, language and package blocks each run only while their guard field is still null.
     */
    public Map<String, String> getBasicTraceParameter(Context context) {
        if(logType == null) {
            logType = LOGTYPE_PV;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Guarded by os, which this block itself sets. It therefore runs on the first call that
        // gets a TelephonyManager and is skipped afterwards.
        if(telephonyManager != null && os == null) {
            carrier = telephonyManager.getNetworkOperatorName();
            if (carrier == null || "".equals(carrier)) {
                carrier = "unknown";
            }

            country = telephonyManager.getNetworkCountryIso();
            // Uses the network's country code only when it is non-empty and the SIM is ready.
            // Otherwise it uses the default locale's country.
            if(country != null && !"".equals(country) && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // From sim card
            } else {
                country = Locale.getDefault().getCountry();
            }

            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            brand = Build.BRAND;
            product = Build.PRODUCT;
            os = Build.VERSION.RELEASE;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The metrics come from the real display size, in the orientation the screen currently
            // has.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            // In landscape, width and height are swapped back so the string is always in portrait
            // form: a 2400 by 1080 landscape reading gives "1080x2400".
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resolution = metrics.heightPixels + "x" + metrics.widthPixels;
            } else {
                resolution = metrics.widthPixels + "x" + metrics.heightPixels;
            }
        }

        if(language == null) {
            String defLang = Locale.getDefault().getLanguage();
            String langStr;

            try {
                // On N and later, the first configured locale wins when it has a language. Before
                // N, or on any failure, the default locale's language is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    langStr = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                    if (langStr != null && !"".equals(langStr)) {
                        defLang = langStr;
                    }
                }
            } catch (Exception e) {
                defLang = Locale.getDefault().getLanguage();
            }

            language = defLang;
        }

        // firstInstallTime, lastUpdateTime, appVersion and sdkVersion are only set when the
        // package lookup succeeds. After a failure they stay at their defaults, and since
        // packageName is already set, the lookup is not retried.
        if(packageName == null) {
            packageName = context.getPackageName();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                firstInstallTime = packageInfo.firstInstallTime;
                lastUpdateTime = packageInfo.lastUpdateTime;
                appVersion = packageInfo.versionName;

                sdkVersion = "u_0.1.3";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Refreshed on every call, because connectivity can change between events.
        network = getNetworkInfo(context);

        getIpAddress();
        getInstallReferrerInfo();

        // An explicitly staged collect view beats the foreground-activity lookup. If the previous
        // or the current view is unknown, the current pair is simply replaced. On a change from
        // "A" with custom "x" to "B" with staged custom "y", the prev fields become A and x and
        // the current fields become B and y.
        String currentCollectView = tempCollectView;
        if(currentCollectView == null) {
            currentCollectView = getForeActivity(context);
        }
        if(collectView == null || currentCollectView == null) {
            collectView = currentCollectView;
            customView = tempCustomView;
            tempCustomView = null;
        } else {
            // Same screen: the staged tempCustomView is left in place and is applied at the next
            // screen change.
            if(currentCollectView.equals(collectView)) {
                // 값들이 이전과 같기 때문에 별도의 갱신작업이 필요치 않다.
            } else {
                prev_collectView = collectView;
                prev_customView = customView;

                collectView = currentCollectView;
                customView = tempCustomView;
                tempCustomView = null;
            }
        }

        manageSession();

        // The map always holds the single entry "parameters", whose value is the whole JSON
        // string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("parameters", getJsonStringParameter());

        return params;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogType() {
        return logType;
    }

    /**
     * Keeps the full URI and its tId and tcId query parameters, each null when absent. They
     * persist across clearInstantData, so later events keep carrying them.
     */
    public void setTrackCode(Uri uri) {
        String tUri = uri.toString();
        String tId = uri.getQueryParameter("tId");
        String tcId = uri.getQueryParameter("tcId");
        uri.getQueryParameter("moleculeLinkMode");

        this.tId = tId;
        this.tcId = tcId;
        this.tUri = tUri;
    }

    public void setSearchKeyword(String keyword) {
        // The keyword is not reset by clearInstantData, so later events still carry it unless it
        // is overwritten.
        this.logType = LOGTYPE_SEARCH;
        this.searchKeyword = keyword;
    }

    public void setExtendedAttribute(String extendedAttribute) {
        this.logType = LOGTYPE_CUSTOM;
        this.mudList = extendedAttribute;
    }

    /**
     * The caller-supplied type becomes the log type directly, for example LOGTYPE_ITEM or
     * LOGTYPE_CART.
     */
    public void setItemList(String itemList, String type) {
        this.logType = type;
        this.itemList = itemList;
    }

    public void setEventAttribute(String eventAttribute) {
        this.eventAttribute = eventAttribute;
    }

    /**
     * Stores the JSON text, so the payload carries it as an escaped string value under "eva"
     * rather than as a nested object.
     */
    public void setEventAttribute(JSONObject jsonEventAttribute) {
        this.eventAttribute = jsonEventAttribute.toString();
    }

    /**
     * clearInstantData never resets this field, so the user attribute accompanies every later
     * event.
     */
    public void setUserAttribute(String userAttribute) {
        this.userAttribute = userAttribute;
    }

    public void setUserAttribute(JSONObject jsonUserAttribute) {
        this.userAttribute = jsonUserAttribute.toString();
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    /**
     * Overwrites type, category, label and attribute together, and clearInstantData later clears
     * all four except logType's replacement by the fallback.
     */
    public void setEvent(String logType, String category, String label, String attribute) {
        this.logType = logType;
        this.eventCategory = category;
        this.eventLabel = label;
        this.eventAttribute = attribute;
    }

    public void setEvent(String logType, String category, String label, JSONObject jsonAttribute) {
        this.logType = logType;
        this.eventCategory = category;
        this.eventLabel = label;
        this.eventAttribute = jsonAttribute.toString();
    }

    /**
     * Only staged here. getBasicTraceParameter consumes it when the collect view changes or the
     * collect view is unknown.
     */
    public void setCustomView(String customView) {
        tempCustomView = customView;
    }

    /**
     * Copies the current collect view into prev_collectView immediately. getBasicTraceParameter
     * then shifts the pair again if the staged view differs.
     */
    public void setCollectView(String collectView) {
        prev_collectView = this.collectView;
        tempCollectView = collectView;
    }

    /**
     * Returns the class name of the top activity in the most recent running task. It returns null
     * when the list is empty or any call throws.
     */
    public String getForeActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = null;

            runningTasks = am.getRunningTasks(1);

            if (runningTasks.size() > 0) {
                return runningTasks.get(0).topActivity.getClassName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps the active connection to "wifi", or to "2G" through "5G" by mobile subtype. It returns
     * "unknown" for no context, no service, an unlisted subtype or an exception, and an empty
     * string when nothing is connected.
     */
    public String getNetworkInfo(Context context) {
        if (context == null) {
            return "unknown";
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "unknown";
            }

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                        case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                        case 16: //TelephonyManager.NETWORK_TYPE_GSM:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                        case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        case 17: //TelephonyManager.NETWORK_TYPE_TD_SCDMA: // ~ 1-2 Mbps
                            return "3G";
                        case 18: //TelephonyManager.NETWORK_TYPE_IWLAN:
                        case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA:
                            return "4G";
                        case 20: //TelephonyManager.NETWORK_TYPE_NR:
                            return "5G";
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            return "unknown";
                    }
                } else {
                    // A connected transport that is neither Wi-Fi nor mobile yields an empty
                    // string, which is different from "unknown".
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknown";
    }

    /**
     * Lets optional fields be written as empty strings so the JSON and text payloads keep every
     * string key.
     */
    private String null2Empty(String s) {
        if(s == null) {
            return "";
        } else {
            return s;
        }
    }
}
