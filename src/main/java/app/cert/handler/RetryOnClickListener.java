package app.cert.handler;

import android.content.DialogInterface;

import kr.co.ralreMex.MainActivity;

/**
 * 다시 시도: 처음 단계부터
 */
public class RetryOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivityCallback owner;

    public RetryOnClickListener(MainActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.goToState(owner.activity, 0);
    }
}
