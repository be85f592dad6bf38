/*
 * Builds a randomized on-screen keypad as a RelativeLayout and reports the keys the user picks to
 * an IKeypadActionListener. Construction runs in a fixed order: a per-type code table is copied
 * into keySequence, blank slots are spread into it at random or copied from a given pattern, the
 * layout is inflated, DetectResolution derives the key scale and gaps, and createKeyboardLayOut
 * turns the sequence into KeyButton rows plus a function row. Each character key's position is
 * stored in keyInfoMap. When keypadMode is not 1, onInterceptTouchEvent hit-tests those positions
 * to highlight keys while dragging and reports the key under the finger on release. In the other
 * cases onClick reports taps.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.logging.DebugLog;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Also registered as the touch listener of itself and of character and blank keys; onTouch returns
 * false, so those touches still reach click handling and the parent's interception.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ITransKeyOption {
    /**
     * Negative key codes mark non-character keys. -9 is given to blank and disabled keys, which
     * the drag handler ignores. The other negative codes come from the layout tables and choose
     * content descriptions and the long-click setting in the function row.
     */
    public static final int KEY_CODE_MINUS_1 = -1;
    public static final int KEY_CODE_MINUS_10 = -10;
    public static final int KEY_CODE_MINUS_2 = -2;
    public static final int KEY_CODE_MINUS_3 = -3;
    public static final int KEY_CODE_MINUS_4 = -4;
    public static final int KEY_CODE_MINUS_5 = -5;
    public static final int KEY_CODE_MINUS_6 = -6;
    public static final int KEY_CODE_MINUS_7 = -7;
    public static final int KEY_CODE_MINUS_8 = -8;
    public static final int KEY_CODE_MINUS_9 = -9;
    private static final String EMPTY_HINT = "";
    private static final String EMPTY_VALUE = "";
    /**
     * Resource names of the row containers. Indices 0 to 3 hold character rows; index 4 holds the
     * function row that createKeyboardLayOut and getSpaceKey fill or scan.
     */
    static final String[] rowLayoutIds = {StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode("")};
    /**
     * Per-type source tables. Each int is cast to a char and appended to keySequence, and later
     * passed through TransKeyCipher.DEC_WORD to get the key's character. The table length also
     * caps how many character keys a keypad of that type gets.
     */
    private static int[] keyCodes4 = {};
    private static int[] keyCodes5 = {};
    private static int[] keyCodes6 = {};
    private static int[] keyCodes7 = {};
    private static int[] keyCodes8 = {};
    private static int[] keyCodes9 = {};
    static String spaceKeyImage = "";
    static String blankKeyImage = "";
    /**
     * Indices into resourcePrefixes, used to choose the image name prefix for lowercase,
     * uppercase, digit, symbol, type-4 digit, function-key and type-4 function-key images.
     */
    static int lowerPrefixIndex = 0;
    static int upperPrefixIndex = 1;
    static int numberPrefixIndex = 2;
    static int symbolPrefixIndex = 3;
    static int keyPrefixIndex4 = 4;
    static int drawablePrefixIndex = 5;
    static int textPrefixIndex = 6;
    static String[] resourcePrefixes = {StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode("")};
    /**
     * Filled once at class load from the lengths of the tables for types 5 to 9.
     */
    static int[] keyCounts = {keyCodes5.length, keyCodes6.length, keyCodes7.length, keyCodes8.length, keyCodes9.length};
    /**
     * Function-key tables, read as [i][0] for the image name suffix and [i][1] for the key code.
     * defaultLayout entries 0 and 1 also supply the two keys that frame character row 3.
     */
    static final int[][] defaultLayout = {};
    static final int[][] numericLayout = {};
    static final int[][] fourthRowLayout = {};
    LayoutInflater inflater;
    /**
     * Encoded characters in on-screen order, with a space at each blank slot; createKeyboardLayOut
     * consumes it front to back through keyCount.
     */
    StringBuffer keySequence;
    protected boolean touchMoved;
    String packageName;
    ScreenMetrics resolution;
    Context context;
    /**
     * Key under the finger at ACTION_DOWN, with touchMoved set once the finger reaches a different
     * key; together they let a plain tap fall through to onClick.
     */
    protected KeyButton touchedKey;
    private int pressedBgId;
    private int normalBgId4;
    private int normalBgId;
    private int pressedBgId4;
    private int specialBgId;
    public int keypadType;
    View keypadView;
    IKeypadActionListener actionListener;

    /**
     * Keyed by the character code passed to KeyInfoAddList, so two keys with the same character
     * leave only the later one here. Blank keys made from spaces are never added, so the drag hit
     * test cannot return them.
     */
    Map<Integer, Object> keyInfoMap = new HashMap();
    /**
     * Scaled size of the first character key image, measured once in KeyInfoAddList and then used
     * for every key's stored position.
     */
    int keyImageWidth = 0;
    int keyImageHeight = 0;
    /**
     * Scaled width of the function key that opens row 3; KeyInfoAddList shifts row-3 columns by
     * one more when it exceeds 1.5 key widths.
     */
    int firstKeyWidth = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * Character code of the key highlighted during a drag. 0 means none, so a change of value is
     * what triggers re-highlighting.
     */
    int previousKeyIndex = 0;
    int hoveredKeyIndex = 0;
    private boolean supported = true;
    private String specialChars = "";
    /**
     * Per-row tally of type-9 keys turned into disabled blanks, bucketed by their original key id.
     */
    private int[] countsPerRow = new int[4];
    int targetLength = 4;
    int screenWidth = 0;
    int dpiLevel = 0;
    float densityScale = 0.0f;
    float scaleFactor = 1.0f;
    float keyScale = 0.0f;
    private float editCharScale = 0.0f;
    int topPadding = 0;
    int rowMargin = 0;
    int sideMargin = 0;
    int keyGapX = 0;
    int keyGapType4 = 0;
    int keyGapOther = 0;
    int maxLength = 0;
    boolean randomized = false;
    int extraBottomMargin = 0;
    private int verticalSpacing = 0;
    private int firstRowTopOffset = 0;
    boolean hideCancelPressed = false;
    int keypadWidth = 0;
    boolean soundDisabled = false;
    int keypadMode = 0;
    boolean maskedDescriptions = false;
    boolean secureInput = false;
    boolean alternateLabels = false;
    int labelStyle = 0;
    private final int keysPerRow = 11;
    private final int keyRowsCount = 4;
    private final int rowPadding = 4;
    private final int minKeyRows = 4;
    private final int keyTextScale = 10;
    private final float referenceWidth = 480.0f;
    private final float referenceHeight = 800.0f;
    /**
     * Key currently showing the pressed background in drag mode; cleared on release or when the
     * finger leaves all keys.
     */
    private KeyButton pressedKey = null;
    /**
     * Maps n (starting at 1) to the width of n standard keys plus n-1 gaps, built by
     * DetectResolution and read by snapToNearestColumn.
     */
    Map<Integer, Integer> columnOffsets;
    Resources resources;

    /**
     * Creates every key view. Row containers come from the inflated layout, and sizes come from
     * keyScale and the margins set by DetectResolution, so it must run after both. Character rows
     * take keys from keySequence in order; the function row then takes the remaining entries of
     * the chosen table.
     */
    protected void createKeyboardLayOut() {
        // Any other support level shows a toast, sets isSupported to false and returns before any
        // key exists.
        if (KeypadView.supportLevel != 2) {
            Toast.makeText(this.context, StringCipher.decode(""), 1).show();
            this.supported = false;
            return;
        }
        // Read by isInSpecialSet; only type 9 uses it, to disable the listed characters.
        this.specialChars = TransKeyPopOver.dummyString;
        int[][] keyMap;
        int keyMapLength;
        // Type 4 has 4 keys per row and only three character rows; every other type has 11 per
        // row. Type 9 takes its function keys from numericLayout and the rest from defaultLayout.
        if (this.keypadType == 4) {
            keyMap = fourthRowLayout;
            this.resources.getIdentifier(spaceKeyImage, StringCipher.decode(""), this.packageName);
            keyMapLength = 4;
        } else {
            keyMap = this.keypadType == 9 ? numericLayout : defaultLayout;
            this.resources.getIdentifier(blankKeyImage, StringCipher.decode(""), this.packageName);
            keyMapLength = 11;
        }
        int tempKeyCount;
        // Character keys stop once keyId reaches this count; blank slots from spaces are not
        // counted.
        switch (this.keypadType) {
            case 4:
                tempKeyCount = keyCodes4.length;
                break;
            case 5:
                tempKeyCount = keyCodes5.length;
                break;
            case 6:
                tempKeyCount = keyCodes6.length;
                break;
            case 7:
                tempKeyCount = keyCodes7.length;
                break;
            case 8:
                tempKeyCount = keyCodes8.length;
                break;
            case 9:
                tempKeyCount = keyCodes9.length;
                break;
            default:
                tempKeyCount = 0;
                break;
        }
        String imageName = null;
        // Background ids must be resolved before the first loadKeyImage call, because
        // setKeyPressed and applyKeyBackground read them.
        loadBackgroundIds();
        // index into keyMap of the next fixed (function) key
        int fixedKeyIndex = 0;
        // keyId numbers only the character keys and becomes their key code and image index;
        // keyCount is the read position in keySequence.
        int keyId = 0;
        int keyCount = 0;
        for (int row = 0; row < 4; row++) {
            if (this.keypadType == 4 && row == 3) {
                break;
            }
            int rowId = this.resources.getIdentifier(rowLayoutIds[row], StringCipher.decode(""), this.packageName);
            LinearLayout rowLayout2 = (LinearLayout) findViewById(rowId);
            for (int col = 0; col < keyMapLength; col++) {
                // layoutParams sizes the function keys placed inside row 3, and keyParams sizes
                // the character or blank key of the same iteration.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-2, -2);
                applyKeyMargins(layoutParams, keyParams, col, row);
                // Row 3 opens with the defaultLayout[0] key at column 0. That iteration then goes
                // on to add a character key after it. At column 8 the defaultLayout[1] key is
                // added and the row ends, so this row holds at most eight sequence keys.
                if (row == 3) {
                    if (col == 0) {
                        if (this.keypadType == 6 || this.keypadType == 8) {
                            if (this.alternateLabels) {
                                imageName = resourcePrefixes[drawablePrefixIndex] + StringCipher.decode("");
                            } else {
                                imageName = resourcePrefixes[drawablePrefixIndex] + EMPTY_HINT;
                            }
                        } else {
                            imageName = resourcePrefixes[drawablePrefixIndex] + StringCipher.decode("");
                        }
                        KeyButton keyButton = new KeyButton(this.context, defaultLayout[0][1]);
                        Rect keySize = loadKeyImage(keyButton, imageName, imageName + StringCipher.decode(""));
                        keyButton.setOnClickListener(this);
                        // Snapped to a whole number of standard key widths. With column widths 87,
                        // 180 and 273, a scaled width of 200 becomes 180.
                        layoutParams.width = snapToNearestColumn(Math.round(((float) keySize.right) * this.keyScale));
                        layoutParams.height = Math.round(((float) keySize.bottom) * this.keyScale);
                        keyButton.setLayoutParams(layoutParams);
                        keyButton.setFocusable(false);
                        if (this.keypadType != 6 && this.keypadType != 8) {
                            keyButton.setContentDescription(StringCipher.decode(""));
                        } else {
                            keyButton.setContentDescription(StringCipher.decode(""));
                        }
                        rowLayout2.addView(keyButton);
                        if (this.soundDisabled) {
                            keyButton.setSoundEffectsEnabled(false);
                        }
                        // Each frame key counts one table entry as used, so the function-row loop
                        // below starts past them.
                        fixedKeyIndex++;
                        // Kept unsnapped; KeyInfoAddList compares it with the character key width
                        // to place row-3 keys.
                        this.firstKeyWidth = Math.round(((float) (keySize.right - keySize.left)) * this.keyScale);
                    }
                    if (col == 8) {
                        imageName = resourcePrefixes[drawablePrefixIndex] + defaultLayout[1][0];
                        KeyButton keyButton = new KeyButton(this.context, defaultLayout[1][1]);
                        Rect keySize = loadKeyImage(keyButton, imageName, imageName + StringCipher.decode(""));
                        keyButton.setOnClickListener(this);
                        layoutParams.width = snapToNearestColumn(Math.round(((float) keySize.right) * this.keyScale));
                        layoutParams.height = Math.round(((float) keySize.bottom) * this.keyScale);
                        keyButton.setLayoutParams(layoutParams);
                        keyButton.setFocusable(false);
                        if (this.maskedDescriptions) {
                            keyButton.setContentDescription(StringCipher.decode(""));
                        } else {
                            keyButton.setContentDescription(StringCipher.decode(""));
                        }
                        rowLayout2.addView(keyButton);
                        if (this.soundDisabled) {
                            keyButton.setSoundEffectsEnabled(false);
                        }
                        fixedKeyIndex++;
                        break;
                    }
                }
                // When the sequence runs out, the row ends early and the later rows stay empty.
                if (keyCount >= this.keySequence.length()) {
                    break;
                }
                char encodedChar = this.keySequence.charAt(keyCount);
                keyCount++;
                // A space becomes an inert blank key with code -9. It gets no click listener and
                // no keyInfoMap entry, so neither taps nor drags report it.
                if (encodedChar == ' ') {
                    KeyButton keyButton = new KeyButton(this.context, KEY_CODE_MINUS_9);
                    if (this.keypadType == 4) {
                        imageName = spaceKeyImage;
                    } else {
                        imageName = blankKeyImage;
                    }
                    Rect keySize = loadKeyImage(keyButton, imageName, imageName);
                    keyButton.setOnTouchListener(this);
                    keyParams.width = snapToNearestColumn(Math.round(((float) keySize.right) * this.keyScale));
                    keyParams.height = Math.round(((float) keySize.bottom) * this.keyScale);
                    keyButton.setLayoutParams(keyParams);
                    if (this.maskedDescriptions) {
                        keyButton.setContentDescription(EMPTY_VALUE);
                    } else {
                        keyButton.setContentDescription(EMPTY_VALUE);
                    }
                    rowLayout2.addView(keyButton);
                } else {
                    // The character is already consumed from the sequence, but no key is built
                    // once the type's code count is reached; only the current row stops.
                    if (tempKeyCount <= keyId) {
                        break;
                    }
                    char keyChar = (char) TransKeyCipher.DEC_WORD(encodedChar);
                    // Letters use their alphabet position ('c' gives prefix+2), and digits use
                    // keyId. Other characters use the number prefix for keyId 10 to 20. Otherwise
                    // they use the symbol prefix, with keyId minus 11 from 21 on, so keyId 25
                    // gives symbol 14.
                    if (Character.isLowerCase(keyChar)) {
                        imageName = resourcePrefixes[lowerPrefixIndex] + (keyChar - 97);
                    } else if (Character.isUpperCase(keyChar)) {
                        imageName = resourcePrefixes[upperPrefixIndex] + (keyChar - 65);
                    } else if (Character.isDigit(keyChar)) {
                        if (this.keypadType == 4) {
                            imageName = resourcePrefixes[keyPrefixIndex4] + keyId;
                        } else {
                            imageName = resourcePrefixes[numberPrefixIndex] + keyId;
                        }
                    } else if (!Character.isSpace(keyChar)) {
                        if (keyId >= 10 && keyId < 21) {
                            imageName = resourcePrefixes[numberPrefixIndex] + keyId;
                        } else {
                            int symbolIndex = keyId >= 21 ? keyId - 11 : keyId;
                            imageName = resourcePrefixes[symbolPrefixIndex] + symbolIndex;
                        }
                    }
                    KeyButton keyButton = new KeyButton(this.context, keyId);
                    // With maskedDescriptions the spoken description comes from normalizeLabel of
                    // the real character; otherwise every key gets the same fixed description.
                    if (this.maskedDescriptions) {
                        keyButton.setContentDescription(normalizeLabel(String.valueOf(keyChar)));
                    } else {
                        keyButton.setContentDescription(StringCipher.decode(""));
                    }
                    // Only type 9 can have special-set characters. They get the blank image and
                    // code -9, are left without listeners and are tallied by their id: up to 8 in
                    // row 0, 9 to 18 in row 1, 19 to 27 in row 2, 28 to 31 in row 3. For example,
                    // id 12 counts in row 1.
                    if (!isInSpecialSet(keyChar).booleanValue()) {
                        keyButton.setClickable(true);
                        keyButton.setOnTouchListener(this);
                        keyButton.setOnClickListener(this);
                    } else {
                        imageName = blankKeyImage;
                        if (keyButton.keyCode <= 8) {
                            this.countsPerRow[0] = this.countsPerRow[0] + 1;
                        } else if (keyButton.keyCode <= 18) {
                            this.countsPerRow[1] = this.countsPerRow[1] + 1;
                        } else if (keyButton.keyCode <= 27) {
                            this.countsPerRow[2] = this.countsPerRow[2] + 1;
                        } else if (keyButton.keyCode <= 31) {
                            this.countsPerRow[3] = this.countsPerRow[3] + 1;
                        }
                        keyButton.keyCode = KEY_CODE_MINUS_9;
                    }
                    Rect keySize = loadKeyImage(keyButton, imageName, imageName + StringCipher.decode(""));
                    // Character key widths are not snapped, unlike function and blank keys.
                    keyParams.width = Math.round(((float) keySize.right) * this.keyScale);
                    keyParams.height = Math.round(((float) keySize.bottom) * this.keyScale);
                    keyButton.setLayoutParams(keyParams);
                    keyButton.setFocusable(false);
                    rowLayout2.addView(keyButton);
                    keyId++;
                    // Called after keyId is incremented, with the decoded character as the map key
                    // and the grid row and column for positioning.
                    KeyInfoAddList(keyButton, keyChar, imageName, row, col);
                    if (this.soundDisabled) {
                        keyButton.setSoundEffectsEnabled(false);
                    }
                }
            }
        }
        // Function row: every keyMap entry from fixedKeyIndex onward becomes one key. The first
        // key gets the side margin and the last one a right side margin as well.
        int rowId = this.resources.getIdentifier(rowLayoutIds[4], StringCipher.decode(""), this.packageName);
        LinearLayout rowLayout3 = (LinearLayout) findViewById(rowId);
        int col2 = 0;
        for (; fixedKeyIndex < keyMap.length; fixedKeyIndex++) {
            // A -10 entry is stepped over by one extra increment, and the entry after it is used
            // in this pass.
            if (keyMap[fixedKeyIndex][1] == KEY_CODE_MINUS_10) {
                fixedKeyIndex++;
            }
            LinearLayout.LayoutParams keyInfoAdd = new LinearLayout.LayoutParams(-2, -2);
            keyInfoAdd.topMargin = this.rowMargin;
            keyInfoAdd.bottomMargin = this.rowMargin;
            if (col2 == 0) {
                col2++;
                keyInfoAdd.leftMargin = this.sideMargin;
                keyInfoAdd.rightMargin = 0;
            } else {
                if (this.keypadType == 4) {
                    keyInfoAdd.leftMargin = this.keyGapType4;
                    keyInfoAdd.rightMargin = 0;
                } else {
                    keyInfoAdd.leftMargin = this.keyGapOther;
                    keyInfoAdd.rightMargin = 0;
                }
                col2++;
            }
            if (this.keypadType == 4) {
                imageName = resourcePrefixes[textPrefixIndex] + keyMap[fixedKeyIndex][0];
            } else {
                imageName = resourcePrefixes[drawablePrefixIndex] + keyMap[fixedKeyIndex][0];
            }
            KeyButton keyButton = new KeyButton(this.context, keyMap[fixedKeyIndex][1]);
            // For the listed image names only, labelStyle 1 to 7 appends a suffix. Any other style
            // keeps the plain name.
            if (imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode("")) || imageName.equals(StringCipher.decode(""))) {
                switch (this.labelStyle) {
                    case 1:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 2:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 3:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 4:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 5:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 6:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    case 7:
                        imageName = imageName + StringCipher.decode("");
                        break;
                    default:
                        break;
                }
            }
            Rect keySize = loadKeyImage(keyButton, imageName, imageName + StringCipher.decode(""));
            keyButton.setOnClickListener(this);
            if (fixedKeyIndex == keyMap.length - 1) {
                keyInfoAdd.rightMargin = this.sideMargin;
            }
            keyInfoAdd.width = snapToNearestColumn(Math.round(((float) keySize.right) * this.keyScale));
            keyInfoAdd.height = Math.round(((float) keySize.bottom) * this.keyScale);
            keyButton.setLayoutParams(keyInfoAdd);
            keyButton.setFocusable(false);
            // The listed codes get their own description. The check below then changes only -4
            // when descriptions are masked, and gives every other code a fixed description when
            // they are not.
            if (keyButton.keyCode == KEY_CODE_MINUS_1) {
                keyButton.setContentDescription(StringCipher.decode(""));
            } else if (keyButton.keyCode == KEY_CODE_MINUS_2) {
                keyButton.setContentDescription(StringCipher.decode(""));
            } else if (keyButton.keyCode == KEY_CODE_MINUS_3) {
                keyButton.setContentDescription(StringCipher.decode(""));
            } else if (keyButton.keyCode == KEY_CODE_MINUS_5) {
                keyButton.setContentDescription(StringCipher.decode(""));
            } else if (keyButton.keyCode == KEY_CODE_MINUS_10) {
                keyButton.setContentDescription(StringCipher.decode(""));
            } else if (keyButton.keyCode == KEY_CODE_MINUS_8) {
                keyButton.setContentDescription(StringCipher.decode(""));
            }
            if (this.maskedDescriptions) {
                if (keyButton.keyCode == KEY_CODE_MINUS_4) {
                    keyButton.setContentDescription(StringCipher.decode(""));
                }
            } else if (keyButton.keyCode != KEY_CODE_MINUS_1 && keyButton.keyCode != KEY_CODE_MINUS_2 && keyButton.keyCode != KEY_CODE_MINUS_3 && keyButton.keyCode != KEY_CODE_MINUS_5 && keyButton.keyCode != KEY_CODE_MINUS_10 && keyButton.keyCode != KEY_CODE_MINUS_8) {
                keyButton.setContentDescription(StringCipher.decode(""));
            }
            rowLayout3.addView(keyButton);
            // Only the -8 key accepts long clicks.
            if (keyMap[fixedKeyIndex][1] == KEY_CODE_MINUS_8) {
                keyButton.setLongClickable(true);
            }
            if (this.soundDisabled) {
                keyButton.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Stores the description and spacing options before initKeypad, because initKeypad builds the
     * whole layout at once and reads them. Passing null for the blank pattern makes padKeySequence
     * place blanks at random.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, int maxLength, boolean randomize, int extraBottomMargin, int verticalSpacing, int firstRowTopOffset, boolean hideCancelPressed, int keypadWidth, boolean soundDisabled, int keypadMode, boolean maskedDescriptions, boolean obfuscateDescriptions, boolean useAppleDescriptions, int descriptionMode) {
        super(context);
        this.extraBottomMargin = extraBottomMargin;
        this.hideCancelPressed = hideCancelPressed;
        this.verticalSpacing = verticalSpacing;
        this.firstRowTopOffset = firstRowTopOffset;
        this.maskedDescriptions = maskedDescriptions;
        this.secureInput = obfuscateDescriptions;
        this.alternateLabels = useAppleDescriptions;
        this.labelStyle = descriptionMode;
        this.keypadWidth = keypadWidth;
        initKeypad(keypadType, targetLength, null, maxLength, randomize, soundDisabled, keypadMode);
    }

    /**
     * Leaves extraBottomMargin at 0 and hideCancelPressed at false; blanks are placed at random.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, int maxLength, boolean randomize, int keypadWidth, boolean soundDisabled, int keypadMode, int verticalSpacing, int firstRowTopOffset, boolean maskedDescriptions, boolean obfuscateDescriptions, int descriptionMode) {
        super(context);
        this.keypadWidth = keypadWidth;
        this.verticalSpacing = verticalSpacing;
        this.firstRowTopOffset = firstRowTopOffset;
        this.maskedDescriptions = maskedDescriptions;
        this.secureInput = obfuscateDescriptions;
        this.labelStyle = descriptionMode;
        initKeypad(keypadType, targetLength, null, maxLength, randomize, soundDisabled, keypadMode);
    }

    /**
     * The given spacePositions fixes where blanks go instead of random placement. Description
     * options keep their defaults.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer spacePositions, int maxLength, boolean randomize, int extraBottomMargin, int verticalSpacing, boolean hideCancelPressed, int keypadWidth, boolean soundDisabled, int keypadMode) {
        super(context);
        this.extraBottomMargin = extraBottomMargin;
        this.hideCancelPressed = hideCancelPressed;
        this.verticalSpacing = verticalSpacing;
        this.keypadWidth = keypadWidth;
        initKeypad(keypadType, targetLength, spacePositions, maxLength, randomize, soundDisabled, keypadMode);
    }

    /**
     * Minimal form: only the width is stored beforehand, with the given blank pattern and default
     * spacing.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer spacePositions, int maxLength, boolean randomize, int keypadWidth, boolean soundDisabled, int keypadMode) {
        super(context);
        this.keypadWidth = keypadWidth;
        initKeypad(keypadType, targetLength, spacePositions, maxLength, randomize, soundDisabled, keypadMode);
    }

    /**
     * The order of steps matters. The type's codes fill keySequence before blanks are inserted,
     * context and resources must be set before inflating, and DetectResolution must precede
     * createKeyboardLayOut, which needs the scale and margins.
     */
    private void initKeypad(int keypadType, int targetLength, StringBuffer spacePositions, int maxLength, boolean randomize, boolean soundDisabled, int keypadMode) {
        this.keypadType = keypadType;
        this.targetLength = targetLength;
        this.keySequence = new StringBuffer(50);
        this.maxLength = maxLength;
        this.randomized = randomize;
        this.soundDisabled = soundDisabled;
        this.keypadMode = keypadMode;
        int i;
        switch (keypadType) {
            case 4:
                for (i = 0; i < keyCodes4.length; i++) {
                    this.keySequence.append((char) keyCodes4[i]);
                }
                break;
            case 5:
                for (i = 0; i < keyCodes5.length; i++) {
                    this.keySequence.append((char) keyCodes5[i]);
                }
                break;
            case 6:
                for (i = 0; i < keyCodes6.length; i++) {
                    this.keySequence.append((char) keyCodes6[i]);
                }
                break;
            case 7:
                for (i = 0; i < keyCodes7.length; i++) {
                    this.keySequence.append((char) keyCodes7[i]);
                }
                break;
            case 8:
                for (i = 0; i < keyCodes8.length; i++) {
                    this.keySequence.append((char) keyCodes8[i]);
                }
                break;
            case 9:
                for (i = 0; i < keyCodes9.length; i++) {
                    this.keySequence.append((char) keyCodes9[i]);
                }
                break;
            default:
                break;
        }
        this.context = getContext();
        this.resources = getResources();
        this.packageName = this.context.getPackageName();
        // Without a pattern, blanks go to random positions; with one, they go to the same indices
        // as the spaces in the pattern.
        if (spacePositions == null) {
            padKeySequence();
        } else {
            copySpacePositions(spacePositions, this.keySequence);
        }
        int layoutId = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
        this.inflater = (LayoutInflater) this.context.getSystemService(StringCipher.decode(""));
        this.keypadView = this.inflater.inflate(layoutId, null);
        addView(this.keypadView);
        DetectResolution();
        createKeyboardLayOut();
        // Registers this view as its own touch listener; onTouch returns false, so events keep
        // flowing.
        setOnTouchListener(this);
    }

    /**
     * Sets the margins for one grid cell. keyParams is for the character or blank key and
     * layoutParams for a function key in row 3. Only character keys in row 0 get firstRowTopOffset
     * added.
     */
    private void applyKeyMargins(LinearLayout.LayoutParams layoutParams, LinearLayout.LayoutParams keyParams, int col, int row) {
        keyParams.topMargin = this.rowMargin + this.verticalSpacing;
        keyParams.bottomMargin = 0;
        layoutParams.topMargin = this.rowMargin + this.verticalSpacing;
        layoutParams.bottomMargin = 0;
        if (row == 0) {
            keyParams.topMargin += this.firstRowTopOffset;
        }
        if (col == 0) {
            layoutParams.leftMargin = this.sideMargin;
            layoutParams.rightMargin = 0;
            // In row 3 of non-type-4 keypads a function key already sits left of the first
            // character key, so that key gets the normal gap instead of the side margin.
            if (row == 3 && this.keypadType != 4) {
                keyParams.leftMargin = this.keyGapX;
                keyParams.rightMargin = 0;
            } else {
                keyParams.leftMargin = this.sideMargin;
                keyParams.rightMargin = 0;
            }
        } else if (this.keypadType == 4) {
            keyParams.leftMargin = this.keyGapType4;
            keyParams.rightMargin = 0;
            layoutParams.leftMargin = this.keyGapOther;
            layoutParams.rightMargin = 0;
        } else {
            keyParams.leftMargin = this.keyGapX;
            keyParams.rightMargin = 0;
            layoutParams.leftMargin = this.keyGapOther;
            layoutParams.rightMargin = 0;
        }
        // Row 3 gets the extra bottom margin only after a screen was measured and when the value
        // is at least 1; 0 or below leaves the bottom margin at 0. A value of 80 is stored back as
        // 50.
        if (row == 3) {
            DebugLog.debug("", new StringBuilder().insert(0, StringCipher.decode("")).append(this.screenWidth).append(StringCipher.decode("")).append(this.dpiLevel).append(StringCipher.decode("")).append(this.extraBottomMargin).toString());
            if (this.dpiLevel != 0 && this.screenWidth != 0) {
                int bottomMargin = this.extraBottomMargin;
                if (bottomMargin >= 1) {
                    // the extra bottom margin is capped at 50
                    if (bottomMargin >= 50) {
                        this.extraBottomMargin = 50;
                        DebugLog.debug("", new StringBuilder().insert(0, StringCipher.decode("")).append(this.extraBottomMargin).toString());
                        keyParams.bottomMargin = this.extraBottomMargin;
                        layoutParams.bottomMargin = this.extraBottomMargin;
                        return;
                    }
                    DebugLog.debug("", new StringBuilder().insert(0, StringCipher.decode("")).append(this.extraBottomMargin).toString());
                    keyParams.bottomMargin = this.extraBottomMargin;
                    layoutParams.bottomMargin = this.extraBottomMargin;
                }
            }
        }
    }

    /**
     * Adds targetLength blanks at uniformly random positions for most types, using SecureRandom.
     * With a 30-character sequence and targetLength 4, spaces are inserted until the length
     * reaches 34.
     */
    private void padKeySequence() {
        int maxSpaces = this.keySequence.length();
        int randomInt = this.targetLength + maxSpaces;
        try {
            SecureRandom sr = SecureRandom.getInstance(StringCipher.decode(""));
            // Types 5 and 6 ignore targetLength and always add five blanks at offsets within fixed
            // bands of the growing buffer: the first 11 slots, from 11, twice from 22, and from
            // 33.
            if (this.keypadType == 5 || this.keypadType == 6) {
                int firstRandom = sr.nextInt(11);
                this.keySequence.insert(0 + firstRandom, ' ');
                int secondRandom = sr.nextInt(11);
                this.keySequence.insert(11 + secondRandom, ' ');
                int thirdRandom = sr.nextInt(10);
                this.keySequence.insert(22 + thirdRandom, ' ');
                int fourthRandom = sr.nextInt(11);
                this.keySequence.insert(22 + fourthRandom, ' ');
                int fifthRandom = sr.nextInt(8);
                this.keySequence.insert(33 + fifthRandom, ' ');
            } else if (this.keypadType == 7 || this.keypadType == 8) {
                int firstRandom = sr.nextInt(11);
                this.keySequence.insert(0 + firstRandom, ' ');
                int randomRange = maxSpaces - 11;
                while (maxSpaces < randomInt) {
                    int randomPos = sr.nextInt(randomRange);
                    this.keySequence.insert(11 + randomPos, ' ');
                    int newMax = this.keySequence.length();
                    if (maxSpaces < newMax) {
                        maxSpaces = newMax;
                    }
                }
            } else {
                // Each insert makes the buffer one longer, so the loop adds exactly targetLength
                // spaces; zero or a negative targetLength adds none.
                while (maxSpaces < randomInt) {
                    int randomPos = sr.nextInt(maxSpaces);
                    this.keySequence.insert(randomPos, ' ');
                    int newMax = this.keySequence.length();
                    if (maxSpaces < newMax) {
                        maxSpaces = newMax;
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringCipher.decode(""), e.getStackTrace().toString());
        }
        // Type 9 gets a fixed tail appended after the blanks.
        if (this.keypadType == 9) {
            this.keySequence.append(StringCipher.decode(""));
        }
    }

    /**
     * Walking the pattern in ascending order puts each space at the same index it has in the
     * pattern; a pattern "a b" puts a space at index 1. The target must already be long enough at
     * each index, or StringBuffer.insert throws.
     */
    private void copySpacePositions(StringBuffer sourcePositions, StringBuffer targetSequence) {
        int maxLength = sourcePositions.length();
        for (int i = 0; i < maxLength; i++) {
            if (sourcePositions.charAt(i) == ' ') {
                targetSequence.insert(i, ' ');
            }
        }
    }

    /**
     * Measures the screen and derives every size used for layout, then returns the screen width.
     * keyScale fits n reference keys and n-1 gaps, plus 20·scaleFactor of side padding and two
     * side margins, into keypadWidth; n is 4 for type 4 and 11 otherwise.
     */
    protected int DetectResolution() {
        this.resolution = new ScreenMetrics();
        this.resolution.init(this.context);
        this.resolution.measure();
        this.dpiLevel = this.resolution.getDpiLevel();
        this.screenWidth = this.resolution.getScreenWidth();
        this.densityScale = this.resolution.getDensity();
        this.scaleFactor = this.resolution.getScaleFactor();
        int effectiveWidth = this.screenWidth;
        // editCharScale compares width to 480 in portrait and 800 in landscape, so a 1080 portrait
        // width gives 2.25. Screen size levels above 6 reset it to 1.
        if (this.resolution.isPortrait()) {
            this.editCharScale = ((float) effectiveWidth) / 480.0f;
        } else {
            this.editCharScale = ((float) effectiveWidth) / 800.0f;
        }
        if (this.resolution.screenSizeLevel > 6) {
            this.editCharScale = 1.0f;
        }
        int typeMod = 11;
        if (this.keypadType == 4) {
            typeMod = 4;
        }
        float gapUnits = 4;
        this.keyGapX = (int) (this.scaleFactor * gapUnits / 1.5f);
        this.sideMargin = 4;
        // A width of 0, or one wider than the screen, falls back to the full screen width.
        this.keypadWidth = (this.keypadWidth == 0 || this.keypadWidth > this.screenWidth) ? this.screenWidth : this.keypadWidth;
        this.keyGapX = 4;
        int resId;
        if (this.keypadType == 4) {
            resId = this.resources.getIdentifier(new StringBuilder().insert(0, resourcePrefixes[keyPrefixIndex4]).append(StringCipher.decode("")).toString(), StringCipher.decode(""), this.packageName);
        } else {
            resId = this.resources.getIdentifier(new StringBuilder().insert(0, resourcePrefixes[numberPrefixIndex]).append(StringCipher.decode("")).toString(), StringCipher.decode(""), this.packageName);
        }
        // The intrinsic width of this digit image serves as the reference key width for the scale.
        int defaultKeyWidth = this.resources.getDrawable(resId).getIntrinsicWidth();
        float sidePadding = this.scaleFactor * 10.0f;
        // Example: keypadWidth 1080, scaleFactor 3, reference width 60 and 11 columns give (1080 -
        // 60 - 8) / (660 + 40), about 1.446.
        this.keyScale = (this.keypadWidth - sidePadding * 2.0f - this.sideMargin * 2) / (defaultKeyWidth * typeMod + this.keyGapX * (typeMod - 1));
        // The four-unit gap scaled the same way (6 in the example) is used for every horizontal
        // gap and the row margin.
        int gap = Math.round(gapUnits * this.keyScale);
        this.keyGapX = gap;
        this.rowMargin = gap;
        this.keyGapOther = gap;
        this.keyGapType4 = gap;
        int standardKeyWidthDp = Math.round(((float) defaultKeyWidth) * this.keyScale);
        this.columnOffsets = new HashMap();
        // In the example the standard key is round(60 × 1.446) = 87, so the entries are 87, 180,
        // 273 and so on.
        for (int i = 0; i < typeMod; i++) {
            this.columnOffsets.put(Integer.valueOf(i + 1), Integer.valueOf(Math.round((float) ((standardKeyWidthDp * (i + 1)) + (this.keyGapX * i)))));
        }
        return this.screenWidth;
    }

    /**
     * Swaps a key's background between pressed and normal; null keys and negative codes are left
     * alone. Released keys get the type-4 background on type 4, normalBgId for codes below 10 on
     * other non-9 types, and specialBgId otherwise, so code 12 on type 5 gets specialBgId.
     */
    private void setKeyPressed(KeyButton widget, boolean pressed) {
        if (widget != null) {
            if (widget.keyCode >= 0) {
                if (pressed) {
                    if (this.keypadType == 4) {
                        widget.setBackgroundResource(this.pressedBgId4);
                    } else {
                        widget.setBackgroundResource(this.pressedBgId);
                    }
                } else if (this.keypadType == 4) {
                    widget.setBackgroundResource(this.normalBgId4);
                } else if (this.keypadType != 9 && widget.keyCode < 10) {
                    widget.setBackgroundResource(this.normalBgId);
                } else {
                    widget.setBackgroundResource(this.specialBgId);
                }
            }
        }
    }

    /**
     * Returns the closest column width for a pixel width; ties go to the smaller one. With 87, 180
     * and 273, a width of 50 gives 87 and 200 gives 180. Keys from 1 up to size-1 are compared; a
     * width above all of them is returned unchanged. It is also returned unchanged before
     * DetectResolution has built the map.
     */
    private int snapToNearestColumn(int keyPosX) {
        if (this.columnOffsets == null) {
            return keyPosX;
        }
        int i = 1;
        while (i < this.columnOffsets.size()) {
            if (this.columnOffsets.get(Integer.valueOf(i)) == null || ((Integer) this.columnOffsets.get(Integer.valueOf(i))).intValue() < keyPosX) {
                i++;
            } else if (i == 1) {
                return ((Integer) this.columnOffsets.get(Integer.valueOf(i))).intValue();
            } else {
                if (((Integer) this.columnOffsets.get(Integer.valueOf(i))).intValue() - keyPosX < keyPosX - ((Integer) this.columnOffsets.get(Integer.valueOf(i - 1))).intValue()) {
                    return ((Integer) this.columnOffsets.get(Integer.valueOf(i))).intValue();
                }
                return ((Integer) this.columnOffsets.get(Integer.valueOf(i - 1))).intValue();
            }
        }
        return keyPosX;
    }

    /**
     * Draws an opaque rounded rectangle into a new transparent bitmap, then draws the source with
     * SRC_IN. The source therefore shows only inside the rounded area and the corners stay
     * transparent. The input bitmap is not changed.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, float cornerRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundedBitmap;
    }

    /**
     * Uses a fixed 12-pixel corner radius. The decoded bitmap is recycled because the returned
     * drawable holds only the new rounded copy.
     */
    public static Drawable loadRoundedDrawable(Resources res, int resId) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(res, resId);
        Bitmap roundedBitmap = roundBitmapCorners(originalBitmap, 12.0f);
        Drawable roundedDrawable = new BitmapDrawable(res, roundedBitmap);
        originalBitmap.recycle();
        return roundedDrawable;
    }

    /**
     * Resolves the five key background ids by resource name; an unknown name gives id 0.
     */
    private void loadBackgroundIds() {
        this.normalBgId = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
        this.specialBgId = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
        this.pressedBgId = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
        this.normalBgId4 = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
        this.pressedBgId4 = this.resources.getIdentifier(StringCipher.decode(""), StringCipher.decode(""), this.packageName);
    }

    public int getKeypadType() {
        return this.keypadType;
    }

    /**
     * Gives the intrinsic size as a Rect at origin 0,0. It returns null when the name does not
     * resolve or no drawable is returned.
     */
    public Rect getImageSize(String imageKey) {
        int drawableId = this.resources.getIdentifier(imageKey, StringCipher.decode(""), getContext().getPackageName());
        if (drawableId == 0) {
            return null;
        }
        Drawable keyDrawable = this.resources.getDrawable(drawableId);
        if (keyDrawable == null) {
            return null;
        }
        Rect size = new Rect();
        size.left = 0;
        size.right = keyDrawable.getIntrinsicWidth();
        size.top = 0;
        size.bottom = keyDrawable.getIntrinsicHeight();
        return size;
    }

    /**
     * Maps specific single-character labels to spoken descriptions for masked keys; any other
     * label is returned unchanged.
     */
    private String normalizeLabel(String label) {
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        if (label.equals(StringCipher.decode(""))) {
            return StringCipher.decode("");
        }
        return label;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // In mode 1 key presses go through the keys' own click and pressed states, so no hit
        // testing happens here.
        if (this.keypadMode == 1) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        this.touchX = (int) motionEvent.getX();
        this.touchY = (int) motionEvent.getY();
        KeyButton keyInfo = GetCurrentKeyInfo(this.touchX, this.touchY);
        switch (motionEvent.getAction()) {
            case 0:
                this.touchedKey = keyInfo;
                this.touchMoved = false;
                // a press is then handled like a move
            case 2:
                // Entering a different key than the one pressed marks the gesture as a drag, so
                // the release reports the key under the finger.
                if (this.touchedKey != keyInfo) {
                    this.touchMoved = true;
                }
                // Over a disabled key the highlight is cleared and the event is not intercepted.
                if (keyInfo != null && keyInfo.keyCode == KEY_CODE_MINUS_9) {
                    setKeyPressed(this.pressedKey, false);
                    return false;
                }
                if (keyInfo != null) {
                    this.hoveredKeyIndex = keyInfo.keyChar;
                    // Backgrounds change only when the hovered character differs from the last
                    // one, so moving within a key does not redraw.
                    if (this.previousKeyIndex != this.hoveredKeyIndex) {
                        this.previousKeyIndex = this.hoveredKeyIndex;
                        setKeyPressed(this.pressedKey, false);
                        setKeyPressed(keyInfo, true);
                        this.pressedKey = keyInfo;
                    }
                } else {
                    this.previousKeyIndex = 0;
                    this.hoveredKeyIndex = 0;
                    setKeyPressed(this.pressedKey, false);
                    this.pressedKey = null;
                }
                break;
            case 1:
                // A tap that ends on the key where it began is left to that key's onClick, so it
                // is not reported twice.
                if (keyInfo == this.touchedKey && !this.touchMoved) {
                    return false;
                }
                this.touchX = (int) motionEvent.getX();
                this.touchY = (int) motionEvent.getY();
                keyInfo = GetCurrentKeyInfo(this.touchX, this.touchY);
                if (keyInfo != null) {
                    // Reports the key under the release point. The listener is called directly
                    // here, so it must be set before drag input can end.
                    this.actionListener.onKey(keyInfo);
                    setKeyPressed(keyInfo, false);
                    this.pressedKey = null;
                } else {
                    setKeyPressed(this.pressedKey, false);
                    this.pressedKey = null;
                }
                this.previousKeyIndex = 0;
                this.hoveredKeyIndex = 0;
                break;
            default:
                break;
        }
        // The default interception result lets child views keep receiving the events.
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Stores a key's position for the drag hit test. All keys share the size of the first measured
     * image, and top grows per row by key height, row margin and verticalSpacing.
     */
    public void KeyInfoAddList(KeyButton widget, int keyCode, String keyImage, int row, int col) {
        if (this.keyImageWidth == 0 || this.keyImageHeight == 0) {
            Rect keySize = getImageSize(keyImage);
            this.keyImageWidth = keySize.right - keySize.left;
            this.keyImageHeight = keySize.bottom - keySize.top;
            this.keyImageWidth = Math.round(((float) this.keyImageWidth) * this.keyScale);
            this.keyImageHeight = Math.round(((float) this.keyImageHeight) * this.keyScale);
        }
        int columnIndex = col;
        // Row 3 shifts one column for the frame key that comes before its first character key, and
        // one more when that key is wider than 1.5 keys. With widths 180 and 87, column 0 becomes
        // 2, and left is 4 + 174 + 12 = 190 for a gap of 6.
        if (row == 3) {
            columnIndex = col + 1;
            if (((float) this.firstKeyWidth) > ((float) this.keyImageWidth) * 1.5f) {
                columnIndex++;
            }
        }
        int left = 0;
        if (this.keypadType == 4) {
            left = (this.sideMargin + (this.keyImageWidth * columnIndex)) + (this.keyGapType4 * columnIndex);
        } else {
            left = (this.sideMargin + (this.keyImageWidth * columnIndex)) + (this.keyGapX * columnIndex);
        }
        int top = this.topPadding + (this.rowMargin + (this.keyImageHeight * row)) + (this.rowMargin * row);
        int top2 = (this.verticalSpacing * (row + 1)) + top;
        if (row > 3) {
            top2 += this.extraBottomMargin;
        }
        widget.setInfo(keyCode, left, top2 + this.firstRowTopOffset, this.keyImageWidth, this.keyImageHeight, row, columnIndex, keyImage);
        // Keyed by the character, so a repeated character replaces the earlier entry.
        this.keyInfoMap.put(new Integer(keyCode), widget);
    }

    @SuppressWarnings("deprecation")
    private void applyKeyBackground(KeyButton keyButton) {
        if (keyButton != null) {
            if (keyButton.keyCode >= 0) {
                if (this.keypadType == 4) {
                    Drawable normalDrawable = this.resources.getDrawable(this.normalBgId4);
                    Drawable pressedDrawable = this.resources.getDrawable(this.pressedBgId4);
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(new int[]{-16842919}, normalDrawable);
                    stateDrawable.addState(new int[]{16842919}, pressedDrawable);
                    keyButton.setBackgroundDrawable(stateDrawable);
                    return;
                }
                Drawable normalDrawable = this.resources.getDrawable((this.keypadType != 9 && keyButton.keyCode < 10) ? this.normalBgId : this.specialBgId);
                Drawable pressedDrawable = this.resources.getDrawable(this.pressedBgId);
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{-16842919}, normalDrawable);
                stateDrawable.addState(new int[]{16842919}, pressedDrawable);
                keyButton.setBackgroundDrawable(stateDrawable);
            }
        }
    }

    @Override
    public void onClick(View widget) {
        if (this.actionListener != null && (widget instanceof KeyButton)) {
            KeyButton keyInfo = (KeyButton) widget;
            setKeyPressed(keyInfo, false);
            this.pressedKey = null;
            this.previousKeyIndex = 0;
            this.hoveredKeyIndex = 0;
            this.actionListener.onKey(keyInfo);
        }
    }

    @SuppressWarnings("deprecation")
    private Rect loadKeyImage(KeyButton keyBtn, String resourceName, String highlightName) {
        int keyDrawableId;
        Drawable keyDrawable;
        String pressedImageName = highlightName;
        // The blank image serves as its own pressed image, so blanks look the same when pressed.
        if (resourceName.equals(blankKeyImage)) {
            pressedImageName = resourceName;
        }
        keyDrawableId = this.resources.getIdentifier(resourceName, StringCipher.decode(""), this.packageName);
        keyDrawable = this.resources.getDrawable(keyDrawableId);
        if (keyDrawable == null) {
            return null;
        }
        if (keyBtn.keyCode < 0 || resourceName.equals(blankKeyImage)) {
            StateListDrawable stateDrawable = new StateListDrawable();
            int pressedDrawableId = this.resources.getIdentifier(pressedImageName, StringCipher.decode(""), this.packageName);
            Drawable pressedDrawable = this.resources.getDrawable(pressedDrawableId);
            if (keyDrawable != null) {
                stateDrawable.addState(new int[]{-16842919}, keyDrawable);
            }
            // With hideCancelPressed the -2 key gets no pressed image.
            if ((!this.hideCancelPressed || keyBtn.keyCode != KEY_CODE_MINUS_2) && pressedDrawable != null) {
                stateDrawable.addState(new int[]{16842919}, pressedDrawable);
            }
            keyBtn.setBackgroundDrawable(stateDrawable);
        } else {
            if (this.keypadMode == 1) {
                applyKeyBackground(keyBtn);
            } else {
                setKeyPressed(keyBtn, false);
            }
            keyBtn.setImageDrawable(keyDrawable);
        }
        return new Rect(0, 0, keyDrawable.getIntrinsicWidth(), keyDrawable.getIntrinsicHeight());
    }

    /**
     * Finds the -4 key in the function row, or returns null. Every child of that row is assumed to
     * be a KeyButton.
     */
    protected KeyButton getSpaceKey() {
        LinearLayout rowLayout = (LinearLayout) findViewById(this.resources.getIdentifier(rowLayoutIds[4], StringCipher.decode(""), this.packageName));
        int keyCount = rowLayout.getChildCount();
        for (int i = 0; i < keyCount; i++) {
            KeyButton keyInfo = (KeyButton) rowLayout.getChildAt(i);
            if (keyInfo.keyCode == KEY_CODE_MINUS_4) {
                return keyInfo;
            }
        }
        return null;
    }

    public float getScaleRate() {
        return this.keyScale;
    }

    /**
     * Returns the first stored key whose bounds contain the point, edges included, in HashMap
     * order; null when none does.
     */
    public KeyButton GetCurrentKeyInfo(int x, int y) {
        for (Map.Entry<Integer, Object> entry : this.keyInfoMap.entrySet()) {
            KeyButton info = (KeyButton) entry.getValue();
            if (x >= info.left && x <= info.right && y >= info.top && y <= info.bottom) {
                DebugLog.info(EMPTY_VALUE, new StringBuilder().insert(0, StringCipher.decode("")).append(info.left).append(StringCipher.decode("")).append(info.top).append(StringCipher.decode("")).append(info.right).append(StringCipher.decode("")).append(info.bottom).toString());
                return info;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Set by DetectResolution, so it is valid once construction has finished.
     */
    public float getEditCharScaleRate() {
        return this.editCharScale;
    }

    public boolean isSupported() {
        return this.supported;
    }

    /**
     * True only on type 9 keypads for characters in the special string; a null string disables the
     * check.
     */
    private Boolean isInSpecialSet(char keyChar) {
        if (this.specialChars == null) {
            return Boolean.valueOf(false);
        }
        if (this.keypadType != 9) {
            return Boolean.valueOf(false);
        }
        if (this.specialChars.contains(Character.toString(keyChar))) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    /**
     * Needed by both onClick and the drag release path in onInterceptTouchEvent.
     */
    public void setKeypadActionListener(IKeypadActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
