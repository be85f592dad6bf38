/*
 * Holds a fixed table of target sites, one row per site with name, IP, port, site code and FIDO
 * type. Static getters read it by row index, with column positions given by the INDEX_ constants.
 * Data builds its default URL from row 0.
 */
package com.fennetra.fidolib;

public class SiteInfo {
    public static final int INDEX_NAME     = 0;
    public static final int INDEX_IP       = 1;
    public static final int INDEX_PORT     = 2;
    public static final int INDEX_SITE_CODE = 3;
    public static final int INDEX_FIDO_TYPE = 4;



    private static final String SITE_INFO[][] = {
            // 사이트명, IP, PORT, 사이트코드, FIDO 타입
            {"테스트계", "192.168.40.36", "10280", "00998","공동FIDO"},
            {"개발계","192.168.40.36","8041","00998","공동FIDO"}
    };

    /**
     * Returns a new array with the name column of each row, in table order.
     */
    public static String[] getAllSiteName(){
        int count = SITE_INFO.length;
        String[] siteNameList = new String[count];
        for(int i=0; i<count; i++){
            siteNameList[i] = SITE_INFO[i][INDEX_NAME];
        }
        return siteNameList;
    }

    public static String[] getAllSiteNameEx(){
        int count = SITE_INFO.length;
        String[] siteNameList = new String[count];
        for(int i=0; i<count; i++){
            // Appends the port in parentheses, so a row named X with port 8041 gives "X (8041)".
            siteNameList[i] = SITE_INFO[i][INDEX_NAME] + " (" + SITE_INFO[i][INDEX_PORT] + ")";
        }
        return siteNameList;
    }

    /**
     * The single-row getters do no bounds check, so an index outside 0 to SITE_INFO.length-1
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getSiteName(int index){
        return SITE_INFO[index][INDEX_NAME];
    }

    public static String getSiteIp(int index){
        return SITE_INFO[index][INDEX_IP];
    }

    public static String getSitePort(int index){
        return SITE_INFO[index][INDEX_PORT];
    }

    public static String getSiteCode(int index){
        return SITE_INFO[index][INDEX_SITE_CODE];
    }
    public static String getFidoType(int index){
        return SITE_INFO[index][INDEX_FIDO_TYPE];
    }
}
