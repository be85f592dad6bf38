/*
 * Builds one keyboard as LinearLayout rows from the table string for keyPadType. Letter keys are
 * laid out in shuffled or table order, a last row of function keys follows, and every click goes
 * to one listener. build runs from the constructor, again on attach if keyPadType changed, and
 * from reArrangeKey. Each run removes all rows and creates new KeyButtons, so references to keys
 * from an earlier build go stale. keyButtons and doneKey hold the keys of the latest build.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 키패드 화면: 자판 종류(keyPadType 4 숫자, 5·6 영문, 7·8 기호, 9 특수)의 키들을 줄지어 놓고, 눌린 키를
 * 리스너에 알림. 글자 키의 keyCode는 TransKeyActivity 표의 위치이고, 기능 키는 키패드 형태들과 같은 음수
 * (-1 영문↔기호, -2 특수, -3 돌아가기, -4 space, -5 완료, -6 shift, -8 지우기, -10 취소).
 */
public class KeypadView extends LinearLayout implements View.OnClickListener {
    public static int supportLevel = 2;
    public static final int SYMBOLS = -1, SPECIAL = -2, BACK = -3, SPACE = -4, DONE = -5, SHIFT = -6, DELETE = -8, CANCEL = -10;

    public int keyPadType;
    public View keypadRootView;
    public ScreenMetrics screenMetrics = new ScreenMetrics();
    public int[] keyArrangement;
    public KeyButton[] keyButtons;
    private final DialogSettings settings;
    private final boolean rearrange;
    private IKeypadActionListener listener;
    private KeyButton doneKey;
    /**
     * The type of the last build, compared on attach to catch later changes to keyPadType.
     */
    private int builtType;

    public KeypadView(Context context, DialogSettings settings, boolean rearrange, StringBuffer keyChars) {
        super(context);
        this.settings = settings;
        this.rearrange = rearrange;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
        keypadRootView = this;
        screenMetrics.init(context);
        // Types below 4 and missing settings fall back to 5, because layout indexes the table from
        // type 4. A type of 2 would otherwise ask for index -2.
        keyPadType = settings != null && settings.selectedKeypadType >= 4 ? settings.selectedKeypadType : 5;
        build();
    }

    private static String layout(int type) {
        // Type 4 maps to index 0 and type 10 to index 6, the last of the seven strings.
        return TransKeyActivity.layouts[type - 4];
    }

