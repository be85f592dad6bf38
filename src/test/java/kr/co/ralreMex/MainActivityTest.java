package kr.co.ralreMex;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsIntroScreen() throws Exception {
        MainActivity activity = Host.start().get();
        TextView intro = activity.findViewById(R.id.intro_textview);
        assertNotNull(intro);
        assertTrue(intro.getText().toString().startsWith(activity.getString(R.string.intro_info_text)));
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
    }
}
