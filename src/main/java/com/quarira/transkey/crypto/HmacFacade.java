/*
 * Passes hmac calls straight to Hmac. getDigestLength reports 40, the hex-character count of a
 * 20-byte SHA-1 result, while hmac itself returns 20 raw bytes.
 */
package com.quarira.transkey.crypto;

public class HmacFacade
{
    private static final String TAG_PREFIX = "SSCrypto_HMACSHA";
    private static final int DIGEST_LENGTH = 40;
    private static final int BLOCK_SIZE = 64;

    public static byte[] hmac(String data, byte[] key, int key_length)
    {
        return Hmac.hmac(data, key, key_length);
    }

    public static int getDigestLength()
    {
        return DIGEST_LENGTH;
    }
}
