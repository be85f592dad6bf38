package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;

import com.me.zhanghai.android.patternlock.PatternView;
import com.me.zhanghai.android.patternlock.o;
import com.me.zhanghai.android.patternlock.PatternCell;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.logging.DebugLog;
import com.quarira.transkey.DialogSettings;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * TransKeyPatternView - The pattern view that uses the TransKeyCipher class to encrypt the
 * entered cells. The key and encrypted results can be gotten from this class.
 *
 */
public class TransKeyPatternView extends PatternView {

    private final String className = getClass().getSimpleName();

    public DialogSettings viewData;
    public TransKeyCipher cipher;
    private int cellCount = 0;
    private final int noiseCellCount = 5;

    public TransKeyPatternView(Context context) {
        this(context, null);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get the key view data
     * @return The key view data
     */
    public DialogSettings getTransKeyViewData() {
        return viewData;
    }

    /**
     * Set the key view data
     * @param viewData The key view data
     */
    public void setTransKeyViewData(DialogSettings viewData) {
        this.viewData = viewData;
    }

    /**
     * Get the cipher
     * @return The cipher
     */
    public TransKeyCipher getTransKeyCipher() {
        return cipher;
    }

    /**
     * Sets the cipher
     * @param cipher The cipher
     */
    public void setTransKeyCipher(TransKeyCipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Set the idle pattern color and the selected pattern color
     * @param idleColor
     * @param selectColor
     */
    public void setPatternColor(int idleColor, int selectColor) {
        G = idleColor;
        i = selectColor;
    }

    /**
     * Encrypts a cell, or a noise cell, and appends it to the cipher data
     * @param id The cell
     * @param noise Whether a noise cell is appended
     */
    private void appendEncryptedCell(PatternCell id, Boolean noise) {

        if (noise == true) {
            if (viewData.useRandomData == false)
                return;
        }
        if (id.id < 0) {
            if (id.id != -4)
                return;
        }

        byte[] cellData = new byte[16];
        if (noise == true) {
            cellData[0] = -1;
            cellData[1] = -1;
        } else {
            cellData[0] = 0x0b;
            cellData[1] = (byte) (id.id + 1);
        }

        if(viewData.useRandomData){
            try {
                SecureRandom srand = SecureRandom.getInstance(o.G_7(""));
                byte[] bData = new byte[14];
                srand.nextBytes(bData);
                System.arraycopy(bData, 0, cellData, 2, 14);
            } catch (NoSuchAlgorithmException e) {
                SecureRandom srand = new SecureRandom();
                byte[] bData = new byte[14];
                srand.nextBytes(bData);
                System.arraycopy(bData, 0, cellData, 2, 14);
                e.printStackTrace();
            }
        }

        try {
            byte[] buffer = cipher.encryptData(cellData, 16);
            if (cellCount > 0) {
                byte[] cipherBuffer = new byte[(cellCount + 1) * 16];
                System.arraycopy(viewData.cipherData, 0, cipherBuffer, 0, viewData.cipherData.length);
                System.arraycopy(buffer, 0, cipherBuffer, viewData.cipherData.length, buffer.length);
                viewData.cipherData = cipherBuffer;
            } else {
                viewData.cipherData = buffer;
            }
            if(noise == false){
                viewData.dataLength++;
            }
            cellCount++;
        }catch (Exception exception){
            DebugLog.debug(className, exception.getStackTrace().toString());
        }
    }

    @Override
    public void addCellToPattern(PatternCell id) {
        SecureRandom rand = new SecureRandom();
        int rndNum = rand.nextInt(10);
        if (rndNum < noiseCellCount) {
            appendEncryptedCell(id, true);
        }

        appendEncryptedCell(id, false);
        super.addCellToPattern(id);
    }

    @Override
    public void handleActionUp() {
        super.handleActionUp();
        viewData.reset();
        cellCount = 0;
    }
}
