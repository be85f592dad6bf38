// Stand-in for the Kakao link SDK's KakaoLinkService: hands the template to KakaoTalk by its link intent, or fails when KakaoTalk is missing.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() { return instance; }

    /**
     * Builds the KakaoTalk link intent locally and reports success once the activity starts. The
     * SDK first sends the template to the Kakao server to be checked.
     */
    public void sendCustom(Context context, String templateId, String templateArgs, ResponseCallback<KakaoLinkResponse> callback) {
        Uri uri = Uri.parse("kakaolink://send").buildUpon()
                .appendQueryParameter("template_id", templateId)
                .appendQueryParameter("template_args", templateArgs).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.kakao.talk");
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.onFailure(new ErrorResult(-777, "KakaoTalk is not installed", null, 0));
            return;
        }
        context.startActivity(intent);
        callback.onSuccess(new KakaoLinkResponse(templateId, templateArgs));
    }
}
