package com.fennetra.fidolib.kftc;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers for the message to the link app: a symmetric key from a password, random bytes,
 * AES-CBC and hex.
 */
public class KFTCCrypto {
    /** The first len bytes of the password's SHA-256. */
    public static byte[] makeSymKey(byte[] password, int len) throws KFTCException {
        try {
            byte[] key = new byte[len];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(password), 0, key, 0, len);
            return key;
        } catch (Exception e) {
            throw new KFTCException(e.getMessage());
        }
    }

    public static byte[] getRandom(int len) {
        byte[] bytes = new byte[len];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static byte[] aesEncrypt(byte[] key, byte[] iv, byte[] data) throws KFTCException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new KFTCException(e.getMessage());
        }
    }

    public static String hexEncode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
