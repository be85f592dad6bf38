package app.cert.handler;

import android.content.Context;

import com.callgate.launcher.CallgateConstants;
import com.softforum.xecure.XApplication;

import de.appplant.cordova.plugin.notification.Options;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

import kbli.mobile.common.plugin.Encrypt.SeedKey;

import kr.co.ralreMex.R;

public class ServerConfig {
    public static final String emptyUrl = "";
    public static final String secHost = "sec.insurer.example";
    public static final String drSecHost = "drsec.insurer.example";
    public static final String testSecHost = "tsec.insurer.example";
    public static final String testSecHostDefault = "tsec.insurer.example";
    public static final String umHost = "um.insurer.example";
    public static final String emptyName = "";
    public static final String emptyHost = "";
    public static final String serviceName = "insurer";
    public static boolean debugMode = true;
    public static final String errorJsonTemplate = "{\"code\":\"-1\",\"message\":\"%s\"}";

    public static String macAddress = "";
    public static String sessionData = "";
    public static String hostPrefix = "";
    public static String ipAddress = "";

    public static String serverMode = "real";
    public static String urlPrefix = emptyUrl;
    public static String sessionId = "";

    public static boolean isInitialized = false;
    public static String appVersion = "6.2.2";

    public static String fullSecHost = "";
    public static boolean checkEnabled = true;

    public static String token = "";

    public static String secUrl = fullSecHost + Options.iiIIIIIIIi("");
    public static String protocolVersion = "01";
    public static String screenPath = urlPrefix + SeedKey.decodeString("");
    public static String versionedUrl = urlPrefix + Options.iiIIIIIIIi("") + protocolVersion + SeedKey.decodeString("");
    public static String appUrl = urlPrefix + Options.iiIIIIIIIi("");
    public static String dataUrl = urlPrefix + SeedKey.decodeString("");
    public static String crsHost = "";
    public static String drcaServer = "";
    public static String screenName = "";

    public static String callgateServer = CallgateConstants.CALLGATE_PRODUCTION_SERVER;

    private ServerConfig() {
        throw new IllegalStateException(Options.iiIIIIIIIi(""));
    }

    public static void configure(Context context) {
        String host = SeedKey.decodeString("");
        String mode = CommonUtil.getPref(context, Options.iiIIIIIIIi(""));
        if (mode.equals("")) {
            mode = serverMode;
        }

        if (mode.equals(SeedKey.decodeString(""))) {
            debugMode = false;
            urlPrefix = host + emptyUrl;
            fullSecHost = host + testSecHostDefault;

            crsHost = "ticrs.insurer.example";
            drcaServer = "";

            callgateServer = CallgateConstants.CALLGATE_DEVELOPMENT_SERVER;
        } else if (mode.equals(Options.iiIIIIIIIi(""))) {
            debugMode = false;
            urlPrefix = host + umHost;
            fullSecHost = host + testSecHostDefault;

            crsHost = "ticrs.insurer.example";
            drcaServer = "";

            callgateServer = CallgateConstants.CALLGATE_DEVELOPMENT_SERVER;
        } else if (mode.equals(SeedKey.decodeString(""))) {
            debugMode = false;
            urlPrefix = host + emptyUrl;
            fullSecHost = host + drSecHost;

            crsHost = "icrs.insurer.example";
            drcaServer = "drca.insurer.example:14433:8081";

            callgateServer = CallgateConstants.CALLGATE_PRODUCTION_SERVER;
        } else {
            debugMode = false;
            urlPrefix = host + emptyUrl;
            fullSecHost = host + secHost;

            crsHost = "icrs.insurer.example";
            drcaServer = "";

            callgateServer = CallgateConstants.CALLGATE_PRODUCTION_SERVER;
        }

        new Random();
        new GregorianCalendar(Locale.KOREA);

        screenName = "screen";
        screenName += "1";
        screenName += Options.iiIIIIIIIi("");

        screenPath = urlPrefix + SeedKey.decodeString("");
        versionedUrl = urlPrefix + Options.iiIIIIIIIi("") + protocolVersion + SeedKey.decodeString("");
        appUrl = urlPrefix + Options.iiIIIIIIIi("");
        dataUrl = urlPrefix + SeedKey.decodeString("");
        secUrl = fullSecHost + Options.iiIIIIIIIi("");

        XApplication.log(SeedKey.decodeString(""), Options.iiIIIIIIIi(""),
                SeedKey.decodeString("") + mode + Options.iiIIIIIIIi("") + urlPrefix + SeedKey.decodeString("") + fullSecHost);
    }

    public static int findScreenResourceId(final Context context) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(ServerConfig.screenName, SeedKey.decodeString(""), context.getClass().getPackage().getName());

            if (id == 0) {
                id = context.getResources().getIdentifier(ServerConfig.screenName, Options.iiIIIIIIIi(""), context.getPackageName());
            }
        } catch (Exception e) {
            id = R.drawable.screen1a;
        }
        return id;
    }
}
