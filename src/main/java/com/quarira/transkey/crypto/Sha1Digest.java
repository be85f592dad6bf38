/*
 * Computes SHA-1 in plain Java. digest calls digestBlocks, which loads the initial values into h,
 * pads the message, and for each 64-byte block loads w[0..15] big-endian and runs transformBlock.
 * digest then writes the five words of h out as 20 big-endian bytes. Because h and w are instance
 * fields shared across these steps, an instance can be reused one digest after another but must
 * not run two digests at once. The synchronized helpers lock only for their own call.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.StringDecoder;

public class Sha1Digest
{
    /**
     * The five standard SHA-1 starting words, copied into h at the start of every digest.
     */
    private final int[] initial_values = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};

    // 20 bytes for SHA-1 (160-bits).
    private int[] h = new int[5];

    // 80 32-bit values.
    private int[] w = new int[80];

    /**
     * The shift amounts used here are 1, 5 and 30, always within 1..31.
     */
    private synchronized int rotateLeft(int x, int n)
    {
        return (x << n) | (x >>> (32 - n));
    }

    /**
     * Expects w[0..15] to be loaded with one block already. It expands w to 80 words and runs four
     * 20-step rounds on a copy of h, each round with its own function and constant. It then adds
     * the copy back into h and zeros w.
     */
    private void transformBlock()
    {
        int n;

        for (n = 16; n <= 79; n++)
        {
            w[n] = rotateLeft(w[n - 3] ^ w[n - 8] ^ w[n - 14] ^ w[n - 16], 1);
        }

        // Initialize hash value for this chunk.
        int[] chunk = new int[5];
        for (n = 0; n < 5; n++)
        {
            chunk[n] = h[n];
        }
        // Main loop :
        for (n = 0; n <= 19; n++)
        {
            int temp = rotateLeft(chunk[0], 5) + choose(chunk[1], chunk[2], chunk[3]) + chunk[4] + w[n]
                    + 0x5a827999;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = temp;
        }
        for (n = 20; n <= 39; n++)
        {
            int temp = rotateLeft(chunk[0], 5) + parity(chunk[1], chunk[2], chunk[3]) + chunk[4] + w[n]
                    + 0x6ed9eba1;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = temp;
        }
        for (n = 40; n <= 59; n++)
        {
            int temp = rotateLeft(chunk[0], 5) + majority(chunk[1], chunk[2], chunk[3]) + chunk[4] + w[n]
                    + 0x8f1bbcdc;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = temp;
        }
        for (n = 60; n <= 79; n++)
        {
            int temp = rotateLeft(chunk[0], 5) + parity(chunk[1], chunk[2], chunk[3]) + chunk[4] + w[n]
                    + 0xca62c1d6;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = temp;
        }

        // Add this chunk's hash to result so far.
        for (n = 0; n < 5; n++)
        {
            h[n] += chunk[n];
        }

        for (n = 0; n < w.length; n++)
        {
            w[n] = 0;
        }
    }

    /**
     * Selects y's bit where x is 1 and z's bit where x is 0; for example, x=1, y=0, z=1 gives
     * 1^(1&1)=0, which is y.
     */
    private synchronized int choose(int x, int y, int z)
    {
        return z ^ (x & (y ^ z));
    }

    private synchronized int majority(int x, int y, int z)
    {
        return (x & y) | (x & z) | (y & z);
    }

    /**
     * The returned 20 is the digest length in bytes; digest ignores it.
     */
    private int digestBlocks(byte[] message)
    {
        int n;

        // Load the initial hash values.
        System.arraycopy(initial_values, 0, h, 0, initial_values.length);

        // Pad the message.
        message = pad(message);

        // Hash Each 512-bit Block :
        int n_blocks = message.length / 64;
        for (int i = 0; i < n_blocks; i++)
        {
            // Copy the next 16 ints
            for (n = 0; n < 16; n++)
            {
                w[n] = readIntBigEndian(message, i * 64 + n * 4);
            }
            transformBlock();
        }
        return 20;
    }

    /**
     * The total length is a multiple of 64 with at least 9 bytes of padding, for the 0x80 byte and
     * the 8-byte length. For example, 3 bytes pad to 64, 56 bytes need 72 pad bytes to reach 128,
     * and 64 bytes pad to 128.
     */
    private byte[] pad(byte[] msg)
    {
        int pad_len, msg_len = msg.length;

        // 9 = the 0x80 byte plus the 8-byte length
        pad_len = 64 - msg_len % 64;
        if (pad_len < 9)
        {
            pad_len += 64;
        }
        byte[] tmp = new byte[msg_len + pad_len];
        int o = 0, n = msg_len;
        for (; o < msg_len; o++)
        {
            tmp[o] = msg[o];
        }

        // Set the first padding byte to 0x80 (other padding bytes are zero)
        tmp[o++] = (byte) 0x80;
        for (int i = 0; i < pad_len - 9; i++)
        {
            tmp[o++] = 0x00;
        }

        // Add 8 bytes to the end for the pre-pad message length
        long i64 = (long) n * 8;
        byte lo32 = (byte) (i64 & 0xff);
        byte lo24 = (byte) ((i64 >> 8) & 0xff);
        tmp[o++] = (byte) (i64 >> 56);
        tmp[o++] = (byte) ((i64 >> 48) & 0xff);
        tmp[o++] = (byte) ((i64 >> 40) & 0xff);
        tmp[o++] = (byte) ((i64 >> 32) & 0xff);
        tmp[o++] = (byte) ((i64 >> 24) & 0xff);
        tmp[o++] = (byte) ((i64 >> 16) & 0xff);
        tmp[o++] = lo24;
        tmp[o++] = lo32;
        return tmp;
    }

    private synchronized int parity(int x, int y, int z)
    {
        return x ^ y ^ z;
    }

    /**
     * Prints an input string and its SHA-1 hex digest.
     */
    public static void main(String[] argv)
    {
    	String text = StringDecoder.decode("");

        System.out.println(text);
        Sha1Digest msgDigest = new Sha1Digest();
        String msg = msgDigest.digestHex(text.getBytes());
        System.out.println(msg);
    }

    /**
     * Returns 40 lowercase hex characters.
     */
    public String digestHex(byte[] message)
    {
        return toHex(digest(message));
    }

    public byte[] digest(byte[] message)
    {
        digestBlocks(message);

        // convert each 32-bit element to Big-endian.
        byte[] output = new byte[20];
        for (int i = 0; i < h.length; i++)
        {
            writeIntBigEndian(h[i], output, i * 4);
        }

        return output;
    }

    /**
     * b >>> 4 first widens the byte with sign extension, so the 0x0f mask is needed; (byte)0xAB
     * gives ab.
     */
    private static String byteToHex(byte b)
    {
        // Returns hex String representation of byte b
        char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                'f' };
        char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    private static String toHex(byte[] a)
    {
        String ret = "";
        for (int i = 0; i < a.length; i++)
        {
            ret += byteToHex(a[i]);
        }
        return ret;
    }

    /**
     * Each byte is masked before shifting so that negative bytes don't sign-extend into the higher
     * bits.
     */
    private int readIntBigEndian(byte[] bs, int off)
    {
        // read 4 bytes Big Endian
        return ((bs[off + 0] & 0xFF) << 24) | ((bs[off + 1] & 0xFF) << 16) | ((bs[off + 2] & 0xFF) << 8)
                | ((bs[off + 3] & 0xFF));
    }

    /**
     * Inverse of readIntBigEndian, writing the most significant byte first.
     */
    private void writeIntBigEndian(int n, byte[] bs, int i)
    {
        bs[i + 0] = (byte) (n >>> (8 * 3));
        bs[i + 1] = (byte) (n >>> (8 * 2));
        bs[i + 2] = (byte) (n >>> (8 * 1));
        bs[i + 3] = (byte) (n >>> (8 * 0));
    }
}
