package com.quarira.transkey;

import java.io.Serializable;

/**
 * TransKeyCipher의 키와 입력 상태, 그리고 숨김 문자열 호출
 */
public class StringCipher implements Serializable {
    public byte[] key;
    public String text;

    public static String decode(String s) { return s; }

    public static String decrypt(String s) { return s; }
}
