/*
 * Builds an on-screen keypad as a RelativeLayout: it inflates a layout resource, fills its row
 * LinearLayouts with KeyButton views and reports key presses to an IKeypadActionListener. Every
 * constructor stores its options and then calls initKeypad, which loads the characters for the
 * keypad type and inserts blank keys, either at random or at the positions given in a caller's
 * buffer. initKeypad then inflates the layout, measures the screen with DetectResolution and
 * builds the keys with createKeyboardLayOut; key sizes and margins depend on the scale factor and
 * gaps that DetectResolution computes, so that order matters. Character keys are stored with their
 * screen rectangles in keyInfoMap, so onInterceptTouchEvent can find, highlight and report the key
 * under a finger. onClick reports clicked keys directly, and it ignores clicks while no listener
 * is set.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.logging.DebugLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KeypadViewDialog extends RelativeLayout
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * Resource names of the row layouts, looked up with getIdentifier. Entries 0 to 3 are filled by
   * the character loop in createKeyboardLayOut, and entry 4 is the bottom row of function keys.
   */
  static final String[] rowIds = {
	  StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") };
  /**
   * Function keys use negative codes. Character keys use non-negative codes equal to their order
   * among the character keys placed, so setKeyBackground and applyKeyBackground can tell the two
   * kinds apart by sign.
   */
  public static final int KEY_CAPS = -1;
  public static final int KEY_BACK = -2;
  public static final int KEY_MODE = -3;
  public static final int KEY_SPACE = -4;
  public static final int KEY_DELETE = -5;
  public static final int KEY_ENTER = -6;
  public static final int KEY_SYMBOL = -7;
  public static final int KEY_LONG = -8;
  /**
   * Code given to blank slots and to characters hidden by isSpecialChar; onInterceptTouchEvent
   * clears the highlight on such keys instead of highlighting them.
   */
  public static final int KEY_BLANK = -9;
  /**
   * An entry with this code in the bottom-row layout is stepped over, and the entry after it is
   * built in its place.
   */
  public static final int KEY_SKIP = -10;
  /**
   * Bottom-row layouts, one pair per key: element 0 is appended to a resource prefix to form the
   * image name, and element 1 becomes the KeyButton code. Entries 0 and 1 of layoutPortrait also
   * supply the two function keys placed in row 3.
   */
  static final int[][] layoutPortrait = {};
  static final int[][] layoutSymbols = {};
  static final int[][] layoutType4 = {};

  protected boolean keyMoved;
  private final static String EMPTY_TAG = "";
  private final static String EMPTY_LABEL = "";
  /**
   * Character tables for keypad types 4 to 9. initKeypad copies one of them into keyChars, and
   * createKeyboardLayOut uses its length to bound how many character keys it places.
   */
  private static int[] alphaKeys = {};
  private static int[] symbolKeys = {};
  private static int[] numberKeys = {};
  private static int[] punctuationKeys = {};
  private static int[] phoneKeys = {};
  private static int[] extraKeys = {};
  /**
   * Drawable names for blank keys; type 4 uses alphaSpaceName and the other types use spaceName.
   * applyKeyImage also gives spaceName keys the same image in both states.
   */
  static String alphaSpaceName = "";
  static String spaceName = ""; 
  /**
   * Indices into resourcePrefixes, naming which prefix a key image is built from.
   */
  static int PREFIX_LOWER = 0;
  static int PREFIX_UPPER = 1;
  static int PREFIX_DIGIT = 2;
  static int PREFIX_SYMBOL = 3;
  static int PREFIX_SPACE = 4;
  static int PREFIX_MAIN = 5;
  static int PREFIX_ALT = 6;
  static String[] resourcePrefixes = { 
	  StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
	  StringDecoder.decode(""), StringDecoder.decode("")};
  /**
   * These lengths are read once, when the class is initialized, from the tables above.
   */
  static int[] keyCounts = { 
	  symbolKeys.length, numberKeys.length, punctuationKeys.length, phoneKeys.length,
	  extraKeys.length };
  /**
   * Drawable ids filled by loadResourceIds. setKeyBackground and applyKeyBackground choose among
   * them by keypad type, key code and pressed state.
   */
  private int keyBgNormal;
  private int keyBgSpecial;
  private int keyBgPressed;
  private int keyBgType4;
  private int keyBgType4Pressed; 
  
    /**
     * Keyed by the character value passed to KeyInfoAddList and holding its KeyButton, so a second
     * key with the same value replaces the first. GetCurrentKeyInfo scans it for hit testing.
     */
    Map<Integer, Object> keyInfoMap = new HashMap<Integer, Object>();
    /**
     * Maps a column count n, from 1 to the columns per row, to the pixel width of n scaled keys
     * plus the n-1 gaps between them. DetectResolution builds it and snapToColumnWidth reads it.
     */
    Map<Integer, Integer> columnBounds;
    /**
     * Scaled size of a character key, set once by KeyInfoAddList from the first key it records and
     * reused for every later key.
     */
    int keyWidth = 0;
    int keyHeight = 0;
    /**
     * Scaled width of the function key that starts row 3. When it is wider than 1.5 key widths,
     * KeyInfoAddList moves the row's character keys one more column to the right.
     */
    int lastRowOverflow = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * Both hold the keyValue of the key currently under the finger, and 0 when there is none; a
     * change in highlightedRow is what triggers a new highlight.
     */
    int highlightedRow = 0;
    int pressedRow = 0;
    /**
     * Key under the finger at touch-down. keyMoved becomes true once the finger is seen over a
     * different key, and the release handling uses both fields to decide whether to report the key
     * itself.
     */
    protected KeyButton lastKeyDown;
    private boolean supported = true; 
    
    String packageName;
    Resources resources;
    View keypadView;
    public int keypadType;
    private String specialChars = "";
    /**
     * Columns per row: createKeyboardLayOut uses keysPerRow for every type except 4, which uses
     * keysPerRowB.
     */
    private final int keysPerRow = 11;
    private final int keysPerRowB = 4;
    private final int keysPerRowC = 4;
    private final int keysPerRowD = 4;
    private final int keysPerRowE = 10;
    /**
     * Per-row counts of hidden special characters on type 9, assigned to a row by the key code
     * ranges used in createKeyboardLayOut.
     */
    private int[] rowCounts = new int[4]; 
    /**
     * Key values in display order, with ' ' marking blank slots; built in initKeypad and read in
     * order by createKeyboardLayOut.
     */
    StringBuffer keyChars;
    /**
     * Number of blank slots the minLength-driven branches of shuffleKeys add.
     */
    int minLength = 4;
    LayoutInflater inflater;

    ScreenMetrics metrics;

    int screenHeight = 0;
    int screenWidth = 0;  
    float density = 0F;
    /**
     * scaleRate comes from ScreenMetrics. scaleFactor converts key image pixels to screen pixels,
     * and editScale is screen height divided by a reference size.
     */
    float scaleRate = 1.0F;
    float scaleFactor = 0F;
	private float editScale = 0F;
    private float keypadWidth = 0F;
    
    /**
     * Spacing in screen pixels. sideMargin is fixed at 4, while gapA, gapB, gapC and keyMargin are
     * set in DetectResolution to 4 image pixels scaled by scaleFactor.
     */
    int topOffset = 0;
    int keyMargin = 0;
    int sideMargin = 0;
    int gapA = 0;
    int gapB = 0;
    int gapC = 0;
    int layoutOffset = 0;
    boolean shuffled = false;
    int extraBottom = 0;
    private int rowSpacing = 0;
    private int firstRowOffset = 0;
    private boolean useDescriptions = false;
    private boolean useSound = false;
    
    /**
     * Reference sizes dividing the screen height for editScale: refWidth in portrait, refHeight in
     * landscape.
     */
    private final float refWidth = 480F;
    private final float refHeight = 800F;
    Context context;
    IKeypadActionListener keyListener;
    /**
     * When true, key code -2 gets no pressed image in applyKeyImage.
     */
    boolean allowPressedState = false;
    /**
     * Target keypad width in pixels. DetectResolution replaces 0 or any value above the screen
     * height with the screen height.
     */
    int keypadWidthLimit = 0;
    
    boolean soundDisabled = false;
    /**
     * In mode 1, onInterceptTouchEvent does no hit testing, and character keys get state-list
     * backgrounds so the view's own pressed state drives highlighting.
     */
    int mode = 0;
    boolean longDescriptions = false;
    int variant = 0;

    /**
     * Fullest constructor. A null keyChars is passed on, so blank keys are placed at random by
     * shuffleKeys.
     */
    public KeypadViewDialog(Context context, int keypadType, int minLength, int layoutOffset, boolean shuffled, int extraBottom, int rowSpacing, int firstRowOffset, boolean allowPressedState, int keypadWidthLimit, boolean soundDisabled, int mode, boolean useDescriptions, boolean useSound, boolean longDescriptions, int variant)
    {
      super(context);
      this.extraBottom = extraBottom;
      this.allowPressedState = allowPressedState;
      this.rowSpacing = rowSpacing;
      this.firstRowOffset = firstRowOffset;
      this.useDescriptions = useDescriptions;
      this.useSound = useSound;
      this.variant = variant;
      this.longDescriptions = longDescriptions;
      this.keypadWidthLimit = keypadWidthLimit;
      
      initKeypad(keypadType, minLength, null, layoutOffset, shuffled, soundDisabled, mode);
    }

    /**
     * Takes a keyChars buffer whose blank positions are copied onto the freshly built character
     * list. The description, sound, first-row offset and variant options keep their defaults.
     */
    public KeypadViewDialog(Context context, int keypadType, int minLength, StringBuffer keyChars, int layoutOffset, boolean shuffled, int extraBottom, int rowSpacing, boolean allowPressedState, int keypadWidthLimit, boolean soundDisabled, int mode)
    {
	  super(context);
      this.extraBottom = extraBottom;
      this.allowPressedState = allowPressedState;
      this.rowSpacing = rowSpacing;
      this.keypadWidthLimit = keypadWidthLimit;
      
      initKeypad(keypadType, minLength, keyChars, layoutOffset, shuffled, soundDisabled, mode);
    }

    /**
     * referenceWidth becomes keypadWidthLimit; blank keys are placed at random.
     */
    public KeypadViewDialog(Context context, int keypadType, int minLength, int layoutOffset, boolean shuffled, int referenceWidth, boolean soundDisabled, int mode, int rowSpacing, int firstRowOffset, boolean useDescriptions, boolean useSound, int variant)
    {
      super(context);
      this.keypadWidthLimit = referenceWidth;
      this.rowSpacing = rowSpacing;
      this.firstRowOffset = firstRowOffset;
      this.firstRowOffset = firstRowOffset;
      this.useDescriptions = useDescriptions;
      this.useSound = useSound;
      this.variant = variant;
	
      initKeypad(keypadType, minLength, null, layoutOffset, shuffled, soundDisabled, mode);
    }

    /**
     * Shortest constructor. It copies blank positions from keyChars and leaves every margin and
     * description option at its default.
     */
    public KeypadViewDialog(Context context, int keypadType, int minLength, StringBuffer keyChars, int layoutOffset, boolean shuffled, int referenceWidth, boolean soundDisabled, int mode)
    {
      super(context);
      this.keypadWidthLimit = referenceWidth;
	  initKeypad(keypadType, minLength, keyChars, layoutOffset, shuffled, soundDisabled, mode);
    }

    /**
     * Adds every KeyButton to the inflated rows. It fills rows 0 to 3 from keyChars, mixing in
     * function keys at the start and end of row 3, and then builds the bottom row from keyLayout.
     * It needs DetectResolution to have set scaleFactor, the gaps and columnBounds first.
     */
    protected void createKeyboardLayOut()
    {
      int keys = 0;
      int cols = 0;
      String prefix = null;
      String keyImage = null;
      String keyPressedImage = null;

      // Without support level 2 the keypad shows a toast, marks itself unsupported for isSupported
      // and builds no keys.
      if (KeypadView.supportLevel != 2) {
	    Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
        supported = false;
    	return;
      }
      
      // Characters listed here are hidden as blank keys on type 9, as isSpecialChar decides.
      specialChars = TransKeyDialog.dummyString;
      int[][] keyLayout;
      if (keypadType == 4) {
        keyLayout = layoutType4;
        resources.getIdentifier(alphaSpaceName, StringDecoder.decode(""), packageName);
        cols = keysPerRowB;
      } else {
        keyLayout = layoutPortrait;
        if (keypadType == 9) {
          keyLayout = layoutSymbols;
        }
        resources.getIdentifier(spaceName, StringDecoder.decode(""), packageName);
        cols = keysPerRow;
      }

      // Number of character keys for this type. The row loop stops once it has placed that many,
      // and a type with no case here keeps 0.
      switch (keypadType) {
      case 4:
        keys = alphaKeys.length;
        break;
      case 5:
        keys = symbolKeys.length;
        break;
      case 6:
        keys = numberKeys.length;
        break;
      case 7:
        keys = punctuationKeys.length;
        break;
      case 8:
        keys = phoneKeys.length;
        break;
      case 9:
        keys = extraKeys.length;
      }
      // cnt counts placed character keys and becomes their key code. i counts function keys
      // already taken from the layout, so the bottom-row loop continues after them. item walks
      // keyChars, blanks included.
      int cnt = 0;
      int i = 0;
      int item = 0;
      
      // The background ids must be loaded before applyKeyImage calls setKeyBackground or
      // applyKeyBackground below.
      loadResourceIds();

      // Covers rows 0 to 3; type 4 stops after row 2.
      for (int row = 0; row < rowIds.length - 1; row++) {
        if ((keypadType == 4) && (row == 3)) {
          break;
        }
        int id = resources.getIdentifier(rowIds[row], StringDecoder.decode(""), packageName);
        LinearLayout linearLayout = (LinearLayout)findViewById(id);
        for (int column = 0; column < cols; column++)
        {
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
          LinearLayout.LayoutParams layoutParamsB = new LinearLayout.LayoutParams(-2, -2);

          // layoutParams is used for function keys and layoutParamsB for character and blank keys,
          // and each gets its own margins.
          setRowMargins(layoutParams, layoutParamsB, column, row);

          // Row 3 opens with a function key at column 0 and closes with another at column 8. The
          // column-0 case does not skip the character code below, so a character key follows it in
          // the same pass.
          if (row == 3) {
            if (column == 0) {
              if ((this.keypadType == 6) || (this.keypadType == 8)) {
                // For types 6 and 8, longDescriptions chooses between two image names for this
                // key.
                if (this.longDescriptions)
                  prefix = resourcePrefixes[PREFIX_MAIN] + StringDecoder.decode("");
                else
                  prefix = EMPTY_LABEL + resourcePrefixes[PREFIX_MAIN] + EMPTY_LABEL;
              }
              else {
                prefix = resourcePrefixes[PREFIX_MAIN] + StringDecoder.decode("");
              }
              keyImage = prefix + StringDecoder.decode("");
              KeyButton keyButton = new KeyButton(this.context, layoutPortrait[0][1]);
              Rect keySize = applyKeyImage(keyButton, prefix, keyImage);

              keyButton.setOnClickListener(this);
              // The scaled width is snapped to a column boundary, so a key spanning several
              // columns lines up with the character grid.
              layoutParams.width = Math.round(keySize.right * scaleFactor);
              layoutParams.width = snapToColumnWidth(layoutParams.width); 
              
              layoutParams.height = Math.round(keySize.bottom * scaleFactor);
              keyButton.setLayoutParams(layoutParams);
              keyButton.setFocusable(false);
              if ((this.keypadType == 6) || (this.keypadType == 8)) {
                keyButton.setContentDescription(StringDecoder.decode(""));
              }
              else
              {
                keyButton.setContentDescription(StringDecoder.decode(""));
              }

              linearLayout.addView(keyButton);
              
              if (this.soundDisabled) {
            	  keyButton.setSoundEffectsEnabled(false);
              }
              
              i++;
              // Stored for KeyInfoAddList, which uses it to shift the row's character keys past
              // this key.
              this.lastRowOverflow = Math.round((keySize.right - keySize.left) * scaleFactor);
            }
            if (column == 8) {
              prefix = resourcePrefixes[PREFIX_MAIN] + layoutPortrait[1][0];
              keyImage = prefix + StringDecoder.decode("");
              KeyButton keyButton = new KeyButton(context, layoutPortrait[1][1]);
              Rect keySize = applyKeyImage(keyButton, prefix, keyImage);

              keyButton.setOnClickListener(this);
              layoutParams.width = Math.round(keySize.right * scaleFactor);
              layoutParams.width = snapToColumnWidth(layoutParams.width); 
              layoutParams.height = Math.round(keySize.bottom * scaleFactor);
              keyButton.setLayoutParams(layoutParams);
              keyButton.setFocusable(false);
              if (this.useDescriptions)
                keyButton.setContentDescription(StringDecoder.decode(""));
              else {
                keyButton.setContentDescription(StringDecoder.decode(""));
              }
              linearLayout.addView(keyButton);
              
              if (this.soundDisabled) {
            	  keyButton.setSoundEffectsEnabled(false);
              }
              
              i++;
              // The second function key ends row 3; any key values left in keyChars are not
              // placed.
              break;
            }
          }
          // Ends the row early once keyChars is used up.
          if (item >= keyChars.length()) {
            break;
          }
          char ch = keyChars.charAt(item++);
          // A blank slot: it gets code -9 and a touch listener but no click listener, and it is
          // not added to keyInfoMap, so it never reports a key. It also does not advance cnt.
          if (ch == ' ')
          {
            KeyButton keyButton = new KeyButton(context, -9);
            if (keypadType == 4)
            {
              prefix = alphaSpaceName;
            }
            else
            {
              prefix = spaceName;
            }
            keyImage = prefix;
            keyPressedImage = keyImage;
            Rect keySize = applyKeyImage(keyButton, prefix, keyPressedImage);

            keyButton.setOnTouchListener(this);
            layoutParamsB.width = Math.round(keySize.right * scaleFactor);
            layoutParamsB.width = snapToColumnWidth(layoutParamsB.width);
            layoutParamsB.height = Math.round(keySize.bottom * scaleFactor);
            keyButton.setLayoutParams(layoutParamsB);
            
            if (useDescriptions)
              keyButton.setContentDescription(EMPTY_LABEL);
            else {
              keyButton.setContentDescription(EMPTY_LABEL);
            }
            linearLayout.addView(keyButton);
            
          }
          else
          {
            // Once every character for this type is placed, the rest of the row is left empty.
            if (keys <= cnt) {
              break;
            }
            // keyChars holds values that TransKeyCipher.DEC_WORD turns into the character to show;
            // the decoded character chooses the image name.
            ch = (char)TransKeyCipher.DEC_WORD(ch);

            // Letters use their offset in the alphabet, so 'c' gives the lower-case prefix plus 2.
            // Digits use the key's position cnt, with the space prefix on type 4.
            if (Character.isLowerCase((char)ch))
              prefix = resourcePrefixes[PREFIX_LOWER] + (ch - 'a');
            else if (Character.isUpperCase((char)ch)) {
              prefix = resourcePrefixes[PREFIX_UPPER] + (ch - 'A');
            }
            else if (Character.isDigit((char)ch)) {
              if (keypadType == 4)
                prefix = resourcePrefixes[PREFIX_SPACE] + cnt;
              else {
                prefix = resourcePrefixes[PREFIX_DIGIT] + cnt;
              }
            }
            else if (!Character.isSpace((char)ch)) {
              // Other symbols use the symbol prefix for positions below 10 or from 21 on, shifted
              // down by 11 from 21 on, so position 23 gives index 12. Positions 10 to 20 use the
              // digit prefix plus the position.
              if ((cnt < 10) || (cnt >= 21)) {
                int index = cnt;
                if (cnt >= 21) {
                  index -= 11;
                }
                prefix = resourcePrefixes[PREFIX_SYMBOL] + index;
              }
              else {
                prefix = resourcePrefixes[PREFIX_DIGIT] + cnt;
              }
            }
            // The key code is the key's order among character keys, which setKeyBackground
            // compares against 10 when it picks a background.
            KeyButton keyButton = new KeyButton(context, cnt);
            if (this.useDescriptions)
              keyButton.setContentDescription(mapLabel(String.valueOf((char)ch)));
            else {
              keyButton.setContentDescription(StringDecoder.decode(""));
            }
            // Special characters are never true outside type 9, so only that type hides keys here.
            if (!isSpecialChar((char)ch).booleanValue())
            {
              keyButton.setClickable(true);
              keyButton.setOnTouchListener(this);
              keyButton.setOnClickListener(this);
            } else {
              // special characters are shown as blank keys
              prefix = spaceName;

              // Hidden keys are counted per row by their code: 0 to 8, 9 to 18, 19 to 27 and 28 to
              // 31. The code is then set to -9, so touch handling treats the key as blank, though
              // it is still recorded below with its character.
              if (keyButton.keyCode <= 8) {
                this.rowCounts[0] += 1;
              } else if (keyButton.keyCode <= 18) {
                this.rowCounts[1] += 1;
              } else if (keyButton.keyCode <= 27) {
                this.rowCounts[2] += 1;
              } else if (keyButton.keyCode <= 31)
                this.rowCounts[3] += 1;
              keyButton.keyCode = -9;
            }
            keyImage = prefix + StringDecoder.decode("");
          	Rect keySize = applyKeyImage(keyButton, prefix, keyImage);
          	
            // Unlike function keys, character key widths are used as scaled without snapping.
            layoutParamsB.width = Math.round(keySize.right * scaleFactor);
            layoutParamsB.height = Math.round(keySize.bottom * scaleFactor);
            keyButton.setLayoutParams(layoutParamsB);
            keyButton.setFocusable(false);
            linearLayout.addView(keyButton);

            cnt++;
            // Records where the key sits on screen, so onInterceptTouchEvent can hit-test it by
            // coordinates.
            KeyInfoAddList(keyButton, ch, prefix, row, column);
            
            if (this.soundDisabled) {
            	keyButton.setSoundEffectsEnabled(false);
            }
          }        
      }
    }
      // The bottom row of function keys, taken from keyLayout starting after the entries used in
      // row 3.
      int id = resources.getIdentifier(rowIds[4], StringDecoder.decode(""), packageName);
      LinearLayout linearLayout = (LinearLayout)findViewById(id);

      // the bottom row continues after the function keys already placed in row 3
      int position = 0;
      for (; i < keyLayout.length; i++)
      {
    	if (keyLayout[i][1] == -10) {
    		i++;
    	}
    	  
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = keyMargin;
        layoutParams.bottomMargin = keyMargin;
        // The first key gets the side margin on its left; later keys get the type's gap.
        if (position == 0) {
          layoutParams.leftMargin = sideMargin;
          layoutParams.rightMargin = 0;
          position++;
        } else {
          if (keypadType == 4) {
            layoutParams.leftMargin = gapB;
            layoutParams.rightMargin = 0;
          }
          else {
            layoutParams.leftMargin = gapC;
            layoutParams.rightMargin = 0;
          }
          position++;
        }
        // Type 4 builds bottom-row names from the alternate prefix and the other types from the
        // main prefix; the layout entry's element 0 completes the name.
        if (keypadType == 4)
          prefix = resourcePrefixes[PREFIX_ALT] + keyLayout[i][0];
        else {
          prefix = resourcePrefixes[PREFIX_MAIN] + keyLayout[i][0];
        }
        KeyButton keyButton = new KeyButton(context, keyLayout[i][1]);
        
        // For these image names, variants 1 to 7 each append their own suffix to choose another
        // image. Other variant values keep the plain name.
        if (prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
        	prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
        	prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode("")) ||
    		prefix.equals(StringDecoder.decode(""))) {
        	switch (this.variant) {
        		case 1:
        			prefix += StringDecoder.decode("");
        			break;
        		case 2:
        			prefix += StringDecoder.decode("");
        			break;
        		case 3:
        			prefix += StringDecoder.decode("");
        			break;
        		case 4:
        			prefix += StringDecoder.decode("");
        			break;
        		case 5:
        			prefix += StringDecoder.decode("");
        			break;
        		case 6:
        			prefix += StringDecoder.decode("");
        			break;
        		case 7:
        			prefix += StringDecoder.decode("");
        			break;
        	}
          } 
        
      	// The pressed image name is the normal name plus a suffix.
      	Rect keySize = applyKeyImage(keyButton, prefix, prefix + StringDecoder.decode(""));
        keyButton.setOnClickListener(this);

        // Only the last key gets the right side margin, which closes the row symmetrically.
        if (i == keyLayout.length - 1) {
          layoutParams.rightMargin = sideMargin;
        }
        layoutParams.width = Math.round(keySize.right * scaleFactor);
        layoutParams.width = snapToColumnWidth(layoutParams.width); 
        layoutParams.height = Math.round(keySize.bottom * scaleFactor);
        keyButton.setLayoutParams(layoutParams);
        keyButton.setFocusable(false);
        // Function key codes each get their own description. Without useDescriptions, every other
        // code gets one shared description; with it, only the space key gets an extra one.
        if (keyButton.keyCode == -1) {
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        else if (keyButton.keyCode == -2) {
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        else if (keyButton.keyCode == -3) {
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        else if (keyButton.keyCode == -5) {
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        else if (keyButton.keyCode == -10){
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        else if (keyButton.keyCode == -8) {
          keyButton.setContentDescription(StringDecoder.decode(""));
        }
        if (this.useDescriptions) {
          if (keyButton.keyCode == -4)
            keyButton.setContentDescription(StringDecoder.decode(""));
        } else {
          if (keyButton.keyCode != -1 && 
        	  keyButton.keyCode != -2 && 
        	  keyButton.keyCode != -3 && 
        	  keyButton.keyCode != -5 && 
        	  keyButton.keyCode != -10 && 
        	  keyButton.keyCode != -8)
            keyButton.setContentDescription(StringDecoder.decode(""));
        }

        linearLayout.addView(keyButton);

        // Only the -8 key accepts long clicks.
        if (keyLayout[i][1] == -8) {
          keyButton.setLongClickable(true);
        }
        
        if (this.soundDisabled) {
        	keyButton.setSoundEffectsEnabled(false);
        }
      }
    }

    /**
     * Shared setup for every constructor; the order of steps matters. The character list comes
     * from the table for the type, never from the caller's buffer, which only supplies blank
     * positions. Then the layout is inflated and added, the screen is measured, and the keys are
     * built.
     */
    private void initKeypad(int keypadType, int minLength, StringBuffer keyChars, int layoutOffset, boolean shuffled, boolean soundDisabled, int mode)
    {
      this.keypadType = keypadType;
      this.minLength = minLength;
      // A new buffer is used, so changes made by shuffleKeys and copySpacePositions never touch
      // the caller's buffer.
      this.keyChars = new StringBuffer(50);
      this.layoutOffset = layoutOffset;
      this.shuffled = shuffled;
      this.soundDisabled = soundDisabled;
      this.mode = mode;
      
      int chars = 0;

      // Copies the table for the type as chars; a type with no case leaves keyChars empty.
      switch (keypadType) {
      case 4:
        chars = alphaKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)alphaKeys[i]);
        }

        break;
      case 5:
        chars = symbolKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)symbolKeys[i]);
        }

        break;
      case 6:
        chars = numberKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)numberKeys[i]);
        }

        break;
      case 7:
        chars = punctuationKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)punctuationKeys[i]);
        }

        break;
      case 8:
        chars = phoneKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)phoneKeys[i]);
        }

        break;
      case 9:
        chars = extraKeys.length;
        for (int i = 0; i < chars; i++) {
          this.keyChars.append((char)extraKeys[i]);
        }

      }
      
      // Context, resources and package name are needed for every getIdentifier lookup that
      // follows.
      this.context = getContext();
      this.resources = getResources();
      this.packageName = this.context.getPackageName();

      // Without a caller buffer the blank slots are random; with one, they copy its blank
      // positions.
      if (keyChars == null)
        shuffleKeys();
      else {
    	copySpacePositions(keyChars, this.keyChars);
      }
      
      RelativeLayout.LayoutParams rapper = new RelativeLayout.LayoutParams(-2, -2);

      setLayoutParams(rapper);
      int layoutId = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);

      this.inflater = ((LayoutInflater)this.context.getSystemService(StringDecoder.decode("")));
      this.keypadView = this.inflater.inflate(layoutId, null);

      addView(this.keypadView, new FrameLayout.LayoutParams(-2, -2));

      // DetectResolution must run before createKeyboardLayOut, which sizes every key with
      // scaleFactor and columnBounds.
      DetectResolution();
      createKeyboardLayOut();

      setOnTouchListener(this);
    }

    /**
     * Sets the margins for one slot of rows 0 to 3. Both parameter objects get a top margin of
     * keyMargin plus rowSpacing, and only character keys in row 0 add firstRowOffset.
     */
    private void setRowMargins(LinearLayout.LayoutParams layoutParams, LinearLayout.LayoutParams layoutParamsB, int column, int row)
    {
      layoutParamsB.topMargin = (this.keyMargin + this.rowSpacing);
      layoutParamsB.bottomMargin = 0;
      layoutParams.topMargin = (this.keyMargin + this.rowSpacing);
      layoutParams.bottomMargin = 0;
      if (row == 0)
      {
        layoutParamsB.topMargin += this.firstRowOffset;
      }
      if (column == 0)
      {
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = 0;
        // In row 3 of types other than 4, the first character follows a function key, so it gets a
        // gap instead of the side margin.
        if ((row == 3) && (this.keypadType != 4))
        {
          layoutParamsB.leftMargin = this.gapA;
          layoutParamsB.rightMargin = 0;
        }
        else
        {
          layoutParamsB.leftMargin = sideMargin;
          layoutParamsB.rightMargin = 0;
        }
      }
      else if (this.keypadType == 4)
      {
        layoutParamsB.leftMargin = this.gapB;
        layoutParamsB.rightMargin = 0;

        layoutParams.leftMargin = this.gapC;
        layoutParams.rightMargin = 0;
      }
      else
      {
        layoutParamsB.leftMargin = this.gapA;
        layoutParamsB.rightMargin = 0;

        layoutParams.leftMargin = this.gapC;
        layoutParams.rightMargin = 0;
      }

      // Row 3 gets extraBottom below it, but only once the screen size is known and extraBottom is
      // at least 1. Values of 50 or more are capped at 50 and written back to the field, so 80
      // becomes 50 for KeyInfoAddList too.
      if (row == 3)
      {
    	DebugLog.debug(EMPTY_TAG, StringDecoder.decode("") + this.screenHeight + StringDecoder.decode("")+this.screenWidth+StringDecoder.decode("") + this.extraBottom);
        if (this.screenWidth != 0)
        {
          if (this.screenHeight != 0)
          {
            if (this.extraBottom >= 1)
            {
              if (this.extraBottom >= 50) {
                this.extraBottom = 50;
                DebugLog.debug(EMPTY_TAG, StringDecoder.decode("") + this.extraBottom);
                layoutParamsB.bottomMargin = this.extraBottom;
                layoutParams.bottomMargin = this.extraBottom;
              }
              else
              {
                DebugLog.debug(EMPTY_TAG, StringDecoder.decode("") + this.extraBottom);
                layoutParamsB.bottomMargin = this.extraBottom;
                layoutParams.bottomMargin = this.extraBottom;
              }
            }
          }
        }
      }
    }

    // Inserts blank keys at random positions of the key characters.
    private void shuffleKeys()
    {
      // Types 5 and 6 insert five blanks whatever minLength is. Types 7 and 8 put one blank in the
      // first 11 slots and the rest after slot 10. Other types scatter blanks anywhere until
      // minLength have been added.
      int index = 0;
      int keyLength = this.keyChars.length();
      int len = keyLength + this.minLength;
      try
      {
        // If the algorithm is unavailable, the exception is logged and no blanks are inserted,
        // because getInstance fails before any insert.
        SecureRandom random = SecureRandom.getInstance(StringDecoder.decode(""));
        int i;
        if ((this.keypadType == 5) || (this.keypadType == 6))
        {
          // The offsets 0, 11 and 22 apply to the already-growing buffer. The five blanks land in
          // slots 0–10, 11–21, 22–31, 22–32 and 33–40.
          index = random.nextInt(11);
          this.keyChars.insert(index + 0, ' ');

          index = random.nextInt(11);
          this.keyChars.insert(index + 11, ' ');

          index = random.nextInt(10);
          this.keyChars.insert(index + 22, ' ');

          index = random.nextInt(11);
          this.keyChars.insert(index + 22, ' ');

          index = random.nextInt(8);
          this.keyChars.insert(index + 33, ' ');
        }
        else if ((this.keypadType == 7) || (this.keypadType == 8))
        {
          index = random.nextInt(11);
          this.keyChars.insert(index + 0, ' ');

          // nextInt needs a positive bound, so this branch needs more than 11 key values.
          int bound = keyLength - 11;

          // i tracks the buffer length, so the loop ends when the length reaches keyLength plus
          // minLength. With minLength 4 that makes four blanks in all, counting the first one.
          i = keyLength;
          while (i < len) {
            index = random.nextInt(bound);
            this.keyChars.insert(index + 11, ' ');

            int nc = this.keyChars.length();
            if (i < nc)
              i = nc;
          }
        }
        else
        {
          i = keyLength;
          while (i < len) {
            // Any slot from 0 to the current length minus 1 can receive a blank; nextInt needs at
            // least one key value here.
            index = random.nextInt(i);
            this.keyChars.insert(index, ' ');

            int nc = this.keyChars.length();
            if (i < nc)
              i = nc;
          }
        }
      }
      catch (NoSuchAlgorithmException e) {
    	  DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
      }

      // Type 9 gets a fixed tail appended after the blanks, even when no random source was found.
      if (this.keypadType == 9)
        this.keyChars.append(StringDecoder.decode(""));
    }

    /**
     * Walking left to right, each blank is inserted into dest at the same index it has in src, so
     * the blanks line up in both. For example, src "ab c" turns dest "abcd" into "ab cd".
     */
    private void copySpacePositions(StringBuffer src, StringBuffer dest)
    {
      int nc = src.length();
      for (int i = 0; i < nc; i++)
        if (src.charAt(i) == ' ')
          dest.insert(i, ' ');
    }

    private void loadResourceIds()
    {
      this.keyBgNormal = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.keyBgSpecial = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.keyBgPressed = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.keyBgType4 = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.keyBgType4Pressed = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
    }

    /**
     * Rounds a bitmap's corners with radius pixels. It fills a rounded rectangle, then draws the
     * bitmap with SRC_IN, which keeps bitmap pixels only where the rectangle was drawn, so the
     * corners stay transparent; the fill colour only supplies the shape.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float pixels)
    {
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();

      Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);

      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, w, h);
      RectF rectF = new RectF(rect);

      paint.setAntiAlias(true);
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(-12434878);
      canvas.drawRoundRect(rectF, pixels, pixels, paint);

      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);

      return output;
    }

  /**
   * Reads the screen metrics and derives scaleFactor, gaps, column bounds and keypad width, then
   * returns the screen height.
   */
  protected int DetectResolution()
  {
    this.metrics = new ScreenMetrics();
    this.metrics.init(this.context);
    
    this.metrics.refresh();
    
    screenWidth = metrics.getScreenWidth();
    screenHeight = metrics.getScreenHeight();
    density = metrics.getDensity();
    scaleRate = metrics.getScaleRate();
    int newHeight = screenHeight;
    

    if (this.metrics.isPortrait()) {
      this.editScale = ((float)newHeight / refWidth);
    } else {
      this.editScale = ((float)newHeight / refHeight);
    }

    int dpi = this.metrics.dpi;
    
    int cnt = 11;
    if (this.keypadType == 4) {
      cnt = 4;
    }
    this.sideMargin = 4;
    this.gapA = (int)(4.0F * scaleRate / 1.5F);
    
    // The limit is compared with and capped by the screen height from ScreenMetrics.
    if (this.keypadWidthLimit == 0 || this.keypadWidthLimit > this.screenHeight) {
      this.keypadWidthLimit = this.screenHeight;
    }
    this.gapA = 4;

    int mapResource = 0;
    if (this.keypadType == 4) {
      mapResource = this.resources.getIdentifier(resourcePrefixes[PREFIX_SPACE] + StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
    }
    else {
      mapResource = this.resources.getIdentifier(resourcePrefixes[PREFIX_DIGIT] + StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
    }

    // One key image is measured as a sample: the space-prefix image on type 4, the digit-prefix
    // image otherwise. Every key is assumed to share its width in the sizing below.
    Drawable drawable = this.resources.getDrawable(mapResource);
    int sampleWidth = drawable.getIntrinsicWidth();

    int maxGap = sideMargin * 2;
	// Fits cnt sample keys and cnt-1 image gaps of 4 into the limit minus 20*scaleRate and both
	// side margins. For example, limit 1080, scaleRate 3, sample 40 and 11 columns give
	// (1080-60-8)/(440+40), about 2.108.
	scaleFactor = ((this.keypadWidthLimit - (10.0F * scaleRate) * 2.0F) - maxGap) / (sampleWidth * cnt + gapA * (cnt - 1));

    // With that scale, gaps become round(4*2.108) = 8 and keys round(40*2.108) = 84 pixels. Column
    // bounds are then 84, 176, 268 and so on, and the keypad width is 8+924+80 = 1012.
    this.gapA = this.gapB = this.gapC = Math.round(4 * scaleFactor);
    this.keyMargin = this.gapA;
    this.gapB = this.gapA;
    this.gapC = this.gapA;
    int keyImageWidth = Math.round(sampleWidth * scaleFactor);
    
	this.columnBounds = new HashMap<Integer, Integer>();
	  for (int i = 0; i < cnt; i++) {	  
        this.columnBounds.put(i + 1, Math.round(keyImageWidth * (i + 1) + this.gapA * i));
	  }
	keypadWidth = sideMargin * 2 + keyImageWidth * cnt + gapA * (cnt - 1);

    return newHeight;
  }

// Returns the column boundary nearest to the given width.
private int snapToColumnWidth(int width) {
	  // Before DetectResolution has built the bounds, widths pass through unchanged.
	  if (this.columnBounds == null) {
		  return width;
	  }

	  // Finds the first checked bound at or above width and returns whichever of it and the
	  // previous bound is closer, with ties going to the smaller one. With bounds 84 and 176,
	  // width 150 gives 176 and width 130 gives 84. Widths above every checked bound, which runs
	  // from 1 to size-1, are returned as is.
	  for (int i=1; i<this.columnBounds.size(); i++) {
		  if (this.columnBounds.get(i) != null) {
			  if (this.columnBounds.get(i) >= width) {
				  if (i == 1) {
					  return this.columnBounds.get(i);
				  } else {
					  if ((this.columnBounds.get(i) - width) < (width - this.columnBounds.get(i-1))) {
						  return this.columnBounds.get(i);
					  } else {
						  return this.columnBounds.get(i-1);
					  }
				  }
			  }
		  } 
	  }
	  
	  return width;
  } 

  /**
   * Decodes the resource, rounds its corners by 12 pixels and wraps the result. The source bitmap
   * can be recycled because roundBitmap draws into a new bitmap.
   */
  public static Drawable getRoundedDrawable(Resources res, int resID) {
      Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
      Bitmap croppedBitmap = roundBitmap(bitmap, 12F);
      BitmapDrawable drawable = new BitmapDrawable(res, croppedBitmap);
      bitmap.recycle();
      
      return drawable;
  }
  
    public int getKeypadType()
    {
      return this.keypadType;
    }

  /**
   * Null keys and function or blank keys (negative codes) are left alone, so they keep their
   * state-list backgrounds. Character keys get a pressed or normal background chosen by keypad
   * type.
   */
  private void setKeyBackground(KeyButton btn, boolean pressed)
  {
    if (btn == null)
      return;
    if (btn.keyCode < 0)
      return;
    if (pressed) {
      if (this.keypadType == 4)
        btn.setBackgroundResource(this.keyBgType4Pressed);
      else
        btn.setBackgroundResource(this.keyBgPressed);
    }
    else
    {
      // Apart from type 4 and type 9, codes below 10 get the normal background and the rest the
      // special one, so code 12 on type 6 gets the special one.
      if (this.keypadType == 4)
        btn.setBackgroundResource(this.keyBgType4);
      else if ((this.keypadType != 9) && (btn.keyCode < 10))
        btn.setBackgroundResource(this.keyBgNormal);
      else
        btn.setBackgroundResource(this.keyBgSpecial);
    }
  }

    /**
     * Swaps a one-character label for its description through a fixed table of pairs. A label that
     * matches no entry is returned unchanged.
     */
    private String mapLabel(String label)
    {
      if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
        label = StringDecoder.decode("");
      } else if (label.equals(StringDecoder.decode(""))) {
    	label = StringDecoder.decode("");
      }
      return label;
    }

    /**
     * Scans every recorded key for one whose rectangle contains the point, with all four edges
     * inclusive, and returns null when none does. HashMap order decides which key wins if
     * rectangles overlap.
     */
    public KeyButton GetCurrentKeyInfo(int x, int y)
    {
      KeyButton key_info = null;

      for (Map.Entry<Integer, Object> m : this.keyInfoMap.entrySet()) {
        key_info = (KeyButton)m.getValue();
        if ((x >= key_info.left) && (x <= key_info.right) && (y >= key_info.top) && (y <= key_info.bottom))
        {
          DebugLog.info(EMPTY_TAG, StringDecoder.decode("") + key_info.left + StringDecoder.decode("") + key_info.top + StringDecoder.decode("")+key_info.right+StringDecoder.decode("")+key_info.bottom);
          return key_info;
        }
      }
      return null;
    }


  	/**
  	 * The key currently highlighted by the touch handling, reset to normal when the finger leaves
  	 * it or lifts.
  	 */
  	private KeyButton currentKey = null;

  	/**
  	 * Tracks touches over the keypad, highlights the key under the finger and reports a key on
  	 * release. In mode 1 it defers to the default behaviour and does nothing else.
  	 */
  	@Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
      DebugLog.info(EMPTY_TAG, StringDecoder.decode("") + event);
      if (this.mode == 1) {
        return super.onInterceptTouchEvent(event);
      }

      this.touchX = ((int)event.getX());
      this.touchY = ((int)event.getY());
      KeyButton key_info = GetCurrentKeyInfo(this.touchX, this.touchY);

      int action = event.getAction();
      switch (action) {
      // Action 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP. Down records the start key
      // and falls through into the move code, so the key under the finger lights up at once.
      case 0:
        this.lastKeyDown = key_info;
        this.keyMoved = false;
      case 2:
        if (this.lastKeyDown != key_info) {
          this.keyMoved = true;
        }
        // A blank key clears the highlight and stops interception handling without changing
        // currentKey.
        if ((key_info != null) && (key_info.keyCode == -9)) {
          setKeyBackground(this.currentKey, false);
          return false;
        }
        if (key_info != null) {
          this.pressedRow = key_info.keyValue;
          // The highlight moves only when the keyValue under the finger changes, so small moves
          // inside one key do not redraw backgrounds.
          if (this.highlightedRow != key_info.keyValue) {
            this.highlightedRow = key_info.keyValue;
            setKeyBackground(this.currentKey, false);
            setKeyBackground(key_info, true);

            this.currentKey = key_info;
          }
        } else {
          this.highlightedRow = 0;
          this.pressedRow = 0;
          setKeyBackground(this.currentKey, false);
          this.currentKey = null;
        }
        break;
      case 1:
        // A tap that began and ended on the same key is left to that button's own click handling,
        // which reports it through onClick, so it is not reported twice.
        if ((key_info == this.lastKeyDown) && (!this.keyMoved))
        {
          return false;
        }
        this.touchX = ((int)event.getX());
        this.touchY = ((int)event.getY());
        key_info = GetCurrentKeyInfo(this.touchX, this.touchY);

        // After a slide, the key under the release point is reported.
        if (key_info != null) {
        	this.keyListener.onKey(key_info);
        	setKeyBackground(key_info, false);
        	this.currentKey = null;
        } else {
        	setKeyBackground(this.currentKey, false);
          this.currentKey = null;
        }

        this.highlightedRow = 0;
        this.pressedRow = 0;
      }

      // Other actions and handled ones both return the default interception result, so child
      // buttons keep getting events.
      return super.onInterceptTouchEvent(event);
    }

    /**
     * Searches the bottom row for the -4 key and returns null if it is absent; every child of that
     * row is taken to be a KeyButton.
     */
    protected KeyButton getSpaceKey() {
      int id = this.resources.getIdentifier(rowIds[4], StringDecoder.decode(""), this.packageName);
      LinearLayout linearLayout = (LinearLayout)findViewById(id);
      int cnt = linearLayout.getChildCount();
      for (int i = 0; i < cnt; i++) {
        KeyButton key = (KeyButton)linearLayout.getChildAt(i);
        if (key.keyCode == -4) {
          return key;
        }
      }

      return null;
    }

    /**
     * Callers pass the image name as keyImage and the pressed image name as keyPressedImage. It
     * returns the normal image's unscaled size, which callers multiply by scaleFactor.
     */
    private Rect applyKeyImage(KeyButton keyButton, String keyImage, String keyPressedImage)
    {
      // Blank keys show the same image pressed and unpressed.
      if (keyImage.equals(spaceName)) {
        keyPressedImage = keyImage;
      }

      int id = this.resources.getIdentifier(keyImage, StringDecoder.decode(""), this.packageName);
      Drawable drawable = this.resources.getDrawable(id);
      if (drawable == null) return null;

      // Character keys get the image as foreground over a background from the background ids.
      // Function and blank keys get a state-list background instead: the negated state id selects
      // the unpressed image and the plain id the pressed one.
      if ((keyButton.keyCode >= 0) && (!keyImage.equals(spaceName))) {
        if (this.mode == 1) {
          applyKeyBackground(keyButton);
        }
        else {
          setKeyBackground(keyButton, false);
        }
        keyButton.setImageDrawable(drawable);
      }
      else {
        StateListDrawable d = new StateListDrawable();
        int pressedID = this.resources.getIdentifier(keyPressedImage, StringDecoder.decode(""), this.packageName);
        Drawable pressedDrawable = this.resources.getDrawable(pressedID);
        if (drawable != null) {
          d.addState(new int[] { -16842919 }, drawable);
        }
        if (((!this.allowPressedState) || (keyButton.keyCode != -2)) && (pressedDrawable != null)) {
          d.addState(new int[] { 16842919 }, pressedDrawable);
        }
        keyButton.setBackgroundDrawable(d);
      }

      return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

  /**
   * Works out the key's screen rectangle from its row and column and records it under the
   * character value. For example, with key width 84 and gap 8, column 3 starts at 4 + 252 + 24 =
   * 280.
   */
  public void KeyInfoAddList(KeyButton keyButton, int ch, String keyImage, int row, int column) {
    
    // Only the first recorded key's image is measured; every later key is assumed to have the same
    // scaled size.
    if (keyWidth == 0 || keyHeight == 0) {
      Rect key = getImageSize(keyImage);
      keyWidth = key.right - key.left;
      keyHeight = key.bottom - key.top;

      keyWidth = Math.round(keyWidth * scaleFactor);
      keyHeight = Math.round(keyHeight * scaleFactor);
    }
    
    int topOffset = 0;
    // Row 3 characters follow a function key, so they move one column right, or two when that key
    // is wider than 1.5 keys.
    if (row == 3) {
      column++;
      if (lastRowOverflow > keyWidth * 1.5F) {
    	  column++;
      }    	  
    }
	
    int left = 0;
    if (keypadType == 4) {
      left = sideMargin + keyWidth * column + gapB * column;
    } else {
      left = sideMargin + keyWidth * column + gapA * column;
    }

    // Each row adds one key height, one keyMargin and one rowSpacing below the first. Rows above 3
    // also add extraBottom, and firstRowOffset applies to every row.
    topOffset = this.topOffset + keyMargin + keyHeight * row + keyMargin * row + this.rowSpacing * (row + 1);
    if (row > 3) {
      topOffset += this.extraBottom;
    }

    int top = topOffset + this.firstRowOffset;

    keyButton.setInfo(ch, left, top, keyWidth, keyHeight, row, column, keyImage);
    this.keyInfoMap.put(new Integer(ch), keyButton);
  }

  /**
   * Used in mode 1. It gives a character key a state-list background so the view's pressed state
   * switches images, choosing the normal image by the same rules as setKeyBackground.
   */
  private void applyKeyBackground(KeyButton key)
  {
    int normalID = 0;

    if (key == null)
      return;
    if (key.keyCode < 0)
      return;
    if (this.keypadType == 4) {
      normalID = this.keyBgType4;
      Drawable normalDrawable = this.resources.getDrawable(normalID);
      int pressedID = this.keyBgType4Pressed;
      Drawable pressedDrawable = this.resources.getDrawable(pressedID);
      StateListDrawable d = new StateListDrawable();
      d.addState(new int[] { -16842919 }, normalDrawable);
      d.addState(new int[] { 16842919 }, pressedDrawable);
      key.setBackgroundDrawable(d);
    }
    else {
      if ((this.keypadType != 9) && (key.keyCode < 10)) {
        normalID = this.keyBgNormal;
      }
      else {
        normalID = this.keyBgSpecial;
      }
      Drawable normalDrawable = this.resources.getDrawable(normalID);
      int pressedID = this.keyBgPressed;
      Drawable pressedDrawable = this.resources.getDrawable(pressedID);
      StateListDrawable d = new StateListDrawable();
      d.addState(new int[] { -16842919 }, normalDrawable);
      d.addState(new int[] { 16842919 }, pressedDrawable);
      key.setBackgroundDrawable(d);
    }
  }

  /**
   * Clears the highlight state before reporting, so the touch handling starts fresh on the next
   * touch.
   */
  @Override
  public void onClick(View view)
  {
    if (this.keyListener == null) {
      return;
    }
    if ((view instanceof KeyButton)) {
      KeyButton keyButton = (KeyButton)view;
      setKeyBackground(keyButton, false);
      this.currentKey = null;
      this.pressedRow = 0;
      this.highlightedRow = 0;
      
      this.keyListener.onKey(keyButton);
    }
  }
  
  public float getEditCharScaleRate() {
	return editScale;
  }

  /**
   * Returning false leaves each touched view's default handling, such as clicks, in place.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    return false;
  }

  public void setKeypadActionListener(IKeypadActionListener keypadActionListener) {
    this.keyListener = keypadActionListener;
  }

    /**
     * Returns the unscaled intrinsic size of a named drawable, or null when no resource has that
     * name.
     */
    public Rect getImageSize(String keyImage)
    {
      int id = this.resources.getIdentifier(keyImage, StringDecoder.decode(""), getContext().getPackageName());
      if (id == 0) {
        return null;
      }

      Drawable drawable = this.resources.getDrawable(id);
      if (drawable == null) {
        return null;
      }

      Rect keyRect = new Rect();
      keyRect.left = 0;
      keyRect.right = drawable.getIntrinsicWidth();
      keyRect.top = 0;
      keyRect.bottom = drawable.getIntrinsicHeight();

      return keyRect;
    }
    
    /**
     * Only type 9 hides keys: it returns true when the character appears in specialChars.
     */
    private Boolean isSpecialChar(char c)
    {
      if (this.specialChars == null) {
        return Boolean.valueOf(false);
      }
      if (this.keypadType != 9) {
        return Boolean.valueOf(false);
      }
      if (this.specialChars.contains(Character.toString(c))) {
        return Boolean.valueOf(true);
      }
      return Boolean.valueOf(false);
    }
    
    public boolean isSupported() {
    	return supported;
    }
    
    /**
     * Returns scaleFactor, the image-to-screen ratio from DetectResolution, not the scaleRate
     * field.
     */
    public float getScaleRate() {
    	return scaleFactor;
    }
    
    /**
     * Pixel width computed by DetectResolution: both side margins plus every scaled key and gap in
     * one row.
     */
    public float getKeypadWidth() {
    	return keypadWidth;
    }
}
