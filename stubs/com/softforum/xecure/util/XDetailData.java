// Stand-in for the xecure certificate details: the values of one certificate by index.
package com.softforum.xecure.util;

public class XDetailData {
    private final String[] values;
    private final int format;
    private int mediaID;

    public XDetailData(String[] values, int format) {
        this.values = values;
        this.format = format;
    }

    public String getValue(int index) {
        return index < values.length ? values[index] : "";
    }

    public String[] getValueArray() {
        return values;
    }

    public int getMediaID() {
        return mediaID;
    }

    void setMediaID(int mediaID) {
        this.mediaID = mediaID;
    }
}
