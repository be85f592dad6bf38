package com.sollarex.sdks.common;

public enum NetworkError {
    /**
     * Default value
     */
    NONE(""),
    /**
     * Network Error cancel
     */
    CANCEL("네트워크 요청 취소"),
    /**
     * Network Error Exception
     */
    NETWORK_EXCEPTION("네트워크 요청에 실패하였습니다."),
    /**
     * Network Error Disconnected
     */
    NETWORK_DISCONNECTED("연결된 네트워크가 없습니다."),
    /**
     * Network Error Response
     */
    NETWORK_RESPONSE(""),
    /**
     * Ad Error Warming up
     */
    WARMING_UP("현재 광고가 준비중에 있습니다."),
    /**
     * Ad Error No Fill
     */
    NO_FILL("광고가 없습니다."),
    /**
     * Ad Bad Header Data
     */
    BAD_HEADER_DATA("네이티브 데이터가 올바르지 않습니다."),
    /**
     * Ad Bad Body
     */
    BAD_BODY(""),
    ;

    private String message;

    private NetworkError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
