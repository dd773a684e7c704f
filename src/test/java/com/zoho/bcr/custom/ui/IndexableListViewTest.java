package com.zoho.bcr.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.IndexListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice lists' sticky letter headers and letter index, set up as ChoiceListActivity does
 * (fast scroll on, then the IndexListAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class IndexableListViewTest {

    private IndexableListView list;
    private final List<String> items = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();

        for (char c = 'A'; c <= 'Z'; c++) {
            for (int i = 1; i <= 3; i++) {
                items.add(c + " item " + i);
            }
        }
        list = new IndexableListView(activity, null);
        list.setFastScrollEnabled(true);
        list.setAdapter(new IndexListAdapter(activity, items, -1));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The letter header shown above the row at the given list position, or null. */
    private String headerAbove(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        TextView header = row.findViewById(R.id.contact_list_header_name);
        return header != null && header.isShown() ? header.getText().toString() : null;
    }

    @Test
    public void eachLetterGroupStartsWithItsHeader() {
        assertEquals("A", headerAbove(0));
        assertNull(headerAbove(1));
        assertNull(headerAbove(2));
        assertEquals("B", headerAbove(3));
        assertNull(headerAbove(4));
    }

    @Test
    public void touchingALetterOfTheIndexJumpsToItsGroup() {
        // The index runs down the right edge, from 10dp below the top to 10dp above the bottom,
        // with one band per section of "#A..Z"; M is section 13.
        float density = list.getResources().getDisplayMetrics().density;
        float top = 10 * density, band = (list.getHeight() - 20 * density) / 27f;
        float x = list.getWidth() - 20 * density, y = top + band * 13 + band / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(items.indexOf("M item 1"), list.getFirstVisiblePosition());
        assertEquals("M", headerAbove(list.getFirstVisiblePosition()));
    }
}
