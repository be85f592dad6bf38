/*
 * Click handler that hides whichever view was clicked; GONE also frees the view's layout space,
 * unlike INVISIBLE.
 */
package app.cert.handler;

import android.view.View;

import kbli.mobile.common.CommonBaseActivity;

/**
 * 뷰숨김 클릭 리스너
 */
public class HideViewClickListener implements View.OnClickListener {

    public final CommonBaseActivity activity;


    public HideViewClickListener(CommonBaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
