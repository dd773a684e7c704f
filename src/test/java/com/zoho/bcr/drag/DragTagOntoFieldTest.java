/*
 * Builds a DragArea around a vertical screen that holds a ViewFlow pager and two DraggableEditText
 * rows inflated from edittext_with_hint. The pager shows one page with one DraggableTag. The tag
 * and both fields share a hidden editShadow tag, and its drop listener is the only code that sets
 * dropped, so a null dropped means the screen was never told of a drop. Each test sends a made-up
 * touch sequence to the DragArea in its own coordinates, then idles the main looper for 300 ms so
 * that posted work after the drop runs before the field texts, the tag visibility and dropped are
 * checked.
 */
package com.zoho.bcr.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.DraggableTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.taptwo.android.widget.ViewFlow;

import java.time.Duration;
import java.util.Collections;

/**
 * The edit screen's drag job, wired as EditContactActivity wires it: a text tag of the card-text
 * pager is dragged through the DragArea onto a form field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class DragTagOntoFieldTest {

    /**
     * This is the root that receives every touch, and all touch coordinates are relative to it.
     */
    private DragArea dragArea;
    private DraggableTag tag;
    private DraggableEditText field;
    private DraggableEditText otherField;
    /**
     * This stays null until the editShadow listener fires, and then holds {dropped content, field
     * text before the drop}.
     */
    private String[] dropped;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        // setup() takes the activity through create, start and resume, so it has a window before
        // any view is attached.
        controller.setup();

        dragArea = new DragArea(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        dragArea.addView(screen);

        // The edit shadow: the hidden tag that carries drops back to the screen.
        DraggableTag editShadow = new DraggableTag(activity);
        // The shadow carries empty text and id -1, unlike the card tag (id 3). It is handed null
        // as its own shadow.
        editShadow.setText("");
        editShadow.setTagId(-1);
        editShadow.setDropListener((content, previous) -> dropped = new String[]{content, previous});
        editShadow.setDragArea(dragArea, null);

        // One page of card text tags in the card pager.
        tag = new DraggableTag(activity);
        tag.setText("Acme Inc");
        tag.setTagId(3);
        // The card tag reports its drops through editShadow, which is how dropped gets filled.
        tag.setDragArea(dragArea, editShadow);
        LinearLayout page = new LinearLayout(activity);
        page.addView(tag);
        ViewFlow pager = new ViewFlow(activity, null);
        // The adapter returns the prebuilt page itself and ignores convertView, so the tag on
        // screen is exactly the tag field the tests locate.
        pager.setAdapter(new ArrayAdapter<View>(activity, 0, Collections.singletonList(page)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // The fixed 150px height gives the pager room to lay out the tag with a real size, so
        // centreOf(tag) lands on it.
        screen.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));

        // attachToRoot is false, so the row gets layout params from screen but is added only after
        // its field has been wired to the DragArea.
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.edittext_with_hint, screen, false);
        field = row.findViewById(R.id.edit_text_value_edit);
        field.setDragArea(dragArea, editShadow);
        screen.addView(row);
        ViewGroup otherRow = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.edittext_with_hint, screen, false);
        otherField = otherRow.findViewById(R.id.edit_text_value_edit);
        otherField.setDragArea(dragArea, editShadow);
        screen.addView(otherRow);

        activity.setContentView(dragArea);
        // Idling runs the pending layout passes, so sizes and window locations are real before any
        // test measures them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Converts the view's window position to DragArea-local coordinates and adds half its size.
     * For example, a 200x80 view at window (100, 300) in an area at (0, 50) gives (200, 290).
     */
    private float[] centreOf(View v) {
        int[] area = new int[2];
        int[] at = new int[2];
        dragArea.getLocationInWindow(area);
        v.getLocationInWindow(at);
        return new float[]{at[0] - area[0] + v.getWidth() / 2f, at[1] - area[1] + v.getHeight() / 2f};
    }

    /**
     * downTime and eventTime are the same and metaState is 0. The event is recycled after
     * dispatch, so each call obtains a fresh one.
     */
    private void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        dragArea.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * The drag goes down, moves halfway, moves to the target and then lifts, so the DragArea sees
     * a move before the final position.
     */
    private void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aTagDroppedOnAFieldGivesTheFieldItsText() {
        // An empty field lets the drop report "" as the previous text.
        field.setText("");
        drag(centreOf(tag), centreOf(field));

        assertEquals("Acme Inc", field.getText().toString());
        // The screen hears of the drop with the field's text before it.
        assertEquals("Acme Inc", dropped[0]);
        assertEquals("", dropped[1]);
        // The dropped tag stays used up.
        assertEquals(View.GONE, tag.getVisibility());
    }

    @Test
    public void aTagDroppedOutsideAnyFieldComesBackAndChangesNothing() {
        field.setText("Jane");
        float[] from = centreOf(tag);
        // The drop point is 5px inside the area's right edge, on the tag's own row, away from both
        // fields.
        drag(from, new float[]{dragArea.getWidth() - 5, from[1]});

        assertEquals("Jane", field.getText().toString());
        assertNull(dropped);
        assertEquals(View.VISIBLE, tag.getVisibility());
    }

    @Test
    public void aTagDroppedOnAFilledFieldOffersTheJoinedText() {
        // The box holds a BCRTextView with id suggestion_text and starts hidden. The field is
        // given the box, so a drop onto a filled field can show it.
        LinearLayout suggestionBox = new LinearLayout(dragArea.getContext());
        BCRTextView suggestion = new BCRTextView(dragArea.getContext());
        suggestion.setId(R.id.suggestion_text);
        suggestionBox.addView(suggestion);
        suggestionBox.setVisibility(View.GONE);
        dragArea.addView(suggestionBox);
        field.setSuggestionBox(suggestionBox);
        field.setText("Acme");

        drag(centreOf(tag), centreOf(field));

        assertEquals("Acme Inc", field.getText().toString());
        // The suggestion joins the earlier text and the dropped text with a space: "Acme" + " " +
        // "Acme Inc". The field itself is given the dropped text alone.
        assertEquals("Acme Acme Inc", suggestion.getText().toString());
        assertSame(field, suggestion.getDraggableEditText());
        assertEquals(View.VISIBLE, suggestionBox.getVisibility());
    }

    @Test
    public void aFieldDraggedOntoAnotherSwapsTheirTexts() {
        field.setText("Jane Doe");
        otherField.setText("Acme Inc");
        float[] from = centreOf(field);
        // A field's text starts to move after more than 15px sideways.
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, new float[]{from[0] + 20, from[1]});
        touch(MotionEvent.ACTION_MOVE, centreOf(otherField));
        touch(MotionEvent.ACTION_UP, centreOf(otherField));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("Jane Doe", otherField.getText().toString());
        assertEquals("Acme Inc", field.getText().toString());
        // Not a tag drop: the screen is not told.
        assertNull(dropped);
    }
}
