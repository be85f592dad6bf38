/*
 * Draws a camera overlay into an offscreen bitmap sized to the view and copies that bitmap to the
 * screen in onDraw. Callers draw through getOverlayCanvas, then call invalidateOverlay so the
 * result shows. With a guide rectangle set, the overlay is a dark translucent layer with the guide
 * cut out as a transparent hole, optionally tinted green and outlined in yellow. The bitmap and
 * canvas exist only after a layout with positive size and are released on detach, so the drawing
 * methods do nothing outside that window.
 */
package com.module.selvyocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class CameraOverlayView extends View {
    private Canvas mCanvas;
    private Bitmap mCanvasBitmap;
    private Paint mGuideBoarderPaint;
    /**
     * Guide grown by 10 pixels per side. Clipping to it lets a redraw also wipe the 7-pixel border
     * stroke, which extends past the guide edge.
     */
    private Rect mGuideClearRect;
    /**
     * Last matrix accepted by setMatrix; it is left unchanged when setMatrix runs before the
     * canvas exists.
     */
    private Matrix mMatrix;
    private boolean mIsManual = false;
    private boolean mIsGuideFillMode = false;
    private Paint mGuideFillPaint;
    private Paint mGuidePaint;
    private Rect mGuideRect;

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mCanvas != null) {
            // The canvas is unbound before the bitmap is recycled so no drawing targets a recycled
            // bitmap.
            this.mCanvas.setBitmap(null);
            this.mCanvas = null;
        }
        if (this.mCanvasBitmap != null && !this.mCanvasBitmap.isRecycled()) {
            this.mCanvasBitmap.recycle();
            this.mCanvasBitmap = null;
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A new canvas starts without the matrix still held in mMatrix. A zero or negative width
        // or height leaves both bitmap and canvas null.
        if (changed || this.mCanvasBitmap == null) {
            if (this.mCanvas != null) {
                this.mCanvas.setBitmap(null);
                this.mCanvas = null;
            }
            if (this.mCanvasBitmap != null) {
                this.mCanvasBitmap.recycle();
                this.mCanvasBitmap = null;
            }
            int w = right - left;
            if (w > 0) {
                int h = bottom - top;
                if (h > 0) {
                    this.mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
            }
            if (this.mCanvasBitmap != null) {
                this.mCanvas = new Canvas(this.mCanvasBitmap);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        if (this.mCanvasBitmap != null && !this.mCanvasBitmap.isRecycled()) {
            canvas.drawBitmap(this.mCanvasBitmap, 0.0f, 0.0f, null);
        }
    }

    private void init() {
        this.mGuidePaint = new Paint();
        this.mGuidePaint.setStyle(Paint.Style.FILL);
        // CLEAR mode makes fills with this paint erase pixels to transparent, which is how the
        // guide hole is cut.
        this.mGuidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.mGuideBoarderPaint = new Paint();
        // -256 is 0xFFFFFF00, opaque yellow.
        this.mGuideBoarderPaint.setColor(-256);
        this.mGuideBoarderPaint.setStrokeWidth(7.0f);
        this.mGuideBoarderPaint.setStyle(Paint.Style.STROKE);
        this.mGuideFillPaint = new Paint();
        this.mGuideFillPaint.setStyle(Paint.Style.FILL);
        // Alpha 50 of 255 gives a faint green tint over the hole.
        this.mGuideFillPaint.setColor(Color.argb(50, 0, 255, 0));
    }

    public CameraOverlayView(Context context) {
        super(context);
        init();
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMatrix(Matrix matrix) {
        if (this.mCanvas != null) {
            this.mMatrix = matrix;
            this.mCanvas.setMatrix(matrix);
        }
    }

    public void invalidateOverlay() {
        invalidate();
    }

    public Canvas getOverlayCanvas() {
        return this.mCanvas;
    }

    /**
     * Only edits the bitmap; it issues no invalidate, so callers must still call
     * invalidateOverlay.
     */
    public void clearOverlayCanvas() {
        if (this.mCanvas != null) {
            if (this.mGuideRect == null) {
                this.mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                return;
            }
            this.mCanvas.save();
            // Only the padded area is repainted, and the dark layer outside it is kept. For a
            // guide (100,100,300,200) the region (90,90,310,210) is erased, dimmed with black at
            // alpha 200, then the guide is cut clear again.
            this.mCanvas.clipRect(this.mGuideClearRect);
            this.mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.mCanvas.drawARGB(200, 0, 0, 0);
            this.mCanvas.drawRect(this.mGuideRect, this.mGuidePaint);
            if (this.mIsGuideFillMode) {
                this.mCanvas.drawRect(this.mGuideRect, this.mGuideFillPaint);
            }
            if (this.mIsManual) {
                this.mCanvas.drawRect(this.mGuideRect, this.mGuideBoarderPaint);
            }
            this.mCanvas.restore();
        }
    }

    public Matrix getCanvasMatrix() {
        return this.mMatrix;
    }

    public void setGuideRect(Rect rect, boolean isManual) {
        // The old guide is nulled before the call so clearOverlayCanvas erases the whole bitmap
        // instead of repainting the old guide.
        if (this.mGuideRect != null) {
            this.mGuideRect = null;
            clearOverlayCanvas();
        }
        this.mGuideRect = rect;
        if (this.mGuideRect == null) {
            this.mGuideClearRect = null;
            return;
        }
        this.mGuideClearRect = new Rect(this.mGuideRect.left - 10, this.mGuideRect.top - 10, this.mGuideRect.right + 10, this.mGuideRect.bottom + 10);
        this.mIsManual = isManual;
        // The dark layer covers the whole canvas unclipped. Fill mode is not drawn here, only on
        // the next clearOverlayCanvas.
        if (this.mCanvas != null) {
            this.mCanvas.drawARGB(200, 0, 0, 0);
            this.mCanvas.drawRect(this.mGuideRect, this.mGuidePaint);
            if (this.mIsManual) {
                this.mCanvas.drawRect(this.mGuideRect, this.mGuideBoarderPaint);
            }
        }
    }

    /**
     * The flag is kept even with no guide and takes effect on the next guide redraw; no invalidate
     * is issued.
     */
    void setGuideFillMode(boolean isFillMode) {
        this.mIsGuideFillMode = isFillMode;
        if (this.mGuideRect != null) {
            clearOverlayCanvas();
        }
    }
}
