package com.me.zhanghai.android.patternlock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.pattern.TransKeyPatternView;

import kr.co.ralreMex.R;

/**
 * 패턴 입력 화면: 안내 글, 패턴 뷰, 취소 버튼. 너무 짧은 패턴은 안내 후 잠시 뒤 지움.
 */
public class BasePatternActivity extends Activity {
    private static final long CLEAR_PATTERN_DELAY_MS = 2000;
    public TransKeyPatternView patternView;
    public TextView messageText;
    public Button k_2;
    public CharSequence defaultMessage;
    public int defaultMessageColor;
    protected int b_3, h = 4, D, g = Color.BLACK, l;
    protected String c_3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearPatternRunnable = new ResetPatternRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText = new TextView(this);
        messageText.setText(R.string.pattern_draw);
        defaultMessage = messageText.getText();
        defaultMessageColor = messageText.getCurrentTextColor();
        patternView = new TransKeyPatternView(this);
        k_2 = new Button(this);
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        layout.addView(messageText);
        layout.addView(patternView, new LinearLayout.LayoutParams(size, size));
        layout.addView(k_2);
        setContentView(layout);
    }

    protected void removeClearPatternRunnable() {
        handler.removeCallbacks(clearPatternRunnable);
    }

    /** 너무 짧은 패턴: 안내를 보이고 잠시 뒤 지움 */
    protected void updateStage(k stage) {
        messageText.setText(R.string.pattern_too_short);
        messageText.setTextColor(Color.RED);
        patternView.setDisplayMode(e.WRONG);
        handler.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MS);
    }
}
