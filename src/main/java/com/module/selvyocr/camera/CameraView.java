/*
 * A camera screen that stacks a camera preview view and a drawing overlay, and gives each the same
 * centred rectangle sized to the preview's aspect ratio. Most public methods pass straight to one
 * of the two children. After detach they return false or null, or do nothing, because the children
 * are then null. Surface events go through an internal callback. On the first successful creation,
 * that callback picks a picture size and a matching preview size, then forwards each event to the
 * caller's callback. Captured pictures are decoded to bitmaps before they reach the caller.
 */
package com.module.selvyocr.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

public class CameraView extends RelativeLayout {

    private final static int MINIMUM_CAMERA_SIZE = 2000000;

    private CameraPreviewView mCameraPreviewView;
    private CameraOverlayView mCameraOverlayView;

    private PictureCallback mUserPictureCallback;
    private CameraViewCallback mCameraViewCallback;
    private boolean mIsInitPreviewSize=false;
    /**
     * Wraps the caller's callback. Size selection is retried on every viewCreated until
     * calcPreviewSize returns true once. After that the flag stays true and no further selection
     * is done.
     */
    private final CameraViewCallback mDefaultCameraCallback = new CameraViewCallback() {
        @Override
        public void viewCreated() {
            if(!mIsInitPreviewSize) {
                mIsInitPreviewSize = calcPreviewSize();
            }
            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewCreated();
            }
        }

