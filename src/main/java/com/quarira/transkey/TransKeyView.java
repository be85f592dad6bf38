/*
 * This view is an on-screen keypad that never keeps the typed characters in plain form. Each key
 * press becomes a 16-byte block that TransKeyCipher encrypts and appends to
 * DialogSettings.encryptedInput, while a random dummy character goes onto dummyInput and a key
 * image or text placeholder goes into the input strip. KeypadView instances call back through
 * onKey and onDrawPopup, and onKey sends each key code to backspace, shift, keypad switching,
 * finish, cancel or handleCharacter. A Handler swaps the last shown key image for a mask image
 * after a delay. On done or cancel, setIntentData packs the hex ciphertext, its HMACs and the
 * secure key into an Intent for ITransKeyActionListener. DialogSettings is the shared mutable
 * state, and inputLength, encryptedInput and dummyInput must always change together.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.logging.DebugLog;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener
{
    private static final String LOG_TAG = "";
    private static final String TAG = "";
    Resources resources;
    Context context;
    TransKeyCipher transKeyCipher;
    DialogSettings transKeyViewData;
    private ImageButton m_btnClearAll;
    ImageButton m_buttonDone;
    ImageButton m_buttonCancel;
    Window kWindow;
    /**
     * Top of the window's visible frame, read once by getStatusBarHeight. TouchZoomDown subtracts
     * it so the popup's y position is relative to the zoom container and not to the screen.
     */
    int m_iStatusBarHeight;
    /**
     * Set by the first getStatusBarHeight call, so later calls return without measuring the window
     * again.
     */
    boolean m_isGetStatusBar;
    /**
     * Prepended to a key image name to find the matching image for m_lastInputView.
     * setCustomNaviImagePrefix sets it, and it stays empty when no prefix is given.
     */
    String m_CustomNaviLastInputImage_Prefix;
    /**
     * When true, shift stays on across characters. When false, handleCharacter drops keypad 6 back
     * to 5 and 8 back to 7 after each key.
     */
    public boolean m_isUpperFixMode;
    boolean m_useClearButton;
    /**
     * Resource name of the key image shown last, written by DisplayImage and addImage and restored
     * by reloadLastInput.
     */
    protected String lastImageStr;
    /**
     * Delay in seconds before ReplaceLastCharToAsterisk masks the newest entry. It is multiplied
     * by 1000 for postDelayed, so the default 2 gives 2000 ms.
     */
    protected int m_hideTimerDelay;
    /**
     * When true, bytes 2 to 15 of every plaintext block are random, so pressing the same key twice
     * gives different ciphertext. When false, those bytes stay zero.
     */
    boolean m_SameKeyEncryptEnable;
    boolean m_UseNumpadCancelBtn;
    String popupTitleMsg;
    boolean bDisableButtonEffect;
    private boolean m_useCustomCursor;
    private String cipherPadding;
    /**
     * Only the first custom cursor gets wrap-content width. addCursorView clears this after its
     * first call.
     */
    private boolean bFirstCursor;
    private String pubKey;
    private int m_line3Padding;
    /**
     * Scaled density of the display, used to turn setting values into pixels. For example, a
     * topPadding of 10 at 2.0 becomes 20 px.
     */
    private float m_iScale;
    int m_topPadding;
    int m_highestTopPadding;
    private ImageView m_lastInputView;
    Toast m_toast;
    private EditText editText;
    private HorizontalScrollView keyscrollView;
    private LinearLayout imageKeyContainer;
    private float inputTextSize;
    private FrameLayout keypadContainer;
    /**
     * One lazily built keypad per type 5 to 9, stored at index type − 5. For example, type 7 lives
     * in slot 2.
     */
    private KeypadView[] normalKeypad;
    /**
     * The keypad now shown. Every display-size calculation reads its getScaleRate, and key
     * handling reads its keyPadType.
     */
    private KeypadView curKeyPad;
    /**
     * Handler bound to the thread that built the view. It runs threadTask after the hide delay,
     * and removeCallbacks keeps at most one pending run.
     */
    private Handler handler;
    private final String passwordChar;
    /**
     * Bound to ReplaceLastCharToAsterisk in the constructor, so the same Runnable instance can be
     * posted and cancelled.
     */
    private Runnable threadTask;
    ITransKeyActionListener listener;
    /**
     * Container that holds the two popup buttons shown while a key is held. It is looked up in
     * getPopupRes and stays null if the layout lacks it, which turns the popup methods into
     * no-ops.
     */
    private RelativeLayout m_containerZoom;
    /**
     * Popup backgrounds loaded by getPopupRes. TouchZoomDown picks one by keypad type and by the
     * pressed key's column.
     */
    private Drawable m_dNumberPopup;
    private Drawable m_dMidQuertyPopup;
    private Drawable m_dLeftQuertyPopup;
    private Drawable m_dRightQuertyPopup;
    /**
     * Resource-name prefixes set in the static block. DisplayImage, addImage and addCursorView
     * combine them with indexes to find images.
     */
    static String KEY_PRE_STRING_INPUT_PASSWORD;
    static String[] KEY_PRE_STRING_INPUT;
    static String COMMON_INPUT_CURSOR;
    /**
     * Created only when useSound is on. soundid stays 0 when the sound resource is missing, and
     * playBtnEffectOnlyResSound then plays nothing.
     */
    private SoundPool sound_pool;
    private int soundid;
    
    /**
     * Resets every field to its default, then hands off to init. currentKeypadType is copied from
     * keypadType first because init picks the initial keypad from currentKeypadType. The
     * constructor throws whatever init throws, for example from DisplayImage decryption.
     */
    TransKeyView(final Context context, final TransKeyCipher transKeyCipher, final DialogSettings transKeyViewData) throws Exception {
        super(context);
        this.m_btnClearAll = null;
        this.m_buttonDone = null;
        this.m_buttonCancel = null;
        this.kWindow = null;
        this.m_iStatusBarHeight = 0;
        this.m_isGetStatusBar = false;
        this.m_CustomNaviLastInputImage_Prefix = "";
        this.m_isUpperFixMode = false;
        this.m_useClearButton = true;
        this.lastImageStr = null;
        this.m_hideTimerDelay = 2;
        this.m_SameKeyEncryptEnable = true;
        this.m_UseNumpadCancelBtn = false;
        this.popupTitleMsg = "";
        this.bDisableButtonEffect = false;
        this.m_useCustomCursor = false;
        this.cipherPadding = "";
        this.bFirstCursor = true;
        this.pubKey = "";
        this.m_line3Padding = 0;
        this.m_topPadding = 0;
        this.m_highestTopPadding = 0;
        this.m_toast = null;
        this.passwordChar = "";
        // Created here, before init runs, so that any keypad callback that schedules masking
        // already finds the handler.
        this.handler = new Handler();
        this.threadTask = this::ReplaceLastCharToAsterisk;
        transKeyViewData.currentKeypadType = transKeyViewData.keypadType;
        this.init(transKeyCipher, transKeyViewData, null);
    }
    
    /**
     * Builds the whole view from the settings: it inflates the layout, creates the first keypad,
     * sets up the title, buttons and label, and then restores any saved input. The StringBuffer is
     * passed only to the type-4 KeypadView, and the constructor passes null. The cursor and the
     * hint state are settled at the end, so they reflect restored input.
     */
    private void init(final TransKeyCipher transKeyCipher, final DialogSettings transKeyViewData, final StringBuffer sb) throws Exception {
        this.transKeyViewData = transKeyViewData;
        this.transKeyCipher = transKeyCipher;
        this.context = this.getContext();
        this.resources = this.getResources();
        final String packageName = this.context.getPackageName();
        final int identifier = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        // getIdentifier returns 0 for a missing resource, so the background is set only when the
        // resource exists.
        if (identifier > 0) {
            this.setBackgroundResource(identifier);
        }
        final LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(StringCipher.decrypt(""));
        final ScreenMetrics screenMetrics = new ScreenMetrics();
        screenMetrics.load(this.context);
        int n;
        // Large screens inflate a different layout, chosen from ScreenMetrics loaded just above.
        if (screenMetrics.isLargeScreen()) {
            n = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        }
        else {
            n = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        }
        this.addView(layoutInflater.inflate(n, null));
        this.m_useClearButton = this.transKeyViewData.useClearButton;
        this.m_iScale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        // Paddings from the settings are multiplied by scaledDensity and truncated. For example, 7
        // × 1.5 = 10.5 becomes 10 px.
        this.m_line3Padding = (int)(this.transKeyViewData.line3Padding * this.m_iScale);
        this.m_topPadding = (int)(this.transKeyViewData.topPadding * this.m_iScale);
        this.m_highestTopPadding = (int)(this.transKeyViewData.highestTopPadding * this.m_iScale);
        this.m_UseNumpadCancelBtn = transKeyViewData.useNumpadCancelButton;
        this.m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncryptEnable;
        this.keypadContainer = (FrameLayout)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        this.normalKeypad = new KeypadView[5];
        this.popupTitleMsg = transKeyViewData.popupTitleMessage;
        this.bDisableButtonEffect = transKeyViewData.disableButtonEffect;
        this.m_useCustomCursor = transKeyViewData.useCustomCursor;
        this.pubKey = transKeyViewData.publicKey;
        // Keypad type 4 gets a single keypad built directly into curKeyPad with popup resources
        // loaded first, and it never uses showKeypad or the normalKeypad slots. Its key
        // arrangement is stored in keyArrangements[0].
        if (this.transKeyViewData.keypadType == 4) {
            this.getPopupRes();
            (this.curKeyPad = new KeypadView(this.context, this.transKeyViewData, false, sb)).setKeypadActionListener(this);
            this.transKeyViewData.keyArrangements[0] = this.curKeyPad.keyArrangement;
            this.keypadContainer.addView(this.curKeyPad);
        }
        else {
            this.showKeypad(this.transKeyViewData.currentKeypadType);
        }
        ((TextView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName))).setText(this.transKeyViewData.titleText);
        final int identifier2 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        if (identifier2 != 0) {
            this.m_buttonDone = (ImageButton)this.findViewById(identifier2);
            String string = StringCipher.decrypt("");
            // languageType 1 to 7 appends a language suffix to the done-button image name. Type 0
            // or any other value keeps the base name.
            switch (this.transKeyViewData.languageType) {
                case 1: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 2: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 3: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 4: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 5: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 6: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
                case 7: {
                    string = String.valueOf(string) + StringCipher.decrypt("");
                    break;
                }
            }
            final int identifier3 = this.resources.getIdentifier(string, StringCipher.decrypt(""), packageName);
            if (this.m_buttonDone != null) {
                // If the localized name is not found, identifier3 is 0, and
                // setBackgroundResource(0) removes the button's background.
                this.m_buttonDone.setBackgroundResource(identifier3);
                this.m_buttonDone.setOnClickListener(this);
            }
        }
        final int identifier4 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        if (identifier4 != 0) {
            this.m_buttonCancel = (ImageButton)this.findViewById(identifier4);
            String string2 = StringCipher.decrypt("");
            switch (this.transKeyViewData.languageType) {
                case 1: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 2: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 3: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 4: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 5: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 6: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
                case 7: {
                    string2 = String.valueOf(string2) + StringCipher.decrypt("");
                    break;
                }
            }
            final int identifier5 = this.resources.getIdentifier(string2, StringCipher.decrypt(""), packageName);
            if (this.m_buttonCancel != null) {
                this.m_buttonCancel.setBackgroundResource(identifier5);
                this.m_buttonCancel.setOnClickListener(this);
            }
        }
        // With no labelText, the label is an image whose name gets a language suffix for any
        // nonzero languageType. Otherwise the given text is put into a text view.
        if (this.transKeyViewData.labelText == null || this.transKeyViewData.labelText.equals("")) {
            final int identifier6 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
            String string3 = StringCipher.decrypt("");
            if (this.transKeyViewData.languageType != 0) {
                string3 = String.valueOf(string3) + StringCipher.decrypt("");
            }
            final int identifier7 = this.resources.getIdentifier(string3, StringCipher.decrypt(""), packageName);
            final ImageView imageView = (ImageView)this.findViewById(identifier6);
            if (imageView != null) {
                imageView.setBackgroundResource(identifier7);
            }
        }
        else {
            ((TextView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName))).setText(this.transKeyViewData.labelText);
        }
        final int identifier8 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        this.m_btnClearAll = (ImageButton)this.findViewById(identifier8);
        // The clear button gets a click listener only when it exists and useClearButton is on.
        // Otherwise it is set to GONE (8), so it takes no layout space.
        if (identifier8 != 0) {
            if (this.m_useClearButton) {
                this.m_btnClearAll.setOnClickListener(this);
            }
            else {
                this.m_btnClearAll.setVisibility(8);
            }
        }
        this.editText = (EditText)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        this.inputTextSize = this.editText.getTextSize();
        if (this.transKeyViewData.editTextSize > 0) {
            // Unit 2 is scaled pixels, so editTextSize follows the user's font-scale setting.
            this.editText.setTextSize(2, this.transKeyViewData.editTextSize);
        }
        // The hint is drawn in gray (0xFF888888). FetchComplete sets the same colour again
        // whenever the input becomes empty.
        this.editText.setHintTextColor(-7829368);
        this.m_lastInputView = (ImageView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        this.imageKeyContainer = (LinearLayout)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        this.keyscrollView = (HorizontalScrollView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        // Without a clear button, the scroll strip gets 8 dp margins on both sides, converted with
        // unit 1 (dip).
        if (!this.m_useClearButton) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.keyscrollView.getLayoutParams();
            final int n2 = (int)TypedValue.applyDimension(1, 8.0f, this.getResources().getDisplayMetrics());
            layoutParams.setMargins(n2, 0, n2, 0);
        }
        DebugLog.debug("", String.valueOf(StringCipher.decrypt("")) + this.transKeyViewData.displayMode);
        // A non-empty dummyInput means the settings carry earlier input, for example from
        // copyFromData. The strip is rebuilt as images for display modes 0, 2, 3 and 4 and as text
        // views for every other mode.
        if (this.transKeyViewData.dummyInput.length() > 0) {
            if (this.transKeyViewData.displayMode != 0 && this.transKeyViewData.displayMode != 2 && this.transKeyViewData.displayMode != 3 && this.transKeyViewData.displayMode != 4) {
                this.displayText();
            }
            else {
                this.DisplayImage();
            }
        }
        // Removing first and then resuming leaves exactly one cursor, even though DisplayImage and
        // displayText already appended one.
        this.removeCursorView(this.imageKeyContainer);
        this.resumeCursor();
        this.FetchComplete();
        if (this.transKeyViewData.useSound) {
            this.loadSound(this.context);
        }
    }
    
    /**
     * Shows keypad type 5 to 9 from slot type − 5, building it on first use and otherwise calling
     * reArrangeKey on the existing instance each time it is shown. Any other type returns before
     * anything changes. Popup resources are reloaded on every call.
     */
    private void showKeypad(final int curKeyType) {
        DebugLog.debug("", String.valueOf(StringCipher.decrypt("")) + curKeyType);
        this.getPopupRes();
        // keypadType is written before a KeypadView is built from the same settings object.
        this.transKeyViewData.keypadType = curKeyType;
        if (curKeyType == 5) {
            if (this.normalKeypad[0] == null) {
                this.normalKeypad[0] = new KeypadView(this.context, this.transKeyViewData, false, null);
                this.normalKeypad[0].setKeypadActionListener(this);
                // keyArrangements[0] is recorded only when slot 0 is first built, not after
                // reArrangeKey.
                this.transKeyViewData.keyArrangements[0] = this.normalKeypad[0].keyArrangement;
            }
            else {
                this.normalKeypad[0].reArrangeKey();
            }
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.normalKeypad[0]);
        }
        else if (curKeyType == 6) {
            if (this.normalKeypad[1] == null) {
                this.normalKeypad[1] = new KeypadView(this.context, this.transKeyViewData, false, null);
                this.normalKeypad[1].setKeypadActionListener(this);
            }
            else {
                this.normalKeypad[1].reArrangeKey();
            }
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.normalKeypad[1]);
        }
        else if (curKeyType == 7) {
            if (this.normalKeypad[2] == null) {
                this.normalKeypad[2] = new KeypadView(this.context, this.transKeyViewData, false, null);
                this.normalKeypad[2].setKeypadActionListener(this);
            }
            else {
                this.normalKeypad[2].reArrangeKey();
            }
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.normalKeypad[2]);
        }
        else if (curKeyType == 8) {
            if (this.normalKeypad[3] == null) {
                this.normalKeypad[3] = new KeypadView(this.context, this.transKeyViewData, false, null);
                this.normalKeypad[3].setKeypadActionListener(this);
            }
            else {
                this.normalKeypad[3].reArrangeKey();
            }
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.normalKeypad[3]);
        }
        else {
            if (curKeyType != 9) {
                return;
            }
            if (this.normalKeypad[4] == null) {
                this.normalKeypad[4] = new KeypadView(this.context, this.transKeyViewData, false, null);
                this.normalKeypad[4].setKeypadActionListener(this);
            }
            else {
                this.normalKeypad[4].reArrangeKey();
            }
            // Key 33 of the special keypad gets its accessibility description each time that
            // keypad is shown.
            this.normalKeypad[4].keyButtons[33].setContentDescription(StringCipher.decrypt(""));
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.normalKeypad[4]);
        }
        if (this.curKeyPad != null) {
            // The old keypad was already removed from the container. Setting it to INVISIBLE (4)
            // also makes its state consistent if it is added back later.
            this.curKeyPad.setVisibility(4);
        }
        (this.curKeyPad = this.normalKeypad[curKeyType - 5]).setVisibility(0);
        // currentKeypadType comes from the keypad itself, so saved settings reopen on the keypad
        // that was last shown.
        this.transKeyViewData.currentKeypadType = this.curKeyPad.keyPadType;
        this.FetchComplete();
    }
    
    /**
     * Rebuilds the input strip from encryptedInput, one view per stored 16-byte block. In modes 2
     * and 3, every entry shows the mask image. In mode 4, all entries but the last are masked. In
     * other modes, each block is decrypted to choose its key image. It throws on decryption
     * failure.
     */
    private void DisplayImage() throws Exception {
        final byte[] array = new byte[16];
        if (this.transKeyViewData.inputLength > 0) {
            String s = null;
            for (int i = 0; i < this.transKeyViewData.inputLength; ++i) {
                Drawable drawable;
                if ((this.transKeyViewData.displayMode == 2 || this.transKeyViewData.displayMode == 3) && i != this.transKeyViewData.inputLength) {
                    final int identifier = this.resources.getIdentifier(TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD, StringCipher.decrypt(""), this.getContext().getPackageName());
                    drawable = this.resources.getDrawable(identifier);
                }
                else if (this.transKeyViewData.displayMode == 4 && i != this.transKeyViewData.inputLength - 1) {
                    final int identifier2 = this.resources.getIdentifier(TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD, StringCipher.decrypt(""), this.getContext().getPackageName());
                    drawable = this.resources.getDrawable(identifier2);
                }
                else {
                    // Each stored block holds the keypad type and key index of one typed key
                    System.arraycopy(this.transKeyViewData.encryptedInput, i * 16, array, 0, 16);
                    final byte[] decryptData = this.transKeyCipher.decryptData(array, 16);
                    // Bytes 0 and 1 were stored as type + 1 and index + 1 by handleCharacter, so 1
                    // is subtracted here. A space was stored as 6 and 37, so it decodes to type 5
                    // and key 36.
                    final int n = decryptData[0] - 1;
                    int n2 = decryptData[1] - 1;
                    int n3 = 0;
                    switch (n) {
                        case 4: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType4Codes[n2];
                            break;
                        }
                        case 5: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType5Codes[n2];
                            break;
                        }
                        case 6: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType6Codes[n2];
                            break;
                        }
                        case 7: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType7Codes[n2];
                            break;
                        }
                        case 8: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType8Codes[n2];
                            break;
                        }
                        case 9: {
                            n3 = com.quarira.transkey.TransKeyActivity.keypadType9Codes[n2];
                            break;
                        }
                    }
                    // The keypad's code table gives an encoded value, and DEC_WORD turns it into
                    // the character, which then picks the image group.
                    int n4 = (char)TransKeyCipher.DEC_WORD(n3);
                    // Letters use their offset from 'a' or 'A', for example 'c' → 99 − 97 = 2,
                    // under prefix 0 or 1. Digits use the key index under prefix 2.
                    if (Character.isLowerCase((char)n4)) {
                        n4 -= 97;
                        s = String.valueOf(TransKeyView.KEY_PRE_STRING_INPUT[0]) + n4;
                    }
                    else if (Character.isUpperCase((char)n4)) {
                        n4 -= 65;
                        s = String.valueOf(TransKeyView.KEY_PRE_STRING_INPUT[1]) + n4;
                    }
                    else if (Character.isDigit((char)n4)) {
                        s = String.valueOf(TransKeyView.KEY_PRE_STRING_INPUT[2]) + n2;
                    }
                    else if (Character.isWhitespace((char)n4)) {
                        s = StringCipher.decrypt("");
                    }
                    else if (n2 >= 10 && n2 < 21) {
                        s = String.valueOf(TransKeyView.KEY_PRE_STRING_INPUT[2]) + n2;
                    }
                    else {
                        if (n2 >= 21) {
                            n2 -= 11;
                        }
                        s = String.valueOf(TransKeyView.KEY_PRE_STRING_INPUT[3]) + n2;
                    }
                    final int identifier3 = this.resources.getIdentifier(s, StringCipher.decrypt(""), this.context.getPackageName());
                    drawable = this.resources.getDrawable(identifier3);
                }
                // s carries over from the previous block. It stays null while only masked entries
                // have been made, and then the last-input image is left alone.
                this.lastImageStr = s;
                final KeyImageView imageKeyView = new KeyImageView(this, this.getContext());
                // API level 3 and below gets an explicit 7 px top margin on wrap-content params.
                if (Build.VERSION.SDK_INT <= 3) {
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.topMargin = 7;
                    imageKeyView.setLayoutParams(layoutParams);
                }
                // Shrunk size = intrinsic size × (100 − shrinkPercent) / 100 × the keypad's scale
                // rate. For example, 40 px with shrink 25 and scale 1.5 gives 40 × 0.75 × 1.5 = 45
                // px.
                if (this.transKeyViewData.shrinkPercent > 0) {
                    final int n5 = (int)(drawable.getIntrinsicWidth() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                    final int n6 = (int)(drawable.getIntrinsicHeight() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                    imageKeyView.setLayoutParams(new LinearLayout.LayoutParams(n5, n6));
                }
                imageKeyView.setImageDrawable(drawable);
                this.imageKeyContainer.addView(imageKeyView);
                if (this.m_lastInputView != null) {
                    final int identifier4 = this.resources.getIdentifier(String.valueOf(this.m_CustomNaviLastInputImage_Prefix) + s, StringCipher.decrypt(""), this.context.getPackageName());
                    if (s != null) {
                        final Drawable drawable2 = this.resources.getDrawable(identifier4);
                        this.m_lastInputView.setImageDrawable(drawable2);
                    }
                }
            }
            // A cursor is appended after all restored entries. init removes it and adds it back
            // once more.
            this.resumeCursor();
        }
    }
    
    /**
     * Shift on keypad 5 goes to 6, and on keypad 7 goes to 8. With useUpperFixMode, a press on 6
     * or 8 first turns m_isUpperFixMode on and stays there, and a second press turns it off and
     * drops back to 5 or 7. Without it, shift on 6 or 8 returns to 5 or 7 at once. Only the
     * keypad-6 path updates the settings flag and the image of key 33.
     */
    private void handleShift() {
        DebugLog.debug("", StringCipher.decrypt(""));
        switch (this.curKeyPad.keyPadType) {
            case 5: {
                this.showKeypad(6);
                break;
            }
            case 6: {
                if (this.transKeyViewData.useUpperFixMode) {
                    if (!this.m_isUpperFixMode) {
                        this.m_isUpperFixMode = true;
                        this.transKeyViewData.upperFixMode = true;
                        final String label = StringCipher.decrypt("");
                        this.curKeyPad.keyButtons[33].setContentDescription(StringCipher.decrypt(""));
                        this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33], label, String.valueOf(label) + StringCipher.decrypt(""));
                        // showKeypad(6) re-shows the same keypad, and reArrangeKey runs on it, so
                        // its keys are laid out again after the mode change.
                        this.showKeypad(6);
                    }
                    else {
                        this.m_isUpperFixMode = false;
                        this.transKeyViewData.upperFixMode = false;
                        final String label2 = StringCipher.decrypt("");
                        this.curKeyPad.keyButtons[33].setContentDescription(StringCipher.decrypt(""));
                        this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33], label2, String.valueOf(label2) + StringCipher.decrypt(""));
                        this.showKeypad(5);
                    }
                }
                else {
                    this.curKeyPad.keyButtons[33].setContentDescription(StringCipher.decrypt(""));
                    this.showKeypad(5);
                }
                break;
            }
            case 7: {
                this.showKeypad(8);
                break;
            }
            case 8: {
                if (this.transKeyViewData.useUpperFixMode) {
                    if (!this.m_isUpperFixMode) {
                        this.m_isUpperFixMode = true;
                        this.showKeypad(8);
                    }
                    else {
                        this.m_isUpperFixMode = false;
                        this.showKeypad(7);
                    }
                }
                else {
                    this.showKeypad(7);
                }
                break;
            }
        }
    }
    
    /**
     * Cancels any pending masking, removes the cursor and its placeholder, removes the last strip
     * entry, and puts the cursor back. Then it drops the last 16-byte block and the last dummy
     * character. Both stores shrink only when dummyInput is not empty, so with no input only the
     * cursor is refreshed.
     */
    private void handleBackspace() {
        if (this.transKeyViewData.displayMode == 0 || this.transKeyViewData.displayMode == 2 || this.transKeyViewData.displayMode == 3 || this.transKeyViewData.displayMode == 4) {
            this.handler.removeCallbacks(this.threadTask);
            if (this.transKeyViewData.showCursor) {
                this.removeCursorView(this.imageKeyContainer);
            }
            final int childCount = this.imageKeyContainer.getChildCount();
            if (childCount > 0) {
                // Once the cursor pair is gone, the last child is the newest key entry. setScroll
                // keeps the strip's end in view.
                this.imageKeyContainer.removeViewAt(childCount - 1);
                this.resumeCursor();
                this.setScroll();
            }
            else if (childCount == 0) {
                this.resumeCursor();
            }
        }
        else {
            this.handler.removeCallbacks(this.threadTask);
            if (this.transKeyViewData.showCursor) {
                this.removeCursorView(this.imageKeyContainer);
            }
            final int childCount2 = this.imageKeyContainer.getChildCount();
            if (childCount2 > 0) {
                this.imageKeyContainer.removeViewAt(childCount2 - 1);
                if (this.transKeyViewData.showCursor) {
                    this.addCursorView(this.imageKeyContainer);
                }
                this.setScroll();
            }
            else if (childCount2 == 0) {
                this.resumeCursor();
            }
        }
        if (this.transKeyViewData.dummyInput.length() > 0) {
            try {
                // Keeps the first inputLength − 1 blocks. For example, 3 entries keep 32 of 48
                // bytes. With one entry, the store is cleared to null and 0.
                if (this.transKeyViewData.inputLength > 1) {
                    final byte[] n2 = new byte[(this.transKeyViewData.inputLength - 1) * 16];
                    System.arraycopy(this.transKeyViewData.encryptedInput, 0, n2, 0, (this.transKeyViewData.inputLength - 1) * 16);
                    this.transKeyViewData.encryptedInput = n2;
                    --this.transKeyViewData.inputLength;
                }
                else {
                    this.transKeyViewData.encryptedInput = null;
                    this.transKeyViewData.inputLength = 0;
                }
            }
            catch (Exception ex) {
                this.handleClose(ex.getMessage());
                DebugLog.debug(StringCipher.decrypt(""), ex.getStackTrace().toString());
                return;
            }
            this.transKeyViewData.dummyInput = this.transKeyViewData.dummyInput.substring(0, this.transKeyViewData.dummyInput.length() - 1);
        }
        // The last-input preview is cleared on every backspace, even when there was nothing to
        // delete.
        if (this.m_lastInputView != null) {
            this.m_lastInputView.setImageDrawable(null);
        }
    }
    
    /**
     * Dispatches a key from the active KeypadView by keyCode. −9 is ignored, −8 is backspace, −6
     * is shift, −5 is finish, −10 is cancel, −1 toggles keypad groups, −2 opens the special
     * keypad, −3 returns from it, and −4 is space. Codes of 0 and above are characters. Finish and
     * cancel return early. Every other key falls through to the sound, the FetchComplete refresh
     * and the auto-finish check.
     */
    @Override
    public void onKey(final KeyButton key) {
        if (key.keyCode == -9) {
            return;
        }
        else if (key.keyCode == -8) {
            this.handleBackspace();
        }
        else if (key.keyCode == -6) {
            this.handleShift();
        }
        else {
            if (key.keyCode == -5) {
                // With autoFinish, the finish key clears all input exactly as the clear button
                // does, instead of finishing, because finishing then happens on reaching
                // maxLength.
                if (this.transKeyViewData.autoFinish) {
                    if (this.m_lastInputView != null) {
                        this.m_lastInputView.setImageDrawable(null);
                    }
                    this.imageKeyContainer.removeAllViews();
                    this.transKeyViewData.encryptedInput = null;
                    this.transKeyViewData.inputLength = 0;
                    this.transKeyViewData.dummyInput = "";
                    if (this.m_toast != null) {
                        this.m_toast.cancel();
                    }
                    this.handler.removeCallbacks(this.threadTask);
                    this.resumeCursor();
                    this.FetchComplete();
                    return;
                }
                // Finishing below a positive minLength shows the minimum-length message instead of
                // closing.
                if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.minLength) {
                    this.showMinMessageDialog();
                }
                else {
                    this.handleClose(null);
                }
                DebugLog.debug("", StringCipher.decrypt(""));
                this.playBtnEffectOnlyResSound(key);
                return;
            }
            else if (key.keyCode == -10) {
                this.handleCancel(null);
                return;
            }
            else if (key.keyCode == -1) {
                // Without useKeypadToggle, showKeypad re-shows the same type, and its keys are
                // re-arranged. With it, letter keypads 5 and 6 switch to 7, and keypads 7 and 8
                // switch to 5.
                if (!this.transKeyViewData.useKeypadToggle) {
                    this.showKeypad(this.curKeyPad.keyPadType);
                }
                else if (this.curKeyPad.keyPadType == 5 || this.curKeyPad.keyPadType == 6) {
                    this.showKeypad(7);
                }
                else if (this.curKeyPad.keyPadType == 7 || this.curKeyPad.keyPadType == 8) {
                    this.showKeypad(5);
                }
            }
            else if (key.keyCode == -2) {
                if (!this.transKeyViewData.disableSpecialKeypad) {
                    DebugLog.debug("", String.valueOf(StringCipher.decrypt("")) + this.transKeyViewData.disableSpecialKeypad);
                    if (this.curKeyPad.keyPadType != 9) {
                        // The keypad in use is saved so that key −3 can return to it. A second −2
                        // on the special keypad changes nothing.
                        this.transKeyViewData.previousKeypadType = this.curKeyPad.keyPadType;
                        this.showKeypad(9);
                    }
                }
                else {
                    // With the special keypad disabled, a dialog is shown instead. Its button text
                    // depends on languageType 0 or 2, and specialKeyMessage replaces the default
                    // text when it is not empty.
                    String s = StringCipher.decrypt("");
                    switch (this.transKeyViewData.languageType) {
                        case 0: {
                            s = StringCipher.decrypt("");
                            break;
                        }
                        case 2: {
                            s = StringCipher.decrypt("");
                            break;
                        }
                    }
                    String s2 = StringCipher.decrypt("");
                    if (this.transKeyViewData.specialKeyMessage != null && this.transKeyViewData.specialKeyMessage.length() > 0) {
                        s2 = this.transKeyViewData.specialKeyMessage;
                    }
                    if (this.popupTitleMsg.length() > 0) {
                        new AlertDialog.Builder(this.context).setTitle(this.popupTitleMsg).setMessage(s2).setPositiveButton(s, new DialogDismissListener()).show();
                    }
                    else {
                        new AlertDialog.Builder(this.context).setTitle(s2).setPositiveButton(s, new DialogDismissListener()).show();
                    }
                }
            }
            else if (key.keyCode == -3) {
                if (!this.transKeyViewData.disableSpecialKeypad) {
                    // If no keypad was saved yet, the value is 0, so the return goes to keypad 5.
                    if (this.transKeyViewData.previousKeypadType == 0) {
                        this.transKeyViewData.previousKeypadType = 5;
                    }
                    this.showKeypad(this.transKeyViewData.previousKeypadType);
                }
            }
            else {
                // With disableSpaceKey, a space is dropped before any sound or refresh.
                if (this.transKeyViewData.disableSpaceKey && key.keyCode == -4) {
                    return;
                }
                this.handleCharacter(key);
            }
        }
        DebugLog.debug("", StringCipher.decrypt(""));
        this.playBtnEffectOnlyResSound(key);
        this.FetchComplete();
        // Finish automatically once the maximum length is reached
        if (this.transKeyViewData.autoFinish && this.transKeyViewData.maxLength == this.transKeyViewData.inputLength) {
            // Auto-finish still respects minLength. maxLength below minLength would show the
            // message each time the limit is hit.
            if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.minLength) {
                this.showMinMessageDialog();
            }
            else {
                this.handleClose(null);
            }
            DebugLog.debug("", StringCipher.decrypt(""));
            this.playBtnEffectOnlyResSound(key);
        }
    }
    
    // Random printable ASCII character kept in place of the real input
    private char createDummy() {
        // nextInt(93) gives 0 to 92, and adding 33 gives codes 33 to 125. If the algorithm is
        // missing, char 0 is returned and still appended, so dummyInput keeps the same length as
        // the input count.
        int nextInt;
        try {
            nextInt = SecureRandom.getInstance(StringCipher.decrypt("")).nextInt(93);
        }
        catch (NoSuchAlgorithmException ex) {
            DebugLog.debug(StringCipher.decrypt(""), ex.getStackTrace().toString());
            return 0;
        }
        return (char)(nextInt + 33);
    }
    
    /**
     * A null or empty prefix means last-input images use the key image name alone. Otherwise a
     * fixed separator is appended to the given prefix.
     */
    public void setCustomNaviImagePrefix(final String m_CustomNaviLastInputImage_Prefix) {
        if (m_CustomNaviLastInputImage_Prefix == null || m_CustomNaviLastInputImage_Prefix.length() == 0) {
            this.m_CustomNaviLastInputImage_Prefix = "";
        }
        else {
            this.m_CustomNaviLastInputImage_Prefix = String.valueOf(m_CustomNaviLastInputImage_Prefix) + StringCipher.decrypt("");
        }
    }
    
    /**
     * Rebuilds a view from serialized settings. The Serializable must be a DialogSettings, or the
     * cast throws ClassCastException. The constructor resets currentKeypadType to keypadType.
     */
    public static TransKeyView copyFromData(final Context context, final TransKeyCipher transKeyCipher, final Serializable s) throws Exception {
        return new TransKeyView(context, transKeyCipher, (DialogSettings)s);
    }
    
    public void setTransKeyListener(final ITransKeyActionListener listener) {
        this.listener = listener;
    }
    
    final void setScroll() {
        // 66 is FOCUS_RIGHT, so the strip scrolls to its end and the newest entry stays in view.
        this.keyscrollView.fullScroll(66);
    }
    
    public void setCustumNaviImagePrefix(final String s) {
        this.setCustomNaviImagePrefix(s);
    }
    
    /**
     * Appends a cursor to the strip. The built-in cursor is 2 px wide and full height, followed by
     * an INVISIBLE mask-sized ImageView that keeps the row height. A custom cursor uses its own
     * drawable, gets wrap-content width only the first time, and has no placeholder.
     * removeCursorView depends on this pairing, because it also removes the view that follows the
     * cursor.
     */
    private void addCursorView(final LinearLayout linearLayout) {
        final CursorView cursorView = new CursorView(this.context);
        final ImageView imageView = new ImageView(this.context);
        if (this.bFirstCursor && this.m_useCustomCursor) {
            cursorView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        }
        else if (!this.m_useCustomCursor) {
            cursorView.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
        }
        if (this.m_useCustomCursor) {
            cursorView.isCustom = true;
            final int identifier = this.context.getResources().getIdentifier(TransKeyView.COMMON_INPUT_CURSOR, StringCipher.decrypt(""), this.context.getPackageName());
            final Drawable drawable = this.context.getResources().getDrawable(identifier);
            cursorView.setBackgroundDrawable(drawable);
            // For a shrunk custom cursor taller than the input field, both sides are scaled to 75%
            // of the field height. For example, 80 × 20 px shrunk by 20 gives 64 × 16, and a 40 px
            // field scales it by 30 / 64 to 30 × 7. A field height of 0 (not laid out yet) skips
            // the cap.
            if (this.transKeyViewData.shrinkPercent > 0) {
                int n = (int)(drawable.getIntrinsicWidth() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                int n2 = (int)(drawable.getIntrinsicHeight() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                final float height = this.editText.getHeight();
                // Keep the cursor within three quarters of the input field height
                if (n2 > height && height != 0.0) {
                    final float n3 = (float)(height * 0.75 / n2);
                    n = (int)(n * n3);
                    n2 = (int)(n2 * n3);
                }
                cursorView.setLayoutParams(new LinearLayout.LayoutParams(n, n2));
            }
        }
        else {
            cursorView.isCustom = false;
            final int identifier2 = this.context.getResources().getIdentifier(TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD, StringCipher.decrypt(""), this.context.getPackageName());
            final Drawable drawable2 = this.context.getResources().getDrawable(identifier2);
            imageView.setImageDrawable(drawable2);
            if (this.transKeyViewData.shrinkPercent > 0) {
                drawable2.getIntrinsicWidth();
                final int t = this.transKeyViewData.shrinkPercent;
                this.curKeyPad.getScaleRate();
                // The built-in cursor's height follows the shrunk mask height with the same 75%
                // cap, while its width stays 2 px. The placeholder shares the same params.
                int n4 = (int)(drawable2.getIntrinsicHeight() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                final float height2 = this.editText.getHeight();
                if (n4 > height2 && height2 != 0.0) {
                    final float n5 = (float)(height2 * 0.75 / n4);
                    n4 = (int)(n5 * n4);
                }
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, n4);
                cursorView.setLayoutParams(layoutParams);
                imageView.setLayoutParams(layoutParams);
            }
            imageView.setVisibility(4);
        }
        linearLayout.addView(cursorView);
        if (!this.m_useCustomCursor) {
            linearLayout.addView(imageView);
        }
        this.bFirstCursor = false;
    }
    
    /**
     * Rebuilds text placeholders for restored input, one KeyTextView per dummy character, in black
     * (0xFF000000). The styling matches addText, so restored and new entries look the same.
     */
    private void displayText() {
        if (this.transKeyViewData.dummyInput.length() > 0) {
            for (int i = 0; i < this.transKeyViewData.dummyInput.length(); ++i) {
                final KeyTextView keyTextView = new KeyTextView(this, this.getContext());
                keyTextView.setText("");
                keyTextView.setTextColor(-16777216);
                final float n = this.inputTextSize;
                if (this.transKeyViewData.shrinkPercent > 0) {
                    // Shrunk text size = base size × (100 − shrinkPercent) / 100 × scale rate ×
                    // 0.75. For example, 40 with shrink 25 and scale 1 gives 22.5.
                    keyTextView.setTextSize((float)(n * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate() * 0.75));
                }
                else {
                    keyTextView.setTextSize(n);
                }
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.rightMargin = (int)(this.m_iScale * 2.0f);
                layoutParams.leftMargin = (int)(this.m_iScale * 2.0f);
                keyTextView.setLayoutParams(layoutParams);
                this.imageKeyContainer.addView(keyTextView);
                final Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("", StringCipher.decrypt(""), this.context.getPackageName()));
                if (this.m_lastInputView != null) {
                    this.m_lastInputView.setImageDrawable(drawable);
                }
            }
            this.resumeCursor();
        }
    }
    
    /**
     * Run by the Handler after the hide delay, and called directly by addImage. In modes 2, 3 and
     * 4, it replaces the last strip entry with the mask image and puts the cursor back. In every
     * mode, it hides the key popup. In mode 0, entries keep their key images.
     */
    final void ReplaceLastCharToAsterisk() {
        if (this.transKeyViewData.displayMode == 2 || this.transKeyViewData.displayMode == 3 || this.transKeyViewData.displayMode == 4) {
            if (this.transKeyViewData.showCursor) {
                this.removeCursorView(this.imageKeyContainer);
            }
            final int childCount = this.imageKeyContainer.getChildCount();
            // childCount is counted after the cursor pair was removed, so the last child is the
            // newest key entry.
            if (childCount > 0) {
                if (this.transKeyViewData.displayMode == 4) {
                    if (childCount < 1) {
                        return;
                    }
                    this.imageKeyContainer.removeViewAt(childCount - 1);
                }
                else {
                    this.imageKeyContainer.removeViewAt(childCount - 1);
                }
                final int identifier = this.resources.getIdentifier(TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD, StringCipher.decrypt(""), this.getContext().getPackageName());
                final Drawable drawable = this.resources.getDrawable(identifier);
                final KeyImageView asteriskImageView = new KeyImageView(this, this.getContext());
                if (Build.VERSION.SDK_INT <= 3) {
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.topMargin = 7;
                    asteriskImageView.setLayoutParams(layoutParams);
                }
                if (this.transKeyViewData.shrinkPercent > 0) {
                    final int n = (int)(drawable.getIntrinsicWidth() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                    final int n2 = (int)(drawable.getIntrinsicHeight() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
                    asteriskImageView.setLayoutParams(new LinearLayout.LayoutParams(n, n2));
                }
                asteriskImageView.setImageDrawable(drawable);
                if (this.transKeyViewData.displayMode == 4) {
                    if (childCount < 1) {
                        return;
                    }
                    // Inserting at childCount − 1 after one removal places the mask at the end,
                    // the same position the other modes use.
                    this.imageKeyContainer.addView(asteriskImageView, childCount - 1);
                }
                else {
                    this.imageKeyContainer.addView(asteriskImageView);
                }
                this.resumeCursor();
            }
        }
        this.TouchZoomUp();
        DebugLog.debug("", StringCipher.decrypt(""));
    }
    
    /**
     * Adds the image for the key just pressed. It first masks the previous entry, so at most one
     * key image is unmasked at a time. Mode 3 shows the mask image straight away. Mode 4 never
     * schedules the timer, so its last key stays visible until the next key masks it.
     */
    private void addImage(final KeyButton keyButton) {
        this.ReplaceLastCharToAsterisk();
        final int d = keyButton.keyCode;
        // The image name comes from the keypad type and key code, and it is kept in lastImageStr
        // for reloadLastInput.
        final String label = ITranskeyCommon.getLabel(this.curKeyPad.keyPadType, d);
        final int identifier = this.resources.getIdentifier(label, StringCipher.decrypt(""), this.getContext().getPackageName());
        Drawable drawable = this.resources.getDrawable(identifier);
        if (this.transKeyViewData.displayMode == 3) {
            final int identifier2 = this.resources.getIdentifier(TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD, StringCipher.decrypt(""), this.getContext().getPackageName());
            drawable = this.resources.getDrawable(identifier2);
        }
        if (this.transKeyViewData.showCursor) {
            this.removeCursorView(this.imageKeyContainer);
        }
        final KeyImageView keyPressImageView = new KeyImageView(this, this.getContext());
        if (Build.VERSION.SDK_INT <= 3) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = 7;
            keyPressImageView.setLayoutParams(layoutParams);
        }
        if (this.transKeyViewData.shrinkPercent > 0) {
            final int n = (int)(drawable.getIntrinsicWidth() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
            final int n2 = (int)(drawable.getIntrinsicHeight() * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate());
            keyPressImageView.setLayoutParams(new LinearLayout.LayoutParams(n, n2));
        }
        keyPressImageView.setImageDrawable(drawable);
        this.imageKeyContainer.addView(keyPressImageView);
        this.lastImageStr = label;
        if (this.m_lastInputView != null) {
            Drawable drawable2 = null;
            // The last-input preview updates only when a prefixed image exists for this key.
            // Otherwise the earlier preview stays.
            final int identifier3 = this.resources.getIdentifier(String.valueOf(this.m_CustomNaviLastInputImage_Prefix) + label, StringCipher.decrypt(""), this.getContext().getPackageName());
            if (identifier3 != 0) {
                drawable2 = this.resources.getDrawable(identifier3);
            }
            if (drawable2 != null) {
                this.m_lastInputView.setImageDrawable(drawable2);
            }
        }
        if (this.transKeyViewData.hideImmediately) {
            this.ReplaceLastCharToAsterisk();
        }
        else {
            // The pending mask is cancelled and re-posted, so the delay counts from the newest
            // key.
            this.handler.removeCallbacks(this.threadTask);
            if (this.transKeyViewData.displayMode != 4) {
                this.handler.postDelayed(this.threadTask, this.m_hideTimerDelay * 1000);
            }
        }
        this.resumeCursor();
    }
    
    /**
     * Removes the first CursorView and the child right after it, which is the built-in cursor's
     * placeholder. getChildAt returns null past the end, so a trailing cursor is removed alone. It
     * returns whether a cursor was found.
     */
    private boolean removeCursorView(final LinearLayout linearLayout) {
        final int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View childAt = linearLayout.getChildAt(i);
            final View childAt2 = linearLayout.getChildAt(i + 1);
            if (childAt instanceof CursorView) {
                linearLayout.removeView(childAt);
                if (childAt2 != null) {
                    linearLayout.removeView(childAt2);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Adds a cursor only when showCursor is set. Callers remove the old one first, so the strip
     * never holds two cursors.
     */
    public void resumeCursor() {
        if (this.transKeyViewData.showCursor) {
            this.addCursorView(this.imageKeyContainer);
        }
    }
    
    private boolean existCursorView(final LinearLayout linearLayout) {
        if (linearLayout == null) {
            return false;
        }
        final int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (linearLayout.getChildAt(i) instanceof CursorView) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Encrypts the secure key bytes with the Base64 X.509 public key in pubKey, then builds one
     * string. The string is made of the ciphertext length, the ciphertext text, random filler, the
     * length of s, and then s. The filler brings the ciphertext and filler together to 256
     * characters, so 172 characters of ciphertext get 84 filler characters. Ciphertext longer than
     * 256 characters gets no filler.
     */
    private String encryptSecureKey(final String s, final byte[] input) {
        try {
            final PublicKey generatePublic = KeyFactory.getInstance(StringCipher.decrypt("")).generatePublic(new X509EncodedKeySpec(Base64.decode(this.pubKey, 0)));
            final Cipher instance = Cipher.getInstance(StringCipher.decrypt(""));
            // Mode 1 is ENCRYPT_MODE.
            instance.init(1, generatePublic);
            final byte[] doFinal = instance.doFinal(input);
            final String replace = String.format(StringCipher.decrypt(""), Base64.encodeToString(doFinal, 0)).replace(StringCipher.decrypt(""), "");
            final String randomString = this.getRandomString(256 - replace.length());
            String s2 = String.valueOf(replace.length());
            String s3 = String.valueOf(s.length());
            final int length = s2.length();
            final int length2 = s3.length();
            // Left-pad both lengths to four characters
            for (int i = 0; i < 4 - length; ++i) {
                s2 = String.valueOf(StringCipher.decrypt("")) + s2;
            }
            for (int j = 0; j < 4 - length2; ++j) {
                s3 = String.valueOf(StringCipher.decrypt("")) + s3;
            }
            return String.valueOf(s2) + replace + randomString + s3 + s;
        }
        catch (Exception ex) {
            return ex.getMessage();
        }
    }
    
    /**
     * Fills the Intent sent on done or cancel. With input, it adds the hex ciphertext, an
     * HMAC-prefixed copy, an optional public-key-wrapped secure key, a padded and HMAC-prefixed
     * copy, a mask string as long as the input, the raw secure key, the count, and a combined
     * key-and-ciphertext hex string. Without input, it adds empty values, a count of 0 and the
     * secure key. uniqueIdMode 1 adds the device key and its HMAC-prefixed form in both cases.
     */
    public void setIntentData(final Intent intent) {
        if (this.m_toast != null) {
            this.m_toast.cancel();
        }
        if (this.transKeyViewData.dummyInput.length() > 0) {
            String str = TransKeyCipher.asHexString(this.transKeyViewData.encryptedInput);
            intent.putExtra("", str);
            final byte[] secureKey = this.transKeyCipher.getSecureKey();
            // The HMAC runs over the lowercased hex, so the tag does not depend on the letter case
            // of the hex encoder. Its 16-byte result is hex-encoded and prepended.
            final String asHexString = TransKeyCipher.asHexString(HmacFacade.hmac(str.toLowerCase(), secureKey, 16));
            final String str2 = String.valueOf(asHexString) + str;
            intent.putExtra("", str2);
            if (this.pubKey != null && !this.pubKey.equals("")) {
                intent.putExtra("", this.encryptSecureKey(str2, secureKey));
            }
            // Pad the encrypted input with blank blocks up to the maximum length
            if (this.transKeyViewData.inputLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.maxLength) {
                // Blank blocks have bytes 0 and 1 set to zero, unlike real keys, which store type
                // + 1 and index + 1. For example, maxLength 8 with 3 keys adds 5 blocks, giving
                // 128 bytes or 256 hex characters.
                for (int i = 0; i < this.transKeyViewData.maxLength - this.transKeyViewData.inputLength; ++i) {
                    final byte[] array = new byte[16];
                    array[0] = 0;
                    array[1] = 0;
                    if (this.m_SameKeyEncryptEnable) {
                        try {
                            final byte[] randomBytes = new byte[14];
                            SecureRandom.getInstance(StringCipher.decrypt("")).nextBytes(randomBytes);
                            System.arraycopy(randomBytes, 0, array, 2, randomBytes.length);
                        }
                        catch (NoSuchAlgorithmException ex3) {
                            final byte[] fallbackBytes = new byte[14];
                            new Random().nextBytes(fallbackBytes);
                            System.arraycopy(fallbackBytes, 0, array, 2, fallbackBytes.length);
                            ex3.printStackTrace();
                        }
                    }
                    else {
                        System.arraycopy(new byte[14], 0, array, 2, 14);
                    }
                    str = String.valueOf(str) + Utils.byteArrayToHex(this.transKeyCipher.encryptData(array, 16));
                }
            }
            // The padded string gets its own HMAC, computed after padding. str2 above kept the
            // HMAC of the unpadded ciphertext.
            final String asHexString2 = TransKeyCipher.asHexString(HmacFacade.hmac(str.toLowerCase(), secureKey, 16));
            intent.putExtra("", String.valueOf(asHexString2) + str);
            final StringBuffer sb = new StringBuffer();
            for (int j = 0; j < this.transKeyViewData.dummyInput.length(); ++j) {
                sb.append(StringCipher.decrypt(""));
            }
            intent.putExtra("", (sb.length() != 0) ? sb.toString() : "");
            intent.putExtra("", this.transKeyCipher.getSecureKey());
            intent.putExtra("", this.transKeyViewData.inputLength);
            intent.putExtra("", String.valueOf(StringCipher.decrypt("")) + TransKeyCipher.asHexString(this.transKeyCipher.getSecureKey()) + TransKeyCipher.asHexString(this.transKeyViewData.encryptedInput));
            if (this.transKeyViewData.uniqueIdMode == 1) {
                final String uniqueID = this.getUniqueID();
                final String string = String.valueOf(TransKeyCipher.asHexString(HmacFacade.hmac(uniqueID.toLowerCase(), secureKey, 16))) + uniqueID;
                intent.putExtra("", uniqueID);
                intent.putExtra("", string);
            }
        }
        else {
            intent.putExtra("", "");
            intent.putExtra("", this.transKeyCipher.getSecureKey());
            intent.putExtra("", "");
            intent.putExtra("", 0);
            intent.putExtra("", "");
            intent.putExtra("", "");
            if (this.transKeyViewData.uniqueIdMode == 1) {
                final byte[] secureKey2 = this.transKeyCipher.getSecureKey();
                final String uniqueID2 = this.getUniqueID();
                final String string2 = String.valueOf(TransKeyCipher.asHexString(HmacFacade.hmac(uniqueID2.toLowerCase(), secureKey2, 16))) + uniqueID2;
                intent.putExtra("", uniqueID2);
                intent.putExtra("", string2);
            }
        }
    }
    
    /**
     * Encrypts one character or space into a new block and appends it, then adds a dummy character
     * and a strip entry. At maxLength, nothing is stored, and the max message is shown only when
     * maxLengthMessage is not empty. Other key codes skip storage and reach only the shift reset
     * at the end.
     */
    private void handleCharacter(final KeyButton keyButton) {
        DebugLog.debug("", StringCipher.decrypt(""));
        if (keyButton.keyCode >= 0 || keyButton.keyCode == -4) {
            if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {
                if (this.transKeyViewData.maxLengthMessage == null) {
                    return;
                }
                if (this.transKeyViewData.maxLengthMessage.length() == 0) {
                    return;
                }
                this.showMaxMessage();
                this.TouchZoomUp();
                return;
            }
            else {
                // Block layout: keypad type + 1, key index + 1, then random filler
                final byte[] array = new byte[16];
                // Byte 0 is the keypad type + 1 and byte 1 is the key code + 1. For example, key 4
                // on keypad 5 stores 6 and 5. DisplayImage subtracts the 1 again.
                array[0] = (byte)(this.curKeyPad.keyPadType + 1);
                array[1] = (byte)(keyButton.keyCode + 1);
                if (this.m_SameKeyEncryptEnable) {
                    try {
                        final byte[] randomBytes = new byte[14];
                        SecureRandom.getInstance(StringCipher.decrypt("")).nextBytes(randomBytes);
                        System.arraycopy(randomBytes, 0, array, 2, randomBytes.length);
                    }
                    catch (NoSuchAlgorithmException ex2) {
                        final byte[] fallbackBytes = new byte[14];
                        new Random().nextBytes(fallbackBytes);
                        System.arraycopy(fallbackBytes, 0, array, 2, fallbackBytes.length);
                        ex2.printStackTrace();
                    }
                }
                if (keyButton.keyCode == -4) {
                    // Space is always stored as keypad 5, key 36, whatever keypad is shown, so it
                    // decodes the same way every time.
                    array[0] = 6;
                    array[1] = 37;
                }
                try {
                    final byte[] encryptData = this.transKeyCipher.encryptData(array, 16);
                    if (this.transKeyViewData.inputLength > 0) {
                        // The ciphertext array is grown by copying. For example, 2 stored keys
                        // give a 48-byte array with the new block at offset 32. If encryption
                        // fails, handleClose reports the message and the count stays unchanged.
                        final byte[] n = new byte[(this.transKeyViewData.inputLength + 1) * 16];
                        System.arraycopy(this.transKeyViewData.encryptedInput, 0, n, 0, this.transKeyViewData.encryptedInput.length);
                        System.arraycopy(encryptData, 0, n, this.transKeyViewData.encryptedInput.length, encryptData.length);
                        this.transKeyViewData.encryptedInput = n;
                    }
                    else {
                        this.transKeyViewData.encryptedInput = encryptData;
                    }
                    ++this.transKeyViewData.inputLength;
                }
                catch (Exception ex) {
                    this.handleClose(ex.getMessage());
                    DebugLog.debug(StringCipher.decrypt(""), ex.getStackTrace().toString());
                    return;
                }
                DebugLog.debug("", StringCipher.decrypt(""));
                if (keyButton.keyCode != -4) {
                    this.playBtnEffectOnlyInternalSound(keyButton);
                }
                final char dummy = this.createDummy();
                this.transKeyViewData.dummyInput = String.valueOf(this.transKeyViewData.dummyInput) + dummy;
                if (this.transKeyViewData.displayMode == 0 || this.transKeyViewData.displayMode == 2 || this.transKeyViewData.displayMode == 3 || this.transKeyViewData.displayMode == 4) {
                    this.addImage(keyButton);
                }
                else {
                    this.addText();
                }
            }
        }
        // When useUpperFixMode is set but m_isUpperFixMode is off, shift covers only one key
        // press.
        if (this.transKeyViewData.useUpperFixMode && !this.m_isUpperFixMode) {
            if (this.curKeyPad.keyPadType == 6) {
                this.showKeypad(5);
            }
            else if (this.curKeyPad.keyPadType == 8) {
                this.showKeypad(7);
            }
        }
    }
    
    /**
     * Ignores every click while no listener is set, even the clear button. Clear resets the
     * ciphertext, count and dummy text together, cancels the toast and any pending mask, and
     * refreshes the hint. Done is refused below minLength. Cancel sends the same Intent data as
     * done, through listener.cancel.
     */
    @Override
    public void onClick(final View view) {
        if (this.listener == null) {
            return;
        }
        if (this.m_btnClearAll != null && view.getId() == this.m_btnClearAll.getId()) {
            if (this.m_lastInputView != null) {
                this.m_lastInputView.setImageDrawable(null);
            }
            this.imageKeyContainer.removeAllViews();
            this.transKeyViewData.encryptedInput = null;
            this.transKeyViewData.inputLength = 0;
            this.transKeyViewData.dummyInput = "";
            if (this.m_toast != null) {
                this.m_toast.cancel();
            }
            this.handler.removeCallbacks(this.threadTask);
            this.resumeCursor();
            this.FetchComplete();
        }
        else if (view.getId() == this.m_buttonDone.getId()) {
            if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.minLength) {
                this.showMinMessageDialog();
                return;
            }
            if (this.m_lastInputView != null) {
                this.m_lastInputView.setImageDrawable(null);
            }
            final Intent intent = new Intent();
            this.setIntentData(intent);
            this.listener.done(intent);
        }
        else if (view.getId() == this.m_buttonCancel.getId()) {
            if (this.m_lastInputView != null) {
                this.m_lastInputView.setImageDrawable(null);
            }
            final Intent intent2 = new Intent();
            this.setIntentData(intent2);
            this.listener.cancel(intent2);
        }
    }
    
    /**
     * Finishes when b is true and cancels when b is false. Both paths are blocked below a positive
     * minLength and show the minimum-length message instead.
     */
    public void finishTransKey(final boolean b) {
        if (b) {
            if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.minLength) {
                this.showMinMessageDialog();
            }
            else {
                this.handleClose(null);
            }
        }
        else if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputLength < this.transKeyViewData.minLength) {
            this.showMinMessageDialog();
        }
        else {
            this.handleCancel(null);
        }
        this.FetchComplete();
    }
    
    /**
     * Adds a text placeholder for the newest key in the display modes that do not use key images.
     * The hide timer is still posted, but ReplaceLastCharToAsterisk only hides the popup in these
     * modes.
     */
    private void addText() {
        DebugLog.debug("", StringCipher.decrypt(""));
        if (this.transKeyViewData.showCursor) {
            this.removeCursorView(this.imageKeyContainer);
        }
        final KeyTextView inputTextView = new KeyTextView(this, this.getContext());
        inputTextView.setText("");
        inputTextView.setTextColor(-16777216);
        final float n = this.inputTextSize;
        if (this.transKeyViewData.shrinkPercent > 0) {
            inputTextView.setTextSize((float)(n * (100 - this.transKeyViewData.shrinkPercent) / 100.0f * this.curKeyPad.getScaleRate() * 0.75));
        }
        else {
            inputTextView.setTextSize(n);
        }
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = (int)(this.m_iScale * 2.0f);
        layoutParams.leftMargin = (int)(this.m_iScale * 2.0f);
        inputTextView.setLayoutParams(layoutParams);
        this.imageKeyContainer.addView(inputTextView);
        final Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("", StringCipher.decrypt(""), this.context.getPackageName()));
        if (this.m_lastInputView != null) {
            this.m_lastInputView.setImageDrawable(drawable);
        }
        this.resumeCursor();
        this.TouchZoomUp();
        if (!this.transKeyViewData.hideImmediately) {
            this.handler.removeCallbacks(this.threadTask);
            if (this.transKeyViewData.displayMode != 4) {
                this.handler.postDelayed(this.threadTask, this.m_hideTimerDelay * 1000);
            }
        }
    }
    
    /**
     * Does nothing without a listener. A non-empty s adds an error code of 0 and the message
     * before the normal extras are written and listener.cancel is called.
     */
    private void handleCancel(final String s) {
        if (this.listener == null) {
            return;
        }
        final Intent intent = new Intent();
        if (s != null && s.length() > 0) {
            intent.putExtra("", 0);
            intent.putExtra("", s);
        }
        this.setIntentData(intent);
        this.listener.cancel(intent);
    }
    
    /**
     * Same as handleCancel, except that the Intent goes to listener.done. handleBackspace and
     * handleCharacter use it to report failures.
     */
    private void handleClose(final String s) {
        if (this.listener == null) {
            return;
        }
        final Intent intent = new Intent();
        if (s != null && s.length() > 0) {
            intent.putExtra("", 0);
            intent.putExtra("", s);
        }
        this.setIntentData(intent);
        this.listener.done(intent);
    }
    
    /**
     * Each character is, with even odds, a lowercase letter 'a' to 'z' or a digit 0 to 9. It
     * returns an empty string for n of 0 or less.
     */
    private String getRandomString(final int n) {
        final Random random = new Random();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; ++i) {
            if (random.nextBoolean()) {
                sb.append((char)(random.nextInt(26) + 97));
            }
            else {
                sb.append(random.nextInt(10));
            }
        }
        return sb.toString();
    }
    
    /**
     * Requires setWindow to be called first. The top of the visible display frame is taken as the
     * status bar height, and it is measured only once.
     */
    public void getStatusBarHeight() {
        if (this.m_isGetStatusBar) {
            return;
        }
        this.m_isGetStatusBar = true;
        final Rect rect = new Rect();
        this.kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
        this.m_iStatusBarHeight = rect.top;
    }
    
    /**
     * Shows the preview image named by the prefix plus lastImageStr. m_lastInputView must exist in
     * the layout for this call.
     */
    public void reloadLastInput(final String lastImageStr) {
        if (lastImageStr == null) {
            return;
        }
        this.lastImageStr = lastImageStr;
        final int identifier = this.resources.getIdentifier(String.valueOf(this.m_CustomNaviLastInputImage_Prefix) + this.lastImageStr, StringCipher.decrypt(""), this.context.getPackageName());
        if (this.lastImageStr != null) {
            final Drawable drawable = this.resources.getDrawable(identifier);
            this.m_lastInputView.setImageDrawable(drawable);
        }
    }
    
    /**
     * Stretches only the height, by popupHeightRate, and keeps the width. For example, a 100 × 80
     * bitmap with rate 1.25 becomes 100 × 100. The drawable must be a BitmapDrawable.
     */
    private Drawable resize(final Drawable drawable) {
        final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        return new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * this.transKeyViewData.popupHeightRate), false));
    }
    
    /**
     * Refreshes the hint and the clear button after any change to the input. With no input, the
     * hint comes back and the clear button becomes INVISIBLE (4), which keeps its space. With
     * input, the hint is emptied and the button shown. Space-key clickability is refreshed only
     * while input is below maxLength.
     */
    public void FetchComplete() {
        if (this.transKeyViewData.inputLength == 0) {
            if (this.editText != null) {
                if (this.transKeyViewData.editTextSize > 0) {
                    this.editText.setTextSize(2, this.transKeyViewData.editTextSize);
                }
                this.editText.setHintTextColor(-7829368);
                this.editText.setHint(this.transKeyViewData.hintText);
            }
            if (this.m_btnClearAll != null && this.m_useClearButton) {
                this.m_btnClearAll.setVisibility(4);
            }
        }
        else {
            if (this.editText != null) {
                this.editText.setHint("");
            }
            if (this.m_btnClearAll != null && this.m_useClearButton) {
                this.m_btnClearAll.setVisibility(0);
            }
        }
        if (this.transKeyViewData.maxLength > this.transKeyViewData.inputLength) {
            this.setSpaceKeyClickable();
            return;
        }
    }
    
    /**
     * Shows the press popup for a held key. n is the drawable id of the key's image. The popup
     * background depends on the keypad type and column: type 4 uses the number popup, column 0 the
     * left popup, column 10 the right popup, and all others the middle popup. Buttons tagged 0
     * (background) and 1 (key image) are reused from the zoom container and added only on first
     * use.
     */
    public void TouchZoomDown(final int n, final KeyButton keyButton) {
        final int centerX = keyButton.centerX;
        final int e = keyButton.top;
        final int k = keyButton.column;
        Drawable d = null;
        if (this.curKeyPad.keyPadType == 4) {
            d = this.m_dNumberPopup;
        }
        else if (k == 0) {
            d = this.m_dLeftQuertyPopup;
        }
        else if (k == 10) {
            d = this.m_dRightQuertyPopup;
        }
        else {
            d = this.m_dMidQuertyPopup;
        }
        if (this.m_containerZoom == null) {
            return;
        }
        final int childCount = this.m_containerZoom.getChildCount();
        Button button = null;
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                final View child = this.m_containerZoom.getChildAt(i);
                final Object tag = child.getTag();
                if (tag != null && (Integer)tag == 0) {
                    button = (Button)child;
                    button.setVisibility(0);
                }
            }
        }
        if (button == null) {
            button = new Button(this.context);
            button.setTag(0);
        }
        if (d == null) {
            return;
        }
        button.setBackgroundDrawable(d);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        final int intrinsicWidth = d.getIntrinsicWidth();
        final int intrinsicHeight = d.getIntrinsicHeight();
        final int n2 = (int)(intrinsicWidth * this.curKeyPad.getScaleRate());
        final int n3 = (int)(intrinsicHeight * this.curKeyPad.getScaleRate());
        // The popup's top is the key's top minus 80% of the popup height, minus the status bar
        // height. For example, a key at 500 with a 100 px popup and 50 px status bar gives 370.
        final int n4 = e - (int)(n3 * 0.8) - this.m_iStatusBarHeight;
        int n5;
        // Left-column popups align with the key's left edge, and right-column popups with its
        // right edge. Others are centered, so centerX 300 with a 120 px popup gives 240.
        if (k == 0) {
            n5 = keyButton.left;
        }
        else if (k == 10) {
            n5 = keyButton.right - n2;
        }
        else {
            n5 = centerX - n2 / 2;
        }
        // The number keypad's popup sits at the key's own top-left and gets no key image.
        if (this.curKeyPad.keyPadType == 4) {
            final int n6 = keyButton.left;
            final int n7 = e - this.m_iStatusBarHeight;
            layoutParams.width = n2;
            layoutParams.height = n3;
            layoutParams.setMargins(n6, n7, 0, 0);
            if (childCount == 0) {
                this.m_containerZoom.addView(button, layoutParams);
            }
            else {
                button.setLayoutParams(layoutParams);
            }
            return;
        }
        layoutParams.width = n2;
        layoutParams.height = n3;
        // The left offset of the window's visible frame is subtracted, so the popup lines up with
        // the key when that frame does not start at x 0.
        final int n8 = n5 - this.getLeftSoftBarSize();
        layoutParams.setMargins(n8, n4, 0, 0);
        if (childCount == 0) {
            this.m_containerZoom.addView(button, layoutParams);
        }
        else {
            button.setLayoutParams(layoutParams);
        }
        final int childCount2 = this.m_containerZoom.getChildCount();
        Button button2 = null;
        if (childCount2 > 0) {
            for (int j = 0; j < childCount2; ++j) {
                final View child2 = this.m_containerZoom.getChildAt(j);
                final Object tag2 = child2.getTag();
                if (tag2 != null && (Integer)tag2 == 1) {
                    button2 = (Button)child2;
                    button2.setVisibility(0);
                }
            }
        }
        if (button2 == null) {
            button2 = new Button(this.context);
            button2.setTag(1);
        }
        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        final Drawable drawable = this.resources.getDrawable(n);
        button2.setBackgroundDrawable(drawable);
        // The key image is 1.5 times its intrinsic size, scaled by the keypad's scale rate.
        final int n9 = (int)(drawable.getIntrinsicWidth() * 1.5);
        final int n10 = (int)(drawable.getIntrinsicHeight() * 1.5);
        final int n11 = (int)(n9 * this.curKeyPad.getScaleRate());
        final int n12 = (int)(n10 * this.curKeyPad.getScaleRate());
        layoutParams2.width = n11;
        layoutParams2.height = n12;
        double n13;
        double n14;
        double n15;
        // Orientation 2 is landscape, and each orientation has its own horizontal and vertical
        // factors. For a middle popup, 120 px wide with a 60 px image, the image is offset (120 −
        // 60) / 2 = 30 px, and in portrait it is lowered by 30 × 1.5 = 45 px.
        if (this.context.getResources().getConfiguration().orientation == 2) {
            n13 = 0.7;
            n14 = 0.3;
            n15 = 1.1;
        }
        else {
            n13 = 0.65;
            n14 = 0.38;
            n15 = 1.5;
        }
        int n16;
        if (d == this.m_dLeftQuertyPopup || d == this.m_dRightQuertyPopup) {
            n16 = (int)(n2 * n13 - n11) / 2;
        }
        else {
            n16 = (n2 - n11) / 2;
        }
        final int n17 = (n2 - n11) / 2;
        int n18 = n8;
        if (d == this.m_dRightQuertyPopup) {
            n18 = n8 + n16;
            n16 = (int)(n2 * n14);
        }
        layoutParams2.setMargins(n18 + n16, n4 + (int)(n17 * n15), 0, 0);
        // A count of 1 means only the background button exists so far, so the image button is
        // added. Otherwise the reused button gets new params.
        if (childCount2 == 1) {
            this.m_containerZoom.addView(button2, layoutParams2);
        }
        else {
            button2.setLayoutParams(layoutParams2);
        }
    }
    
    /**
     * Looks up the popup container and loads all four popup backgrounds each time a keypad is
     * shown. The number popup is stretched by popupHeightRate only in portrait and only when the
     * rate is nonzero. The middle popup falls back to a second resource name when the first is
     * missing.
     */
    private void getPopupRes() {
        final String packageName = this.context.getPackageName();
        this.m_containerZoom = (RelativeLayout)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        final int identifier = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        this.m_dNumberPopup = this.resources.getDrawable(identifier);
        if (this.resources.getConfiguration().orientation != 2 && this.transKeyViewData.popupHeightRate != 0.0f) {
            this.m_dNumberPopup = this.resize(this.m_dNumberPopup);
        }
        final int identifier2 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        this.m_dLeftQuertyPopup = this.resources.getDrawable(identifier2);
        final int identifier3 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        int identifier4 = identifier3;
        if (identifier3 == 0) {
            identifier4 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        }
        this.m_dMidQuertyPopup = this.resources.getDrawable(identifier4);
        final int identifier5 = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName);
        this.m_dRightQuertyPopup = this.resources.getDrawable(identifier5);
    }
    
    /**
     * The device key from ITranskeyCommon, which setIntentData adds when uniqueIdMode is 1.
     */
    public String getUniqueID() {
        return ITranskeyCommon.getDeviceKey(this.context);
    }
    
    /**
     * The left edge of the window's visible frame. Like getStatusBarHeight, it needs setWindow
     * first.
     */
    private int getLeftSoftBarSize() {
        final Rect rect = new Rect();
        this.kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.left;
    }
    
    /**
     * Supplies the window that the popup position code measures. It must be called before any key
     * popup is drawn.
     */
    public void setWindow(final Window kWindow) {
        this.kWindow = kWindow;
    }
    
    /**
     * On keypad 4, or below maxLength, the space key is made clickable. At maxLength on other
     * keypads, it is made unclickable. Keypads without a space key are skipped.
     */
    private void setSpaceKeyClickable() {
        if (this.curKeyPad != null && this.transKeyViewData != null) {
            if (this.curKeyPad.keyPadType == 4 || this.transKeyViewData.maxLength != this.transKeyViewData.inputLength) {
                final KeyButton spaceKey = this.curKeyPad.getSpaceKey();
                if (spaceKey != null) {
                    spaceKey.setClickable(true);
                }
                return;
            }
            final KeyButton spaceKey2 = this.curKeyPad.getSpaceKey();
            if (spaceKey2 != null) {
                spaceKey2.setClickable(false);
            }
        }
    }
    
    /**
     * With minMessageAsToast, one long toast is reused, centred horizontally and raised by a tenth
     * of the screen height. Otherwise it shows a dialog: the text is minLength plus a fixed suffix
     * unless minLengthMessage is set, and the button label depends on languageType 0 or 2. With a
     * popup title, the text is the message; without one, it becomes the title.
     */
    private void showMinMessageDialog() {
        if (this.transKeyViewData.minMessageAsToast) {
            if (this.m_toast != null) {
                this.m_toast.setText(this.transKeyViewData.minLengthMessage);
            }
            else {
                this.m_toast = Toast.makeText(this.context, this.transKeyViewData.minLengthMessage, 1);
            }
            this.m_toast.setGravity(1, 0, 0 - this.curKeyPad.screenMetrics.screenHeight / 10);
            this.m_toast.show();
            return;
        }
        String s = String.valueOf(this.transKeyViewData.minLength) + StringCipher.decrypt("");
        if (this.transKeyViewData.minLengthMessage != null && this.transKeyViewData.minLengthMessage.length() > 0) {
            s = this.transKeyViewData.minLengthMessage;
        }
        String s2 = StringCipher.decrypt("");
        switch (this.transKeyViewData.languageType) {
            case 0: {
                s2 = StringCipher.decrypt("");
                break;
            }
            case 2: {
                s2 = StringCipher.decrypt("");
                break;
            }
        }
        if (this.popupTitleMsg != null && this.popupTitleMsg.length() > 0) {
            new AlertDialog.Builder(this.context).setTitle(this.popupTitleMsg).setMessage(s).setPositiveButton(s2, new DialogDismissListener()).show();
        }
        else {
            new AlertDialog.Builder(this.context).setTitle(s).setPositiveButton(s2, new DialogDismissListener()).show();
        }
    }
    
    /**
     * Plays the loaded key sound only when the ringer mode is normal (2) and useSound is on. It
     * plays at full volume on both channels with priority 0, no loop and rate 1. If no sound was
     * loaded, nothing plays.
     */
    private void playBtnEffectOnlyResSound(final KeyButton keyButton) {
        final AudioManager audioManager = (AudioManager)this.context.getSystemService(StringCipher.decrypt(""));
        if (audioManager.getRingerMode() == 2 && this.transKeyViewData.useSound) {
            DebugLog.debug("", StringCipher.decrypt(""));
            if (this.soundid != 0) {
                this.sound_pool.play(this.soundid, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            return;
        }
    }
    
    /**
     * Called when a key is touched. It measures the status bar once, hides any earlier popup, and
     * draws a popup for the key's image unless the key is null or the input is already at
     * maxLength.
     */
    @Override
    public void onDrawPopup(final KeyButton keyButton) {
        this.getStatusBarHeight();
        this.TouchZoomUp();
        if (keyButton == null) {
            return;
        }
        if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {
            return;
        }
        final int d = keyButton.keyCode;
        final String label = ITranskeyCommon.getLabel(this.curKeyPad.keyPadType, d);
        this.TouchZoomDown(this.resources.getIdentifier(label, StringCipher.decrypt(""), this.getContext().getPackageName()), keyButton);
    }
    
    public int getInputLength() {
        return this.transKeyViewData.inputLength;
    }
    
    /**
     * Works like showMinMessageDialog, but for the maximum length. Its dialog uses
     * maxLengthMessage whenever it is not null, and handleCharacter calls it only when that
     * message is not empty.
     */
    private void showMaxMessage() {
        if (this.transKeyViewData.maxMessageAsToast) {
            if (this.m_toast != null) {
                this.m_toast.setText(this.transKeyViewData.maxLengthMessage);
            }
            else {
                this.m_toast = Toast.makeText(this.context, this.transKeyViewData.maxLengthMessage, 1);
            }
            this.m_toast.setGravity(1, 0, 0 - this.curKeyPad.screenMetrics.screenHeight / 10);
            this.m_toast.show();
            return;
        }
        String s = String.valueOf(this.transKeyViewData.minLength) + StringCipher.decrypt("");
        if (this.transKeyViewData.maxLengthMessage != null) {
            s = this.transKeyViewData.maxLengthMessage;
        }
        String s2 = StringCipher.decrypt("");
        switch (this.transKeyViewData.languageType) {
            case 0: {
                s2 = StringCipher.decrypt("");
                break;
            }
            case 2: {
                s2 = StringCipher.decrypt("");
                break;
            }
        }
        if (this.popupTitleMsg != null && this.popupTitleMsg.length() > 0) {
            new AlertDialog.Builder(this.context).setTitle(this.popupTitleMsg).setMessage(s).setPositiveButton(s2, new DialogDismissListener()).show();
        }
        else {
            new AlertDialog.Builder(this.context).setTitle(s).setPositiveButton(s2, new DialogDismissListener()).show();
        }
    }
    
    /**
     * Sets the text of a layout text view found by resource name. It is silently ignored when the
     * layout lacks that view.
     */
    public void setInfoMessage(final String s) {
        final String packageName = this.context.getPackageName();
        final TextView textView = (TextView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        if (textView != null) {
            textView.setText(s);
        }
    }
    
    private void loadSound(final Context context) {
        // Up to 5 streams on stream type 3 (music) with quality 0. soundid stays 0 when the sound
        // resource is missing.
        this.sound_pool = new SoundPool(5, 3, 0);
        final int identifier = this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), context.getPackageName());
        if (identifier != 0) {
            this.soundid = this.sound_pool.load(context, identifier, 1);
        }
    }
    
    private void playBtnEffectOnlyInternalSound(final KeyButton keyButton) {
        if (!this.transKeyViewData.useSound) {
            DebugLog.debug("", StringCipher.decrypt(""));
            return;
        }
    }
    
    /**
     * Hides, rather than removes, every popup child, so TouchZoomDown can find and reuse the
     * buttons by their tags.
     */
    public void TouchZoomUp() {
        if (this.m_containerZoom == null) {
            return;
        }
        for (int childCount = this.m_containerZoom.getChildCount(), i = 0; i < childCount; ++i) {
            this.m_containerZoom.getChildAt(i).setVisibility(4);
        }
    }
    
    /**
     * Same lookup as setInfoMessage, for a second text view. Missing views are skipped.
     */
    public void setNoticeMessage(final String s) {
        final String packageName = this.context.getPackageName();
        final TextView textView = (TextView)this.findViewById(this.resources.getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), packageName));
        if (textView != null) {
            textView.setText(s);
        }
    }
    
    static {
        // Prefixes for the mask image and the cursor image, plus an array of key-image prefixes.
        // DisplayImage reads array indexes 0 for lowercase, 1 for uppercase, 2 for digits and
        // number keys, and 3 for symbols.
        TransKeyView.KEY_PRE_STRING_INPUT_PASSWORD = "";
        TransKeyView.KEY_PRE_STRING_INPUT = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
        TransKeyView.COMMON_INPUT_CURSOR = "";
    }
}
