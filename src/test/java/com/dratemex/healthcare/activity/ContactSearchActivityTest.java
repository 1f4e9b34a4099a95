/*
 * Checks that the contact search screen has its clearable filter box and closes either on cancel
 * or on a tap that reaches the activity itself. The tap case uses a fresh instance because the
 * first one is already finishing.
 */
package com.dratemex.healthcare.activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.view.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {

    /** C5: the filter box is there; cancel closes the screen, and so does a tap outside the views. */
    @Test
    public void cancelOrATapOutsideCloses() {
        ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.filter_edit) instanceof ClearEditText);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        ContactSearchActivity other = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // Events go straight to Activity.onTouchEvent, as they do when no view takes them. The
        // down alone leaves the screen open, and the up at the same point closes it.
        other.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 500, 0));
        assertFalse(other.isFinishing());
        other.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 500, 0));
        assertTrue(other.isFinishing());
    }
}
