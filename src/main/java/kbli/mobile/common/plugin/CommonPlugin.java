/*
 * Connects JavaScript calls from a Cordova WebView to native Android work. execute matches the
 * action name against values from SeedKey.xorString and PrefsHelper.resolveText, then opens other
 * apps or links by intent, returns session, host and device details, passes JSON work to a
 * background task, or starts the launcher SDK through LauncherLinker. Launcher start-up runs
 * through requestPermissionsAndInit, may go through the overlay settings screen and
 * onActivityResult, and ends in recvLauncherResult. These later callbacks reply through the static
 * callbackContext that execute sets, so execute must run first. Helpers below resolve content URIs
 * to file paths, read and cache the Wi-Fi MAC address, and post multipart uploads through Volley.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.ServerConfig;
import app.cert.handler.ResponseStringListener;
import app.cert.handler.VolleyErrorListener;
import app.cert.handler.PrefsHelper;
import app.cert.handler.JsonPluginTask;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.callgate.launcher.LauncherLinker;
import com.callgate.launcher.LauncherListener;
import com.softforum.xecure.XApplication;

import java.net.NetworkInterface;
import java.util.Collections;

import kbli.mobile.common.CommonBaseActivity;
import kbli.mobile.common.plugin.Encrypt.SeedKey;
import kbli.mobile.common.plugin.Multipart.MySingleton;
import kbli.mobile.common.plugin.Multipart.VolleyMultipartRequest;

import kr.co.ralreMex.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LauncherListener so that the LauncherLinker built here can report back through
 * recvLauncherResult.
 */
public class CommonPlugin extends CordovaPlugin implements LauncherListener {
    /**
     * The code below passes the literals 10040, 10010 and 10020 rather than these names; the
     * values match, so a change to a constant must also be made at those call sites.
     */
    private final int REQUEST_CODE_PERMISSIONS = 10040;
    private static final int REQUEST_CODE_LAUNCHER = 10010;
    private static final int REQUEST_CODE_OVERLAY = 10020;
    /**
     * Static, so it is shared by every instance of the plugin. Each launcher or permission call
     * overwrites it, and any reply still pending then goes to the newest caller.
     */
    public static CallbackContext callbackContext;
    private static final String EMPTY_VALUE = "";
    private static final String EMPTY_TEXT = "";

    /**
     * Set to this on every execute call. startActivityForResult uses it so that Cordova sends the
     * overlay screen's result back to onActivityResult on this instance.
     */
    private CordovaPlugin currentPlugin;
    private LauncherLinker launcherLinker = null;


    /**
     * Static entry point that lets code outside the class reach the private sendMultipartRequest
     * on a given instance.
     */
    public static void dispatchMultipartRequest(CommonPlugin self, CallbackContext cbContext, String url, JSONArray jArray, JSONObject jParams) throws Exception {
        self.sendMultipartRequest(cbContext, url, jArray, jParams);
    }

