/*
 * Shows a label text drawn over the ImageButton's own image. setInfo records the key's character,
 * box, center, row, column and image name for later lookup; KeypadView instead sets label, row and
 * column directly.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageButton;

/**
 * 키패드의 키 하나: 키 코드(0 이상은 키패드 표의 위치, 음수는 기능 키)와 위치, 그리고 키에 보이는 글자
 */
public class KeyButton extends ImageButton {
    public int keyCode;
    public int keyValue;
    public int keyKind;
    public int left, top, right, bottom, centerX, centerY, row, column;
    public char keyChar;
    public String label = "";
    public String imageName;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // The 18 sp text size uses scaledDensity, so it follows the user's font scale.
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 키패드 안에서 글자, 위치(px), 크기, 행과 열, 이미지 이름을 정함 */
    public void setInfo(int ch, int left, int top, int width, int height, int row, int column, String imageName) {
        this.keyChar = (char) ch;
        // Replaces any earlier label with the single character.
        this.label = String.valueOf((char) ch);
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
        // The centers use integer division, so left 10 with width 25 gives centerX 22.
        this.centerX = left + width / 2;
        this.centerY = top + height / 2;
        this.row = row;
        this.column = column;
        this.imageName = imageName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline (height - ascent - descent) / 2 centers the glyphs vertically because
        // ascent is negative. With height 100, ascent -14 and descent 4, the baseline lands at 55.
        canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
