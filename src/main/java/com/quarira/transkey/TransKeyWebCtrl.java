package com.quarira.transkey;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.ConstantDecoder;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.logging.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public
class TransKeyWebCtrl implements IKeypadActionListener
{
    static String inputPasswordResName;
    static String cursorResName;
    private static final String TAG = "TransKeyCtrl";
    static String[] labelPrefixes;
    ITransKeyActionListener actionListener;
    ITransKeyActionListenerEx actionListenerEx;
    Resources resources;
    String naviImagePrefix;
    String currentImageName;
    Window window;
    String dialogTitle;
    boolean soundEnabledFlag;
    boolean useAnimation;
    boolean reArrangeKeypad;
    Toast toast;
    int keypadType;
    int hideTimerDelay;
    boolean initialized;
    boolean needsRebuild;
    int statusBarTop;
    int unusedCounter;
    boolean keypadVisibleFlag;
    ITransKeyCallbackListener callbackListener;
    private Context context;
    private FrameLayout frameLayout;
    private KeypadView keypadView;
    boolean shiftState;
    RelativeLayout buttonContainer;
    private TransKeyCipher cipher;
    private DialogSettings settings;
    private final String simpleName;
    private int currentIdx;
    private Drawable normalKeyDrawable;
    private Drawable normalBackground;
    private Drawable specialBackground;
    private Drawable shiftBackground;
    private KeypadView[] keypads;
    private LinearLayout.LayoutParams rowLayoutParams;
    private Handler handler;
    float scaleRate;
    boolean useButtonEffect;
    boolean reservedFlag;
    boolean reservedOption;
    private float scaledDensity;
    private int clickSoundId;
    private SoundPool soundPool;
    private boolean[] keyStateFlags;
    boolean useCustomMaxAlert;
    boolean useCustomMinAlert;
    private boolean reservedState;
    private boolean allowSpace;
    private float reservedRatio;
    private int heightOnKeypress;
    private int reservedSize;
    private final String reservedText;
    protected static boolean autoFinish;

