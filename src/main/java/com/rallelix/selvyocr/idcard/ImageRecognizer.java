/*
 * Runs identity-card recognition on a Bitmap and reports the outcome to a RecognitionListener.
 * startRecognition calls recognizeImage on the calling thread. That call fills the result list and
 * the registration-number, license-number and photo rectangles, and rewrites the organization
 * entry through the post-processor. A message to mRecognizeHandler then has resultHandling check
 * those fields and call onFinish or onError. A static count kept under the class lock pairs each
 * constructor with one release of the shared post-processor.
 */
package com.rallelix.selvyocr.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.rallelix.selvyocr.idcard.postproc.SelvyIDCardPostProcessor;
import com.rallelix.selvyocr.idcard.recognizer.SelvyIDCardRecognizer;
import com.rallelix.selvyocr.idcard.util.RalleLixLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImageRecognizer {
	
	private static final int MSG_RECOGNITION_ERROR = 1;
	private static final int MSG_RECOGNITION_OK = 2;
	
	/**
	 * Codes passed to onError; 0 matches the success value of recognizeImage, and 4 and 5 are
	 * raised by the field checks in resultHandling.
	 */
	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_FAIL = 1;
	public static final int ERROR_CODE_FILE_NOT_FOUND = 2;
	public static final int ERROR_CODE_LICENSE_CHECK_FAILED = 3;
    public static final int ERROR_CODE_REGISTRATION_NUMBER_FAIL = 4;
    public static final int ERROR_CODE_LICENSE_NUMBER_FAIL = 5;

	/**
	 * Compared with the decrypted TYPE entry to choose the organization mode and to require a
	 * license-number region for driver licenses.
	 */
	public static final String TYPE_DRIVER_LICENSE = "자동차운전면허증";
	public static final String TYPE_ID_CARD = "주민등록증";
	public static final String TYPE_OVERSEAS_ID_CARD = "주민등록증(재외국민)";
	public static final String TYPE_ALIEN_CARD = "외국인등록증";
	
	/**
	 * Each ordinal is used as an index into the result list, so TYPE reads index 0 and
	 * ORGANIZATION reads index 5; reordering the constants changes which entry is read.
	 */
	public enum RECOG_FIELD_IDCARD {
		TYPE, NAME, REGISTRATION_NUMBER, ISSUE_DATE, LICENSE_NUMBER, ORGANIZATION, NATION, RESIDENT_STATUS, ACFN, LICENSE_APTITUDE_DATE, LICENSE_TYPE
	}

	private Context mContext;
	
	/**
	 * Entries are kept in the form produced with mEncryptKey and are decrypted with that key
	 * whenever the code inspects them.
	 */
	private ArrayList<String> mResultString = new ArrayList<>();
	/**
	 * A missing region is stored as Rect(0, 0, 0, 0), which isEmpty reports as empty, so
	 * resultHandling raises an error for it.
	 */
	private Rect mPhotoRect = new Rect();
	private Rect mRRNRect = new Rect();
    private Rect mLicenseNumberRect = new Rect();

	private Bitmap mInputImage;
	private String mEncryptKey = null;
	
	private RecognitionListener mRecognitionListener;

	/**
	 * Count of constructed, unreleased instances, read and changed only under the
	 * ImageRecognizer.class lock.
	 */
	private static int sActiveCount = 0;
	private boolean mReleased = false;
	
	public interface RecognitionListener {
		void onFinish(ArrayList<String> result, Rect rrn, Rect licenseNumber, Rect photo);
		void onError(int errorCode);
	}
	
	/**
	 * The no-argument Handler constructor binds it to the Looper of the constructing thread, so
	 * listener callbacks run there after startRecognition has returned.
	 */
	private Handler mRecognizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECOGNITION_ERROR:
                int errorCode = msg.arg1;
				if(msg.arg1 == ERROR_CODE_LICENSE_CHECK_FAILED) {
					Log.d("RALLELIX", "IDCardRecognizer License expired.");
					Toast.makeText(mContext, "IDCardRecognizer License expired.", Toast.LENGTH_LONG).show();
				} else {
					Log.d("RALLELIX", "Recognition error : " + msg.arg1);
				}
                resultHandling(errorCode);
				break;
			case MSG_RECOGNITION_OK:
                resultHandling(-1);
				break;
			}
		}
	};

	public ImageRecognizer(Context context, String encryptKey) {
		this(context);
		mEncryptKey = encryptKey;
	}

	/**
	 * Each construction calls initialize on the shared post-processor, even while other instances
	 * are active; finalize waits until the count returns to zero.
	 */
	public ImageRecognizer(Context context) {
		mContext = context;
        synchronized (ImageRecognizer.class) {
            sActiveCount++;
            SelvyIDCardPostProcessor.getInstance().initialize();
        }
	}
	
	public void release() {
	    // The shared post-processor is finalized only when the last unreleased ImageRecognizer in
	    // the process is released.
	    synchronized (ImageRecognizer.class) {
	        // A repeated release returns here, so each instance lowers the count only once.
	        if (mReleased) {
	            return;
	        }
	        mReleased = true;
	        sActiveCount--;
	        if (sActiveCount == 0) {
	            SelvyIDCardPostProcessor.getInstance().finalize();
	        }
	    }
	}
	
	/**
	 * Blocks the caller during recognition; because the image and listener are fields, a second
	 * call replaces them before any earlier pending message is handled.
	 */
	public void startRecognition(Bitmap inputImage, RecognitionListener listener) {
		mInputImage = inputImage;
		mRecognitionListener = listener;

		int resultCode = recognizeImage();
		
		if (resultCode == 0) {
			mRecognizeHandler.sendEmptyMessage(MSG_RECOGNITION_OK);
		} else {
			Message msg = new Message();
			msg.what = MSG_RECOGNITION_ERROR;
			msg.arg1 = resultCode;
			mRecognizeHandler.sendMessage(msg);
		}
	}

    private void resultHandling(int errorCode) {
        // -1 marks a finished recognition whose result is to be checked
        if (errorCode == -1) {
            if (mRecognitionListener != null) {
                // An empty list, a decrypted registration number under six characters, or an empty
                // registration rectangle each report ERROR_CODE_REGISTRATION_NUMBER_FAIL.
                if(isErrorResultString(mResultString) || mRRNRect.isEmpty()) {
                    mRecognitionListener.onError(ERROR_CODE_REGISTRATION_NUMBER_FAIL);
                }
                else {
                    boolean isLicenseNumberFail = false;
                    // Driver licenses also need a license-number region; the flag keeps onFinish
                    // from following that error.
                    String decryptedType = SelvyIDCardRecognizer.decrypt(mResultString.get(RECOG_FIELD_IDCARD.TYPE.ordinal()), mEncryptKey);
                    if(decryptedType.equals(TYPE_DRIVER_LICENSE)) {
                        if(mLicenseNumberRect.isEmpty()) {
                            isLicenseNumberFail = true;
                            mRecognitionListener.onError(ERROR_CODE_LICENSE_NUMBER_FAIL);
                        }
                    }
                    if(!isLicenseNumberFail) {
                        mRecognitionListener.onFinish(mResultString, mRRNRect, mLicenseNumberRect, mPhotoRect);
                    }
                }
            }
        } else if (mRecognitionListener != null) {
            mRecognitionListener.onError(errorCode);
        }
    }

    /**
     * The length check uses the registration number after decrypting it with mEncryptKey.
     */
    private boolean isErrorResultString(ArrayList<String> value) {

        if(value.isEmpty()) {
            return true;
        }

        String name = value.get(ImageRecognizer.RECOG_FIELD_IDCARD.NAME.ordinal());
        String registrationNumber = value.get(ImageRecognizer.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal());
        RalleLixLog.e("RALLELIX", String.format("name is : \"%s\" and rrn is : \"%s\"", name, registrationNumber));

        // ImageRecognizer.decrypt returns the stored value unchanged when mEncryptKey is null; a
        // five-character plain value, for example, makes this method return true.
        String plainRegistrationNumber = ImageRecognizer.decrypt(registrationNumber, mEncryptKey);
        if(plainRegistrationNumber == null || plainRegistrationNumber.length() < 6) {
            return true;
        }

        return false;
    }

	private int recognizeImage() {
		// -1 when there is no usable input image
		int result = -1;
		
		// A null or recycled bitmap skips recognition and leaves the earlier results in the
		// fields.
		if (mInputImage != null && !mInputImage.isRecycled()) {
			result = SelvyIDCardRecognizer.getInstance().initialize(mContext);
			
			// A nonzero initialize code is returned as is, and no result field is changed.
			if (result == 0) {
				SelvyIDCardRecognizer.getInstance().recognize(mInputImage);

				mResultString = SelvyIDCardRecognizer.getInstance().getResult(mEncryptKey, true);
				ArrayList<Rect> orgRects = SelvyIDCardRecognizer.getInstance().getOrgRects();
				
				String szType = SelvyIDCardRecognizer.decrypt(mResultString.get(RECOG_FIELD_IDCARD.TYPE.ordinal()), mEncryptKey);
				String orgString = SelvyIDCardRecognizer.decrypt(mResultString.get(RECOG_FIELD_IDCARD.ORGANIZATION.ordinal()), mEncryptKey);
				
				int mode;
				String org = "";
				
				// For any other card type org stays empty and replaces the recognized
				// organization.
				if(szType.equals(TYPE_ID_CARD) || szType.equals(TYPE_OVERSEAS_ID_CARD)) {
					mode = SelvyIDCardPostProcessor.MODE_ORG_IDCARD;
					org = SelvyIDCardPostProcessor.getInstance().postProcessOrg(mode, orgString, orgRects);
				}
				else if(szType.equals(TYPE_DRIVER_LICENSE)) {
					mode = SelvyIDCardPostProcessor.MODE_ORG_DRIVER_LICENSE;
					org = SelvyIDCardPostProcessor.getInstance().postProcessOrg(mode, orgString, orgRects);					
				}
				
				
				// Re-encrypting keeps the organization entry in the same form as the other entries
				// read through getResult with mEncryptKey.
				org = SelvyIDCardRecognizer.encrypt(org, mEncryptKey);
				mResultString.set(RECOG_FIELD_IDCARD.ORGANIZATION.ordinal(), org);
				
				mRRNRect = SelvyIDCardRecognizer.getInstance().getRRNRect();
				if (mRRNRect == null) {
					mRRNRect = new Rect(0, 0, 0, 0);
				}
				
				mLicenseNumberRect = SelvyIDCardRecognizer.getInstance().getLicenseNumberRect();
				if (mLicenseNumberRect == null) {
					mLicenseNumberRect = new Rect(0, 0, 0, 0);
				}

				mPhotoRect = SelvyIDCardRecognizer.getInstance().getPhotoRect(mInputImage.getWidth(),
						mInputImage.getHeight());
				if (mPhotoRect == null) {
					mPhotoRect = new Rect(0, 0, 0, 0);
				}

				// The recognizer is initialized and finalized within each call, after all results
				// and rectangles have been read.
				SelvyIDCardRecognizer.getInstance().finalize();
			}
		}
		
		return result;
	}

	/**
	 * A null value or a null key returns the input unchanged instead of calling the recognizer;
	 * the byte[] overloads follow the same rule.
	 */
	public static String encrypt(String str, String key) {
		return (str == null || key == null) ? str : SelvyIDCardRecognizer.encrypt(str, key);
	}

	public static String decrypt(String str, String key) {
		return (str == null || key == null) ? str : SelvyIDCardRecognizer.decrypt(str, key);
	}

	public static byte[] encrypt(byte[] str, String key) {
		return (str == null || key == null) ? str : SelvyIDCardRecognizer.encrypt(str, key);
	}

	public static byte[] decrypt(byte[] str, String key) {
		return (str == null || key == null) ? str : SelvyIDCardRecognizer.decrypt(str, key);
	}
	
	/**
	 * 비트맵 이미지를 1/2로 축소(리사이즈)하여 암호화된 ByteArray 생성하는 메소드
	 * 
	 * @param bitmap
	 *            비트맵 이미지
	 * @param key
	 *            암호화를 위한 키
	 * @return 암호화된 비트맵 이미지
	 */
	public static byte[] getEncryptImage(Bitmap bitmap, String key) {
		byte[] returnVal = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				// Integer halving truncates, e.g. 101 x 51 becomes 50 x 25; a side of 1 becomes 0,
				// which createScaledBitmap rejects with an exception that the outer catch turns
				// into null.
				Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
						false);

				if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					// With a null key the returned bytes are this unencrypted JPEG at quality 80.
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);

					byte[] byteArray = output.toByteArray();

					try {
						returnVal = ImageRecognizer.encrypt(byteArray, key);
					} catch (Exception e) {
						returnVal = null;
					}
					// The scaled copy is recycled even when encryption fails, since that failure
					// is caught above; the caller's bitmap is left alone.
					resizeBitmap.recycle();
				}
			} catch (Exception e) {
				returnVal = null;
			}
		}

		return returnVal;
	}
}
