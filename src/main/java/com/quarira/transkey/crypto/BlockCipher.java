/*
 * Runs SEED over 16-byte blocks with a key that must be set beforehand; process is the shared loop
 * behind every entry point, and its chaining value is a private copy of the IV, updated block by
 * block. deriveKey stands apart: it joins two arrays and keeps a prefix of their digest.
 */
package com.quarira.transkey.crypto;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 128비트 블록 암호: IV가 비어 있으면 ECB, 있으면 CBC. 마지막 블록은 0으로 채움
 */
public class BlockCipher {
    private byte[] key;

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void encryptBlock(byte[] iv, byte[] in, int len, byte[] out) {
        process(true, iv, in, len, out);
    }

    public void encryptBlocks(byte[] iv, byte[] in, int len, byte[] out) {
        process(true, iv, in, len, out);
    }

    public void decryptBlock(byte[] iv, byte[] in, int len, byte[] out) {
        process(false, iv, in, len, out);
    }

    private void process(boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) {
        SEEDEngine engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(key));
        // Only a 16-byte IV turns on chaining; any other length, empty included, leaves chain
        // null.
        byte[] chain = iv.length == 16 ? iv.clone() : null;
        byte[] block = new byte[16];
        for (int off = 0; off < len; off += 16) {
            // Zeroing first pads a short last block: 20 input bytes give a second block of 4 data
            // bytes and 12 zeros, so out needs 32 bytes.
            java.util.Arrays.fill(block, (byte) 0);
            System.arraycopy(in, off, block, 0, Math.min(16, len - off));
            if (encrypt && chain != null)
                for (int i = 0; i < 16; i++) block[i] ^= chain[i];
            engine.processBlock(block, 0, out, off);
            if (chain != null) {
                if (!encrypt)
                    for (int i = 0; i < 16; i++) out[off + i] ^= chain[i];
                // The next chain value is always the ciphertext: the output when encrypting, the
                // untouched input block when decrypting.
                System.arraycopy(encrypt ? out : block, encrypt ? off : 0, chain, 0, 16);
            }
        }
    }

    // 두 값을 이어 SHA-1로 만든 키의 앞 len 바이트
    public static void deriveKey(byte[] out, byte[] a, byte[] b, int len) {
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        System.arraycopy(new Sha1Digest().digest(joined), 0, out, 0, len);
    }
}
