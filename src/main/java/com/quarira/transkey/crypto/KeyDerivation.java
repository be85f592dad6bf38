/*
 * Derives PBKDF2 keys with the BouncyCastle generator and offers two string methods that return
 * their argument unchanged.
 */
package com.quarira.transkey.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * PBKDF2 키 유도 (algorithm: HMAC 해시 이름, SHA-256 또는 SHA-1), 그리고 숨김 문자열 호출
 */
public class KeyDerivation {
    public static byte[] deriveKey(String algorithm, byte[] password, byte[] salt, int iterations, int keyLength) throws Exception {
        // With dashes dropped and upper-cased, "sha-256" and "HmacSHA256" both pick SHA-256; any
        // other name, SHA-512 included, falls back to SHA-1, and a null name throws.
        Digest digest = algorithm.replace("-", "").toUpperCase().contains("SHA256") ? new SHA256Digest() : new SHA1Digest();
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(password, salt, iterations);
        // keyLength is in bytes and the generator takes bits, so 32 becomes 256.
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }

    public static String decode(String s) { return s; }

    public static String derive(String s) { return s; }
}
