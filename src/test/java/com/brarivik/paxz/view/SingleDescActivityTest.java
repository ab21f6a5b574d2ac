/*
 * Opens SingleDescActivity under Robolectric once for each description type, passed as the "type"
 * intent extra. It checks the title text, that only the matching description image is visible,
 * that the title bar's back button finishes the screen, and how the long-time image is sized.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleDescActivityTest {

    /**
     * setup() runs create, start and resume, so views and their layout params exist when this
     * returns. Each call builds a separate activity, so the two types below never share state.
     */
    private SingleDescActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDescActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SingleDescActivity.class, intent).setup().get();
    }

    @Test
    public void eachTypeShowsItsImageAndTheBackButtonCloses() {
        SingleDescActivity real = start(SingleDescActivity.TYPE_REAL_TIME);
        HaiWaiUAppTitleView title = real.findViewById(R.id.paxz_app_title);
        assertEquals("测量说明", title.getTitleTV().getText().toString());
        assertEquals(View.VISIBLE, real.findViewById(R.id.iv_real_time_desc).getVisibility());
        assertEquals(View.GONE, real.findViewById(R.id.iv_long_time_desc).getVisibility());
        // The activity is never driven past resume, so finishing shows up only as isFinishing()
        // and not as destruction.
        title.getLeftBtn().performClick();
        assertTrue(real.isFinishing());

        SingleDescActivity longTime = start(SingleDescActivity.TYPE_LONG_TIME);
        ImageView image = longTime.findViewById(R.id.iv_long_time_desc);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, longTime.findViewById(R.id.iv_real_time_desc).getVisibility());
        // The fixed 2:3 size in the layout is scaled to 90% of the screen width.
        int width = (int) (longTime.getResources().getDisplayMetrics().widthPixels * 0.9);
        // Worked example: on a screen 320 pixels wide, width is (int) 288.0 = 288.
        assertEquals(width, image.getLayoutParams().width);
        // Integer arithmetic gives 288 * 3 / 2 = 432, which keeps the 2:3 width-to-height ratio.
        // An odd width would round the height down, and the activity is expected to compute it the
        // same way.
        assertEquals(width * 3 / 2, image.getLayoutParams().height);
    }
}
