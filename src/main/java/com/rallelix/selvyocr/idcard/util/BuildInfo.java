/*
 * Builds one version line from the SDK constant and the versions reported by the recognizer,
 * image-processing and post-processor classes. Asking the post-processor for its version creates
 * its singleton and loads its native library if that has not happened yet.
 */
package com.rallelix.selvyocr.idcard.util;

import com.rallelix.selvyimageprocessing.SelvyImageProcessing;
import com.rallelix.selvyocr.idcard.postproc.SelvyIDCardPostProcessor;
import com.rallelix.selvyocr.idcard.recognizer.SelvyIDCardRecognizer;

public class BuildInfo {

	final static boolean ENABLE_LOG = false;
	private static final String SDK_VERSION = "v8.0.1.7315";
	
	public static String getVersion(){
		return "Selvy OCR For IDCard " + SDK_VERSION + " (SelvyIDCardRecognizer " + SelvyIDCardRecognizer.getVersion() + " / SelvyImageProcessing " + SelvyImageProcessing.getVersion() + " / SelvyIDCardPostProcessor " + SelvyIDCardPostProcessor.getInstance().getVersion() + ")";
	}
}
