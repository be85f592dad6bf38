// Stand-in for the xecure certificate-tree parser. A tree line holds, tab-separated: 0 version,
// 1 serial, 2 signature algorithm, 3 issuer DN, 4 valid from, 5 valid to, 6 subject CN, 7 subject
// DN, 8 key algorithm, 9 key bits, 10 policy OID, 11 issuer CN, 12 status, 13 certificate file,
// 14 key file, 15 media, 16 SHA-1 fingerprint, 17 signing use, 18 days left, 19-21 empty.
// Format 3 is the short form: 0 issuer CN, 1 valid to, 2 subject DN, 3 status, 4 serial.
package com.softforum.xecure.util;

import java.util.ArrayList;

public class XDetailDataParser {
    public static ArrayList<XDetailData> parse(String tree, int format, int mediaID) {
        ArrayList<XDetailData> list = new ArrayList<>();
        for (String line : tree.split("\n")) {
            if (line.isEmpty())
                continue;
            String[] v = line.split("\t", -1);
            XDetailData data = new XDetailData(format == 3 ? new String[]{v[11], v[5], v[7], v[12], v[1]} : v, format);
            data.setMediaID(mediaID);
            list.add(data);
        }
        return list;
    }
}
