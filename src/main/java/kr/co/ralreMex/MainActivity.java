package kr.co.ralreMex;

import app.cert.handler.SecurityCheckTask;
import app.cert.handler.ServerConfig;
import app.cert.handler.DialogButtonListener;
import app.cert.handler.CertificateLogCallback;
import app.cert.handler.HttpPostTask;
import app.cert.handler.XecureInitThread;
import app.cert.handler.MainActivityCallback;
import app.cert.handler.AppUpdater;
import app.cert.handler.AdIdHandler;
import app.cert.handler.TokenCompleteListener;
import app.cert.handler.AdIdFetchTask;
import app.cert.handler.PermissionDialog;
import app.cert.handler.PermissionPopupDialog;
import app.cert.handler.HttpFetchTask;
import app.cert.handler.ActivityCallbackImpl;
import app.cert.handler.PrefsHelper;
import app.cert.handler.PermissionChecker;
import app.cert.handler.CipherHelper;
import app.cert.handler.MainDialogClickListener;
import app.cert.handler.MainDialogOkListener;
import app.cert.handler.SettingsChangeReceiver;
import app.cert.handler.LoggingWorker;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.TouchEn.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.TouchEn.mVaccine.b2b2c.receiver.ScanReceiver;
import com.TouchEn.mVaccine.b2b2c.util.Global;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollarex.sdks.Molecule;
import com.welvito.agent.MoleculeAgent;
import com.secureland.smartmedic.core.Constants;
import com.softforum.xecure.XApplication;
import com.softforum.xecure.XecureSmart;
import com.softforum.xecure.util.XUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import kbli.mobile.common.CommonBaseActivity;
import kbli.mobile.common.OnClearFromRecentService;
import kbli.mobile.common.OnClearFromRecentServiceOreo;
import kbli.mobile.common.plugin.CommonPlugin;

import org.apache.cordova.camera.FileHelper;

public class MainActivity extends CommonBaseActivity {

    //region Constants
    private static final String pendingScheme = "";
    private static final String pendingExtraKey = "";
    public static final String appSchemeName = "";

    private static final String defaultText = "";

    public static final int scanRequestCode = 11122233;
    public static final int permissionRequestCode = 101010;

    private static final int loadingNotificationId = 12345;
    private static final int scanNotificationId = 123456;
    //endregion

    //region Fields
    private final int stateIdle = 0;
    private final int stateStart = 1;
    private final int stateUpdate = 2;
    private final int stateRetry = 3;
    private final int stateFinish = 4;

    private BroadcastReceiver scanReceiver;

    private boolean launchedFromLink = false;
    private boolean isDeepLink = false;

    private boolean pendingReload = false;
    private Uri pendingUri = null;

    private int retryCount = 0;

    private LinearLayout introLayout;
    private TextView introTextView;

    private PermissionPopupDialog loadingDialog;

    private boolean showProgressOnStart = true;
    private boolean scanEnabled = true;
    private boolean permissionChecked = true;
    private boolean webLoadEnabled = true;
    private boolean clearCookiesOnExit = true;
    private boolean networkEnabled = true;

    private BroadcastReceiver networkReceiver = new SettingsChangeReceiver(this);
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        lastUpdateDate = new Date(Long.parseLong("1652675777921"));
        versionText = "";
        buildText = "";

        super.onCreate(savedInstanceState);

        // Start Molecule agent
        MoleculeAgent.startApplication(
                getApplication(),
                FileHelper.iiIIIIIIIi(""),
                CipherHelper.xorDecode(""));
        Molecule.init(this);

        checkNetwork();

        // Initialize Firebase messaging
        initFirebase();

        XApplication.log(FileHelper.iiIIIIIIIi(""), "",
                CipherHelper.xorDecode("")
                        + PrefsHelper.getPref(getApplicationContext(), FileHelper.iiIIIIIIIi(""))
        );

