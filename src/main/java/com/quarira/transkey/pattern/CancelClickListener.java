/*
 * Relays a click to the TransKeyPatternActivity given at construction, whose onCancel sets
 * RESULT_CANCELED and finishes it.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        activity.onCancel();
    }

    CancelClickListener(TransKeyPatternActivity transkeypatternactivity)
    {
        activity = transkeypatternactivity;
    }

    final TransKeyPatternActivity activity;
}
