/*
 * Runs a secure on-screen keypad inside an activity: it binds caller-supplied views, reads
 * settings and key material from the launching intent, and builds a KeypadView for the chosen
 * keypad type. Each accepted key press becomes a 16-byte record that TransKeyCipher encrypts and
 * appends to options.encryptedData. The real character never appears in the input field: key
 * images or blank text views are added to cursorContainer, and a random printable character is
 * appended to options.maskedText so its length tracks the entry count. On done or cancel,
 * putResultExtras packs hex ciphertext, HMACs, optional padding blocks and an optional public-key
 * envelope into an Intent for the action listener. The constructor must run first, then one init
 * overload, then showKeypad, because init is where options, cipher and the view references get
 * set.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarira.transkey.logging.DebugLog;
import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.crypto.KeyDerivation;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Serves as the click listener for the action button and as the KeypadView callback target,
 * through onKey for presses and onDrawPopup for key previews.
 */
public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener {
	private final String logTag = getClass().getSimpleName();

	// Context and UI view references
	Context context;
	private Resources resources;
	private KeypadView keypadView;
	EditText inputField;
	LinearLayout cursorContainer;

	// Key background drawables
	private Drawable keyBackground;
	private Drawable normalBackground;
	private Drawable functionBackground;
	private Drawable enterBackground;

	// State management
	private float scaledDensity;
	/**
	 * Created in the constructor, so it is bound to that thread's looper; it schedules
	 * hideKeypadRunnable, and each new key restarts the delay.
	 */
	private Handler handler = new Handler();
	PopupHelper popupHelper = new PopupHelper(this);
	/**
	 * After the timeout this calls refreshCursor, which swaps the newest key image for the empty
	 * image on keypad types 2, 3 and 4.
	 */
	private Runnable hideKeypadRunnable = this::refreshCursor;
	private static final String emptyText = "";

	// Keypad state variables
	private int currentIndex = 0;
	/**
	 * Top of the visible display frame, captured once by initWindowMetrics and subtracted when
	 * placing popup buttons.
	 */
	private int statusBarHeight = 0;
	/**
	 * Latch that makes initWindowMetrics measure only on the first popup.
	 */
	private boolean windowMetricsReady = false;
	private int currentKeypadType;
	private String imagePrefix = "";
	private String currentImageName = "";
	/**
	 * Set only while a shift key is handled, so that setKeypadType rearranges the existing
	 * KeypadView instead of building a new one; setKeypadType clears it again.
	 */
	private boolean switchingKeypad = false;
	static String emptyImageName = "";
	static String cursorImageName = "";
	/**
	 * addKeyImages picks index 0 for lowercase letters, 1 for uppercase, 2 for digits and some
	 * symbols, and 3 for the remaining symbols when it builds image resource names.
	 */
	static String[] imagePrefixes = {
	        StringCipher.decode(""),
	        StringCipher.decode(""),
	        StringCipher.decode(""),
	        StringCipher.decode(""),
	        StringCipher.decode("")
	};

	// UI components
	private Window window = null;
	private Toast toast = null;
	private LinearLayout.LayoutParams cursorLayoutParams;
	private DialogSettings options;
	private RelativeLayout buttonLayer = null;
	private HorizontalScrollView scrollView;
	private ImageButton actionButton = null;
	private ImageView navigationImage;
	private FrameLayout keypadContainer;

	// Cipher and callbacks
	private TransKeyCipher cipher;
	ITransKeyActionListener actionListener;
	ITransKeyActionListenerEx extendedListener;
	ITransKeyCallbackListener callbackListener;

	// Sound
	private SoundPool soundPool;
	private int soundId;

	// Further view state
	private final String emptyStr;
	/**
	 * Toggled by switchNextKeypad on keypad types 6 and 8 when autoSwitch is on; while it is true,
	 * handleKeyInput does not switch back to the base layout after a key.
	 */
	private boolean finishing = false;
	/**
	 * Copied from keypadView on every setKeypadType and used as a multiplier for key images,
	 * cursor height, text size and popup sizes.
	 */
	private float scaleRate = 0;
	private boolean reArrangeKeypad = true;
	private boolean useMaxCallback = false;
	private boolean useMinCallback = false;
	/**
	 * addCursor creates fresh wrap-content parameters for an image cursor only on its first call;
	 * later calls reuse cursorLayoutParams.
	 */
	private boolean firstCursor = true;
	private float defaultTextSize;
	/**
	 * Takes scaleRate the first time an image is sized, so later images keep that size even after
	 * a keypad change alters scaleRate.
	 */
	private float cachedScale = 0;
	private boolean[] keySlotFlags = new boolean[5];
	/**
	 * Pixel offset added to the popup top; when it is nonzero, popups are suppressed on keypad
	 * type 4.
	 */
	private int heightOnKeypress = 0;
	private int cursorHeight = 0;
	/**
	 * Resolved from the theme's actionBarSize and subtracted from popup positions only while an
	 * action bar is showing.
	 */
	private int actionBarHeight = 0;

	/**
	 * Initialize the keypad control with all required UI views and settings.
	 *
	 * @param intent      Intent containing keypad configuration
	 * @param layoutId    Resource ID of keypad container layout
	 * @param inputId     Resource ID of input field
	 * @param scrollId    Resource ID of scroll view
	 * @param cursorId    Resource ID of cursor container
	 * @param buttonId    Resource ID of action button
	 * @param layerId     Resource ID of button layer
	 */
	public void init(Intent intent, int layoutId, int inputId, int scrollId,
			int cursorId, int buttonId, int layerId) {
		// The cast requires the context to be an Activity; the views are looked up in its layout
		// by id.
		Activity activity = (Activity) this.context;

		// Find and bind UI views
		keypadContainer = (FrameLayout)activity.findViewById(layoutId);
		inputField = (EditText)activity.findViewById(inputId);
		cursorContainer = (LinearLayout)activity.findViewById(cursorId);
		cursorContainer.setContentDescription(StringCipher.decode(""));

		scrollView = (HorizontalScrollView)activity.findViewById(scrollId);
		scrollView.setContentDescription(StringCipher.decode(""));

		buttonLayer = (RelativeLayout)activity.findViewById(layerId);
		actionButton = (ImageButton)activity.findViewById(buttonId);

		// Runs after every view is bound, because it sets the action button listener, changes
		// scrollView margins, reads inputField's text size and clears cursorContainer.
		readIntentSettings(intent);

		// Apply secure flag if enabled
		if (options.secureFlag) {
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is
			// applied only when the intent enabled secureFlag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			}
			DebugLog.info(emptyStr,
					StringCipher.decode(""));
		} else {
			DebugLog.info(emptyStr,
					StringCipher.decode(""));
		}
	}

	/**
	 * Stores the context, its resources and its window; the window cast means the context must be
	 * an Activity. scaledDensity is later used to turn size options into pixels.
	 */
	public TransKeyCtrl(Context context) throws Exception {
		emptyStr = "";
		this.context = context;
		resources = context.getResources();
		window = ((Activity)this.context).getWindow();

		// Capture display scale density for dimension calculations
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Works like the id-based init but takes the views directly; readIntentSettings again runs
	 * only after all of them are assigned.
	 */
	public void init(Intent intent, FrameLayout keypadLayout, EditText inputView, HorizontalScrollView scrollPanel, LinearLayout cursorPanel, ImageButton actionBtn, RelativeLayout buttonLayerView) {
		keypadContainer = keypadLayout;
		inputField = inputView;
		cursorContainer = cursorPanel;
		cursorContainer.setContentDescription(StringCipher.decode(""));

		scrollView = scrollPanel;
		scrollView.setContentDescription(StringCipher.decode(""));

		buttonLayer = buttonLayerView;
		actionButton = actionBtn;

		readIntentSettings(intent);

		if (options.secureFlag) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
			DebugLog.info(emptyStr, StringCipher.decode(""));
		} else {
			DebugLog.info(emptyStr, StringCipher.decode(""));
		}
	}

	/**
	 * Stores the navigation image before delegating, so that later key handlers can mirror each
	 * entered key's image into it.
	 */
	public void init(Intent intent, FrameLayout keypadLayout, EditText inputView, HorizontalScrollView scrollPanel, LinearLayout cursorPanel, ImageButton actionBtn, RelativeLayout buttonLayerView, ImageView navImage) {
		navigationImage = navImage;
		init(intent, keypadLayout, inputView, scrollPanel, cursorPanel, actionBtn, buttonLayerView);
	}

	/**
	 * Looks up the navigation image by id, then delegates to the id-based init.
	 */
	public void init(Intent intent, int frameLayoutID, int inputFieldID, int scrollViewID, int layoutId0, int buttonId, int relativeLayoutId, int imageViewId) {
		Activity activity = (Activity)this.context;
		navigationImage = (ImageView)activity.findViewById(imageViewId);
		init(intent, frameLayoutID, inputFieldID, scrollViewID, layoutId0, buttonId, relativeLayoutId);
	}

	// Entry points for helper classes that manage the cursor from outside
	static void addCursorTo(TransKeyCtrl ctrl, LinearLayout layout, Context context) {
		ctrl.addCursor(layout, context);
	}

	static boolean removeCursorFrom(TransKeyCtrl ctrl, LinearLayout layout) {
		return ctrl.removeCursorView(layout);
	}

	/**
	 * Resets the key slots, builds the cipher, chooses the session key, loads DialogSettings,
	 * normalizes its values, configures the bound views, clears any previous entry and loads the
	 * key sound; init overloads call this once per session.
	 */
	private void readIntentSettings(Intent intent) {
		fillKeySlots(true);

		// Extract key mode and data from intent
		int keyMode = intent.getIntExtra("", 0);
		String keyData = intent.getStringExtra("");
		if (keyData == null) {
			keyData = "";
		}

		// Initialize cipher with key data
		cipher = new TransKeyCipher(keyData);

		// Extract generation and encryption parameters
		byte[] keyGenData = intent.getByteArrayExtra("");
		byte[] saltData = intent.getByteArrayExtra("");
		int iterationCount = intent.getIntExtra("", 0);

		// Determine key derivation based on mode
		if (keyMode == 0) {
			cipher.generateSecureKey();
		} else {
			if (keyGenData == null) {
				byte[] preDefinedKey = intent.getByteArrayExtra("");
				if (preDefinedKey != null) {
					cipher.setSecureKey(preDefinedKey);
				} else {
					cipher.generateSecureKey();
				}
			} else {
				byte[] derivedKey = null;
				try {
					if (saltData != null && saltData.length != 0) {
						derivedKey = generateKey(keyGenData, saltData, iterationCount);
					} else {
						derivedKey = generateKey(keyGenData);
					}
				} catch (NoSuchAlgorithmException e) {
					DebugLog.debug(
						StringCipher.decode(""),
						e.getStackTrace().toString()
					);
				} catch (InvalidKeySpecException e) {
					DebugLog.debug(
						StringCipher.decode(""),
						e.getStackTrace().toString()
					);
				} catch (UnsupportedEncodingException e) {
					DebugLog.debug(
						StringCipher.decode(""),
						e.getStackTrace().toString()
					);
				} catch (Exception e) {
					DebugLog.debug(
						StringCipher.decode(""),
						e.getStackTrace().toString()
					);
				}

				if (derivedKey != null) {
					cipher.setSecureKey(derivedKey);
				} else {
					byte[] preDefinedKey = intent.getByteArrayExtra("");
					cipher.setSecureKey(preDefinedKey);
				}
			}
		}

		// Load dialog settings from intent extras
		options = new DialogSettings(intent.getExtras());

		// Configure callback mechanisms
		useMaxCallback = options.useMaxCallback;
		useMinCallback = options.useMinCallback;

		// Normalize required length constraints
		if (options.requiredLength <= 0) {
			// A non-positive value becomes 16; this length caps the number of accepted keys and
			// sets how many padding blocks are added to results.
			options.requiredLength = 16;
		}

		// A negative minimum becomes 0, which the done checks treat as no minimum.
		if (options.minLength < 0) {
			options.minLength = 0;
		}

		// Validate keypad type, falling back to type 0
		if (options.keypadType != 0 &&
				options.keypadType != 1 &&
				options.keypadType != 2 &&
				options.keypadType != 3 &&
				options.keypadType != 4) {
			// Any type outside 0 to 4 falls back to 0.
			options.keypadType = 0;
		}

		// Default extra text
		if (options.extraText == null) {
			options.extraText = "";
		}

		// Parse common key mode settings
		options.commonKeyMode = intent.getIntExtra("", 0);
		// Only the value 1 turns on the common-key extras in putResultExtras; every other value is
		// stored as 0.
		if (options.commonKeyMode != 1) {
			options.commonKeyMode = 0;
		}

		// Apply density scaling to dimensions
		options.keyGapPx = (int) (options.keyGapPx * scaledDensity);
		// Each size is multiplied by scaledDensity and truncated to int; for example, 45 at
		// density 2.75 gives 123.75, stored as 123.
		options.keyHeightPx = (int) (options.keyHeightPx * scaledDensity);
		options.keySlotWidthPx = (int) (options.keySlotWidthPx * scaledDensity);

		// Extract shrink percentage for key scaling
		options.shrinkPercent = intent.getIntExtra("", 40);
		// Defaults to 40; values outside 30 to 100 become 30. Images are drawn at (100 -
		// shrinkPercent) percent of their intrinsic size, so 40 gives 60 percent.
		if (options.shrinkPercent < 30 || options.shrinkPercent > 100) {
			options.shrinkPercent = 30;
		}

		// Register action button listener
		if (actionButton != null) {
			actionButton.setOnClickListener(this);
		}

		// Hide navigation controls if not required
		if (!options.showNavigation) {
			if (actionButton != null) {
				actionButton.setVisibility(View.GONE);
			}
			// Without navigation, scrollView gets 8dp side margins, for example 24 px at density
			// 3.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, context.getResources().getDisplayMetrics());
			layoutParams.setMargins(margin, 0, margin, 0);
		}

		clearAllData();

		// Saved before any custom size is applied; masked text views are later sized from this
		// original value.
		defaultTextSize = inputField.getTextSize();
		if (options.textSize > 0) {
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize);
		}
		inputField.setHintTextColor(Color.GRAY);

		// Any text already in the field is deleted; entered keys appear only as child views of
		// cursorContainer and never as field text.
		Editable editable = inputField.getText();
		int length = editable.length();
		if (0 < length) {
			editable.delete(0, length);
		}

		if (0 < options.maskedText.length()) {
			if (options.keypadType == 0 || options.keypadType == 2 || options.keypadType == 4 || options.keypadType == 3) {
				addKeyImages();
			} else {
				addMaskedChars();
			}
		}

		// The keypad starts hidden; showKeypad makes it visible.
		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}

		if (keypadContainer != null) {
			keypadContainer.setVisibility(View.INVISIBLE);
		}

		// Load sound effect if enabled
		if (options.soundEnabled) {
			loadSoundEffect(context);
		}
	}

	/**
	 * Negative key codes are function keys: -9 is ignored, -8 deletes, -6 moves to the next
	 * layout, -5 is done, -10 is cancel, -1 is shift, -2 is the special key and -3 goes back. All
	 * other codes, including space at -4, go to handleKeyInput.
	 */
	@Override
	public void onKey(KeyButton keyButton) {
		DebugLog.debug(logTag, StringCipher.decode(""));
		// Returns before any sound or hint update.
		if (keyButton.keyCode == -9) {
			return;
		}

		if (keyButton.keyCode == -8) {
			// After the delete, extendedListener.input(1) reports a backspace.
			deleteLastChar();
			if (extendedListener != null){
				extendedListener.input(1);
			}
		} else if (keyButton.keyCode == -6) {
			switchNextKeypad();
		} else if (keyButton.keyCode == -5) {
			// With autoDone, the done key clears the entry and restarts input, because completion
			// then happens automatically once requiredLength is reached (see the end of this
			// method).
			if (options.autoDone) {
				if (navigationImage != null){
					navigationImage.setImageDrawable(null);
				}

				if (toast != null)	{
					toast.cancel();
				}

				handler.removeCallbacks(hideKeypadRunnable);

				clearAllData();

				resumeCursor();

				updateHint();
				if (extendedListener != null){
					currentIndex++;
					extendedListener.input(2);
				}
			}else{
				int minLength = options.minLength;
				int currentLength = options.inputLength;

				// Finishing is allowed when there is no minimum or enough keys were entered. For
				// example, minLength 4 with 3 keys shows the alert, or calls minTextSizeCallback,
				// and the keypad stays open.
				if (0 >= minLength || currentLength >= minLength) {
					animateHide(keypadContainer);
					if (options.cursorEnabled) {
						removeCursorView(cursorContainer);
					}

					notifyDone(null);

				} else {
					if (!useMinCallback) {
						showMinLengthAlert();
					} else {
						if (callbackListener != null) {
							callbackListener.minTextSizeCallback();
						}
					}
				}
			}

			// The done path plays its sound and returns, so the hint update and the autoDone check
			// at the end are skipped.
			playKeySound(keyButton);
			return;
		} else if (keyButton.keyCode == -10) {
			if (options.cursorEnabled) {
				removeCursorView(cursorContainer);
			}

			// Cancel returns without playing a sound.
			notifyCancel(null);
			return;
		} else if (keyButton.keyCode == -1) {
			// With shiftEnabled, types 5 and 6 go to 7, and types 7 and 8 go to 5. Without it, the
			// same type is shown again, rearranged.
			switchingKeypad = true;
			if (!options.shiftEnabled) {
				setKeypadType(keypadView.keyPadType);
			} else if (keypadView.keyPadType == 5
					|| keypadView.keyPadType == 6) {
				setKeypadType(7);
			} else if (keypadView.keyPadType == 7
					|| keypadView.keyPadType == 8) {
				setKeypadType(5);
			}
		} else if (keyButton.keyCode == -2) {
			// Without showDialog, the first press saves the current type in previousKeypadType and
			// switches to type 9; pressing again while type 9 is shown does nothing. With
			// showDialog, an alert is shown instead.
			if (!options.showDialog) {
				if (keypadView.keyPadType != 9) {
					options.previousKeypadType = keypadView.keyPadType;
					setKeypadType(9);
				}
			} else {
				String message = StringCipher.decode("");

				if (null != options.dialogMessage && 0 < options.dialogMessage.length()) {
					message = options.dialogMessage;
				}

				String buttonText = StringCipher.decode("");

				switch (options.buttonType) {
				case 0:
					buttonText = StringCipher.decode("");
					break;
				case 2:
					buttonText = StringCipher.decode("");
					break;
				}

				// A null title is normalized to an empty string; an empty title makes the message
				// serve as the dialog title.
				if (options.dialogTitle == null || options.dialogTitle.equals("") == true) {
					options.dialogTitle = "";
				}

				if (0 < options.dialogTitle.length()) {
					new AlertDialog.Builder(context)
					.setTitle(options.dialogTitle)
					.setMessage(message)
					.setPositiveButton(buttonText,
							new DialogDismissListener()).show();

				} else {
					new AlertDialog.Builder(context)
					.setTitle(message)
					.setPositiveButton(buttonText,
							new DialogDismissListener()).show();
				}
			}
		} else if (keyButton.keyCode == -3) {
			// Goes back to the saved type; 0 counts as nothing saved and becomes 5.
			if (options.previousKeypadType == 0) {
				options.previousKeypadType = 5;
			}

			setKeypadType(options.previousKeypadType);
		} else {
			// With hideSpace, a space press is dropped entirely: no sound and no hint update.
			if (options.hideSpace && keyButton.keyCode == -4) {
				return;
			}

			// handleKeyInput returns false when the entry is full or encryption fails, so
			// extendedListener counts only accepted input. It returns true for codes it does not
			// treat as input.
			if (handleKeyInput(keyButton)){
				if (extendedListener != null){
					currentIndex++;
					extendedListener.input(0);
				}
			}
		}

		playKeySound(keyButton);
		updateHint();

		// The key that brings the count to requiredLength finishes at once; for example, with
		// requiredLength 6, the sixth accepted key calls notifyDone.
		if (options.autoDone) {
			if (options.requiredLength == options.inputLength) {
				animateHide(keypadContainer);
				if (options.cursorEnabled) {
					removeCursorView(cursorContainer);
				}

				notifyDone(null);
			}
		}
	}

	/**
	 * Records the type, reloads the popup backgrounds, then either builds a new KeypadView
	 * (recycling the old one) or rearranges the current one during a shift. The result replaces
	 * whatever the container held and is made visible.
	 */
	private void setKeypadType(int keypadType) {
		// Update current keypad type state
		currentKeypadType = keypadType;
		options.selectedKeypadType = keypadType;

		// Prepare and hide current keypad view
		loadKeyDrawables();
		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}

		// Handle re-arrangement of keypad when needed
		Utils.setReArrangeKeypad(context, reArrangeKeypad);
		if (!switchingKeypad) {
			recycleView(keypadView);
			keypadView = new KeypadView(context, options, switchingKeypad, null);
			keypadView.keyPadType = keypadType;
			keypadView.setKeypadActionListener(this);
		} else {
			if (keypadView != null) {
				keypadView.reArrangeKey();
			}
		}

		// scaleRate is refreshed from the keypad now shown; later image and popup sizes depend on
		// it.
		scaleRate = keypadView.getScaleRate();
		keypadContainer.removeAllViews();
		keypadContainer.addView(keypadView);
		// Cleared here so that only the shift call that set it reuses the view.
		switchingKeypad = false;

		keypadView.setVisibility(View.VISIBLE);
		DebugLog.debug(emptyStr, new StringBuilder().insert(0, StringCipher.decode("")).append(keypadType).append(StringCipher.decode("")).append(keypadView).toString());
	}

	/**
	 * After a configuration change, rebuilds the keypad of the current type, keeping the entered
	 * data. It does nothing unless the keypad view is currently shown.
	 */
	public void showKeypad_changeOrientation() {
		fillKeySlots(true);
		if (isShown() == false) {
			return;
		}

		// An empty key is replaced with a generated one so that later encryption has a key.
		byte[] secureKey = cipher.getSecureKey();
		if (secureKey == null || secureKey.length == 0) {
			cipher.generateSecureKey();
		}

		if (null != keypadContainer) {
			keypadContainer.setVisibility(View.VISIBLE);
		}

		setKeypadType(currentKeypadType);
		updateHint();
	}

	/**
	 * Removes the cursor (which also removes the view after it), removes the last key view, then
	 * adds the cursor back and scrolls. The ciphertext then shrinks by one 16-byte block and
	 * maskedText by one character.
	 */
	private void deleteLastChar() {
		if (options.keypadType != 0 && options.keypadType != 2 && options.keypadType != 3) {

			// The pending timeout is cancelled so refreshCursor does not run on the shortened
			// list.
			handler.removeCallbacks(hideKeypadRunnable);
			if (options.cursorEnabled) {
				removeCursorView(cursorContainer);
			}


			// Because the cursor was removed first, the last child is now the newest key view.
			int childCount = cursorContainer.getChildCount();

			if (0 < childCount) {
				cursorContainer.removeViewAt(childCount - 1);
				if (options.cursorEnabled) {
					addCursor(cursorContainer, context);
				}
				scrollToEnd();

			} else if (childCount == 0) {
				if (options.cursorEnabled) {
					addCursor(cursorContainer, context);
				}
			}

			System.gc();

		} else {
			handler.removeCallbacks(hideKeypadRunnable);
			if (options.cursorEnabled) {
				removeCursorView(cursorContainer);
			}
			
			int childCount = cursorContainer.getChildCount();
			
			if (0 < childCount) {
				cursorContainer.removeViewAt(childCount - 1);
				if (options.cursorEnabled) {
					addCursor(cursorContainer, context);
				}
				scrollToEnd();
				
			} else if (childCount == 0) {
				if (options.cursorEnabled) {
					addCursor(cursorContainer, context);
				}
			}
		}

		// Ciphertext and count change only when maskedText is non-empty; deleting from an empty
		// entry only redraws the cursor.
		if (0 < options.maskedText.length()) {
			try {
				// For example, inputLength 3 keeps the first 32 of 48 bytes and becomes 2; a
				// single entry clears the data to null and the count to 0.
				if (1 < options.inputLength) {
					byte[] newEncryptedData = new byte[(options.inputLength - 1)
							* 16];

					System.arraycopy(options.encryptedData, 0,
							newEncryptedData, 0,
							(options.inputLength - 1) * 16);

					options.encryptedData = newEncryptedData;
					options.inputLength--;

				} else {
					options.encryptedData = null;
					options.inputLength = 0;
				}

			} catch (Exception e) {
				// A failure ends the session through notifyDone, with the exception message as the
				// error text.
				notifyDone(e.getMessage());
				DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
				return;
			}
			options.maskedText = options.maskedText.substring(0, options.maskedText.length() - 1);
		}
		
		if (null != navigationImage) {
			navigationImage.setImageDrawable(null);
		}
	}

	/**
	 * Shows keypad type keyIndex and stores arrayIndex as currentIndex, from which the
	 * extendedListener counting continues. It ensures a key exists, reveals the container, clears
	 * any previous entry, builds the keypad, updates the hint and adds the cursor.
	 */
	public void showKeypad(int keyIndex, int arrayIndex) {
		if (keypadView != null && keypadView.keyPadType == 4) {
			DebugLog.debug(emptyStr, StringCipher.decode("") + keypadView);
		} else {
			DebugLog.debug(emptyStr, StringCipher.decode("") + keypadView);
		}

		currentKeypadType = keyIndex;

		currentIndex = arrayIndex;
		byte[] secureKey = cipher.getSecureKey();

		if (secureKey == null || secureKey.length == 0) {
			cipher.generateSecureKey();
		}

		animateShow(keypadContainer);
		if (null != keypadContainer) {
			keypadContainer.setVisibility(View.VISIBLE);
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}

		// clearAllData runs before setKeypadType so each show starts with an empty entry.
		clearAllData();
		setKeypadType(keyIndex);
		updateHint();
		resumeCursor();
	}

	/**
	 * With nothing entered, the hint shows and the action button is hidden. With entries, the hint
	 * text is cleared while the content description keeps the hint, and the action button shows
	 * only if showActionButton is set.
	 */
	private void updateHint() {
		if (0 == options.inputLength) {
			if (inputField != null) {
				inputField.setHint(options.hintText);
				inputField.setContentDescription(options.hintText);
			}

			if ((null != actionButton) && options.showActionButton){
				actionButton.setVisibility(View.INVISIBLE);
			} else if ((null != actionButton) && !options.showActionButton) {
				actionButton.setVisibility(View.INVISIBLE);
			}
			
		} else {
			if (inputField != null) {
				inputField.setHint(emptyStr);
				inputField.setContentDescription(options.hintText);
			}

			if ((null != actionButton) && options.showActionButton){
				actionButton.setVisibility(View.VISIBLE);
			} else if ((null != actionButton) && !options.showActionButton) {
				actionButton.setVisibility(View.INVISIBLE);
			}
		}

		// Once the entry is full, the space-key update is skipped.
		if (options.requiredLength <= options.inputLength) {
			return;
		}
		
		updateSpaceKey();
	}

	/**
	 * Removes the cursor; resumeCursor adds it back.
	 */
	public void pauseCursor() {
		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}
	}

	/**
	 * Ends input from outside: clears finishing, removes the cursor, reports done or cancel, then
	 * resets the rearrange flag to true for the next keypad.
	 */
	public void finishTransKey(boolean completed) {
		finishing = false;

		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}

		updateHint();

		if (completed) {
			notifyDone(null);
		} else {
			notifyCancel(null);
		}

		Utils.setReArrangeKeypad(context, true);
	}

	/**
	 * Returns without calling any listener if no keypad was ever built. Otherwise it hides the
	 * keypad (GONE unless keepKeypadVisible), clears the navigation image and action button, then
	 * sends the result intent to done.
	 */
	private void notifyDone(String errorMsg) {
		if (keypadView == null) {
			return;
		}

		DebugLog.debug(emptyStr, StringCipher.decode("") + keypadView.keyPadType + StringCipher.decode("") + keypadView);

		animateHide(keypadContainer);
		if (!options.keepKeypadVisible) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (navigationImage != null) {
			navigationImage.setImageDrawable(null);
		}

		if ((null != actionButton) && options.showActionButton){
			actionButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			// A non-empty error message adds two error extras ahead of the normal result extras.
			if (errorMsg != null && errorMsg.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errorMsg);
			}

			putResultExtras(intent);
			actionListener.done(intent);
		}
	}

	/**
	 * Slides the view up from one full own height below its place to its resting position over 300
	 * ms; skipped when animation is off or the keypad is kept visible.
	 */
	private void animateShow(ViewGroup target) {
		if (options.animate && !options.keepKeypadVisible) {
			AnimationSet slideInSet = new AnimationSet(true);
			Animation slideUp = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			slideUp.setDuration(300);
			slideInSet.addAnimation(slideUp);
			target.startAnimation(slideInSet);
		}
	}

	/**
	 * Works like notifyDone but does not need a keypad view, and reports through cancel.
	 */
	private void notifyCancel(String errorMsg) {
		if (keypadView != null)
			DebugLog.debug(emptyStr, StringCipher.decode("") + keypadView.keyPadType + StringCipher.decode("") + keypadView);

		animateHide(keypadContainer);
		if (!options.keepKeypadVisible) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (navigationImage != null) {
			navigationImage.setImageDrawable(null);
		}

		if ((null != actionButton) && options.showActionButton){
			actionButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (errorMsg != null && errorMsg.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errorMsg);
			}

			putResultExtras(intent);
			actionListener.cancel(intent);
		}
	}

	public void setTransKeyListenerEx(
			ITransKeyActionListenerEx transkeyActionListenerEx) {
		this.extendedListener = transkeyActionListenerEx;
	}

	/**
	 * Same steps as finishTransKey.
	 */
	@Deprecated
	public void FinishTransKey(boolean completed) {
		finishing = false;

		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}

		updateHint();

		if (completed) {
			notifyDone(null);
		} else {
			notifyCancel(null);
		}

		Utils.setReArrangeKeypad(context, true);
	}

	/**
	 * Works like the two-argument showKeypad, but leaves currentIndex unchanged.
	 */
	public void showKeypad(int keyIndex) {
		currentKeypadType = keyIndex;
		byte[] secureKey = cipher.getSecureKey();

		if (secureKey == null || secureKey.length == 0) {
			cipher.generateSecureKey();
		}

		animateShow(keypadContainer);
		if (null != keypadContainer) {
			keypadContainer.setVisibility(View.VISIBLE);
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}

		clearAllData();
		setKeypadType(keyIndex);
		updateHint();
		resumeCursor();
	}

	/**
	 * The reverse of animateShow: slides down by one own height. It does not change visibility;
	 * callers set GONE afterwards.
	 */
	private void animateHide(ViewGroup target) {
		if (options.animate && !options.keepKeypadVisible) {
			AnimationSet slideInSet = new AnimationSet(true);
			Animation slideUp = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			slideUp.setDuration(300);
			slideInSet.addAnimation(slideUp);
			target.startAnimation(slideInSet);
		}
	}

	public void setTransKeyListener(ITransKeyActionListener transkeyActionListener) {
		this.actionListener = transkeyActionListener;
	}

	/**
	 * Sets the hint and the toast text shown when the entry is full, then refreshes the hint at
	 * once.
	 */
	public void setOption(String hint, String toastMsg) {
		options.hintText = hint;
		options.toastMessage = toastMsg;
		updateHint();
	}

	public void resumeCursor() {
		if (options.cursorEnabled) {
			addCursor(cursorContainer, context);
		}
	}

	public void setSecureKey(byte[] keyData) {
		cipher.setSecureKey(keyData);
	}

	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}

	public void setTransKeyListenerCallback(ITransKeyCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}


	/**
	 * Keeps the newest key view visible at the right edge.
	 */
	final void scrollToEnd() {
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Only codes of 0 or more and space (-4) count as input. When the entry is full, it shows the
	 * toast or calls maxTextSizeCallback and returns false; with no toast text it returns false
	 * silently. Otherwise it builds a 16-byte record: byte 0 is keypad type + 1, byte 1 is key
	 * code + 1, and bytes 2 to 15 are random or zero. The record is encrypted and appended.
	 */
	private boolean handleKeyInput(KeyButton k) throws NullPointerException {
		if (k.keyCode >= 0 || k.keyCode == -4) {
			if (options.requiredLength <= options.inputLength) {
				if (options.toastMessage == null) {
					return false;
				}

				if (options.toastMessage.length() == 0) {
					return false;
				}

				if (!useMaxCallback) {
					if (toast != null) {
						toast.setText(options.toastMessage);
					} else {
						toast = Toast.makeText(context, options.toastMessage, Toast.LENGTH_LONG);
					}

					// The toast is raised by a tenth of the screen height; on a 1920 px screen the
					// y offset is -192.
					int offsetY = 0 - (keypadView.screenMetrics.height / 10);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offsetY);
					toast.show();

				} else {
					if (callbackListener != null) {
						callbackListener.maxTextSizeCallback();
					}
				}

				// Popup buttons are hidden when a key is rejected.
				hideButtons();
				return false;
			}

			byte[] newBytes = new byte[16];
			newBytes[0] = (byte) (keypadView.keyPadType + 1);
			newBytes[1] = (byte) (k.keyCode + 1);
			
			// Without random padding, bytes 2 to 15 stay zero.
			if (options.useRandomPadding) {
				try {
					SecureRandom secureRandom = SecureRandom.getInstance(StringCipher.decode(""));
					byte[] randomBytes = new byte[14];
					secureRandom.nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, newBytes, 2, 14);
					
				} catch (NoSuchAlgorithmException e) {
					// If the named SecureRandom algorithm is missing, java.util.Random fills the
					// bytes instead.
					Random rGen = new Random();
					byte[] randomBytes = new byte[14];
					rGen.nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, newBytes, 2, 14);

					e.printStackTrace();
				}
			}

			// Space overrides the first two bytes with the fixed pair 6 and 37, whatever the
			// keypad type.
			if (k.keyCode == -4) {
				newBytes[0] = 6;
				newBytes[1] = 37;
			}

			try {
				byte[] encryptedBytes = cipher.encryptData(newBytes, 16);
				// The array grows by one block: with 2 entries (32 bytes), a 48-byte array
				// receives the old bytes followed by the new block.
				if (options.inputLength > 0) {
					byte[] encryptedData = new byte[(options.inputLength + 1)
							* 16];

					System.arraycopy(options.encryptedData, 0, encryptedData,
							0, options.encryptedData.length);

					System.arraycopy(encryptedBytes, 0, encryptedData,
							options.encryptedData.length, encryptedBytes.length);

					options.encryptedData = encryptedData;

				} else {
					options.encryptedData = encryptedBytes;
				}

				options.inputLength++;

			} catch (Exception e) {
				notifyDone(e.getMessage());
				DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
				return false;
			}

			logKeyPress(k);
			// The masked character is random; other methods rely only on maskedText's length,
			// checking it is non-empty and trimming one character per delete.
			char c = randomChar(k.keyCode);
			options.maskedText += c;

			// Image-based types 0, 2, 3 and 4 show a key image; type 1 shows a blank text view.
			if (options.keypadType == 0 || options.keypadType == 2 || options.keypadType == 4 || options.keypadType == 3) {
				addKeyButton(k);

			} else {
				addTextKey(k);
			}

			// With autoSwitch, one key on secondary layout 6 or 8 returns to base 5 or 7, unless
			// finishing is latched.
			if (options.autoSwitch && !finishing) {
				if (keypadView.keyPadType == 6) {
					setKeypadType(5);

				} else if (keypadView.keyPadType == 8) {
					setKeypadType(7);
				}
			}
		}
		return true;
	}
	/**
	 * Rebuilds the display from encryptedData. For types 1 to 4, every block except the last shows
	 * the empty image; the last block, or every block on type 0, is decrypted to choose an image.
	 */
	private void addKeyImages() {
		byte[] encryptedBlock = new byte[16];
		String imageFileName;

		if (0 < options.inputLength) {
			for (int counter = 0; counter < options.inputLength; counter++) {
				Drawable drawable = null;
				ImageView imageView = null;
				char character;
				int keyCode = 0;

				if ((options.keypadType == 2 || options.keypadType == 3 || options.keypadType == 4 || options.keypadType == 1)
						&& counter != options.inputLength - 1) {

					int emptyImageResId = context.getResources().getIdentifier(
							emptyImageName, StringCipher.decode(""), context.getPackageName());

					drawable = context.getResources().getDrawable(
							emptyImageResId);

				} else {
					System.arraycopy(options.encryptedData, counter * 16, encryptedBlock, 0, 16);
					byte[] decryptedBlock = cipher.decryptData(encryptedBlock, 16);
					// The decrypted record stores type + 1 and index + 1, so both are reduced by
					// one; the index selects from the TransKeyActivity code table of that type.
					int typeIndex = decryptedBlock[0] - 1;
					int keyIndex = decryptedBlock[1] - 1;

					// Only types 4 to 9 have tables; any other type leaves keyCode at 0.
					switch (typeIndex) {
					case 4:
						keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
						break;
					case 5:
						keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
						break;
					case 6:
						keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
						break;
					case 7:
						keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
						break;
					case 8:
						keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
						break;
					case 9:
						keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
					}

					character = (char) TransKeyCipher.DEC_WORD(keyCode);

					if (Character.isLowerCase(character)) {
						// Letters map to their alphabet position: 'c' becomes imagePrefixes[0] + 2
						// and 'B' becomes imagePrefixes[1] + 1. Digits keep the decrypted key
						// index.
						keyIndex = character - 97;
						imageFileName = imagePrefixes[0] + keyIndex;

					} else if (Character.isUpperCase(character)) {
						keyIndex = character - 65;
						imageFileName = imagePrefixes[1] + keyIndex;

					} else if (Character.isDigit(character)) {
						imageFileName = imagePrefixes[2] + keyIndex;

					} else if (Character.isWhitespace(character)) { 	// space keycode
						imageFileName = StringCipher.decode("");

					} else {
						// For symbols, indices 10 to 20 use the digit prefix; from 21 up, 11 is
						// subtracted, so index 25 becomes imagePrefixes[3] + 14.
						if (keyIndex >= 10 && keyIndex < 21) {
							imageFileName = imagePrefixes[2]
									+ keyIndex;

						} else {
							if (keyIndex >= 21) {
								keyIndex -= 11;
							}

							imageFileName = imagePrefixes[3] + keyIndex;
						}
					}

					currentImageName = imageFileName;
					int resourceId = context.getResources().getIdentifier(
							imageFileName, StringCipher.decode(""), context.getPackageName());

					drawable = context.getResources().getDrawable(resourceId);
				}

				imageView = new KeyImageView(this, context);
				
				// Only on Cupcake and older: wrap-content size with a 7 px top margin.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = 7;
					imageView.setLayoutParams(layoutParams);
				}

				// For example, a 60x80 drawable with shrink 40 and scaleRate 1.5 is shown at
				// 54x72.
				if (options.shrinkPercent > 0) {
					int scaledWidth = (int) ((float) drawable.getIntrinsicWidth() * ((float) (100 - options.shrinkPercent)) / 100 * scaleRate);
					int scaledHeight = (int) ((float) drawable.getIntrinsicHeight() * ((float) (100 - options.shrinkPercent)) / 100 * scaleRate);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
					imageView.setLayoutParams(layoutParams);
				}

				imageView.setImageDrawable(drawable);
				cursorContainer.addView(imageView);

				// The navigation image uses the resource named imagePrefix plus the last image
				// name.
				if (null != navigationImage) {
					String logMessage = StringCipher.decode("") + imagePrefix + emptyStr + StringCipher.decode("") + context.getPackageName();
					DebugLog.debug(StringCipher.decode(""), logMessage);

					int imageResId = context.getResources().getIdentifier(imagePrefix + currentImageName,
							StringCipher.decode(""), context.getPackageName());

					Drawable imageDrawable = context.getResources().getDrawable(imageResId);
					navigationImage.setImageDrawable(imageDrawable);
					navigationImage.setFocusable(false);
				}
			}
		}
	}

	/**
	 * Adds a blank text view for a key, with a right margin of 3 scaled units. It puts a dot
	 * drawable in the navigation image, re-adds the cursor last, and restarts the timeout unless
	 * noAutoHide is set.
	 */
	private void addTextKey(KeyButton k) {
		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}

		TextView textView = new KeyTextView(this, context);
		textView.setText(emptyStr);
		textView.setTextColor(Color.BLACK);
		
		float textSize = defaultTextSize;
		
		// Size is defaultTextSize × (100 - shrink)/100 × scaleRate × 0.75; for example, 48 with
		// shrink 40 and scale 1 gives 21.6.
		if (options.shrinkPercent > 0) {
			textView.setTextSize((float) (textSize * (100 - options.shrinkPercent) / 100.0F
					* scaleRate * 0.75));
			
		} else {
			textView.setTextSize(textSize);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) (scaledDensity * 3.0f);
		layoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(layoutParams);
		
		cursorContainer.addView(textView);

		int dot_id = context.getResources().getIdentifier("",
				StringCipher.decode(""), context.getPackageName());
		
		Drawable textDrawable = context.getResources().getDrawable(dot_id);
		if (null != navigationImage){
			navigationImage.setImageDrawable(textDrawable);
			navigationImage.setFocusable(false);
		}
		
		if (options.cursorEnabled) {
			addCursor(cursorContainer, context);
		}
		
		hideButtons();
		if (!options.noAutoHide) {
			handler.removeCallbacks(hideKeypadRunnable);
			if (options.keypadType != 4) {
				// The delay is timeoutSeconds × 1000 ms; no timer is posted for keypad type 4.
				handler.postDelayed(hideKeypadRunnable, options.timeoutSeconds * 1000);
			}
		}
	}

	/**
	 * A non-empty prefix gets a fixed suffix appended; null or empty clears it. The prefix is put
	 * in front of key image names when the navigation image is loaded.
	 */
	public void setCustomNaviImagePrefix(String prefix) {
		if (prefix != null && prefix.length() != 0) {
			imagePrefix = prefix + StringCipher.decode("");
			return;
		}

		imagePrefix = emptyText;
	}

	/**
	 * Ignores keyCode and returns 33 plus a value in 0 to 92, so a character from 33 to 125. If
	 * the algorithm is unavailable, it returns char 0.
	 */
	private char randomChar(int keyCode) {
		int randomValue = 0;

		try {
			SecureRandom secureRandom = SecureRandom.getInstance(StringCipher.decode(""));
			randomValue = secureRandom.nextInt(93);

		} catch (NoSuchAlgorithmException e) {
			DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
			return (char) randomValue;
		}

		return (char) (randomValue + 33);
	}

	/**
	 * Recycles the view tree through RecycleUtils, then requests garbage collection.
	 */
	private void recycleView(View view) {
		RecycleUtils.recursiveRecycle(view);
		System.gc();
	}

	/**
	 * Delegates to setCustomNaviImagePrefix.
	 */
	public void setCustumNaviImagePrefix(String prefix) {
		setCustomNaviImagePrefix(prefix);
	}

	/**
	 * First calls refreshCursor, so the previously shown key image becomes the empty image on
	 * types 2 to 4. It then loads this key's label image; type 3 shows the empty image right away.
	 */
	private void addKeyButton(KeyButton k) {
		refreshCursor();
		
		int keyCode = k.keyCode;
		String imageFileName = ITranskeyCommon.getLabel(keypadView.keyPadType, keyCode);
		currentImageName = imageFileName;
		
		int imageResourceId = context.getResources().getIdentifier(imageFileName,
				StringCipher.decode(""), context.getPackageName());
		
		Drawable imageDrawable = context.getResources().getDrawable(imageResourceId);
		
		if (options.keypadType == 3) {
			int emptyImageResourceId = context.getResources().getIdentifier(emptyImageName, StringCipher.decode(""), context.getPackageName());
			imageDrawable = context.getResources().getDrawable(emptyImageResourceId);
		}
		
		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}
		
		ImageView imageView = new KeyImageView(this, context);
		
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.CUPCAKE) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 7;
			imageView.setLayoutParams(layoutParams);
		}
		
		if (options.shrinkPercent > 0) {
			if (0 == cachedScale){
				cachedScale = scaleRate;
			}
			
			int scaledWidth = (int) ((float) imageDrawable.getIntrinsicWidth() * ((float) (100 - options.shrinkPercent)) / 100 * cachedScale);
			int scaledHeight = (int) ((float) imageDrawable.getIntrinsicHeight() * ((float) (100 - options.shrinkPercent)) / 100 * cachedScale);
			
			float editTextHeight = inputField.getHeight();
			
			// An image taller than the field is scaled to 75 percent of the field height: 120
			// against a 100 px field gives a ratio of 0.625, so 75 high, and the width is scaled
			// by the same ratio.
			if (scaledHeight > editTextHeight){
				float ratio = (float) (editTextHeight * 0.75 / scaledHeight);
				scaledWidth = (int) (scaledWidth * ratio);
				scaledHeight = (int) (ratio * scaledHeight);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			imageView.setLayoutParams(layoutParams);
		}
		
		imageView.setImageDrawable(imageDrawable);
		cursorContainer.addView(imageView);
		
		if (null != navigationImage){
			int navigationImageResourceId = context.getResources().getIdentifier(imagePrefix + imageFileName, StringCipher.decode(""), context.getPackageName());
			Drawable navigationDrawable = context.getResources().getDrawable(navigationImageResourceId);
			
			navigationImage.setImageDrawable(navigationDrawable);
			navigationImage.setFocusable(false);
		}
		
		// With noAutoHide, the new image is masked at once; otherwise it is masked after the
		// timeout, and on type 4 only when the next key arrives.
		if (options.noAutoHide) {
			refreshCursor();
		} else {
			handler.removeCallbacks(hideKeypadRunnable);
			if (options.keypadType != 4) {
				handler.postDelayed(hideKeypadRunnable, options.timeoutSeconds * 1000);
			}
		}

		// The cursor was removed before the image was added and is re-added here, so it stays the
		// last child.
		if (options.cursorEnabled){
			addCursor(cursorContainer, context);
		}
	}

	// Set the extra string on the given intent
	private void putResultExtras(Intent intent) {
		// When keys were entered, the extras hold the hex ciphertext, an HMAC of the lowercase hex
		// under the session key placed in front of it, an optional public-key envelope, padded
		// ciphertext with a fresh HMAC, the masked text, the key, the count, a combined
		// key-and-data string, and the optional common-key values.
		if (0 < options.maskedText.length()) {
			String encryptedHex = TransKeyCipher.asHexString(options.encryptedData);
			intent.putExtra("", encryptedHex);

			byte[] secureKey = this.cipher.getSecureKey();
			String hmacHex = TransKeyCipher.asHexString(HmacFacade.hmac(encryptedHex.toLowerCase(), secureKey, 16));

			String hmacWithData = hmacHex + encryptedHex;
			intent.putExtra("", hmacWithData);

			// The envelope is added only when a non-empty public key was configured.
			if (options.publicKey != null && options.publicKey.equals("") != true) {
				String publicKeyStr = encryptWithPublicKey(hmacWithData, secureKey);
				intent.putExtra("", publicKeyStr);
			}

			// Padding brings the block count up to requiredLength; for example, 5 entries with
			// requiredLength 16 add 11 blocks. Each block has bytes 0 and 1 set to zero, and the
			// rest random or zero depending on useRandomPadding.
			if (options.inputLength > 0 && options.inputLength < options.requiredLength) {
				int remainingLength = options.requiredLength - options.inputLength;

				for (int counter = 0; counter < remainingLength; counter++) {
					byte[] buffer = new byte[16];
					buffer[0] = 0;
					buffer[1] = 0;

					if (options.useRandomPadding) {
						try {
							SecureRandom random = SecureRandom.getInstance(StringCipher.decode(""));
							byte[] seed = new byte[14];
							random.nextBytes(seed);
							System.arraycopy(seed, 0, buffer, 2, 14);

						} catch (NoSuchAlgorithmException e) {
							Random random = new Random();
							byte[] seed = new byte[14];
							random.nextBytes(seed);
							System.arraycopy(seed, 0, buffer, 2, 14);

							e.printStackTrace();
						}
					} else {
						System.arraycopy(new byte[14], 0, buffer, 2, 14);
					}

					byte[] paddingBytes = cipher.encryptData(buffer, 16);
					String paddingHex = Utils.byteArrayToHex(paddingBytes);
					encryptedHex += paddingHex;
				}
			}

			// Regenerate HMAC with padding
			String hmacWithPadding = TransKeyCipher.asHexString(HmacFacade.hmac(encryptedHex.toLowerCase(), secureKey, 16));
			String resultWithPadding = hmacWithPadding + encryptedHex;
			intent.putExtra("", resultWithPadding);

			intent.putExtra("", options.maskedText);
			intent.putExtra("", this.cipher.getSecureKey());
			intent.putExtra("", options.inputLength);

			String securityInfo = StringCipher.decode("") + 
					TransKeyCipher.asHexString(this.cipher.getSecureKey()) + 
					TransKeyCipher.asHexString(options.encryptedData);

			intent.putExtra("", securityInfo);
			
			if (options.commonKeyMode == 1) {
				String commonKeyName = getCommonKeyName();
				String commonKeyHmac = TransKeyCipher.asHexString(HmacFacade.hmac(commonKeyName.toLowerCase(), secureKey, 16));
				String commonKeyWithHmac = commonKeyHmac + commonKeyName;

				intent.putExtra("", commonKeyName);
				intent.putExtra("", commonKeyWithHmac);
			}

		} else {
			// With nothing entered, string extras are empty, the count is 0, and the current key
			// is still included.
			intent.putExtra("", emptyStr);
			intent.putExtra("", this.cipher.getSecureKey());
			intent.putExtra("", emptyStr);
			intent.putExtra("", 0);
			intent.putExtra("", emptyStr);
			intent.putExtra("", emptyStr);
			
			if (options.commonKeyMode == 1) {
				byte[] secureKey = this.cipher.getSecureKey();
				String commonKeyName = getCommonKeyName();
				String commonKeyHmac = TransKeyCipher.asHexString(HmacFacade.hmac(commonKeyName.toLowerCase(), secureKey, 16));
				String commonKeyWithHmac = commonKeyHmac + commonKeyName;
				
				intent.putExtra("", commonKeyName);
				intent.putExtra("", commonKeyWithHmac);
			}
		}
	}

	/**
	 * Types 5 and 7 go to 6 and 8. On 6 or 8 with autoSwitch, the first press latches finishing
	 * and shows the same type again (type 6 also sets toggleFlag); the next press clears the latch
	 * and returns to 5 or 7. Without autoSwitch it returns straight away. Other types are left
	 * unchanged.
	 */
	private void switchNextKeypad() {
		switch (keypadView.keyPadType) {
		case 5:
			setKeypadType(6);
			break;

		case 6:
			if (options.autoSwitch) {
				if (!this.finishing) {
					finishing = true;
					options.toggleFlag = true;
					setKeypadType(6);
					
				} else {
					finishing = false;
					options.toggleFlag = false;
					setKeypadType(5);
				}
				
			} else {
				setKeypadType(5);
			}
			break;

		case 7:
			setKeypadType(8);
			break;

		case 8:
			if (options.autoSwitch) {
				if (!this.finishing) {
					this.finishing = true;
					setKeypadType(8);
					
				} else {
					this.finishing = false;
					setKeypadType(7);
				}
			} else {
				setKeypadType(7);
			}
			break;
		}
	}

	/**
	 * Removes the first CursorView and the view right after it, which is the invisible spacer
	 * addCursor adds for a text cursor. It returns true only if a cursor was found.
	 */
	private boolean removeCursorView(LinearLayout cursorLayout) {
		int childCount = cursorLayout.getChildCount();
		for (int counter = 0; counter < childCount; counter++) {
			View cursorView = cursorLayout.getChildAt(counter);
			// The following child is read before any removal, while the indices still match.
			View nextView = cursorLayout.getChildAt(counter + 1);
			
			if (cursorView instanceof CursorView) {
				cursorLayout.removeView(cursorView);
				DebugLog.debug(StringCipher.decode(""), StringCipher.decode(""));
				
				if (nextView != null) {
					cursorLayout.removeView(nextView);
					((ImageView)nextView).setImageDrawable(null);
					DebugLog.debug(StringCipher.decode(""), StringCipher.decode(""));
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * On types 2, 3 and 4, replaces the last key view with the empty image, scaled like
	 * addKeyButton, and re-adds the cursor only if one was removed. Popup buttons are hidden for
	 * every type.
	 */
	final void refreshCursor() {
		if (options.keypadType == 2 || options.keypadType == 3 || options.keypadType == 4) {
			boolean isRemoved = false;
			
			if (options.cursorEnabled) {
				isRemoved = removeCursorView(cursorContainer);
			}
			
			int childCount = cursorContainer.getChildCount();
			
			if (childCount > 0) {
				if (options.keypadType == 4) {
					if (childCount >= 1){
						cursorContainer.removeViewAt(childCount - 1);
					}
					
				} else {
					cursorContainer.removeViewAt(childCount - 1);
				}
				
				int emptyImageResId = context.getResources().getIdentifier(emptyImageName, 
						StringCipher.decode(""), context.getPackageName());
				
				Drawable emptyDrawable = context.getResources().getDrawable(emptyImageResId);
				ImageView imageView = new KeyImageView(this, context);
				
				if (0 == cachedScale){
					cachedScale = scaleRate;
				}
				
				if (options.shrinkPercent > 0) {
					int scaledWidth = (int) ((float) emptyDrawable.getIntrinsicWidth() * ((float) (100 - options.shrinkPercent)) / 100 * cachedScale);
					int scaledHeight = (int) ((float) emptyDrawable.getIntrinsicHeight() * ((float) (100 - options.shrinkPercent)) / 100 * cachedScale);
					
					float editTextHeight = inputField.getHeight();
					
					if (scaledHeight > editTextHeight){
						float ratio = (float) (editTextHeight * 0.75 / scaledHeight);
						scaledWidth = (int) (scaledWidth * ratio);
						scaledHeight = (int) (ratio * scaledHeight);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
					imageView.setLayoutParams(layoutParams);
				}
				
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					
					layoutParams.topMargin = 7;
					imageView.setLayoutParams(layoutParams);
				}
				
				imageView.setImageDrawable(emptyDrawable);
				
				if (options.keypadType == 4) {
					if (childCount >= 1){
						cursorContainer.addView(imageView, childCount - 1);
					}
					
				} else {
					cursorContainer.addView(imageView);
				}
				
				if (options.cursorEnabled) {
					if (isRemoved) {
						addCursor(cursorContainer, context);
					}
				}
			}
		}
		
		hideButtons();
	}

	/**
	 * If the input field has no height yet, it retries through resumeCursor after 100 ms on the
	 * main looper. An image cursor is 2 px wide with a scaled height; a text cursor is a 2 px line
	 * followed by an invisible empty-image spacer.
	 */
	private void addCursor(LinearLayout cursorContainer, Context context) {
		float inputHeight = inputField.getHeight();

		if (inputHeight == 0) {
			new Handler(Looper.getMainLooper()).postDelayed(this::resumeCursor, 100);
			return;
		}

		CursorView cursorView = new CursorView(context);
		ImageView imageView = new ImageView(context);

		// On later calls with an image cursor, the previous parameters are reused unless shrinking
		// replaces them below.
		if (firstCursor && options.useCursorImage) {
			cursorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
		} else if (!options.useCursorImage) {
			cursorLayoutParams = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		cursorView.setLayoutParams(cursorLayoutParams);

		if (options.useCursorImage) {
			cursorView.imageCursor = true;
			int cursorImageResId = context.getResources().getIdentifier(cursorImageName, 
					StringCipher.decode(""), context.getPackageName());
			
			Drawable cursorDrawable = context.getResources().getDrawable(cursorImageResId);
			cursorView.setBackgroundDrawable(cursorDrawable);

			if (options.shrinkPercent > 0) {
				int scaledHeight = (int) ((float) cursorDrawable.getIntrinsicHeight() * ((float) (100 - options.shrinkPercent)) / 100 * scaleRate);
				float heightAsFloat = scaledHeight;
				// A cursor taller than the field minus 20 is set to 65 percent of the field
				// height. For example, a 100 px drawable with shrink 40 and scale 2 gives 120;
				// against a 100 px field, 120 > 80, so it becomes 65.
				if (heightAsFloat > inputHeight - 20) {
					if (inputHeight != 0) {
						scaledHeight = (int) ((float) (inputHeight * 0.65 / scaledHeight) * heightAsFloat);
					}
				}

				this.cursorHeight = cursorContainer.getHeight();
				LinearLayout.LayoutParams layoutParams;
				
				// A zero height falls back to the container's current height.
				if (scaledHeight != 0) {
					layoutParams = new LinearLayout.LayoutParams(2, scaledHeight);

				} else {
					layoutParams = new LinearLayout.LayoutParams(2, this.cursorHeight);
				}

				layoutParams.gravity = Gravity.CENTER;
				cursorView.setLayoutParams(layoutParams);
			}

		} else {
			cursorView.imageCursor = false;
			int emptyImageResId = this.context.getResources().getIdentifier(emptyImageName,
					StringCipher.decode(""), this.context.getPackageName());
			
			Drawable emptyDrawable = this.context.getResources().getDrawable(emptyImageResId);
			imageView.setImageDrawable(emptyDrawable);
			
			if (options.shrinkPercent > 0) {
				int scaledHeight = (int) ((float) emptyDrawable.getIntrinsicHeight() * ((float) (100 - options.shrinkPercent)) / 100 * scaleRate);
				float heightAsFloat = scaledHeight;
				
				if (heightAsFloat > inputHeight - 20) {
					if (inputHeight != 0) {
						scaledHeight = (int) ((float) (inputHeight * 0.65 / scaledHeight) * heightAsFloat);
					}
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, scaledHeight);
				layoutParams.gravity = Gravity.CENTER;
				
				cursorView.setLayoutParams(layoutParams);
				imageView.setLayoutParams(layoutParams);

			}
			
			imageView.setVisibility(View.INVISIBLE);
		}

		cursorContainer.addView(cursorView);

		if (!options.useCursorImage) {
			cursorContainer.addView(imageView);
		}

		firstCursor = false;
	}

	/**
	 * Rebuilds the type-1 display with one blank text view per masked character, sized like
	 * addTextKey, then adds a single cursor at the end.
	 */
	private void addMaskedChars() {
		if (0 < options.maskedText.length()) {
			for (int keyIndex = 0; keyIndex < options.maskedText.length(); keyIndex++) {
				TextView textView = new KeyTextView(this, context);
				textView.setText(emptyStr);
				textView.setTextColor(Color.BLACK);
				
				float textSize = defaultTextSize;
				if (options.shrinkPercent > 0) {
					textView.setTextSize((float) (textSize * (100 - options.shrinkPercent) / 100.0F * scaleRate * 0.75));
					
				} else {
					textView.setTextSize(textSize);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin = (int) (scaledDensity * 3.0f);
				layoutParams.gravity = Gravity.CENTER;
				
				textView.setLayoutParams(layoutParams);
				cursorContainer.addView(textView);

				int dot_id = context.getResources().getIdentifier("",
						StringCipher.decode(""), context.getPackageName());
				
				Drawable textDrawable = context.getResources().getDrawable(dot_id);
				if (null != navigationImage){
					navigationImage.setImageDrawable(textDrawable);
					navigationImage.setFocusable(false);
				}
			}

			if (options.cursorEnabled) {
				addCursor(cursorContainer, context);
			}
		}
	}
	
	/**
	 * Check if cursor view exists in the layout
	 */
	private boolean hasCursorView(LinearLayout cursorLayout) {
		int childCount = cursorLayout.getChildCount();
		for (int counter = 0; counter < childCount; counter++) {
			if (cursorLayout.getChildAt(counter) instanceof CursorView) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks the platform action bar first, then the AppCompat one; a context that is not an
	 * AppCompatActivity fails the cast, which is caught, and the method returns false.
	 */
	private boolean hasActionBar() {
		try {
			Activity activity = (Activity) context;
			
			if (activity.getActionBar() != null) {
				if (activity.getActionBar().isShowing()) {
					return true;
				}
			}
		} catch (Exception e) {
			// no platform action bar available
		}
		
		try {
			AppCompatActivity actionBarActivity = (AppCompatActivity) context;
			
			if (actionBarActivity.getSupportActionBar() != null) {
				if (actionBarActivity.getSupportActionBar().isShowing()) {
					return true;
				}
			}
		} catch (Exception e) {
			// not an AppCompat activity
		}

		return false;
	}

	/**
	 * Shows a key preview on buttonLayer with two reusable buttons: tag 0 holds the key
	 * background, tag 1 the label image. On keypad type 4, only the background is placed over the
	 * key and the method returns.
	 */
	private void showPopupButton(int resId, KeyButton k) {
		if (getHeightOnKeypress() != 0) {
			if (keypadView.keyPadType == 4) {
				return;
			}
		}
		
		int popupLeft = k.centerX;
		int popupTop = k.centerY;
		int backgroundType = k.keyKind;
		
		Drawable keyDrawable = null;
		
		if (keypadView.keyPadType == 4) {
			keyDrawable = keyBackground;
		} else {
			switch (backgroundType) {
			case 0:
				keyDrawable = normalBackground;
				break;
			case 10:
				keyDrawable = enterBackground;
				break;
			default:
				keyDrawable = functionBackground;
				break;
			}
		}
		
		int childCount = buttonLayer.getChildCount();
		
		Button button = null;
		if (childCount > 0) {
			for (int counter = 0; counter < childCount; counter++) {
				View child = buttonLayer.getChildAt(counter);
				Object tag = child.getTag();
				
				if (tag != null && (Integer)tag == 0) {
					button = (Button)child;
					button.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if (button == null) {
			button = new Button(context);
			button.setTag(0);
		}

		// Without a background drawable nothing is shown, and a newly created button is never
		// attached.
		if (keyDrawable == null) {
			return;
		}
		
		button.setBackgroundDrawable(keyDrawable);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int bkgWidth = keyDrawable.getIntrinsicWidth();
		int bkgHeight = keyDrawable.getIntrinsicHeight();
		
		bkgHeight *= scaleRate;
		bkgWidth *= scaleRate;
		
		// The preview sits above the key center by 80 percent of the scaled background height; a
		// 100 px background rises 80 px. The status bar and action bar heights are subtracted, and
		// heightOnKeypress is added.
		int margin_top = (int) ((double) bkgHeight * 0.8);
		
		popupTop = popupTop - margin_top - statusBarHeight;
		popupTop += getHeightOnKeypress();
		
		if (hasActionBar()) {
			popupTop = popupTop - actionBarHeight;
			DebugLog.debug(logTag, StringCipher.decode("") + actionBarHeight);
		}
		
		int margin_x = 0;
		// Normal keys align to the key's left edge, the enter key to its right edge, and function
		// keys are centered on the key.
		switch (backgroundType) {
		case 0:
			margin_x = k.left;
			break;
		case 10:
			margin_x = k.right - bkgWidth;
			break;
		default:
			margin_x = popupLeft - bkgWidth / 2;
			break;
		}
		
		if (keypadView.keyPadType == 4) {
			int mask_margin_left = k.left;
			int mask_margin_top = k.centerY - statusBarHeight;
			
			DebugLog.debug(logTag, StringCipher.decode("") + statusBarHeight);
			if (hasActionBar()) {
				mask_margin_top = mask_margin_top - actionBarHeight;
				DebugLog.debug(logTag, StringCipher.decode("") + actionBarHeight);
			}
			
			params.width = bkgWidth;
			params.height = bkgHeight;
			params.setMargins(mask_margin_left, mask_margin_top, 0, 0);
			
			if (childCount == 0) {
				buttonLayer.addView(button, params);
			} else {
				button.setLayoutParams(params);
			}
			return;
		}

		params.width = bkgWidth;
		params.height = bkgHeight;
		
		// Subtracting the visible frame's left edge converts screen coordinates into the layer's
		// coordinates.
		margin_x = margin_x - getWindowLeft();
		params.setMargins(margin_x, popupTop, 0, 0);
		
		if (childCount == 0) {
			buttonLayer.addView(button, params);
		} else {
			button.setLayoutParams(params);
		}
		
		int popupChildCount = buttonLayer.getChildCount();
		Button popupButton = null;
		if (popupChildCount > 0) {
			for (int counter = 0; counter < popupChildCount; counter++) {
				View child = buttonLayer.getChildAt(counter);
				Object tag = child.getTag();
				if (tag != null && (Integer)tag == 1) {
					popupButton = (Button)child;
					popupButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if (popupButton == null) {
			popupButton = new Button(context);
			popupButton.setTag(1);
		}
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable buttonDrawable = resources.getDrawable(resId);
		
		popupButton.setBackgroundDrawable(buttonDrawable);
		
		int popupWidth = buttonDrawable.getIntrinsicWidth();
		int popupHeight = buttonDrawable.getIntrinsicHeight();
		
		// The label is drawn at 1.5 times its intrinsic size, then scaled by scaleRate.
		popupWidth *= 1.5;
		popupHeight *= 1.5;
		
		popupWidth *= scaleRate;
		popupHeight *= scaleRate;

		buttonParams.width = popupWidth;
		buttonParams.height = popupHeight;

		int orientation = context.getResources().getConfiguration().orientation;
		double xOffset = 0.38;
		double yOffset = 1.5;
		double itemWidth = 0.65;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			itemWidth = 0.7;
			yOffset = 1.1;
			xOffset = 0.3;
		}
		
		int popupOffsetX;
		
		// Function keys center the label over the full background width. Normal and enter keys use
		// a fraction of it (0.65 in portrait, 0.7 in landscape): a 200 px background with a 90 px
		// label gives (130 - 90)/2 = 20.
		if (keyDrawable != normalBackground && keyDrawable != enterBackground) {
			popupOffsetX = (bkgWidth - popupWidth) / 2;
			
		} else {
			popupOffsetX = (int) ((double)(bkgWidth) * itemWidth - popupWidth) / 2;
		}
		
		int popupOffsetY = (bkgWidth - popupWidth) / 2;
		
		int popupMarginLeft = margin_x + popupOffsetX;
		
		// The enter key's label moves further right by xOffset × width; 0.38 × 200 adds 76 px in
		// portrait.
		if (keyDrawable == enterBackground) {
			popupMarginLeft += (int)((double)(bkgWidth) * xOffset);
		}
		
		buttonParams.setMargins(popupMarginLeft, popupTop + (int)((double)popupOffsetY * yOffset), 0, 0);
		
		if (popupChildCount == 1) {
			buttonLayer.addView(popupButton, buttonParams);
		} else {
			popupButton.setLayoutParams(buttonParams);
		}
	}
	
	/**
	 * Loads the four popup backgrounds by resource name. The type-4 background is height-scaled by
	 * imageScale in portrait when that is nonzero, and the function background falls back to a
	 * second name when the first is missing.
	 */
	private void loadKeyDrawables() {
		String packageName = context.getPackageName();

		int drawableResourceId = resources.getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), packageName);
		
		keyBackground = resources.getDrawable(drawableResourceId);
		
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (options.imageScale != 0) {
				keyBackground = scaleDrawable(keyBackground);
			}
		}

		drawableResourceId = resources.getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), packageName);
		
		normalBackground = resources.getDrawable(drawableResourceId);
		drawableResourceId = resources.getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), packageName);
		
		if (drawableResourceId == 0) {
			drawableResourceId = resources.getIdentifier(
					StringCipher.decode(""), StringCipher.decode(""), packageName);
		}
		
		functionBackground = resources.getDrawable(drawableResourceId);
		drawableResourceId = resources.getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), packageName);
		
		enterBackground = resources.getDrawable(drawableResourceId);
	}

	/**
	 * Preview callback for a press: measures the window once, hides the previous preview, and
	 * stops on a null key or a full entry before resolving the label image.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {
		initWindowMetrics();

		hideButtons();

		if (key == null) {
			return;
		}

		if (options.requiredLength <= options.inputLength) {
			return;
		}

		int keyCode = key.keyCode;
		String imageFileName = ITranskeyCommon.getLabel(keypadView.keyPadType, keyCode);
		currentImageName = imageFileName;

		int imageResourceId = resources.getIdentifier(imageFileName, StringCipher.decode(""),
				context.getPackageName());

		DebugLog.debug(logTag, StringCipher.decode(""));
		showPopupButton(imageResourceId, key);
	}

	/**
	 * Scales only the height; a 300x100 bitmap with imageScale 1.2 becomes 300x120. The drawable
	 * must be a BitmapDrawable.
	 */
	private Drawable scaleDrawable(Drawable drawable) {
		Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();

		int width = drawableBitmap.getWidth();
		int height = drawableBitmap.getHeight();
		height = Math.round(height * options.imageScale);

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(drawableBitmap, width, height, false);
		return new BitmapDrawable(resources, resizedBitmap);
	}

	/**
	 * Runs once per instance, so later changes to the status bar or action bar are not picked up.
	 */
	private void initWindowMetrics() {
		if (windowMetricsReady) {
			return;
		}

		windowMetricsReady = true;

		Rect visibleRect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
		statusBarHeight = visibleRect.top;

		TypedValue typedValue = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Measured on every call, unlike the status bar height.
	 */
	private int getWindowLeft() {
		Rect visibleRect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
		return visibleRect.left;
	}

	private String getCommonKeyName() {
		return ITranskeyCommon.getDeviceKey(context);
	}

	/**
	 * Encrypts the session key with the configured base64 X.509 public key, then cleans up the
	 * base64 text. It returns: the envelope length padded to four characters, the envelope, random
	 * filler bringing the envelope plus filler to 256 characters, the length of plainData padded
	 * to four characters, and plainData. On any exception it returns the exception message
	 * instead.
	 */
	private String encryptWithPublicKey(String plainData, byte[] securedKey) {
		String result = null;

		try {
			KeyFactory keyFactory = KeyFactory.getInstance(StringCipher.decode(""));
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(options.publicKey, Base64.DEFAULT)));

			Cipher cipher = Cipher.getInstance(StringCipher.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encryptedBytes = cipher.doFinal(securedKey);
			
			String base64 = String.format(StringCipher.decode(""), Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
			base64 = base64.replace(StringCipher.decode(""), "");
			
			String midStr = randomAlphanumeric(256 - base64.length());
			
			String strLen1 = String.valueOf(base64.length());
			String strLen2 = String.valueOf(plainData.length());
			
			int len1 = strLen1.length();
			int len2 = strLen2.length();
			
			// The length text is padded to four characters by prepending a fixed string; a 3-digit
			// length such as 172 gets one prefix.
			for (int counter = 0; counter < 4 - len1; counter++) {
				strLen1 = StringCipher.decode("") + strLen1;
			}
			
			for (int counter = 0; counter < 4 - len2; counter++) {
				strLen2 = StringCipher.decode("") + strLen2;
			}
			
			result = strLen1 + base64 + midStr + strLen2 + plainData;
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * Public delete that also lowers currentIndex and reports input(1) to the extended listener.
	 */
	public void backSpace() {
		deleteLastChar();

		if (extendedListener != null){
			currentIndex--;

			extendedListener.input(1);
		}
	}

	/**
	 * Disables the space key when the entry is exactly full on any keypad but type 4, and enables
	 * it otherwise.
	 */
	private void updateSpaceKey() {
		if (keypadView == null || options == null) {
			return;
		}
		
		if (keypadView.keyPadType != 4 && options.requiredLength == options.inputLength) {
			KeyButton spaceKey = keypadView.getSpaceKey();
			if (spaceKey != null) {
				spaceKey.setClickable(false);
			}
		} else {
			KeyButton spaceKey = keypadView.getSpaceKey();
			if (spaceKey != null) {
				spaceKey.setClickable(true);
			}
		}
	}

	/**
	 * Programmatic done with the same minimum-length rule as the done key; it always plays the
	 * done sound through a temporary -5 key.
	 */
	public void done() {
		if (0 >= options.minLength || options.inputLength >= options.minLength) {
			animateHide(keypadContainer);
			if (options.cursorEnabled) {
				removeCursorView(cursorContainer);
			}
			
			notifyDone(null);
			
		} else {
			if (!useMinCallback) {
				showMinLengthAlert();
				
			} else {
				if (callbackListener != null) {
					callbackListener.minTextSizeCallback();
				}
			}
		}
		
		KeyButton keyButton = new KeyButton(context, -5);
		playKeySound(keyButton);
	}

	private void showMinLengthAlert() {
		// The default message starts with the minimum length; a non-empty minLengthMessage
		// replaces it. Button type 0 or 2 picks a specific label, and any other value keeps the
		// default.
		String message = options.minLength + StringCipher.decode("");
		
		if (options.minLengthMessage != null && options.minLengthMessage.length() > 0) {
			message = options.minLengthMessage;
		}
		
		String buttonText = StringCipher.decode("");
		switch (options.buttonType) {
		case 0:
			buttonText = StringCipher.decode("");
			break;
		case 2:
			buttonText = StringCipher.decode("");
			break;
		}
		
		if (options.dialogTitle == null || options.dialogTitle.equals("") == true) {
			options.dialogTitle = "";
		}
		
		if (options.dialogTitle != null && options.dialogTitle.length() > 0) {
			new AlertDialog.Builder(context)
			.setTitle(options.dialogTitle)
			.setMessage(message)
			.setPositiveButton(buttonText,
					new DialogDismissListener()).show();
		} else {
			new AlertDialog.Builder(context)
			.setTitle(message)
			.setPositiveButton(buttonText,
					new DialogDismissListener()).show();
		}
	}

	/**
	 * Same steps as clearAllData.
	 */
	@Deprecated
	public void ClearAllData() {
		if (cursorContainer.getChildCount() > 0) {
			cursorContainer.removeAllViews();
			recycleView(cursorContainer);
		}

		options.encryptedData = null;
		options.inputLength = 0;
		options.maskedText = "";
		updateHint();
	}
	public void cancel() {
		if (options.cursorEnabled) {
			removeCursorView(cursorContainer);
		}
		
		notifyCancel(null);
	}
	
	/**
	 * Derives a key from keyGenData with the given salt and iteration count through KeyDerivation.
	 */
	public byte[] generateKey(byte[] keyGenData, byte[] saltData, int iterationCount) throws Exception {
        return KeyDerivation.deriveKey(
            StringCipher.decode(""),
            keyGenData,
            saltData,
            iterationCount,
            16
        );
    }

	/**
	 * Acts only on the action button and only when a done listener is set: it clears the entry,
	 * restarts the cursor and reports input(2), so the button works as clear-all.
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null && actionButton != null && v.getId() == actionButton.getId()) {
			if (navigationImage != null){
				navigationImage.setImageDrawable(null);
			}

			if (toast != null)	{
				toast.cancel();
			}
			
			handler.removeCallbacks(hideKeypadRunnable);
			
			clearAllData();
			
			resumeCursor();
			
			updateHint();
			
			if (extendedListener != null) {
				currentIndex++;
				extendedListener.input(2);
			}
		}
	}

	/**
	 * Derives with an empty salt and 1024 iterations.
	 */
	public byte[] generateKey(byte[] keyGenData) throws Exception {
        return KeyDerivation.deriveKey(
            StringCipher.decode(""),
            keyGenData,
            new byte[]{},
            1024,
            16
        );
    }

	
	/**
	 * Each character is a coin flip between a letter from a to z and a digit; a count of zero or
	 * less gives an empty string.
	 */
	private String randomAlphanumeric(int num) {
		Random random = new Random();
		StringBuffer stringBuffer = new StringBuffer();
		for (int counter = 0; counter < num; counter++) {
			if (random.nextBoolean()) {
				stringBuffer.append((char)(random.nextInt(26) + ('a')));
			} else {
				stringBuffer.append(random.nextInt(10));
			}
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * Removes every child, the cursor included, and resets the ciphertext, count and masked text.
	 * Callers that keep input open call resumeCursor afterwards.
	 */
	public void clearAllData() {
		if (cursorContainer.getChildCount() > 0) {
			cursorContainer.removeAllViews();
			recycleView(cursorContainer);
		}
		
		options.encryptedData = null;
		options.inputLength = 0;
		options.maskedText = "";
		updateHint();
	}
	
	public boolean isShown() {
		return this.keypadView != null ? this.keypadView.isShown() : false;
	}
	
	/**
	 * Plays only when the ringer is in normal mode, sound is enabled and a sound was loaded
	 * (soundId not 0).
	 */
	private void playKeySound(KeyButton k) {
		AudioManager audioManager = (AudioManager) context.getSystemService(StringCipher.decode(""));
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (options.soundEnabled) {
				DebugLog.debug(StringCipher.decode(""), StringCipher.decode(""));
				if (0 != soundId) {
					soundPool.play(soundId, 1, 1, 0, 0, 1);
				}
			}
		}
	}

	@Deprecated
	public void BackSpace() {
		backSpace();
	}
	
	/**
	 * Logs only when sound is disabled.
	 */
	private void logKeyPress(KeyButton k) {
		if (!options.soundEnabled) {
			DebugLog.debug(StringCipher.decode(""), StringCipher.decode(""));
		}
	}
	
	/**
	 * Requires a keypad to have been built.
	 */
	public int getCurrentKeypadHeight() {
		return keypadView.keypadRootView.getHeight();
	}
	
	private void loadSoundEffect(Context context) {
		// A pool of 5 streams on stream type 3 (the music stream); soundId stays 0 when the sound
		// resource is not found.
		soundPool = new SoundPool(5, 3, 0);
		int defaultSoundResId = this.context.getResources().getIdentifier(StringCipher.decode(""),
				StringCipher.decode(""), context.getPackageName());

		if (0 != defaultSoundResId) {
			soundId = soundPool.load(context, defaultSoundResId, 1);
		}
	}

	/**
	 * Expects an even-length hex string and decodes each pair; "0aff" gives 0x0A and 0xFF.
	 */
	public byte[] toByteArray(String key) {
		int len = key.length();
		byte[] found = new byte[len / 2];
		
		for (int i = 0; i < len; i += 2) {
			found[i / 2] = (byte) ((Character.digit(key.charAt(i), 16) << 4) + Character.digit(key.charAt(i+1), 16));
		}
		
		return found;
	}
	
	private void hideButtons() {
		for (int i = 0, n = buttonLayer.getChildCount(); i < n; i++) {
			buttonLayer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * Recycles the keypad view tree; the next setKeypadType builds a new one.
	 */
	public void clearKeypad() {
		recycleView(keypadView);
	}
	
	public int getCurrentIdx() {
		return currentIndex;
	}

	public int getInputLength() {
		return options.inputLength;
	}
	
	/**
	 * Stored for later setKeypadType calls and also pushed to Utils at once.
	 */
	public void setReArrangeKeapad(boolean inbool) {
		reArrangeKeypad = inbool;
		Utils.setReArrangeKeypad(context, inbool);
	}
	
	/**
	 * Returns HMAC hex followed by ciphertext hex without padding, or null when nothing was
	 * entered.
	 */
	public String getCipherDataEx() {
		StringBuffer stringbuffer = null;
		if (0 < options.maskedText.length()) {
			String encryptedHex = TransKeyCipher.asHexString(options.encryptedData);
			byte[] secureKey = this.cipher.getSecureKey();

			String hmacHex = TransKeyCipher.asHexString(HmacFacade.hmac(encryptedHex.toLowerCase(), secureKey, 16));

			stringbuffer = new StringBuffer();
			stringbuffer.append(hmacHex);
			stringbuffer.append(encryptedHex);
		}
		
		String result = null;
		if (stringbuffer != null) {
			result = stringbuffer.toString();
		}
		
		return result;
	}
	
	/**
	 * Like putResultExtras' padded value, except that padding bytes are random whatever
	 * useRandomPadding says; returns an empty string when nothing was entered.
	 */
	public String getCipherDataExWithPadding(){
		StringBuffer encryData = new StringBuffer();
		
		if(0 < options.maskedText.length()){
			StringBuffer plainData = new StringBuffer();
			plainData.append(TransKeyCipher.asHexString(options.encryptedData));

			byte[] secureKey = this.cipher.getSecureKey();

			if (options.inputLength > 0 && options.inputLength < options.requiredLength) {
				int remainingLength = options.requiredLength - options.inputLength;

				for (int counter = 0; counter < remainingLength; counter++) {
					byte[] buffer = new byte[16];
					buffer[0] = 0;
					buffer[1] = 0;
					
					try {
						SecureRandom secureRandom = SecureRandom.getInstance(StringCipher.decode("")); 
						byte[] seed = new byte[14];
						secureRandom.nextBytes(seed);
						System.arraycopy(seed, 0, buffer, 2, 14);

					} catch (NoSuchAlgorithmException e) {
						Random rGen = new Random();
						byte[] seed = new byte[14];
						rGen.nextBytes(seed);

						System.arraycopy(seed, 0, buffer, 2, 14);
						e.printStackTrace();
					}

					byte[] paddingBytes = cipher.encryptData(buffer, 16);
					String paddingHex = Utils.byteArrayToHex(paddingBytes);

					plainData.append(paddingHex);
				}
			}
			
			encryData.append(TransKeyCipher.asHexString(HmacFacade.hmac(plainData.toString().toLowerCase(), secureKey, 16)));
			encryData.append(plainData);
		}
		
		return encryData.toString();
	}
	
	/**
	 * Feeds digits as key presses: '1' to '9' map to codes 0 to 8 and '0' maps to 9, and other
	 * characters are skipped. It calls handleKeyInput directly, so no sound plays and
	 * extendedListener is not notified.
	 */
	public void inputTransKeyStr(String transkeyStr){
		char character;
		
		for (int counter = 0; counter < transkeyStr.length(); counter++) {
			character = transkeyStr.charAt(counter);
			if (isDigitChar(character)) {
				int keyCode = Character.getNumericValue(character) - 1;
				if(keyCode == -1){
					keyCode = 9;
				}
				
				handleKeyInput(keypadView.getKeyInfoByCode(keyCode));
			}
		}
		
		updateHint();
	}
	
	public void setCompleteBtnHide(boolean inbool){
		keypadView.setCompleteBtnHide(inbool);
	}
	
	/**
	 * The value is added to the popup's top offset in showPopupButton.
	 */
	public void setHeightOnKeypress(int height) {
		DebugLog.debug(StringCipher.decode(""), StringCipher.decode("") + height +
				StringCipher.decode("") + this);
		heightOnKeypress = height;
	}
	
	/**
	 * Hex ciphertext only, with no HMAC or padding; null when nothing was entered.
	 */
	public String getCipherData(){
		if(0<options.maskedText.length()){
			return TransKeyCipher.asHexString(options.encryptedData);
		}
		
		return null;
	}
	
	/**
	 * A character counts as a digit when Double.parseDouble accepts it on its own.
	 */
	private boolean isDigitChar(char c) {
        try {
            Double.parseDouble(Character.toString(c));
            return true;
        } catch (NumberFormatException nfe) {
        	return false;
        }
    }
	
	private int getHeightOnKeypress() {
		return heightOnKeypress;
	}
	
	/**
	 * Sets all five key slot flags to the same value.
	 */
	private void fillKeySlots(boolean isFill){
		for (int counter = 0; counter < 5; counter++){
			keySlotFlags[counter] = isFill;
		}
	}
	
}
