// Stand-in for the Kakao link SDK's KakaoLinkResponse.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    private final String templateId;
    private final String templateArgs;

    public KakaoLinkResponse(String templateId, String templateArgs) {
        this.templateId = templateId;
        this.templateArgs = templateArgs;
    }

    public String getTemplateMsg() { return templateId; }

    public String getTemplateArgs() { return templateArgs; }

    public String getTemplateId() { return templateId; }

    public String getArgumentMsg() { return templateArgs; }

    /**
     * Always empty in this stub, unlike the SDK, which returns the link server's warnings.
     */
    public String getWarningMsg() { return ""; }
}
