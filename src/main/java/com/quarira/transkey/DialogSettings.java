/*
 * Holds keypad options and typed-input state in one serializable object. The Bundle constructor
 * reads the mTK_* extras and copies each value into every field that names the same thing, so
 * readers of any alias see the same value. Fields not read from the Bundle keep their declared
 * defaults. reset clears only the input state.
 */
package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 키패드 설정과 입력 상태. 키패드 형태마다 같은 값을 제 이름으로 부르므로 그 이름들을 모두 가짐.
 * Bundle로 만들 때는 공개 키(mTK_*)를 읽음.
 */
public class DialogSettings implements Serializable {
    // lengths and messages
    public int requiredLength = 16, maxLength = 16, minLength, maxDataLength, minPatternLength = 4;
    public String minLengthMessage, maxLengthMessage, toastMessage, dialogMessage, dialogTitle, alertTitle,
            alertDialogTitle, specialKeyMessage, symbolDisabledMessage, disableSymbolMessage, popupTitleMessage;
    public boolean useMaxCallback, useMinCallback, minMessageAsToast, maxMessageAsToast;
    // keypad types and display
    public int keypadType, selectedKeypadType, previousKeypadType, currentKeypadType, savedKeypadType,
            inputType, exInputType, displayMode, displayOption, language, languageType, buttonType, uniqueIdMode,
            commonKeyMode, extraDataMode, activityOption, layoutOption, exportMode, buttonEventType, buttonEventListenerType;
    public int keyGapPx, keyHeightPx, keySlotWidthPx, shrinkPercent = 40, editCharReduceRate = 40, leftRightMargin,
            keypadMargin, keypadTopMargin, keypadHighestTopMargin, line3Padding, topPadding, highestTopPadding,
            hintTextSize, editTextSize, timeoutSeconds = 2;
    public float textSize, imageScale, popupHeightRate, qwertyButtonMargin = 1f, numberButtonMargin = 1f, qwertyHeight, numberHeight;
    public String hintText, hint, label, labelText, titleText, messageText, extraText = "";
    public int messageTextColor = Color.BLACK, patternIdleColor = Color.GRAY, patternSelectColor = Color.BLUE;
    // switches
    public boolean secureFlag, showNavigation, soundEnabled, playSound, useSound, playButtonSound, autoDone, autoFinish,
            cursorEnabled = true, showCursor = true, shiftEnabled = true, useShiftOption, useKeypadToggle = true, shiftLocked,
            capsLock, toggleFlag, upperFixMode, useUpperFixMode, showDialog, disableSpecialKeypad, symbolDisabled,
            disableSymbol, hideSpace, spaceDisabled, disableSpace, disableSpaceKey, showActionButton, keepKeypadVisible,
            keepVisible, animate, useKeypadAnimation, autoSwitch, noAutoHide, hideImmediately, maskImmediately,
            useCursorImage, useCustomCursor, sequential, sequentialKey, randomNumpad, useTalkBack, supportSpeakPassword,
            useClearButton = true, useAutoFocusing, extraFlag, preventCapture, numpadUseCancelButton,
            useNumpadCancelButton, disableButtonEffect, disableDragEffect, useCustomDummy;
    public boolean useRandomPadding = true, sameKeyEncrypt = true, sameKeyEncryptEnable = true, useRandomData = true;
    public String publicKey, rsaPublicKey, dummyString;
    // input state: the typed keys, encrypted 16 bytes each, and what is shown for them
    public int inputLength, dataLength;
    public byte[] encryptedData, encryptedInput, cipherData, cipherBytes;
    public String maskedText = "", dummyData = "", dummyInput = "";
    public StringBuffer[] keyChars = new StringBuffer[1];
    public int[][] keyArrangements = new int[1][];
    public StringBuffer[] keyOrders = new StringBuffer[1];

    /**
     * Leaves every field at its declared default, e.g. maxLength 16 and minPatternLength 4.
     */
    public DialogSettings() {
    }

    public DialogSettings(Bundle extras) {
        // A null Bundle returns at once, so every field keeps its declared default instead of the
        // getInt fallbacks below.
        if (extras == null)
            return;
        // Both length fields take mTK_maxLength, and fall back to 16 when the key is absent.
        requiredLength = maxLength = extras.getInt("mTK_maxLength", 16);
        minLength = extras.getInt("mTK_minLength", 0);
        // The same key is read a second time with a different fallback. When it is absent,
        // minLength becomes 0 while minPatternLength keeps 4.
        minPatternLength = extras.getInt("mTK_minLength", minPatternLength);
        // Falls back to 5, the lowercase letter keypad, when mTK_keypadType is missing.
        selectedKeypadType = extras.getInt("mTK_keypadType", 5);
        // keypadType, inputType and displayMode all receive mTK_inputType, which defaults to 0.
        keypadType = inputType = displayMode = extras.getInt("mTK_inputType", 0);
        minLengthMessage = extras.getString("mTK_minLengthMessage");
        // The max-length text also becomes toastMessage, so both stay equal after construction.
        maxLengthMessage = toastMessage = extras.getString("mTK_maxLengthMessage");
        hintText = hint = extras.getString("mTK_setHint");
        label = labelText = titleText = messageText = extras.getString("mTK_label");
        // Defaults to true, so only an explicit false hides the cursor.
        cursorEnabled = showCursor = extras.getBoolean("mTK_showCursor", true);
        publicKey = rsaPublicKey = extras.getString("mTK_rsa_public_key");
        // Same-key encryption is on unless the extra says false. The symbol and space switches
        // below are off unless the extra says true.
        sameKeyEncrypt = sameKeyEncryptEnable = extras.getBoolean("mTK_SameKeyEncrypt", true);
        // All three symbol aliases get one value, so code that checks any of them agrees.
        symbolDisabled = disableSymbol = disableSpecialKeypad = extras.getBoolean("mTK_disableSymbol", false);
        spaceDisabled = disableSpace = disableSpaceKey = hideSpace = extras.getBoolean("mTK_disableSpace", false);
    }

    /** 입력을 비움 */
    public void reset() {
        // Resets the counters together with the byte arrays and masked strings. Settings read from
        // the Bundle are not touched.
        inputLength = dataLength = 0;
        encryptedData = encryptedInput = cipherData = cipherBytes = null;
        maskedText = dummyData = dummyInput = "";
    }
}
