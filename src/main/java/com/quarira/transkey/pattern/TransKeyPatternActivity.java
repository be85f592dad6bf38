/*
 * Collects a drawn unlock pattern as encrypted cell blocks and returns them to the calling
 * activity, together with the key and HMAC-prefixed forms of the data. onCreate reads the intent
 * extras, picks the cipher algorithm and its key, and hands one DialogSettings and one
 * TransKeyCipher to patternView. The view encrypts each added cell into viewData.cipherData and
 * counts real cells in viewData.dataLength. When the view reports a finished pattern,
 * onPatternDetected either asks for a longer one or calls onComplete, whose buildResultIntent
 * reads those same shared objects back from the view. The cancel and forgot-password paths finish
 * with their own result codes.
 */
package com.quarira.transkey.pattern;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;

import com.me.zhanghai.android.patternlock.BasePatternActivity;
import com.me.zhanghai.android.patternlock.c;
import com.me.zhanghai.android.patternlock.e;
import com.me.zhanghai.android.patternlock.k;
import com.me.zhanghai.android.patternlock.n;
import com.me.zhanghai.android.patternlock.o;
import com.me.zhanghai.android.patternlock.PatternCell;
import com.quarira.transkey.DialogSettings;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.logging.DebugLog;
import com.quarira.transkey.util.ConstantDecoder;
import com.quarira.transkey.crypto.KeyDerivation;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;

/**
 * TransKeyPatternActivity - Activity that takes a pattern input and encrypts the entered cells
 * with the TransKeyCipher class.
 *
 */
public class TransKeyPatternActivity extends BasePatternActivity implements n {
    /**
     * Tag for DebugLog calls; it takes the runtime class name, so subclasses log under their own
     * name.
     */
    private final String className = getClass().getSimpleName();
    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so callers can tell it apart from RESULT_OK (-1)
     * and RESULT_CANCELED (0).
     */
    public static final int RESULT_FORGOT_PASSWORD = 1;
    /**
     * Caller-supplied key material; when it is non-null, onCreate derives the cipher key from it
     * instead of taking mTK_secureKey directly.
     */
    private byte[] inputKey = null;

    /**
     * The same instances are passed to patternView in onCreate; both stay null when the intent
     * carries no extras.
     */
    DialogSettings viewData;
    TransKeyCipher cipher;