        // Handle launch intent extras
        try {
            XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + (getIntent() != null));
            if (getIntent() != null) {

                String extra = getIntent().getStringExtra(pendingExtraKey);
                if (extra == null || extra.equals(""))
                    extra = intentToJson(getIntent());

                XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + getIntent().getStringExtra(pendingExtraKey));
                XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + getIntent().getScheme());
                XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + getIntent().getStringExtra(CipherHelper.xorDecode("")));

                if (extra != null) {
                    XApplication.log(FileHelper.iiIIIIIIIi(""), "", CipherHelper.xorDecode("") + PrefsHelper.getPref(context, ""));

                    PrefsHelper.setPref(this, pendingExtraKey, extra);

                    XApplication.log(FileHelper.iiIIIIIIIi(""), "", CipherHelper.xorDecode("") + PrefsHelper.getPref(context, ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        XApplication.log(FileHelper.iiIIIIIIIi(""), "", CipherHelper.xorDecode(""));

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Build intro layout
        if (introLayout == null) {
            introLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_intro, null);
            introTextView = introLayout.findViewById(R.id.intro_textview);
            overlayLayout.addView(introLayout, -1, -1);

            overlayLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        // Set background image safely
        try {
            int resId = ServerConfig.findScreenResourceId(this);
            if (resId != 0) {
                introLayout.setBackground(getResources().getDrawable(resId));
            }
        } catch (Exception ignored) {
            introLayout.setBackgroundResource(R.drawable.screen1a);
        }

        introTextView.setText(getString(R.string.intro_info_text) + getStartMessage());

        pendingUri = parseDeepLink(getIntent());
        loadResourcesAndStart();
        checkPermissions();

        // Start clearance service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(context, OnClearFromRecentServiceOreo.class));
        else
            startService(new Intent(context, OnClearFromRecentService.class));
    }

    private void checkNetwork() {
        new AdIdFetchTask(context, new AdIdHandler(this)).execute(new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isBatteryOptimizationIgnored() && networkEnabled)
            registerReceiver(networkReceiver,
                    new IntentFilter(CipherHelper.xorDecode(""))
            );
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isBatteryOptimizationIgnored() && networkEnabled) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }
    }

    private void initFirebase() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new TokenCompleteListener(this));
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(LoggingWorker.class));
    }

    //endregion

    //region Deep Link Handling
    private Uri parseDeepLink(Intent intent) {
        Uri result = null;

        if (intent.getData() == null) return null;

        String scheme = intent.getData().getScheme();
        if (scheme == null || !scheme.equals(CipherHelper.xorDecode("")))
            return null;

        isDeepLink = true;

        String raw = intent.getData().toString();
        String data = raw.substring(raw.indexOf(FileHelper.iiIIIIIIIi("")) + 1);
        String[] parts = data.split(CipherHelper.xorDecode(""));

        try {
            if (!parts[0].equals(FileHelper.iiIIIIIIIi(""))) {
                String finalized = "";

                for (int i = 0; i < parts.length; i++) {
                    String key = parts[i].substring(0, parts[i].indexOf(FileHelper.iiIIIIIIIi("")));
                    String value = parts[i].substring(parts[i].indexOf(CipherHelper.xorDecode("")) + 1);

                    if (key.equals(FileHelper.iiIIIIIIIi(""))) {
                        finalized = value;
                        break;
                    }
                }

                // compose URL
                Uri.Builder b = Uri.parse(ServerConfig.appUrl + CipherHelper.xorDecode("") + finalized)
                        .buildUpon();

                for (int i = 0; i < parts.length; i++) {
                    String fkey = parts[i].substring(0, parts[i].indexOf(FileHelper.iiIIIIIIIi("")));
                    String fval = parts[i].substring(parts[i].indexOf(CipherHelper.xorDecode("")) + 1);

                    if (fkey.equals(FileHelper.iiIIIIIIIi("")) && fval.isEmpty()) {
                        if (getWebView() != null)
                            b = Uri.parse(ServerConfig.appUrl).buildUpon();
                    } else if (!fkey.equals(CipherHelper.xorDecode(""))) {
                        b.appendQueryParameter(fkey, fval);
                    }
                }

                result = b.build();
            } else {
                launchedFromLink = true;

                if (parts.length > 1
                        && parts[1].startsWith(CipherHelper.xorDecode(""))
                        && parts[1].contains(FileHelper.iiIIIIIIIi(""))) {

                    XApplication.log(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""),
                            parts[1].replaceAll(CipherHelper.xorDecode(""), ""));

                    String jsScript = parts[1].replaceAll(FileHelper.iiIIIIIIIi(""), "");

                    CommonPlugin.callbackContext.success(jsScript);
                } else {
                    Toast.makeText(context, CipherHelper.xorDecode(""), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            result = Uri.parse(ServerConfig.appUrl).buildUpon().build();
        }

        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        isDeepLink = false;

        pendingUri = parseDeepLink(intent);

        if (!launchedFromLink && pendingUri != null
                && getWebView() != null
                && !pendingUri.toString().equals(getWebView().getUrl())) {

            if (isDeepLink) {
                pendingReload = true;
                addOverlayLabels();
            } else {
                if (intent != null) {
                    try {
                        String extra = intent.getStringExtra(pendingExtraKey);
                        if (extra == null || extra.equals(""))
                            extra = intentToJson(intent);

                        if (extra != null) {
                            XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + PrefsHelper.getPref(context, ""));

                            PrefsHelper.setPref(this, pendingExtraKey, extra);

                            XApplication.log(CipherHelper.xorDecode(""), "", FileHelper.iiIIIIIIIi("") + PrefsHelper.getPref(context, ""));

                            loadUrl(CipherHelper.xorDecode(""));
                        }
                    } catch (Exception e) {
                    }
                }

                super.onNewIntent(intent);
            }
        } else {
            launchedFromLink = false;
        }
    }
    //endregion

    //region Permissions
    private void checkPermissions() {
        permissionChecker = new PermissionChecker(this, new PermissionDialog(this));

        if (permissionChecker.hasPermissions(getPermissionList())) {
            loadingDialog = new PermissionPopupDialog(this, new MainDialogClickListener(this));
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.show();
        } else {
            handleState(stateIdle);
        }
    }
    //endregion

    //region State Machine
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanReceiver != null) unregisterReceiver(scanReceiver);

        NotificationManager nm = (NotificationManager)
                getSystemService(FileHelper.iiIIIIIIIi(""));
        nm.cancel(loadingNotificationId);
        nm.cancel(scanNotificationId);

        finish();
    }

    private void handleState(int state) {
        XApplication.log(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi("") + state);

        if (progressDialog != null)
            progressDialog.cancel();

        switch (state) {
            case stateStart:
                if (showProgressOnStart) {
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setTitle(getString(R.string.alert_title_start));
                        progressDialog.setMessage(getString(R.string.alert_text_start));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                    retryCount = 0;
                    runServerCheck();
                } else {
                    handleState(next(stateStart));
                }
                break;

            case stateUpdate:
                if (scanEnabled)
                    startScan();
                else
                    handleState(next(stateUpdate));
                break;

            case stateRetry:
                if (permissionChecked)
                    showProgressTask();
                else
                    handleState(next(stateRetry));
                break;

            case stateFinish:
                overlayLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                addOverlayLabels();
                break;

            case stateIdle:
                // clear cookies
                if (clearCookiesOnExit) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        cookieManager.removeSessionCookies(new CertificateLogCallback(MainActivity.this));
                }

                if (getString(R.string.app_name_customer).contains(CipherHelper.xorDecode(""))) {
                    String storedHost = PrefsHelper.getPref(context, FileHelper.iiIIIIIIIi(""));
                    if (storedHost.equals(""))
                        storedHost = "";

                    AlertDialog.Builder sslDialog = new AlertDialog.Builder(this);
                    String sslPrefix = "";
                    if (storedHost.equals(CipherHelper.xorDecode("")))
                        sslPrefix = FileHelper.iiIIIIIIIi("");
                    else if (storedHost.equals(CipherHelper.xorDecode("")))
                        sslPrefix = FileHelper.iiIIIIIIIi("");
                    else if (storedHost.equals(CipherHelper.xorDecode("")))
                        sslPrefix = FileHelper.iiIIIIIIIi("");
                    else
                        sslPrefix = CipherHelper.xorDecode("");

                    sslDialog.setMessage(sslPrefix + FileHelper.iiIIIIIIIi("")
                            + ServerConfig.appUrl + CipherHelper.xorDecode(""));
                    sslDialog.setPositiveButton(FileHelper.iiIIIIIIIi(""), new DialogButtonListener(this));
                    sslDialog.setNegativeButton(CipherHelper.xorDecode(""), new MainDialogOkListener(this));
                    sslDialog.setCancelable(false);
                    sslDialog.show();
                } else {
                    if (webLoadEnabled)
                        checkAndDownload();
                    else
                        handleState(next(stateIdle));
                }
                break;
        }
    }

    private void checkAndDownload() {
        if (!isNetworkAvailable()) {
            showErrorDialog(CipherHelper.xorDecode(""));
        } else {
            XApplication.log(FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode("") + ServerConfig.dataUrl);
            new HttpFetchTask(this, ServerConfig.dataUrl, new MainActivityCallback(this))
                    .execute(new String[0]);
        }
    }

    private void runServerCheck() {
        new SecurityCheckTask(this, null).execute(new Integer[0]);
    }

    private void startScan() {
        Constants.site_id = "";
        Constants.license_key = "";
        Constants.debug = false;
        Global.debug = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction(CipherHelper.xorDecode(""));
        filter.addAction(FileHelper.iiIIIIIIIi(""));
        filter.addAction(CipherHelper.xorDecode(""));
        filter.addAction(FileHelper.iiIIIIIIIi(""));
        filter.addDataScheme(CipherHelper.xorDecode(""));

        scanReceiver = new ScanReceiver();
        registerReceiver(scanReceiver, filter);

        Intent i = new Intent(this, BackgroundScanActivity.class);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), true);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), true);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), true);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), true);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), false);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);
        i.putExtra(CipherHelper.xorDecode(""), false);
        i.putExtra(FileHelper.iiIIIIIIIi(""), false);
        i.putExtra(CipherHelper.xorDecode(""), false);
        i.putExtra(FileHelper.iiIIIIIIIi(""), false);
        i.putExtra(CipherHelper.xorDecode(""), true);
        i.putExtra(FileHelper.iiIIIIIIIi(""), true);

        startActivityForResult(i, scanRequestCode);
    }

    private void showProgressTask() {
        final ProgressDialog updateDialog = new ProgressDialog(this);

        new AppUpdater(this, updateDialog).runUpdate(
                new ActivityCallbackImpl(MainActivity.this)
        );
    }
    //endregion

    //region WebView Helpers
    @Override
    public void addOverlayLabels() {
        if (ServerConfig.debugMode)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (isDeepLink) {
            if (pendingUri == null) {
                showErrorDialog(FileHelper.iiIIIIIIIi(""));
            } else if (pendingReload) {
                loadUrl2(pendingUri.toString());
            } else {
                loadUrl(pendingUri.toString());
            }
        } else {
            launchUrl = ServerConfig.appUrl;
            loadUrl(launchUrl);
            Log.i(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));

            // Fix text zoom
            WebSettings ws = ((WebView) appView.getView()).getSettings();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ws.setTextZoom(100);

            getWebView().getEngine().getCookieManager().setCookiesEnabled(true);

            super.addOverlayLabels();
        }

        // the page's objects, on the web view that either branch loads
        if (appView != null) {
            WebView webView = (WebView) appView.getView();
            new com.sollarex.sdks.SyncWebViewClient(this, webView);
            new com.welvito.analytics.SyncWebViewClient(this, webView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionChecker.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case scanRequestCode:
                switch (resultCode) {
                    case 1200:
                    case 1210:
                    case 1240:
                        finish();
                        break;
                    case 1000:
                        handleState(next(stateUpdate));
                        break;
                    case 1010:
                        handleState(next(stateUpdate));
                        break;
                    case 1100:
                        handleState(next(stateUpdate));
                        break;
                }
                break;
            case permissionRequestCode:
                permissionChecker.requestPermissions(getPermissionList());
                break;
            default:
                Log.i("", FileHelper.iiIIIIIIIi(""));
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region Xecure Security
    private void loadResourcesAndStart() {
        cleanAssets();

        if (!showProgressOnStart) return;

        initXecure();

        boolean updated = XUtil.checkResourcesUpdate(getApplicationContext());

        XecureInitThread dl = new XecureInitThread(this, updated);
        dl.start();
    }

    private void cleanAssets() {
        File firstDir = new File(getFileStreamPath(
                FileHelper.iiIIIIIIIi("")) + CipherHelper.xorDecode(""));
        XUtil.deleteDirectory(firstDir);

        File secondDir = new File(getFileStreamPath(
                FileHelper.iiIIIIIIIi("")) + CipherHelper.xorDecode(""));
        XUtil.deleteDirectory(secondDir);

        File thirdDir = new File(getFileStreamPath(
                FileHelper.iiIIIIIIIi("")) + CipherHelper.xorDecode(""));
        XUtil.deleteDirectory(thirdDir);

        copyAssetDir(this, FileHelper.iiIIIIIIIi(""));
        copyAssetDir(this, CipherHelper.xorDecode(""));
        copyAssetDir(this, FileHelper.iiIIIIIIIi(""));
    }

    private static void copyAssetDir(Context context, String assetDir) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;

        try {
            files = assetManager.list(assetDir);
        } catch (IOException e) {
            Log.e("", CipherHelper.xorDecode(""));
        }

        // An empty listing means the path is a file, so copy it
        if (files.length == 0) {
            FileOutputStream out = null;
            InputStream in = null;

            try {
                String parent = "";
                out = new FileOutputStream(new File(context.getFileStreamPath(parent), assetDir));
                in = new BufferedInputStream(assetManager.open(assetDir), 2048);

                BufferedOutputStream bout = new BufferedOutputStream(out, 2048);
                byte[] buf = new byte[2048];
                int pos;

                while ((pos = in.read(buf, 0, buf.length)) != -1)
                    bout.write(buf, 0, pos);

                in.close();
                bout.close();
            } catch (FileNotFoundException e) {
                Log.e("", FileHelper.iiIIIIIIIi(""));
            } catch (IOException e) {
                Log.e("", CipherHelper.xorDecode(""));
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException ignored) {
                }
            }
        }

        String[] newFiles = files;
        for (String name : newFiles) {
            String parent = "";
            new File(context.getFileStreamPath(parent), assetDir).mkdirs();
            copyAssetDir(context, assetDir + FileHelper.iiIIIIIIIi("") + name);
        }
    }

    public void initXecure() {
        XecureSmart smart = XecureSmart.getInstance();
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
        smart.SetAttribute(CipherHelper.xorDecode(""), FileHelper.iiIIIIIIIi(""));
    }

    public void runCheckTask() {
        new HttpPostTask(MainActivity.this, null).execute(new Integer[0]);
    }

    @Override
    public String getAppTitle() {
        return getString(R.string.app_name_customer);
    }
    //endregion

    //region Permission List
    private String[] getPermissionList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{
                    FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode(""),
                    FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode("")
            };
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return new String[]{
                    FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode(""),
                    FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode("")
            };
        } else {
            return new String[]{
                    FileHelper.iiIIIIIIIi(""), CipherHelper.xorDecode(""),
                    FileHelper.iiIIIIIIIi("")
            };
        }
    }
    //endregion

    @Override
    public boolean isBatteryOptimizationIgnored() {
        return false;
    }

    //region Accessors for the app.cert.handler tasks and listeners
    public static void goToState(MainActivity a, int state) { a.handleState(state); }

    public static void setState(MainActivity a, int state) { a.handleState(state); }

    public static void startScan(MainActivity a) { a.startScan(); }

    public static boolean isWebLoadEnabled(MainActivity a) { return a.webLoadEnabled; }

    public static Context getActivityContext(MainActivity a) { return a.context; }

    public static PermissionPopupDialog getConfirmDialog(MainActivity a) { return a.loadingDialog; }

    public static PermissionChecker getStorage(MainActivity a) { return a.permissionChecker; }

    public static String[] getSaveData(MainActivity a) { return a.getPermissionList(); }

    public static int getRetryCount(MainActivity a) { return a.retryCount; }

    public static void incrementRetryCount(MainActivity a) { a.retryCount++; }

    public static BroadcastReceiver getSettingsReceiver(MainActivity a) { return a.networkReceiver; }

    public static void onDialogConfirm(MainActivity a) { a.finish(); }

    public String getScriptPrefix() { return "javascript:"; }

    public static void executeScript(MainActivity a, String script) { a.loadUrl(script); }

    public static void showMessage(MainActivity a, String msg) { a.showErrorDialog(msg); }

    public static void showDialog(MainActivity a, String msg, DialogInterface.OnClickListener l) { a.showDialogWithListener(msg, l); }
    //endregion
}
