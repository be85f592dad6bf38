/*
 * Holds one shared SecureRandom behind a singleton, giving 16-byte keys, scaled random fractions
 * and SEED block encryption through BlockCipher with an empty IV, so each call runs in ECB mode.
 */
package com.quarira.transkey.cmvp;

import com.quarira.transkey.crypto.BlockCipher;

import java.security.SecureRandom;

/**
 * 검증필 암호모듈 사용 시(Global.useModule == 1)의 키 생성과 블록 암복호화
 */
public class CMVP_Wrapper {
    private static final CMVP_Wrapper instance = new CMVP_Wrapper();
    private final SecureRandom random = new SecureRandom();

    public static CMVP_Wrapper getInstance() {
        return instance;
    }

    public byte[] GenerateSecureKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    // 0 이상 1 미만의 난수 (bound 단계)
    public double getRandomIntData(int bound) {
        // nextInt needs a positive bound; with bound 10 a draw of 7 gives 0.7, so results step by
        // 1/bound.
        return random.nextInt(bound) / (double) bound;
    }

    public byte[] encryptData(byte[] data, int length, byte[] key) {
        return run(true, data, length, key);
    }

    public byte[] decryptData(byte[] data, int length, byte[] key) {
        return run(false, data, length, key);
    }

    private byte[] run(boolean encrypt, byte[] data, int length, byte[] key) {
        BlockCipher cipher = new BlockCipher();
        cipher.setKey(key);
        // Rounds up to whole 16-byte blocks: length 20 gives 32, and length 0 gives an empty
        // array.
        byte[] out = new byte[(length + 15) / 16 * 16];
        if (encrypt)
            cipher.encryptBlock(new byte[0], data, length, out);
        else
            cipher.decryptBlock(new byte[0], data, length, out);
        return out;
    }
}
