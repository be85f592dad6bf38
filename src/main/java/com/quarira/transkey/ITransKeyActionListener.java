package com.quarira.transkey;

import android.content.Intent;

/**
 * 완료와 취소의 결과(mTK_cipherData 등)를 받는 쪽
 */
public interface ITransKeyActionListener {
    void done(Intent data);

    void cancel(Intent data);
}
