/*
 * Computes a MAC of a string's bytes through javax.crypto.Mac, taking the algorithm and key-spec
 * names from ConstantDecoder and ConstantStrings.
 */
package com.quarira.transkey.crypto;

import com.me.zhanghai.android.patternlock.ConstantStrings;
import com.quarira.transkey.util.ConstantDecoder;
import com.quarira.transkey.logging.DebugLog;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256
{
    private static final String LOG_TAG = "SSCrypto_HMACSHA256";

    /**
     * Any failure, such as an unknown algorithm, an empty or rejected key, or a null message, is
     * logged through DebugLog and returns null, so callers must check for null.
     */
    public static byte[] hmacSha256(String message, byte[] key)
    {
        byte[] hmac_sha256 = null;
        try
        {
            Mac mac = Mac.getInstance(ConstantDecoder.decode(""));
            SecretKeySpec secret_key = new SecretKeySpec(key, ConstantStrings.get(""));
            mac.init(secret_key);

            hmac_sha256 = mac.doFinal(message.getBytes());

        }
        catch (Exception e)
        {
            DebugLog.debug(LOG_TAG, e.getMessage());
            hmac_sha256 = null;
        }
        return hmac_sha256;
    }
}
