/*
 * Computes HMAC-SHA1 over the bytes of a string with the class's own Sha1Digest, using the
 * standard inner and outer pad construction on a 64-byte block.
 */
package com.quarira.transkey.crypto;

public class Hmac
{
    private static byte[] concat(byte[] A, byte[] B)
    {
        byte[] C = new byte[A.length + B.length];
        for (int i = 0; i < A.length; i++)
        {
            C[i] = A[i];
        }
        for (int i = 0; i < B.length; i++)
        {
            C[A.length + i] = B[i];
        }
        return C;
    }

    /**
     * Only the first key_length bytes of aKey are used, and a key_length larger than aKey.length
     * throws. A key longer than 64 bytes is replaced by the 20-byte SHA-1 of all of aKey. One
     * Sha1Digest serves all three hashes, which works because each digest call reloads its state.
     */
    public static byte[] hmac(String data, byte[] aKey, int key_length)
    {
        int blocksize = 64;
        // 64 is the block size of hmac-sha1
        byte[] ipad = new byte[blocksize];
        byte[] opad = new byte[blocksize];
        byte[] key = new byte[blocksize];
        byte[] text = data.getBytes();
        Sha1Digest sha1 = new Sha1Digest();

        if (key_length > blocksize)
        {
            byte[] tempkey = sha1.digest(aKey);
            int tempKey_alen = tempkey.length; // 20
            for (int i = 0; i < tempKey_alen; i++)
            {
                key[i] = tempkey[i];
            }
            key_length = tempkey.length;
        }
        else
        {
            for (int i = 0; i < key_length; i++)
            {
                key[i] = aKey[i];
            }
        }
        for (int i = key_length; i < blocksize; i++)
        {
            key[i] = 0;
        }
        for (int i = 0; i < blocksize; i++)
        {
            ipad[i] = (byte) (key[i] ^ 0x36);
            opad[i] = (byte) (key[i] ^ 0x5C);
        }
        // The result is SHA1(opad || SHA1(ipad || text)), 20 bytes.
        return sha1.digest(concat(opad, sha1.digest(concat(ipad, text))));
    }
}
