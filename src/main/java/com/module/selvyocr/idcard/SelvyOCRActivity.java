/*
 * Runs a camera screen that photographs an ID card, crops and straightens the card inside an
 * on-screen guide frame, runs text recognition on it and returns the texts, an encrypted image and
 * three rectangles to the caller as the activity result. Preview frames are scored for blur, and a
 * blurry frame schedules a focus request through mFocusingUIHandler. In auto mode, frames are also
 * copied to a background HandlerThread that compares the card area with the guide, and a streak of
 * similar frames calls the same capture path as the buttons. A capture goes from takePicture to
 * ImageProcessingRunnable and OCRRunnable on the background thread, with results coming back
 * through main-thread handlers to moveToResultActivity or errorProcessing. Three AtomicBoolean
 * gates control focus, capture and area analysis, and errorProcessing resets them.
 */
package com.module.selvyocr.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.module.selvyocr.R;
import com.module.selvyocr.camera.CameraView;
import com.module.selvyocr.idcard.util.Utils;
import com.rallelix.selvyocr.idcard.ImageProcessor;
import com.rallelix.selvyocr.idcard.ImageRecognizer;
import com.rallelix.selvyocr.idcard.util.LicenseChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 신분증 촬영인식을 위한 Activity
 * ================================================================<br>
 * Package Name : com.module.selvyocr.idcard<br>
 * ClassName : SelvyOCRActivity<br>
 * <br>
 * <ul>
 * 신분증 인식을 위한 카메라 관련
 * <li> 카메라 제어 및 이미지 촬영</br>
 * <li> 가이드 라인 표시와 카메라 미리보기 이미지 및 자동촬영(Auto Capture Mode)위한 문서영역 추적
 * <li> 촬영된 이미지 인식
 * </ul>
 * ================================================================
 */
public class SelvyOCRActivity extends Activity {
    /**
     * Intent extra keys shared with the caller: the auto-capture flag and the encrypt key are read
     * in onCreate, and the remaining keys name the extras of the result intent built in
     * moveToResultActivity.
     */
    public static final String DATA_CAPTURE_MODE_AUTO = "capturemodeauto";
    public static final String DATA_RESULT_TEXT = "resultstrings";
    public static final String DATA_ENCRYT_IMAGE_BYTE_ARRAY = "encryptbytearray";
    public static final String DATA_ENCRYPT_KEY = "encryptkey";
    public static final String DATA_RRN_RECT = "rrnrect";
    public static final String DATA_LICENSE_NUMBER_RECT = "licensenumberrect";
    public static final String DATA_PHOTO_RECT = "photorect";

    // ID Card aspect ratio is height/width=0.6353.
    private static final float ID_CARD_ASPECT_RATIO = 0.6353f;
    /**
     * Error codes carried in arg1 of MSG_IMAGE_PROCESSING_ERROR; the too-small-area case sends the
     * raw value 2 from ImageProcessor.isValidArea instead, so none of these may equal 2.
     */
    private static final int FOCUS_ERROR_CAPTURE = 0x10;
    private static final int AREA_DETECTION_FAIL = 0x30;
    private static final int ERROR_CAPTURE = 0x20;
    /**
     * Threshold used by needFocusing: a blur value above 0.75, or NaN, counts as out of focus; the
     * starting mBlurValue of 1.0 is above it, so focus is considered needed until a frame is
     * measured.
     */
    private static final double MIN_BLUR_VALUE = 0.75;
    /**
     * Message codes, each handled by exactly one handler: 1 and 2 by mImageProcessingHandler, 3
     * and 4 by mImageRecognizerHandler, 5 and 6 by mFocusingUIHandler, 7 and 8 by
     * mOverlayUIHandler.
     */
    private static final int MSG_IMAGE_PROCESSING_END = 0x01;
    private static final int MSG_IMAGE_PROCESSING_ERROR = 0x02;
    private static final int MSG_RECOGNIZE_END = 0x03;
    private static final int MSG_RECOGNIZE_ERROR = 0x04;
    private static final int MSG_REMOVE_NOTI_FOCUS = 0x05;
    private static final int MSG_START_AUTO_FOCUS = 0x06;
    private static final int MSG_OVERLAY_DRAW_AREA = 0X07;
    private static final int MSG_OVERLAY_CLEAR_AREA = 0X08;
    /**
     * Bundle key under which onTouchEvent stores the touch x and y for a MSG_START_AUTO_FOCUS
     * message.
     */
    private static final String DATA_TOUCH_EVENT = "touchevent";
    private static final String DATA_GUIDE_RECT = "guiderect";