    /**
     * Protected so subclasses can return true; onCreate passes the result to
     * patternView.setInStealthMode.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(this);

        k_2.setText(o.G_7(""));
        // k_2 is wired to CancelClickListener, so a click ends the activity with RESULT_CANCELED.
        k_2.setOnClickListener(new CancelClickListener(this));

        c.G(messageText, messageText.getText());

        Bundle extras = this.getIntent().getExtras();
        // Without extras nothing below runs, so no cipher or settings reach patternView.
        if (extras != null)
        {
            DebugLog.debug(className, ConstantDecoder.decode(""));

            // Security settings
            extras.getInt("mTK_cryptType", 0);
            DebugLog.debug(className, o.G_7(""));

            // SEED is used unless mTK_cryptAlgorithm supplies another name.
            String cryptAlgorithm = "SEED";
            String mAlgorithm = extras.getString("mTK_cryptAlgorithm");
            if (mAlgorithm != null)
                cryptAlgorithm = mAlgorithm;

            DebugLog.debug(className, ConstantDecoder.decode(""));
            cipher = new TransKeyCipher(cryptAlgorithm);

            // Check input key to generate a secureKey
            inputKey = extras.getByteArray("");
            byte[] salt = extras.getByteArray("");
            int initVector = extras.getInt("mTK_Pbkdf_initalVector", 0);

            byte[] secureKey = null;

            // With no input key, the supplied mTK_secureKey is used, or the cipher generates one
            // if none was given. With an input key, a key is derived: with the salt and
            // mTK_Pbkdf_initalVector when the salt is non-empty, otherwise with the fixed
            // arguments in generateKey(byte[]).
            if(inputKey == null){
                secureKey = extras.getByteArray("mTK_secureKey");
                DebugLog.debug(className, o.G_7("") + secureKey);
                if (secureKey != null)
                    DebugLog.debug(className,  ConstantDecoder.decode(""));
                if (secureKey != null)
                    cipher.setSecureKey(secureKey);
                else
                {
                    // We need to generate a secure key
                    cipher.generateSecureKey();
                }
            }
            else{
                byte[] derivedKey = null;
                try {
                    if (salt != null && salt.length != 0)
                        derivedKey = generateKey(inputKey, salt, initVector);
                    else
                        derivedKey = generateKey(inputKey);
                } catch (Exception ex) {
                    DebugLog.debug(className,o.G_7("") + ex.getMessage());
                }
                // A derivation exception only gets logged and leaves derivedKey null, so the
                // supplied mTK_secureKey is used instead.
                if(derivedKey != null){
                    secureKey = derivedKey;
                    cipher.setSecureKey(secureKey);
                }
                else{
                    secureKey = extras.getByteArray("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }

            // Display settings
            viewData = new DialogSettings(extras);
            // The view encrypts cells with this cipher and writes its results into this viewData,
            // which buildResultIntent later reads back.
            patternView.setTransKeyViewData(viewData);
            patternView.setTransKeyCipher(cipher);
            patternView.setPatternColor(viewData.patternIdleColor, viewData.patternSelectColor);
            b_3 = viewData.activityOption;
            // h is the minimum cell count that onPatternDetected enforces.
            h = viewData.minPatternLength;
            c_3 = viewData.messageText;
            D = viewData.displayOption;
            g = viewData.messageTextColor;
            l = viewData.layoutOption;
            // c_3 and g, just copied from viewData, set the message text and its color.
            messageText.setText(c_3);
            messageText.setTextColor(g);
        }
    }

    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds the result from the view's accumulated cipher data before finishing.
     */
    protected void onComplete() {
        setResult(RESULT_OK, buildResultIntent());
        finish();
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {

    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        patternView.setDisplayMode(e.h);
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern) {
        // Example: with h = 4, a three-cell pattern only calls updateStage(k.J) and the activity
        // stays open; four or more cells finish it with RESULT_OK.
        if (pattern.size() < h) {
            DebugLog.debug(className, ConstantDecoder.decode(""));
            updateStage(k.J);
        } else {
            onComplete();
        }
    }

    protected boolean isPatternCorrect(List<PatternCell> pattern) {
        // Any pattern is accepted; the length is checked in onPatternDetected
        return true;
    }

    /**
     * Finishes with RESULT_FORGOT_PASSWORD and no data intent.
     */
    protected void onForgotPassword() {
        setResult(RESULT_FORGOT_PASSWORD);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only base-class state is saved; on recreation, onCreate rebuilds the cipher and settings
        // from the intent extras.
        super.onSaveInstanceState(outState);
    }

    /**
     * Encrypts the secure key with the RSA public key and formats it together with the cipher data
     * @param cipherDataEx The hmac prefixed cipher data
     * @param secureKey The secure key to encrypt
     * @return The formatted data, or the exception message on failure
     */
    private String formatRsaData(String cipherDataEx, byte[] secureKey) {
        try {
            // Decodes viewData.rsaPublicKey from Base64 as an X.509 public key and encrypts the
            // raw secure key bytes with it.
            KeyFactory keyFactory = KeyFactory.getInstance(o.G_7(""));
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.decode(viewData.rsaPublicKey, Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

            Cipher cipher = Cipher.getInstance(ConstantDecoder.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipher.doFinal(secureKey);

            String sCipherText = Base64.encodeToString(cipherText,  Base64.DEFAULT);
            // The length field and the filler size below are based on this formatted text, not on
            // the raw ciphertext.
            sCipherText = String.format(o.G_7(""), sCipherText).replace(ConstantDecoder.decode(""), "");
            int cmdLength = sCipherText.length();
            String sCmdLength = String.valueOf(cmdLength);

            int dataLength = cipherDataEx.length();
            String sDataLength = String.valueOf(dataLength);

            // Filler pads the cipher text field to 256 characters; for example, a 172-character
            // cipher text gets 84 filler characters. Above 256 the length is negative, the loop in
            // randomString never runs, and the filler is empty.
            String fillerString = randomString(256 - cmdLength);

            //cmdLength
            int cnt = sCmdLength.length();
            // Left-pads the decimal length to four characters with one prefix per missing digit:
            // "172" gets one, "9" gets three.
            for (int i = 0; i < 4 - cnt; i++)
                sCmdLength = o.G_7("") + sCmdLength;

            //datLength
            cnt = sDataLength.length();
            for (int i = 0; i < 4 - cnt; i++)
                sDataLength = ConstantDecoder.decode("") + sDataLength;

            // Layout: the 4-character cipher length, the cipher text, the filler, the 4-character
            // data length, then cipherDataEx with its HMAC prefix.
            return sCmdLength + sCipherText + fillerString + sDataLength + cipherDataEx;
        }
        catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Combines the various messages into a single message packet.
     * @return The intent containing the message bundle
     */
    private Intent buildResultIntent() {
        Intent intentMessage = new Intent();

        // Reads the settings and cipher back from patternView; these are the objects onCreate
        // handed it, now holding the encrypted cells.
        DialogSettings viewData = patternView.getTransKeyViewData();
        TransKeyCipher cipher = patternView.getTransKeyCipher();

        // The raw secure key is returned to the caller along with the data.
        intentMessage.putExtra("mTK_secureKey", cipher.getSecureKey());
        intentMessage.putExtra("mTK_dataLength", viewData.dataLength);
        // cipherData holds every encrypted 16-byte block, including the noise blocks the view adds
        // at random, while dataLength counts only real cells.
        String cipherData = TransKeyCipher.asHexString(viewData.cipherData);
        intentMessage.putExtra("mTK_cipherData", cipherData);

        byte[] secureKey = cipher.getSecureKey();
        // The HMAC is keyed with the secure key and computed over the lowercased hex with the
        // argument 16; its hex is then prefixed to the data.
        byte[] cipherDataExHmac = HmacFacade.hmac(cipherData.toLowerCase(), secureKey, 16);
        String sCipherDataExHmac = TransKeyCipher.asHexString(cipherDataExHmac);
        String cipherDataEx = sCipherDataExHmac + cipherData;
        intentMessage.putExtra("mTK_cipherDataEx", cipherDataEx);

        // The RSA field is added only when a non-empty public key was configured.
        if (viewData.rsaPublicKey != null && !viewData.rsaPublicKey.equals(""))
            intentMessage.putExtra("mTK_rsa_data_format",
                    formatRsaData(cipherDataEx, secureKey));

        // Pads only when 0 < dataLength < maxDataLength, adding one block per missing cell.
        // Example: 4 real cells plus 2 noise blocks with maxDataLength 6 gives 2 padding blocks,
        // so 8 blocks in all.
        if (viewData.dataLength > 0 && viewData.dataLength < viewData.maxDataLength) {
            // Add padding
            int numberOfPaddingCharacters = viewData.maxDataLength - viewData.dataLength;
            for (int i=0; i<numberOfPaddingCharacters; i++) {
                byte[] data = new byte[16];
                // first 2 bytes are 0x0000
                data[0] = 0;
                data[1] = 0;
                // The remaining 14 bytes are random when useRandomData is set and zero otherwise.
                // Real cells in the view instead start with 0x0b and the cell id plus one, and
                // noise blocks start with two 0xFF bytes.
                if(viewData.useRandomData){
                    try{
                        SecureRandom srand = SecureRandom.getInstance(ConstantDecoder.decode(""));
                        byte[] bData = new byte[14];
                        srand.nextBytes(bData);
                        System.arraycopy(bData,0,data, 2, 14);

                    }catch (NoSuchAlgorithmException e){
                        // If the named SecureRandom algorithm is unavailable, the default
                        // SecureRandom supplies the bytes instead.
                        SecureRandom srand = new SecureRandom();
                        byte[] bData = new byte[14];
                        srand.nextBytes(bData);
                        System.arraycopy(bData,0,data, 2, 14);
                        e.printStackTrace();
                    }
                }
                else
                {
                    byte[] zero = new byte[14];
                    System.arraycopy(zero,0,data, 2, 14);
                }

                // Each padding block is encrypted with the same cipher as the cells, and its hex
                // is appended to cipherData.
                byte[] paddingCipherText = cipher.encryptData(data, 16);
                cipherData += Utils.byteArrayToHex(paddingCipherText);
            }
        }
        // The HMAC is recomputed over the padded hex, so mTK_cipherDataEx and
        // mTK_cipherDataExPadding differ whenever padding was added.
        byte[] cipherDataExPaddingHmac = HmacFacade.hmac(cipherData.toLowerCase(), secureKey, 16);
        String sCipherDataExPaddingHmac = TransKeyCipher.asHexString(cipherDataExPaddingHmac);
        cipherDataEx = sCipherDataExPaddingHmac + cipherData;
        intentMessage.putExtra("mTK_cipherDataExPadding", cipherDataEx);

        return intentMessage;
    }

    /**
     * Builds a random string of lowercase letters and digits
     * @param length The length of the string
     * @return The random string
     */
    private String randomString(int length){
        SecureRandom randomSrc = new SecureRandom();

        StringBuffer sb = new StringBuffer();
        for (int i=0; i<length; i++) {
            // Each character is a letter or a digit with equal chance; appending the int val adds
            // its single decimal digit.
            boolean alpha = randomSrc.nextBoolean();
            if (alpha) {
                int val = randomSrc.nextInt(26);
                sb.append((char)('a' + val));
            }
            else {
                int val = randomSrc.nextInt(10);
                sb.append(val);
            }
        }
        return sb.toString();
    }

    public byte[] generateKey(byte[] keyData) throws Exception {
        // Derives the key from keyData alone, with an empty salt and the fixed arguments 1024 and
        // 16.
        byte[] derivedKey = KeyDerivation.deriveKey(o.G_7(""), keyData, new byte[] {}, 1024, 16);
        return derivedKey;
    }

    public byte[] generateKey(byte[] keyData, byte[] salt, int initVector) throws Exception {
        // Uses the caller's salt and the value from mTK_Pbkdf_initalVector in the position where
        // the other overload passes 1024.
        byte[] derivedKey = KeyDerivation.deriveKey(ConstantDecoder.decode(""), keyData, salt, initVector, 16);
        return derivedKey;
    }
}
