package app.cert.handler;

import android.app.Activity;
import android.widget.Toast;

import kbli.mobile.common.plugin.Encrypt.SeedKey;

/**
 * 두번 클릭 하면 앱을 종료하는 공용 Class
 */
public class BackPressExitHelper {
    private long lastBackPressTime = 0;
    private Activity activity;
    private Toast toast;

    public BackPressExitHelper(Activity activity) {
        super();
        this.activity = activity;
    }

    public void handleBackPress() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) { // 첫번째 누를시 여기부터.
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) { // 2초 안에 두번째 누를시 종료
            activity.finish(); // 앱 종료
            toast.cancel();
        }
    }

    public void showExitToast() {
        String msg = SeedKey.decodeString("");
        toast = Toast.makeText(activity,msg,Toast.LENGTH_SHORT);
        toast.show();
    }

    // Walks the string from its end, XOR-ing characters alternately with 0x60 and 0x5d.
    public static String xorDecode(String input) {
        int len = input.length();
        char[] chars = new char[len];

        for (int index = len - 1; index >= 0; ) {
            char encodedChar = input.charAt(index);

            int offset = index - 1;

            chars[index] = (char) (encodedChar ^ 0x60);

            if (offset < 0) {
                break;
            }

            index = offset - 1;
            chars[offset] = (char) (input.charAt(offset) ^ 0x5d);
        }

        return new String(chars);
    }

    public static String decode(String str) { return str; }
}