    private CameraView mCameraView;
    private ImageButton mBtnCaptureLand, mBtnCapturePort;
    /**
     * Perspective-corrected card image, written on the background thread and read on the main
     * thread for recognition and encryption; recycled by errorProcessing and onDestroy.
     */
    private Bitmap mCapturedImage;
    private TextView mNotiTextTop;
    private TextView mNotiTextBottom;
    /**
     * Recognition results stored by mRecognitionListener before MSG_RECOGNIZE_END is sent, so
     * moveToResultActivity finds them set.
     */
    private ArrayList<String> mResultText = null;
    private Rect mRRNRect;
    private Rect mLicenseNumberRect;
    private Rect mPhotoRect;
    /**
     * mIsAutoFocusStart is true while a focus request is queued or running, mIsTakePictureStart
     * while a capture is in progress, and mIsFindDocumentAreaRunning while an auto-capture frame
     * is being analysed; they are atomics because the background thread and the UI handlers both
     * read and write them.
     */
    private AtomicBoolean mIsAutoFocusStart = new AtomicBoolean(false);
    private AtomicBoolean mIsTakePictureStart = new AtomicBoolean(false);
    private AtomicBoolean mIsFindDocumentAreaRunning = new AtomicBoolean(false);
    private ImageRecognizer mImageRecognizer;
    /**
     * Background thread that runs auto-capture analysis, image processing and OCR one task at a
     * time, in posting order; created in onResume and quit in onPause.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private String mEncryptKey;
    // Preview Card Area
    private int[] mPreviewIdCardArea;
    /**
     * Camera rotation in degrees from getCameraOrientation; refreshed on layout and configuration
     * changes, and used both to rotate the captured picture and in the auto-capture check.
     */
    private int mCameraOrientation;
    /**
     * Set only after the license check passes, so onResume resets the gates only for a fully
     * initialised screen.
     */
    private boolean mIsInit = false;

    /**
     * Makes the first preview frame schedule a focus request; errorProcessing sets it again after
     * restarting the preview.
     */
    private boolean mIsFirstFrame = true;
    /**
     * Guide frame in preview-pixel coordinates, computed in viewChanged and shared by focus point
     * selection, the auto-capture check and the mapping onto the captured picture.
     */
    private Rect mGuideRect = new Rect();
    /**
     * Latest blur score, taken from a preview frame or from the captured picture; needFocusing
     * reads whichever was written last.
     */
    private double mBlurValue = 1.0;