    /** 자판의 글자 키 순서 (섞였으면 섞인 순서) */
    private void arrange(int count) {
        keyArrangement = new int[count];
        for (int i = 0; i < count; i++)
            keyArrangement[i] = i;
        // Without rearrange, the keys stay in table order, with position i at slot i.
        if (rearrange) {
            SecureRandom random = new SecureRandom();
            // Fisher-Yates shuffle: each slot i swaps with a SecureRandom j in 0..i, so every
            // order is equally likely.
            for (int i = count - 1; i > 0; i--) {
                int j = random.nextInt(i + 1), t = keyArrangement[i];
                keyArrangement[i] = keyArrangement[j];
                keyArrangement[j] = t;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only if keyPadType was changed from outside after the last build.
        if (builtType != keyPadType)
            build();
    }

    private void build() {
        builtType = keyPadType;
        removeAllViews();
        List<KeyButton> keys = new ArrayList<>();
        String chars = layout(keyPadType);
        // The number pad uses all 10 digits. The letter tables drop their last place, the space,
        // which gets its own function key. For type 5, 37 characters give 36 letter keys.
        int count = keyPadType == 4 ? 10 : chars.length() - 1;   // the last place of the letter tables is space
        arrange(count);
        // Ten digits make rows of 3, 3, 3 and 1; 36 letters make rows of 10, 10, 10 and 6.
        int perRow = keyPadType == 4 ? 3 : 10;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % perRow == 0)
                row = addRow();
            // The key code is the table position itself, so the label and keyCode stay matched
            // after shuffling.
            int code = keyArrangement[i];
            keys.add(addKey(row, code, String.valueOf(chars.charAt(code))));
        }
        // Function keys always start a new last row.
        row = addRow();
        if (keyPadType == 4) {
            keys.add(addKey(row, DELETE, "DEL"));
        } else {
            // Type 9 shows BACK in place of Shift and has no symbols toggle. Types 7 and up label
            // the toggle abc.
            keys.add(addKey(row, keyPadType == 9 ? BACK : SHIFT, keyPadType == 9 ? "ABC" : "Shift"));
            if (keyPadType != 9)
                keys.add(addKey(row, SYMBOLS, keyPadType >= 7 ? "abc" : "#+="));
            keys.add(addKey(row, SPECIAL, "!#1"));
            keys.add(addKey(row, SPACE, "Space"));
            keys.add(addKey(row, DELETE, "DEL"));
        }
        // Cancel and OK close every layout. doneKey is kept for setCompleteBtnHide.
        keys.add(addKey(row, CANCEL, "Cancel"));
        doneKey = addKey(row, DONE, "OK");
        keys.add(doneKey);
        keyButtons = keys.toArray(new KeyButton[0]);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private KeyButton addKey(LinearLayout row, int code, String label) {
        KeyButton key = new KeyButton(getContext(), code);
        key.label = label;
        // keyKind is 1 for negative function codes and 0 for table positions, matching the gray
        // and white backgrounds.
        key.keyKind = code < 0 ? 1 : 0;
        key.column = row.getChildCount();
        // The row index is the child count minus one, because addRow has already appended this
        // row.
        key.row = getChildCount() - 1;
        key.setBackground(keyBackground(code < 0 ? Color.rgb(0xB0, 0xBE, 0xC5) : Color.WHITE));
        key.setContentDescription(label);
        key.setOnClickListener(this);
        // Each key is 48 dp tall and takes an equal share of the row width through zero width and
        // weight 1.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(0, height, 1f);
        params.setMargins(2, 2, 2, 2);
        row.addView(key, params);
        return key;
    }

    /** 키 바탕: 평소 색과 눌렸을 때의 어두운 색 */
    private static StateListDrawable keyBackground(int color) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.rgb(0x75, 0x75, 0x75));
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        // The pressed state goes first because a StateListDrawable uses the first matching entry,
        // and the empty state set matches any state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener != null)
            listener.onKey((KeyButton) v);
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.listener = listener;
    }

    /** 글자 키를 새로 섞음 */
    public void reArrangeKey() {
        // Without rearrange, a rebuild would give the same order, so it is skipped.
        if (rearrange)
            build();
    }

    public float getScaleRate() {
        return 1.0f;
    }

    public KeyButton getSpaceKey() {
        return getKeyInfoByCode(SPACE);
    }

    /**
     * Returns the first key with the code, or null. getSpaceKey therefore returns null on the
     * number pad, which has no SPACE key.
     */
    public KeyButton getKeyInfoByCode(int code) {
        for (KeyButton key : keyButtons)
            if (key.keyCode == code)
                return key;
        return null;
    }

    public void setCompleteBtnHide(boolean hide) {
        doneKey.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /** 이름으로 찾은 키 그림(평소, 눌림)을 붙임; 없는 이름은 글자로 둠 */
    public void setKeyImage(KeyButton key, String normalName, String pressedName) {
        Resources resources = getResources();
        int normal = resources.getIdentifier(normalName, "drawable", getContext().getPackageName());
        int pressed = resources.getIdentifier(pressedName, "drawable", getContext().getPackageName());
        // Without a normal drawable, the key keeps its label and background. A missing pressed
        // drawable only leaves out the pressed image.
        if (normal == 0)
            return;
        StateListDrawable states = new StateListDrawable();
        if (pressed != 0)
            states.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(pressed));
        states.addState(new int[0], resources.getDrawable(normal));
        key.setImageDrawable(states);
    }
}
