/*
 * A checked exception that carries only a message string.
 */
package com.rallelix.selvyocr.idcard.recognizer.encryption;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
