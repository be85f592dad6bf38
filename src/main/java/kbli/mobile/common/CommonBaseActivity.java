/*
 * Adds server-dependent red status and title labels over the Cordova root layout, alert dialogs
 * for errors and server choice, and helpers for storage paths, network and battery checks, and
 * null-tolerant parsing. onCreate must run first: it sets context and activity, configures
 * ServerConfig and fills both labels, which addOverlayLabels later attaches to rootLayout when its
 * two conditions hold. getStoragePath picks external or internal storage from the customer app
 * name and the server type stored in preferences, falling back to ServerConfig.serverMode;
 * onCreate and readSavedValue both build on it. Back presses go to a BackPressExitHelper once
 * addOverlayLabels has created one.
 */
package kbli.mobile.common;

import app.cert.handler.ServerConfig;
import app.cert.handler.LogLongClickListener;
import app.cert.handler.BackPressExitHelper;
import app.cert.handler.ActivityFinishListener;
import app.cert.handler.LongClickListener;
import app.cert.handler.HideOnTouchListener;
import app.cert.handler.PrefsHelper;
import app.cert.handler.PermissionChecker;
import app.cert.handler.ActivityHook;
import app.cert.handler.ServerChoiceListener;
import app.cert.handler.HideViewClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import kbli.mobile.common.plugin.pki.ChageINIPluginData;
import kbli.mobile.common.plugin.pki.HTTPClients;

