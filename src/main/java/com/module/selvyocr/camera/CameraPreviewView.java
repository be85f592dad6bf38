/*
 * Wraps the legacy android.hardware.Camera API in a SurfaceView. The camera is opened when the
 * view's surface is created and released when the surface is destroyed or the view leaves its
 * window. Three flags control what each public method may do: mIsSurfaceCreated, mIsPreviewing and
 * mIsTakePicture. Parameters read at release are reapplied at the next open. Preview frames and
 * autofocus results pass through fixed internal callbacks that forward to whatever caller callback
 * is currently stored, and a picture's data goes to the caller once. The parameter setters each
 * read the parameters, change one field and write them back, and they report failure as false
 * instead of throwing.
 */
package com.module.selvyocr.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera = null;
    private SurfaceHolder mHolder = null;
    /**
     * True only between a successful startPreview and the next cameraStop; autoFocus,
     * cancelAutoFocus and takePicture do nothing and return false while it is false.
     */
    private boolean mIsPreviewing = false;
    private boolean mIsSurfaceCreated = false;
    /**
     * Set when a picture arrives during preview; cameraStart returns early while it is true, so
     * preview stays stopped until restart clears it.
     */
    private boolean mIsTakePicture = false;
    /**
     * Read just before the camera is released and applied again by cameraOpen, so size and focus
     * settings carry over when the surface is destroyed and recreated.
     */
    private Camera.Parameters mSavedParameters = null;
    private CameraView.CameraViewCallback mCameraViewCallback = null;
    private Camera.PictureCallback mUserPictureCallback = null;
    private AutoFocusCallback mDefaultAutoFocusCallback = null;
    private Camera.PreviewCallback mPreviewCallback = null;
    /**
     * The rotation last passed to setDisplayOrientation, kept so setFocusArea can rotate touch
     * points back into sensor space.
     */
    private int mCameraOrientationDegree = 0;

    /**
     * The only preview callback ever given to the camera; because it forwards, the caller can
     * replace mPreviewCallback, or set it to null, without touching the camera.
     */
    private Camera.PreviewCallback mDefaultPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] imgData, Camera camera) {
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewFrame(imgData, camera);
            }
        }
    };

    private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] imgData, Camera camera) {
            // Preview is stopped after capture and mIsTakePicture is set, so any later cameraStart
            // is a no-op until restart is called.
            if (mIsPreviewing) {
                cameraStop();
                mIsTakePicture = true;
            }
            // The caller's callback is used once and then cleared, so each picture needs its own
            // takePicture call.
            if (mUserPictureCallback != null) {
                mUserPictureCallback.onPictureTaken(imgData, camera);
                mUserPictureCallback = null;
            }
        }
    };

    public CameraPreviewView(Context context) {
        super(context);
        this.init();
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Preview is stopped and the display detached before release; errors from detaching are
        // only printed, so cameraRelease still runs.
        this.cameraStop();
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        this.cameraRelease();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before cameraOpen, which opens nothing while this flag is false.
        this.mIsSurfaceCreated = true;
        try {
            this.cameraOpen();
            // viewCreated runs with the camera open and preview not yet started; if cameraOpen
            // throws, both are skipped and cameraError is reported instead.
            if (this.mCameraViewCallback != null) {
                this.mCameraViewCallback.viewCreated();
            }
            this.cameraStart();
        } catch (RuntimeException e) {
            if (this.mCameraViewCallback != null) {
                this.mCameraViewCallback.cameraError();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.mCameraViewCallback != null) {
            this.mCameraViewCallback.viewChanged(w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets initHolder register a new callback; the camera is stopped and
        // released here and is reopened only by the next surfaceCreated.
        this.mIsSurfaceCreated = false;
        this.cameraStop();
        this.cameraRelease();
        if (holder != null) {
            holder.removeCallback(this);
        }
        if (this.mCameraViewCallback != null) {
            this.mCameraViewCallback.viewDestroyed();
        }
    }

    private void init() {
        this.initHolder();
        // One focus wrapper is created here and reused by every autoFocus call.
        this.mDefaultAutoFocusCallback = new AutoFocusCallback();
    }

    public void initHolder() {
        if (this.mIsSurfaceCreated == false) {
            this.mHolder = getHolder();
            this.mHolder.addCallback(this);
            // Push buffers are required for camera preview on older platform versions; newer
            // versions ignore this setting.
            this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void cameraOpen() {
        // Preview state is reset first; without a surface the method returns and opens nothing.
        this.mIsPreviewing = false;
        if (this.mIsSurfaceCreated == false) {
            return;
        }

        boolean _isCameraOpen = false;
        boolean _isError = false;
        // A null camera and an exception from Camera.open both end in a bare RuntimeException
        // thrown from the finally block, which surfaceCreated turns into cameraError.
        try {
            this.mCamera = Camera.open();
            if (this.mCamera != null) {
                _isCameraOpen = true;
            }
        } catch (RuntimeException e) {
            _isError = true;
        } finally {
            if (_isCameraOpen == false || _isError == true) {
                throw new RuntimeException();
            }
        }

        // If binding the surface, restoring saved parameters or reading parameters fails, the
        // camera is released before the RuntimeException is thrown.
        try {
            this.mCamera.setPreviewDisplay(this.mHolder);
            if (this.mSavedParameters != null) {
                this.mCamera.setParameters(this.mSavedParameters);
            }
            this.mCamera.getParameters();
        } catch (Exception exception) {
            this.cameraRelease();
            throw new RuntimeException();
        }
        this.mHolder.addCallback(this);
    }

    public void cameraStart() {
        if (this.mCamera == null) {
            return;
        }

        // Calls while already previewing, or after a picture, return without effect; restart is
        // the way out of the picture state.
        if (this.mIsPreviewing == true) {
            return;
        }

        if (this.mIsTakePicture == true) {
            return;
        }

        // The view's context must be an Activity. Display rotation is read from its window at
        // every start, so a changed orientation is applied at the next restart.
        Activity _activity = (Activity) this.getContext();
        WindowManager _windowManager = _activity.getWindowManager();
        this.setCameraDisplayOrientationByWindow(_windowManager);

        try {
            // mIsPreviewing becomes true only if starting preview and installing the forwarding
            // callback both succeed; otherwise the error is printed and the flag stays false.
            this.mCamera.startPreview();
            this.mCamera.setPreviewCallback(this.mDefaultPreviewCallback);
            this.mIsPreviewing = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void cameraStop() {
        if (this.mCamera == null) {
            return;
        }
        if (this.mIsPreviewing == false) {
            return;
        }

        try {
            // The flag is cleared even when either call throws, so state never claims a preview
            // that failed to stop.
            this.mCamera.setPreviewCallback(null);
            this.mCamera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        this.mIsPreviewing = false;
    }

    public void cameraRelease() {
        if (mCamera != null) {
            try {
                // Parameters are saved for cameraOpen to reapply; release and nulling sit in
                // finally, so a failed read still frees the camera.
                mSavedParameters = mCamera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void setCameraViewCallback(CameraView.CameraViewCallback cameraViewCallback) {
        this.mCameraViewCallback = cameraViewCallback;
    }

    @SuppressWarnings("deprecation")
    public boolean setCameraDisplayOrientationByWindow(WindowManager windowManager) {
        if (mCamera == null || windowManager == null) {
            return false;
        }

        // The computed rotation is applied to the camera and remembered for setFocusArea.
        int _result = this.getCameraDisplayOrientation(windowManager);
        mCamera.setDisplayOrientation(_result);
        this.mCameraOrientationDegree = _result;
        return true;
    }

    @SuppressWarnings("deprecation")
    private int getCameraDisplayOrientation(WindowManager windowManager) {
        int _degree = 0;

        // getRotation exists from API 8; older versions use getOrientation. A value outside the
        // four ROTATION constants leaves the degree at 0.
        int _rotation = Build.VERSION.SDK_INT >= 8 ? windowManager.getDefaultDisplay().getRotation() : windowManager.getDefaultDisplay().getOrientation();
        switch (_rotation) {
            case Surface.ROTATION_0:
                _degree = 0;
                break;
            case Surface.ROTATION_90:
                _degree = 90;
                break;
            case Surface.ROTATION_180:
                _degree = 180;
                break;
            case Surface.ROTATION_270:
                _degree = 270;
                break;
        }

        int _result = 0;
        Camera.CameraInfo _cameraInfo = new Camera.CameraInfo();
        // Below API 9 there is no CameraInfo query, so a back camera mounted at 90 degrees is
        // assumed.
        if (Build.VERSION.SDK_INT >= 9) {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, _cameraInfo);
        } else {
            _cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            _cameraInfo.orientation = 90;
        }

        // Front-facing adds the display rotation and back-facing subtracts it. Back sensor at 90:
        // ROTATION_0 gives 90, and ROTATION_90 gives (90 - 90 + 360) % 360 = 0. Front sensor at
        // 270 with ROTATION_90 gives (270 + 90) % 360 = 0.
        if (_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            _result = (_cameraInfo.orientation + _degree) % 360;
        } else {
            _result = (_cameraInfo.orientation - _degree + 360) % 360;
        }
        return _result;
    }

    public boolean setPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (mCamera == null) {
            return false;
        }

        // The callback is stored even when not previewing and starts receiving frames at the next
        // cameraStart. During preview the forwarding callback is reinstalled, because takePicture
        // removes it.
        this.mPreviewCallback = previewCallback;

        boolean _supported = false;
        try {
            if (mIsPreviewing == true) {
                mCamera.setPreviewCallback(this.mDefaultPreviewCallback);
            }
            _supported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _supported;
    }

    public boolean takePicture(Camera.PictureCallback pictureCallback) {
        if (mCamera == null || pictureCallback == null) {
            return false;
        }

        boolean _isSupported = false;

        try {
            // A picture is taken only during preview. Frames stop before capture, and only a JPEG
            // callback is passed, so the caller receives JPEG data through
            // mDefaultPictureCallback.
            if (mIsPreviewing == true) {
                mCamera.setPreviewCallback(null);
                this.mUserPictureCallback = pictureCallback;
                mCamera.takePicture(null, null, this.mDefaultPictureCallback);
                _isSupported = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    public boolean autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        if (mCamera == null || autoFocusCallback == null) {
            return false;
        }

        if (mIsPreviewing == false) {
            return false;
        }

        // Each call replaces the forwarded callback in the shared wrapper, so only the most recent
        // caller receives the focus result.
        this.mDefaultAutoFocusCallback.setAutoFocusCallback(autoFocusCallback);

        try {
            this.mCamera.autoFocus(this.mDefaultAutoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean cancelAutoFocus() {
        if (this.mCamera == null) {
            return false;
        }

        // Cancelling is only attempted during preview; false means no camera, no preview, or the
        // camera threw.
        if (this.mIsPreviewing == false) {
            return false;
        }

        boolean _isSupported = false;
        try {
            mCamera.cancelAutoFocus();
            _isSupported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    /**
     * Returns null both when no camera is open and when reading parameters throws, like the other
     * getters here.
     */
    public Camera.Size getPreviewSize() {
        if (this.mCamera == null) {
            return null;
        }

        Camera.Size _size = null;
        try {
            _size = this.mCamera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _size;
    }

    public boolean setPreviewSize(Camera.Size size) {
        if (this.mCamera == null) {
            return false;
        }

        List<Camera.Size> _sizes = this.getSupportedPreviewSizes();
        // The size must equal one in the supported list (Camera.Size compares width and height);
        // otherwise nothing changes.
        if (_sizes.contains(size) == false) {
            return false;
        }

        boolean _isSupported = false;
        try {
            Camera.Parameters _parameters = this.mCamera.getParameters();
            _parameters.setPreviewSize(size.width, size.height);
            this.mCamera.setParameters(_parameters);
            _isSupported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        if (this.mCamera == null) {
            return null;
        }

        List<Camera.Size> _sizes = null;
        try {
            _sizes = this.mCamera.getParameters().getSupportedPreviewSizes();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _sizes;
    }

    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double _thresholdRatio = 0.05;
        // With h of 0 and a positive w the target ratio is infinite, every size fails the ratio
        // test, and the fallback picks the smallest height.
        double _targetRatio = (double) w / h;

        if (sizes == null) {
            return null;
        }
        Camera.Size _optimalSize = null;
        double _minDiff = Double.MAX_VALUE;

        // Among sizes within 0.05 of the target ratio, the height closest to h wins. For w=1280,
        // h=720 (ratio 1.778): 640x480 (1.333) is skipped, 1920x1080 differs by 360, and 1280x720
        // differs by 0 and is chosen.
        for (Camera.Size _size : sizes) {
            double _ratio = (double) _size.width / (double) _size.height;
            if (Math.abs(_ratio - _targetRatio) > _thresholdRatio) {
                continue;
            }

            if (Math.abs(_size.height - h) < _minDiff) {
                _optimalSize = _size;
                _minDiff = Math.abs(_size.height - h);
            }
        }

        // If no size matches the ratio, the closest height is taken regardless of shape. An empty
        // list returns null.
        if (_optimalSize == null) {
            _minDiff = Double.MAX_VALUE;
            for (Camera.Size _size : sizes) {
                if (Math.abs(_size.height - h) < _minDiff) {
                    _optimalSize = _size;
                    _minDiff = Math.abs(_size.height - h);
                }
            }
        }

        return _optimalSize;
    }

    public Camera.Size getPictureSize() {
        if (this.mCamera == null) {
            return null;
        }

        Camera.Size _size = null;
        try {
            _size = this.mCamera.getParameters().getPictureSize();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _size;
    }

    public boolean setPictureSize(Camera.Size size) {
        if (this.mCamera == null) {
            return false;
        }

        List<Camera.Size> _sizes = this.getSupportedPictureSizes();
        // Candidates come from getSupportedPictureSizes, already pruned to ratios that some
        // preview size shares.
        if (_sizes.contains(size) == false) {
            return false;
        }

        boolean _isSupported = false;
        try {
            Camera.Parameters _parameters = this.mCamera.getParameters();
            _parameters.setPictureSize(size.width, size.height);
            this.mCamera.setParameters(_parameters);
            _isSupported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        if (this.mCamera == null) {
            return null;
        }

        List<Camera.Size> _sizes = null;
        try {
            _sizes = this.mCamera.getParameters().getSupportedPictureSizes();
            // The list is pruned in place, so callers see only picture sizes with a matching
            // preview aspect ratio.
            checkSupportedPictureSizeAtPreviewSize(_sizes);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _sizes;
    }

    // Removes picture sizes whose aspect ratio matches no supported preview size.
    private void checkSupportedPictureSizeAtPreviewSize(List<Camera.Size> pictureSizes) {
        // If preview sizes cannot be read, the picture list is left unchanged.
        List<Camera.Size> _previewSizes = this.getSupportedPreviewSizes();
        if (_previewSizes == null) {
            return;
        }

        final double _thresholdRatio = 0.05;
        // Walks backwards so that removing index _i does not shift entries not yet checked.
        for (int _i = pictureSizes.size() - 1; _i >= 0; _i--) {
            Camera.Size _pictureSize = pictureSizes.get(_i);
            double _pictureSizeRatio = (double) _pictureSize.width / (double) _pictureSize.height;

            boolean _isExist = false;
            for (int _j = _previewSizes.size() - 1; _j  >= 0; _j--) {
                Camera.Size _previewSize = _previewSizes.get(_j);
                double _previewSizeRatio = (double) _previewSize.width / (double) _previewSize.height;
                // Ratios match within 0.05. A 4000x3000 picture (1.333) is kept when a 640x480
                // preview (1.333) exists; a 4000x2000 picture (2.0) is removed if no preview ratio
                // lies within 0.05 of 2.0.
                if (Math.abs(_pictureSizeRatio - _previewSizeRatio) < _thresholdRatio) {
                    _isExist = true;
                    break;
                }
            }
            if (_isExist == false) {
                pictureSizes.remove(_i);
            }
        }
    }

    public String getFocusMode() {
        if (this.mCamera == null) {
            return null;
        }

        String _focusMode = null;
        try {
            _focusMode = this.mCamera.getParameters().getFocusMode();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _focusMode;
    }

    public boolean setFocusMode(String focusMode) {
        if (mCamera == null) {
            return false;
        }

        List<String> _focusModes = this.getSupportedFocusModes();
        // The mode must be one of the supported mode strings; otherwise the parameters are
        // untouched and false is returned.
        if (_focusModes.contains(focusMode) == false) {
            return false;
        }

        boolean _isSupported = false;
        try {
            Camera.Parameters _parameters = mCamera.getParameters();
            _parameters.setFocusMode(focusMode);
            mCamera.setParameters(_parameters);
            _isSupported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    public List<String> getSupportedFocusModes() {
        if (mCamera == null) {
            return null;
        }

        List<String> _supportedFocusModes = null;
        try {
            _supportedFocusModes = mCamera.getParameters().getSupportedFocusModes();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _supportedFocusModes;
    }

    public void restart() {
        if (mCamera == null) {
            return;
        }

        // Only this method clears mIsTakePicture. Stopping first makes cameraStart run fully,
        // which also reapplies the display orientation.
        this.mIsTakePicture = false;
        if (this.mIsPreviewing == true) {
            this.cameraStop();
        }
        this.cameraStart();
    }

    public boolean setFocusArea(float x, float y) {
        // Focus and metering areas need API 14 or later.
        if (Build.VERSION.SDK_INT < 14) {
            return false;
        }

        if (mCamera == null) {
            return false;
        }

        // A negative coordinate clears focus and metering areas by passing null.
        if (x < 0 || y < 0) {
            return this.setArea(null);
        }

        boolean _isSupported = false;
        try {
            // Map view coordinates to the camera's -1000..1000 area space
            Rect _targetRect = new Rect();
            // Example for a 1000x2000 view with orientation 90: touch (0,0) scales to (0,0),
            // rotates by -90 about (1000,1000) to (0,2000), and translates to (-1000,1000). The
            // centre (500,1000) maps to (0,0).
            Matrix _matrix = new Matrix();
            _matrix.postScale(2000f / this.getWidth(), 2000f / this.getHeight());
            _matrix.postRotate(-mCameraOrientationDegree, 1000, 1000);
            _matrix.postTranslate(-1000, -1000);

            float[] _xys = new float[]{x, y};
            _matrix.mapPoints(_xys);

            // Builds a 100-unit square centred on the mapped point.
            _targetRect.left = (int) _xys[0] - 50;
            _targetRect.top = (int) _xys[1] - 50;
            _targetRect.right = (int) _xys[0] + 50;
            _targetRect.bottom = (int) _xys[1] + 50;
            int _width = _targetRect.width();
            int _height = _targetRect.height();

            // Clamping shifts the square instead of shrinking it, so it stays 100 wide. The point
            // (-1000,1000) gives left -1050, which becomes -1000..-900, and bottom 1050, which
            // becomes 900..1000.
            if (_targetRect.left < -1000) {
                _targetRect.left = -1000;
                _targetRect.right = _targetRect.left + _width;
            } else if (_targetRect.right > 1000) {
                _targetRect.right = 1000;
                _targetRect.left = _targetRect.right - _width;
            }
            if (_targetRect.top < -1000) {
                _targetRect.top = -1000;
                _targetRect.bottom = _targetRect.top + _height;
            } else if (_targetRect.bottom > 1000) {
                _targetRect.bottom = 1000;
                _targetRect.top = _targetRect.bottom - _height;
            }

            List<Camera.Area> _areas = new ArrayList<Camera.Area>();
            // A single area with weight 1000 is used for both focus and metering.
            _areas.add(new Camera.Area(_targetRect, 1000));
            _isSupported = this.setArea(_areas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return _isSupported;
    }

    private boolean setArea(List<Camera.Area> areas) {
        if (mCamera == null) {
            return false;
        }

        boolean _isSupported = false;
        try {
            Camera.Parameters _parameters = mCamera.getParameters();

            // Focus and metering areas are each set only if the device reports at least one such
            // area; setParameters runs either way, and any exception makes the result false.
            int _maxNumFocusAreas = _parameters.getMaxNumFocusAreas();
            int _maxNumMeteringAreas = _parameters.getMaxNumMeteringAreas();
            if (_maxNumFocusAreas > 0) {
                _parameters.setFocusAreas(areas);
            }
            if (_maxNumMeteringAreas > 0) {
                _parameters.setMeteringAreas(areas);
            }
            mCamera.setParameters(_parameters);
            _isSupported = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return _isSupported;
    }

    /**
     * The fixed object passed to Camera.autoFocus; when no caller callback is stored, a focus
     * result is dropped.
     */
    private class AutoFocusCallback implements Camera.AutoFocusCallback {
        private Camera.AutoFocusCallback mAutoFocusCallback = null;

        public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
            this.mAutoFocusCallback = autoFocusCallback;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (this.mAutoFocusCallback != null) {
                this.mAutoFocusCallback.onAutoFocus(success, camera);
            }
        }
    }
}
