package kbli.mobile.common.plugin;

import static org.junit.Assert.*;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Document capture from the plug-in: its first action (the action names are hidden) has the engine split an address. */
@RunWith(RobolectricTestRunner.class)
public class OmniDocPluginTest {
    @Test
    public void engineSplitsTheAddress() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.Callback callback = new Host.Callback();
        // the option names are hidden as well, so the address goes under ""
        Host.plugin(activity, "OmniDocPlugin").execute("", new JSONArray().put(new JSONObject().put("", "서울특별시 중구 세종대로 110")), callback);
        PluginResult result = Host.await(callback);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject parts = new JSONObject(result.getMessage());
        assertEquals("서울특별시", parts.getString("1"));
        assertEquals("중구", parts.getString("2"));
        assertEquals("세종대로 110", parts.getString("3"));
    }
}
