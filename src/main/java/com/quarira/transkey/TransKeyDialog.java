/*
 * Runs a secure on-screen keypad dialog that never keeps typed characters in plain form: each key
 * becomes a 16-byte block, encrypted by TransKeyCipher and appended to settings.cipherData, while
 * the input strip shows only images or blank text views. The caller runs init(intent) first,
 * because applyIntentSettings is what creates settings and the cipher that onCreate, restoreState
 * and onStart read; showKeypad then sizes the keypad and calls show(). KeypadViewDialog reports
 * presses to onKey, which routes them to deleting, shift, keypad switching, appendKey, completion
 * or cancel. On completion, putResultExtras packs hex ciphertext, HMAC-prefixed and padded forms
 * and the key into an Intent for ITransKeyActionListener.done. A Handler-posted task masks the
 * newest character image after hideDelay seconds.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.logging.DebugLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class TransKeyDialog extends Dialog implements View.OnClickListener,
		IKeypadActionListener {

	/**
	 * Tag for the debug line in onDrawPopup; onKey logs under className instead.
	 */
	private static final String LOG_TAG = "TransKeyCtrl";
	private final String className = getClass().getSimpleName();
	
	/**
	 * Source of resources, system services and the package name used by every getIdentifier
	 * lookup.
	 */
	private Context context;
	Resources resources;
	
	/**
	 * scaledDensity taken in the constructor; applyIntentSettings multiplies the intent margins by
	 * it, and masked text views get 3 times it as their right margin.
	 */
	private float density;

	private FrameLayout keypadContainer;	// 키패드가 부착되어야 하는 컨테이너
	private KeypadViewDialog keypadView;					// 키패드 뷰

	/**
	 * Created on the thread that builds the dialog; only hideTimerTask is posted to it.
	 */
	private Handler handler = new Handler();	// 시간 지연 처리를 위한 핸들러
	/**
	 * Masks the last shown character. Every new key, delete, clear, finish and cancel removes it
	 * first, so at most one masking run is ever pending.
	 */
	private Runnable hideTimerTask = this::refreshDummyView; 

	/**
	 * Holds one child per typed character and, when showCursor is on, a CursorView plus an
	 * invisible spacer image that addCursor adds and removeCursor removes as a pair.
	 */
	private LinearLayout inputLayout;		// 입력되는 글자수만큼 이미지가 추가되어지는 컨테이너
	private HorizontalScrollView inputScroll;	// 입력필드 스크롤 컨테이너
	/**
	 * Only shows the hint; its original text size is read into textSize before a custom hint size
	 * is applied.
	 */
	private EditText inputField;				// 힌트문구가 표시될 입력필드
	ImageButton clearButton = null;			// 전체 삭제용 버튼

	/**
	 * Captured before settings.hintTextSize changes inputField, so typed characters keep the
	 * layout's own size and not the hint size.
	 */
	private float textSize = 0;				// 동적 추가되는 입력영역 글자의 크기

	/**
	 * Built by applyIntentSettings. It holds both the configuration and the live session
	 * (cipherData, inputLength, dummyData), so every method that reads it needs init to have run.
	 */
	private DialogSettings settings = null;

	String title = null;
	String message = null;
	String detail = null;

	ITransKeyCallbackListener callbackListener;
	TransKeyDialogListener dialogListener;	// 다이얼로그의 생성을 알려주는 콜백 리스너
   
    /**
     * Works only after init, because cipher is null until applyIntentSettings creates it; the next
     * init replaces the cipher, and the key set here with it.
     */
    public void setSecureKey(byte[] secureKey) 
    {
    	cipher.setSecureKey(secureKey);
    }
    
	ITransKeyActionListener actionListener;	// 취소, 완료시에 알려지는 콜백 리스너
	ITransKeyActionListenerEx listenerEx;	// 입력, 삭제, 클리어버튼 클릭에 대한 리스너

	// shift 를 위한 변수
	boolean shiftOn;

	/**
	 * Drawable name of the masked placeholder, used for hidden characters, for every key in
	 * inputType 3 and for the invisible spacer after the cursor.
	 */
	static String passwordResName = "transkey_input_password";

	/**
	 * Prefixes for per-character drawable names in rebuildInput: index 0 for lowercase, 1 for
	 * uppercase, 2 for digits and key indexes 10 to 20, 3 for all other keys.
	 */
	static String[] charResPrefixes = { 
		StringCipher.decode(""), 
		StringCipher.decode(""), 
		StringCipher.decode(""),
		StringCipher.decode(""), 
		StringCipher.decode("")
	};

	boolean useClearButton;
	boolean preventCapture; 
	/**
	 * In seconds; addKeyImage and addMaskedChar multiply it by 1000 when posting hideTimerTask.
	 * The default is 2, and mTK_Hide_Timer_Delay can override it.
	 */
	int hideDelay;
	boolean reArrangeKeypad;

	/**
	 * Set by showKeypad; onCreate picks its alternative root layout for value 4, and onStart
	 * builds the first keypad from it.
	 */
	int keypadType;
	int counter = 0;
	int keypadMargin = 0;
	Toast toast = null;

	protected static String dummyString = "";

	/**
	 * Pixel width handed to every KeypadViewDialog. The auto branch of the three-argument
	 * showKeypad fills it only while it is still 0, so the first width it computes stays for later
	 * shows.
	 */
	private int keypadWidth = 0;

	private View cancelNaviButton;
	private View completeNaviButton;
	private boolean cancelNaviEnabled;
	private boolean completeNaviEnabled;

	private final String initialText = "";

	/**
	 * Defaults for mTK_Dialog_Keypad_Width: 300 when the intent's keypad type is 4, 600 otherwise.
	 */
	private final int defaultKeypadWidth = 600;
	private final int smallKeypadWidth = 300;

	private int dialogKeypadWidth;

	private TransKeyCipher cipher;

	/**
	 * When true, bytes 2 to 15 of each block are random, so pressing the same key twice gives
	 * different ciphertext; when false those bytes stay zero.
	 */
	boolean sameKeyEncrypt = true;

	/**
	 * Optional raw key from the intent; with crypt type 1 it is turned into the secure key by
	 * generateKey.
	 */
	byte[] rawKey = null;
  
	// RSA 공개키 암호화시 사용
	private String rsaPublicKey = "";
  
	/**
	 * soundId stays 0 when the sound resource is not found, and playKeySound then plays nothing.
	 */
	private SoundPool soundPool;
	private int soundId;
	
	/**
	 * Set true just before each dismiss and false again after show(); cancelWithError clears the
	 * session only while it is true.
	 */
	private boolean dismissing = false;	// 닫는 중이다!

    
    /**
     * Runs on the first show(). It picks the root layout, binds the views, resets the session,
     * makes sure a secure key exists, wires the previous and next buttons, swaps their backgrounds
     * for the language, and last hands the dialog to dialogListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// 타이틀바 제거
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		// requestWindowFeature above has to stay before setContentView, because Android rejects
		// window features requested after content is added.
		int rootLayoutId = 0;
		rootLayoutId = (keypadType == 4 ? resources.getIdentifier(
				StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()) : resources.getIdentifier(
				StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()));
		setContentView(rootLayoutId);

		int rootLinearId = 0;
		// 루트가 되는 리니어 레이아웃의 배경
		rootLinearId = resources.getIdentifier(
		StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
		View ll = findViewById(resources.getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), context.getPackageName()));
		ll.setBackgroundResource(rootLinearId);
		
		// initViews has to come first: restoreState reads inputField and inputLayout, which it
		// looks up.
		initViews();
		restoreState();
		
		// 랜덤 값을 생성
		byte[] secureKey = cipher.getSecureKey();
		// A key is generated only when none is set yet, so a key from the intent or from
		// setSecureKey is kept.
		if(secureKey==null || secureKey.length==0) cipher.generateSecureKey();

		// 이전 버튼 ID 지정
		cancelNaviButton = findViewById(resources.getIdentifier(
		StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()));
		// Both navigation buttons are optional in the layout. A disabled one is made INVISIBLE, so
		// it still takes its space, while the enabled flags come from setCancelNaviBtnEnable and
		// setCompleteNaviBtnEnable called before the first show.
		if (cancelNaviButton != null) {
			cancelNaviButton.setEnabled(cancelNaviEnabled);
		
			if (!cancelNaviEnabled) {
				cancelNaviButton.setVisibility(View.INVISIBLE);
			} else {
				cancelNaviButton.setVisibility(View.VISIBLE);
			}
		
			cancelNaviButton.setOnClickListener(cancelNaviListener);
		}
		
		// 다음 버튼 ID 지정
		completeNaviButton = findViewById(resources.getIdentifier(
		StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()));
		if (completeNaviButton != null) {
			completeNaviButton.setEnabled(completeNaviEnabled);
			if (!completeNaviEnabled) {
				completeNaviButton.setVisibility(View.INVISIBLE);
			} else {
				completeNaviButton.setVisibility(View.VISIBLE);
			}
			completeNaviButton.setOnClickListener(completeNaviListener);
		}
    
		// 이전버튼과 다음 버튼 모두 Enable 되지 않았을 경우에는 View 를 전체적으로 안보이게 처리한다.
		if (!completeNaviEnabled && !cancelNaviEnabled) {
			// Hiding the whole bar with GONE removes its space only when neither button is
			// enabled.
			RelativeLayout rl = (RelativeLayout) findViewById(resources.getIdentifier(
			StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()));
			if (rl != null) {
				rl.setVisibility(View.GONE);
			}
		}
		
		// 다국어 처리
		switch (settings.language) {
			// Language values 1 to 7 swap both button backgrounds for matching drawables; 0 and
			// any other value keep the ones from the layout.
			case 1 :
				if (completeNaviButton != null) {
					int resDone = resources.getIdentifier(
					StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					completeNaviButton.setBackgroundResource(resDone);
				}
		
				if (cancelNaviButton != null) {
					int resPrev = resources.getIdentifier(
										StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					cancelNaviButton.setBackgroundResource(resPrev);
				}
				break;
			case 2 :
				if (completeNaviButton != null) {
					int resDone = resources.getIdentifier(
					StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					completeNaviButton.setBackgroundResource(resDone);
				}
		
				if (cancelNaviButton != null) {
					int resPrev = resources.getIdentifier(
										StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					cancelNaviButton.setBackgroundResource(resPrev);
				}
				break;
			case 3 :
				if (completeNaviButton != null) {
					int resDone = resources.getIdentifier(
					StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					completeNaviButton.setBackgroundResource(resDone);
				}
		
				if (cancelNaviButton != null) {
					int resPrev = resources.getIdentifier(
										StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
					cancelNaviButton.setBackgroundResource(resPrev);
				}
				break;
        case 4 :
        	if (completeNaviButton != null) { 
        		int resDone = resources.getIdentifier(
        		StringCipher.decode(""), StringCipher.decode(""), context.getPackageName()); 
        		completeNaviButton.setBackgroundResource(resDone);
        	} 
        	if (cancelNaviButton != null) { 
        		int resPrev = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName()); 
        		cancelNaviButton.setBackgroundResource(resPrev); 
        	}
        	break;
        case 5 :
        	if (completeNaviButton != null) { 
        		int resDone = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName()); 
        		completeNaviButton.setBackgroundResource(resDone);
        	} 
        	if (cancelNaviButton != null) {
        		int resPrev = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName());
        		cancelNaviButton.setBackgroundResource(resPrev); 
        	}
        	break;
        case 6 :
        	if (completeNaviButton != null) {
        		int resDone = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName());
        		completeNaviButton.setBackgroundResource(resDone);
        	} 
        	if (cancelNaviButton != null) {
        		int resPrev = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName()); 
        		cancelNaviButton.setBackgroundResource(resPrev); 
        	}
        	break;
        case 7 :
        	if (completeNaviButton != null) {
        		int resDone = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName());
        		completeNaviButton.setBackgroundResource(resDone);
        	} 
        	if (cancelNaviButton != null) {
        		int resPrev = resources.getIdentifier(
        		StringCipher.decode(""),StringCipher.decode(""), context.getPackageName()); 
        		cancelNaviButton.setBackgroundResource(resPrev); 
        	}
        	break;
			default :
				break;
		}
		
		// The view found under this id goes to onDialogCreated with the dialog, after all views
		// are bound and the session is reset.
		int bgdrawableId = resources.getIdentifier(
		StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
		
		if (dialogListener != null) {
			dialogListener.onDialogCreated(TransKeyDialog.this,
					findViewById(bgdrawableId));
		}
		
    }

    /**
     * Before the first show only the flag is stored, for onCreate to read; after that only
     * setEnabled changes, and the button's visibility stays as onCreate left it.
     */
    public void setCompleteNaviBtnEnable(boolean enabled) {
  		this.completeNaviEnabled = enabled;
			if (completeNaviButton != null) {
				completeNaviButton.setEnabled(enabled);
			}
	}

   	/**
   	 * Same as setCompleteNaviBtnEnable, for the previous button.
   	 */
   	public void setCancelNaviBtnEnable(boolean enabled) {
			this.cancelNaviEnabled = enabled;
			if (cancelNaviButton != null) {
					cancelNaviButton.setEnabled(enabled);
			}
	}

	/**
	 * The previous button follows the cancel path, so actionListener.cancel is called and the
	 * session is cleared.
	 */
	private View.OnClickListener cancelNaviListener = v -> finishTransKey(false);

	/**
	 * Completing below minLength only shows the alert and keeps the dialog open; for example
	 * minLength 6 with 4 keys typed stops here, while minLength 0 never blocks.
	 */
	private View.OnClickListener completeNaviListener = v -> {
		if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
			showMaxLengthAlert();
			return;
		}
		finishTransKey(true);
	};

	/**
	 * Has to run before the dialog is shown. It rebuilds settings and the cipher, so calling it
	 * again starts a new session with a new key setup.
	 */
	public void init(Intent intent) {
		applyIntentSettings(intent);
		
		// FLAG_SECURE makes Android block screenshots and screen recording of this window; it is
		// set only for API level 14 and up.
		if (preventCapture) {
			if (Build.VERSION.SDK_INT >= 14) {
				final Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}

	/**
	 * 키패드를 지정한 너비로 보여줍니다.
	 * 
	 * @param keypadType	키패드 타입
	 * @param width			키패드 너비
	 * @param unit			너비 단위 (1: dp, 0: px, 그 외: 화면 너비 기준 자동 계산)
	 */
	public void showKeypad(int keypadType, float width, int unit) {
		// Ensures a key exists even when init provided none. unit 1 converts width from dp, 0
		// takes it as pixels, and any other value auto-sizes to 90% of the screen width in dp,
		// capped at 600 dp (300 for keypad type 4): a 400 dp screen gives 360 dp, an 800 dp screen
		// gives 720, capped to 600.
		byte[] secureKey = cipher.getSecureKey();
		if(secureKey==null || secureKey.length==0) cipher.generateSecureKey();

		Display display = ((WindowManager) context.getSystemService(StringCipher.decode(""))).getDefaultDisplay();
		this.keypadType = keypadType;

		if (unit == 1) {
			keypadWidth = (int) Utils.convertDpToPixel(width, context);
		} else if (unit == 0) {
			keypadWidth = (int) width;
		} else {
			int maxWidth = 600;
			if (keypadType == 4) {
				maxWidth = 300;
			}
			// Auto size is computed once; later calls with an auto unit reuse the first result
			// even after rotation.
			if (keypadWidth == 0) {
				float widthDp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
				float limit = maxWidth;
				keypadWidth = (int) Utils.convertDpToPixel(widthDp > limit ? limit : widthDp, context);
			}
		}

		// show() runs onCreate only the first time and onStart every time, so keypadType and
		// keypadWidth have to be set before it.
		show();
		dismissing = false;
	}

	/**
	 * 키패드를 지정한 너비(px)로 보여줍니다. 너비가 0이면 화면 너비를 기준으로 계산합니다.
	 */
	public void showKeypad(int keypadType, int width) {
		// Unlike the three-argument form, width 0 recomputes the auto size on every call: 90% of
		// screen width in dp, capped at 600 dp or 300 dp for keypad type 4.
		byte[] secureKey = cipher.getSecureKey();
		if(secureKey==null || secureKey.length==0) cipher.generateSecureKey();

		Display display = ((WindowManager) context.getSystemService(StringCipher.decode(""))).getDefaultDisplay();
		int maxWidth = 600;
		this.keypadType = keypadType;
		keypadWidth = width;
		if (keypadType == 4) {
			maxWidth = 300;
		}

		// For keypad type 4 in landscape (rotation 1 or 3), the cap shrinks by the screen ratio:
		// at 1920x1080 pixels and 576 dp of usable width, 1080/1920 * 0.64 * 576 is 207.36, cast
		// to 207 dp.
		if (width == 0) {
			int rotation = ((WindowManager) context.getSystemService(StringCipher.decode(""))).getDefaultDisplay().getRotation();
			float widthDp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// 가로 모드의 숫자 키패드는 화면 비율에 맞춰 너비를 줄인다.
			float limit = this.keypadType == 4 && (rotation == 1 || rotation == 3)
					? (int) ((float) metrics.heightPixels / metrics.widthPixels * 0.64 * widthDp) : maxWidth;
			keypadWidth = (int) Utils.convertDpToPixel(widthDp > limit ? limit : widthDp, context);
		}

		show();
		dismissing = false;
	}

	/**
	 * Creates a new TransKeyDialog.
	 * 
	 * @param context		Parent context
	 */
	public TransKeyDialog(Context context) {
		// settings and cipher stay null here; init has to run before the dialog is shown or any
		// session method is called.
		super(context);

		this.shiftOn = false;
		this.useClearButton = true;
		this.preventCapture = false;
		this.hideDelay = 2;
		this.reArrangeKeypad = true;
		this.cancelNaviButton = null;
		this.cancelNaviEnabled = false;
		this.completeNaviButton = null;
		this.completeNaviEnabled = false;
		this.dialogKeypadWidth = 0;

		this.context = context;
		
		this.resources = context.getResources();
		
		density = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Only the clear button is handled, and only when actionListener is set. It cancels the
	 * max-length toast and any pending mask, wipes the session, puts the cursor back and sends
	 * input(2) to listenerEx (0 means a key was added, 1 a delete).
	 */
	@Override
	public void onClick(View v) {
		// 지우기 버튼이 눌렸을 경우에 처리할 부분
		if (actionListener != null && clearButton!=null && v.getId() == clearButton.getId()) {
			
			if (toast != null) {
				toast.cancel();
			}
			
			handler.removeCallbacks(hideTimerTask);
			
			ClearAllData();
			
			resumeCursor();

			updateHint();

			if (listenerEx != null) {
				this.listenerEx.input(2);
			}
		}
	}

	/**
	 * 키패드를 닫습니다.
	 * 
	 * @param success		완료 여부 (true : 결과를 반환, false : 취소 처리)
	 */
	public void finishTransKey(boolean success) {
		// Updating the hint first resets the strip for a later reopen. Success calls done without
		// clearing the session; onStart clears it on the next show. Failure goes through
		// cancelWithError, which clears it because dismissing is already true.
		updateHint();
		
		dismissing = true;
		dismiss();

		if(success) finishWithResult(null);
		else cancelWithError(null);
	}

	/**
	 * 뒤로가기 버튼을 눌렀을 경우 키패드를 닫습니다. 
	 */
	@Override
	public void onBackPressed() {
		// Dialog.onBackPressed cancels the dialog; this then takes the same cancel path as the
		// cancel key.
		super.onBackPressed();
		
		if (settings.showCursor) {
			removeCursor(inputLayout);
		}
		
		dismissing = true;
		dismiss();
		
		cancelWithError(null);
	}

	/**
	 * Cancels the TransKey entry.
	 * This is called when the Cancel button is pressed
	 * or when the user presses the Back button.
	 * 
	 * @param error		Any error message to report to the Activity
	 */
	private void cancelWithError(String error) 
	{
		// Removing the cursor and cancelling the mask task keep a dismissed dialog from being
		// changed later by a pending runnable.
		if (settings.showCursor) {
			removeCursor(inputLayout);
		}
		
		handler.removeCallbacks(hideTimerTask);
		
		// 클리어 버튼을 숨깁니다.
		if (clearButton != null && useClearButton) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		
		// 취소의 처리상의 이벤트
		if (actionListener != null) {
			final Intent result = new Intent();
			
			// Error extras are added only for a non-empty message; every cancel path in this class
			// passes null.
			if (error != null && error.length() > 0) {
				result.putExtra("mTK_error", 0);
				result.putExtra("mTK_errorMessage", error);
			}
			
			// The listener is called before the session is cleared, so it can still read
			// getInputLength or getSecureKey.
			actionListener.cancel(result);
		}
		
		/*
		 * Clear out all data and fields so this Dialog can
		 * be reused for another TransKey entry, if needed.
		 */
		if(dismissing) ClearAllData();
	}
	
	/**
	 * Removes the cursor pair; resumeCursor adds it back.
	 */
	public void pauseCursor() 
	{
		if (settings.showCursor) {
			removeCursor(inputLayout);
		}
	}
	
  	/**
  	 * Deletes the last key or character from the TransKey input field.
  	 */
  	private void deleteLast() 
  	{
  		// Both branches remove the cursor pair first so the last child is the newest character,
  		// drop that child and put the cursor back; text views for inputType 1 and images for the
  		// other types are removed the same way. Cancelling hideTimerTask drops the mask run for
  		// the deleted character, since every earlier one is already masked.
  		int n;

   		if (settings.inputType != 0
				&& settings.inputType != 2
				&& settings.inputType != 3 
				&& settings.inputType != 4) {
   			
   			handler.removeCallbacks(hideTimerTask);
   			
   			if (settings.showCursor) {
				removeCursor(inputLayout);
			}
   			
  			// 마지막 영역의 글자 하나를 삭제합니다.(글자 영역은 이미지 하나의 영역입니다.)
  			n = inputLayout.getChildCount();
  			if (n > 0) {
  				inputLayout.removeViewAt(n - 1);
  				
				if (settings.showCursor) {
					addCursor(inputLayout, context);
				}
  				
  				scrollToEnd();
  			} else {
  				if (n == 0) {
  					if (settings.showCursor) {
						addCursor(inputLayout, context);
					}
  				}
  			}
  		} else {
  			handler.removeCallbacks(hideTimerTask);
  			
  			if (settings.showCursor) {
				removeCursor(inputLayout);
			}
  			
  			// 마지막 영역의 글자 하나를 삭제합니다.(글자 영역은 이미지 하나의 영역입니다.)
  			n = inputLayout.getChildCount();
  			if (n > 0) {
  				inputLayout.removeViewAt(n - 1);
  				
				if (settings.showCursor) {
					addCursor(inputLayout, context);
				}
  				
  				scrollToEnd(); // Scroll text field to end
  			} else {
  				if (n == 0) {
  					if (settings.showCursor) {
						addCursor(inputLayout, context);
					}
  				}
  			}
  		}
  		
  		// dummyData gets one character per key, so its length tells whether any encrypted block
  		// exists. Deleting drops the last 16-byte block: with 3 keys, 48 bytes shrink to the first
  		// 32 and inputLength becomes 2; with 1 key the array becomes null.
  		if(settings.dummyData.length()>0) {
  			try {
  				if(settings.inputLength > 1) {	// 지워지고 난 결과를 고려해야한다.
  					byte[] cdb = new byte[(settings.inputLength - 1)*16];
  					System.arraycopy(settings.cipherData, 0, cdb, 0, (settings.inputLength-1)*16);
  					settings.cipherData  = cdb;
  					settings.inputLength--;
  				} else {
  					settings.cipherData  = null;
  					settings.inputLength = 0;
  				}
  			} catch(Exception e) {
  				this.finishWithResult(e.getMessage());
  				
  		  		DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
  		  		
  				return;
  			}
  			
  			// dummyData is shortened in step with the block count so their lengths stay equal.
  			settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
  		}
  	}

	/**
	 * Called from onCreate after initViews; it wipes the session, reads the layout's text size,
	 * applies the optional hint size in sp and hides the keypad until onStart shows it.
	 */
	private void restoreState() {
			ClearAllData();
			
			textSize = inputField.getTextSize();

			if (settings.hintTextSize > 0) {
					inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
			}

			// With stored keys, inputType 1 gets blank text views and the image modes get
			// rebuildInput.
			if(settings.dummyData.length()>0) {
				if(settings.inputType!=0 
						&& settings.inputType!=2 
						&& settings.inputType!=3
						&& settings.inputType!=4) 
				{
					addDummyTexts();
				} else {
					rebuildInput();
				}
			}

			// 키패드는 기본적으로 숨김 옵션이다.
			if (keypadView!=null) keypadView.setVisibility(View.INVISIBLE);

			if (settings.playSound) {
					loadSound(context);
			}
	}

    /**
     * Scrolls the strip fully right so the newest character stays visible.
     */
    final void scrollToEnd() {
		inputScroll.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * 마지막으로 입력된 글자의 이미지를 비밀번호 이미지로 바꿉니다.
     */
    final void refreshDummyView() 
    {
		// Acts only for image modes 2, 3 and 4; inputType 0 keeps every character image visible
		// and inputType 1 uses blank text views. The newest image is swapped for the password
		// image, with the cursor pair taken out first so the last child really is that image.
		if(settings.inputType==2 
				|| settings.inputType==3 
				|| settings.inputType==4) 
		{
			boolean removed = false;
			if (settings.showCursor) {
				removed = removeCursor(inputLayout);
			}
			
			// In type 4 the new image goes back at index n - 1, which after the removal is the end
			// of the strip, the same place addView uses.
			int n = inputLayout.getChildCount();
			if (n > 0) 
			{
				if (settings.inputType == 4) {
					if (n >= 1) {
						inputLayout.removeViewAt(n - 1);
					}
				} else {
					inputLayout.removeViewAt(n - 1);
				}
				
				int resId = context.getResources().getIdentifier(
				passwordResName, StringCipher.decode(""), context.getPackageName());
				Drawable dr = context.getResources().getDrawable(resId);
				
				KeyImageView keyImg = new KeyImageView(this, context);
				
				// Placeholder size: the drawable shrinks by editCharReduceRate percent and is
				// scaled by the keypad, then cut to 75% of the field height if taller; a 100x120
				// image at rate 40 gives 60x72, and in a 60 px field the ratio 0.75*60/72 = 0.625
				// gives 37x45.
				if (settings.editCharReduceRate > 0) {
					int width = (int) ((dr.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
					int height = (int) ((dr.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
					float inputHeight = inputField.getHeight();
					
					if (height > inputHeight) {
						float ratio = (float) (inputHeight * 0.75 / height);
						width = (int) (width * ratio);
						height = (int) (height * ratio);
					}
					
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							width, height);
					
					keyImg.setLayoutParams(param);
				}
				
		        // On API level 3 or lower, wrap-content params with a 7 px top margin replace the
		        // size set above.
		        if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = 7;
					keyImg.setLayoutParams(lp);
				}
				
				keyImg.setImageDrawable(dr);
				
				if (settings.inputType == 4) {
					if (n >= 1) {
						inputLayout.addView(keyImg, n - 1);
					}
				} else {
					inputLayout.addView(keyImg);
				}
		        
				// The cursor is put back only if this call removed it, so no second cursor pair is
				// added.
				if (settings.showCursor && removed) {
					addCursor(inputLayout, context);
				}
			}
		}
	}

	/**
	 * Scans for the CursorView and removes it with the next child, the invisible spacer addCursor
	 * puts after it; i is increased before that child is read. Returns false when there is no
	 * cursor, as with showCursor off.
	 */
	private boolean removeCursor(LinearLayout layout) {
		int n = layout.getChildCount();

		int i = 0;
		while (i < n) {
			View view = layout.getChildAt(i);

			i++;
			View imgView = layout.getChildAt(i);

			if(view instanceof CursorView) {
				layout.removeView(view);

				if(imgView!=null) {
					layout.removeView(imgView);
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * 가상의 문자를 TransKey 입력결과의 필드로 추가합니다.
	 */
    private void addDummyTexts() 
    {
		// For inputType 1 each stored key gets an empty black KeyTextView, so only the count
		// shows. The size is textSize scaled by editCharReduceRate and the keypad scale: 48 at
		// rate 40 and scale 1 gives 28.8.
		if(settings.dummyData.length()>0) 
		{
			TextView view;
			for (int i = 0; i < settings.dummyData.length(); i++) 
			{
				view = new KeyTextView(this, context);
				
				view.setText("");
				view.setTextColor(0xff000000);

				if (settings.editCharReduceRate > 0) {
					view.setTextSize(textSize * ((100 - settings.editCharReduceRate) / 100.0f) * keypadView.getScaleRate());
				} else {
					view.setTextSize(textSize);
				}

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
				
				param.rightMargin = (int) (3 * density);
				
				view.setLayoutParams(param);

				inputLayout.addView(view);
			}

			if (settings.showCursor) {
				addCursor(inputLayout, context);
			}
		}
	}

  	/**
  	 * 세션 데이터를 이용하여 입력결과의 이미지를 리프레시 시킵니다.
  	 */
  	private void rebuildInput() 
  	{
		// Rebuilds the strip from the encrypted blocks: each block is decrypted to get the keypad
		// type and key index and shown as the matching character image. For inputType 2 and 3 only
		// the last block is decrypted; earlier ones show the password image.
		ImageView keyImg;
		Drawable dr;
   	
		byte[] keyData = new byte[16];
   		if (settings.inputLength > 0) 
   		{
   			for (int i = 0; i < settings.inputLength; i++) 
   			{
                if((settings.inputType!=2 && settings.inputType!=3) || i == settings.inputLength - 1) {
   	   				// 세션 값을 읽어서 처리
   					System.arraycopy(settings.cipherData, i*16, keyData, 0, 16);
   	   				
   					byte[] plainData = cipher.decryptData(keyData, 16);

   					// Subtracting 1 undoes the +1 that appendKey stores, so 0x08 0x04 gives keypad
   					// 7 and key 3.
   					int keypadIndex = plainData[0]-1;
   					int decodeWord = plainData[1]-1;

   					int _cipher_value;

    		  		// Keypad types 4 to 9 map the key index through their code tables; any other
    		  		// type gives 0.
    		  		switch(keypadIndex) {
     		  		case 4 : 
      		  			_cipher_value = TransKeyActivity.keypadType4Codes[decodeWord];
      		  			break;
     		  		case 5 : 
      		  			_cipher_value = TransKeyActivity.keypadType5Codes[decodeWord];
      		  			break;
     		  		case 6 : 
      		  			_cipher_value = TransKeyActivity.keypadType6Codes[decodeWord];
      		  			break;
     		  		case 7 : 
      		  			_cipher_value = TransKeyActivity.keypadType7Codes[decodeWord];
      		  			break;
     		  		case 8 : 
      		  			_cipher_value = TransKeyActivity.keypadType8Codes[decodeWord];
      		  			break;
     		  		case 9 : 
      		  			_cipher_value = TransKeyActivity.keypadType9Codes[decodeWord];
      		  			break;
     		  		default : 
      		  			_cipher_value = 0;
     		  			break;
     		  		}
    		  		
    		  		// Letters use their offset from 'a' or 'A', so 'c' names image 2 after prefix
    		  		// 0; digits use the key index and not the digit value.
    		  		int decodeChar = (char) TransKeyCipher.DEC_WORD(_cipher_value);
    		  		String resName;
    		  		if(Character.isLowerCase((char)decodeChar)) {
    		  			decodeChar -= 97;
    		  			resName = charResPrefixes[0]+decodeChar;
    		  		} else if(Character.isUpperCase((char)decodeChar)) {
    		  			decodeChar -= 65;
    		  			resName = charResPrefixes[1]+decodeChar;
    		  		} else if(Character.isDigit((char)decodeChar)) {
    		  			resName = charResPrefixes[2]+decodeWord;
    		  		} else if(Character.isSpace((char)decodeChar)) {
    		  			resName = StringCipher.decode("");
    		  		} else if(decodeWord>=10 && decodeWord<21) {
    		  			// Key indexes 10 to 20 that are not letters, digits or space reuse the
    		  			// digit prefix; indexes from 21 up drop by 11 for prefix 3, so index 25
    		  			// becomes image 14.
    		  			resName = charResPrefixes[2]+decodeWord;
    		  		} else {
    		  			if(decodeWord>=21) decodeWord -= 11;
    		  			
    		  			resName = charResPrefixes[3]+decodeWord;
    		  		}

    		  		// getIdentifier gives 0 when no drawable has this name, and getDrawable(0)
    		  		// then throws Resources.NotFoundException.
    		  		int resId = context.getResources().getIdentifier(resName, StringCipher.decode(""), context.getPackageName());
    		  		dr = context.getResources().getDrawable(resId);
                } else {
    	   			int resId = context.getResources().getIdentifier(
    	   			passwordResName, StringCipher.decode(""), context.getPackageName());
    		    	dr = context.getResources().getDrawable(resId);
     	   		}

                keyImg = new KeyImageView(this, context);

		        if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = 7;
					keyImg.setLayoutParams(lp);
				}

				if (settings.editCharReduceRate > 0) {					
			        int width = (int) ((dr.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
			        int height = (int) ((dr.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
				    
			        LinearLayout.LayoutParams param
			        	= new LinearLayout.LayoutParams(width, height);

			        keyImg.setLayoutParams(param);
				}

				keyImg.setImageDrawable(dr);
		        
		        inputLayout.addView(keyImg);
			}
   		}
   	}

  	/**
  	 * 선택한 키패드 버튼에 따라 이미지를 표시 합니다.
  	 */
    private void addKeyImage(KeyButton key) {
		// Masking the previous character first means at most the newest image is ever visible. The
		// image name comes from ITranskeyCommon.getLabel with the keypad type and key code.
		refreshDummyView();
		
		int idx = key.keyCode;

		String label = ITranskeyCommon.getLabel(keypadView.keypadType, idx);
		int resId = context.getResources().getIdentifier(label, StringCipher.decode(""), context.getPackageName());
		Drawable dr = context.getResources().getDrawable(resId);

		// inputType 3 never shows the real character, not even for a moment.
		if(settings.inputType==3) {
			resId = context.getResources().getIdentifier(passwordResName, StringCipher.decode(""), context.getPackageName());
			dr = context.getResources().getDrawable(resId);
		}

		if (settings.showCursor) {
			removeCursor(inputLayout);
		}

		KeyImageView keyImg = new KeyImageView(this, context);
		
        if (Build.VERSION.SDK_INT <= 3) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 7;
			keyImg.setLayoutParams(lp);
		}

		if (settings.editCharReduceRate > 0) {
	        int width = (int) ((dr.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
	        int height = (int) ((dr.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
		    float inputHeight = inputField.getHeight();
		    
		    if (height > inputHeight) {
		    	float ratio = (float) (inputHeight * 0.75 / height);
		    	width = (int) (width * ratio);
				height = (int) (height * ratio);
		    }
		    
	        LinearLayout.LayoutParams param
	        	= new LinearLayout.LayoutParams(width, height);

	        keyImg.setLayoutParams(param);
		}

		keyImg.setImageDrawable(dr);
        
        inputLayout.addView(keyImg);
        
		// With keepVisible the new image goes straight to refreshDummyView; otherwise one masking
		// run is scheduled hideDelay seconds later. Type 4 posts none, so its image is masked only
		// when the next key is added or the entry finishes.
		if(settings.keepVisible) {
			refreshDummyView();
		} else {
			handler.removeCallbacks(hideTimerTask);
			if(settings.inputType!=4) handler.postDelayed(hideTimerTask, hideDelay*1000);
		}
		
		if(settings.showCursor) {
			addCursor(inputLayout, context);
		}
	}

    /**
     * The value is also pushed to Utils on every createKeypadView, so it applies to the next
     * keypad built.
     */
    public void setReArrangeKeapad(boolean arrange) {
		this.reArrangeKeypad = arrange;
		Utils.setReArrangeKeypad(context, arrange);
	}

	/**
	 * 키보드 보안이 동작되는 입력 영역에 커서를 추가한다.
	 * 
	 * @param layout 입력 이미지가 추가되는 레이아웃
	 */
  	private void addCursor(LinearLayout layout, Context context) {
		// Adds a 2 px wide full-height CursorView, then an invisible password image sized like a
		// character so the strip keeps its height; removeCursor needs this order.
		CursorView cursorView = new CursorView(context);
		cursorView.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

		layout.addView(cursorView);

		int resId = this.context.getResources().getIdentifier(
		passwordResName, StringCipher.decode(""), this.context.getPackageName());
		Drawable dr = this.context.getResources().getDrawable(resId);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(dr);

		if (settings.editCharReduceRate > 0) {
	        int width = (int) ((dr.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
	        int height = (int) ((dr.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f) * keypadView.getEditCharScaleRate());
		    float inputHeight = inputField.getHeight();
		    
		    if (height > inputHeight) {
		    	float ratio = (float) (inputHeight * 0.75 / height);
		    	width = (int) (width * ratio);
				height = (int) (height * ratio);
		    }
		    
	        LinearLayout.LayoutParams param
	        	= new LinearLayout.LayoutParams(width, height);

	        iv.setLayoutParams(param);
		}

		// 커서 높이를 맞추기 위한 보이지 않는 이미지
		iv.setVisibility(View.INVISIBLE);
		layout.addView(iv);
	}

  	/**
  	 * 지우기 버튼이 눌렸을 때 발생하는 이벤트 처리부분
  	 * 지우기 버튼이 클릭되면, 입력되었던 데이터와 입력되어지는 문자영역 또는 입력되었던 이미지를 삭제합니다.
  	 */
	public void ClearAllData() {
		// Wipes the views, cursor included, and the encrypted session; settings must exist, so it
		// works only after applyIntentSettings. Callers that want a cursor add it back.
		if(inputLayout!=null && inputLayout.getChildCount()>0) {
			inputLayout.removeAllViews();
		}

		// 데이터정보 전부 삭제
		settings.cipherData = null;
		// Zero length with an empty dummyData is the empty state that updateHint and
		// putResultExtras test for.
		settings.inputLength = 0;
		settings.dummyData = "";

		updateHint();
	}

	/**
	 * Shown when completion is asked for with fewer than minLength keys; the button label depends
	 * on language 0 or 2, with a default for any other value.
	 */
	private void showMaxLengthAlert() {
		String button = StringCipher.decode("");
		
		switch(this.settings.language) {
			case 0 : 
				button = StringCipher.decode("");
				break;
			case 2 : 
				button = StringCipher.decode("");
				break;
		}
		
			// The message starts with the minimum count unless mTK_minLengthMessage gave a
			// non-empty text.
			String msg = settings.minLength + StringCipher.decode("");
			
			if (settings.minLengthMessage != null && settings.minLengthMessage.length() > 0) {
					msg = settings.minLengthMessage;
			}
			
			// DialogDismissListener only closes this alert; the keypad dialog stays open for more
			// input.
			AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(button, new DialogDismissListener());
			alert.show();
	}

	/**
	 * 현재 입력되어진 값의 글자 수를 반환합니다.
	 * 
	 * @return 실제 입력되어진 데이터 수
	 */
	public int getInputLength() {
		// Number of encrypted blocks, one per accepted key.
		return settings.inputLength;
	}

	/**
	 * 키 버튼이 클릭되었을 때 발생하는 처리부분
	 * 키보드보안 입력 처리와 입력 데이터 리턴 처리 등
	 * 
	 * @param key 선택되었던 키 버튼의 기본속성값이 담긴 객체
	 */
	@Override
	public void onKey(KeyButton key) {
		// Dispatch by key code: -8 delete, -6 shift, -5 done, -10 cancel, -1 keypad switch, -2
		// symbols, -3 leave symbols; any other code goes to appendKey. Done and cancel return
		// early without the final hint update, and cancel plays no sound.
		DebugLog.debug(className, StringCipher.decode(""));

		if (key.keyCode == -8) {
			//삭제버튼
			deleteLast();
			if (this.listenerEx != null)
			listenerEx.input(1);
		} else if (key.keyCode == -6) {	//대소문자 처리
			toggleShift();
		} else if (key.keyCode == -5) {	//완료 처리
			// Same minLength check as the next button.
			if(settings.minLength>0) {
				if(settings.inputLength < settings.minLength) {
					showMaxLengthAlert();
					return;
				}
			}
			
			if (settings.showCursor) {
				removeCursor(inputLayout);
			}
			
			// dismissing must be set before dismiss so the closing paths know the dialog is
			// closing.
			dismissing = true;
			dismiss();

			finishWithResult(null);
			
			playKeySound(key);
			
			return;
		} else if (key.keyCode == -10) {	// 취소처리
			if (settings.showCursor) {
				removeCursor(inputLayout);
			}
			
			dismissing = true;
			dismiss();

			cancelWithError(null);
			
			return;
		} else if (key.keyCode == -1) {	// 키패드 전환
			// Without sequential mode the current keypad is rebuilt as the same type; with it,
			// types 5 and 6 go to 7 and types 7 and 8 go to 5, while any other type stays.
			if (!settings.sequential) {
				showKeypadType(keypadView.keypadType);
			} else {
				if (keypadView.keypadType == 5 
						|| keypadView.keypadType == 6) {
					showKeypadType(7);
				} else if (keypadView.keypadType == 7
						|| keypadView.keypadType == 8) {
					showKeypadType(5);
				}
			}
		} else if (key.keyCode == -2) {	// 특수 모드 전환
			if(!settings.symbolDisabled) {	// 특수문자 사용이 기본
				// The current type is saved once, so pressing -2 again on the symbol keypad does
				// not overwrite the type to return to.
				if (keypadView.keypadType != 9) {
					settings.savedKeypadType = keypadView.keypadType;

					showKeypadType(9);
				}
			} else {// 특수문자 사용 금지라면..
				String button = StringCipher.decode("");
				
				switch(this.settings.language) {
					case 0 : 
						button = StringCipher.decode("");
						break;
					case 2 : 
						button = StringCipher.decode("");
						break;
				}
				
				String msg = StringCipher.decode("");
				
				if (settings.symbolDisabledMessage != null && settings.symbolDisabledMessage.length() > 0) {
					msg = settings.symbolDisabledMessage;
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(button, new DialogDismissListener());
				alert.show();
			}
		} else if (key.keyCode == -3) {	// 특수모드 해제
			// Leaving symbols before any type was saved falls back to keypad 5.
			if (settings.savedKeypadType == 0) { // 기본값으로 처리
				settings.savedKeypadType = 5;
			}

			showKeypadType(settings.savedKeypadType);
		} else {
			// A blocked space returns before the sound and the hint update.
			if(settings.spaceDisabled && key.keyCode == -4) {
				return;
			}
			
			// listenerEx hears input(0) only when appendKey accepted the key, not when the length
			// limit refused it.
			boolean success = appendKey(key);
			if (success && listenerEx != null) {
				listenerEx.input(0);
			}
		}

		playKeySound(key);
		
		updateHint();
	}

	/**
	 * Plays only when the ringer is in normal mode, playSound is set and the sound was loaded.
	 */
	private void playKeySound(KeyButton key) {
		
		AudioManager am = (AudioManager)context.getSystemService(StringCipher.decode(""));
		
		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL 
				&& settings.playSound) {
			if (soundId != 0) {
				soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
			}
		}
	}

	/**
	 * 키보드보안에 대한 입력 결과를 추가처리하고, 이미지 부분의 처리를 진행합니다.
	 * 입력 결과 데이터가 추가됩니다.
	 * 입력 결과 이미지가 추가됩니다.
	 * 
	 * @param key 선택되었던 키 버튼의 기본속성값이 담긴 객체
	 */
	private boolean appendKey(KeyButton key) 
	{
   		// At the limit the key is refused; a toast appears only for a non-empty
   		// mTK_maxLengthMessage. The toast is reused for later refusals and placed a tenth of the
   		// keypad height above center.
   		if(key.keyCode>=0 || key.keyCode==-4) {	// 음수 키 중에서는 스페이스(-4)만 입력으로 처리
	    	if(settings.maxLength<=settings.inputLength) {
	    		if(settings.maxLengthMessage==null) return false;
	    		if(settings.maxLengthMessage.length()==0) return false;
	    		
	    		if(toast != null) toast.setText(settings.maxLengthMessage);
	    		else toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);
	    		    		
	    		int yOffset =  0 - keypadView.metrics.height / 10;
	    		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
	    		toast.show();
	    		
	    		return false;
	    	}
	    	
	   		// Block layout: byte 0 is keypad type + 1, byte 1 is key code + 1, bytes 2 to 15 are
	   		// random or zero; keypad 7, key 3 starts 0x08 0x04.
	   		byte[] cipherData = new byte[16];
	   		
	   		cipherData[0] = (byte) (keypadView.keypadType+1); // 0x0 처리가 안되어서 +1 처리한다.
	   		cipherData[1] = (byte) (key.keyCode+1); // 0x0 처리가 안되어서 +1 처리한다.
	   		
			if(sameKeyEncrypt) {	// true 일 경우 나머지 바이트를 랜덤으로 채워 같은 키라도 암호문이 달라지게 한다.
		    	try {
					// If this SecureRandom algorithm is missing, java.util.Random fills the same
					// 14 bytes instead.
					final SecureRandom sRandom = SecureRandom.getInstance(StringCipher.decode(""));
					byte[] randomBytes = new byte[14];
		            
					sRandom.nextBytes(randomBytes);

		            for(int j=0; j<randomBytes.length; j++) {
		            	cipherData[2+j] = randomBytes[j];
		            }
		    	} catch (NoSuchAlgorithmException e) {
		    		final Random random = new Random();
		            byte[] randomBytes = new byte[14]; 
		            
		            random.nextBytes(randomBytes);
		            
		            for(int j=0; j<randomBytes.length; j++) {
		            	cipherData[2+j] = randomBytes[j];
		            }
		            
		            e.printStackTrace();
		    	}
			}
					
			// Space is always stored as keypad 5, key 0x24 (bytes 6 and 0x25), whatever keypad it
			// came from.
			if(key.keyCode==-4) {
				cipherData[0] = 0x05+1;
				cipherData[1] = 0x24+1;
			}

			try {
				// The block is encrypted before the array grows: with 2 keys, 32 bytes become 48
				// and inputLength becomes 3. On failure nothing is added, and the message goes out
				// through finishWithResult as mTK_errorMessage.
				cipherData = cipher.encryptData(cipherData, cipherData.length);
			
		   		if(settings.inputLength>0) {
		   			byte[] digitData = new byte[(settings.inputLength+1)*16];
		   			
		   			System.arraycopy(settings.cipherData, 0, digitData, 0, settings.cipherData.length);
		   			System.arraycopy(cipherData, 0, digitData, settings.cipherData.length, cipherData.length);
		   			
		   			settings.cipherData = digitData;
		    	} else {
		   			settings.cipherData = cipherData;
		    	}
		   		
				settings.inputLength++;
			} catch(Exception e) {
				this.finishWithResult(e.getMessage());
				
		  		DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
		  		
				return false;
			}
			
			logKeyEvent(key);

			// Each accepted key adds one random printable character from 33 to 125 to dummyData,
			// so its length always matches inputLength.
			char something = randomKeyChar(key.keyCode);
			settings.dummyData += something;

	   		// inputType 1 shows a blank text view; types 0, 2, 3 and 4 show key images.
	   		if (settings.inputType != 0
					&& settings.inputType != 2
					&& settings.inputType != 3
					&& settings.inputType != 4) {
				addMaskedChar(key);
	   		} else {
	   			addKeyImage(key);
	   		}
   		}

   		// With the shift option and no lock, one uppercase key returns to lowercase, 6 to 5 and 8
   		// to 7; toggleShift sets the lock.
   		if (settings.useShiftOption) {	// shift 키를 사용하도록 되어 있는 상태이다.
	   		if (!shiftOn) {
		   		if (keypadView.keypadType == 6) {
		   			showKeypadType(5);
		   		} else if (keypadView.keypadType == 8) {
		   			showKeypadType(7);
		   		}
	   		}
   		}

   		return true;
	}

	/**
	 * Text-mode counterpart of addKeyImage: it adds a blank black text view sized like
	 * addDummyTexts, moves the cursor pair behind it and schedules the masking run unless
	 * keepVisible is set.
	 */
	private void addMaskedChar(KeyButton key) {
		if (settings.showCursor) {
			removeCursor(inputLayout);
		}
		
		TextView dummyTextView = new KeyTextView(this, context);
		dummyTextView.setText("");
		dummyTextView.setTextColor(0xff000000);
		
		if (settings.editCharReduceRate > 0) {
			dummyTextView.setTextSize(textSize * ((100 - settings.editCharReduceRate) / 100.0f) * keypadView.getScaleRate());
		} else {
			dummyTextView.setTextSize(textSize);
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		param.rightMargin = (int) (3 * density);
		
		dummyTextView.setLayoutParams(param);

		inputLayout.addView(dummyTextView);

		if (settings.showCursor) {
			addCursor(inputLayout, context);
		}

		if (!settings.keepVisible) {
			handler.removeCallbacks(hideTimerTask);
			if (settings.inputType != 4)
				handler.postDelayed(hideTimerTask, hideDelay * 1000);
		}
	}

	/**
	 * Returns a random character from 33 ('!') to 125, since nextInt(93) gives 0 to 92; if the
	 * algorithm is missing it returns character 0.
	 */
	private char randomKeyChar(int keypadType) {
		char key = 0x00;
		
		try {
			final SecureRandom sRandom = SecureRandom.getInstance(StringCipher.decode(""));
			final int rIdx = sRandom.nextInt(93);
			key = (char) (rIdx + 33);
		} catch (NoSuchAlgorithmException e) {
  	   		DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
		}
		
		return key;
	}

	/**
	 * The space key stops taking clicks once the input is full, except on numeric keypad 4; below
	 * the limit it is clickable again.
	 */
	private void updateSpaceKey() 
	{
		if(keypadView==null || settings==null) return;
		
		if(keypadView.keypadType!=4 && settings.maxLength==settings.inputLength) {
			KeyButton spaceKey = keypadView.getSpaceKey();
			
			if(spaceKey!=null) {
				spaceKey.setClickable(false);
			}
		} else {
			KeyButton spaceKey = keypadView.getSpaceKey();
			
			if(spaceKey!=null) {
				spaceKey.setClickable(true);
			}
		}
	}

	/**
	 * Reports the dialog window's own showing state.
	 */
	public boolean isShowKeypad() {
		return isShowing();
	}

	/**
	 * Every keypad switch builds a new KeypadViewDialog at the current width.
	 */
	private void showKeypadType(int keypadType) {
		createKeypadView(keypadType, this.keypadWidth);
	}

	/**
	 * Intent 에서 전달된 설정값을 읽어서 보관합니다.
	 * 
	 * @param intent	설정값이 담긴 Intent
	 */
	private void applyIntentSettings(Intent intent) {
		// Reads every mTK_ extra into a new DialogSettings and a new TransKeyCipher, clamping bad
		// values to defaults. Crypt types other than 0 and 1 count as 0, and a missing algorithm
		// name means SEED.
		settings = new DialogSettings();
		
		final int cryptType = intent.getIntExtra("mTK_cryptType", 0);
		
		int typeCompat = cryptType;
		if(cryptType!=0 && cryptType!=1) typeCompat = 0;
		
		final String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
		
		String algorithm = cryptAlgorithm;
		if(algorithm==null) algorithm = "SEED";
		
		cipher = new TransKeyCipher(algorithm);
		
		this.rawKey = intent.getByteArrayExtra("");
		
		// Seed Key 의 관리
		if(typeCompat==0) {
			// Crypt type 0 always gets a new random key and ignores any key in the intent.
			cipher.generateSecureKey();
		} else {
			// Crypt type 1 without a raw key uses mTK_secureKey if present, else a new key.
			if(this.rawKey==null) {
				byte[] externalKey = intent.getByteArrayExtra("mTK_secureKey");
				if(externalKey != null) {
					cipher.setSecureKey(externalKey);
				} else {
					cipher.generateSecureKey();
				}				
			} else {
				byte[] genKey = null;
				
				// A raw key is derived through generateKey; if that throws or returns null,
				// mTK_secureKey is used instead.
				try {
					genKey = generateKey(this.rawKey);
				} catch(Exception e) {
			  		DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
				}
				
				if(genKey!=null) {
					cipher.setSecureKey(genKey);
				} else {
					byte[] externalKey = intent.getByteArrayExtra("mTK_secureKey");
					cipher.setSecureKey(externalKey);
				}			
			}
		}

		final int keypadType = intent.getIntExtra("mTK_keypadType", 5);
		final int inputType = intent.getIntExtra("mTK_inputType", 0);
		final int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		final int minLength = intent.getIntExtra("mTK_minLength", 0);
		final String label = intent.getStringExtra("mTK_label");
		final boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		final String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		final boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		final boolean sequential = intent.getBooleanExtra("mTK_sequencialkey", false);
		final boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);

		rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

		final String hint = intent.getStringExtra("mTK_setHint");
		final int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		final String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		final String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		// A maxLength of 0 or less falls back to 16, a negative minLength becomes 0, and an
		// inputType outside 0 to 4 becomes 0.
		int newMaxLength = 16;
		if(maxLength>0) newMaxLength = maxLength;
		
		int newMinLength = 0;

		if(minLength>0) newMinLength = minLength;
		
		int newInputType = 0;	// 지원되는 타입으로 기본값 설정
		if(inputType==0 || inputType==1 || inputType==2 || inputType==3 || inputType==4) newInputType = inputType;
		
		String newLabel = "";
		if(label!=null) newLabel = label;

		final int exportMode = intent.getIntExtra("", 0);

		int newExportMode = 0;

		// Only export mode 1 is kept; any other value becomes 0.
		if (exportMode == 1) {
			newExportMode = exportMode;
		}
		
		String newHint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
		// Without mTK_setHint a built-in default hint is used.
		if(hint!=null) newHint = hint;
		
		final int keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		final int keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		final int keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		
		// Margins are scaled by density: 10 at scaledDensity 3 becomes 30 px.
		int newKeypadMargin = (int)(keypadMargin * density);
		int newKeypadTopMargin = (int)(keypadTopMargin * density);
		int newKeypadHighestTopMargin = (int)(keypadHighestTopMargin * density);
		int newMaxLenTxtReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);

		// The reduce rate defaults to 40, and any value outside 30 to 100 becomes 30, so 20 and
		// 150 both give 30.
		if(newMaxLenTxtReduceRate > 100 || newMaxLenTxtReduceRate < 30) {
			newMaxLenTxtReduceRate = 30;
		}
		final boolean playSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		final int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		
		final boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		final boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		final boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		final int language = intent.getIntExtra("mTK_Language", 0);
		final boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
		
		this.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		this.hideDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

		if(keypadType==4) {
			this.dialogKeypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", this.smallKeypadWidth);
		} else {
			this.dialogKeypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", this.defaultKeypadWidth);
		}

		// Defaults to true, so blocks get random filler unless the intent turns it off.
		this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		
		dummyString = intent.getStringExtra("mTK_use_dummy_string");

		settings.keypadType = keypadType;
		settings.inputType = newInputType;
		settings.label = newLabel;
		settings.currentKeypadType = keypadType;
		settings.maxLength = newMaxLength;
		settings.minLength = newMinLength;
		settings.exportMode = newExportMode;
		settings.symbolDisabled = disableSymbol;
		settings.spaceDisabled = disableSpace;
		settings.sequential = sequential;
		settings.hint = newHint;
		settings.hintTextSize = hintTextSize;
		settings.maxLengthMessage = maxLengthMessage;
		settings.minLengthMessage = minLengthMessage;
		settings.keypadMargin = newKeypadMargin;
		settings.keypadTopMargin = newKeypadTopMargin;
		settings.keypadHighestTopMargin = newKeypadHighestTopMargin;
		settings.editCharReduceRate = newMaxLenTxtReduceRate;
		settings.showCursor = showCursor;
		settings.symbolDisabledMessage = disableSymbolMessage;
		settings.playSound = playSound;
		settings.buttonEventType = buttonEventListenerType;
		settings.useTalkBack = useTalkBack;
		settings.supportSpeakPassword = supportSpeakPassword;
		settings.useShiftOption = useShiftOption;
		settings.language = language;
		settings.useClearButton = useClearButton;
		
		this.keypadMargin = settings.keypadMargin;
		this.useClearButton = settings.useClearButton;

		// Starts every init with an empty session.
		ClearAllData();

		// inputField exists here only when the dialog was already created, as when init runs again
		// on a reused dialog.
		if(this.inputField != null) {
			textSize = inputField.getTextSize();

			if (settings.hintTextSize > 0) {
				inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
			}
		}

		if (settings.dummyData.length() > 0) {
			if (settings.inputType != 0 && 
					 settings.inputType != 2 &&
					 settings.inputType != 3 &&
					 settings.inputType != 4) {
				addDummyTexts();
			} else {
				rebuildInput();
			}
		}
		
		// Repeats the clear-button wiring from initViews, since this time useClearButton comes
		// from the intent.
		if (clearButton != null && this.useClearButton) {
			clearButton.setOnClickListener(this);
		}
		
		if(!this.useClearButton) {
			if (clearButton != null) {
				clearButton.setVisibility(View.GONE);
			}
		}

		// 키패드는 기본적으로 숨김 옵션이다.
		if (keypadView != null)
			keypadView.setVisibility(View.INVISIBLE);

		// Builds a new SoundPool whenever playSound is set.
		if(settings.playSound) {
			loadSound(context);
		}
	}

	/**
	 * shift 키가 눌렸을 때 대소문자 키패드를 전환합니다.
	 */
  	private void toggleShift() {
		// Keypad 5 always goes to 6. On 6 with the shift option, the first press locks uppercase
		// and stays on 6, and the next press unlocks and goes to 5; without the option it goes
		// straight to 5. Keypads 7 and 8 work the same way.
		switch (keypadView.keypadType) {
			case 5 :
				showKeypadType(6);
				break;
			case 6 :
				if (settings.useShiftOption) {
					if(!shiftOn) {	// 대문자 고정
						shiftOn = true;
						settings.shiftLocked = true;
						showKeypadType(6);
					} else {	// 대문자 고정 해제
						shiftOn = false;
						settings.shiftLocked = false;
						showKeypadType(5);
					}
				} else {
					showKeypadType(5);
				}
				break;
			case 7 :
				showKeypadType(8);
				break;
			case 8 :
				if (settings.useShiftOption) {
					if(!shiftOn) {
						shiftOn = true;
						showKeypadType(8);
					} else {
						shiftOn = false;
						showKeypadType(7);
					}
				} else {
					showKeypadType(7);
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Masks the last character, stops the mask timer and hides the clear button before building
	 * the done Intent. It neither dismisses nor clears; onKey and finishTransKey dismiss before
	 * calling it.
	 */
	private void finishWithResult(String error) 
	{	
		if (settings.showCursor) {
			removeCursor(inputLayout);
		}
		
		refreshDummyView();
		
		handler.removeCallbacks(hideTimerTask);
		
		if (clearButton != null && this.useClearButton) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		
		// 완료의 처리상의 이벤트
    	if(actionListener != null) {
			// Without actionListener no result is built at all.
			final Intent result = new Intent();
			
			if (error != null && error.length() > 0) {
				result.putExtra("mTK_error", 0);
				result.putExtra("mTK_errorMessage", error);
			}
			
			// Error extras go in before the data extras, so a failed encryption still returns the
			// data stored so far.
			putResultExtras(result);
			
			actionListener.done(result);
    	}
	}
	
	private void putResultExtras(Intent result) 
  	{
  		// dummyData being non-empty is the test for having at least one encrypted block.
  		if(settings.dummyData.length()>0) 
		{
			// Hex of all blocks joined in typing order.
			String cipherHex = TransKeyCipher.asHexString(settings.cipherData);
			result.putExtra("mTK_cipherData", cipherHex);
			
			byte[] signatureKey = cipher.getSecureKey();

			// mTK_cipherDataEx is an HMAC of the lowercase hex, keyed with the secure key and
			// computed by HmacFacade, put in front of that hex.
			byte[] digest = HmacFacade.hmac(cipherHex.toLowerCase(), signatureKey, 16);
			String ciphertext = TransKeyCipher.asHexString(digest) + cipherHex;
			result.putExtra("mTK_cipherDataEx", ciphertext);
			
			// With a non-empty mTK_rsa_public_key, the RSA-wrapped key and the signed ciphertext
			// are added as mTK_rsa_data_format.
			if(this.rsaPublicKey!=null && !this.rsaPublicKey.equals("")) {
				String rsaCipherData = encryptWithRsa(ciphertext, signatureKey);
				
				result.putExtra("mTK_rsa_data_format", rsaCipherData);
			}
			
			// 최대 길이까지 패딩 처리
			if(settings.inputLength>0 && settings.inputLength<settings.maxLength) 
			{
				// Padding fills up to maxLength so every result has the same block count: 4 keys
				// with maxLength 16 add 12 blocks, 256 bytes in all.
				final int padStr = settings.maxLength - settings.inputLength;

				StringBuilder cipherExBuilder = new StringBuilder(cipherHex);
				
				for (int i = 0; i < padStr; i++) 
				{
					byte[] padKeyData = new byte[16];
					// Bytes 0 and 1 stay zero in padding blocks, while real blocks always hold at
					// least 1 there because of the +1 in appendKey.
					padKeyData[0] = (byte) (0x0);
					padKeyData[1] = (byte) (0x0);
					
					try {
						final SecureRandom sRandom = SecureRandom.getInstance(StringCipher.decode(""));
						byte[] randomBytes = new byte[14];

						sRandom.nextBytes(randomBytes);

						for (int j = 0; j < randomBytes.length; j++) {
							padKeyData[2 + j] = randomBytes[j];
						}
					} catch (NoSuchAlgorithmException e) {
						final Random random = new Random();
						byte[] randomBytes = new byte[14];

						random.nextBytes(randomBytes);

						for (int j = 0; j < randomBytes.length; j++) {
							padKeyData[2 + j] = randomBytes[j];
						}

						e.printStackTrace();
					}

					// Each padding block is encrypted with the same cipher and appended as hex.
					String padHex = Utils.byteArrayToHex(cipher.encryptData(padKeyData, 16));

					StringBuilder result1 = new StringBuilder(cipherExBuilder.append(padHex).toString());

					cipherExBuilder = result1;
				}

				cipherHex = cipherExBuilder.toString();
			}

			// The padded form gets its own HMAC; when inputLength equals maxLength no padding is
			// added and it matches mTK_cipherDataEx.
			digest = HmacFacade.hmac(cipherHex.toLowerCase(), signatureKey, 16);
			ciphertext = TransKeyCipher.asHexString(digest) + cipherHex;
			
			result.putExtra("mTK_cipherDataExPadding", ciphertext);
			
			// The key bytes, the count and the joined key-and-cipher hex go out along with the
			// random dummy characters.
			result.putExtra("mTK_dummyData", settings.dummyData);
			result.putExtra("mTK_secureKey", cipher.getSecureKey());
			result.putExtra("mTK_dataLength", settings.inputLength);
			result.putExtra("mTK_secureData",
											StringCipher.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey())
												+ TransKeyCipher.asHexString(settings.cipherData));
			
			// Export mode 1 also returns the device key from ITranskeyCommon together with its
			// HMAC under the same secure key.
			if(this.settings.exportMode==1)
			{
				String deviceKey = geneSecuityKey();
				byte[] aed = HmacFacade.hmac(deviceKey.toLowerCase(), signatureKey, 16);

				String aedHex = TransKeyCipher.asHexString(aed)+deviceKey;

				result.putExtra("", deviceKey);
				result.putExtra("", aedHex);
			}
      
      	}
      	else 
      	{
			// With no input the same names carry empty values, and the padded and RSA extras are
			// left out.
			result.putExtra("mTK_cipherData", "");
			result.putExtra("mTK_secureKey", cipher.getSecureKey());
			result.putExtra("mTK_dummyData", "");
			result.putExtra("mTK_dataLength", 0);
			result.putExtra("mTK_secureData", "");
			result.putExtra("mTK_cipherDataEx", "");
      
			if (settings.exportMode == 1)
			{
				byte[] signatureKey = cipher.getSecureKey();
				String deviceKey = geneSecuityKey();

				byte[] aed = HmacFacade.hmac(deviceKey.toLowerCase(), signatureKey, 16);

				String aedHex = TransKeyCipher.asHexString(aed) + deviceKey;
				
				result.putExtra("", deviceKey);
				result.putExtra("", aedHex);
			}
      	}
    }

	/**
	 * Each character is a lowercase letter or a digit, chosen by coin flip; uses java.util.Random.
	 */
	private String randomAlphaNum(int len) {
		final Random random = new Random();
		StringBuffer sb = new StringBuffer();
		int num = 0;

		int n = 0;
		for (n = 0; n < len; n++) {
			// 영문 소문자 또는 숫자를 무작위로 입력
			boolean isAlpha = random.nextBoolean();
			if (isAlpha) {
				num = random.nextInt(26) + 97;
				sb.append((char) num);
			} else {
				sb.append(random.nextInt(10));
			}
		}
		return sb.toString();
	}

	/**
	 * RSA-encrypts the secure key, not the ciphertext, and builds: directive length, directive,
	 * random filler, cipherData length, cipherData. Filler brings directive plus filler to 256
	 * characters; a directive longer than 256 gets none, since the loop in randomAlphaNum does not
	 * run. Any exception returns its message in place of the result.
	 */
	private String encryptWithRsa(String cipherData, byte[] signatureKey) {
		String encryptText = "";
		
		try {   
			// rsaPublicKey is Base64 of an X.509 SubjectPublicKeyInfo key.
			PublicKey publicKey = KeyFactory.getInstance(StringCipher.decode("")).generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));

			Cipher cipher = Cipher.getInstance(StringCipher.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// 데이터 암호화
			byte[] encryptedBytes = cipher.doFinal(signatureKey);

			// Base64.DEFAULT adds line breaks, which the replace below may remove.
			String b64enc = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

			String listStr = String.format(
					StringCipher.decode(""),
					b64enc);

			String directive = listStr.replace(StringCipher.decode(""), "");
			String temp = randomAlphaNum(256 - directive.length());

			// 각 길이는 4자리로 맞춘다.
			String btbn = String.valueOf(directive.length());
			String btan = String.valueOf(cipherData.length());

			int btbnLen = btbn.length();
			int btanLen = btan.length();

			// Each length string is prefixed (4 - digits) times; a 3-digit length such as "200"
			// gets one prefix.
			for (int i = 0; i < 4 - btbnLen; i++) {
				btbn = StringCipher.decode("") + btbn;
			}

			for (int i = 0; i < 4 - btanLen; i++) {
				btan = StringCipher.decode("") + btan;
			}

			encryptText = btbn + directive + temp + btan + cipherData;
		} catch (Exception e) {
			encryptText = e.getMessage();
		}
		
		return encryptText;
	}

	/**
	 * Thin wrapper over ITranskeyCommon.getDeviceKey.
	 */
	private String geneSecuityKey() {
		return ITranskeyCommon.getDeviceKey(context);
	}

	private void loadSound(Context context) {
		// Up to 5 streams on STREAM_MUSIC; the key sound is loaded only if its resource exists.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		int resId = this.context.getResources().getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName());
		if (resId != 0) {
			soundId = soundPool.load(context, resId, 1);
		}
	}

	/**
	 * Only logs; no popup is drawn here.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {
		DebugLog.debug(LOG_TAG, 
				StringCipher.decode(""));
	}
  
	@Override
  	protected void onStart() {
		// Runs on every show, so reopening always starts with an empty strip and a new keypad.
		super.onStart();
		
		if (keypadView != null)
			keypadView.setVisibility(View.VISIBLE);
		
		ClearAllData();
		
		createKeypadView(keypadType, keypadWidth);

		// A keypad that reports a width gets a frame of that width plus two button boxes: 900 px
		// with 60 px boxes gives 1020 px; otherwise keypadWidth is used.
		if ((int) keypadView.getKeypadWidth() > 0) {
			int dimen = resources.getIdentifier(
			StringCipher.decode(""), StringCipher.decode(""), context.getPackageName());
			int buttonBoxWidth = (int) resources.getDimension(dimen);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) keypadView.getKeypadWidth() + (buttonBoxWidth * 2),
					FrameLayout.LayoutParams.WRAP_CONTENT);
			int widthResId = resources.getIdentifier(
			StringCipher.decode(""), 
			StringCipher.decode(""), context.getPackageName());
			findViewById(widthResId).setLayoutParams(params);
		} else {
			int resId = resources.getIdentifier(
			StringCipher.decode(""), 
			StringCipher.decode(""), context.getPackageName());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					keypadWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			findViewById(resId).setLayoutParams(params);
		}

		int inputTitleResId = resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName());
		TextView inputTitle = (TextView) findViewById(inputTitleResId);
		if (inputTitle != null)
			inputTitle.setText(settings.label);

		// The cursor goes in after ClearAllData, so only one cursor pair exists.
		resumeCursor();

		updateHint();
		
		// Input is wiped again when the keypad reports it is not supported.
		if(!keypadView.isSupported()) {
			ClearAllData();
		}
	}
	
	/**
	 * Builds a KeypadViewDialog of the given type with the session's key count and settings,
	 * registers this as its listener and swaps it into keypadContainer.
	 */
	private void createKeypadView(int keypadType, int keypadWidth) {
		Utils.setReArrangeKeypad(context, this.reArrangeKeypad);
		
		if (keypadView != null) keypadView.setVisibility(View.INVISIBLE);
		
		// Keypad 4 uses the numeric constructor and does not update currentKeypadType; types 5 to
		// 9 share the other constructor. keyChars are saved only for types 4 and 5.
		if (keypadType == 4) {
			this.keypadView = new KeypadViewDialog(context, 
					4, 2, 
					this.settings.inputLength, this.settings.sequential, 
					keypadWidth, this.settings.playSound,
					settings.buttonEventType,
					settings.keypadTopMargin, settings.keypadHighestTopMargin,
					this.settings.useTalkBack,
					this.settings.supportSpeakPassword,
					settings.language);
		  	this.keypadView.setKeypadActionListener(this);
			this.settings.keyChars[0] = this.keypadView.keyChars;
		} else {
			if (keypadType == 5) {
				this.keypadView = new KeypadViewDialog(context, 
						5, 5, 
						this.settings.inputLength, 
						this.settings.sequential, keypadMargin,
  						settings.keypadTopMargin, settings.keypadHighestTopMargin,
						settings.symbolDisabled, keypadWidth, 
						this.settings.playSound, 
						settings.buttonEventType,
						settings.useTalkBack,
						settings.supportSpeakPassword,
						shiftOn,
						settings.language);
			  	this.keypadView.setKeypadActionListener(this);
				this.settings.keyChars[0] = this.keypadView.keyChars;
			} else if (keypadType == 6) {
				this.keypadView = new KeypadViewDialog(context, 
						6, 5, 
						this.settings.inputLength, 
						this.settings.sequential, keypadMargin,
  						settings.keypadTopMargin, settings.keypadHighestTopMargin,
						settings.symbolDisabled, keypadWidth,
						this.settings.playSound, 
						settings.buttonEventType,
						settings.useTalkBack,
						settings.supportSpeakPassword,
						shiftOn,
						settings.language);
			  	this.keypadView.setKeypadActionListener(this);
			} else if (keypadType == 7) {
				this.keypadView = new KeypadViewDialog(context, 
						7, 5, 
						this.settings.inputLength, this.settings.sequential, 
						keypadMargin,
  						settings.keypadTopMargin, settings.keypadHighestTopMargin,
						settings.symbolDisabled, keypadWidth, 
						this.settings.playSound, 
						settings.buttonEventType,
						settings.useTalkBack,
						settings.supportSpeakPassword,
						shiftOn,
						settings.language);
			  	this.keypadView.setKeypadActionListener(this);
			} else if (keypadType == 8) {
				this.keypadView = new KeypadViewDialog(context, 
					8, 5, 
						this.settings.inputLength, this.settings.sequential, 
						keypadMargin,
  						settings.keypadTopMargin, settings.keypadHighestTopMargin,
						settings.symbolDisabled, keypadWidth, 
						this.settings.playSound, 
						settings.buttonEventType,
						settings.useTalkBack,
						settings.supportSpeakPassword,
						shiftOn,
						settings.language);
			  	this.keypadView.setKeypadActionListener(this);
			} else if (keypadType == 9) {
				this.keypadView = new KeypadViewDialog(context, 
										9, 5, 
										this.settings.inputLength, this.settings.sequential, 
										keypadMargin,
				  						settings.keypadTopMargin, settings.keypadHighestTopMargin,
										settings.symbolDisabled, keypadWidth, this.settings.playSound, 
										settings.buttonEventType,
										settings.useTalkBack,
										settings.supportSpeakPassword,
										shiftOn,
										settings.language);
				  this.keypadView.setKeypadActionListener(this);
			}

			keypadView.setVisibility(View.VISIBLE);
			this.settings.currentKeypadType = keypadView.keypadType;
		}
		
		// Removing all views first leaves only one keypad in the container.
		if (keypadContainer != null) {
			keypadContainer.removeAllViews();
			keypadContainer.addView(keypadView);
		}
  	}

  	private void initViews() {
		inputLayout = (LinearLayout) findViewById(resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName()));
		inputField = (EditText) findViewById(resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName()));
		inputScroll = (HorizontalScrollView) findViewById(resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName()));
		int resId = resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName());
		clearButton = ((ImageButton) findViewById(resId));
		// The clear button is wired only when its resource id exists. When it is off it is hidden
		// with GONE and the scroll view gets 8 dp side margins.
		if (resId != 0) {
			if (clearButton != null && this.useClearButton) {
				clearButton.setOnClickListener(this);
			} 
			
			if (!this.useClearButton) {
				if (clearButton != null) {
					clearButton.setVisibility(View.GONE);
				}
				
    			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inputScroll.getLayoutParams();
    			int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    			params.setMargins(value, 0, value, 0);
			} 
		}
		
		keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(
		StringCipher.decode(""), 
		StringCipher.decode(""), context.getPackageName()));
	}

	private void logKeyEvent(KeyButton key) {
		boolean playSound = settings.playSound;
   	}

   	/**
   	 * 16진수 문자열을 byte 배열로 변환합니다.
   	 * @param encoded 16진수 문자열
   	 * @return 변환된 byte 배열
   	 */
   	public byte[] toByteArray(String encoded) {
		// Two hex digits per byte, high digit first: "0aff" gives {0x0a, (byte) 0xff}; an odd
		// length makes charAt run past the end and throw StringIndexOutOfBoundsException.
		final int len = encoded.length();
		final byte[] output = new byte[len / 2];
		for (int i = 0, j = 0; i < len; j++) {
			output[j] = (byte) ((Character.digit(encoded.charAt(i++), 16) << 4)
					+ Character.digit(encoded.charAt(i++), 16));
		}
		return output;
   	}

    /**
     * 키보드보안에 사용되는 보안 키를 반환합니다.
     * @return 보안 키 byte 배열
     */
  	public byte[] getSecureKey() 
  	{
	    // Null-safe only after init, since cipher is created there.
	    return cipher.getSecureKey();
  	}

	/**
	 * Follows View.isShown on the keypad: true only while it and all its parents are visible and
	 * attached.
	 */
	public boolean isShown() {
	  if(keypadView!=null) return keypadView.isShown();
	  
	  return false;
	}

	public byte[] generateKey(byte[] rawKey) throws Exception
	{
        // The derived key comes from KeyDerivation with the raw key, an empty byte array, 1024 and
        // 16; exceptions reach the caller, and applyIntentSettings catches them.
        byte[] derivedKey = KeyDerivation.deriveKey(StringCipher.decode(""), 
				rawKey, new byte[]{},1024, 16);
		
        return derivedKey;
    }
  	
	/**
	 * Without this listener done and cancel produce no result, and the clear button does nothing.
	 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
			this.actionListener = listener;
	}

	/**
	 * Gets input(0) for an added key, input(1) for a delete and input(2) for a clear.
	 */
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		this.listenerEx = listener;
	}

	/**
	 * Stored only; nothing here calls it.
	 */
	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
			this.callbackListener = listener;
	}

	/**
	 * Called once, at the end of onCreate, so it has to be set before the first show.
	 */
	public void setTransKeyDialogListener(TransKeyDialogListener listener) {
			this.dialogListener = listener;
	}

	/**
	 * Returning true without adding any text makes the framework treat the event as fully
	 * populated, so the dialog's view text never reaches it.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Adds the cursor pair; callers first make sure none is present, through ClearAllData or
	 * removeCursor.
	 */
	public void resumeCursor() {
		if (settings.showCursor) {
			addCursor(inputLayout, context);
		}
	}
	
	/**
	 * An empty input shows the gray hint and hides the clear button; any key clears the hint and
	 * shows the button.
	 */
	private void updateHint() {
		if (settings.inputLength == 0) { // If there are no characters in the input field ...
			if (inputField != null) {
				inputField.setHint(settings.hint);
				inputField.setVisibility(View.VISIBLE);
				inputField.setHintTextColor(Color.GRAY);
			}
	
			if (clearButton != null && this.useClearButton) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (inputField != null)
				inputField.setHint("");
	
			if (clearButton != null && this.useClearButton) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
    
		// A full input returns before updateSpaceKey.
		if(settings.maxLength<=settings.inputLength) {
			return;
    	}
	
		updateSpaceKey();
	}
}
