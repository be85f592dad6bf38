package com.rallelix.selvyocr.idcard.util;

import android.content.Context;

import com.rallelix.selvyimageprocessing.SelvyImageProcessing;
import com.rallelix.selvyocr.idcard.recognizer.SelvyIDCardRecognizer;

public class LicenseChecker {

    /**
     * IDCard Recognizer License를 확인하고, 사용할 수 없는 상태인 경우를 체크
     * @param context 컨텍스트
     * @return 사용 가능 여부
     */
    public static boolean isValidLicense(Context context){
        // The image processing license is checked only when the recognizer license passes; both
        // must be valid to return true.
        boolean result = SelvyIDCardRecognizer.isValidLicense(context);
        if(result){
            result = SelvyImageProcessing.isValidLicense(context);
        }

        return result;
    }
}