    @Override
    public boolean execute(String str, JSONArray jArray, CallbackContext cbContext) {
        // Must be set before any branch that can reach requestPermissionsAndInit, which passes it
        // to startActivityForResult.
        currentPlugin = this;
        XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE) + str + PrefsHelper.resolveText(EMPTY_VALUE) + jArray.toString());
        try {
            // The branches are tested in order and only the first one whose action name equals str
            // runs. A str that matches none sends no reply, yet execute still returns true.
            if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                String extraKey = PrefsHelper.resolveText(EMPTY_VALUE);
                callbackContext = cbContext;
                XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE) + jArray.toString());
                // isPackageEnabled returns true whenever the package is installed, whatever its
                // enabled flag is. When the package is missing, launchActivityForUri opens a URI
                // built from the package name instead.
                if (!isPackageEnabled(cordova.getContext(), extraKey)) {
                    launchActivityForUri(extraKey);
                } else {
                    // getJSONObject(0) throws on an empty argument array. The outer catch turns
                    // that into an error reply.
                    String string = jArray.getJSONObject(0).optString(PrefsHelper.resolveText(EMPTY_VALUE));
                    XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE) + string);
                    Intent intent = new Intent(PrefsHelper.resolveText(EMPTY_VALUE), Uri.parse(string));
                    try {
                        cordova.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                        // If no activity can handle the link, this falls back to the same URI used
                        // for a missing package. If that launch also fails, the exception reaches
                        // the outer catch.
                        launchActivityForUri(extraKey);
                    }
                }
            } else if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                callbackContext = cbContext;
                // The reply for this action does not come from here. It comes later through the
                // static callbackContext, from requestPermissionsAndInit, onActivityResult or
                // recvLauncherResult.
                requestPermissionsAndInit();
            } else if (PrefsHelper.resolveText(EMPTY_VALUE).equals(str)) {
                // The work runs on Cordova's thread pool rather than the WebView thread. This
                // branch sends no reply itself.
                cordova.getThreadPool().execute(new JsonPluginTask(this, jArray, cbContext));
            } else if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                String string2 = jArray.getJSONObject(0).optString(PrefsHelper.resolveText(EMPTY_VALUE));
                // The first argument's field is added to a fixed prefix and parsed as the URI that
                // the intent opens.
                Uri parse = Uri.parse(PrefsHelper.resolveText(EMPTY_VALUE) + string2);
                Intent intent2 = new Intent(SeedKey.xorString(EMPTY_VALUE));
                intent2.setData(parse);
                cordova.getActivity().startActivity(intent2);
            } else if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), ServerConfig.sessionData);
                jSONObject.put(SeedKey.xorString(EMPTY_VALUE), ServerConfig.hostPrefix);
                // The reply carries the current ServerConfig.sessionData and
                // ServerConfig.hostPrefix values.
                cbContext.success(jSONObject);
                XApplication.log(PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE) + jSONObject.optString(ServerConfig.sessionData));
            } else if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                JSONObject jSONObject2 = new JSONObject();
                // JSONObject.put replaces an existing key, so the puts under EMPTY_VALUE at 113,
                // 117 and 119 overwrite this entry. If neither readPref comparison matches, this
                // value stays.
                jSONObject2.put(EMPTY_VALUE, PrefsHelper.resolveText(EMPTY_VALUE));
                // The cast assumes the hosting activity is a CommonBaseActivity. Any other
                // activity throws ClassCastException, which becomes an error reply.
                jSONObject2.put(SeedKey.xorString(EMPTY_VALUE), ((CommonBaseActivity) cordova.getActivity()).readSavedValue());
                jSONObject2.put(PrefsHelper.resolveText(EMPTY_VALUE), ServerConfig.appVersion);
                // This may take several hundred milliseconds on the first call, because
                // readMacAddress can turn Wi-Fi on and sleep between reads.
                jSONObject2.put(SeedKey.xorString(EMPTY_VALUE), getMacAddress(cordova.getContext()));
                // When serverMode matches neither value, the entry is set straight away. Otherwise
                // a stored preference picks which value goes in.
                if (!ServerConfig.serverMode.equals(PrefsHelper.resolveText(EMPTY_VALUE)) && !ServerConfig.serverMode.equals(SeedKey.xorString(EMPTY_VALUE))) {
                    jSONObject2.put(EMPTY_VALUE, EMPTY_VALUE);
                } else {
                    String readPref = PrefsHelper.readPref(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE));
                    if (readPref.equals(SeedKey.xorString(EMPTY_VALUE))) {
                        jSONObject2.put(EMPTY_VALUE, PrefsHelper.resolveText(EMPTY_VALUE));
                    } else if (readPref.equals(SeedKey.xorString(EMPTY_VALUE))) {
                        jSONObject2.put(EMPTY_VALUE, PrefsHelper.resolveText(EMPTY_VALUE));
                    }
                }
                cbContext.success(jSONObject2);
            } else if (SeedKey.xorString(EMPTY_VALUE).equals(str)) {
                String string3 = jArray.getJSONObject(0).optString(PrefsHelper.resolveText(EMPTY_VALUE));
                Uri parse2 = Uri.parse(string3);
                Intent intent3 = new Intent(SeedKey.xorString(EMPTY_VALUE));
                intent3.setData(parse2);
                cordova.getActivity().startActivity(intent3);
            } else if (PrefsHelper.resolveText(EMPTY_VALUE).equals(str)) {
                // Replies with the value PrefsHelper.getDeviceValue returns for the current
                // context.
                cbContext.success(PrefsHelper.getDeviceValue(cordova.getContext(), EMPTY_VALUE));
            }
        } catch (Exception unused2) {
            // Any exception in the branches above, including JSON errors and failed intent
            // launches, ends in this single error reply.
            cbContext.error(EMPTY_TEXT);
        }
        return true;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE));
        // 10010 is REQUEST_CODE_LAUNCHER. The caller gets a reply only when resultCode is -1
        // (Activity.RESULT_OK) and data came back; otherwise nothing is sent.
        if (i == 10010) {
            if (i2 == -1 && intent != null) {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), intent.getStringExtra(SeedKey.xorString(EMPTY_VALUE)));
                    jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), intent.getStringExtra(SeedKey.xorString(EMPTY_VALUE)));
                    callbackContext.success(jSONObject);
                } catch (JSONException unused) {
                    callbackContext.error(String.format(EMPTY_VALUE, EMPTY_VALUE));
                }
            }
        } else if (i == 10020) {
            // canDrawOverlays only exists from API 23, so the SDK check must come first. Both true
            // outcomes go on to start the launcher SDK.
            if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(cordova.getContext())) {
                try {
                    launcherLinker = new LauncherLinker(cordova.getContext(), this);
                    // The service agreement is set only while the checked preference is absent,
                    // after a flag preference has been written, so it is not repeated on later
                    // starts.
                    if (!PrefsHelper.hasPref(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE))) {
                        PrefsHelper.writePref(cordova.getContext(), SeedKey.xorString(EMPTY_VALUE), true);
                        launcherLinker.setServiceAgreement(cordova.getActivity().getString(R.string.app_name_customer), EMPTY_VALUE, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If construction or the agreement call fails, the field is cleared so that
                    // the null check below skips initCallgateSDK.
                    launcherLinker = null;
                }
                LauncherLinker launcherLinker2 = launcherLinker;
                if (launcherLinker2 != null) {
                    launcherLinker2.initCallgateSDK(EMPTY_VALUE, ServerConfig.callgateServer);
                }
            } else {
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    // The user came back without granting overlay permission, so the caller is
                    // told with a false result instead of starting the SDK.
                    jSONObject2.put(PrefsHelper.resolveText(EMPTY_VALUE), false);
                    jSONObject2.put(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE));
                    callbackContext.success(jSONObject2);
                } catch (JSONException e2) {
                    callbackContext.error(EMPTY_TEXT);
                    e2.printStackTrace();
                }
                XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE));
            }
        }
    }

    // Requests the needed permissions and the overlay permission, then starts the launcher SDK.
    private void requestPermissionsAndInit() {
        // Below API 23 there are no runtime permissions or overlay checks, so the SDK is built and
        // started straight away and the method returns.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                launcherLinker = new LauncherLinker(cordova.getContext(), this);
                if (!PrefsHelper.hasPref(cordova.getContext(), SeedKey.xorString(EMPTY_VALUE))) {
                    PrefsHelper.writePref(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE), true);
                    launcherLinker.setServiceAgreement(cordova.getActivity().getString(R.string.app_name_customer), EMPTY_VALUE, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                launcherLinker = null;
            }
            LauncherLinker launcherLinker2 = launcherLinker;
            if (launcherLinker2 != null) {
                launcherLinker2.initCallgateSDK(EMPTY_VALUE, ServerConfig.callgateServer);
            }
            return;
        } else if (Build.VERSION.SDK_INT >= 30) {
            // -1 is PackageManager.PERMISSION_DENIED. On API 30 and above both permissions are
            // requested if either is missing. requestPermissions returns at once without waiting
            // for the user, and nothing here handles request code 10040.
            if (ContextCompat.checkSelfPermission(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE)) == -1 || ContextCompat.checkSelfPermission(cordova.getContext(), SeedKey.xorString(EMPTY_VALUE)) == -1) {
                ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE)}, 10040);
            }
        } else if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE)) == -1) {
            ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{SeedKey.xorString(EMPTY_VALUE)}, 10040);
        }
        // This line is only reached on API 23 or higher, because lower versions returned above, so
        // calling canDrawOverlays is valid here.
        if (!Settings.canDrawOverlays(cordova.getContext())) {
            // When PrefsHelper.isOverlayReady is true, the caller gets a false result and the
            // settings screen is not opened again.
            if (PrefsHelper.isOverlayReady(cordova.getContext())) {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), false);
                    jSONObject.put(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE));
                    callbackContext.success(jSONObject);
                } catch (JSONException e2) {
                    callbackContext.error(EMPTY_TEXT);
                    e2.printStackTrace();
                    return;
                }
                return;
            }
            PrefsHelper.prepareOverlay(cordova.getContext());
            // Opens the overlay settings screen for this app's package. The flow then continues in
            // onActivityResult under 10020 rather than falling through to the SDK start below.
            cordova.startActivityForResult(currentPlugin, new Intent(PrefsHelper.resolveText(EMPTY_VALUE), Uri.parse(SeedKey.xorString(EMPTY_VALUE) + cordova.getContext().getPackageName())), 10020);
            return;
        }
        try {
            // Reached only when overlay permission is already granted. This is the same build,
            // agreement and init sequence as the 10020 path in onActivityResult.
            launcherLinker = new LauncherLinker(cordova.getContext(), this);
            if (!PrefsHelper.hasPref(cordova.getContext(), SeedKey.xorString(EMPTY_VALUE))) {
                PrefsHelper.writePref(cordova.getContext(), PrefsHelper.resolveText(EMPTY_VALUE), true);
                launcherLinker.setServiceAgreement(cordova.getActivity().getString(R.string.app_name_customer), EMPTY_VALUE, true);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            launcherLinker = null;
        }
        LauncherLinker launcherLinker3 = launcherLinker;
        if (launcherLinker3 != null) {
            launcherLinker3.initCallgateSDK(EMPTY_VALUE, ServerConfig.callgateServer);
        }
    }

    private void sendMultipartRequest(CallbackContext cbContext, String url, JSONArray jArray, JSONObject jParams) throws Exception {
        // Method 1 is Volley's POST. Both listeners get this plugin and cbContext, so the outcome
        // is reported to the caller that asked for the upload.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(cordova.getContext(), 1, url, new ResponseStringListener(this, cbContext), new VolleyErrorListener(this, cbContext));
        multipartRequest.setJsonParams(jParams);
        multipartRequest.setJsonArray(jArray);
        // The request joins the queue that MySingleton keeps per context and runs in the
        // background, so this method returns before any response arrives.
        MySingleton.getInstance(cordova.getContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Turns a content or file URI into a filesystem path, or returns null when it cannot. Document
     * URIs (API 19 and up) go by their provider authority, other content-scheme URIs are queried
     * directly, and file-scheme URIs return their path.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(PrefsHelper.resolveText(EMPTY_VALUE));
                // The document id is split into a volume part and a relative path. An id without
                // the separator makes split[1] throw here. If the volume does not match, the code
                // falls through to return null.
                String str = split[0];
                if (SeedKey.xorString(EMPTY_VALUE).equalsIgnoreCase(str)) {
                    return Environment.getExternalStorageDirectory() + PrefsHelper.resolveText(EMPTY_VALUE) + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                try {
                    // Downloads ids must be numeric. A non-numeric id makes Long.valueOf throw,
                    // and the method returns null instead of querying.
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse(SeedKey.xorString(EMPTY_VALUE)), Long.valueOf(documentId).longValue()), (String) null, (String[]) null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                String[] split2 = DocumentsContract.getDocumentId(uri).split(PrefsHelper.resolveText(EMPTY_VALUE));
                String str2 = split2[0];
                Uri uri3 = null;
                // The first part of the id picks the Images, Video or Audio collection. Any other
                // type leaves uri3 null when it is passed to getDataColumn.
                if (SeedKey.xorString(EMPTY_VALUE).equals(str2)) {
                    uri3 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (PrefsHelper.resolveText(EMPTY_VALUE).equals(str2)) {
                    uri3 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (SeedKey.xorString(EMPTY_VALUE).equals(str2)) {
                    uri3 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                PrefsHelper.resolveText(EMPTY_VALUE);
                // The second part of the id is bound as the selection argument, so only that row
                // of the chosen collection is queried.
                return getDataColumn(context, uri3, SeedKey.xorString(EMPTY_VALUE), new String[]{split2[1]});
            }
        } else if (PrefsHelper.resolveText(EMPTY_VALUE).equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, (String) null, (String[]) null);
        } else {
            if (SeedKey.xorString(EMPTY_VALUE).equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Queries a single column and returns its value from the first row, or null when the cursor is
     * null or empty. The cursor is closed in finally, even on the early return.
     */
    public static String getDataColumn(Context context, Uri uri, String str, String[] strArr) {
        String[] strArr2 = {EMPTY_VALUE};
        Cursor query = context.getContentResolver().query(uri, strArr2, str, strArr, (String) null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider does
                    // not return the requested column.
                    return query.getString(query.getColumnIndexOrThrow(EMPTY_VALUE));
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // All three is*Document helpers work by comparing the URI's authority with a fixed value.
        // A URI with no authority gives null, which never equals that value.
        return SeedKey.xorString(EMPTY_VALUE).equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return PrefsHelper.resolveText(EMPTY_VALUE).equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return PrefsHelper.resolveText(EMPTY_VALUE).equals(uri.getAuthority());
    }

    public static String getMacAddress(Context context) {
        // Passing true makes readMacAddress retry while the address is still empty.
        return readMacAddress(context, true);
    }

    // Reads the cached MAC address, or queries it (briefly enabling Wi-Fi if needed) and caches it.
    public static String readMacAddress(Context context, boolean z) {
        // The cached value is checked first. Only an empty cache leads to the Wi-Fi query and the
        // writes below.
        String string = context.getSharedPreferences(SeedKey.xorString(EMPTY_VALUE), 0).getString(PrefsHelper.resolveText(EMPTY_VALUE), EMPTY_VALUE);
        if (TextUtils.isEmpty(string)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(SeedKey.xorString(EMPTY_VALUE));
            // connectionInfo is taken before Wi-Fi is switched on. All the reads below use this
            // same object.
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            boolean z2 = !wifiManager.isWifiEnabled();
            // If Wi-Fi was off, it is turned on for the reads and given 200 ms. z2 remembers this
            // so that it can be turned off again at 342.
            if (z2) {
                wifiManager.setWifiEnabled(true);
                SystemClock.sleep(200);
            }
            string = connectionInfo.getMacAddress();
            int i = 0;
            // With z true and the address still empty, the loop does 3 reads with a 200 ms sleep
            // after each (i = 0, 1, 2), so 600 ms, or 800 ms if Wi-Fi was switched on. With z
            // false it does one more read and stops without sleeping.
            while (TextUtils.isEmpty(string) && i < 3) {
                string = connectionInfo.getMacAddress();
                if (!z) {
                    break;
                }
                SystemClock.sleep(200);
                i++;
            }
            if (z2) {
                wifiManager.setWifiEnabled(false);
            }
            // From API 23, if the address read equals a fixed value, the address is taken from the
            // network interface instead.
            if (Build.VERSION.SDK_INT >= 23 && TextUtils.equals(string, PrefsHelper.resolveText(EMPTY_VALUE))) {
                string = getHardwareMacAddress();
            }
            if (!TextUtils.isEmpty(string)) {
                // replaceAll treats its first argument as a regular expression. The result is
                // upper-cased before it is cached, and commit writes it synchronously.
                string = string.replaceAll(SeedKey.xorString(EMPTY_VALUE), EMPTY_VALUE).toUpperCase();
                SharedPreferences.Editor edit = context.getSharedPreferences(PrefsHelper.resolveText(EMPTY_VALUE), 0).edit();
                edit.putString(SeedKey.xorString(EMPTY_VALUE), string);
                edit.commit();
            }
        }
        // Empty or null results become EMPTY_VALUE and are not cached, so the next call queries
        // again.
        return TextUtils.isEmpty(string) ? EMPTY_VALUE : string;
    }

    private static String getHardwareMacAddress() {
        String str = EMPTY_VALUE;
        try {
            String resolveText = PrefsHelper.resolveText(EMPTY_VALUE);
            // Scans every interface for one whose name matches case-insensitively and stops at the
            // first match. If none matches, EMPTY_VALUE is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase(resolveText)) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return EMPTY_VALUE;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Each byte is boxed as Byte so it can be passed to String.format.
                    for (Byte b : hardwareAddress) {
                        sb.append(String.format(SeedKey.xorString(EMPTY_VALUE), new Object[]{b}));
                    }
                    if (sb.length() > 0) {
                        // Drops the last appended character from the joined byte text. An empty
                        // hardware address appends nothing, so the length check skips this step.
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    str = sb.toString();
                    break;
                }
            }
            return str;
        } catch (Exception unused) {
            return EMPTY_VALUE;
        }
    }

    public boolean isPackageEnabled(Context context, String str) {
        try {
            // The name is trimmed before lookup. Flag 128 is PackageManager.GET_META_DATA. Only
            // NameNotFoundException is caught, so a null name throws out to the caller.
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(str.trim(), 128).applicationInfo;
            XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE) + applicationInfo.enabled);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            XApplication.log(PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE));
            return false;
        }
    }

    private void launchActivityForUri(String str) {
        // The package name is added to a fixed prefix to build the URI that the intent opens.
        // ActivityNotFoundException is not caught here.
        Uri parse = Uri.parse(PrefsHelper.resolveText(EMPTY_VALUE) + str);
        Intent intent = new Intent(SeedKey.xorString(EMPTY_VALUE));
        intent.setData(parse);
        cordova.getActivity().startActivity(intent);
    }


    @Override
    public void recvLauncherResult(int i, String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            // Below API 23 only the result code decides success. A non-zero code passes the SDK's
            // message str to the caller.
            if (Build.VERSION.SDK_INT < 23) {
                if (i == 0) {
                    jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), true);
                    jSONObject.put(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE));
                } else {
                    jSONObject.put(SeedKey.xorString(EMPTY_VALUE), false);
                    jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), str);
                }
            } else if (!Settings.canDrawOverlays(cordova.getContext())) {
                jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), false);
                jSONObject.put(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE));
            } else if (i == 0) {
                jSONObject.put(SeedKey.xorString(EMPTY_VALUE), true);
                jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE));
            } else {
                jSONObject.put(PrefsHelper.resolveText(EMPTY_VALUE), false);
                jSONObject.put(SeedKey.xorString(EMPTY_VALUE), str);
            }
            // The reply goes to whichever caller last set callbackContext, not to the caller that
            // started this particular launcher run.
            callbackContext.success(jSONObject);
        } catch (JSONException e) {
            callbackContext.error(EMPTY_TEXT);
            e.printStackTrace();
        }
        XApplication.log(SeedKey.xorString(EMPTY_VALUE), PrefsHelper.resolveText(EMPTY_VALUE), SeedKey.xorString(EMPTY_VALUE) + i + PrefsHelper.resolveText(EMPTY_VALUE) + str);
    }
}
