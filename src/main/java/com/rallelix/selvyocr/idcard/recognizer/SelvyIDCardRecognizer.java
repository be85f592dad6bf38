/*
 * Wraps a native ID-card recognition library for Android. It loads two native libraries, copies a
 * ROM asset into the app's files directory, and initializes the native engine with that copy. It
 * then runs recognition on a Bitmap and reshapes the native string array into a fixed list indexed
 * by RECOG_FIELD ordinals, optionally appending a CSV line as well. Calls go in order:
 * getInstance, then initialize, then recognize, then getResult or the rectangle getters, which
 * read what the native side holds from the last recognition. Static encrypt/decrypt helpers share
 * the static load flag and load the libraries lazily, so they work without an instance.
 */
package com.rallelix.selvyocr.idcard.recognizer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.rallelix.selvyocr.idcard.recognizer.encryption.CryptoException;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 신분증 인식을 수행하는 클래스
 * getInstance 메서드로 인스턴스 생성
 */
public class SelvyIDCardRecognizer {

    /** 초기화 성공 */
    public static final int ERROR_CODE_SUCCESS = 0;
    /** 초기화 실패 */
    public static final int ERROR_CODE_FAIL = 1;
    /** 리소스 파일 경로가 유효하지 않음 */
    public static final int ERROR_CODE_FILE_NOT_FOUND = 2;
    /** 라이선스 체크 오류 */
    public static final int ERROR_CODE_LICENSE_CHECK_FAILED = 3;	
    /** 알수 없는 오류 */
    public static final int ERROR_CODE_UNKNOWN = 4;	

    /**
     * Base names handed to System.loadLibrary, or expanded to lib<name>.so by loadLibrary(String);
     * both loaders load the gnustl_shared one first.
     */
    private static final String LIBRARY_NAME_SELVY_IDCARD_RECOGNIZER = "SelvyIDCardRecognizer";
    private static final String LIBRARY_NAME_GNUSTL_SHARED = "gnustl_shared";

    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static SelvyIDCardRecognizer mSelvyIDCardRecognizer;
    /**
     * Set only by the two loaders; each static entry point checks it and retries loading while it
     * is false.
     */
    private static boolean mIsLibraryLoadSuccess = false;

    /** 존재하지 않는 신분증 */
    public static final int TYPE_UNKNOWN		  = -1;
    /** 주민등록증 */
    public static final int TYPE_IDCARD           = 0;
    /** 외국인등록증 */
    public static final int TYPE_ALIEN_REGISTRATION = 2;
    /** 운전면허증 */
    public static final int TYPE_DRIVER_LICENSE   = 1;
    /** 주민등록증 (재외국민) */
    public static final int TYPE_IDCARD_FOREIGN   = 3;
    /** 인식된 신분증 종류 */
    public static final String STR_TYPE_IDCARD = "주민등록증";
    /**
     * Plain-text card type labels; getResult encrypts them with calType before storing them in the
     * TYPE field, while the CSV writer writes them as is.
     */
    public static final String STR_TYPE_ALIEN_REGISTRATION = "외국인등록증";
    public static final String STR_TYPE_DRIVER_LICENSE = "자동차운전면허증";
    public static final String STR_TYPE_IDCARD_FOREIGN = "주민등록증(재외국민)";

    /**
     * Asset name and the file name used inside Context.getFilesDir(); initialize and copyAsset
     * must agree on it, because openFileOutput writes to that same directory.
     */
    private static final String ROM_FILENAME = "IDCARD.ROM";
    private static final String ROM_DIR = "ROM/";
    /**
     * Path inside the APK assets, "ROM/IDCARD.ROM", used by both checkSum and copyAsset.
     */
    private static final String ROM_FILEPATH = ROM_DIR + ROM_FILENAME;

    /**
     * Each row is {compact code, hyphenated code, display label}. getMatchedResidentStatus accepts
     * either of the first two columns and returns the third, so "D2" and "D-2" both yield
     * "유학(D-2)".
     */
    private static final String[][] LIST_RESIDENT_STATUS = {
        {"A1", "A-1", "외교(A-1)"},
        {"A2", "A-2", "공무(A-2)"},
        {"A3", "A-3", "협정(A-3)"},
        {"B1", "B-1", "사증면제(B-1)"},
        {"B2", "B-2", "관광통과(B-2)"},
        {"C1", "C-1", "일시취재(C-1)"},
        {"C3", "C-3", "단기방문(C-3)"},
        {"C4", "C-4", "단기취업(C-4)"},
        {"D1", "D-1", "문화예술(D-1)"},
        {"D2", "D-2", "유학(D-2)"},
        {"D3", "D-3", "기술연수(D-3)"},
        {"D4", "D-4", "일반연수(D-4)"},
        {"D5", "D-5", "취재(D-5)"},
        {"D6", "D-6", "종교(D-6)"},
        {"D7", "D-7", "주재(D-7)"},
        {"D8", "D-8", "기업투자(D-8)"},
        {"D9", "D-9", "무역경영(D-9)"},
        {"D10", "D-10", "구직(D-10)"},
        {"E1", "E-1", "교수(E-1)"},
        {"E2", "E-2", "회화지도(E-2)"},
        {"E3", "E-3", "연구(E-3)"},
        {"E4", "E-4", "기술지도(E-4)"},
        {"E5", "E-5", "전문직업(E-5)"},
        {"E6", "E-6", "예술흥행(E-6)"},
        {"E7", "E-7", "특정활동(E-7)"},
        {"E9", "E-9", "비전문취업(E-9)"},
        {"E10", "E-10", "선원취업(E-10)"},
        {"F1", "F-1", "방문동거(F-1)"},
        {"F2", "F-2", "거주(F-2)"},
        {"F3", "F-3", "동반(F-3)"},
        {"F4", "F-4", "재외동포(F-4)"},
        {"F5", "F-5", "영주(F-5)"},
        {"F6", "F-6", "결혼이민(F-6)"},
        {"G1", "G-1", "기타(G-1)"},
        {"H1", "H-1", "관광취업(H-1)"},
        {"H2", "H-2", "방문취업(H-2)"}
    };

