package app.cert.handler;

import android.view.MotionEvent;
import android.view.View;

import kbli.mobile.common.CommonBaseActivity;

/**
 * 터치가 끝나면 뷰 숨김
 */
public class HideOnTouchListener implements View.OnTouchListener {
    public final CommonBaseActivity activity;

    public HideOnTouchListener(CommonBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            v.setVisibility(View.GONE);
        return false;
    }
}
