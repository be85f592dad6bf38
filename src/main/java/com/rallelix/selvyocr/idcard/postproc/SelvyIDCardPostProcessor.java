/*
 * A process-wide singleton wraps a native library that is loaded when the class is first used.
 * initialize, getVersion and finalize forward straight to native code, and postProcessOrg rewrites
 * a recognized organization string using its character rectangles.
 */
package com.rallelix.selvyocr.idcard.postproc;

import android.graphics.Rect;

import java.util.ArrayList;

public class SelvyIDCardPostProcessor {
	private static SelvyIDCardPostProcessor selvyIDCardPostProcessor = null;
	private Object mPostProcessing = null;
	
	public static final int MODE_ORG_IDCARD = 0;
	public static final int MODE_ORG_DRIVER_LICENSE = 1;
	public static final int MODE_ORG_OVERSEAS = 4;
			
	private SelvyIDCardPostProcessor() {
		mPostProcessing = new Object();
	}
	
	public static synchronized SelvyIDCardPostProcessor getInstance() {
		if (selvyIDCardPostProcessor == null) {
			selvyIDCardPostProcessor = new SelvyIDCardPostProcessor();
		}
		
		return selvyIDCardPostProcessor;
	}
	
	public int initialize() {
		return nInitialize();
	}
	
	public String postProcessOrg(int mode, String org, ArrayList<Rect> orgRects) {
		String result = org;
		
		// A null rectangle list returns org unchanged without any native work.
		if (orgRects == null) {
			return result;
		}
		
		// Serializes native post-processing across threads that share the singleton.
		synchronized (mPostProcessing) {	
			char[] charOrg = org.toCharArray();
			// Each Rect becomes four ints: left, top, width and height, e.g. Rect(10, 20, 40, 30)
			// gives 10, 20, 30, 10.
			int[] iRects = new int[orgRects.size() * 4];
			
			for (int i = 0; i < orgRects.size(); i++) {
				Rect rect = orgRects.get(i);
				iRects[i * 4 + 0] = rect.left;
				iRects[i * 4 + 1] = rect.top;
				iRects[i * 4 + 2] = rect.right - rect.left;
				iRects[i * 4 + 3] = rect.bottom - rect.top;
			}
			
			result = nPostProcessOrg(mode, charOrg, iRects);
		}
		
		return result;
	}
	
    public String getVersion() {
        return nGetVersion();
    }
	
	static {
		System.loadLibrary("SelvyIDCardPostProcessor");
	}

	@Override
	public void finalize() {
		nFinalize();
	}

	private native int nInitialize();
	private native String nPostProcessOrg(int mode, char[] org, int[] orgRects);
	private native String nGetVersion();
	private native void nFinalize();
	
}
