/*
 * Represents one position in a pattern grid as a fixed row and column plus a numeric id derived
 * from them, built only through the static factory.
 */
package com.me.zhanghai.android.patternlock;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.util.ConstantDecoder;

public class PatternCell {
    final int row;
    final int column;
    public final int id;
    public final int size;

    /**
     * Row 2, column 1 yields id 7, and ids stay distinct only while column is 0 to 2. The size is
     * always 10.
     */
    private PatternCell(int row, int column) {
        this.size = 10;
        this.row = row;
        this.column = column;
        // index of the cell in a three-column grid
        this.id = (row * 3) + column;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    /**
     * Every call creates a new object, and equals is not overridden, so compare cells by id or by
     * row and column.
     */
    public static PatternCell of(int row, int column) {
        return new PatternCell(row, column);
    }

    /**
     * Joins row, column and id with separator strings produced at run time by the two decoder
     * helpers.
     */
    public String toString() {
        return new StringBuilder(PopupWindows.decrypt("")).append(this.row).append(ConstantDecoder.decode("")).append(this.column).append(PopupWindows.decrypt("")).append(this.id).append(ConstantDecoder.decode("")).toString();
    }
}
