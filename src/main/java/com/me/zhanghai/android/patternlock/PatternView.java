package com.me.zhanghai.android.patternlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 점 위에 손가락으로 그리는 패턴 입력 뷰
 */
public class PatternView extends View {
    protected int G = Color.GRAY;      // 점의 평소 색
    protected int i = Color.BLUE;      // 선택된 점과 선의 색
    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DotState dot = new DotState();
    private n listener;
    private boolean stealth;
    private e displayMode = e.h;

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
    }

    public void setOnPatternListener(n listener) {
        this.listener = listener;
    }

    public void setDisplayMode(e mode) {
        displayMode = mode;
        invalidate();
    }

    public List<PatternCell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected)
            java.util.Arrays.fill(row, false);
        displayMode = e.h;
        invalidate();
        if (listener != null)
            listener.onPatternCleared();
    }

    private float centerX(int column) { return getWidth() * (column * 2 + 1) / 6f; }

    private float centerY(int row) { return getHeight() * (row * 2 + 1) / 6f; }

    /** 점 하나를 패턴에 더하고, 선 끝을 그 점으로 옮김 */
    protected void addCellToPattern(PatternCell cell) {
        selected[cell.row][cell.column] = true;
        float startX = pattern.isEmpty() ? centerX(cell.column) : dot.x, startY = pattern.isEmpty() ? centerY(cell.row) : dot.y;
        pattern.add(cell);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new DotAnimatorUpdateListener(this, dot, startX, centerX(cell.column), startY, centerY(cell.row)));
        animator.setDuration(100);
        animator.start();
        if (listener != null)
            listener.onPatternCellAdded(getPattern());
    }

    /** 손을 떼면 패턴 완성을 알림 */
    protected void handleActionUp() {
        if (!pattern.isEmpty() && listener != null)
            listener.onPatternDetected(getPattern());
    }

    private PatternCell cellAt(float x, float y) {
        int column = (int) (x * 3 / getWidth()), row = (int) (y * 3 / getHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2)
            return null;
        float dx = x - centerX(column), dy = y - centerY(row), radius = Math.min(getWidth(), getHeight()) / 8f;
        return dx * dx + dy * dy <= radius * radius && !selected[row][column] ? PatternCell.of(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null)
                    listener.onPatternStart();
                // fall through: the touched dot counts
            case MotionEvent.ACTION_MOVE:
                PatternCell cell = cellAt(event.getX(), event.getY());
                if (cell != null)
                    addCellToPattern(cell);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] && !stealth ? (displayMode == e.WRONG ? Color.RED : i) : G);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        if (stealth)
            return;
        paint.setColor(displayMode == e.WRONG ? Color.RED : i);
        for (int k = 1; k < pattern.size(); k++) {
            PatternCell a = pattern.get(k - 1), b = pattern.get(k);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        int[] ids = new int[pattern.size()];
        for (int k = 0; k < ids.length; k++)
            ids[k] = pattern.get(k).id;
        return new PatternSavedState(super.onSaveInstanceState(), ids);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        PatternSavedState saved = (PatternSavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        for (int id : saved.cellIds) {
            selected[id / 3][id % 3] = true;
            pattern.add(PatternCell.of(id / 3, id % 3));
        }
    }
}
