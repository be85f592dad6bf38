/*
 * Extends CordovaActivity with a RelativeLayout root holding a full-size content layout and a
 * hidden overlay layout, and chooses immersive, fullscreen or forced non-fullscreen window mode
 * from Cordova preferences. onCreate builds the layouts and the Cordova interface, restoring saved
 * state when present; subclasses such as CommonBaseActivity then add views to rootLayout.
 * Page-load errors either switch to a configured offline URL or show an error dialog, and
 * onMessage routes an error message into the same handling or shuts the app down. Both onDestroy
 * and the shutdown message cancel notifications 12345 and 123456.
 */
package kbli.mobile.common;

import app.cert.handler.ErrorDialogTask;
import app.cert.handler.PrefsHelper;
import app.cert.handler.ShowWebPageTask;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kbli.mobile.common.plugin.Multipart.MySingleton;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class KBLCordovaActivity extends CordovaActivity {
	public RelativeLayout rootLayout;

	public static String TAG = "";
	public LinearLayout contentLayout;
	public LinearLayout overlayLayout;

	public CordovaWebView getWebView() {
		return appView;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.i(TAG, MySingleton.xorString(""));
		LOG.d(TAG, PrefsHelper.decodeString(""));

		// Without the first preference the window is forced out of fullscreen; with it, immersive
		// mode is used unless the second preference is true, in which case plain fullscreen is
		// set.
		boolean islo = preferences.getBoolean(MySingleton.xorString(""), false);
		if (islo) {
			if (!preferences.getBoolean(PrefsHelper.decodeString(""), false)) { 
				immersiveMode = true;
				setImmersiveMode();
			}else {
				super.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			super.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		rootLayout = new RelativeLayout(this);
		contentLayout = new LinearLayout(this);
		overlayLayout = new LinearLayout(this);

		overlayLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The overlay starts hidden; because it is added after contentLayout, it draws on top once
		// made visible.
		overlayLayout.setVisibility(View.GONE);

		rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(overlayLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(rootLayout);

		// The Cordova interface is created after setContentView, and saved state is restored only
		// when the activity is recreated.
		cordovaInterface = makeCordovaInterface();
		if (savedInstanceState != null) {
			cordovaInterface.restoreInstanceState(savedInstanceState);
		}


	}



	/**
	 * Loads the URL straight into the Android WebView behind appView; a call made before appView
	 * exists is ignored.
	 */
	public void loadUrl2(String url){
		if (appView != null){
			WebView wv = (WebView) appView.getView();
			wv.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		try {

			// These IDs equal CommonBaseActivity's notification constants; any exception here,
			// including one from super.onDestroy, is only printed.
			NotificationManager notificationManager = (NotificationManager) getSystemService(PrefsHelper.decodeString(""));
			notificationManager.cancel(12345);
			notificationManager.cancel(123456);

			LOG.d(TAG, MySingleton.xorString(""));
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setImmersiveMode() {
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				// also hide the status bar
				View.SYSTEM_UI_FLAG_FULLSCREEN;

		// set the flags through decor view
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
	}


	@Override
	public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
		String offlineURL = preferences.getString(PrefsHelper.decodeString(""), null);
		// A configured offline URL that differs from the failing one is shown instead, with no
		// dialog; the comparison stops the offline page from reloading itself when it is the page
		// that failed.
		if (offlineURL != null && !failingUrl.equals(offlineURL) && appView != null) {
			// an offline URL exists and is not the current URL
			runOnUiThread(new ShowWebPageTask(this, this, offlineURL));
			return;
		}

		// error -2 does not request the dialog
		runOnUiThread(new ErrorDialogTask(this, this, (errorCode != -2), description, failingUrl));

	}

	@Override
	public Object onMessage(String id, Object data) {
		// Message IDs are matched by decoded value. The error payload must be a JSONObject holding
		// an int and two strings; a missing field only prints a JSONException, while a
		// non-JSONObject payload throws ClassCastException.
		if (PrefsHelper.decodeString("").equals(id)) {
			JSONObject o = (JSONObject) data;
			try {
				onReceivedError(o.getInt(MySingleton.xorString("")),
						o.getString(PrefsHelper.decodeString("")),
						o.getString(MySingleton.xorString("")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(PrefsHelper.decodeString("").equals(id)) {
			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(MySingleton.xorString(""));
				notificationManager.cancel(12345);
				notificationManager.cancel(123456);
			} catch (Exception e) {
			}
			// Shutdown runs in order: cancel notifications, move the task back, finish, then kill
			// the process, so nothing after this point runs.
			moveTaskToBack(true);
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return null;
	}

	public int getStatusBarHeight() {

		int result = 0;

		String identifier = MySingleton.xorString("");

		int resourceId = getResources().getIdentifier(identifier, PrefsHelper.decodeString(""), MySingleton.xorString(""));
		// An identifier that is not found resolves to 0, leaving the height at 0.
		if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);

		return result;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public LinearLayout getContentLayoutView() {
		return this.contentLayout;
	}

	/**
	 * Both static accessors return the same appView field as getWebView.
	 */
	public static CordovaWebView getAppView(KBLCordovaActivity act){
		return act.appView;
	}

	public static CordovaWebView getAppViewOf(KBLCordovaActivity act){
		return act.appView;
	}

}
