/*
 * Walks a view tree depth first, detaching every background and every ImageView's image so the
 * views stop holding their drawables.
 */
package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 뷰 트리의 그림을 떼어 메모리를 돌려줌
 */
public class RecycleUtils {
    public static void recursiveRecycle(View view) {
        // A null view or child simply ends that branch.
        if (view == null)
            return;
        view.setBackground(null);
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                recursiveRecycle(((ViewGroup) view).getChildAt(i));
    }
}