    /**
     * 인식된 결과 필드 종류
     */
    public enum RECOG_FIELD {
        /** 카드 종류 */
        TYPE,
        /** 성명 */
        NAME,
        /** 생년월일 또는 주민번호 */
        REGISTRATION_NUMBER,
        /** 발급일자 */
        ISSUE_DATE,
        /** 운전면허번호 */
        LICENSE_NUMBER,
        /** 발급기관 */
        ORGANIZATION,
        /** 국적 */
        NATION,
        /** 체류자격 */
        RESIDENT_STATUS,
        /** 면허일련번호 */
        ACFN,
        /** 적성검사기간 */
        LICENSE_APTITUDE_DATE,
        /** 면허종류 */
        LICENSE_TYPE,
        /** 주소 */
        ADDRESS,
		/** 생년월일(결과) */
		BIRTHDAY
    }

    /**
     * SelvyIDCardRecognizer 객체를 리턴함
     * @return SelvyIDCardRecognizer 객체
     */
    public static synchronized SelvyIDCardRecognizer getInstance() {
        // The check runs inside a synchronized method, so concurrent first calls still build only
        // one instance and load the libraries only once.
        if (mSelvyIDCardRecognizer == null) {
            mSelvyIDCardRecognizer = new SelvyIDCardRecognizer();
        }
        return mSelvyIDCardRecognizer;
    }

    private SelvyIDCardRecognizer() {
        // A load failure is swallowed here and only leaves mIsLibraryLoadSuccess false; the first
        // native call then fails with UnsatisfiedLinkError instead.
        loadLibrary();
    }

    /**
     * 라이브러리 초기화
     */
    public int initialize(Context context) {
        // The license is checked before any file work, so a failed check returns without copying
        // the ROM.
        if (!nIsValidLicense(context)) {
            return ERROR_CODE_LICENSE_CHECK_FAILED;
        }

        // Same location copyAsset writes to, since openFileOutput creates files in getFilesDir().
        File file = new File(context.getFilesDir(), ROM_FILENAME);
        if (!file.exists()) {
            if (!copyAsset(context)) {
                return ERROR_CODE_FILE_NOT_FOUND;
            }
        }
        else {
            // checkSum compares only byte lengths with the bundled asset; a size mismatch triggers
            // a fresh copy that overwrites the file.
            if (!checkSum(context, file)) {
                if (!copyAsset(context)) {
                    return ERROR_CODE_FILE_NOT_FOUND;
                }
            }
        }

        // The native return value is passed through unchanged to the caller.
        int errorCode = nInitialize(context, file.getAbsolutePath());
        return errorCode;
    }

    /**
     * 신분증 인식 수행
     * @param bmp 이미지 
     */
    public void recognize(Bitmap bmp) {
        // The getters below take no image and read the card type and fields from the native side
        // afterwards, so this must run before getResult, the rectangle getters or isValidCard.
        nRecognize(bmp);
    }

    /**
     * 할당된 메모리 해제
     */
    @Override
    public void finalize() {
        // Delegates release of native memory to the library; runs when called directly or when the
        // VM finalizes the object.
        nFinalize();
    }

    /**
     * SDK 버전 relurn
     * @return SDK 버전  
     */
    public static String getVersion() {
        // Lets the version be read without constructing the singleton.
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nGetVersion();
    }

