/*
 * Exercises the certificate plug-in's Cordova actions on certificates the test creates with Bouncy
 * Castle and saves through the device certificate manager, plus a relay on port 18652 for moving a
 * certificate between plug-in instances. run() executes an action and waits on its callback, and
 * listed() counts the JSON array that listCertificates answers. Tests cover listing, finding and
 * deleting by subject, keeping the certificate across a new activity, signing with a chosen
 * certificate, and password refusal. They also cover the relay, where import1 hands out a
 * 12-character number that exportCertificates must be given in three parts before import2 can
 * fetch the certificate.
 */
package kbli.mobile.common.plugin;

import static org.junit.Assert.*;

import com.dalleria.ksw.RSKSWCertManager;
import com.softforum.xecure.core.CoreWrapper;
import com.softforum.xecure.crypto.CertMgr;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import standin.CertRelay;

/** The certificate plug-in on the device's certificate folder, with a certificate the test makes and the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertificatePluginTest {
    /**
     * Has the RFC 2253 form that getName() gives for the subject built in storeCertificate(),
     * which lists the same parts in reverse order. Find and delete calls given this string match
     * only the default certificate.
     */
    static final String DN = "CN=Hong Gildong,OU=personal,O=TestCA,C=KR";
    CertRelay relay;
    MainActivity activity;
    CertificatePlugin plugin;

    @Before
    public void start() throws Exception {
        relay = new CertRelay(18652);
        activity = Host.withWebView();
        plugin = Host.plugin(activity, "CertificatePlugin");
    }

    @After
    public void stop() {
        relay.close();
    }

    void storeCertificate() throws Exception {
        storeCertificate("Hong Gildong");
    }

    X509Certificate storeCertificate(String cn) throws Exception {
        // A fresh RSA key pair on every call, so two stored certificates have different keys and a
        // signature can show which one was used.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("C=KR,O=TestCA,OU=personal,CN=" + cn);
        // Self-signed: the subject and issuer are the same name, the serial is 10, and it is valid
        // from now for 86400000 ms, which is one day.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // The private key is stored encrypted under this password, which the signing test and the
        // import check below rely on.
        byte[] key = CertMgr.encryptKey(pair.getPrivate().getEncoded(), "pass-1234!");
        // with a key-management pair beside it (here the same certificate and key)
        RSKSWCertManager.getInstance(activity).saveCert(cert.getEncoded(), key, cert.getEncoded(), key);
        return cert;
    }

    PluginResult run(String action, JSONArray args) throws Exception {
        return run(plugin, action, args);
    }

    /**
     * Static so the export test can drive a second plug-in instance. It blocks in Host.await until
     * the plug-in has answered the callback.
     */
    static PluginResult run(CertificatePlugin plugin, String action, JSONArray args) throws Exception {
        Host.Callback callback = new Host.Callback();
        plugin.execute(action, args, callback);
        return Host.await(callback);
    }

    int listed() throws Exception {
        // The message is parsed as a JSON array, so an empty store must still answer with an empty
        // array for the first count of 0 to pass.
        return new JSONArray(run("listCertificates", new JSONArray()).getMessage()).length();
    }

    @Test
    public void listsFindsAndDeletesTheStoredCertificate() throws Exception {
        assertEquals(0, listed());
        storeCertificate();
        assertEquals(1, listed());
        assertEquals(1, new JSONArray(run("findCertificatesByValue", new JSONArray().put(1).put(DN)).getMessage()).length());
        assertEquals(PluginResult.Status.OK.ordinal(), run("deleteCertificate", new JSONArray().put(DN)).getStatus());
        assertEquals(0, listed());
        // Deleting a subject that is no longer stored must answer ERROR, not OK.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("deleteCertificate", new JSONArray().put(DN)).getStatus());
    }

    @Test
    public void certificateOutlastsTheAppsNextStart() throws Exception {
        storeCertificate();
        // A new activity and plug-in instance must still list the certificate, so it is kept
        // outside either one.
        plugin = Host.plugin(Host.withWebView(), "CertificatePlugin");
        assertEquals(1, listed());
    }

    @Test
    public void verifyAndSignDataSignsWithTheCertificateAskedFor() throws Exception {
        storeCertificate("Hong Gildong");
        // Two certificates with separate keys are stored, so the signature verifies only if the
        // plug-in used the asked subject's key.
        X509Certificate asked = storeCertificate("Kim Cheolsu");
        String subject = asked.getSubjectX500Principal().getName();
        // The result message is JSON whose signedData holds the Base64 of a SHA256withRSA
        // signature over the data, checked below against the asked certificate's public key.
        PluginResult result = run("verifyAndSignData", new JSONArray().put(1401).put("to sign").put(subject).put("pass-1234!").put("8001011234567"));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(asked.getPublicKey());
        signature.update("to sign".getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(new JSONObject(result.getMessage()).getString("signedData"))));
        // No log message may contain the number string or the data that was signed.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("8001011234567") || log.msg.contains("to sign")));
    }

    @Test
    public void signDataOnlyRefusesAnEmptyOrWrongPassword() throws Exception {
        storeCertificate();
        // Both the empty and the wrong password must end in ERROR, with every other argument the
        // same.
        for (String password : new String[]{"", "wrong"})
            assertEquals(PluginResult.Status.ERROR.ordinal(), run("signDataOnly", new JSONArray().put(1401).put("8001011234567")
                    .put(password).put(DN).put("").put("to sign")).getStatus());
    }

    @Test
    public void certificateMovesThroughTheRelayWithTheNumber() throws Exception {
        storeCertificate();
        // import1 gives the number that the exporter must send, split below into three
        // four-character parts.
        String number = new JSONObject(run("import1", new JSONArray()).getMessage()).getString("number");
        assertEquals(12, number.length());
        // the exporting device's plug-in
        CertificatePlugin exporter = new CertificatePlugin();
        // The second instance shares the first one's Cordova interface, web view and preferences,
        // so it runs in the same app as the importer; only its export action is used.
        exporter.privateInitialize("CertificatePlugin", plugin.cordova, plugin.webView, activity.getWebView().getPreferences());
        assertEquals(PluginResult.Status.OK.ordinal(), run(exporter, "exportCertificates", new JSONArray().put(DN)
                .put(number.substring(0, 4)).put(number.substring(4, 8)).put(number.substring(8))).getStatus());
        // The certificate is deleted before import2, so a count of 1 afterwards can only come from
        // the import.
        run("deleteCertificate", new JSONArray().put(DN));
        assertEquals(0, listed());
        PluginResult imported = run("import2", new JSONArray());
        assertEquals(PluginResult.Status.OK.ordinal(), imported.getStatus());
        assertEquals(1, listed());
        // The imported certificate still accepts the password it was stored with, and the
        // key-management certificate saved beside it came across too.
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, "", null, "pass-1234!"));
        assertNotNull(CoreWrapper.getExportRawKmCert(1401, DN));
    }

    @Test
    public void exportWithAWrongNumberIsRefused() throws Exception {
        storeCertificate();
        // 1111, 2222 and 3333 were never handed out by import1 in this test, so the export is
        // refused with code PT117.
        PluginResult result = run("exportCertificates", new JSONArray().put(DN).put("1111").put("2222").put("3333"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("PT117", new JSONObject(result.getMessage()).getString("code"));
    }

    @Test
    public void exportOfACertificateThatIsNotThereIsRefused() throws Exception {
        // A number import1 did hand out, but no certificate stored under DN, gives code PT115.
        String number = new JSONObject(run("import1", new JSONArray()).getMessage()).getString("number");
        PluginResult result = run("exportCertificates", new JSONArray().put(DN)
                .put(number.substring(0, 4)).put(number.substring(4, 8)).put(number.substring(8)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("PT115", new JSONObject(result.getMessage()).getString("code"));
    }

    @Test
    public void importBeforeAnyExportIsToldToWait() throws Exception {
        run("import1", new JSONArray());
        // import2 right after import1, with no export for the number, answers ERROR with PT115,
        // the same code as an export of a missing certificate.
        PluginResult result = run("import2", new JSONArray());
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("PT115", new JSONObject(result.getMessage()).getString("code"));
    }
}