        @Override
        public void viewChanged(int width, int height) {
            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewChanged(width, height);
            }
        }

        @Override
        public void viewDestroyed() {
            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewDestroyed();
            }
        }

        @Override
        public void cameraError() {
            if (mCameraViewCallback != null) {
                mCameraViewCallback.cameraError();
            }
        }
    };

    /**
     * Decodes the captured bytes into an ARGB_8888 bitmap and hands it to the callback stored by
     * takePicture. If decoding runs out of memory, the caller still gets called, with a null
     * bitmap.
     */
    private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mUserPictureCallback != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                mUserPictureCallback.onPictureTaken(bitmap, camera);
            }
        }
    };

    public CameraView(Context context) {
        super(context);

        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Detaches both callbacks from the preview before removing and nulling the children. From then
     * on the null checks in the wrapper methods make them return false or null.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mCameraPreviewView.setCameraViewCallback(null);
        mCameraPreviewView.setPreviewCallback(null);

        removeView(mCameraPreviewView);
        removeView(mCameraOverlayView);

        mCameraPreviewView = null;
        mCameraOverlayView = null;
    }

    /**
     * Only reacts when the bounds changed. A preview size that is not yet known is passed as 0 x
     * 0, which setOptimalLayout treats as "use the view size", so the children fill the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(changed) {
            final Camera.Size size = mCameraPreviewView.getPreviewSize();
            if(size != null)
                setOptimalLayout(r - l, b - t, size.width, size.height);
            else
                setOptimalLayout(r - l, b - t, 0, 0);
        }
    }

    private void init(Context context) {
        mCameraPreviewView = new CameraPreviewView(context);
        mCameraPreviewView.setCameraViewCallback(mDefaultCameraCallback);
        addView(mCameraPreviewView);

        mCameraOverlayView = new CameraOverlayView(context);
        addView(mCameraOverlayView);

        setBackgroundColor(Color.BLACK);
    }

    /**
     * Letterboxes both children to the preview's aspect ratio inside the view. Example: a
     * 1080x2280 view with a 1920x1080 preview swaps the preview to 1080x1920, ratio 0.5625. The
     * view ratio is 0.4737, so the width stays 1080 and the height becomes 1920. The children are
     * then placed at y offset 180.
     */
    private void setOptimalLayout(int srcWidth, int srcHeight, int previewWidth, int previewHeight) {
        int displayOrientation = 0;

        if(getContext() != null)
            displayOrientation = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Both rotation branches apply the same test, so preview width and height are swapped
        // whenever the view is taller than it is wide.
        final boolean isInvert = ((displayOrientation == Surface.ROTATION_0 || displayOrientation == Surface.ROTATION_180) ?
                (srcWidth < srcHeight) : (srcWidth < srcHeight));

        if(isInvert) {
            final int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }

        // an unknown preview size (0) falls back to the view size
        final float previewW = previewWidth == 0 ? srcWidth : previewWidth;
        final float previewH = previewHeight == 0 ? srcHeight : previewHeight;
        final float previewRatio = previewW / previewH;
        final float viewRatio = srcWidth / (float)srcHeight;

        int destWidth, destHeight;

        if(previewRatio > viewRatio) {
            destWidth = srcWidth;
            destHeight = (int)(srcWidth / previewRatio);
        } else {
            destHeight = srcHeight;
            destWidth = (int)(srcHeight * previewRatio);
        }

        final int offsetX = (srcWidth - destWidth) / 2;
        final int offsetY = (srcHeight - destHeight) / 2;

        // The overlay and the preview get identical bounds, so overlay coordinates line up with
        // the preview image.
        mCameraOverlayView.layout(offsetX, offsetY, offsetX + destWidth, offsetY + destHeight);

        final Matrix matrix = new Matrix(mCameraOverlayView.getMatrix());
        // Sets the overlay matrix to the scale from preview pixels to on-screen pixels, replacing
        // the copied matrix's previous transform.
        matrix.setScale(destWidth / previewW, destHeight / previewH);
        mCameraOverlayView.setMatrix(matrix);

        mCameraPreviewView.layout(offsetX, offsetY, offsetX + destWidth, offsetY + destHeight);
    }

    /**
     * Stops the preview before releasing the camera, then hides the view.
     */
    public void onPause() {
        if(mCameraPreviewView != null) {
            mCameraPreviewView.cameraStop();
            mCameraPreviewView.cameraRelease();
            mCameraPreviewView.setVisibility(GONE);
        }
    }

    /**
     * The surface holder is prepared before the camera is opened and started. A RuntimeException
     * from opening or starting goes to the caller's cameraError directly, not through the wrapper.
     */
    public void onResume() {
        if(mCameraPreviewView != null) {
            mCameraPreviewView.initHolder();
            mCameraPreviewView.setVisibility(VISIBLE);
            try {
                mCameraPreviewView.cameraOpen();
                mCameraPreviewView.cameraStart();
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (mCameraViewCallback != null)
                    mCameraViewCallback.cameraError();
            }
        }
    }

    public void setCameraViewCallback(CameraViewCallback cameraViewCallback) {
        mCameraViewCallback = cameraViewCallback;
    }

    public boolean setCameraDisplayOrientationByWindow(WindowManager windowManager) {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.setCameraDisplayOrientationByWindow(windowManager);
    }

    public boolean setPreviewCallback(Camera.PreviewCallback cb) {
        if(mCameraPreviewView == null)
            return false;

        mCameraPreviewView.setPreviewCallback(cb);

        return true;
    }

    /**
     * Stores the caller's callback in a field before capturing. A later call replaces it, so an
     * earlier pending capture would report to the newer callback.
     */
    public boolean takePicture(PictureCallback pictureCallback) {
        if(mCameraPreviewView == null)
            return false;

        mUserPictureCallback = pictureCallback;

        return mCameraPreviewView.takePicture(mDefaultPictureCallback);
    }

    public boolean autoFocus(Camera.AutoFocusCallback cb) {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.autoFocus(cb);
    }

    public boolean cancelAutoFocus() {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.cancelAutoFocus();
    }

    public Camera.Size getPreviewSize() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getPreviewSize();
    }

    /**
     * Re-lays out the children for the new size, using the view's current dimensions, before
     * applying the size to the camera.
     */
    public boolean setPreviewSize(Camera.Size size) {
        if(mCameraPreviewView == null)
            return false;

        setOptimalLayout(getWidth(), getHeight(), size.width, size.height);
        return mCameraPreviewView.setPreviewSize(size);
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getSupportedPreviewSizes();
    }

    public Camera.Size getOptimalSize(List<Camera.Size> previewSizes, int destWidth, int destHeight) {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getOptimalSize(previewSizes, destWidth, destHeight);
    }

    public Camera.Size getPictureSize() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getPictureSize();
    }

    public boolean setPictureSize(Camera.Size size) {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.setPictureSize(size);
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getSupportedPictureSizes();
    }

    public String getFocusMode() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getFocusMode();
    }

    public boolean setFocusMode(String focusMode) {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.setFocusMode(focusMode);
    }

    public boolean setFocusArea(float x, float y) {
        if(mCameraPreviewView == null)
            return false;

        return mCameraPreviewView.setFocusArea(x, y);
    }

    public List<String> getSupportedFocusModes() {
        if(mCameraPreviewView == null)
            return null;

        return mCameraPreviewView.getSupportedFocusModes();
    }

    public void invalidateOvelay() {
        if(mCameraOverlayView != null)
            mCameraOverlayView.invalidateOverlay();
    }

    public Canvas getOvelayCanvas() {
        if(mCameraOverlayView == null)
            return null;

        return mCameraOverlayView.getOverlayCanvas();
    }

    public void clearOvelayCanvas() {
        if(mCameraOverlayView != null)
            mCameraOverlayView.clearOverlayCanvas();
    }

    public void setGuideRect(Rect guide, boolean isManual) {
        if(mCameraOverlayView != null)
            mCameraOverlayView.setGuideRect(guide, isManual);
    }

    public void startPreview() {
        if(mCameraPreviewView != null)
            mCameraPreviewView.restart();
    }

    /**
     * Returns the x and y scale entries of the overlay canvas matrix, or null when the overlay or
     * its matrix is absent.
     */
    public PointF getOverlayCanvasScaleValue() {
        if(mCameraOverlayView == null)
            return null;

        final Matrix overlayMatrix = mCameraOverlayView.getCanvasMatrix();

        if(overlayMatrix != null) {
            final float[] values = new float[9];
            overlayMatrix.getValues(values);
            return new PointF(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
        }
        else
            return null;
    }

    /**
     * Picks a picture size of more than 2,000,000 pixels that best matches the display ratio. It
     * then applies that size and a preview size suited to it. The result is true only if both
     * calls succeed. The context must be an Activity, or the cast throws.
     */
    private boolean calcPreviewSize() {
        boolean ret = false;
        DisplayMetrics mMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // StatusBar ends up holding the display height in pixels.
        int StatusBar = 0;
        StatusBar = mMetrics.heightPixels;
        int width = mMetrics.widthPixels;

        List<Camera.Size> sizes = getSupportedPictureSizes();

        if(sizes != null && sizes.size() > 0) {
            float viewRatio = 0;
            // Width over height in landscape, height over width otherwise.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                viewRatio = (float)width / StatusBar;
            else
                viewRatio = (float)StatusBar / width;

            float sumSize=sizes.get(0).width*sizes.get(0).height;
            float sumSize_last=sizes.get(sizes.size()-1).width*sizes.get(sizes.size()-1).height;
            // Only the first and last entries are compared. If the first is smaller, the list is
            // reversed so it runs from the largest area down.
            if(sumSize<sumSize_last)
                Collections.reverse(sizes);

            float diffRatio = Float.MAX_VALUE;
            float diffSize = Float.MAX_VALUE;
            int currentIndex = 0;
            // Each accepted size must be above the minimum and smaller than the last accepted
            // size. Among those, the closest ratio wins, and ties go to the later, smaller size.
            // Example with display ratio 2.1667: 4000x3000 gives a difference of 0.833 and
            // 3264x2448 ties it. Then 1920x1080 (2,073,600 px, difference 0.389) wins, and
            // 1280x720 is below the minimum. If no size passes, index 0 is used.
            for(int i = 0; i < sizes.size(); i++) {
                Camera.Size item = sizes.get(i);

                final float itemSize = item.width * item.height;

                if(itemSize > MINIMUM_CAMERA_SIZE && itemSize < diffSize) {
                    final float currentRatio = Math.abs(viewRatio - (item.width / (float)item.height));

                    if(currentRatio <= diffRatio) {
                        diffRatio = currentRatio;
                        currentIndex = i;
                    }

                    diffSize = itemSize;
                }
            }

            Camera.Size item = sizes.get(currentIndex);
            ret = setPictureSize(item);
            // The preview size is chosen from the supported preview sizes for the selected
            // picture's dimensions.
            if(ret) ret = setPreviewSize(getOptimalSize(getSupportedPreviewSizes(), item.width, item.height));
        }

        return ret;
    }

    /**
     * Surface lifecycle events and camera failures, as relayed by the internal wrapper and by
     * onResume.
     */
    public interface CameraViewCallback {
        public void viewCreated();
        public void viewChanged(int width, int height);
        public void viewDestroyed();
        public void cameraError();
    }

    /**
     * Receives the decoded capture. The bitmap may be null if decoding ran out of memory.
     */
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap, Camera camera);
    }

    /**
     * Does nothing once the overlay has been removed on detach.
     */
    public void setGuideFillMode(boolean isFillMode) {
        if(mCameraOverlayView != null)
            mCameraOverlayView.setGuideFillMode(isFillMode);
    }
}
