/*
 * Runs a pop-over secure keypad that records each pressed key only as an encrypted 16-byte block
 * and shows masked placeholders in a horizontal input strip. One of the init overloads binds the
 * host views and loads Intent extras into a DialogSettings object, and showKeypad then builds a
 * KeypadViewPopover inside a QuickAction. Key presses come back through onKey, which appends,
 * deletes, switches keypads, completes or cancels. The shared settings object holds cipherData,
 * inputLength and dummyData, which must stay in step: one block and one dummy character per
 * entered key. On completion, putResultExtras packs hex ciphertext, HMACs, optional RSA-wrapped
 * key data and the session key into an Intent for the registered listener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.logging.DebugLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class TransKeyPopOver implements View.OnClickListener , IKeypadActionListener {

    private static final String LOG_TAG = "TransKeyCtrl";
    private Context context;
    private Resources resources;
    /**
     * Created on the constructing thread, so posted masking tasks run on that thread's looper,
     * normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Posted after each visible character so that the last glyph is replaced by the password image
     * after hideDelaySeconds; every path that edits, completes or cancels input removes it first
     * so that it cannot mask the wrong view.
     */
    private Runnable hideCursorTask = this::replaceLastWithMask;
    /**
     * Remembered by showKeypad so that changeOrientation can rebuild the same keypad type without
     * the caller passing it again.
     */
    private int keypadType;
    /**
     * Also remembered for changeOrientation; only values 1 to 5 are passed on to the QuickAction.
     */
    private int animStyle;

    private EditText editText;
    /**
     * Null until loadIntentSettings runs, so any method reading settings needs one of the init
     * overloads to have been called first.
     */
    private DialogSettings settings = null;
    private LinearLayout inputLayout;
    /**
     * Raw pixel text size of the EditText, captured before a hint size is applied, used as the
     * base for masked character views.
     */
    private float originalTextSize;
    private HorizontalScrollView scrollView;

    /**
     * Holds the session key; every block in settings.cipherData is encrypted and decrypted with
     * this instance, so replacing the key mid-entry makes earlier blocks undecryptable by
     * fillCharImages.
     */
    private TransKeyCipher cipher;
    /**
     * Passed unchanged into every non-numeric KeypadViewPopover; nothing in this class changes it
     * from 0.
     */
    private int keypadLayoutMode = 0;
    /**
     * Caps-lock state for the shift option: true keeps the shifted keypad after a character, false
     * makes appendKeyChar drop back to the unshifted one.
     */
    private boolean shiftOn = false;
    /**
     * Reused so that repeated over-length presses update one Toast instead of stacking new ones.
     */
    private Toast toast = null;
    private ImageButton clearButton = null;
    /**
     * When false, updateHintAndButtons leaves the clear button's visibility alone; no shown code
     * sets it to false.
     */
    private boolean clearButtonEnabled = true;
    private boolean preventCapture = false;
    /**
     * Delay in seconds before the last visible character is masked; multiplied by 1000 when
     * posted, so 2 gives 2000 ms.
     */
    private int hideDelaySeconds = 2;
    /**
     * Pushed to Utils on every rebuildKeypad and whenever setReArrangeKeapad is called.
     */
    private boolean reArrangeKeypad = true;
    /**
     * Set true just before the pop-over is dismissed by a done, cancel or finishTransKey action;
     * cancelWithError only clears entered data when it is true.
     */
    boolean closedByUser = false;
    private KeypadViewPopover keypadView;
    private String rsaPublicKey = "";

    /**
     * Width in pixels of the last built keypad, reused by switchKeypad so that switching layouts
     * keeps the same width.
     */
    private int keypadWidthPx = 0;

    /**
     * When true each block gets 14 random salt bytes, so pressing the same key twice gives
     * different ciphertext; when false those bytes stay zero and equal keys give equal blocks.
     */
    private boolean sameKeyEncrypt = true;

    /**
     * Hides the title TextView in showKeypad; changeOrientation does not read it.
     */
    private boolean hideInputLabel = false;

    /**
     * When non-null, loadIntentSettings derives the session key from it through generateKey
     * instead of reading the key from the Intent.
     */
    private byte[] keyMaterial = null;

    private String alertTitle = "";

    /**
     * Static, so its value is shared by every instance; it is overwritten from the Intent on each
     * loadIntentSettings.
     */
    protected static String dummyString = "";
    private final String label = "";
    /**
     * Upper bound in dp for an automatically sized keypad.
     */
    private final int maxKeypadWidth = 700;
    /**
     * Upper bound in dp for the automatically sized numeric keypad, type 4.
     */
    private final int narrowKeypadWidth = 200;


    /**
     * The pop-over window that hosts the keypad view; its dismiss listener stops the cursor.
     */
    private QuickAction quickAction;

    // sound resources
    private SoundPool soundPool;
    /**
     * Zero until loadSound succeeds, and playKeySound skips playback while it is zero.
     */
    private int clickSoundId;
    /**
     * scaledDensity of the display, used to turn dp values from the Intent and the 2 dp character
     * margins into pixels.
     */
    private float density;

    /**
     * Constructor
     *
     * @param context the context of the application
     */
    public TransKeyPopOver(Context context) throws Exception {

        // The context is later cast to Activity by both init overloads and used to look up
        // resources, so an Activity context is needed.
        this.context = context;
        resources = context.getResources();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.scaledDensity;

        // The QuickAction is created once and reused for every showing; rebuildKeypad only swaps
        // its content.
        quickAction = new QuickAction(context);
        // Dismissing the pop-over by any path, including an outside touch, removes the blinking
        // cursor from the input strip.
        quickAction.setOnDismissListener(this::pauseCursor);

    }

    /**
     * Binds caller-supplied views; editText, inputLayout and scrollView must be non-null because
     * loadIntentSettings and ClearAllData use them directly.
     */
    public void init(Intent intent, EditText edit, HorizontalScrollView scrollview, LinearLayout inLayout, ImageButton cButton) {
        editText = edit;
        inputLayout = inLayout;
        scrollView = scrollview;
        clearButton = cButton;
        // Must run after the views are assigned, because loading settings clears the input layout
        // and reads the EditText text size.
        loadIntentSettings(intent);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is applied
        // to the host Activity's whole window.
        if (preventCapture) {
            if (Build.VERSION.SDK_INT >= 14) {
                ((Activity) context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

    }

    /**
     * Same as the view overload, but finds the views by id in the host Activity; the help button
     * id is not used here.
     */
    public void init(Intent intent, int edtitextId, int scrollviewId, int layoutId, int clearbuttonId, int helpbuttonId) {
        editText = (EditText) ((Activity) context).findViewById(edtitextId);
        inputLayout = (LinearLayout) ((Activity) context).findViewById(layoutId);
        scrollView = (HorizontalScrollView) ((Activity) context).findViewById(scrollviewId);
        clearButton = (ImageButton) ((Activity) context).findViewById(clearbuttonId);
        loadIntentSettings(intent);
        if (preventCapture) {
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                ((Activity) context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }


    /**
     * Method for intent settings load
     *
     * @param intent
     */
    private void loadIntentSettings(Intent intent) {
        // A fresh DialogSettings discards all previous entry state, including cipher data from an
        // earlier session.
        settings = new DialogSettings();
        // Only 0 and 1 are accepted; any other value falls back to 0, which always generates a new
        // key.
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        if (cryptType != 0 && cryptType != 1) {
            cryptType = 0;
        }

        String cryptAlg = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlg == null) {
            cryptAlg = "SEED";
        }
        // The algorithm name goes unchanged to TransKeyCipher; "SEED" is the default when the
        // extra is absent.
        cipher = new TransKeyCipher(cryptAlg);

        if (cryptType == 0) // default is generating a new key
            cipher.generateSecureKey();
        else {
            // Key choice for cryptType 1: with no keyMaterial, the Intent's key is used or a new
            // one is generated; with keyMaterial, a derived key is tried first and the Intent's
            // key is the fallback.
            byte[] genkey = null;
            if (keyMaterial == null) {
                genkey = intent.getByteArrayExtra("mTK_secureKey");
                if (genkey != null)
                    cipher.setSecureKey(genkey);
                else
                    cipher.generateSecureKey();
            } else {
                try {
                    genkey = generateKey(keyMaterial);
                } catch (Exception e) {
                    // A derivation failure is only logged; genkey stays null, so the next step
                    // falls back to the Intent's key.
                    DebugLog.debug(com.me.zhanghai.android.patternlock.o.G_7(""), e.getStackTrace().toString());
                }
                if (genkey != null)
                    cipher.setSecureKey(genkey);
                else {
                    genkey = intent.getByteArrayExtra("mTK_secureKey");
                    // Unlike the branch above, this fallback does not generate a key when the
                    // Intent has none; showKeypad and changeOrientation later generate one if the
                    // cipher still holds a null or empty key.
                    cipher.setSecureKey(genkey);
                }
            }

        }

        // Local keypadType shadows the field; the field is only set by showKeypad.
        int keypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");

        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMsg = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);

        boolean sequencialKey = intent.getBooleanExtra("mTK_sequencialkey", false);

        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);

        // A non-positive maxLength resets to 16, so the cipher buffer can always hold at least one
        // block.
        if (maxLength <= 0)
            maxLength = 16;

        if (minLength < 0)
            minLength = 0;

        // Input types 0 to 4 are valid; anything else becomes 0, which shows per-key images rather
        // than blank character views.
        if (inputType != 0
                && inputType != 1
                && inputType != 2
                && inputType != 3
                && inputType != 4) {
            inputType = 0;
        }

        String exInputType = "";
        int exInputTypeInt = intent.getIntExtra(exInputType, 0);
        if (exInputTypeInt != 0
                && exInputTypeInt != 1) {
            exInputTypeInt = 0;
        }

        if (label == null)
            label = "";

        String setHint = intent.getStringExtra("mTK_setHint");
        int setHintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);

        String maxLenMsg = intent.getStringExtra("mTK_maxLengthMessage");
        String minLenMsg = intent.getStringExtra("mTK_minLengthMessage");

        if (setHint == null) {
            setHint = "보안입력필드입니다.";
        }

        int setKeypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int setKeypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int setKeypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

        // Compound assignment multiplies in float and truncates back to int: a 10 dp margin at
        // density 1.5 becomes 15 px, and 3 dp at 1.5 becomes 4 px.
        setKeypadMargin *= density;
        setKeypadTopMargin *= density;
        setKeypadHighestTopMargin *= density;

        // Accepted range is 30 to 100 percent; values outside it become 30, while an absent extra
        // gives the default 40.
        int setEditCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if (setEditCharReduceRate < 30 || setEditCharReduceRate > 100) {
            setEditCharReduceRate = 30;
        }
        boolean playbtnsound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int eventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);

        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);

        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);

        int language = intent.getIntExtra("mTK_Language", 0);

        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

        hideInputLabel = intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);

        preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);

        // Read without range checks; it is multiplied by 1000 when the masking task is posted.
        hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        // Defaults to true, so blocks are salted unless the caller turns it off.
        sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);

        alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        dummyString = intent.getStringExtra("mTK_use_dummy_string");

        rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

        settings.keypadType = keypadType;
        settings.inputType = inputType;
        settings.label = label;
        settings.currentKeypadType = keypadType;
        settings.maxLength = maxLength;
        settings.minLength = minLength; /* minimum length */
        settings.exInputType = exInputTypeInt;
        settings.disableSymbol = disableSymbol;
        settings.disableSpace = disableSpace;
        settings.sequentialKey = sequencialKey;
        settings.hint = setHint;
        settings.hintTextSize = setHintTextSize;
        settings.maxLengthMessage = maxLenMsg;
        settings.minLengthMessage = minLenMsg;
        settings.keypadMargin = setKeypadMargin;
        settings.keypadTopMargin = setKeypadTopMargin;
        settings.keypadHighestTopMargin = setKeypadHighestTopMargin;

        /* Default reducing rate of text size of input character is 40% */
        settings.editCharReduceRate = setEditCharReduceRate; /* reduce rate of size */
        settings.showCursor = showCursor; /* showing cursor at the end of Input Text */

        settings.disableSymbolMessage = disableSymbolMsg;
        settings.playButtonSound = playbtnsound;

        settings.buttonEventListenerType = eventListenerType;


        settings.useTalkBack = useTalkBack;
        settings.supportSpeakPassword = supportSpeakPassword;

        settings.useShiftOption = useShiftOption;
        settings.alertTitle = alertTitle;

        settings.language = language;

        settings.useClearButton = useClearButton;

        // Empties the layout and resets cipherData, inputLength and dummyData; updateSpaceKey
        // inside it returns early because keypadView is still null on first load.
        ClearAllData();

        // Captured after clearing but before the hint size change, so character views scale from
        // the EditText's own text size.
        originalTextSize = editText.getTextSize();

        // setTextSize with COMPLEX_UNIT_SP treats the hint size as sp, so the EditText scales with
        // the user's font setting.
        if (settings.hintTextSize > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
        }

        if (settings.dummyData.length() > 0) {
            // 랜덤 스트링 채우기
            switch (settings.inputType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    fillCharImages();
                    break;
                default:
                    fillDummyCharViews();
            }
        }

        // The listener is attached only when the clear button is enabled; onClick also checks that
        // the clicked view is this button.
        if (clearButton != null && useClearButton == true) {
            clearButton.setOnClickListener(this);
        }

        if (useClearButton == false) {
            if (clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
            // Without the clear button, the scroll view gets 8 dp side margins converted to pixels
            // through the display metrics, so the strip keeps its inset.
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) scrollView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            params.setMargins(margin, 0, margin, 0);
        }

        // A keypad left over from an earlier session is hidden until showKeypad makes it visible
        // again.
        if (keypadView != null)
            keypadView.setVisibility(View.INVISIBLE);

        // The sound pool is created only when button sounds are requested, and playKeySound checks
        // the same flag before using it.
        if (settings.playButtonSound)
            loadSound(context);
    }


    /**
     * Removes the last entered character from the input layout and from the cipher data.
     */
    private void removeLastChar() {

        // Both branches do the same view work: cancel pending masking, take out the cursor pair,
        // drop the last child, then put the cursor back and scroll to the end.
        if (settings.inputType != 0
                && settings.inputType != 2
                && settings.inputType != 3
                && settings.inputType != 4) {
            // Without this, a pending mask task could run after the last view is removed and
            // replace an earlier character instead.
            handler.removeCallbacks(hideCursorTask);

            if (settings.showCursor) {
                removeCursor(inputLayout);
            }

            int viewCount = inputLayout.getChildCount();
            if (viewCount > 0) {
                inputLayout.removeViewAt(viewCount - 1);

                if (settings.showCursor)
                    addCursor(inputLayout, context);

                scrollToEnd();
            } else {
                // On an empty layout only the cursor is restored, so the strip keeps its caret.
                if (viewCount == 0 && settings.showCursor) {
                    addCursor(inputLayout, context);
                }
            }
        } else {
            handler.removeCallbacks(hideCursorTask);

            if (settings.showCursor)
                removeCursor(inputLayout);

            int viewCount = inputLayout.getChildCount();
            if (viewCount > 0) {
                inputLayout.removeViewAt(viewCount - 1);

                if (settings.showCursor)
                    addCursor(inputLayout, context);

                scrollToEnd();
            } else {
                if (viewCount == 0 && settings.showCursor) {
                    addCursor(inputLayout, context);
                }
            }
        }

        // Cipher state shrinks only when dummy data exists, keeping one 16-byte block per dummy
        // character; for example inputLength 3 means 48 bytes, and the first 32 are kept.
        if (settings.dummyData.length() > 0) {
            try {
                if (settings.inputLength > 1) {
                    byte[] temp = new byte[(settings.inputLength - 1) * 16];
                    System.arraycopy(settings.cipherData, 0, temp, 0, (settings.inputLength - 1) * 16);
                    settings.cipherData = temp;
                    settings.inputLength--;

                } else {
                    // Removing the only block leaves cipherData null, the same state ClearAllData
                    // sets, so appendKeyChar's inputLength-0 branch starts a new buffer.
                    settings.cipherData = null;
                    settings.inputLength = 0;
                }

            } catch (Exception e) {
                // A copy failure completes the session with the exception message as the error
                // text, and dummyData is left unchanged.
                completeWithMessage(e.getMessage());
                DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
                return;
            }
            settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
        }
    }


    /**
     * Set secure key of current session.
     *
     * @param val
     */
    public void setSecureKey(byte[] val) {
        // Replaces the session key immediately; blocks already in settings.cipherData stay
        // encrypted under the old key.
        cipher.setSecureKey(val);
    }


    /**
     * Notifies the listener that the input was canceled.
     *
     * @param message
     */
    private void cancelWithError(String message) {

        // Cursor removal and callback cancellation happen before notifying, so the listener sees a
        // layout without a cursor and no masking runs afterwards.
        if (settings.showCursor) removeCursor(inputLayout);

        handler.removeCallbacks(hideCursorTask);

        if (actionListener != null) {
            Intent result = new Intent();

            // The error extras are added only for a non-empty message; finishTransKey and the
            // cancel key pass null, so their Intents carry none.
            if (message != null && message.length() > 0) {
                result.putExtra("mTK_error", 0);
                result.putExtra("mTK_errorMessage", message);
            }

            // The cancel Intent carries the same cipher extras as a completed one, built from the
            // current state.
            putResultExtras(result);
            actionListener.cancel(result);

        }

        // Data is wiped only when the user or the caller closed the keypad; otherwise the entered
        // blocks are kept.
        if (closedByUser)
            ClearAllData();
    }


    /**
     * Register pressed key.
     *
     * @param button
     */
    private boolean appendKeyChar(KeyButton button) {
        // Non-negative key codes are characters and -4 is the space key; all other negative codes
        // are passed through to the shift handling below.
        if (button.keyCode >= 0 || button.keyCode == -4) {
            // When the buffer is full, the optional over-length message is shown and no block is
            // added.
            if (settings.maxLength <= settings.inputLength) {
                if (settings.maxLengthMessage != null) {
                    if (settings.maxLengthMessage.length() > 0) {
                        if (this.toast != null) {
                            this.toast.setText(settings.maxLengthMessage);

                        } else {
                            this.toast = Toast.makeText(
                                    this.context, settings.maxLengthMessage,
                                    Toast.LENGTH_LONG);
                        }

                        int yOffset = 0;
                        // The Toast is raised above the centre by one tenth of the keypad
                        // resolution height: with a height of 800 the y offset is -80.
                        yOffset -= keypadView.resolution.height / 10;
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                        toast.show();
                        return false;
                    }
                }
                return false;
            }

            // Each key becomes one 16-byte plaintext block: byte 0 is keypad type plus one, byte 1
            // is key code plus one, and bytes 2 to 15 are salt; for keypad 5 and key 3 the block
            // starts 6, 4.
            byte[] temp = new byte[16];
            temp[0] = (byte) (keypadView.keypadType + 1);
            temp[1] = (byte) (button.keyCode + 1);

            if (sameKeyEncrypt) {
                try {
                    // The SecureRandom algorithm comes from StringDecoder; if it is unavailable,
                    // java.util.Random supplies the salt instead.
                    SecureRandom rnd = SecureRandom
                            .getInstance(StringDecoder.decode(""));
                    byte[] salt = new byte[14];
                    rnd.nextBytes(salt);
                    System.arraycopy(salt, 0, temp, 2, 14);
                } catch (NoSuchAlgorithmException e) {
                    Random r = new Random();
                    byte[] salt = new byte[14];
                    r.nextBytes(salt);
                    System.arraycopy(salt, 0, temp, 2, 14);
                    e.printStackTrace();
                }
            }

            // Space is always stored as keypad type 5 with key index 36, whatever keypad is
            // showing, and fillCharImages decodes it the same way after subtracting one.
            if (button.keyCode == -4) {
                temp[0] = 6;
                temp[1] = 37;
            }

            try {
                // encryptData is given exactly 16 bytes, and the append below relies on each call
                // adding one fixed-size block to cipherData.
                byte[] resultData = cipher.encryptData(temp, 16);
                if (settings.inputLength > 0) {
                    // Grows the buffer by one block: with 2 blocks already held, a 48-byte array
                    // receives the old 32 bytes followed by the new block.
                    byte[] tempResultData = new byte[(settings.inputLength + 1) * 16];
                    System.arraycopy(settings.cipherData, 0, tempResultData, 0,
                            settings.cipherData.length);
                    System.arraycopy(resultData, 0, tempResultData,
                            settings.cipherData.length, resultData.length);
                    settings.cipherData = tempResultData;

                } else {
                    settings.cipherData = resultData;
                }
                settings.inputLength++;

            } catch (Exception e) {
                // An encryption failure ends the session with the error text, and neither
                // inputLength nor dummyData changes.
                completeWithMessage(e.getMessage());
                DebugLog.debug(com.me.zhanghai.android.patternlock.o.G_7(""),
                        e.getStackTrace().toString());
                return false;
            }

            updateKeyState(button);
            // Each stored block is paired with one random printable character, so
            // dummyData.length() tracks the number of entered keys.
            char dummyChar = randomPrintableChar(button.keyCode);
            settings.dummyData = settings.dummyData + dummyChar;

            // Input types 0, 2, 3 and 4 show image glyphs, while type 1 shows blank text views.
            switch (settings.inputType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    addKeyImage(button);
                    break;
                default:
                    addCharView(button);
                    break;
            }
        }
        // Without caps lock, the shifted keypads 6 and 8 act as one-shot shifts and fall back to 5
        // and 7 after any key passes through here.
        if (settings.useShiftOption) {
            if (shiftOn == false) {
                // leave the shifted keypad after one character
                if (keypadView.keypadType == 6) {
                    switchKeypad(5);

                } else if (keypadView.keypadType == 8) {
                    switchKeypad(7);

                }
            }
        }

        // True means the key was accepted, or that it was not a character key; false means the
        // buffer was full or encryption failed.
        return true;
    }


    /**
     * Shows the pop-over next to anchor; a keypadWidth of 0 means automatic sizing, and
     * clearAllData wipes any earlier entry before showing.
     */
    public void showKeypad(int keypadType, int keypadWidth, View anchor, int widthOfAnchor, int animStyle, boolean clearAllData) {
        // Makes sure a key exists, because an Intent without a key under cryptType 1 can leave the
        // cipher without one.
        byte[] secureKey = cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }
        if (keypadView != null)
            keypadView.setVisibility(View.VISIBLE);

        if (clearAllData == true) {
            ClearAllData();
        }

        this.keypadType = keypadType;
        this.animStyle = animStyle;

        WindowManager wm = (WindowManager) context
                .getSystemService(StringDecoder.decode(""));

        Display display = wm.getDefaultDisplay();


        // Automatic width is 90% of the display width in dp, capped at 700 dp or 200 dp for type
        // 4, then converted back to pixels; a display that converts to 800 dp gives 720 dp, capped
        // to 700.
        int maxWidth = maxKeypadWidth;

        if (keypadType == 4)
            maxWidth = narrowKeypadWidth;

        if (keypadWidth == 0) {
            int width = (int) ((Utils.convertPixelsToDp(display.getWidth(),
                    context)) * 0.9f);
            if (width > maxWidth) {
                width = maxWidth;
            }

            keypadWidth = (int) Utils.convertDpToPixel(width, context);
        }

        // The keypad is built before the cursor and hints are refreshed, because addCursor and
        // updateSpaceKey read the new keypadView.
        rebuildKeypad(keypadType, keypadWidth);

        resumeCursor();
        updateHintAndButtons();

        if (animStyle >= 1 && animStyle <= 5) {
            quickAction.setAnimStyle(animStyle);
        }

        // An unsupported keypad wipes the entry and returns before the pop-over is shown, so
        // closedByUser keeps its previous value.
        if (keypadView.isSupported() == false) {
            ClearAllData();
            return;
        }

        // The title view is looked up by resource name at runtime, so a missing resource gives id
        // 0 and findViewById returns null; the null checks below handle that.
        int tvTitleId = resources.getIdentifier(com.me.zhanghai.android.patternlock.o.G_7(""),
                StringDecoder.decode(""), context.getPackageName());

        TextView tvTitle = (TextView) quickAction.getRootView().findViewById(tvTitleId);

        if (hideInputLabel) {
            if (tvTitle != null) {
                tvTitle.setText(settings.label);
                tvTitle.setVisibility(View.GONE);
            }
        } else {
            if (tvTitle != null)
                tvTitle.setText(settings.label);
        }

        // closedByUser is reset after showing so that a later outside dismiss is not treated as a
        // user close.
        quickAction.show(anchor, widthOfAnchor, keypadWidth);
        closedByUser = false;
    }


    /**
     * Stops the blinking cursor.
     */
    public void pauseCursor() {
        // Called on every pop-over dismiss; resumeCursor is its counterpart when the keypad is
        // shown again.
        if (settings.showCursor)
            removeCursor(inputLayout);
    }


    /**
     * Update hint contents.<br>
     */
    private void updateHintAndButtons() {
        // An empty entry shows the gray hint and hides the clear button; any entered key removes
        // the hint and shows the button.
        if (settings.inputLength == 0) {
            if (editText != null) {
                editText.setHint(settings.hint);
                editText.setVisibility(View.VISIBLE);
                editText.setHintTextColor(Color.GRAY);
            }

            if (clearButton != null && clearButtonEnabled == true)
                clearButton.setVisibility(View.INVISIBLE);
        } else {
            if (editText != null)
                editText.setHint("");

            if (clearButton != null && clearButtonEnabled == true)
                clearButton.setVisibility(View.VISIBLE);
        }

        // Below the maximum length the space key is re-enabled through updateSpaceKey; at or above
        // it that call is skipped.
        if (settings.maxLength <= settings.inputLength) {
            return;
        }

        updateSpaceKey();
    }


    /**
     * Creates a new masked character view and appends it to the input layout view.
     *
     * @param button
     */
    private void addCharView(KeyButton button) {

        if (settings.showCursor)
            removeCursor(inputLayout);

        // The character itself is never shown; each key adds a blank TextView whose only job is to
        // take up space in the strip.
        TextView view = new KeyTextView(this, context);

        view.setText("");
        view.setTextColor(Color.BLACK);

        float textSize = originalTextSize;
        if (settings.editCharReduceRate > 0) {
            // Size equals the base size times (100 - rate) / 100 times the keypad scale: a 48 px
            // base at rate 40 gives 28.8 before scaling.
            float current = (float) textSize * (100 - settings.editCharReduceRate) / 100;
            view.setTextSize(current * keypadView.getScaleRate());
        } else {
            view.setTextSize(textSize);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (2 * density);
        params.leftMargin = (int) (2 * density);
        params.gravity = Gravity.CENTER;

        view.setLayoutParams(params);
        inputLayout.addView(view);

        if (settings.showCursor)
            addCursor(inputLayout, context);

        // Masking is deferred: each new character restarts the timer, and type 4 never schedules
        // it.
        if (settings.maskImmediately == false) {
            handler.removeCallbacks(hideCursorTask);// postpone hiding cursor
            if (settings.inputType != 4) handler.postDelayed(hideCursorTask, hideDelaySeconds * 1000);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onKey(KeyButton button) {
        // Dispatches on special key codes: -8 deletes, -6 shifts, -5 completes, -10 cancels, -1
        // switches layout, -2 opens symbols, -3 returns from symbols, and every other code is
        // appended.
        if (button.keyCode == -8) {
            removeLastChar();
            // input(1) reports a deletion to the extended listener, just as input(0) reports an
            // addition and input(2) a clear.
            if (this.actionListenerEx != null)
                this.actionListenerEx.input(1);
        } else if (button.keyCode == -6) {
            toggleShift();
        } else {

            if (button.keyCode == -5) {
                // Completion is blocked while fewer than minLength keys are entered; the dialog is
                // shown, and no sound or hint refresh follows.
                if (settings.minLength > 0) {
                    if (settings.inputLength < settings.minLength) {
                        showLimitDialog();
                        return;
                    }
                }

                if (settings.showCursor) {
                    removeCursor(inputLayout);
                }

                // closedByUser is set before dismissing, so the pop-over's dismiss listener and
                // any later cancel see the close as user driven.
                closedByUser = true;
                quickAction.dismiss();
                // Completion masks the last character and hands the cipher extras to the listener
                // before the key sound plays.
                completeWithMessage(null);
                playKeySound(button);
                return;
            } else if (button.keyCode == -10) {
                if (settings.showCursor) {
                    removeCursor(inputLayout);
                }

                closedByUser = true;
                quickAction.dismiss();
                // Cancelling with null carries no error extras and, since closedByUser is true,
                // clears all entered data.
                cancelWithError(null);
                return;
            } else if (button.keyCode == -1) {
                // Without sequential keys, -1 rebuilds the current keypad type; with them, it
                // moves between the 5/6 pair and the 7/8 pair, landing on the unshifted member.
                if (settings.sequentialKey == false) {
                    switchKeypad(keypadView.keypadType);

                } else {
                    if (keypadView.keypadType == 5 || keypadView.keypadType == 6) {
                        switchKeypad(7);

                    } else if (keypadView.keypadType == 7 || keypadView.keypadType == 8) {
                        switchKeypad(5);
                    }
                }
            } else if (button.keyCode == -2) {

                // The symbol keypad, type 9, remembers the keypad it was opened from so that -3
                // can return there; pressing -2 on type 9 does nothing.
                if (this.settings.disableSymbol == false) {
                    if (keypadView.keypadType != 9) {
                        settings.previousKeypadType = keypadView.keypadType;
                        switchKeypad(9);
                    }
                } else {

                    String okStr = com.me.zhanghai.android.patternlock.o.G_7("");

                    // Language 0 and 2 choose their own button label; other languages keep the
                    // default chosen just above.
                    switch (settings.language) {
                        case 0:
                            okStr = com.me.zhanghai.android.patternlock.o.G_7("");
                            break;
                        case 2:
                            okStr = StringDecoder.decode("");
                            break;
                    }

                    String message = StringDecoder.decode("");
                    if (settings.disableSymbolMessage != null) {
                        if (settings.disableSymbolMessage.length() > 0) {
                            message = settings.disableSymbolMessage;
                        }
                    }

                    // A null or empty title is replaced with a fixed Korean title, so the
                    // title-less dialog branch below runs only if that default is empty.
                    if (alertTitle == null || alertTitle.equals("")) {
                        alertTitle = "테스트타이틀";
                    }

                    if (alertTitle.length() > 0) {
                        new AlertDialog.Builder(this.context).setTitle(alertTitle).setMessage(message)
                                .setPositiveButton(okStr, new DialogDismissListener())
                                .show();
                    } else {
                        new AlertDialog.Builder(this.context).setTitle(message)
                                .setPositiveButton(okStr, new DialogDismissListener())
                                .show();
                    }
                }
            } else if (button.keyCode == -3) {
                // Zero means no keypad was remembered, so the return key falls back to keypad 5.
                if (settings.previousKeypadType == 0) {
                    settings.previousKeypadType = 5;
                }

                switchKeypad(settings.previousKeypadType);

            } else {

                // With space disabled, the space key returns early, skipping the sound and the
                // hint refresh.
                if (settings.disableSpace == true) { // space 비활성화
                    if (button.keyCode == -4) {

                        return;
                    }
                }
                if (appendKeyChar(button) == true) {
                    if (this.actionListenerEx != null) {
                        this.actionListenerEx.input(0);
                    }
                }
            }
        }

        // Every path that does not return early plays the click and refreshes the hint, clear
        // button and space key state.
        playKeySound(button);
        updateHintAndButtons();
    }


    public void setTransKeyListenerCallback(
            ITransKeyCallbackListener callbackListener) {
        // Stored only; the class does not call this listener itself.
        this.callbackListener = callbackListener;
    }


    /**
     * Package-private so that classes in the same package can reach the listeners directly.
     */
    ITransKeyCallbackListener callbackListener;

    ITransKeyActionListenerEx actionListenerEx;

    /**
     * Receives done and cancel Intents; when null, completion and cancel build no Intent and the
     * clear button ignores clicks.
     */
    ITransKeyActionListener actionListener;

    /**
     * Complete entering from user--from action source OR key pad, notify that.<br>
     * All key data will be stored in the intent, and it will be relayed to caller.
     *
     * @param message
     */
    private void completeWithMessage(String message) {

        // The cursor is removed first so that replaceLastWithMask works on the last character view
        // rather than the cursor pair.
        if (settings.showCursor) {
            removeCursor(inputLayout);
        }

        // Masks the still-visible last character immediately instead of waiting for the delayed
        // task, which is then cancelled.
        replaceLastWithMask();
        handler.removeCallbacks(hideCursorTask);

        if (actionListener != null) {
            Intent result = new Intent();

            // Non-empty messages come from encryption or buffer failures and are reported as error
            // extras alongside the data.
            if (message != null && message.length() > 0) {
                result.putExtra("mTK_error", 0);
                result.putExtra("mTK_errorMessage", message);
            }

            putResultExtras(result);
            actionListener.done(result);
        }
    }


    /**
     * Sets the keypad according to the specified type.
     *
     * @param type
     */
    private void rebuildKeypad(int type, int keypadWidth) {
        // Stored for switchKeypad, which rebuilds later layouts at the same width.
        keypadWidthPx = keypadWidth;

        Utils.setReArrangeKeypad(context, reArrangeKeypad);

        // The old keypad is only hidden; QuickAction's items are replaced below, so the old view
        // is no longer hosted.
        if (keypadView != null)
            keypadView.setVisibility(View.INVISIBLE);

        // The numeric keypad, type 4, uses a different constructor with no layout mode, symbol or
        // shift arguments, and its type is not written to currentKeypadType.
        if (type == 4) {
            keypadView = new KeypadViewPopover(context,
                    4, 2,
                    settings.inputLength, settings.sequentialKey, keypadWidth, settings.playButtonSound,
                    settings.buttonEventListenerType, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.useTalkBack,
                    settings.supportSpeakPassword, settings.language);

            keypadView.setKeypadActionListener(this);

            // Key orders are recorded only for types 4 and 5; the shifted, secondary and symbol
            // keypads leave keyOrders untouched.
            settings.keyOrders[0] = keypadView.keySequence;

        } else {
            if (type == 5) {
                keypadView = new KeypadViewPopover(context,
                        5, 5, settings.inputLength, settings.sequentialKey,
                        keypadLayoutMode, settings.keypadTopMargin, settings.keypadHighestTopMargin,
                        settings.disableSymbol, keypadWidth, settings.playButtonSound, settings.buttonEventListenerType,
                        settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);

                keypadView.setKeypadActionListener(this);

                settings.keyOrders[0] = keypadView.keySequence;

            } else if (type == 6) {
                keypadView = new KeypadViewPopover(context, 6, 5,
                        settings.inputLength, settings.sequentialKey, keypadLayoutMode,
                        settings.keypadTopMargin, settings.keypadHighestTopMargin,
                        settings.disableSymbol, keypadWidth, settings.playButtonSound, settings.buttonEventListenerType,
                        settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);

                keypadView.setKeypadActionListener(this);

            } else if (type == 7) {
                keypadView = new KeypadViewPopover(context, 7, 5,
                        settings.inputLength, settings.sequentialKey, keypadLayoutMode,
                        settings.keypadTopMargin, settings.keypadHighestTopMargin,
                        settings.disableSymbol, keypadWidth, settings.playButtonSound, settings.buttonEventListenerType,
                        settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);

                keypadView.setKeypadActionListener(this);

            } else if (type == 8) {
                keypadView = new KeypadViewPopover(context, 8, 5,
                        settings.inputLength, settings.sequentialKey, keypadLayoutMode,
                        settings.keypadTopMargin, settings.keypadHighestTopMargin,
                        settings.disableSymbol, keypadWidth, settings.playButtonSound, settings.buttonEventListenerType,
                        settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);

                keypadView.setKeypadActionListener(this);

            } else if (type == 9) {
                keypadView = new KeypadViewPopover(context, 9, 5, settings.inputLength, settings.sequentialKey,
                        keypadLayoutMode, settings.keypadTopMargin, settings.keypadHighestTopMargin,
                        settings.disableSymbol, keypadWidth, settings.playButtonSound, settings.buttonEventListenerType,
                        settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);

                keypadView.setKeypadActionListener(this);

            }
            // A type outside 4 to 9 creates no new view, so the previous keypadView is made
            // visible and re-added; on the very first build that would be null.
            keypadView.setVisibility(View.VISIBLE);

            settings.currentKeypadType = keypadView.keypadType;
        }

        // Replaces the pop-over content with the new keypad, so only one keypad view is hosted at
        // a time.
        quickAction.removeAllActionItem();
        quickAction.addActionItem(keypadView);


    }


    /**
     * Returns a random character from 33 to 125 inclusive, since nextInt(93) gives 0 to 92; on
     * algorithm failure it returns character 0, which still lengthens dummyData by one.
     */
    private char randomPrintableChar(int row) {
        SecureRandom rnd;
        int asci = 0;
        try {
            rnd = SecureRandom.getInstance(StringDecoder.decode(""));
            asci = rnd.nextInt(93) + 33;

        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(com.me.zhanghai.android.patternlock.o.G_7(""), e.getStackTrace().toString());
            return 0;
        }
        return (char) asci;

    }


    /**
     * Finishes the keypad input from outside.
     *
     * @param success
     */
    public void finishTransKey(boolean success) {
        // Hints are refreshed before dismissal, and closedByUser is set so that a cancel also
        // wipes the data.
        updateHintAndButtons();
        this.closedByUser = true;
        quickAction.dismiss();

        if (success) {
            completeWithMessage(null);
        } else {
            cancelWithError(null);
        }
    }


    /**
     * Resume blinking cursor to the layout.
     */
    public void resumeCursor() {
        if (settings.showCursor) {
            addCursor(inputLayout, context);
        }
    }


    /**
     * Force the layout scrolled to its end horizontally.
     */
    final void scrollToEnd() {
        // Keeps the newest character or the cursor in view when the strip is wider than the scroll
        // view.
        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }


    /**
     * Checks if the keypad view is shown.
     *
     * @return
     */
    public boolean isShowKeypad() {
        // Reflects the pop-over window, which can differ from isShown, which checks the keypad
        // view itself.
        return quickAction.isShowing();
    }

    /**
     * Sets a listener instance.
     *
     * @param val
     */
    public void setTransKeyListenerEx(ITransKeyActionListenerEx val) {
        this.actionListenerEx = val;
    }

    /**
     * Get secure key of current session.
     *
     * @return
     */
    public byte[] getSecureKey() {
        // The same key is added to result Intents under mTK_secureKey.
        return cipher.getSecureKey();
    }


    /**
     * Sets a listener instance.
     *
     * @param val
     */
    public void setTransKeyListener(ITransKeyActionListener val) {
        this.actionListener = val;
    }


    private void switchKeypad(int keypadType) {
        // Uses the width saved by the last rebuild, so it only works after showKeypad or
        // changeOrientation has built a keypad.
        rebuildKeypad(keypadType, keypadWidthPx);
    }


    /**
     * Adds one blank text view per dummy character, sized like addCharView's, then a single cursor
     * at the end.
     */
    private void fillDummyCharViews() {
        if (settings.dummyData.length() > 0) {
            // 랜덤 스트링 채우기
            for (int i = 0; i < settings.dummyData.length(); ++i) {
                TextView view = new KeyTextView(this, context);
                view.setText("");
                view.setTextColor(Color.BLACK);

                float textSize = originalTextSize;
                if (settings.editCharReduceRate > 0) {
                    float current = (float) textSize * (100 - settings.editCharReduceRate) / 100;
                    view.setTextSize(current * keypadView.getScaleRate());
                } else {
                    view.setTextSize(textSize);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) (2 * density);
                params.leftMargin = (int) (2 * density);
                params.gravity = Gravity.CENTER;

                view.setLayoutParams(params);
                inputLayout.addView(view);
            }

            if (settings.showCursor) {
                addCursor(inputLayout, context);
            }
        }
    }

    /**
     * The cursor is two children: a 2 px full-height CursorView followed by an invisible ImageView
     * sized like a masked glyph, which keeps the strip height steady; removeCursor removes both
     * together.
     */
    private void addCursor(LinearLayout target, Context context) {

        CursorView cursor = new CursorView(context);

        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(
                2, LinearLayout.LayoutParams.MATCH_PARENT);
        cursor.setLayoutParams(cursorParams);
        target.addView(cursor);

        // A missing drawable gives id 0, and getDrawable would then throw instead of returning
        // null.
        int imgId = context.getResources().getIdentifier(passwordDrawableName,
                com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
        Drawable imageRes = context.getResources().getDrawable(imgId);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(imageRes);

        float textSize = 0f;
        if (settings.editCharReduceRate > 0) {
            // Width and height are scaled by (100 - rate) / 100 and the keypad's edit scale: a
            // 40x40 image at rate 40 and scale 1 gives 24x24.
            textSize = (float) imageRes.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100
                    * keypadView.getEditCharScaleRate();
            int width = (int) textSize;

            textSize = (float) imageRes.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100
                    * keypadView.getEditCharScaleRate();

            int height = (int) textSize;


            // A glyph taller than the EditText is shrunk to 75% of its height with the aspect
            // kept: at an EditText height of 20 and a height of 24, the factor is 0.625, giving
            // 15x15.
            if (height > editText.getHeight()) {
                float rate = (float) (editText.getHeight() * 0.75 / height);

                width = (int) (width * rate);
                height = (int) (height * rate);
            }

            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                    width, height);
            imageView.setLayoutParams(layParams);
        }

        imageView.setVisibility(View.INVISIBLE);
        target.addView(imageView);
    }

    /**
     * Rebuilds one image per stored block by decrypting it; input types 2 and 3 reveal only the
     * last block and show the password image for the others.
     */
    private void fillCharImages() {
        byte[] temp = new byte[16];
        if (settings.inputLength > 0) {
            for (int i = 0; i < settings.inputLength; ++i) {
                ImageView imageView = null;
                Drawable imgdrawable = null;

                int imgId;
                if ((settings.inputType != 2 && settings.inputType != 3)
                        || i == settings.inputLength - 1) {
                    System.arraycopy(settings.cipherData, i * 16, temp, 0, 16);

                    byte[] c = cipher.decryptData(temp, 16);
                    // Reverses the plus-one encoding from appendKeyChar: byte 0 minus one is the
                    // keypad type and byte 1 minus one is the key index into that keypad's code
                    // table.
                    int cId = c[0] - 1;
                    int kId = c[1] - 1;

                    int keyValue;

                    switch (cId) {
                        case 4:
                            keyValue = TransKeyActivity.keypadType4Codes[kId];
                            break;
                        case 5:
                            keyValue = TransKeyActivity.keypadType5Codes[kId];
                            break;
                        case 6:
                            keyValue = TransKeyActivity.keypadType6Codes[kId];
                            break;
                        case 7:
                            keyValue = TransKeyActivity.keypadType7Codes[kId];
                            break;
                        case 8:
                            keyValue = TransKeyActivity.keypadType8Codes[kId];
                            break;
                        case 9:
                            keyValue = TransKeyActivity.keypadType9Codes[kId];
                            break;
                        default:
                            keyValue = 0;
                            break;
                    }

                    // The table entry is decoded by TransKeyCipher.DEC_WORD, and only the
                    // resulting character's class picks the resource name.
                    int dstKey = (char) TransKeyCipher.DEC_WORD(keyValue);

                    String lookupName;
                    if (Character.isLowerCase((char) dstKey)) {
                        // Letters become an alphabet offset, so 'c' gives index 2 under the first
                        // prefix and 'C' gives index 2 under the second.
                        dstKey -= 97;
                        lookupName = charPrefixes[0] + dstKey;
                    } else if (Character.isUpperCase((char) dstKey)) {
                        dstKey -= 65;
                        lookupName = charPrefixes[1] + dstKey;
                    } else if (Character.isDigit((char) dstKey)) {
                        // Digits are named by key index, not by digit value.
                        lookupName = charPrefixes[2] + kId;
                    } else if (Character.isSpace((char) dstKey)) {
                        lookupName = StringDecoder.decode("");
                    } else {
                        if (kId >= 10 && kId < 21) {
                            lookupName = charPrefixes[2] + kId;
                        } else {
                            // Symbols outside indexes 10 to 20 are renumbered by skipping those
                            // eleven slots: key index 25 becomes 14 under the fourth prefix.
                            int index = (kId >= 21 ? kId - 11 : kId);
                            lookupName = charPrefixes[3] + index;
                        }
                    }

                    imgId = context.getResources().getIdentifier(lookupName,
                            com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
                    imgdrawable = context.getResources().getDrawable(imgId);
                } else {
                    imgId = context.getResources().getIdentifier(passwordDrawableName,
                            com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
                    imgdrawable = context.getResources().getDrawable(imgId);
                }

                imageView = new KeyImageView(this, context);

                // On API 3 and below a 7 px top margin is applied; later the reduce-rate sizing
                // replaces these layout params when the rate is positive.
                if (android.os.Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 7;
                    imageView.setLayoutParams(params);
                }

                if (settings.editCharReduceRate > 0) {
                    float textSize = (float) imgdrawable.getIntrinsicWidth()
                            * (100 - settings.editCharReduceRate) / 100
                            * keypadView.getEditCharScaleRate();
                    int width = (int) textSize;
                    textSize = (float) imgdrawable.getIntrinsicHeight()
                            * (100 - settings.editCharReduceRate) / 100
                            * keypadView.getEditCharScaleRate();
                    int height = (int) textSize;
                    LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                            width, height);
                    imageView.setLayoutParams(layParams);
                }

                imageView.setImageDrawable(imgdrawable);
                inputLayout.addView(imageView);
            }
        }
    }

    /**
     * Only input types 2, 3 and 4 show real glyphs that need masking; for types 0 and 1 this does
     * nothing.
     */
    final void replaceLastWithMask() {
        boolean needAddCursor = false;

        if (settings.inputType == 2
                || settings.inputType == 3
                || settings.inputType == 4) {
            // needAddCursor records whether a cursor pair was actually present, so the cursor is
            // only put back if it was there before.
            if (settings.showCursor == true)
                needAddCursor = removeCursor(inputLayout);

            int viewCount = inputLayout.getChildCount();
            if (viewCount > 0) {

                // Both branches drop the last child; the type 4 branch only repeats the count
                // check already made.
                if (settings.inputType == 4) {
                    if (viewCount >= 1) {
                        inputLayout.removeViewAt(viewCount - 1);
                    }
                } else {
                    inputLayout.removeViewAt(viewCount - 1);
                }
                float textSize = 0f;
                int imgId = context.getResources().getIdentifier(passwordDrawableName,
                        com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
                Drawable imageRes = context.getResources().getDrawable(imgId);
                ImageView imageView = new KeyImageView(this, context);

                if (settings.editCharReduceRate > 0) {
                    textSize = (float) imageRes.getIntrinsicWidth()
                            * (100 - settings.editCharReduceRate) / 100
                            * keypadView.getEditCharScaleRate();
                    int width = (int) textSize;
                    textSize = (float) imageRes.getIntrinsicHeight()
                            * (100 - settings.editCharReduceRate) / 100
                            * keypadView.getEditCharScaleRate();
                    int height = (int) textSize;

                    if (height > editText.getHeight()) {
                        float rate = (float) (editText.getHeight() * 0.75 / height);

                        width = (int) (width * rate);
                        height = (int) (height * rate);
                    }

                    LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                            width, height);
                    imageView.setLayoutParams(layParams);
                }

                if (android.os.Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 7;
                    imageView.setLayoutParams(params);
                }

                imageView.setImageDrawable(imageRes);

                if (settings.inputType == 4) {
                    if (viewCount >= 1) {
                        // After the removal the layout holds viewCount - 1 children, so this index
                        // appends the mask where the removed glyph was.
                        inputLayout.addView(imageView, viewCount - 1);
                    }

                } else {
                    inputLayout.addView(imageView);
                }

                if (settings.showCursor && needAddCursor)
                    addCursor(inputLayout, context);
            }
        }
    }


    /**
     * Wraps the session key with RSA and frames it as: encoded-length field, encoded key, random
     * alphanumeric filler up to 256 characters, text-length field, then the given MAC-and-cipher
     * text.
     */
    private String encryptWithRsa(String cipherData, byte[] ivSeed) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(com.me.zhanghai.android.patternlock.o.G_7(""));
            // rsaPublicKey must be a Base64 X.509 public key; decoding or parsing errors fall into
            // the catch, which returns the exception message in place of the framed data.
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));

            Cipher rsaCipher = Cipher.getInstance(StringDecoder.decode(""));
            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] cipherText = rsaCipher.doFinal(ivSeed);
            String encData = String.format(com.me.zhanghai.android.patternlock.o.G_7(""), Base64.encodeToString(cipherText, Base64.DEFAULT));

            encData = encData.replace(StringDecoder.decode(""), "");
            // The filler brings encoded key plus filler to 256 characters; an encoded key longer
            // than 256 gives a negative count, and randomAlphaNumeric then returns an empty
            // string.
            String randomString = randomAlphaNumeric(256 - encData.length());

            String sLenEncData = String.valueOf(encData.length());
            String sLenTextData = String.valueOf(cipherData.length());
            int lEncDataLen = sLenEncData.length();
            int lTextDataLen = sLenTextData.length();
            // Each length is prefixed with the StringDecoder string once per missing digit below
            // four: a length of 172 has 3 digits and gets one prefix.
            for (int i = 0; i < 4 - lEncDataLen; i++) {
                sLenEncData = com.me.zhanghai.android.patternlock.o.G_7("") + sLenEncData;
            }
            for (int i = 0; i < 4 - lTextDataLen; i++) {
                sLenTextData = StringDecoder.decode("") + sLenTextData;
            }

            return sLenEncData + encData + randomString + sLenTextData + cipherData;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Fills a result Intent from the current state; with no entered data it writes empty values
     * and length 0, and skips the padded MAC entirely.
     */
    private void putResultExtras(Intent intent) {
        if (settings.dummyData.length() > 0) {
            String cipherDataStr = TransKeyCipher.asHexString(settings.cipherData);

            intent.putExtra("mTK_cipherData", cipherDataStr);

            byte[] secKey = cipher.getSecureKey();
            // The MAC is computed over the lower-cased hex ciphertext with the session key and a
            // length argument of 16, then prefixed in hex to that same hex ciphertext.
            String mac = TransKeyCipher.asHexString(HmacFacade.hmac(cipherDataStr.toLowerCase(), secKey, 16));
            mac += cipherDataStr;
            intent.putExtra("mTK_cipherDataEx", mac);

            // RSA wrapping is added only when a non-empty public key was supplied; it wraps the
            // session key and carries the MAC string.
            if (rsaPublicKey != null && !rsaPublicKey.equals("")) {
                String rsaBase64Data = this.encryptWithRsa(mac, secKey);
                intent.putExtra("mTK_rsa_data_format", rsaBase64Data);
            }


            // Pads to maxLength blocks with encrypted dummy blocks whose type and key bytes are
            // zero: with maxLength 16 and 4 keys entered, 12 blocks are added, so 16 blocks in
            // total.
            if (settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
                // Fill with random blocks when encrypting data size is less than max input length

                int endIndex = settings.maxLength - settings.inputLength;
                for (int i = 0; i < endIndex; i++) {
                    byte[] temp = new byte[16];
                    temp[0] = 0;
                    temp[1] = 0;

                    SecureRandom rnd;
                    try {
                        // Padding salt uses the same SecureRandom-with-fallback scheme as
                        // appendKeyChar, so each padding block encrypts differently.
                        rnd = SecureRandom.getInstance(StringDecoder.decode(""));
                        byte[] salt = new byte[14];
                        rnd.nextBytes(salt);
                        System.arraycopy(salt, 0, temp, 2, 14);
                    } catch (NoSuchAlgorithmException e) {
                        Random r = new Random();
                        byte[] salt = new byte[14];
                        r.nextBytes(salt);
                        System.arraycopy(salt, 0, temp, 2, 14);
                        e.printStackTrace();
                    }

                    byte[] tempResultData = cipher.encryptData(temp, 16);

                    // Padding hex comes from Utils.byteArrayToHex rather than asHexString; the MAC
                    // below is computed on the lower-cased string either way.
                    String padedCipherData = Utils.byteArrayToHex(tempResultData);
                    cipherDataStr += padedCipherData;
                }

            }

            // The second MAC covers the padded string; without padding it is computed over the
            // same data as the first.
            String mac2 = TransKeyCipher.asHexString(HmacFacade.hmac(cipherDataStr.toLowerCase(), secKey, 16));
            mac2 += cipherDataStr;
            intent.putExtra("mTK_cipherDataExPadding", mac2);


            // The random dummy characters only tell the receiver how many keys were entered; they
            // carry no key values.
            intent.putExtra("mTK_dummyData", settings.dummyData);

            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", settings.inputLength);
            // Secure data is a StringDecoder prefix followed by the hex session key and the hex
            // cipher data.
            intent.putExtra("mTK_secureData", com.me.zhanghai.android.patternlock.o.G_7("")
                    + TransKeyCipher.asHexString(cipher.getSecureKey())
                    + TransKeyCipher.asHexString(settings.cipherData)
            );
            // For exInputType 1, a device key from ITranskeyCommon and its HMAC under the session
            // key are added as well.
            if (settings.exInputType == 1) {
                String device_key = this.getCommonKeyString();
                String keyMac = TransKeyCipher.asHexString(HmacFacade.hmac(device_key.toLowerCase(), secKey, 16));
                keyMac += device_key;
                intent.putExtra("", device_key);
                intent.putExtra("", keyMac);
            }
        } else {
            intent.putExtra("mTK_cipherData", "");

            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_cipherDataEx", "");

            if (settings.exInputType == 1) {
                byte[] secKey = cipher.getSecureKey();
                String device_key = this.getCommonKeyString();
                String keyMac = TransKeyCipher.asHexString(HmacFacade.hmac(device_key.toLowerCase(), secKey, 16));
                keyMac += device_key;
                intent.putExtra("", device_key);
                intent.putExtra("", keyMac);
            }

        }
    }

    /**
     * Remove all views from the input layout.
     * Additionally, it resets the entered cipher data, input length and dummy data.
     */
    public void ClearAllData() {
        // Resets the strip and the three entry fields together, keeping the
        // one-block-per-dummy-character rule intact.
        int viewCount = inputLayout.getChildCount();
        if (viewCount > 0)
            inputLayout.removeAllViews();

        settings.cipherData = null;
        settings.inputLength = 0;
        settings.dummyData = "";
        // Refreshing afterwards restores the hint and hides the clear button for the empty state.
        updateHintAndButtons();
    }

    private void showLimitDialog() {
        String okStr = com.me.zhanghai.android.patternlock.o.G_7("");
        switch (settings.language) {
            case 0:
                okStr = com.me.zhanghai.android.patternlock.o.G_7("");
                break;
            case 2:
                okStr = StringDecoder.decode("");
                break;
        }

        // The default message begins with minLength; a non-empty custom minimum-length message
        // replaces it.
        String message = settings.minLength + StringDecoder.decode("");

        if (settings.minLengthMessage != null) {
            if (settings.minLengthMessage.length() > 0) {
                message = settings.minLengthMessage;
            }
        }

        if (alertTitle == null || alertTitle.equals("")) {
            alertTitle = "테스트타이틀";
        }

        if (alertTitle.length() > 0) {
            new AlertDialog.Builder(this.context).setTitle(alertTitle).setMessage(message)
                    .setPositiveButton(okStr, new DialogDismissListener())
                    .show();
        } else {
            new AlertDialog.Builder(this.context).setTitle(message)
                    .setPositiveButton(okStr, new DialogDismissListener())
                    .show();
        }
    }

    /**
     * Each of the count characters is, with equal chance, a lowercase letter from 'a' to 'z' or a
     * digit from 0 to 9; a count of zero or less gives an empty string.
     */
    private String randomAlphaNumeric(int count) {
        Random rand = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (rand.nextBoolean()) {
                buf.append((char) (rand.nextInt(26) + 97));
            } else {
                buf.append(rand.nextInt(10));
            }
        }
        return buf.toString();
    }

    /**
     * Prefixes for glyph resource names; fillCharImages picks among the first four by character
     * class and appends an index.
     */
    static String[] charPrefixes = {
            StringDecoder.decode(""),
            com.me.zhanghai.android.patternlock.o.G_7(""),
            StringDecoder.decode(""),
            com.me.zhanghai.android.patternlock.o.G_7(""),
            StringDecoder.decode("") };


    @Override
    public void onClick(View v) {
        // Clicks are ignored when no action listener is registered, even on the clear button.
        if (actionListener != null) {
            if (clearButton != null && v.getId() == clearButton.getId()) {
                if (toast != null)
                    toast.cancel();

                // The pending mask task is cancelled before the views it would touch are removed.
                handler.removeCallbacks(hideCursorTask);

                ClearAllData();

                // The cursor is put back after clearing, because ClearAllData removes every child,
                // the cursor pair included.
                resumeCursor();
                updateHintAndButtons();
                if (this.actionListenerEx != null)
                    this.actionListenerEx.input(2);
            }
        }
    }

    /**
     * Removes only the first CursorView and the view right after it, which addCursor placed there
     * as a spacer; returns true when a cursor was found.
     */
    private boolean removeCursor(LinearLayout layout) {
        boolean success = false;
        int viewCount = layout.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View v1 = layout.getChildAt(i);
            // The next child is read before anything is removed, because removing v1 shifts the
            // following views down by one index.
            View v2 = layout.getChildAt(i + 1);

            if (v1 instanceof CursorView) {
                layout.removeView(v1);
                if (v2 != null) {
                    layout.removeView(v2);
                }
                success = true;
                break;
            }
        }

        return success;
    }

    /**
     * Static and shared: every masked glyph and the cursor spacer look up this drawable name.
     */
    static String passwordDrawableName = "transkey_input_password";

    /**
     * Image path for input types 0, 2, 3 and 4: the previous glyph is masked first, and the new
     * key's image is then added after the cursor pair is removed.
     */
    private void addKeyImage(KeyButton button) {
        replaceLastWithMask();

        int keyType = keypadView.keypadType;
        int keyIndex = button.keyCode;

        String keyName;
        // The resource name comes from the current keypad type and the key code, not from the
        // decrypted block.
        keyName = ITranskeyCommon.getLabel(keyType, keyIndex);

        int imgId = context.getResources().getIdentifier(keyName,
                StringDecoder.decode(""), context.getPackageName());
        Drawable imgdrawable = context.getResources().getDrawable(imgId);

        // Input type 3 never shows the real key, even briefly; the password image is used straight
        // away.
        if (settings.inputType == 3) {
            imgId = context.getResources().getIdentifier(passwordDrawableName,
                    com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
            imgdrawable = context.getResources().getDrawable(imgId);
        }

        if (settings.showCursor == true)
            removeCursor(inputLayout);

        ImageView characterImageView = new KeyImageView(this, context);

        if (android.os.Build.VERSION.SDK_INT <= 3) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 7;
            characterImageView.setLayoutParams(params);
        }

        if (settings.editCharReduceRate > 0) {
            float textSize = (float) imgdrawable.getIntrinsicWidth()
                    * (100 - settings.editCharReduceRate) / 100 * keypadView.getEditCharScaleRate();
            int width = (int) textSize;
            textSize = (float) imgdrawable.getIntrinsicHeight()
                    * (100 - settings.editCharReduceRate) / 100 * keypadView.getEditCharScaleRate();
            int height = (int) textSize;

            if (height > editText.getHeight()) {
                float rate = (float) (editText.getHeight() * 0.75 / height);

                width = (int) (width * rate);
                height = (int) (height * rate);
            }

            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                    width, height);
            characterImageView.setLayoutParams(layParams);
        }

        characterImageView.setImageDrawable(imgdrawable);
        inputLayout.addView(characterImageView);

        // With deferred masking the glyph stays visible until the timer runs or the next key masks
        // it; input type 4 schedules no timer, so the next key or completion masks it.
        if (settings.maskImmediately == false) {
            // postpone hiding cursor
            handler.removeCallbacks(hideCursorTask);
            if (settings.inputType != 4) {
                handler.postDelayed(hideCursorTask, hideDelaySeconds * 1000);
            }
        } else {
            replaceLastWithMask();
        }

        if (settings.showCursor)
            this.addCursor(inputLayout, context);
    }

    /**
     * Shift cycles 5 to 6 and 7 to 8; on 6 or 8, with the shift option, a second press locks caps
     * by rebuilding the same shifted keypad and a third press returns to the base one.
     */
    private void toggleShift() {

        switch (keypadView.keypadType) {
            case 5:
                switchKeypad(6);
                break;
            case 6:
                if (settings.useShiftOption) {
                    // the shift option keeps the shifted keypad until toggled again
                    if (shiftOn == false) {
                        shiftOn = true;
                        // capsLock is set only for the 6 keypad; the 8 keypad changes shiftOn
                        // alone.
                        settings.capsLock = true;
                        switchKeypad(6);
                    } else {
                        shiftOn = false;
                        settings.capsLock = false;
                        switchKeypad(5);
                    }
                } else
                    switchKeypad(5);
                break;
            case 7:
                switchKeypad(8);
                break;
            case 8:
                if (settings.useShiftOption) {
                    if (shiftOn == false) {
                        shiftOn = true;
                        switchKeypad(8);
                    } else {
                        shiftOn = false;
                        switchKeypad(7);
                    }

                } else
                    switchKeypad(7);
                break;
        }
    }

    /**
     * The space key is disabled when the buffer is exactly full on any keypad but type 4, and
     * enabled otherwise.
     */
    private void updateSpaceKey() {
        if (keypadView == null || settings == null)
            return;

        if (keypadView.keypadType != 4 && settings.maxLength == settings.inputLength) {
            KeyButton spaceButton = keypadView.getSpaceKey();
            if (spaceButton != null)
                spaceButton.setClickable(false);

        } else {
            KeyButton spaceButton = keypadView.getSpaceKey();
            if (spaceButton != null)
                spaceButton.setClickable(true);
        }
    }


    /**
     * Rebuilds and reshows the keypad after a rotation, using the keypadType and animStyle saved
     * by the last showKeypad, so showKeypad must have run first.
     */
    public void changeOrientation(View anchor, int widthOfAnchor, int keypadWidth) {

        final WindowManager w = (WindowManager) context
                .getSystemService(com.me.zhanghai.android.patternlock.o.G_7(""));
        final Display d = w.getDefaultDisplay();
        final int width = d.getWidth();
        final int height = d.getHeight();

        DebugLog.debug(StringDecoder.decode(""), com.me.zhanghai.android.patternlock.o.G_7("")
                + width + StringDecoder.decode("") + height);

        byte[] secureKey = cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }
        if (keypadView != null)
            keypadView.setVisibility(View.VISIBLE);

        Display display = ((WindowManager) context
                .getSystemService(com.me.zhanghai.android.patternlock.o.G_7(""))).getDefaultDisplay();


        // Same automatic width rule as showKeypad: 90% of the display width in dp, capped at 700
        // dp or 200 dp for type 4, then converted to pixels.
        int maxWidth = maxKeypadWidth;

        if (keypadType == 4)
            maxWidth = narrowKeypadWidth;

        if (keypadWidth == 0) {
            int width1 = (int) ((Utils.convertPixelsToDp(display.getWidth(),
                    context)) * 0.9f);
            if (width1 > maxWidth) {
                width1 = maxWidth;
            }

            keypadWidth = (int) Utils.convertDpToPixel(width1, context);
        }

        // The entry is not cleared, so the entered blocks and glyphs survive the rotation.
        rebuildKeypad(this.keypadType, keypadWidth);

        resumeCursor();
        updateHintAndButtons();

        if (this.animStyle >= 1 && this.animStyle <= 5) {
            quickAction.setAnimStyle(this.animStyle);
        }

        if (keypadView.isSupported() == false) {
            ClearAllData();
            return;
        }

        int tvTitleId = resources.getIdentifier(StringDecoder.decode(""),
                com.me.zhanghai.android.patternlock.o.G_7(""), context.getPackageName());
        TextView tvTitle = (TextView) quickAction.getRootView().findViewById(
                tvTitleId);
        // The title is always shown here with the label, whatever hideInputLabel says.
        tvTitle.setText(settings.label);


        quickAction.show(anchor, widthOfAnchor, keypadWidth);

        closedByUser = false;

    }

    private void playKeySound(KeyButton button) {
        AudioManager am = (AudioManager) context
                .getSystemService(StringDecoder.decode(""));

        int mode = am.getRingerMode();

        // Plays only in normal ringer mode, so silent and vibrate modes stay quiet even with
        // button sounds on.
        if (mode == AudioManager.RINGER_MODE_NORMAL && settings.playButtonSound) {
            if (clickSoundId != 0) {
                soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
            }
        }
    }

    private String getCommonKeyString() {
        return ITranskeyCommon.getDeviceKey(context);

    }

    private void loadSound(Context context) {

        // Five simultaneous streams let fast typing overlap clicks instead of cutting them off.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        int id = context.getResources().getIdentifier(
                StringDecoder.decode(""), com.me.zhanghai.android.patternlock.o.G_7(""),
                context.getPackageName());

        // A missing sound resource leaves clickSoundId at 0, which playKeySound treats as no
        // sound.
        if (id != 0)
            clickSoundId = soundPool.load(context, id, 1);
    }


    public void setReArrangeKeapad(boolean keypadArrange) {
        // Takes effect at the next rebuild too, because rebuildKeypad pushes the stored flag to
        // Utils every time.
        this.reArrangeKeypad = keypadArrange;
        Utils.setReArrangeKeypad(context, keypadArrange);
    }


    /**
     * Only logs the popup request; no popup is drawn.
     */
    @Override
    public void onDrawPopup(KeyButton key) {
        DebugLog.debug(LOG_TAG, com.me.zhanghai.android.patternlock.o.G_7(""));
    }

    /**
     * Checks whether the keypad view is shown.
     *
     * @return boolean
     */
    public boolean isShown() {
        // Checks the keypad view, so it is false before the first keypad is built.
        if (keypadView != null)
            return keypadView.isShown();
        return false;
    }

    private void updateKeyState(KeyButton button) {
        boolean playSound = settings.playButtonSound;
    }


    /**
     * Counts entered blocks, not including the padding blocks added in result Intents.
     */
    public int getInputLength() {
        return settings.inputLength;
    }

    /**
     * Derives a 16-byte key from the material with 1024 iterations and an empty salt, using the
     * algorithm named by StringDecoder; with an empty salt, equal material always gives an equal
     * key.
     */
    public byte[] generateKey(byte[] material) throws Exception {
        int iterationCount = 1024;
        byte[] salt = new byte[]{};
        int keyLength = 16;

        return KeyDerivation.deriveKey(StringDecoder.decode(""),
                material, salt, iterationCount, keyLength);

    }

    /**
     * Parses hex pairs into bytes: "0aff" gives 0x0a and 0xff; an odd-length string makes charAt
     * read past the end and throw.
     */
    public byte[] toByteArray(String str)
    {
        int strLength = str.length();
        byte[] buffer = new byte[strLength / 2];
        for (int i = 0; i < strLength; i += 2)
            buffer[(i / 2)] = ((byte)((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16)));
        return buffer;
    }


}