import kr.co.ralreMex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends KBLCordovaActivity implements ActivityHook {
	public Activity activity;
	public Context context;
	public PermissionChecker permissionChecker;
	/**
	 * Stays null until addOverlayLabels runs; while null, onBackPressed keeps the default
	 * behaviour.
	 */
	private BackPressExitHelper activityHelper;
	
	private static final int NOTIFICATION_ID = 12345;
	private static final int NOTIFICATION_ID_2 = 123456;
	public TextView statusLabel;
	public TextView titleLabel;
	public ProgressDialog progressDialog;
	public Date lastUpdateDate = null;
	public String versionText = null;
    public String buildText = null;
    /**
     * Set in onCreate when the storage directory is missing; getStartMessage adds its prefix only
     * when this is true.
     */
    public boolean firstRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields must be set before the PrefsHelper and getStoragePath calls below, since
		// getStoragePath reads context and activity.
		context = this;
		activity = this;

		// Runs before ServerConfig.serverMode is read as the fallback server type further down.
		ServerConfig.configure(this);

		
		progressDialog = new ProgressDialog(this);

		String title = getAppTitle(); 
		setTitle(title);

		Bundle extras = getIntent().getExtras();
		// A true boolean extra under the decoded key sends the task to the background at once; a
		// missing extra counts as false.
		if (extras != null && extras.getBoolean(HTTPClients.decodeString(""), false)) { 
			moveTaskToBack(true);

		}


		// A missing directory, or a path that is a plain file, marks this launch as a first run.
		File dir = new File(getStoragePath(ChageINIPluginData.decodeString(""))); 
		if (!dir.isDirectory()) {
			firstRun = true;
		}

		
		statusLabel = new TextView(this);
		titleLabel = new TextView(this);
		SimpleDateFormat sdf = new SimpleDateFormat(HTTPClients.decodeString(""));
		String date = sdf.format(lastUpdateDate);
		statusLabel.setText(ChageINIPluginData.decodeString("") + date + HTTPClients.decodeString("") + buildText); 
		statusLabel.setTextColor(Color.RED); 
		statusLabel.setTextSize(12);

		// set Title label
		String serverType = PrefsHelper.getPrefValue(context, ChageINIPluginData.decodeString("")); 
		// An empty preference falls back to the configured server mode; the resulting server type
		// selects one of three title texts, and any other value gets a default text.
		if (serverType.equals("")) { 
			serverType = ServerConfig.serverMode;
		}
		if (serverType.equals(HTTPClients.decodeString(""))) {
			titleLabel.setText(ChageINIPluginData.decodeString(""));
		} else if (serverType.equals(HTTPClients.decodeString(""))) { 
			titleLabel.setText(ChageINIPluginData.decodeString("")); 
		} else if (serverType.equals(HTTPClients.decodeString(""))) { 
			titleLabel.setText(ChageINIPluginData.decodeString("")); 
		} else {
			titleLabel.setText(HTTPClients.decodeString("")); 
		}
		titleLabel.setTextColor(Color.RED); 
		titleLabel.setTextSize(12);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		finish();
	}

	
	@Override
	public void addOverlayLabels() {
		// Created here rather than in onCreate, so back presses use the default handling until
		// overlay labels are set up.
		activityHelper = new BackPressExitHelper(this);
		
		// Labels are attached only when isBatteryOptimizationIgnored returns true and the customer
		// app name contains the decoded marker; the title sits at the left edge, the status at the
		// right, brought in front of other children.
		if (isBatteryOptimizationIgnored() && getString(R.string.app_name_customer).contains(ChageINIPluginData.decodeString(""))) { 
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rootLayout.addView(titleLabel, params);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rootLayout.addView(statusLabel, params2);
			statusLabel.bringToFront();

			// The status label reacts to touch and the title to click, and each gets its own
			// long-press handler; every listener receives this activity.
			statusLabel.setOnTouchListener(new HideOnTouchListener(this));
			statusLabel.setOnLongClickListener(new LongClickListener(this));

			titleLabel.setOnClickListener(new HideViewClickListener(this));
			titleLabel.setOnLongClickListener(new LogLongClickListener(this));

		}

	}

	public void showChoiceDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(ChageINIPluginData.decodeString("")); 
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		
		adapter.add(HTTPClients.decodeString("")); 
		adapter.add(ChageINIPluginData.decodeString("")); 
		adapter.add(HTTPClients.decodeString("")); 
		adapter.add(ChageINIPluginData.decodeString("")); 
		// ServerChoiceListener receives both this activity and the adapter holding the four
		// entries added above.
		builder.setAdapter(adapter, new ServerChoiceListener(this, adapter));
		
		
		builder.show();
	}
	
	@Override
	public String getAppTitle() { 
	
        String title = ChageINIPluginData.decodeString(""); 
		return title;
	}


	@Override
	public boolean isBatteryOptimizationIgnored() {
		// Makes no PowerManager call; the result is true only when the decoded value equals the
		// empty string. isIgnoringBatteryOptimizations below performs the system query.
		return "".equals(HTTPClients.decodeString(""));
	}



	public boolean isNetworkAvailable() {
		// True for a network that is connected or still connecting; no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(ChageINIPluginData.decodeString("")); 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}



	public boolean isIgnoringBatteryOptimizations() { 
		PowerManager pwrm = (PowerManager) getSystemService(HTTPClients.decodeString("")); 
		String name = getPackageName();
		boolean isWhiteListing = false;
		// The query only exists from Android M (API 23), so older devices report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isWhiteListing = pwrm.isIgnoringBatteryOptimizations(name);
		}
		return isWhiteListing;
	}

	public void showErrorDialog(final String msg) {
        // The progress dialog is cancelled first so it does not stay under the error; the dialog
        // is not cancelable, so its negative button, handled by ActivityFinishListener, is the
        // only way to close it, and nothing is shown once the activity is finishing.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(this.context);
        builder2.setMessage((CharSequence)msg);
		builder2.setNegativeButton((CharSequence)HTTPClients.decodeString(""), (DialogInterface.OnClickListener)new ActivityFinishListener(this));
        builder2.setCancelable(false);
        if (!this.isFinishing()) {
            builder2.show();
        }
	}

	
	/**
	 * Same steps as showErrorDialog, except that the caller supplies the button listener.
	 */
	public void showDialogWithListener(final String msg, final DialogInterface.OnClickListener listener) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
		builder2.setMessage(msg);
		builder2.setNegativeButton(ChageINIPluginData.decodeString(""), listener);
		builder2.setCancelable(false);
		if (!this.isFinishing()) {
			builder2.show();
		}
	}

	/**
	 * Returns -1 when the file is absent, unreadable or empty, and otherwise the trimmed contents
	 * parsed as an int, whitespace-only text giving 0. For example, a file holding " 42\n" yields
	 * 42; non-numeric text throws NumberFormatException, because parsing happens outside the try.
	 */
	public int readSavedValue() {
		File dir = new File(getStoragePath(ChageINIPluginData.decodeString("")) + File.separator); 
		File file = new File(dir, HTTPClients.decodeString("")); 
		FileReader reader = null;
		String text = "";
		try {
			reader = new FileReader(file);
			char[] chars = new char[512];
			int numRead = 0;
			// Reads in blocks of 512 chars; only the first numRead chars are appended, since the
			// rest of the buffer may still hold chars from an earlier read.
			while ((numRead = reader.read(chars)) != -1) {
				for (int i = 0; i < numRead; i++) {
					text += chars[i];
				}
			}
		} catch (Exception e) {
		}
		if (text.equals("")) {
			return -1;
		} else {

			return parseIntOrZero(text.trim());
		}

	}

	public String getStoragePath(String path) {

		// Same fallback as in onCreate: an empty preference means ServerConfig.serverMode.
		String serverType = PrefsHelper.getPrefValue(context, HTTPClients.decodeString("")); 
		if (serverType.isEmpty())
			serverType = ServerConfig.serverMode;

		String storagePath;

		// Customer builds use app-specific external storage split by server type, e.g. <external
		// files>/<serverType>/<path>; other builds use the internal files directory with no
		// server-type level. A null path returns the base directory itself.
		if (activity.getString(R.string.app_name_customer).contains(ChageINIPluginData.decodeString(""))) { 
	
	
			if (path == null) {
				storagePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + serverType;
			} else {
				storagePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + serverType + File.separator + path;
			}
		}  else {

			if (path == null) {
				storagePath = getFilesDir().getAbsolutePath();
			} else {
				storagePath = getFilesDir().getAbsolutePath() + File.separator + path;
			}
		}
		return storagePath;

	}

	public String getStartMessage() {
		String msg = "";
		if (this.firstRun) {
			// Non-empty only on a first run; otherwise the caller gets "".
			msg = HTTPClients.decodeString("") + getString(R.string.start_string);
		}
		return msg;
	}

	/**
	 * Each extra is put under its own key; an intent without extras gives "{}".
	 */
	public String intentToJson(Intent intent) throws JSONException {
		JSONObject json = new JSONObject();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet())
				json.put(key, extras.get(key));
		}

		String data = json.toString();
		return data;
	}

	/**
	 * Null or whitespace-only input gives 0; other input reaches Integer.parseInt untrimmed, so "
	 * 7 " throws NumberFormatException.
	 */
	public int parseIntOrZero(String number) {
		if (isBlankString(number)) {
			return 0;
		} else {
			return Integer.parseInt(number);
		}
	}

	/**
	 * Same rule as parseIntOrZero, applied to the object's toString() result.
	 */
	public int toIntOrZero(Object n) {
		if (isBlankObject(n)) {
			return 0;
		} else {
			return Integer.parseInt(n.toString());
		}
	}

	public String trimOrEmpty(String text) {
		if (isBlankString(text)) {
			return "";
		} else {
			return text.trim();
		}
	}

	public String toTrimmedString(Object o) {
		if (isBlankObject(o)) {
			return "";
		} else {
			return o.toString().trim();
		}
	}

	/**
	 * Null, "" and whitespace-only strings all count as blank.
	 */
	public boolean isBlankString(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Judges blankness by toString(), so any object whose text is whitespace counts as blank.
	 */
	public boolean isBlankObject(Object obj) {
		if (obj == null || obj.toString().trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		// With checking enabled, the secure flag is cleared while the activity is in front and set
		// again on pause, which keeps the window content out of the recent-apps thumbnail.
		if (ServerConfig.checkEnabled) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		if (ServerConfig.checkEnabled) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		super.onPause();

	}

	@Override
	public void onBackPressed() {
		if (activityHelper != null) {
			activityHelper.handleBackPress();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the argument plus one; Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	public int next(int i) {
		i = i + 1;
		return i;
	}

}
