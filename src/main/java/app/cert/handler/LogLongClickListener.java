package app.cert.handler;

import android.view.View;

import java.io.File;

import kbli.mobile.common.CommonBaseActivity;
import kbli.mobile.common.plugin.pki.ChageINIPluginData;

public class LogLongClickListener implements View.OnLongClickListener {

    public final CommonBaseActivity activity;

    public LogLongClickListener(CommonBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        ServerConfig.configure(activity.getApplicationContext());
        activity.loadUrl(CommonUtil.decodeString("") + activity.getStoragePath(ChageINIPluginData.decodeString("")) + File.separator + CommonUtil.decodeString(""));
        return false;
    }
}
