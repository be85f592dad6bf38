/*
 * Delivers a checked Bundle to the link app's service through a short-lived bind. sendData
 * validates the bundle and stamps it with an encrypted id built from the caller's package name and
 * DATA_KEY_CODE. It then queues the bundle and binds. onServiceConnected sends every queued bundle
 * through a Messenger, clears the queue and unbinds. The static queue, context and messenger are
 * guarded by the class lock, which both synchronized sendData and the callback take.
 */
package com.fennetra.fidolib.kftc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class KFTCOutcomingService implements KFTCConst {
    static private Context mContext;
    static private final List<Bundle> mPendingBundles = new ArrayList<Bundle>();
    static private String myPackageName;
    static private String myServiceName = "org.kftc.finance.library.service";

    private static Messenger outboundMessenger;

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            synchronized (KFTCOutcomingService.class) {
                outboundMessenger = new Messenger(service);
                // Bundles queued by several sendData calls before the connection arrives all go
                // out on this one connection.
                for (Bundle pending : mPendingBundles) {
                    Message msg = Message.obtain();
                    msg.setData(pending);
                    try {
                        outboundMessenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }
                mPendingBundles.clear();
                // Because the service is unbound right after the flush, each later sendData binds
                // again. The messenger is cleared so no binder is held between sends.
                mContext.unbindService(serviceConnection);
                outboundMessenger = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };


    synchronized static public void sendData(Context context, Bundle bundle) throws KFTCException {
        if (context == null || bundle == null) {
            throw new KFTCException("Input is null");
        }

        KFTCCheckData.checkDataFilled(bundle);

        // Must be set before bindService, because onServiceConnected unbinds through mContext.
        mContext = context;

        int viewType = bundle.getInt("DATA_KEY_CODE");
        String secretPkgId = makeSecretPkgId(mContext, viewType);

        // The view type also travels encrypted in this entry, next to its plain DATA_KEY_CODE
        // value.
        bundle.putString("DATA_KEY_DEPARTURE_PKG_ID", secretPkgId);

        Intent serviceIntent = new Intent("org.kftc.fido.finance.service");
        serviceIntent.setPackage("org.kftc.fido.lnk.lnk_app");
        mPendingBundles.add(bundle);
        mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds a 12-byte plaintext of 10 random bytes followed by viewType as two big-endian bytes.
     * It encrypts this with a key derived from the package name and the IV from getIV, then
     * returns hex. For viewType 300, data is {1, 44}, since 300/256 = 1 and 300 % 256 = 44; values
     * outside 0..65535 do not fit.
     */
    private static String makeSecretPkgId(Context context, int viewType) throws KFTCException {
        String pwd = context.getPackageName();
        byte[] k = KFTCCrypto.makeSymKey(pwd.getBytes(), 16);
        byte[] v = getIV();
        byte[] deviceId = KFTCCrypto.getRandom(10);
        byte[] data = {0, 0};
        data[0] = (byte) (viewType / 256);
        data[1] = (byte) (viewType % 256);
        byte[] pkg = new byte[deviceId.length + data.length];
        System.arraycopy(deviceId, 0, pkg, 0, deviceId.length);
        System.arraycopy(data, 0, pkg, deviceId.length, data.length);
        byte[] encoded = KFTCCrypto.aesEncrypt(k, v, pkg);
        String encoded_pkgId = KFTCCrypto.hexEncode(encoded);
        return encoded_pkgId;
    }

    private static byte[] getIV() {
        String key = "IV_KEY_PLACEHOLDER", str = "GUqQYkZX6P9HDpd3DZjCGg==";
        // The IV is the decoded constant XORed with the 32-character hex MD5 of key, so it is the
        // same on every call.
        String md5 = getMd5(key);
        return xorString(Base64.decode(str.getBytes(), Base64.NO_WRAP), md5);
    }

    /**
     * Changes input in place and returns the same array, cycling through the key bytes. Applying
     * it twice with the same key restores the input.
     */
    private static byte[] xorString(byte[] input, String key) {   // xor : encrypt , decrypt
        byte[] keyData = key.getBytes();
        for (int i = 0; i < input.length; i++) {
            input[i] ^= keyData[i % keyData.length];
        }
        return input;
    }

    private static String getMd5(String input)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte md5[] = md.digest(input.getBytes());

            //convert the byte to hex format
            BigInteger number = new BigInteger(1,md5);
            String hashtext = number.toString(16);

            //zero pad to the full 32 chars
            while (hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
