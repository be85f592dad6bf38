/*
 * Checks that the analytics agent sends traces to a local log endpoint on port 18650, both on its
 * own at app start and for the actions its Cordova plug-in receives from the page. Each recorded
 * trace is a JSON string in log.traces. traceOfType() picks traces out by their "ty" field,
 * polling while the main looper is idled, since a trace can arrive after the call that caused it
 * returns. Assertions then read short fields of the trace such as pkn, sch, av, pav and irf.
 */
package com.welvito.agent;

import static org.junit.Assert.*;

import android.content.Context;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.LogServer;

/** The analytics agent as the app starts it, and its Cordova plug-in, against the log endpoint stand-in on the port its setting names. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    LogServer log;

    @Before
    public void start() throws Exception {
        // A new endpoint for every test, closed in stop(), keeps traces from one test out of the
        // next.
        log = new LogServer(18650);
    }

    @After
    public void stop() {
        log.close();
    }

    /**
     * Each round scans every trace recorded so far and returns the first whose "ty" matches. After
     * 200 rounds of 20 ms it fails with all the traces seen, which shows what did arrive instead.
     */
    JSONObject traceOfType(String type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (String trace : log.traces)
                if (type.equals(new JSONObject(trace).optString("ty")))
                    return new JSONObject(trace);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type + " trace in " + log.traces);
    }

    @Test
    public void appStartSendsTheForegroundTrace() throws Exception {
        // Host.start() only brings the activity up; the appResumed trace has to come from the
        // agent without any plug-in call.
        MainActivity activity = Host.start().get();
        JSONObject trace = traceOfType("appResumed");
        assertEquals(activity.getPackageName(), trace.getString("pkn"));
    }

    @Test
    public void cordovaActionsReachTheAgent() throws Exception {
        MainActivity activity = Host.withWebView();
        MoleculeCordovaAgent agent = Host.plugin(activity, "MoleculeCordovaAgent");
        Host.Callback callback = new Host.Callback();
        agent.execute("setSearchKeyword", new JSONArray("[\"shoes\"]"), callback);
        // The plug-in answers setSearchKeyword through the callback with this message, and the
        // keyword must also show up as the sch field of a search trace.
        assertEquals("keyword set", Host.await(callback).getStrMessage());
        assertEquals("shoes", traceOfType("search").getString("sch"));
        // a handled action answers true; a second trace on the same screen keeps the screen before it
        assertTrue(agent.execute("setCollectView", new JSONArray("[\"cart\"]"), callback));
        agent.execute("login", new JSONArray(), callback);
        JSONObject login = traceOfType("login");
        assertEquals("cart", login.getString("av"));
        assertNotEquals("cart", login.getString("pav"));
    }

    @Test
    public void referrerStoredAfterTheFirstTraceGoesWithTheNext() throws Exception {
        MainActivity activity = Host.withWebView();
        // Waits for the first trace so that the referrer is written only after it. The login trace
        // must still carry it, so the agent has to read the stored referrer again for later
        // traces.
        traceOfType("appResumed");
        MoleculeAgentImpl.getContext().getSharedPreferences("molecule_install_referrer", Context.MODE_PRIVATE)
                .edit().putString("install_referrer", "utm_source=mail").commit();
        Host.<MoleculeCordovaAgent>plugin(activity, "MoleculeCordovaAgent").execute("login", new JSONArray(), new Host.Callback());
        assertEquals("utm_source=mail", traceOfType("login").getString("irf"));
    }

    @Test
    public void cordovaActionsRefuseEmptyValues() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.Callback callback = new Host.Callback();
        // An empty first argument must be refused with ERROR and the message below, even though
        // the second argument is present.
        Host.<MoleculeCordovaAgent>plugin(activity, "MoleculeCordovaAgent").execute("startApplication", new JSONArray("[\"\",\"key\"]"), callback);
        PluginResult result = Host.await(callback);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("id or key is empty", result.getStrMessage());
    }
}