    /**
     * Counts failed focus attempts outside a capture; getFocusingPoint uses it modulo 3 to move
     * the focus point.
     */
    private int mFocusRetryCount = 0;
    /**
     * Time in milliseconds when the last focus finished; preview frames request a refocus only
     * once more than 1000 ms have passed.
     */
    private long mLastFocusTime = 0;
    private boolean mIsCaptureModeAuto = false;
    /**
     * Number of consecutive auto-capture frames for which checkAreaSimilar returned 1.
     */
    private int mSimilarCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // When the license check fails, the activity finishes before mIsInit is set, so no
        // recognizer, camera callback or views are set up.
        if (!LicenseChecker.isValidLicense(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "License expired!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mIsInit = true;
        // The same key is given to the recognizer and later used to encrypt the returned image.
        mEncryptKey = getIntent().getStringExtra(DATA_ENCRYPT_KEY);
        mImageRecognizer = new ImageRecognizer(getApplicationContext(), mEncryptKey);
        // Without the extra, manual mode is used and the capture buttons stay available.
        mIsCaptureModeAuto = getIntent().getBooleanExtra(DATA_CAPTURE_MODE_AUTO, false);
        initVIew();
    }

    @Override
    protected void onResume() {
        // The background thread starts before the camera resumes, so mBackgroundHandler exists by
        // the time preview frames post work to it.
        startBackgroundThread();
        mNotiTextTop.setVisibility(View.VISIBLE);
        if (!mIsCaptureModeAuto)
            mNotiTextBottom.setVisibility(View.VISIBLE);
        // Clears gates left over from before the pause so focus and capture can start again; the
        // similar-frame streak also restarts from zero.
        if (mIsInit) {
            mIsAutoFocusStart.set(false);
            mIsTakePictureStart.set(false);
            mIsFindDocumentAreaRunning.set(false);
            mSimilarCount = 0;
        }

        if (mCameraView != null) {
            mCameraView.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // quit stops the looper and drops pending tasks, and join waits for the running task to
        // end before the references are cleared.
        stopBackgroundThread();
        if (mCameraView != null) {
            mCameraView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Hides any progress dialog and detaches the preview callback so no frame reaches this
        // activity after the view reference is dropped; the recognizer is released last.
        Utils.progressDialog(null, false, null);
        if (mCameraView != null) {
            mCameraView.setPreviewCallback(null);
            mCameraView.setDrawingCacheEnabled(false);
            mCameraView = null;
        }
        Utils.recycleBitmap(mCapturedImage);
        if (mImageRecognizer != null)
            mImageRecognizer.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation, the camera display orientation is reapplied, manual mode shows the
        // capture button that matches the new orientation, and mCameraOrientation is recomputed.
        if (mCameraView != null)
            mCameraView.setCameraDisplayOrientationByWindow(getWindowManager());

        if (!mIsCaptureModeAuto) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mBtnCapturePort.setVisibility(View.GONE);
                mBtnCaptureLand.setVisibility(View.VISIBLE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mBtnCapturePort.setVisibility(View.VISIBLE);
                mBtnCaptureLand.setVisibility(View.GONE);
            }
        }

        mCameraOrientation = getCameraOrientation(getDisplayRotation(SelvyOCRActivity.this));
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap-to-focus runs only when no capture and no focus is in progress, and only on
        // ACTION_UP, so one tap gives one request; setting the flag first blocks further taps
        // until the focus callback clears it.
        if (!mIsTakePictureStart.get() && !mIsAutoFocusStart.get()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsAutoFocusStart.set(true);
                Message message = new Message();
                message.what = MSG_START_AUTO_FOCUS;
                Bundle bundle = new Bundle();
                float[] touchArray = new float[2];
                touchArray[0] = event.getX();
                touchArray[1] = event.getY();
                bundle.putFloatArray(DATA_TOUCH_EVENT, touchArray);
                message.setData(bundle);
                // The request runs after 100 ms and carries the touch point, so the handler
                // focuses there instead of on a guide point.
                mFocusingUIHandler.sendMessageDelayed(message, 100);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Also called with a null view by auto capture; it hides the notices, disables both buttons,
     * sets the capture gate, then replaces any pending focus request with an immediate one. The
     * handler then takes the picture directly when no focus is running, otherwise it refocuses and
     * mAutoFocusCallback takes the picture once focus settles.
     */
    public void onCaptureBtnClick(View view) {
        if (mIsTakePictureStart.get())
            return;

        mFocusingUIHandler.sendEmptyMessage(MSG_REMOVE_NOTI_FOCUS);
        mBtnCaptureLand.setEnabled(false);
        mBtnCapturePort.setEnabled(false);

        mIsTakePictureStart.set(true);
        mFocusingUIHandler.removeMessages(MSG_START_AUTO_FOCUS);
        mFocusingUIHandler.sendEmptyMessage(MSG_START_AUTO_FOCUS);
    }

    private void startBackgroundThread() {
        // A thread is created only if none exists, so a second call keeps the running one.
        if (mBackgroundHandler == null) {
            mBackgroundThread = new HandlerThread("Background");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quit();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 신분증 인식을 위한 카메라 화면 초기화
     */
    private void initVIew() {
        // Both capture buttons start disabled; the first MSG_START_AUTO_FOCUS handled enables
        // them, so no manual capture happens before a focus request has run.
        mCameraView = (CameraView) findViewById(R.id.camera_view);
        mCameraView.setCameraViewCallback(mCameraViewCallback);

        mNotiTextTop = (TextView) findViewById(R.id.tv_camera_text_top);
        mNotiTextBottom = (TextView) findViewById(R.id.tv_camera_text_bottom);
        mBtnCaptureLand = (ImageButton) findViewById(R.id.btn_capture_land);
        mBtnCapturePort = (ImageButton) findViewById(R.id.btn_capture_port);
        mBtnCaptureLand.setEnabled(false);
        mBtnCapturePort.setEnabled(false);

        // In auto mode the buttons and bottom notice are hidden and capture is started only by
        // AutoCaptureRunnable.
        if (mIsCaptureModeAuto) {
            mNotiTextBottom.setVisibility(View.GONE);
            mBtnCapturePort.setVisibility(View.GONE);
            mBtnCaptureLand.setVisibility(View.GONE);
        }
    }

    /**
     * A null picture is reported as ERROR_CAPTURE; otherwise a progress dialog is shown and the
     * picture is processed on the background thread.
     */
    private final CameraView.PictureCallback mPictureCallback = new CameraView.PictureCallback() {
        @Override
        public void onPictureTaken(Bitmap image, Camera camera) {
            if (image == null) {
                Message message = mImageProcessingHandler.obtainMessage(MSG_IMAGE_PROCESSING_ERROR, ERROR_CAPTURE, 0);
                mImageProcessingHandler.sendMessage(message);
            } else {
                Utils.progressDialog(SelvyOCRActivity.this, true, getString(R.string.imageprocessing));
                mBackgroundHandler.post(new ImageProcessingRunnable(image));
            }
        }
    };

    private final CameraView.CameraViewCallback mCameraViewCallback = new CameraView.CameraViewCallback() {
        @Override
        public void viewCreated() {
            // Once the surface exists, auto focus mode and the preview callback are installed,
            // which starts the per-frame blur and auto-capture loop.
            if (mCameraView != null) {
                mCameraView.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCameraView.setPreviewCallback(mPreviewCallback);
            }
        }

        @Override
        public void viewChanged(int width, int height) {
            if (mCameraView != null && mCameraView.getVisibility() == View.VISIBLE && mCameraView.getOvelayCanvas() != null) {
                mCameraView.clearOvelayCanvas();
                Camera.Size previewSize = mCameraView.getPreviewSize();
                if (previewSize == null)
                    return;

                // Landscape guide: width is 6/8 of the preview width starting at 1/8, and the
                // height follows the card aspect; if the top margin falls under 1/8 of the height,
                // the height is clamped to 3/4 and the width is recomputed and centred. E.g.
                // preview 1280x720: width 960, height 609.9, startY 55.1 < 90, so startY 90,
                // height 540, width 849.99, startX 215, giving the rect (215,90,1064,630).
                if (width > height) {
                    // Calculate the guide frame position & size.
                    float imageW = previewSize.width;
                    float imageH = previewSize.height;
                    float guideW = (imageW / 8) * 6;
                    float guideH = guideW * ID_CARD_ASPECT_RATIO;
                    float startX = imageW / 8;
                    float startY = previewSize.height / 2 - guideH / 2;
                    if (startY < imageH / 8) {
                        startY = imageH / 8;

                        guideH = imageH - (2 * startY);
                        guideW = guideH / ID_CARD_ASPECT_RATIO;
                        startX = previewSize.width / 2 - guideW / 2;
                    }

                    mGuideRect.set((int) startX, (int) startY, (int) (startX + guideW), (int) (startY + guideH));

                    if (!mIsCaptureModeAuto && mBtnCaptureLand.getVisibility() == View.GONE) {
                        mBtnCaptureLand.setVisibility(View.VISIBLE);
                        mBtnCapturePort.setVisibility(View.GONE);
                    }
                } else {
                    // Portrait guide: the preview height serves as the horizontal span with a 1/20
                    // margin on each side, and the frame is centred on half the preview width.
                    // E.g. preview 1280x720: startX 36, width 648, height 411.7, startY
                    // 640-205.8=434.2, giving the rect (36,434,684,845).
                    float startX = (float) previewSize.height / 20;
                    float guideW = previewSize.height - startX * 2;
                    float guideH = ID_CARD_ASPECT_RATIO * guideW;
                    float startY = previewSize.width / 2 - guideH / 2;

                    mGuideRect.set((int) startX, (int) startY, (int) (startX + guideW), (int) (startY + guideH));

                    if (!mIsCaptureModeAuto && mBtnCapturePort.getVisibility() == View.GONE) {
                        mBtnCaptureLand.setVisibility(View.GONE);
                        mBtnCapturePort.setVisibility(View.VISIBLE);
                    }
                }

                // The second argument is true only in manual mode.
                mCameraView.setGuideRect(mGuideRect, !mIsCaptureModeAuto);

                // Places the notices above and below the guide by half its on-screen height plus a
                // tenth, using the overlay scale to turn preview pixels into view pixels; e.g.
                // guide height 540 and scale.y 1.5 give a padding of 810, so the top notice moves
                // up by 405+81=486.
                PointF scale = mCameraView.getOverlayCanvasScaleValue();
                float notiTextPadding = mGuideRect.height() * scale.y;
                mNotiTextTop.setTranslationY(-(notiTextPadding / 2) - (notiTextPadding / 10));
                mNotiTextBottom.setTranslationY((notiTextPadding / 2) + (notiTextPadding / 10));

                mCameraOrientation = getCameraOrientation(getDisplayRotation(SelvyOCRActivity.this));
            }
        }

        @Override
        public void viewDestroyed() {
        }

        @Override
        public void cameraError() {
            Toast.makeText(getApplicationContext(), "Camera error!", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // In auto mode, frames arriving while a previous frame is being analysed are dropped
            // entirely; the overlay handler clears the gate after drawing or clearing.
            if (mIsCaptureModeAuto && mIsFindDocumentAreaRunning.get())
                return;

            if (data != null) {
                // 이미지 흔들림 방지를 위한 blur 측정
                Camera.Size previewSize = mCameraView.getPreviewSize();

                // Blur is measured on the raw preview bytes at preview size; a null frame resets
                // it to 1.0, which needFocusing treats as out of focus.
                mBlurValue = ImageProcessor.getBlurValue(data, previewSize.width, previewSize.height);
            } else {
                mBlurValue = 1.0;
            }

            // Detect frames to request auto-focus during app launching
            if (mIsFirstFrame) {
                mIsAutoFocusStart.set(true);
                mFocusingUIHandler.sendEmptyMessageDelayed(MSG_START_AUTO_FOCUS, 300);
                mIsFirstFrame = false;
            } else if (Calendar.getInstance().getTimeInMillis() - mLastFocusTime > 1000) {
                if (!mIsAutoFocusStart.get() && needFocusing()) {
                    if (!mIsTakePictureStart.get()) {
                        mIsAutoFocusStart.set(true);
                        mFocusingUIHandler.sendEmptyMessage(MSG_START_AUTO_FOCUS);
                    }
                }
            }

            if (mIsCaptureModeAuto) {
                // Auto Capture Process.
                mIsFindDocumentAreaRunning.set(true);
                if (!mIsAutoFocusStart.get() && !needFocusing() && data != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    mBackgroundHandler.post(new AutoCaptureRunnable(data, size.width, size.height));
                } else {
                    mSimilarCount = 0;
                    clearOverlayView();
                }
            }
        }
    };

    private class AutoCaptureRunnable implements Runnable {
        byte[] previewData;
        int previewWidth, previewHeight;

        /**
         * Copies the preview bytes so the background task works on its own array, separate from
         * the camera's buffer.
         */
        AutoCaptureRunnable(byte[] previewData, int previewWidth, int previewHeight) {
            if (previewData == null)
                this.previewData = null;
            else
                this.previewData = Arrays.copyOf(previewData, previewData.length);

            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        @Override
        public void run() {
            if (previewData == null) {
                mSimilarCount = 0;
                clearOverlayView();
                return;
            }

            if (mPreviewIdCardArea == null) {
                mPreviewIdCardArea = new int[8];
                Arrays.fill(mPreviewIdCardArea, -1);
            }

            // Result 0 means no card: the streak resets and the overlay is cleared; 1 extends the
            // streak, and any other value resets it but the area is still drawn. Capture fires
            // when the count exceeds 3: results 1,1,1 draw three times, and a fourth 1 makes the
            // count 4 and starts a capture if no focus is pending.
            int result = ImageProcessor.checkAreaSimilar(previewData, previewWidth, previewHeight, mPreviewIdCardArea, mGuideRect, mCameraOrientation);
            if (result == 0) {
                mSimilarCount = 0;
                clearOverlayView();
            } else {
                if (result == 1) {
                    mSimilarCount++;
                } else {
                    mSimilarCount = 0;
                }

                if (mSimilarCount > 3 && !mIsAutoFocusStart.get()) {
                    mSimilarCount = 0;

                    // Capture run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCaptureBtnClick(null);
                        }
                    });

                    return;
                }

                // Drawing the area also clears mIsFindDocumentAreaRunning on the main thread,
                // which lets the next frame be analysed.
                mOverlayUIHandler.sendEmptyMessage(MSG_OVERLAY_DRAW_AREA);
            }
        }
    }

    private class ImageProcessingRunnable implements Runnable {

        private Bitmap inputImage;

        private ImageProcessingRunnable(Bitmap bitmap) {
            this.inputImage = bitmap;
        }

        @Override
        public void run() {
            // 카메라 방향에 맞게 이미지를 회전시켜줌
            inputImage = ImageProcessor.rotateImage(inputImage, mCameraOrientation, true);
            Camera.Size previewSize = mCameraView.getPreviewSize();
            Camera.Size imageSize = mCameraView.getPictureSize();
            // Scales the guide by picture height over preview height, then recentres it on one
            // axis so its relative position matches the preview. E.g. preview 1280x720, picture
            // 2048x1536 and guide (215,90,1064,630): the scale is 2.133, giving
            // (458,192,2269,1344) centred at x 1363; the preview centre rate is 639/1280=0.4992,
            // the target is 1022.4, so the rect shifts by -340.
            float scale = (float) imageSize.height / previewSize.height;
            Rect guideRect = new Rect((int) (mGuideRect.left * scale), (int) (mGuideRect.top * scale),
                    (int) (mGuideRect.right * scale), (int) (mGuideRect.bottom * scale));

            if (mCameraOrientation == 0 || mCameraOrientation == 180) {
                // 가이드 영역의 x 중심을 촬영 이미지 기준 위치로 맞춤
                float positionXRate = (float) mGuideRect.centerX() / previewSize.width;
                guideRect.offset((int) (imageSize.width * positionXRate - guideRect.centerX()), 0);
            } else {
                // 가이드 영역의 y 중심을 촬영 이미지 기준 위치로 맞춤
                float positionYRate = (float) mGuideRect.centerY() / previewSize.width;
                guideRect.offset(0, (int) (imageSize.width * positionYRate - guideRect.centerY()));
            }

            // Calculate blur value for captured image.
            mBlurValue = ImageProcessor.getBlurValue(inputImage, guideRect);

            // 이미지 흔들림 체크
            if (needFocusing()) {
                Utils.recycleBitmap(inputImage);
                Message message = mImageProcessingHandler.obtainMessage(MSG_IMAGE_PROCESSING_ERROR, FOCUS_ERROR_CAPTURE, 0);
                mImageProcessingHandler.sendMessage(message);
            } else {
                // 가이드 영역 내 카드 영역 검출
                int[] points = ImageProcessor.getCardArea(inputImage, guideRect, null);
                int validArea = ImageProcessor.isValidArea(points, guideRect);
                if (validArea == 1) {  // 1은 카드영역을 찾을 수 없음
                    Utils.recycleBitmap(inputImage);
                    Message message = mImageProcessingHandler.obtainMessage(MSG_IMAGE_PROCESSING_ERROR, AREA_DETECTION_FAIL, 0);
                    mImageProcessingHandler.sendMessage(message);
                } else if (validArea == 2) { // 2는 영역이 가이드 영역보다 작음
                    Utils.recycleBitmap(inputImage);
                    Message message = mImageProcessingHandler.obtainMessage(MSG_IMAGE_PROCESSING_ERROR, validArea, 0);
                    mImageProcessingHandler.sendMessage(message);
                } else {
                    // 원근 보정 및 처리
                    mCapturedImage = ImageProcessor.getPerspectiveImage(inputImage, points, true);
                    mImageProcessingHandler.sendEmptyMessage(MSG_IMAGE_PROCESSING_END);
                }
            }
        }
    }

    /**
     * Runnable class for text recognition
     */
    private class OCRRunnable implements Runnable {
        private Bitmap inputImage;

        OCRRunnable(Bitmap input) {
            inputImage = input;
        }

        @Override
        public void run() {
            // 문자인식 수행
            mImageRecognizer.startRecognition(inputImage, mRecognitionListener);
        }
    }

    /**
     * 문자인식결과 전달을 위한 listener
     */
    private ImageRecognizer.RecognitionListener mRecognitionListener = new ImageRecognizer.RecognitionListener() {
        /**
         * 문자인식작업 종료시 호출, resultStrings내에 확정한 문자열과 각종 정보를 전달
         * @param resultStrings 문자열 결과
         * @param rrnRect 신분증에 스캔된 RRN 위치
         * @param licenseNumberRect 운전면허증에 스캔된 면허번호 위치
         * @param photoRect 신분증에 스캔된 사진 위치
         */
        @Override
        public void onFinish(ArrayList<String> resultStrings, Rect rrnRect, Rect licenseNumberRect, Rect photoRect) {
            // Fields are set before the message is sent, so the handler reads complete results.
            mResultText = resultStrings;
            mRRNRect = rrnRect;
            mLicenseNumberRect = licenseNumberRect;
            mPhotoRect = photoRect;

            mImageRecognizerHandler.sendEmptyMessage(MSG_RECOGNIZE_END);
        }
        /**
         * 문자열 인식 수행 중 에러 발생시
         * @param errorCode 에러 코드
         */
        @Override
        public void onError(int errorCode) {
            Message message = mImageRecognizerHandler.obtainMessage(MSG_RECOGNIZE_ERROR, errorCode, 0);
            mImageRecognizerHandler.sendMessage(message);
        }
    };

    /**
     * 오토 포커싱을 수행하기 위한 콜백 handler
     * MSG_START_AUTO_FOCUS 메시지는 mIsTakePictureStart가 활성화 되었을때 mCameraView를 통해 촬영을 호출하고,
     * 그 외에는 터치 위치 또는 가이드 영역을 기준으로 포커싱을 수행<br>
     * MSG_REMOVE_NOTI_FOCUS 메시지는 사용자 알림 메시지를 출력하기 위한 notificationView를 안보이게 처리<br>
     */
    private Handler mFocusingUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_REMOVE_NOTI_FOCUS:
                    mNotiTextTop.setVisibility(View.GONE);
                    mNotiTextBottom.setVisibility(View.GONE);
                    break;
                case MSG_START_AUTO_FOCUS:
                    // Enabling the buttons here means the first processed focus request unlocks
                    // manual capture.
                    mBtnCaptureLand.setEnabled(true);
                    mBtnCapturePort.setEnabled(true);
                    // 촬영 요청 중인 경우 자동포커싱을 시도하지 않음
                    if (mIsTakePictureStart.get() && !mIsAutoFocusStart.get()) {
                        // A blurry frame at capture time goes to error_not_focus, which keeps the
                        // preview running and resets the gates immediately.
                        if (needFocusing())
                            errorProcessing(R.string.error_not_focus);
                        else if (mCameraView != null)
                            mCameraView.takePicture(mPictureCallback);
                    } else {
                        if (mCameraView != null) {
                            Bundle bundle = message.getData();
                            float focusPointX = -1, focusPointY = -1;
                            if (bundle != null) {
                                float[] focusPoint = bundle.getFloatArray(DATA_TOUCH_EVENT);
                                if (focusPoint != null) {
                                    focusPointX = focusPoint[0];
                                    focusPointY = focusPoint[1];
                                }
                            }

                            // Without a touch point (first frame, blur retry or capture), a guide
                            // point is chosen and converted from preview pixels to overlay pixels
                            // with the overlay scale.
                            if (focusPointX < 0 || focusPointY < 0) {
                                PointF point = getFocusingPoint(mGuideRect);
                                PointF scale = mCameraView.getOverlayCanvasScaleValue();
                                focusPointX = point.x * scale.x;
                                focusPointY = point.y * scale.y;
                            }

                            // Any running focus is cancelled before the new area and focus request
                            // are set.
                            mCameraView.cancelAutoFocus();
                            mCameraView.setFocusArea(focusPointX, focusPointY);
                            mCameraView.autoFocus(mAutoFocusCallback);
                        }
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Cycles the focus point over retries: count%3 of 0 gives the guide centre (and resets the
     * count), 1 a quarter in from the left and 2 a quarter in from the right, all at the vertical
     * centre. E.g. guide (215,90,1064,630), width 849: the points are (639,360), (427,360) and
     * (852,360).
     */
    private PointF getFocusingPoint(Rect guideFrame) {
        PointF focusingPoint = new PointF(-1, -1);

        switch (mFocusRetryCount % 3) {
            case 0:
                focusingPoint.set(guideFrame.centerX(), guideFrame.centerY());
                mFocusRetryCount = 0;
                break;
            case 1:
                focusingPoint.x = guideFrame.left + guideFrame.width() / 4;
                focusingPoint.y = guideFrame.centerY();
                break;
            case 2:
                focusingPoint.x = guideFrame.right - guideFrame.width() / 4;
                focusingPoint.y = guideFrame.centerY();
                break;
        }

        return focusingPoint;
    }

    private Handler mOverlayUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (mCameraView != null) {
                switch (message.what) {
                    // Draw fills the guide and clear empties the canvas; both release the
                    // auto-capture gate so the next preview frame can be analysed.
                    case MSG_OVERLAY_DRAW_AREA:
                        mCameraView.setGuideFillMode(true);
                        mCameraView.invalidateOvelay();
                        mIsFindDocumentAreaRunning.set(false);
                        break;
                    case MSG_OVERLAY_CLEAR_AREA:
                        mCameraView.setGuideFillMode(false);
                        mCameraView.clearOvelayCanvas();
                        mCameraView.invalidateOvelay();
                        mIsFindDocumentAreaRunning.set(false);
                        break;
                    default:
                        mCameraView.setGuideFillMode(false);
                        mCameraView.clearOvelayCanvas();
                        mCameraView.invalidateOvelay();
                        break;
                }
            }

            return false;
        }
    });

    // 이미지 처리 결과 핸들러, 처리 완료 후에는 문자인식 수행
    private Handler mImageProcessingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_IMAGE_PROCESSING_END:
                    // A missing or recycled image is treated as failure, and so is one that is
                    // taller than wide.
                    if (mCapturedImage == null ||
                            mCapturedImage.isRecycled() ||
                            mCapturedImage.getWidth() < mCapturedImage.getHeight()) {
                        errorProcessing();
                    } else {
                        startRecognition(mCapturedImage);
                    }
                    break;
                case MSG_IMAGE_PROCESSING_ERROR:
                    // 2 is the raw isValidArea code for an area smaller than the guide; the other
                    // codes are this class's constants, and anything else gets the generic
                    // message.
                    if (message.arg1 == 2) {
                        errorProcessing(R.string.error_small_area);
                    } else if (message.arg1 == AREA_DETECTION_FAIL) {
                        errorProcessing(R.string.error_area_detect_fail);
                    } else if (message.arg1 == FOCUS_ERROR_CAPTURE) {
                        errorProcessing(R.string.error_not_focus2);
                    } else if (message.arg1 == ERROR_CAPTURE) {
                        errorProcessing(R.string.error_capture_fail);
                    } else {
                        errorProcessing();
                    }

                    break;
            }

            return false;
        }
    });

    private Handler mImageRecognizerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_RECOGNIZE_END:
                    moveToResultActivity();
                    break;
                case MSG_RECOGNIZE_ERROR:
                    // On recognition failure the progress dialog is closed before the error
                    // notice; on success moveToResultActivity closes it.
                    Utils.progressDialog(SelvyOCRActivity.this, false, null);
                    errorProcessing();
                    break;
            }

            return false;
        }
    });

    private void startRecognition(Bitmap cardImage) {
        // 문자인식 스레드 호출
        Utils.progressDialog(SelvyOCRActivity.this, true, getString(R.string.recognize));
        // Shows the recognition progress and queues OCR behind any earlier background task.
        if (mBackgroundHandler != null)
            mBackgroundHandler.post(new OCRRunnable(cardImage));
    }

    private void moveToResultActivity() {
        Utils.progressDialog(null, false, null);
        Intent intent = new Intent();
        intent.putStringArrayListExtra(DATA_RESULT_TEXT, mResultText);

        // 추출된 암호화 이미지를 넘기기
        byte[] tempBuf = ImageRecognizer.getEncryptImage(mCapturedImage, mEncryptKey);
        intent.putExtra(DATA_ENCRYT_IMAGE_BYTE_ARRAY, (tempBuf.length <= 2 * 100000) ? tempBuf : null);

        // Scale down the result rects by half
        mRRNRect.left /= 2;
        mRRNRect.right /= 2;
        mRRNRect.top /= 2;
        mRRNRect.bottom /= 2;
        intent.putExtra(DATA_RRN_RECT, mRRNRect);

        mLicenseNumberRect.left /= 2;
        mLicenseNumberRect.right /= 2;
        mLicenseNumberRect.top /= 2;
        mLicenseNumberRect.bottom /= 2;
        intent.putExtra(DATA_LICENSE_NUMBER_RECT, mLicenseNumberRect);

        mPhotoRect.left /= 2;
        mPhotoRect.right /= 2;
        mPhotoRect.top /= 2;
        mPhotoRect.bottom /= 2;
        intent.putExtra(DATA_PHOTO_RECT, mPhotoRect);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 기본 에러 메시지 처리
    private void errorProcessing() {
        errorProcessing(R.string.error_text);
    }

    /**
     * 에러 메시지를 표시하고, 포커스 에러가 아니면 mOverlayUIHandler를 통해 기본 촬영 화면으로 되돌림
     */
    private void errorProcessing(int error_message) {
        Utils.progressDialog(null, false, null);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
        } else {
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);

            View layout = inflater.inflate(R.layout.layout_noti_focus, null, false);
            TextView message = (TextView) layout.findViewById(R.id.tv_error_text_top);
            message.setText(error_message);

            toast.setView(layout);
            toast.show();
        }

        // error_not_focus is raised before any picture is taken, so the preview is still running
        // and only the notices and gates reset at once. Other errors recycle the captured image
        // and, after 2500 ms, restore the notices, restart the preview and callback, clear the
        // gates and set mIsFirstFrame so a new focus starts. Until then, mIsTakePictureStart stays
        // true and blocks taps and new captures.
        if (error_message != R.string.error_not_focus) {
            Utils.recycleBitmap(mCapturedImage);

            if (mCameraView != null) {
                mCameraView.setVisibility(View.VISIBLE);
            }

            mOverlayUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotiTextTop.setText(getString(R.string.noti_focus_01));
                    mNotiTextBottom.setText(getString(R.string.noti_focus_02));
                    mNotiTextTop.setVisibility(View.VISIBLE);

                    if (!mIsCaptureModeAuto) {
                        mNotiTextBottom.setVisibility(View.VISIBLE);
                    } else {
                        mNotiTextBottom.setVisibility(View.GONE);
                        mBtnCaptureLand.setVisibility(View.GONE);
                        mBtnCaptureLand.setEnabled(false);

                        mBtnCapturePort.setVisibility(View.GONE);
                        mBtnCapturePort.setEnabled(false);
                    }

                    mIsTakePictureStart.set(false);
                    mIsAutoFocusStart.set(false);
                    mIsFindDocumentAreaRunning.set(false);

                    if (mCameraView != null) {
                        mCameraView.startPreview();
                        mCameraView.setPreviewCallback(mPreviewCallback);
                        mCameraView.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    mIsFirstFrame = true;
                }
            }, 2500);
        } else {
            mNotiTextTop.setVisibility(View.VISIBLE);

            if (!mIsCaptureModeAuto) {
                mNotiTextBottom.setVisibility(View.VISIBLE);

                mBtnCaptureLand.setEnabled(true);
                mBtnCapturePort.setEnabled(true);
            }

            mIsTakePictureStart.set(false);
            mIsAutoFocusStart.set(false);
            mIsFindDocumentAreaRunning.set(false);
        }
    }

    // Camera display orientation calculation methods
    public static int getDisplayRotation(Activity activity) {
        int rotation;
        // Picks getRotation from API 8 and getOrientation below it, then maps the Surface constant
        // to degrees; an unknown value gives 0.
        if (Build.VERSION.SDK_INT >= 8) {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        } else {
            rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }

        return 0;
    }

    /**
     * Combines sensor orientation with display rotation: a front-facing result adds them,
     * otherwise the rotation is subtracted, kept in 0-359 by +360 and %360. E.g. sensor 90 with
     * rotation 90 gives 0, and with rotation 0 gives 90; below API 9 a back camera at 90 is
     * assumed.
     */
    public static int getCameraOrientation(int rotation) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        if (Build.VERSION.SDK_INT >= 9) {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        } else {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraInfo.orientation = 90;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + rotation) % 360;
        } else {
            return (cameraInfo.orientation - rotation + 360) % 360;
        }
    }

    /**
     * Records when focus finished. During a capture, the picture is taken if focus succeeded or
     * the blur is acceptable; otherwise the gate stays set and the request is retried after 200
     * ms. Outside a capture, a failure advances the retry count, which moves the focus point, and
     * retries after 300 ms, while success resets the count and frees the gate.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mLastFocusTime = Calendar.getInstance().getTimeInMillis();

            if (mIsTakePictureStart.get()) {
                if (success || !needFocusing()) {
                    mIsAutoFocusStart.set(false);
                    if (mCameraView != null)
                        mCameraView.takePicture(mPictureCallback);
                } else {
                    mIsAutoFocusStart.set(true);
                    mFocusingUIHandler.sendEmptyMessageDelayed(MSG_START_AUTO_FOCUS, 200);
                }
            } else {
                if (!success) {
                    mFocusRetryCount++;
                    mIsAutoFocusStart.set(true);
                    mFocusingUIHandler.sendEmptyMessageDelayed(MSG_START_AUTO_FOCUS, 300);
                } else {
                    mFocusRetryCount = 0;
                    mIsAutoFocusStart.set(false);
                }
            }
        }
    };

    /**
     * NaN counts as out of focus, and a value of exactly 0.75 still passes.
     */
    private boolean needFocusing() {
        return (Double.isNaN(mBlurValue) || mBlurValue > MIN_BLUR_VALUE);
    }

    /**
     * Clearing goes through the overlay handler so the view is touched on the main thread, and
     * that path also releases the auto-capture gate.
     */
    private void clearOverlayView() {
        Message message = mOverlayUIHandler.obtainMessage(MSG_OVERLAY_CLEAR_AREA);
        mOverlayUIHandler.sendMessage(message);
    }
}
