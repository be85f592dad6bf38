/*
 * Server picker handler that maps the chosen list item to a flavor string and saves it in
 * preferences. It then relaunches the app from its launcher intent so that startup reads the new
 * value.
 */
package app.cert.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import kbli.mobile.common.CommonBaseActivity;
import kbli.mobile.common.plugin.pki.HTTPClients;

/**
 * 서버 변경 리스너
 */
public class ServerChoiceListener implements DialogInterface.OnClickListener {

    public final CommonBaseActivity activity;
    public final ArrayAdapter adapter;


    public ServerChoiceListener(CommonBaseActivity activity, ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String item = (String) adapter.getItem(which);
        String serverFlavor = "";

        // The checks run in order and the first matching substring wins; an item that matches none
        // stores an empty string.
        if (item.contains("")) {
            serverFlavor = HTTPClients.decode("");
        } else if (item.contains("um.example")) {
            serverFlavor = PrefsHelper.decode("");
        } else if (item.contains("")) {
            serverFlavor = HTTPClients.decode("");
        } else if (item.contains("")) {
            serverFlavor = "real";
        }

        PrefsHelper.save(activity.context, PrefsHelper.decode(""), serverFlavor);

        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TOP together with finish() drops the current activity, so the relaunch starts like
        // a fresh run.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.finish();
        activity.startActivity(mStartActivity); // 앱 재시작 (초기 실행처럼)
    }

}
