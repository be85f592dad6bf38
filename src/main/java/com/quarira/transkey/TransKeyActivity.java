/*
 * Runs the keypad as its own activity. onCreate reads settings from the intent, reuses or
 * generates the cipher key, and lays out a label, a masked field, a clear button and a KeypadView.
 * onKey handles every press: function keys switch keypads, delete, cancel or finish, and every
 * other key appends one 16-byte encrypted block and raises inputLength by one. blocks and
 * settings.inputLength must stay in step at 16 bytes per character, because delete and the result
 * depend on it.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import kr.co.ralreMex.R;

/**
 * 보안 키패드 화면과 자판별 키 코드표 (자판 종류 4: 숫자, 5: 영문 소문자, 6: 영문 대문자, 7·8: 기호, 9·10: 숫자와 기호).
 * 표의 값은 TransKeyCipher.DEC_WORD로 풀면 그 자리의 글자가 된다.
 * 누른 글자는 16바이트 블록 [자판 종류+1, 표 위치+1, 난수]으로 보안키(mTK_secureKey)로 암호화해 모으고, 화면에는
 * '*'만 보인다. 완료하면 mTK_cipherData(hex), mTK_dataLength, mTK_secureKey를 결과로 돌려준다.
 */
public class TransKeyActivity extends Activity implements IKeypadActionListener {
    /**
     * Indexed by keypad type minus 4. KeypadView labels its keys from these same strings, so a
     * key's keyCode is a position in its string.
     */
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

    /**
     * Each array is built once at class load by passing every character of its table through
     * TransKeyCipher.restoreWord.
     */
    static int[] codes(String layout) {
        int[] codes = new int[layout.length()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = TransKeyCipher.restoreWord(layout.charAt(i));
        return codes;
    }

    private final SecureRandom random = new SecureRandom();
    private DialogSettings settings;
    private TransKeyCipher cipher;
    /**
     * Holds the encrypted blocks in typing order. Clear and delete replace the stream instead of
     * emptying it.
     */
    private ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    private LinearLayout layout;
    private KeypadView keypad;
    private TextView input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new DialogSettings(getIntent().getExtras());
        cipher = new TransKeyCipher("SEED");
        byte[] secureKey = getIntent().getByteArrayExtra("mTK_secureKey");
        // A key from the intent is reused; otherwise a new one is made. Either way, mTK_secureKey
        // in the result carries the key in use.
        if (secureKey != null)
            cipher.setSecureKey(secureKey);
        else
            cipher.generateSecureKey();
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(settings.label);
        input = new TextView(this);
        input.setHint(settings.hint);
        Button clear = new Button(this);
        clear.setText(R.string.transkey_clear);
        clear.setOnClickListener(v -> {
            // Clear resets the blocks and the count together, keeping them in step.
            blocks = new ByteArrayOutputStream();
            settings.inputLength = 0;
            showInput();
        });
        layout.addView(label);
        layout.addView(input);
        layout.addView(clear);
        setContentView(layout);
        showKeypad(settings.selectedKeypadType);
    }

    private void showKeypad(int type) {
        if (keypad != null)
            layout.removeView(keypad);
        // Setting the type in settings makes the new KeypadView build that type. Because a fresh
        // view is made with rearrange true, the letter order is shuffled again on every switch.
        settings.selectedKeypadType = type;
        keypad = new KeypadView(this, settings, true, null);
        keypad.setKeypadActionListener(this);
        layout.addView(keypad);
    }

    private void showInput() {
        // The field shows one '*' per typed character and never the character itself.
        char[] masked = new char[settings.inputLength];
        Arrays.fill(masked, '*');
        input.setText(new String(masked));
    }

    private void toast(String message, int defaultMessage, int length) {
        // A missing or empty custom message falls back to the string resource, formatted with the
        // limit, e.g. minLength 4.
        Toast.makeText(this, message != null && !message.isEmpty() ? message : getString(defaultMessage, length), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onKey(KeyButton key) {
        int type = keypad.keyPadType;
        switch (key.keyCode) {
            case KeypadView.SHIFT:
                // Shift toggles 5 and 6, and 7 and 8; any other type goes to 7.
                showKeypad(type == 5 ? 6 : type == 6 ? 5 : type == 7 ? 8 : 7);
                return;
            case KeypadView.SYMBOLS:
                // From a letter keypad it goes to symbols (7); from any other type it goes back to
                // lowercase 5.
                showKeypad(type == 5 || type == 6 ? 7 : 5);
                return;
            case KeypadView.SPECIAL:
                // previousKeypadType records where BACK returns to. SPECIAL pressed on type 9 does
                // nothing.
                if (type != 9) {
                    settings.previousKeypadType = type;
                    showKeypad(9);
                }
                return;
            case KeypadView.BACK:
                // 0 means SPECIAL was never pressed, so BACK falls back to lowercase 5.
                showKeypad(settings.previousKeypadType == 0 ? 5 : settings.previousKeypadType);
                return;
            case KeypadView.DELETE:
                if (settings.inputLength > 0) {
                    byte[] all = blocks.toByteArray();
                    blocks = new ByteArrayOutputStream();
                    // Keeps all but the last 16 bytes, the last character's block, so with 3
                    // characters 48 bytes become 32.
                    blocks.write(all, 0, all.length - 16);
                    settings.inputLength--;
                    showInput();
                }
                return;
            case KeypadView.CANCEL:
                setResult(RESULT_CANCELED);
                finish();
                return;
            case KeypadView.DONE:
                // Done is refused while fewer than minLength characters are typed; with minLength
                // 0 it always passes.
                if (settings.inputLength < settings.minLength) {
                    toast(settings.minLengthMessage, R.string.transkey_min_length, settings.minLength);
                    return;
                }
                // The result holds the blocks as hex, the character count and the key they were
                // encrypted with.
                setResult(RESULT_OK, new Intent()
                        .putExtra("mTK_cipherData", TransKeyCipher.toHexString(blocks.toByteArray()))
                        .putExtra("mTK_dataLength", settings.inputLength)
                        .putExtra("mTK_secureKey", cipher.getSecureKey()));
                finish();
                return;
            default:
                // The limit counts characters, not bytes: with maxLength 16, the 17th key shows
                // the message and is dropped.
                if (settings.inputLength >= settings.maxLength) {
                    toast(settings.maxLengthMessage, R.string.transkey_max_length, settings.maxLength);
                    return;
                }
                // Each block starts as 16 random bytes; only bytes 0 and 1 are then overwritten,
                // so the remaining 14 stay random.
                byte[] block = new byte[16];
                random.nextBytes(block);
                // Byte 0 is the keypad type plus one and byte 1 the table position plus one, so an
                // unshuffled lowercase q, keyCode 10, gives 6 and 11. Space gives 6 and 37, the
                // space at index 36 of the type 5 table, whatever keypad is showing.
                block[0] = (byte) (key.keyCode == KeypadView.SPACE ? 6 : type + 1);
                block[1] = (byte) (key.keyCode == KeypadView.SPACE ? 37 : key.keyCode + 1);
                // Whatever encryptData returns is appended whole.
                byte[] encrypted = cipher.encryptData(block, 16);
                blocks.write(encrypted, 0, encrypted.length);
                settings.inputLength++;
                showInput();
        }
    }

    @Override
    public void onDrawPopup(KeyButton key) {
    }
}
