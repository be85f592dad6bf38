package com.quarira.transkey;

import android.app.Activity;

/**
 * 보안 키패드 화면과 자판별 키 코드표 (자판 종류 4: 숫자, 5: 영문 소문자, 6: 영문 대문자, 7·8: 기호, 9·10: 숫자와 기호).
 * 표의 값은 TransKeyCipher.DEC_WORD로 풀면 그 자리의 글자가 된다.
 */
public class TransKeyActivity extends Activity {
    static final String[] layouts = {
            "1234567890",
            "1234567890qwertyuiopasdfghjklzxcvbnm ",
            "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ",
            "1234567890`-=[]\\;',./~!@#$%^&*()_+{ ",
            "1234567890}|:\"<>?~!@#$%^&*()_+-=[]{ ",
            "1234567890!@#$%^&*()-_=+[]{};:'\",.<>/? ",
            "1234567890!@#$%^&*()-_=+[]{};:'\",.<>/? "};

    public static final int[] keypadType4Codes = codes(layouts[0]);
    public static final int[] keypadType5Codes = codes(layouts[1]);
    public static final int[] keypadType6Codes = codes(layouts[2]);
    public static final int[] keypadType7Codes = codes(layouts[3]);
    public static final int[] keypadType8Codes = codes(layouts[4]);
    public static final int[] keypadType9Codes = codes(layouts[5]);
    public static final int[] keypadType10Codes = codes(layouts[6]);

    static int[] codes(String layout) {
        int[] codes = new int[layout.length()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = TransKeyCipher.restoreWord(layout.charAt(i));
        return codes;
    }
}