    /**
     * 인식된 데이터 리턴
     * @param calType  		연산 방식
     * @param isMasked 		마스킹적용여부 
     * @param outputFile	CSV 결과 데이터 파일 패스
     * @return 인식된 데이터
     */
    public ArrayList<String> getResult(String calType, boolean isMasked, File outputFile) 
    {
        // Appends one CSV line per call (FileOutputStream append mode), then returns the same data
        // as the two-argument getResult. Values are the raw nGetResult strings in the form calType
        // produces, without the date and organization cleanup that getResult applies.
        int cardType = nGetType();
        String[] result = nGetResult(calType, isMasked);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outputFile, true));

            // The foreign-resident ID card is also written with the plain ID-card label here,
            // while getResult distinguishes the two.
            if (cardType == SelvyIDCardRecognizer.TYPE_IDCARD || 
            		cardType == SelvyIDCardRecognizer.TYPE_IDCARD_FOREIGN) {

                bos.write(STR_TYPE_IDCARD.getBytes());  				// 1. 종류 
                bos.write(",".getBytes());
                bos.write(result[0].getBytes());  						// 2. 성명 
                bos.write(",".getBytes());
                // The two registration-number parts are written back to back with no comma between
                // them, so the CSV holds one joined column.
                bos.write(result[1].getBytes()); 						// 3. 주민등록번호 
                bos.write(result[2].getBytes());
                bos.write(",".getBytes());  
                bos.write(result[3].getBytes()); 						// 4. 발급일자
                bos.write(",".getBytes());  
                bos.write(result[4].getBytes());   						// 5. 발급기관 

            } else if (cardType == SelvyIDCardRecognizer.TYPE_DRIVER_LICENSE) {

                // Driver-license arrays use a different layout: [0]+[1] license number, [2] name,
                // [3]+[4] registration number, [5] issue date, [6] organization, [7] serial. Hence
                // the index jumps below.
                bos.write(STR_TYPE_DRIVER_LICENSE.getBytes()); 			// 1. 종류 
                bos.write(",".getBytes());  
                bos.write(result[2].getBytes());   						// 2. 성명
                bos.write(",".getBytes());  
                bos.write(result[3].getBytes());  						// 3. 주민등록번호 
                bos.write(result[4].getBytes());
                bos.write(",".getBytes());  
                bos.write(result[5].getBytes());  						// 4. 발급일자 
                bos.write(",".getBytes());  
                bos.write(result[6].getBytes());  						// 5. 발급기관
                bos.write(",".getBytes());  
                bos.write(result[0].getBytes());  						// 6. 면허번호
                bos.write(result[1].getBytes());
                bos.write(",".getBytes());  
                bos.write(result[7].getBytes());  						// 7. 면허일련번호
            } 

            // For alien-registration or unknown cards neither branch writes, so the line consists
            // of just this newline.
            bos.write('\n');
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the exception paths; on success the stream was already closed above.
            closeQuietly(bos);
        }
        // Calls nGetResult a second time inside getResult to build the structured list.
        return getResult(calType, isMasked);
    }

    /**
     * 인식된 데이터 리턴
     * @param calType  	 연산 방식
     * @param isMasked 마스킹적용여부
     * @return 인식된 데이터
     */
    public ArrayList<String> getResult(String calType, boolean isMasked) 
    {
        // Pre-fills one empty string per RECOG_FIELD (13 entries) so set(ordinal) never goes out
        // of range. Fields a card type lacks stay "".
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < RECOG_FIELD.values().length; i++) {
            result.add("");
        }

        int cardType = nGetType();
        // With no recognized card the all-empty list is returned and nGetResult is not called.
        if (cardType == TYPE_UNKNOWN) {
            return result;
        }

        String[] ocrResult = nGetResult(calType, isMasked);
        // ID-card layout from the native side: [0] name, [1] first registration part (reused as
        // BIRTHDAY), [2] second part, [3] issue date, [4] issuing organization, and optionally [5]
        // address.
        if (cardType == TYPE_IDCARD || cardType == TYPE_IDCARD_FOREIGN) {

            if (cardType == TYPE_IDCARD) {
            	result.set(RECOG_FIELD.TYPE.ordinal(), encrypt(STR_TYPE_IDCARD, calType));
            } else {
            	result.set(RECOG_FIELD.TYPE.ordinal(), encrypt(STR_TYPE_IDCARD_FOREIGN, calType));
            }
            
            result.set(RECOG_FIELD.NAME.ordinal(), ocrResult[0]);
            // mergeEncrypted joins the two encrypted halves into one value of the same form; with
            // a null calType it is plain concatenation.
            result.set(RECOG_FIELD.REGISTRATION_NUMBER.ordinal(), mergeEncrypted(new String[] {ocrResult[1], ocrResult[2] }, calType));
            result.set(RECOG_FIELD.BIRTHDAY.ordinal(), ocrResult[1]);

            // date postprocessing 
            String strResult = decrypt(ocrResult[3], calType);
            // Decrypt, clean the plaintext, re-encrypt, so the stored value stays in the same form
            // as the other fields. TYPE_IDCARD is passed for both ID-card kinds, which skips the
            // ten-year window correction in postProcForDate.
            strResult = postProcForDate(TYPE_IDCARD, strResult);
            result.set(RECOG_FIELD.ISSUE_DATE.ordinal(), encrypt(strResult, calType));

            strResult = decrypt(ocrResult[4], calType);
            // Spaces inside the organization text are removed before re-encryption.
            strResult = strResult.replaceAll(" ", "");
            result.set(RECOG_FIELD.ORGANIZATION.ordinal(), encrypt(strResult, calType));

            // The address is present only when the native array is longer than five entries.
            if (ocrResult.length > 5) {
                result.set(RECOG_FIELD.ADDRESS.ordinal(), ocrResult[5]);
            }
        }
        else if (cardType == TYPE_DRIVER_LICENSE) {
            // type
        	result.set(RECOG_FIELD.TYPE.ordinal(), encrypt(STR_TYPE_DRIVER_LICENSE, calType));

            // licenseNumber
            if (!ocrResult[0].equals("")) {
                // Parts are joined with an encrypted single space between them, for example "11"
                // and "123456-78" become "11 123456-78". When the first part is empty only the
                // second part is used, so there is no leading space.
                result.set(RECOG_FIELD.LICENSE_NUMBER.ordinal(), mergeEncrypted(new String[] { ocrResult[0], encrypt(" ", calType), ocrResult[1] }, calType));
            } else {
            	result.set(RECOG_FIELD.LICENSE_NUMBER.ordinal(), ocrResult[1]);
            }

            // name
            result.set(RECOG_FIELD.NAME.ordinal(), ocrResult[2]);

            // registrationNumber
            result.set(RECOG_FIELD.REGISTRATION_NUMBER.ordinal(), mergeEncrypted(new String[] { ocrResult[3], ocrResult[4] }, calType));
            // The first registration part doubles as the birthday field, as for ID cards.
            result.set(RECOG_FIELD.BIRTHDAY.ordinal(), ocrResult[3]);

            // issueDate
            String strResult = decrypt(ocrResult[5], calType);
            // Passing TYPE_DRIVER_LICENSE enables the ten-year window correction of the year in
            // postProcForDate.
            strResult = postProcForDate(TYPE_DRIVER_LICENSE, strResult);
            result.set(RECOG_FIELD.ISSUE_DATE.ordinal(), encrypt(strResult, calType));

            // organization
            strResult = decrypt(ocrResult[6], calType);
            strResult = strResult.replaceAll(" ", "");
            result.set(RECOG_FIELD.ORGANIZATION.ordinal(), encrypt(strResult, calType));

            // aributeCodeForNumber
            result.set(RECOG_FIELD.ACFN.ordinal(), ocrResult[7]);

            // licenseAptitudeDate
            strResult = decrypt(ocrResult[8], calType);
            // postProcForAptitudeDate keeps the last six characters and prefixes "20", for example
            // "00251231" gives "20251231".
            strResult = postProcForAptitudeDate(strResult);
            result.set(RECOG_FIELD.LICENSE_APTITUDE_DATE.ordinal(), encrypt(strResult, calType));

            // licenseType
            result.set(RECOG_FIELD.LICENSE_TYPE.ordinal(), ocrResult[9]);

            // address
            if (ocrResult.length > 10) {
            	// Optional address, present only when the native array has more than ten entries.
            	result.set(RECOG_FIELD.ADDRESS.ordinal(), ocrResult[10]);
            }
        }
        else if (cardType == TYPE_ALIEN_REGISTRATION) {

            // type
        	result.set(RECOG_FIELD.TYPE.ordinal(), encrypt(STR_TYPE_ALIEN_REGISTRATION, calType)); 

            // registrationNumber
            result.set(RECOG_FIELD.REGISTRATION_NUMBER.ordinal(), mergeEncrypted(new String[] { ocrResult[0], ocrResult[1] }, calType));
            // Alien-card layout: [0]/[1] registration parts, [2]/[3] name parts, [4] nation, [5]
            // resident status, [6] issue date, [7] organization.
            result.set(RECOG_FIELD.BIRTHDAY.ordinal(), ocrResult[0]);

            // name
            if (!ocrResult[3].equals("")) {
                // Name parts are joined with an encrypted space only when the second part is
                // non-empty.
                result.set(RECOG_FIELD.NAME.ordinal(), mergeEncrypted(new String[] { ocrResult[2], encrypt(" ", calType), ocrResult[3] }, calType));
            }
            else {
            	result.set(RECOG_FIELD.NAME.ordinal(), ocrResult[2]);
            }

            // nation
            result.set(RECOG_FIELD.NATION.ordinal(), ocrResult[4]);

            // residentStatus
            String strResult = decrypt(ocrResult[5], calType);
            // Normalizes a code such as "F5" to its label "영주(F-5)"; an unlisted code becomes ""
            // and that empty string is encrypted.
            strResult = getMatchedResidentStatus(strResult);
            result.set(RECOG_FIELD.RESIDENT_STATUS.ordinal(), encrypt(strResult, calType));

            // issueDate
            strResult = decrypt(ocrResult[6], calType);
            // Alien cards also get the ten-year window correction of the year.
            strResult = postProcForDate(TYPE_ALIEN_REGISTRATION, strResult);
            result.set(RECOG_FIELD.ISSUE_DATE.ordinal(), encrypt(strResult, calType));

            // organization
            strResult = decrypt(ocrResult[7], calType);
            strResult = strResult.replaceAll(" ", "");
            result.set(RECOG_FIELD.ORGANIZATION.ordinal(), encrypt(strResult, calType));
        }

        return result;
    }

    /**
     * 주민번호영역 벡스리턴
     * @return 주민번호영역 벡스
     */
    public Rect getRRNRect() 
    {
        // The native array is read as left, top, right, bottom, matching the android.graphics.Rect
        // constructor; null means no rectangle.
        int[] pointsOfRect = nGetRRNRect();
        if (pointsOfRect == null) {
            return null;
        }
        return new Rect(pointsOfRect[0], pointsOfRect[1], pointsOfRect[2], pointsOfRect[3]);
    }

    /**
     * 소속기관번호 영역 얻기
     * @return 소속기관번호 영역
     */
    public ArrayList<Rect> getOrgRects() 
    {
        ArrayList<Rect> rects = null;

        // Flat array of four ints per rectangle; a length of 8 gives two Rects, and any trailing
        // elements short of a full group of four are ignored by the integer division. Null or
        // empty yields null, not an empty list.
        int[] orgRects = nGetOrgRects();
        if (orgRects == null || orgRects.length == 0) {
            return null;
        }

        rects = new ArrayList<Rect>();
        for (int i = 0; i < orgRects.length / 4; i++) {
            rects.add(new Rect(orgRects[i * 4 + 0], orgRects[i * 4 + 1], orgRects[i * 4 + 2], orgRects[i * 4 + 3]));
        }
        return rects;
    }

    /**
     * 운전면허번호 영역 얻기
     * @return 운전면허증의 운전면허번호 영역
     */
    public Rect getLicenseNumberRect() 
    {
        int[] pointsOfRect = nGetLicenseNumberRect();
        if (pointsOfRect == null) {
            return null;
        }
        return new Rect(pointsOfRect[0], pointsOfRect[1], pointsOfRect[2], pointsOfRect[3]);
    }

    /**
     * 사진영역 벡스 리턴
     * @return 사진 영역
     */
    public Rect getPhotoRect(int type, int side)
    {
        int[] pointsOfRect;
        int cardType = nGetType();
        // Forwards the caller's type and side together with the card type from the last
        // recognition.
        pointsOfRect = nGetPhotoRect(type, side, cardType);

        if (pointsOfRect == null) {
            return null;
        }
        return new Rect(pointsOfRect[0], pointsOfRect[1], pointsOfRect[2], pointsOfRect[3]);
    }

    /**
     * 지문영역 벡스 리턴
     * @return 지문영역 벡스
     */
    public Rect getFingerPrintRect(Bitmap bmp) 
    {
        int[] pointsOfRect;
        // Unlike the other rectangle getters this one works on the Bitmap passed in.
        pointsOfRect = nGetFingerPrintRect(bmp);

        if (pointsOfRect == null) {
            return null;
        }
        return new Rect(pointsOfRect[0], pointsOfRect[1], pointsOfRect[2], pointsOfRect[3]);
    }

    /**
     * 위조여부 판별
     * @return 위조일 경우 false / 제대로된 카드일 경우 true
     */
    public boolean isValidCard(Bitmap bmp) 
    {
        // A null or recycled bitmap returns false without calling into native code; the card type
        // comes from the last recognition.
        if(bmp != null && !bmp.isRecycled()) {
            return nIsValidCard(bmp, nGetType());
        } else {
            return false;
        }
    }

    /**
     * Length-only comparison with the bundled asset. Any IOException, such as a missing asset,
     * returns false, which makes initialize attempt a copy.
     */
    private boolean checkSum(Context context, File file) 
    {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(ROM_FILEPATH);
            Number assetFileSize = Long.valueOf(afd.getLength());
            afd.close();

            if (assetFileSize.longValue() == file.length()) {
                return true;
            }
        } catch (IOException e) {

        }

        return false;	
    }

    /**
     * Streams the asset into a private file of the same name, replacing any existing content. Any
     * exception is printed and reported as false, which initialize maps to
     * ERROR_CODE_FILE_NOT_FOUND.
     */
    private boolean copyAsset(Context context) 
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(ROM_FILEPATH);
            out = context.openFileOutput(ROM_FILENAME, Context.MODE_PRIVATE);

            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return false;
    }

    /**
     * Null-tolerant close; an IOException is only printed, so a failed close never escapes a
     * finally block.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException 
    {
        // Copies in 1 KB chunks until read returns -1; the caller flushes and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Linear, case-sensitive scan of the table; the first row whose compact or hyphenated code
     * equals the input wins, and no match returns "".
     */
    private String getMatchedResidentStatus(String code) 
    {
        for (int i = 0; i < LIST_RESIDENT_STATUS.length; i++) {
            if (code.equals(LIST_RESIDENT_STATUS[i][0]) || code.equals(LIST_RESIDENT_STATUS[i][1])) {
                return LIST_RESIDENT_STATUS[i][2];
            }
        }
        return "";
    }

    private String postProcForDate(int type, String date) 
    {
        // date_correction strips spaces and extracts the first yyyy.M.d-like run, so the split
        // below usually sees exactly three parts.
        date = date_correction(date);
        String[] parsedDate = date.split("[.]");
        // A spurious extra dot can split a date into four or more parts. If the digits then total
        // eight, they are re-cut as yyyy/MM/dd, for example "2019.0.3.15" becomes "20190315" and
        // then "2019","03","15". Later slots are left in the array but not read.
        if (parsedDate.length > 3) {
            date = date.replaceAll("[.]", "");
            if (date.length() == 8) {
                parsedDate[0] = date.substring(0, 4);
                parsedDate[1] = date.substring(4, 6);
                parsedDate[2] = date.substring(6, 8);
            }
        }
        // split drops trailing empty strings, so a string of only dots gives an empty array; in
        // that case the corrected string is returned as is instead of a yyyyMMdd value.
        if (parsedDate == null || parsedDate.length <= 0) {
        	return date;    						
        }
        return postProcForDate(type, parsedDate);
    }

    /**
     * Four digits, dot, one or two digits, dot, one or two digits; used with find, so the match
     * may sit inside longer text.
     */
    Pattern datePattern = Pattern.compile("[0-9]{4,4}[.][0-9]{1,2}[.][0-9]{1,2}");

    /**
     * Example: "x2019. 3. 15y" loses its spaces and yields "2019.3.15". Without a match the
     * space-stripped input is returned whole.
     */
    private String date_correction(String date) 
    {
        date = date.replaceAll(" ", "");
        Matcher m = datePattern.matcher(date);
        if (m.find()) {
            date = m.group();
        }
        return date;
    }

    /**
     * Builds a yyyyMMdd string from dot-separated parts and returns "" unless exactly eight
     * characters result. A '^' inside a part is treated as a misread digit and replaced by '1' or
     * '0' depending on its neighbours.
     */
    private String postProcForDate(int type, String[] array) 
    {
        String year = "";
        String month = "";
        String date = "";

        // A first part of four or more characters is taken as the year; month and day come from
        // the next parts.
        if (array[0].length() >= 4) {
            year = array[0];
            if (array.length > 1) {
                // One-character month: "0" becomes "10" and "3" becomes "03"; an empty month
                // defaults to "01".
                if (array[1].length() < 2) {
                	if (array[1].length() < 1) {
                		month = "01";
                	} else {
	                    if (array[1].equals("0")) {
	                        month = "1" + array[1];
	                    } else {
	                        month = "0" + array[1];
	                    }
                	}
                } else if (array[1].length() == 2) {
                    // Two-character month: a leading '^' becomes '1' before a trailing 0 ("^0"
                    // gives "10") and '0' otherwise ("^5" gives "05"). Any other '^' becomes '0'.
                    if (array[1].indexOf('^') == 0) {
                        if (array[1].endsWith("0")) {
                            month = array[1].replace("^", "1");
                        } else {
                            month = array[1].replace("^", "0");
                        }
                    } else {
                        month = array[1].replace("^", "0");
                    }
                } else {
                    // Longer month: keep digits only and take the first two, for example "3x1"
                    // gives "31", later clamped to "10".
                    month = array[1].replaceAll("\\D", "");
                    if (month.length() > 2) {
                        month = month.substring(0, 2);
                    }
                }
                if (array.length > 2) {
                    // One-character day padded like the month. An empty day becomes "0", which
                    // leaves the result short of eight characters so "" is returned.
                    if (array[2].length() < 2) {
                        if (array[2].equals("0")) {
                            date = "1" + array[2];
                        } else {
                            date = "0" + array[2];
                        }
                    } else if (array[2].length() == 2) {
                        // Two-character day with '^': a leading '^' follows the month rule.
                        // Otherwise '^' becomes '1' after a leading 0 ("0^" gives "01") and '0'
                        // after anything else ("1^" gives "10").
                        if (array[2].indexOf('^') == 0) {
                            if (array[2].endsWith("0")) {
                                date = array[2].replace("^", "1");
                            } else {
                                date = array[2].replace("^", "0");
                            }
                        } else {
                            if (array[2].startsWith("0")) {
                                date = array[2].replace("^", "1");
                            } else {
                                date = array[2].replace("^", "0");
                            }
                        }
                    } else {
                        date = array[2].replaceAll("\\D", "");
                        if (date.length() > 2) {
                            date = date.substring(0, 2);
                        }
                    }
                } else if (array.length == 2) {
                	String[] tempArray = array[1].split("\\^");
                	if (tempArray.length == 1) {
	                    date = array[1].replace("^", "");
	                    int len = date.length();
	                    if (len > 2) {
	                        date = date.substring(len - 2, len);
	                    } else if (len < 2) {
	                    	if (len < 1) {
	                    		date = "01";
	                    	} else {
	                    		// A lone digit above 3 cannot be a day's tens digit, so it is
	                    		// zero-prefixed ("7" gives "07"); otherwise it is taken as the
	                    		// tens digit ("2" gives "20").
	                    		if (date.charAt(0) > '3') {
	                    			date = "0" + date;
		                        } else {
		                        	date = date + "0";
		                        }
	                    	}
	                    }
                	} else if (tempArray.length > 1) {
                		date = tempArray[tempArray.length - 1];
                		date = date.replaceAll("\\D", "");
                		if (date.length() > 2) {
                			date = date.substring(date.length() - 2, date.length());
                		}
                	}
                }
            }
        } else {
            // A short first part with exactly three parts is a short year such as "19.3.5"; it is
            // expanded later and month and day follow the same rules as above.
            if (array.length == 3) {
                year = array[0];
                if (array[1].length() < 2) {
                	if (array[1].length() < 1) {
                		month = "01";
                	} else {
	                    if (array[1].equals("0")) {
	                        month = "1" + array[1];
	                    } else {
	                        month = "0" + array[1];
	                    }
                	}
                } else if (array[1].length() == 2) {
                    if (array[1].indexOf('^') == 0) {
                        if (array[1].endsWith("0")) {
                            month = array[1].replace("^", "1");
                        } else {
                            month = array[1].replace("^", "0");
                        }
                    } else {
                        month = array[1].replace("^", "0");
                    }
                } else {
                    month = array[1].replaceAll("\\D", "");
                    if (month.length() > 2) {
                        month = month.substring(0, 2);
                    }
                }
                if (array[2].length() < 2) {
                    if (array[2].equals("0")) {
                        date = "1" + array[2];
                    } else {
                        date = "0" + array[2];
                    }
                } else if (array[2].length() == 2) {
                    if (array[2].indexOf('^') == 0) {
                        if (array[2].endsWith("0")) {
                            date = array[2].replace("^", "1");
                        } else {
                            date = array[2].replace("^", "0");
                        }
                    } else {
                        if (array[2].startsWith("0")) {
                            date = array[2].replace("^", "1");
                        } else {
                            date = array[2].replace("^", "0");
                        }
                    }
                } else {
                    date = array[2].replaceAll("\\D", "");
                    if (date.length() > 2) {
                        date = date.substring(0, 2);
                    }
                }
            } else {
                // Otherwise the first part is treated as noise and dropped, so
                // {"1","2019","3","5"} is retried as {"2019","3","5"}. A single short part leaves
                // every field empty and the result is "".
                if (array.length > 1) {
                    String[] splitedString = new String[array.length - 1];
                    for (int i = 0; i < (array.length - 1); i++) {
                        splitedString[i] = array[i + 1];
                    }

                    return postProcForDate(type, splitedString);
                }
            }
        }

        year = year.replaceAll("\\D", "");
        // A lone eight-digit run such as "20190315" supplies the missing month and day from its
        // positions 4 to 6 and 6 to 8.
        if (year.length() == 8) {
            if (month.length() == 0) {
                month = year.substring(4, 6);
            }
            if (date.length() == 0) {
                date = year.substring(6, 8);
            }
        }
        // Years are normalized to four digits. Three digits get a 1 prefix when they start with 9
        // ("987" gives "1987") and a 2 otherwise ("019" gives "2019"). Two digits give "95" to
        // "1995" and "19" to "2019". One digit is appended to the current year's first three
        // digits and capped at the current year.
        if (year.length() > 4) {
        	year = year.substring(0, 4);
        } else if (year.length() < 4) {
        	String currentYear = "";
        	int intYear = Calendar.getInstance().get(Calendar.YEAR);
    		currentYear = intYear + "";
        	
            if (year.length() == 3) {
            	if (year.startsWith("9")) {
            		year = "1" + year;
            	} else {
            		year = "2" + year;
            	}
            } else if (year.length() == 2) {
            	if (year.startsWith("9")) {
            		year = "19" + year;
            	} else {
            		year = "20" + year;
            	}
            } else if (year.length() == 1) {
            	year = currentYear.substring(0, 3) + year;
            	if (Integer.parseInt(year) > intYear) {
            		year = intYear + "";
            	}
            }
        }
        // For cards other than TYPE_IDCARD, a year outside the last ten years has its leading
        // digits replaced by the current year's, one more each pass (1, 2, then 3 digits),
        // stopping once it falls inside the window. The last pass takes the first three digits
        // from the year ten years back. For example, 1019 becomes 2019 when the current year
        // starts with 2.
        if (year.length() == 4 && type != TYPE_IDCARD) {
        	int intYear = Calendar.getInstance().get(Calendar.YEAR);
        	int[] check = {3, 2, 1, 0};
        	for (int loop = 0; loop < check.length; loop++) {
	            if (Integer.parseInt(year) > intYear || Integer.parseInt(year) < (intYear - 10)) {
	            	if (loop == 3) {
	            		loop = loop - 1;
	            		String oldYear = String.valueOf(intYear - 10);
	            		year = oldYear.substring(0, loop + 1) + year.substring(loop + 1, 4);
	            	} else {
	            		year = String.valueOf(intYear).substring(0, loop + 1) + year.substring(loop + 1, 4);
	            	}
	            } else {
	            	break;
	            }
        	}
        }

        month = month.replaceAll("\\D", "");
        // Months above 12 are forced to "10"; a shorter month is left for the final length check
        // to reject.
        if (month.length() == 2) {
            if (Integer.parseInt(month) > 12) {
            	month = "10";
            } 
        }

        date = date.replaceAll("\\D", "");
        if (date.length() == 2) {
            // Days above 31 are clamped to the month's last day: 31 for the long months and 30
            // otherwise, February included. Without a month the day becomes 30.
            if (Integer.parseInt(date) > 31) {
            	if (month.length() > 0) {
            		int intMonth = Integer.parseInt(month);
            		if (intMonth == 1 || intMonth == 3 || intMonth == 5 
            			|| intMonth == 7 || intMonth == 8 || intMonth == 10 
            			|| intMonth == 12) {
            			date = "31";
            		} else {
            			date = "30";
            		}
            	} else {
            		date = "30";
            	}
            }
        }

        String result = year + month + date;
        // Anything other than eight characters, for example a one-digit month, is discarded as "".
        if (result.length() == 8) {
            return result;
        } else {
            result = "";
            return result;
        }
    }

    private String postProcForAptitudeDate(String str) 
    {
        // Keeps the last six characters and prepends "20"; a shorter input keeps all its
        // characters, so "" gives "20".
        StringBuilder sb = new StringBuilder(str);
        if (sb.length() > 6) {
            sb.delete(0, sb.length() - 6);
        }
        sb.insert(0, "20");

        return sb.toString();
    }

    /********************************************************************
     * Native Method 정의
     ******************************************************************** */
    private native int nInitialize(Context context, String rom_file_path);
    private native void nFinalize();
    private native void nRecognize(Bitmap bmp);
    private static native String nGetVersion();
    /**
     * Returns the card code compared with the TYPE_ constants in getResult, getPhotoRect and
     * isValidCard.
     */
    private native int nGetType();
    /**
     * 인식된 결과를 얻습니다.
     * @param calType 연산 방식
     * @param isMasked 마스킹 적용 여부
     * @return 분석된 결과의 문자열 배열
     * */

    private native String[] nGetResult(String calType, boolean isMasked);
    /**
     * Each rectangle array is read as left, top, right, bottom by the getters above.
     */
    private native int[] nGetRRNRect();
    private native int[] nGetOrgRects();
    private native int[] nGetLicenseNumberRect();
    private native int[] nGetPhotoRect(int type, int side, int cardType);
    private native int[] nGetFingerPrintRect(Bitmap bmp);
    private static native boolean nIsValidCard(Bitmap bmp, int type);
    /**
     * These string helpers take the caller's calType; mergeEncrypted bypasses nMergeEncrypted when
     * calType is null.
     */
    private static native 	String	nEncrypt(String inputText, String calType);
    private static native 	String	nDecrypt(String inputText, String calType);
    private static native 	String	nMergeEncrypted(String[] arrayEncryptedText, String calType);
    private static native 	byte[]	nEncryptByteArray(byte[] src, String calType);
    private static native 	byte[] 	nDecryptByteArray(byte[] src, String calType);
    /**
     * Byte-array variants that take no calType, used by encryptInternalKey and decryptInternalKey.
     */
    private static native   byte[]  nEncryptByteArrayInternalKey(byte[] src);
    private static native   byte[]  nDecryptByteArrayInternalKey(byte[] src);
    private static native 	boolean	nIsValidLicense(Context context);




    /** 
	  * 이름,주민번호,주소등의 문자열 암호화
	  * 
	  * @param src  : 암호화할 원본
	  * @param calType : 연산 방식
	  *  
	  * @return 암호화된 문자열
      */
    public static String encrypt(String src, String calType) 
    {
        // Loads the libraries on demand so it can be called before getInstance. If loading fails,
        // the native call throws UnsatisfiedLinkError.
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nEncrypt(src,calType);
    }
    
    /** 암호화된 문자열 복호화
     *
     * @param src  : 암호화된 문자열
     * @param calType : 연산 방식
     *
     * @return 원본 문자열
     */
    public static String decrypt(String src, String calType)
    {
    	if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nDecrypt(src,calType);
    }
    
    /** 영역 분리된 암호화 문자열 병합
     * 
     * @param arrayOfEncryptedText  : 영역 분리된 암호화된 문자열 배열
     * @param calType : 연산 방식
     * 
     * @return 병합된 암호화 문자열
     */
    private static String mergeEncrypted(String[] arrayOfEncryptedText, String calType) {

    	// Same lazy load as the other static helpers, although the null-calType path below makes
    	// no native call.
    	if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }

        String result = null;
        // A null array leaves result null, which the return turns into "".
        if (arrayOfEncryptedText == null) {
            // do nothing
        } else if (calType == null) {
            // concat default
            StringBuilder buffer = new StringBuilder();

            // With no calType the parts are joined as is, for example {"ab","cd"} gives "abcd".
            int size = arrayOfEncryptedText.length;
            for (int i = 0; i < size; ++i) {
                buffer.append(arrayOfEncryptedText[i]);
            }

            result = buffer.toString();
        } else {
            result = nMergeEncrypted(arrayOfEncryptedText, calType);
        }

        // Callers store this directly into the result list, so null is never returned.
        return result == null ? "" : result;
    }
    
    /** 
	  * 이미지등의 파일 암호화
	  * 
	  * @param src  : 암호화할 원본
	  * @param calType : 연산 방식
	  *  
	  * @return 암호화된 파일
	  */
    public static byte[] encrypt(byte[] src,String calType)
    {
        // Byte-array counterpart of the string encrypt, also keyed by calType.
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nEncryptByteArray(src,calType);
    }
    
    /** 암호화된 파일을 원본파일로 복호화
     *
     * @param src  : 암호화된 파일
     * @param calType : 연산 방식
     *
     * @return 복호화된 파일
     */
    public static byte[] decrypt(byte[] src,String calType)
    {
		if (mIsLibraryLoadSuccess == false) {
        	loadLibrary();
    	}
        return nDecryptByteArray(src,calType);
    }

    /**
     * 파일 암호화 (내부키 기반)
     *
     * @param src  : 암호화할 원본
     * @return 암호화된 파일
     */
    public static byte[] encryptInternalKey(byte[] src) {
        // Internal-key variant: the native side chooses the key, so no calType is passed.
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nEncryptByteArrayInternalKey(src);
    }

    /**
     * 파일 복호화 (내부키 기반)
     *
     * @param src  : 암호화된 파일
     * @return 복호화된 파일
     */
    public static byte[] decryptInternalKey(byte[] src) throws CryptoException {
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nDecryptByteArrayInternalKey(src);
    }

    /**
     * Static license check that loads the libraries first; initialize calls the native check
     * directly.
     */
    public static boolean isValidLicense(Context context)
    {
        if (mIsLibraryLoadSuccess == false) {
            loadLibrary();
        }
        return nIsValidLicense(context);
    }
    
    public static boolean loadLibrary(String libPath)
    {
        // Once loaded by either loader, later calls return at once without loading again.
        if (mIsLibraryLoadSuccess) {
            return true;
        }
        try {
        	// libPath is a directory; the file name becomes lib<name>.so, loaded with System.load,
        	// which needs an absolute path.
        	System.load(libPath + "/lib" + LIBRARY_NAME_GNUSTL_SHARED  + ".so");
            System.load(libPath + "/lib" + LIBRARY_NAME_SELVY_IDCARD_RECOGNIZER  + ".so");
            mIsLibraryLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            // The flag is reset, but a library loaded before the failure stays loaded in the
            // process.
            mIsLibraryLoadSuccess = false;
            return false;		
        } catch (Exception e) {
            e.printStackTrace();
            mIsLibraryLoadSuccess = false;
            return false;		
        }
        return true;
    }

    /**
     * Same loading through System.loadLibrary, which resolves names on the app's native library
     * path. Failures are only printed and leave the flag false, so later static calls retry.
     */
    private static void loadLibrary() 
    {
        if (mIsLibraryLoadSuccess) {
            return;
        }
        try {
            System.loadLibrary(LIBRARY_NAME_GNUSTL_SHARED);
            System.loadLibrary(LIBRARY_NAME_SELVY_IDCARD_RECOGNIZER);
            mIsLibraryLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            mIsLibraryLoadSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            mIsLibraryLoadSuccess = false;
        }
    }
}