    public TransKeyWebCtrl(Context context) throws Exception {
        super();
        this.simpleName = this.getClass().getSimpleName();
        this.keyStateFlags = new boolean[5];
        this.handler = new Handler();
        this.currentIdx = 0;
        this.statusBarTop = 0;
        this.initialized = false;
        this.naviImagePrefix = "";
        this.currentImageName = "";
        this.hideTimerDelay = 2;
        this.needsRebuild = false;
        this.unusedCounter = 0;
        this.keypadVisibleFlag = true;
        this.window = null;
        this.toast = null;
        this.buttonContainer = null;
        this.shiftState = false;
        this.scaleRate = 0.0f;
        this.soundEnabledFlag = false;
        this.keypads = new KeypadView[5];
        this.useAnimation = false;
        this.reArrangeKeypad = true;
        this.useButtonEffect = false;
        this.reservedFlag = false;
        this.dialogTitle = "";
        this.reservedOption = false;
        this.useCustomMaxAlert = false;
        this.useCustomMinAlert = false;
        this.reservedState = false;
        this.allowSpace = true;
        this.reservedRatio = 0.0f;
        this.heightOnKeypress = 0;
        this.reservedSize = 0;
        this.reservedText = "";
        this.context = context;
        this.resources = this.context.getResources();
        this.window = ((Activity)this.context).getWindow();
        this.scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void init(Intent intent, FrameLayout frameLayout, RelativeLayout buttonContainer) {
        this.frameLayout = frameLayout;
        this.buttonContainer = buttonContainer;
        this.loadSettings(intent);
        if(this.soundEnabledFlag) {
            if(Build.VERSION.SDK_INT >= 14) {
                ((Activity)this.context).getWindow().setFlags(8192, 8192);
            }

            DebugLog.info("TransKeyCtrl", ConstantDecoder.decode(""));
        }
        else {
            DebugLog.info("TransKeyCtrl", KeyDerivation.decode(""));
        }
    }

    private void loadSettings(Intent intent) {
        this.settings = new DialogSettings();
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        String algorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if(algorithm == null) {
            algorithm = "SEED";
        }

        this.cipher = new TransKeyCipher(algorithm);
        byte[] pbkdf_salt = intent.getByteArrayExtra("");
        byte[] pbkdf_password = intent.getByteArrayExtra("");
        int pbkdf_iterate = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);
        if(cryptType == 0) {
            this.cipher.generateSecureKey();  // generate
        }
        else if(pbkdf_salt == null) {
            byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
            if(secureKey == null) {
                this.cipher.generateSecureKey();
            }
            else {
                this.cipher.setSecureKey(secureKey);
            }
        }
        else {
            byte[] derivedKey = null;
            try {
                if(pbkdf_password != null && pbkdf_password.length != 0) {
                    derivedKey = this.generateKey(pbkdf_salt, pbkdf_password, pbkdf_iterate);
                }
                else {
                    derivedKey = this.generateKey(pbkdf_salt);
                }
            }
            catch(NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException keyException) {
                DebugLog.debug(KeyDerivation.decode(""), keyException.getStackTrace().toString());
            }
            catch(Exception exception) {
                DebugLog.debug(ConstantDecoder.decode(""), exception.getStackTrace().toString());
            }

            if(derivedKey != null) {
                this.cipher.setSecureKey(derivedKey);
            }
            else {
                derivedKey = intent.getByteArrayExtra("mTK_secureKey");
                this.cipher.setSecureKey(derivedKey);
            }
        }

        this.settings.keypadType = intent.getIntExtra("mTK_keypadType", 5);
        this.settings.inputType = intent.getIntExtra("mTK_inputType", 0);
        this.settings.maxLength = intent.getIntExtra("mTK_maxLength", 16);
        this.settings.minLength = intent.getIntExtra("mTK_minLength", 0);
        this.settings.label = intent.getStringExtra("mTK_label");
        this.settings.disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        this.settings.disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        this.settings.disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        this.settings.sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        this.settings.showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        this.settings.useAutoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);
        this.settings.useCustomCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);
        this.settings.qwertyButtonMargin = intent.getFloatExtra("mTK_qwerty_button_margin", 1.0f);
        this.settings.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1.0f);
        this.settings.randomNumpad = intent.getBooleanExtra("mTK_random_numpad", false);
        this.hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
        this.useCustomMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);
        this.useCustomMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);
        this.setAllFlags(true);
        if(this.settings.maxLength <= 0) {
            this.settings.maxLength = 16;
        }

        if(this.settings.minLength < 0) {
            this.settings.minLength = 0;
        }

        if(this.settings.inputType != 0 && this.settings.inputType != 1 && this.settings.inputType != 2 && this.settings.inputType != 3 && this.settings.inputType != 4) {
            this.settings.inputType = 0;
        }

        if(this.settings.label == null) {
            this.settings.label = "";
        }

        this.settings.extraDataMode = intent.getIntExtra("", 0);
        if(this.settings.extraDataMode != 1) {
            this.settings.extraDataMode = 0;
        }

        this.settings.hint = intent.getStringExtra("mTK_setHint");
        this.settings.hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        this.settings.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        this.settings.minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        this.settings.keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        this.settings.keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        this.settings.keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        this.settings.keypadMargin = ((int)(((float)this.settings.keypadMargin) * this.scaledDensity));
        this.settings.keypadTopMargin = ((int)(((float)this.settings.keypadTopMargin) * this.scaledDensity));
        this.settings.keypadHighestTopMargin = ((int)(((float)this.settings.keypadHighestTopMargin) * this.scaledDensity));
        this.settings.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if(this.settings.editCharReduceRate < 30 || this.settings.editCharReduceRate > 100) {
            this.settings.editCharReduceRate = 30;
        }

        this.settings.playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        this.settings.leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);
        this.settings.useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        this.settings.buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        this.settings.supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        this.settings.extraFlag = intent.getBooleanExtra("", false);
        this.settings.language = intent.getIntExtra("mTK_Language", 0);
        this.settings.useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        this.settings.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        this.settings.useKeypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
        this.settings.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        this.settings.numpadUseCancelButton = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);
        this.settings.alertDialogTitle = intent.getStringExtra("mTK_alertdialog_title");
        this.settings.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);
        this.settings.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        this.settings.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0.0f);
        this.settings.numberHeight = intent.getFloatExtra("mTK_number_height", 0.0f);
        this.settings.useCustomDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);
        this.settings.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);
        this.settings.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        this.settings.dummyString = intent.getStringExtra("mTK_use_dummy_string");
        if(this.keypadView != null) {
            this.keypadView.setVisibility(4);
        }

        if(this.frameLayout != null) {
            this.frameLayout.setVisibility(4);
        }

        if(this.settings.playButtonSound) {
            this.loadSound(this.context);
        }
    }

    @Override
    public void onKey(KeyButton key) {
        if(key.keyCode == -9) {
            return;
        }

        if(key.keyCode == -8) { // backspace
            this.deleteLastChar();
            if(this.actionListenerEx != null) {
                this.actionListenerEx.input(1);
            }
        }
        else if(key.keyCode == -6) { // shift
            this.toggleShift();
        }
        else if(key.keyCode == -5) {
            if(TransKeyWebCtrl.autoFinish) {
                if(this.toast != null) {
                    this.toast.cancel();
                }

                this.ClearAllData();
                this.updateSpaceKeyState();
                if(this.actionListenerEx != null) {
                    ++this.currentIdx;
                    this.actionListenerEx.input(2);
                }
            }
            else if(this.settings.minLength > 0 && this.settings.inputLength < this.settings.minLength) {
                if(!this.useCustomMinAlert) {
                    this.showMinLengthAlert();
                }
                else if(this.callbackListener != null) {
                    this.callbackListener.minTextSizeCallback();
                }
            }
            else {
                this.animateHide(this.frameLayout);
                this.finishWithMessage(null);
            }

            this.playKeySound(key);
            return;
        }
        else if(key.keyCode == -10) { // cancel
            this.cancelWithMessage(null);
            return;
        }
        else if(key.keyCode == -1) {
            this.needsRebuild = true;
            if(!this.settings.sequentialKey) {
                this.showKeypadType(this.keypadView.keyPadType);
            }
            else if(this.keypadView.keyPadType == 5 || this.keypadView.keyPadType == 6) {
                this.showKeypadType(7);
            }
            else if(this.keypadView.keyPadType == 7 || this.keypadView.keyPadType == 8) {
                this.showKeypadType(5);
            }
        }
        else if(key.keyCode == -2) {
            if(!this.settings.disableSymbol) {
                if(this.keypadView.keyPadType != 9) {
                    this.settings.previousKeypadType = this.keypadView.keyPadType;
                    this.showKeypadType(9);
                }
            }
            else {
                String message = KeyDerivation.decode("");
                if(this.settings.disableSymbolMessage != null && this.settings.disableSymbolMessage.length() > 0) {
                    message = this.settings.disableSymbolMessage;
                }

                String btnPosTitle = ConstantDecoder.decode("");
                int lang = this.settings.language;
                if(lang == 0) {
                    btnPosTitle = ConstantDecoder.decode("");
                }
                else if(lang == 2) {
                    btnPosTitle = KeyDerivation.decode("");
                }

                if(this.dialogTitle == null || this.dialogTitle.equals("")) {
                    this.dialogTitle = "\ud14c\uc2a4\ud2b8\ud0c0\uc774\ud2c0";
                }

                if(this.dialogTitle.length() > 0) {
                    new AlertDialog.Builder(this.context).setTitle(this.dialogTitle).setMessage(message).setPositiveButton(btnPosTitle, new DialogDismissListener()).show();
                }
                else {
                    new AlertDialog.Builder(this.context).setTitle(message).setPositiveButton(btnPosTitle, new DialogDismissListener()).show();
                }
            }
        }
        else if(key.keyCode == -3) {
            if(this.settings.previousKeypadType == 0) {
                this.settings.previousKeypadType = 5;
            }

            this.showKeypadType(this.settings.previousKeypadType);
        }
        else {
            if(this.settings.disableSpace && key.keyCode == -4) {
                return;
            }

            if(this.addKeyValue(key)) {
                if(this.actionListenerEx != null) {
                    ++this.currentIdx;
                    this.actionListenerEx.input(0);
                }
            }
        }

        this.playKeySound(key);
        this.updateSpaceKeyState();
        if(TransKeyWebCtrl.autoFinish && this.settings.maxLength == this.settings.inputLength) {
            this.animateHide(this.frameLayout);
            this.finishWithMessage(null);
        }
    }

    private void cancelWithMessage(String errMessage) {
        if(this.keypadView != null)
            DebugLog.debug("TransKeyCtrl", new StringBuilder().insert(0, ConstantDecoder.decode("")).append(this.keypadView.keyPadType).append(KeyDerivation.decode("")).append(this.keypadView).toString());
        this.animateHide(this.frameLayout);
        if(!this.useButtonEffect) {
            this.frameLayout.setVisibility(8);
        }

        if(this.actionListener != null) {
            Intent intent = new Intent();
            if(errMessage != null) {
                if(errMessage.length() > 0) {
                    intent.putExtra("mTK_error", 0);
                    intent.putExtra("mTK_errorMessage", errMessage);
                }
            }

            this.putResultExtras(intent);
            this.actionListener.cancel(intent);
        }
    }

    private void deleteLastChar() {
        if(this.settings.dummyData.length() > 0) {
            try {
                if(this.settings.inputLength > 1) {
                    byte[] bytes = new byte[(this.settings.inputLength - 1) * 16];
                    System.arraycopy(this.settings.cipherBytes, 0, bytes, 0, (this.settings.inputLength - 1) * 16);
                    this.settings.cipherBytes = bytes;
                    --this.settings.inputLength;
                }
                else {
                    this.settings.cipherBytes = null;
                    this.settings.inputLength = 0;
                }
            }
            catch(Exception exception) {
                this.finishWithMessage(exception.getMessage());
                DebugLog.debug(ConstantDecoder.decode(""), exception.getStackTrace().toString());
                return;
            }

            this.settings.dummyData = this.settings.dummyData.substring(0, this.settings.dummyData.length() - 1);
        }
    }

    private void animateHide(ViewGroup holder) {
        if(this.useAnimation && !this.useButtonEffect) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1f);
            animation.setDuration(300);
            animationSet.addAnimation(animation);
            holder.startAnimation(animationSet);
        }
    }

    public void setSecureKey(byte[] key) { this.cipher.setSecureKey(key); }

    private void showKeypadType(int keypadType) {
        this.keypadType = keypadType;
        this.settings.keypadType = keypadType;
        this.loadKeyDrawables();
        if(this.keypadView != null) {
            this.keypadView.setVisibility(4);
        }

        Utils.setReArrangeKeypad(this.context, this.reArrangeKeypad);
        if(!this.needsRebuild) {
            this.recycleView(this.keypadView);
            this.keypadView = new KeypadView(this.context, this.settings, this.needsRebuild, null);
            this.keypadView.setKeypadActionListener(this);
        }
        else if(this.keypadView != null) {
            this.keypadView.reArrangeKey();
        }

        this.scaleRate = this.keypadView.getScaleRate();
        this.frameLayout.removeAllViews();
        this.frameLayout.addView(this.keypadView);
        this.needsRebuild = false;
        this.keypadView.setVisibility(0);
        DebugLog.debug("TransKeyCtrl", new StringBuilder().insert(0, KeyDerivation.decode("")).append(keypadType).append(ConstantDecoder.decode("")).append(this.keypadView).toString());
    }

    private boolean addKeyValue(KeyButton key) throws NullPointerException {
        DebugLog.debug(this.simpleName, new StringBuilder().insert(0, ConstantDecoder.decode("")).append(key.keyCode).toString());
        DebugLog.debug(this.simpleName, new StringBuilder().insert(0, KeyDerivation.decode("")).append(this.settings.maxLength).append(ConstantDecoder.decode("")).append(this.settings.inputLength).toString());
        if(key.keyCode >= 0 || key.keyCode == -4) {
            this.hideAllButtons();
            if(this.settings.maxLength <= this.settings.inputLength) {
                if(this.settings.maxLengthMessage == null) {
                    return false;
                }
                else if(this.settings.maxLengthMessage.length() == 0) {
                    return false;
                }

                if(!this.useCustomMaxAlert) {
                    if(this.toast != null) {
                        this.toast.setText(this.settings.maxLengthMessage);
                    }
                    else {
                        this.toast = Toast.makeText(this.context, this.settings.maxLengthMessage, 1);
                    }

                    this.toast.setGravity(1, 0, 0 - this.keypadView.screenMetrics.height / 10);
                    this.toast.show();
                }
                else if(this.callbackListener != null) {
                    this.callbackListener.maxTextSizeCallback();
                }

                return false;
            }

            // block layout: keypad type + 1, key index + 1, then 14 padding bytes
            byte[] randomPadding_api = new byte[16];
            randomPadding_api[0] = ((byte)(this.keypadView.keyPadType + 1));
            randomPadding_api[1] = ((byte)(key.keyCode + 1));
            if(this.settings.sameKeyEncrypt) {
                try {
                    SecureRandom sr = SecureRandom.getInstance(KeyDerivation.decode(""));
                    byte[] k = new byte[14];
                    sr.nextBytes(k);
                    System.arraycopy(k, 0, randomPadding_api, 2, 14);
                }
                catch(NoSuchAlgorithmException noSuchAlgo) {
                    Random rand = new Random();
                    byte[] k = new byte[14];
                    rand.nextBytes(k);
                    System.arraycopy(k, 0, randomPadding_api, 2, 14);
                    noSuchAlgo.printStackTrace();
                }
            }

            if(key.keyCode == -4) {
                randomPadding_api[0] = 6;
                randomPadding_api[1] = 37;
            }

            try {
                byte[] encData = this.cipher.encryptData(randomPadding_api, 16);
                if(this.settings.inputLength > 0) {
                    byte[] newChiper = new byte[(this.settings.inputLength + 1) * 16];
                    System.arraycopy(this.settings.cipherBytes, 0, newChiper, 0, this.settings.cipherBytes.length);
                    System.arraycopy(encData, 0, newChiper, this.settings.cipherBytes.length, encData.length);
                    this.settings.cipherBytes = newChiper;
                }
                else {
                    this.settings.cipherBytes = encData;
                }

                ++this.settings.inputLength;
            }
            catch(Exception exception) {
                this.finishWithMessage(exception.getMessage());
                DebugLog.debug(ConstantDecoder.decode(""), exception.getStackTrace().toString());
                return false;
            }

            this.logIfSoundOff(key);
            char dummy = this.randomChar(key.keyCode);
            this.settings.dummyData = new StringBuilder().insert(0, this.settings.dummyData).append(dummy).toString();
            if(this.settings.inputType == 0 || this.settings.inputType == 2 || this.settings.inputType == 4 || this.settings.inputType == 3) {
                this.updateCurrentImage(key);
            }
            else {
                this.logKeyPress(key);
            }

            if(this.settings.useShiftOption && !this.shiftState) {
                if(this.keypadView.keyPadType == 6) {
                    this.showKeypadType(5);
                }
                else if(this.keypadView.keyPadType == 8) {
                    this.showKeypadType(7);
                }
            }
        }

        return true;
    }

    public void showKeypad_changeOrientation() {
        this.setAllFlags(true);
        if(this.isShown()) {
            byte[] secureKey = this.cipher.getSecureKey();
            if(secureKey == null || secureKey.length == 0) {
                this.cipher.generateSecureKey();
            }

            if(this.frameLayout != null) {
                this.frameLayout.setVisibility(0);
            }

            this.showKeypadType(this.keypadType);
            this.updateSpaceKeyState();
        }
    }

    public void finishTransKey(boolean isDone) {
        this.shiftState = false;
        this.updateSpaceKeyState();
        if(isDone) {
            this.finishWithMessage(null);
        }
        else {
            this.cancelWithMessage(null);
        }

        Utils.setReArrangeKeypad(this.context, true);
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) { this.actionListenerEx = listener; }

    public byte[] getSecureKey() { return this.cipher.getSecureKey(); }

    public void showKeypad(int keyPadType) {
        this.keypadType = keyPadType;
        byte[] secureKey = this.cipher.getSecureKey();
        if(secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }

        this.animateShow(this.frameLayout);
        if(this.frameLayout != null) {
            this.frameLayout.setVisibility(0);
        }

        if(this.keypadView != null) {
            this.keypadView.setVisibility(0);
        }

        this.ClearAllData();
        this.showKeypadType(keyPadType);
        this.updateSpaceKeyState();
    }

    private void finishWithMessage(String message) {
        if(this.keypadView == null) {
            return;
        }

        DebugLog.debug("TransKeyCtrl", new StringBuilder().insert(0, KeyDerivation.decode("")).append(this.keypadView.keyPadType).append(ConstantDecoder.decode("")).append(this.keypadView).toString());
        this.animateHide(this.frameLayout);
        if(!this.useButtonEffect) {
            this.frameLayout.setVisibility(8);
        }

        if(this.actionListener != null) {
            Intent resultIntent = new Intent();
            if(message != null) {
                if(message.length() > 0) {
                    resultIntent.putExtra("mTK_error", 0);
                    resultIntent.putExtra("mTK_errorMessage", message);
                }
            }

            this.putResultExtras(resultIntent);
            this.actionListener.done(resultIntent);
        }
    }

    public void showKeypad(int keypadType, int currentIdx) {
        if(this.keypadView != null && this.keypadView.keyPadType == 4) {
            DebugLog.debug("TransKeyCtrl", new StringBuilder().insert(0, ConstantDecoder.decode("")).append(this.keypadView).toString());
        }
        else {
            DebugLog.debug("TransKeyCtrl", new StringBuilder().insert(0, KeyDerivation.decode("")).append(this.keypadView).toString());
        }

        this.keypadType = keypadType;
        this.currentIdx = currentIdx;
        byte[] secureKey = this.cipher.getSecureKey();
        if(secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }

        this.animateShow(this.frameLayout);
        if(this.frameLayout != null) {
            this.frameLayout.setVisibility(0);
        }

        if(this.keypadView != null) {
            this.keypadView.setVisibility(0);
        }

        this.ClearAllData();
        this.showKeypadType(keypadType);
        this.updateSpaceKeyState();
    }

    private void updateSpaceKeyState() {
        if(this.settings.maxLength > this.settings.inputLength) {
            this.setSpaceKeyClickable();
        }
    }

    private void animateShow(ViewGroup holder) {
        if(this.useAnimation && !this.useButtonEffect) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1f, 1, 0.0f);
            animation.setDuration(300);
            animationSet.addAnimation(animation);
            holder.startAnimation(animationSet);
        }
    }

    public void setTransKeyListener(ITransKeyActionListener listener) { this.actionListener = listener; }

    public void setOption(String labelName, String maxLengthAlert) {
        this.settings.hint = labelName;
        this.settings.maxLengthMessage = maxLengthAlert;
        this.updateSpaceKeyState();
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) { this.callbackListener = listener; }

    private void toggleShift() {
        switch(this.keypadView.keyPadType) {
            case 5: {
                this.showKeypadType(6);
                return;
            }
            case 6: {
                if(!this.settings.useShiftOption) {
                    this.showKeypadType(5);
                    return;
                }
                else if(!this.shiftState) {
                    this.settings.shiftLocked = true;
                    this.shiftState = true;
                    this.showKeypadType(6);
                    return;
                }
                else {
                    this.settings.shiftLocked = false;
                    this.shiftState = false;
                    this.showKeypadType(5);
                    return;
                }
            }
            case 7: {
                this.showKeypadType(8);
                return;
            }
            case 8: {
                if(!this.settings.useShiftOption) {
                    this.showKeypadType(7);
                    return;
                }
                else if(!this.shiftState) {
                    this.shiftState = true;
                    this.showKeypadType(8);
                    return;
                }
                else {
                    this.shiftState = false;
                    this.showKeypadType(7);
                    return;
                }
            }
        }
    }

    private void putResultExtras(Intent resultIntent) {
        if(this.settings.dummyData.length() > 0) {
            String encData = TransKeyCipher.asHexString(this.settings.cipherBytes);
            resultIntent.putExtra("mTK_cipherData", encData);
            byte[] secureKey = this.cipher.getSecureKey();
            String exData = TransKeyCipher.asHexString(HmacFacade.hmac(encData.toLowerCase(), secureKey, 16));
            String exData_api = new StringBuilder().insert(0, exData).append(encData).toString();
            resultIntent.putExtra("mTK_cipherDataEx", exData_api);
            if(this.settings.rsaPublicKey != null && !this.settings.rsaPublicKey.equals("")) {
                exData_api = this.encryptWithRsa(exData_api, secureKey);
                resultIntent.putExtra("mTK_rsa_data_format", exData_api);
            }

            // pad the cipher text up to the maximum length with encrypted filler blocks
            if(this.settings.inputLength > 0 && this.settings.inputLength < this.settings.maxLength) {
                int padLength = this.settings.maxLength - this.settings.inputLength;
                for(int i = 0; i < padLength; i++) {
                    byte[] randomPadding_api = new byte[16];
                    randomPadding_api[0] = 0x00;
                    randomPadding_api[1] = 0x00;
                    if(this.settings.sameKeyEncrypt) {
                        try {
                            SecureRandom sr = SecureRandom.getInstance(ConstantDecoder.decode(""));
                            byte[] k = new byte[14];
                            sr.nextBytes(k);
                            System.arraycopy(k, 0, randomPadding_api, 2, 14);
                        }
                        catch(NoSuchAlgorithmException exception) {
                            Random rand = new Random();
                            byte[] k = new byte[14];
                            rand.nextBytes(k);
                            System.arraycopy(k, 0, randomPadding_api, 2, 14);
                            exception.printStackTrace();
                        }
                    }
                    else {
                        System.arraycopy(new byte[14], 0, randomPadding_api, 2, 14);
                    }

                    exData = Utils.byteArrayToHex(this.cipher.encryptData(randomPadding_api, 16));
                    encData = new StringBuilder().insert(0, encData).append(exData).toString();
                }
            }

            String exData_re = TransKeyCipher.asHexString(HmacFacade.hmac(encData.toLowerCase(), secureKey, 16)); // HASH value
            resultIntent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, exData_re).append(encData).toString());
            resultIntent.putExtra("mTK_dummyData", this.settings.dummyData);
            resultIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            resultIntent.putExtra("mTK_dataLength", this.settings.inputLength);
            resultIntent.putExtra("mTK_secureData", new StringBuilder().insert(0, KeyDerivation.decode("")).append(TransKeyCipher.asHexString(this.cipher.getSecureKey())).append(TransKeyCipher.asHexString(this.settings.cipherBytes)).toString());
            if(this.settings.extraDataMode == 1) {
                String dummyData = this.getDummyText();
                String exDummyData_re = TransKeyCipher.asHexString(HmacFacade.hmac(dummyData.toLowerCase(), secureKey, 16));
                String exDummyData_api = new StringBuilder().insert(0, exDummyData_re).append(dummyData).toString();
                resultIntent.putExtra("", dummyData);
                resultIntent.putExtra("", exDummyData_api);
            }
        }
        else {
            resultIntent.putExtra("mTK_cipherData", "");
            resultIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            resultIntent.putExtra("mTK_dummyData", "");
            resultIntent.putExtra("mTK_dataLength", 0);
            resultIntent.putExtra("mTK_secureData", "");
            resultIntent.putExtra("mTK_cipherDataEx", "");
            if(this.settings.extraDataMode == 1) {
                byte[] secureKey = this.cipher.getSecureKey();
                String dummyData = this.getDummyText();
                String exDummyData_re = TransKeyCipher.asHexString(HmacFacade.hmac(dummyData.toLowerCase(), secureKey, 16));
                String exDummyData_api = new StringBuilder().insert(0, exDummyData_re).append(dummyData).toString();
                resultIntent.putExtra("", dummyData);
                resultIntent.putExtra("", exDummyData_api);
            }
        }
    }

    public void setCustomNaviImagePrefix(String prefix) {
        if(prefix != null && prefix.length() != 0) {
            this.naviImagePrefix = new StringBuilder().insert(0, prefix).append(ConstantDecoder.decode("")).toString();
        }
        else {
            this.naviImagePrefix = "";
        }
    }

    private void updateCurrentImage(KeyButton key) {
        int keyCode = key.keyCode;
        String id = ITranskeyCommon.getLabel(this.keypadView.keyPadType, keyCode);
        this.currentImageName = id;
    }

    public void setCustumNaviImagePrefix(String prefix) {
        this.setCustomNaviImagePrefix(prefix);
    }

    private void preloadDrawables() {
        byte[] block = new byte[16];
        if(this.settings.inputLength > 0) {
            for(int i = 0; i < this.settings.inputLength; ++i) {
                if((this.settings.inputType != 2 && this.settings.inputType != 3 && this.settings.inputType != 4 && this.settings.inputType != 1) || i == this.settings.inputLength - 1) {
                    System.arraycopy(this.settings.cipherBytes, i * 16, block, 0, 16);
                    byte[] decrypt = this.cipher.decryptData(block, 16);
                    int keypadType = decrypt[0] - 1;
                    int keyIndex = decrypt[1] - 1;
                    int code = 0;
                    switch(keypadType) {
                        case 4: {
                            code = TransKeyActivity.keypadType4Codes[keyIndex];
                            break;
                        }
                        case 5: {
                            code = TransKeyActivity.keypadType5Codes[keyIndex];
                            break;
                        }
                        case 6: {
                            code = TransKeyActivity.keypadType6Codes[keyIndex];
                            break;
                        }
                        case 7: {
                            code = TransKeyActivity.keypadType7Codes[keyIndex];
                            break;
                        }
                        case 8: {
                            code = TransKeyActivity.keypadType8Codes[keyIndex];
                            break;
                        }
                        case 9: {
                            code = TransKeyActivity.keypadType9Codes[keyIndex];
                            break;
                        }
                    }

                    String resName = "";
                    int keyValue = (char)TransKeyCipher.DEC_WORD(code);
                    if(Character.isLowerCase(((char)keyValue))) {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[0]).append(keyValue - 97).toString();
                    }
                    else if(Character.isUpperCase(((char)keyValue))) {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[1]).append(keyValue - 65).toString();
                    }
                    else if(Character.isDigit(((char)keyValue))) {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[2]).append(keyIndex).toString();
                    }
                    else if(Character.isWhitespace(((char)keyValue))) {
                        resName = KeyDerivation.decode("");
                    }
                    else if(keyIndex >= 10 && keyIndex < 21) {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[2]).append(keyIndex).toString();
                    }
                    else if(keyIndex >= 21) {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[3]).append(keyIndex - 11).toString();
                    }
                    else {
                        resName = new StringBuilder().insert(0, TransKeyWebCtrl.labelPrefixes[3]).append(keyIndex).toString();
                    }

                    this.currentImageName = resName;
                    int resId = this.context.getResources().getIdentifier(resName, ConstantDecoder.decode(""), this.context.getPackageName());
                    this.context.getResources().getDrawable(resId);
                }
                else {
                    int resId = this.context.getResources().getIdentifier(TransKeyWebCtrl.inputPasswordResName, ConstantDecoder.decode(""), this.context.getPackageName());
                    this.context.getResources().getDrawable(resId);
                }
            }
        }
    }

    private char randomChar(int keyCode) {
        char c;
        try {
            Random random = SecureRandom.getInstance(KeyDerivation.decode(""));
            c = (char)(random.nextInt(93) + 33);
        }
        catch(NoSuchAlgorithmException exception) {
            DebugLog.debug(ConstantDecoder.decode(""), exception.getStackTrace().toString());
            return '\u0000';
        }

        return c;
    }

    private void logKeyPress(KeyButton key) {
        DebugLog.debug(this.simpleName, KeyDerivation.decode(""));
        this.hideAllButtons();
    }

    private void placeButtons(int labelResId, KeyButton key) {
        if(this.getKeypressHeight() != 0) {
            if(this.keypadView.keyPadType == 4) {
                return;
            }
        }

        int keyx = key.centerX;
        int keyy = key.top;
        int keyType = key.column;
        Drawable background = null;
        if(this.keypadView.keyPadType == 4) {
            background = this.normalKeyDrawable;
        }
        else if(keyType != 0) {
            if(keyType != 10) {
                background = this.specialBackground;
            }
            else {
                background = this.shiftBackground;
            }
        }
        else {
            background = this.normalBackground;
        }

        int count = this.buttonContainer.getChildCount();
        Button onKeyBtn = null;
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                View v = this.buttonContainer.getChildAt(i);
                Object tag = v.getTag();
                if(tag != null && ((int)(((Integer) tag))) == 0) {
                    onKeyBtn = ((Button)v);
                    onKeyBtn.setVisibility(0);
                }
            }
        }

        if(onKeyBtn == null) {
            onKeyBtn = new Button(this.context);
            onKeyBtn.setTag(0);
        }

        if(background == null) {
            return;
        }

        onKeyBtn.setBackgroundDrawable(background);
        RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(-2, -2);
        int onKeyWidth = background.getIntrinsicWidth();
        int onKeyHeight = background.getIntrinsicHeight();
        onKeyWidth = ((int)(((float)onKeyWidth) * this.scaleRate));
        onKeyHeight = ((int)(((float)onKeyHeight) * this.scaleRate));
        int keyY = keyy - ((int)(((double)onKeyHeight) * 0.8)) - this.statusBarTop + this.getKeypressHeight();
        int keyBgX;
        if(keyType != 0) {
            if(keyType == 10) {
                keyBgX = key.right - onKeyWidth;
            }
            else {
                keyBgX = keyx - onKeyWidth / 2;
            }
        }
        else {
            keyBgX = key.left;
        }

        if(this.keypadView.keyPadType == 4) {
            keyParams.width = onKeyWidth;
            keyParams.height = onKeyHeight;
            keyParams.setMargins(key.left, keyy - this.statusBarTop, 0, 0);
            if(count == 0) {
                this.buttonContainer.addView(((View)onKeyBtn), keyParams);
                return;
            }

            onKeyBtn.setLayoutParams(keyParams);
            return;
        }

        keyBgX -= this.getStatusBarLeft();
        keyParams.width = onKeyWidth;
        keyParams.height = onKeyHeight;
        keyParams.setMargins(keyBgX, keyY, 0, 0);
        if(count == 0) {
            this.buttonContainer.addView(((View)onKeyBtn), keyParams);
        }
        else {
            onKeyBtn.setLayoutParams(keyParams);
        }

        count = this.buttonContainer.getChildCount();
        Button labelBtn = null;
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                View v = this.buttonContainer.getChildAt(i);
                Object tag = v.getTag();
                if(tag != null && ((int)(((Integer) tag))) == 1) {
                    labelBtn = ((Button)v);
                    labelBtn.setVisibility(0);
                }
            }
        }

        if(labelBtn == null) {
            labelBtn = new Button(this.context);
            labelBtn.setTag(1);
        }

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
        Drawable labelImg = this.resources.getDrawable(labelResId);
        labelBtn.setBackgroundDrawable(labelImg);
        int labelWidth = ((int)(((double)labelImg.getIntrinsicWidth()) * 1.5));
        int labelHeight = labelImg.getIntrinsicHeight();
        labelWidth = ((int)(((float)labelWidth) * this.scaleRate));
        labelParams.width = labelWidth;
        labelParams.height = ((int)(((float)((int)(((double)labelHeight) * 1.5))) * this.scaleRate));
        double labelRatio;
        double shiftRatio;
        double topRatio;
        if(this.context.getResources().getConfiguration().orientation == 2) {
            labelRatio = 0.7;
            shiftRatio = 0.3;
            topRatio = 1.1;
        }
        else {
            shiftRatio = 0.38;
            topRatio = 1.5;
            labelRatio = 0.65;
        }

        int labelX;
        if(background == this.normalBackground || background == this.shiftBackground) {
            labelX = ((int)(((double)onKeyWidth) * labelRatio - ((double)labelWidth))) / 2;
        }
        else {
            labelX = (onKeyWidth - labelWidth) / 2;
        }

        int labelY = (onKeyWidth - labelWidth) / 2;
        if(background == this.shiftBackground) {
            labelX += ((int)(((double)onKeyWidth) * shiftRatio));
        }

        labelParams.setMargins(keyBgX + labelX, keyY + ((int)(((double)labelY) * topRatio)), 0, 0);
        if(count == 1) {
            this.buttonContainer.addView(((View)labelBtn), labelParams);
            return;
        }

        labelBtn.setLayoutParams(labelParams);
    }

    public int getCurrentKeypadHeight() {
        this.keypadView.measure(0, 0);
        return this.keypadView.keypadRootView.getMeasuredHeight();
    }

    public byte[] generateKey(byte[] seed) throws Exception {
        String algorithm = ConstantDecoder.decode("");
        return KeyDerivation.deriveKey(algorithm, seed, new byte[0], 1024, 16);
    }

    public void ClearAllData() {
        this.settings.cipherBytes = null;
        this.settings.inputLength = 0;
        this.settings.dummyData = "";
        this.updateSpaceKeyState();
    }

    private void showMinLengthAlert() {
        String title = new StringBuilder().insert(0, this.settings.minLength).append(KeyDerivation.decode("")).toString();
        if(this.settings.minLengthMessage != null && this.settings.minLengthMessage.length() > 0) {
            title = this.settings.minLengthMessage;
        }

        String btnPosTitle = ConstantDecoder.decode("");
        int lang = this.settings.language;
        if(lang == 0) {
            btnPosTitle = ConstantDecoder.decode("");
        }
        else if(lang == 2) {
            btnPosTitle = KeyDerivation.decode("");
        }

        AlertDialog.Builder minLenAlert;
        if(this.dialogTitle == null || this.dialogTitle.length() <= 0) {
            minLenAlert = new AlertDialog.Builder(this.context).setTitle(title).setPositiveButton(btnPosTitle, new DialogDismissListener());
        }
        else {
            minLenAlert = new AlertDialog.Builder(this.context).setTitle(this.dialogTitle).setMessage(title).setPositiveButton(btnPosTitle, new DialogDismissListener());
        }

        minLenAlert.show();
    }

    private String encryptWithRsa(String data, byte[] pbkdfKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KeyDerivation.decode(""));
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(this.settings.rsaPublicKey, 0)));
            Cipher rsaCipher = Cipher.getInstance(ConstantDecoder.decode(""));
            rsaCipher.init(1, publicKey);
            byte[] encryptedKey = rsaCipher.doFinal(pbkdfKey);
            String encodedKey = String.format(KeyDerivation.decode(""), Base64.encodeToString(encryptedKey, 0)).replace(ConstantDecoder.decode(""), "");
            String randomCharacters = this.randomString(256 - encodedKey.length());
            String keyLength = String.valueOf(encodedKey.length());
            String dataLength = String.valueOf(data.length());
            int keyLengthDigits = keyLength.length();
            int dataLengthDigits = dataLength.length();
            // left-pad both lengths to four characters
            for(int i = 0; i < 4 - keyLengthDigits; i++) {
                keyLength = new StringBuilder().insert(0, KeyDerivation.decode("")).append(keyLength).toString();
            }

            for(int i = 0; i < 4 - dataLengthDigits; i++) {
                dataLength = new StringBuilder().insert(0, ConstantDecoder.decode("")).append(dataLength).toString();
            }

            return new StringBuilder().insert(0, keyLength).append(encodedKey).append(randomCharacters).append(dataLength).append(data).toString();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return exception.getMessage();
        }
    }

    @Override
    public void onDrawPopup(KeyButton key) {
        this.initStatusOffset();
        this.hideAllButtons();
        if(key == null) {
            return;
        }

        if(this.settings.maxLength <= this.settings.inputLength) {
            return;
        }

        int keyCode = key.keyCode;
        String imageName_default1 = ITranskeyCommon.getLabel(this.keypadView.keyPadType, keyCode);
        this.currentImageName = imageName_default1;
        this.placeButtons(this.resources.getIdentifier(imageName_default1, ConstantDecoder.decode(""), this.context.getPackageName()), key);
    }

    public void done() {
        if(this.settings.minLength > 0 && this.settings.inputLength < this.settings.minLength) {
            if(!this.useCustomMinAlert) {
                this.showMinLengthAlert();
            }
            else if(this.callbackListener != null) {
                this.callbackListener.minTextSizeCallback();
            }
        }
        else {
            this.animateHide(this.frameLayout);
            this.finishWithMessage(null);
        }

        this.playKeySound(new KeyButton(this.context, -5));
    }

    private void playKeySound(KeyButton key) {
        if(((AudioManager)this.context.getSystemService(KeyDerivation.decode(""))).getRingerMode() == 2 && this.settings.playButtonSound) {
            DebugLog.debug(ConstantDecoder.decode(""), KeyDerivation.decode(""));
            if(this.clickSoundId != 0) {
                this.soundPool.play(this.clickSoundId, 1f, 1f, 0, 0, 1f);
            }
        }
    }

    private void loadKeyDrawables() {
        String packageName = this.context.getPackageName();
        int btnID = this.resources.getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), packageName);
        this.normalKeyDrawable = this.resources.getDrawable(btnID);
        if(this.resources.getConfiguration().orientation != 2 && this.settings.numberHeight != 0.0f) {
            this.normalKeyDrawable = this.scaleDrawable(this.normalKeyDrawable);
        }

        btnID = this.resources.getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), packageName);
        this.normalBackground = this.resources.getDrawable(btnID);
        int specialId = this.resources.getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), packageName);
        if(specialId == 0) {
            specialId = this.resources.getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), packageName);
        }

        this.specialBackground = this.resources.getDrawable(specialId);
        btnID = this.resources.getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), packageName);
        this.shiftBackground = this.resources.getDrawable(btnID);
    }

    public boolean isShown() {
        if(this.keypadView != null) {
            return this.keypadView.isShown();
        }

        return false;
    }

    public void BackSpace() {
        this.deleteLastChar();
        if(this.actionListenerEx != null) {
            --this.currentIdx;
            this.actionListenerEx.input(1);
        }
    }

    private void loadSound(Context context) {
        this.soundPool = new SoundPool(5, 3, 0);
        int resId = this.context.getResources().getIdentifier(KeyDerivation.decode(""), ConstantDecoder.decode(""), context.getPackageName());
        if(resId != 0) {
            this.clickSoundId = this.soundPool.load(context, resId, 1);
        }
    }

    private void initStatusOffset() {
        if(this.initialized) {
            return;
        }

        this.initialized = true;
        Rect rec = new Rect();
        this.window.getDecorView().getWindowVisibleDisplayFrame(rec);
        this.statusBarTop = rec.top;
    }

    private void hideAllButtons() {
        int childCount = this.buttonContainer.getChildCount();
        DebugLog.debug(this.simpleName, new StringBuilder().insert(0, KeyDerivation.decode("")).append(childCount).toString());
        for(int i = 0; i < childCount; i++) {
            DebugLog.debug(this.simpleName, ConstantDecoder.decode(""));
            this.buttonContainer.getChildAt(i).setVisibility(8);
        }
    }

    private void setSpaceKeyClickable() {
        if(this.keypadView != null && this.settings != null) {
            if(this.keypadView.keyPadType == 4 || this.settings.maxLength != this.settings.inputLength) {
                KeyButton spaceKey = this.keypadView.getSpaceKey();
                if(spaceKey != null) {
                    spaceKey.setClickable(true);
                }
            }
            else {
                KeyButton spaceKey = this.keypadView.getSpaceKey();
                if(spaceKey != null) {
                    spaceKey.setClickable(false);
                }
            }
        }
    }

    private int getStatusBarLeft() {
        Rect rect = new Rect();
        this.window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.left;
    }

    public byte[] generateKey(byte[] salt, byte[] password, int iterate) throws Exception {
        String algorithm = KeyDerivation.decode("");
        return KeyDerivation.deriveKey(algorithm, salt, password, iterate, 16);
    }

    public void setReArrangeKeapad(boolean enabled) {
        this.reArrangeKeypad = enabled;
        Utils.setReArrangeKeypad(this.context, enabled);
    }

    private String randomString(int length) {
        Random rand = new Random();
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < length; ++i) {
            if(rand.nextBoolean()) {
                buffer.append((char)(97 + rand.nextInt(26)));
            }
            else {
                buffer.append(rand.nextInt(10));
            }
        }

        return buffer.toString();
    }

    private Drawable scaleDrawable(Drawable drawable) {
        Bitmap sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
        Bitmap finalBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), Math.round(((float)sourceBitmap.getHeight()) * this.settings.numberHeight), false);
        return new BitmapDrawable(this.resources, finalBitmap);
    }

    public byte[] toByteArray(String s) {
        int len = s.length();
        byte[] byteArray = new byte[len / 2];
        for(int i = 0; i < len; i += 2) {
            byteArray[i / 2] = ((byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16)));
        }

        return byteArray;
    }

    private void logIfSoundOff(KeyButton key) {
        if(!this.settings.playButtonSound) {
            DebugLog.debug(KeyDerivation.decode(""), ConstantDecoder.decode(""));
        }
    }

    public int getCurrentIdx() { return this.currentIdx; }

    private String getDummyText() { return ITranskeyCommon.getDeviceKey(this.context); }

    public void cancel() { this.cancelWithMessage(null); }

    private void recycleView(View view) {
        RecycleUtils.recursiveRecycle(view);
        System.gc();
    }

    public void clearKeypad() { this.recycleView(this.keypadView); }

    public int getInputLength() { return this.settings.inputLength; }

    public String getCipherDataEx() {
        StringBuffer mtk_cipherDataEx = null;
        if(this.settings.dummyData.length() > 0) {
            String dataEx = TransKeyCipher.asHexString(this.settings.cipherBytes);

            byte[] k = this.cipher.getSecureKey();
            String hash = TransKeyCipher.asHexString(HmacFacade.hmac(dataEx.toLowerCase(), k, 16));
            mtk_cipherDataEx = new StringBuffer();
            mtk_cipherDataEx.append(hash);
            mtk_cipherDataEx.append(dataEx);
        }

        if(mtk_cipherDataEx != null) {
            return mtk_cipherDataEx.toString();
        }

        return null;
    }

    public String getCipherDataExWithPadding() {
        StringBuffer mtk_Ex_paddingCipherData = new StringBuffer();
        if(this.settings.dummyData.length() > 0) {
            StringBuffer en_data = new StringBuffer();
            String enData = TransKeyCipher.asHexString(this.settings.cipherBytes);
            en_data.append(enData);
            byte[] k = this.cipher.getSecureKey();
            if(this.settings.inputLength > 0 && this.settings.inputLength < this.settings.maxLength) {
                int padLength = this.settings.maxLength - this.settings.inputLength;
                for(int i = 0; i < padLength; i++) {
                    byte[] randomPadding_api = new byte[16];
                    randomPadding_api[0] = 0x00;
                    randomPadding_api[1] = 0x00;
                    try {
                        SecureRandom sr = SecureRandom.getInstance(KeyDerivation.decode(""));
                        byte[] r = new byte[14];
                        sr.nextBytes(r);
                        System.arraycopy(r, 0, randomPadding_api, 2, 14);
                    }
                    catch(NoSuchAlgorithmException exception) {
                        Random rand = new Random();
                        byte[] r = new byte[14];
                        rand.nextBytes(r);
                        System.arraycopy(r, 0, randomPadding_api, 2, 14);
                        exception.printStackTrace();
                    }

                    enData = Utils.byteArrayToHex(this.cipher.encryptData(randomPadding_api, 16));
                    en_data.append(enData);
                }
            }

            String hash = TransKeyCipher.asHexString(HmacFacade.hmac(en_data.toString().toLowerCase(), k, 16));
            mtk_Ex_paddingCipherData.append(hash);
            mtk_Ex_paddingCipherData.append(en_data);
        }

        return mtk_Ex_paddingCipherData.toString();
    }

    public void setHeightOnKeypress(int height) {
        DebugLog.debug(KeyDerivation.decode(""), new StringBuilder().insert(0, ConstantDecoder.decode("")).append(height).append(KeyDerivation.decode("")).append(this).toString());
        this.heightOnKeypress = height;
    }

    public String getCipherData() { return this.settings.dummyData.length() > 0 ? TransKeyCipher.asHexString(this.settings.cipherBytes) : null; }

    private int getKeypressHeight() { return this.heightOnKeypress; }

    public void setCompleteBtnHide(boolean hide) { this.keypadView.setCompleteBtnHide(hide); }

    private void setAllFlags(boolean flag) {
        int idx = 0;
        while(idx < 5) {
            this.keyStateFlags[idx] = flag;
            ++idx;
        }
    }

    static {
        TransKeyWebCtrl.inputPasswordResName = "transkey_input_password";
        TransKeyWebCtrl.cursorResName = "transkey_cursor";
        TransKeyWebCtrl.labelPrefixes = new String[]{KeyDerivation.decode(""), ConstantDecoder.decode(""), KeyDerivation.decode(""), ConstantDecoder.decode(""), KeyDerivation.decode("")};
        TransKeyWebCtrl.autoFinish = false;
    }
}
