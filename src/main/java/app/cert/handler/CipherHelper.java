/*
 * Static helpers that turn encoded text back into plain strings. decrypt splits a hex payload into
 * a key and cipher data for the keypad cipher, using hexToBytes for the key, and xorDecode
 * reverses an alternating two-value XOR.
 */
package app.cert.handler;

import com.quarira.transkey.TransKeyCipher;

/**
 * 보안키패드 복호화
 */
public class CipherHelper {

    /**
     * 복호화
     */
    public static String decrypt(String encryptedText) {

        // Characters 8 to 39 are the 32-hex-digit key, which is 16 bytes; input shorter than 40
        // characters throws.
        String keyHex = encryptedText.substring(8, 40);
        String encryptData = encryptedText.substring(40, encryptedText.length());
        int dataLen = encryptData.getBytes().length / 2 / 16;

        TransKeyCipher m_Cihper = new TransKeyCipher(TextDecoder.decode(""));
        m_Cihper.setSecureKey(hexToBytes(keyHex));
        byte[] decryptData = new byte[dataLen];


        boolean bret = m_Cihper.getDecryptCipherData(encryptData, decryptData);

        // A failed decryption returns a fixed fallback string instead of throwing.
        if (!bret) {
            return PrefsHelper.decode("");
        }
        return new String(decryptData);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex != null) {
            if (hex.length() != 0) {
                // Two hex digits make one byte, so an odd trailing digit is dropped; for example
                // "0aff" gives {0x0a, -1}, and null or empty input returns null.
                byte[] ret = new byte[hex.length() / 2];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                }
                return ret;
            }
        }
        return null;
    }

    /**
     * xor 복호화
     */
    public static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] decodedChars = new char[length];

        // Walks from the end two characters at a time: the last character and every second one
        // before it use 0x44, the rest use 0x52, so for length 3 indices 2 and 0 use 0x44 and
        // index 1 uses 0x52.
        for (int i = length - 1; i >= 0; i--) {
            char c = encoded.charAt(i);
            decodedChars[i] = (char) (c ^ 0x44);

            if (i - 1 < 0) {
                break;
            }

            c = encoded.charAt(i - 1);
            decodedChars[i - 1] = (char) (c ^ 0x52);

            i--;
        }

        return new String(decodedChars);
    }
}
