/*
 * Exercises the contact edit screen on a contact saved through CardProcessHelper, whose card text
 * becomes draggable tags. openTheForm saves the contact, starts EditContactActivity with the
 * extras the detail screen sets, and waits until tags and the phone field have appeared. The
 * helpers all, field, centreOf and touch find views in the tree and replay a drag as raw touch
 * events on the drag area. The tests cover a tag dropped on an empty field, a phone category
 * picked through a second activity's result, a save merged into a stored contact with the same
 * email, and custom-field option sheets surviving activity recreation.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.custom.ui.MultiSelectionListBottomSheet;
import com.zoho.bcr.custom.ui.PickListBottomSheet;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.widget.CustomFieldItemView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.DraggableTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The edit form of a saved contact with its card's text, opened as the detail screen's edit opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditContactFormTest extends AppTestBase {
    /**
     * Set fresh by openTheForm before each test; every test reads the form through this instance.
     */
    private EditContactActivity edit;
    /**
     * Touches are dispatched to this view, and centreOf gives coordinates relative to it.
     */
    private DragArea dragArea;

    @Before
    public void openTheForm() throws Exception {
        // The card text's lines become tags; "Acme Inc" is the one the drag test looks for.
        Contact jane = DatabaseHelperTest.contact("Jane", "Doe", "+1 555 0100", "jane@example.com");
        jane.setCardAsText("Acme Inc\nJane Doe\n+1 555 0100");
        // The contact must be stored before launch because the screen loads it by the id put in
        // the intent.
        new CardProcessHelper(app.getHelper(), app).saveContact(jane);

        Intent intent = new Intent(app, EditContactActivity.class); // as DetailContactActivity.callEditContactActivity builds it
        intent.putExtra("contactId", jane.getCid());
        intent.putExtra("title", "Edit");
        intent.putExtra("activitysource", "DetailContactActivity");
        intent.putExtra("viewtype", "EditContactActivity");
        // visible() attaches the window so views are measured and laid out; heights, isShown and
        // window positions used below depend on it.
        edit = Robolectric.buildActivity(EditContactActivity.class, intent).setup().visible().get();
        dragArea = edit.findViewById(R.id.drag_area);
        // The form fills in asynchronously, so the test polls until at least one tag exists and a
        // shown field holds exactly the phone text.
        await(() -> !all(DraggableTag.class, edit.findViewById(R.id.smart_container)).isEmpty() && field("+1 555 0100") != null);
    }

    /**
     * A depth-first, pre-order walk that includes the root itself and collects every view that is
     * an instance of the type, subclasses included; it returns an empty list when nothing matches.
     */
    private static <T extends View> List<T> all(Class<T> type, View root) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(type, ((ViewGroup) root).getChildAt(i)));
        return found;
    }

    /**
     * This returns the first shown DraggableEditText under the drag area whose text is exactly
     * equal, or null if there is none, so it can also serve as a polling condition.
     */
    private DraggableEditText field(String text) {
        for (DraggableEditText field : all(DraggableEditText.class, dragArea))
            if (field.isShown() && text.equals(field.getText().toString())) return field;
        return null;
    }

    /**
     * The view's window position is shifted by the drag area's own position, because events
     * dispatched to the drag area use its local coordinates. For example, with the area at (0,100)
     * and a 200 by 40 view at (20,300), the result is (120,220).
     */
    private float[] centreOf(View v) {
        int[] area = new int[2], at = new int[2];
        dragArea.getLocationInWindow(area);
        v.getLocationInWindow(at);
        return new float[]{at[0] - area[0] + v.getWidth() / 2f, at[1] - area[1] + v.getHeight() / 2f};
    }

    private void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        dragArea.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void theFieldsShowAndACardTagDroppedOnAFieldGivesItTheText() {
        // The loading panel being gone shows the form has finished loading.
        assertEquals(View.GONE, edit.findViewById(R.id.loadingPanel).getVisibility());
        DraggableEditText firstName = field("Jane");
        assertNotNull(firstName);
        // Non-zero heights confirm the field and the form were really laid out, not just inflated.
        assertTrue(firstName.getHeight() > 0 && edit.findViewById(R.id.add_contact_form).getHeight() > 0);

        DraggableTag tag = null;
        for (DraggableTag t : all(DraggableTag.class, edit.findViewById(R.id.smart_container)))
            if (t.getText().toString().equals("Acme Inc")) tag = t;
        assertNotNull(tag);
        assertTrue(tag.isShown() && tag.getWidth() > 0);
        // The first empty field of the form that shows on screen.
        Rect screen = new Rect();
        // Only a field lying fully inside the scroll view's visible rectangle can be reached by a
        // drag on screen.
        edit.findViewById(R.id.scroll_view).getGlobalVisibleRect(screen);
        DraggableEditText target = null;
        for (DraggableEditText f : all(DraggableEditText.class, edit.findViewById(R.id.add_contact_form))) {
            Rect at = new Rect();
            // The target == null check keeps the first match in tree order.
            if (target == null && f.isShown() && f.getText().length() == 0 && f.getGlobalVisibleRect(at) && screen.contains(at)) target = f;
        }
        assertNotNull(target);

        float[] from = centreOf(tag), to = centreOf(target);
        touch(MotionEvent.ACTION_DOWN, from);
        // A move halfway between the points and then one at the target imitate a finger's path, so
        // the drop sees a real drag before ACTION_UP.
        touch(MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        // This advances the main looper's clock by 300 ms so delayed drop handling runs before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Acme Inc", target.getText().toString());
    }

    @Test
    public void aPhonesCategoryIsPickedFromThePopUp() {
        // The category caption is the first child of the phone field's parent row.
        TextView caption = (TextView) ((ViewGroup) field("+1 555 0100").getParent()).getChildAt(0);
        tap(caption);
        // Tapping the caption starts the category picker for a result; the test runs that picker
        // itself instead of letting the framework launch it.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhoneCategoryActivity.class.getName(), asked.intent.getComponent().getClassName());

        PhoneCategoryActivity picker = Robolectric.buildActivity(PhoneCategoryActivity.class, asked.intent).setup().get();
        tap(picker.findViewById(R.id.mobile_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is fed back to the edit screen with the original request intent, as
        // the framework would deliver it.
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The failure message shows the actual caption; the text must be the mobile label followed
        // by a space and whatever follows it.
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith(edit.getString(R.string.mobile_capt) + " "));
    }

    @Test
    public void mergedIntoTheStoredContactOfTheSameEmailTheStoredAddressPickedAndCompanyAreKept() throws Exception {
        // This is the same name as the form's contact, but with a different phone number, and its
        // email is the one the form is about to be changed to.
        Contact stored = DatabaseHelperTest.contact("Jane", "Doe", "+1 555 0199", "j.doe@example.org");
        stored.getAddress().get(0).setCity("Oslo");
        stored.getAddress().get(0).setCountry("Norway");
        stored.getCompany().add(new Company("Globex Inc"));
        stored.getJob().add(new Job("CTO"));
        new CardProcessHelper(app.getHelper(), app).saveContact(stored);

        // Giving the form the stored contact's email is what makes the save find the stored
        // contact.
        field("jane@example.com").setText("j.doe@example.org");
        tap(edit.findViewById(R.id.save_btn)); // merged without asking (auto merge is on by default)
        // This uses the base class's predicate form of started, which returns the first started
        // intent aimed at the merge screen.
        Intent ask = started(edit, i -> FieldMergeActivity.class.getName().equals(i.getComponent().getClassName()));
        FieldMergeActivity merge = Robolectric.buildActivity(FieldMergeActivity.class, ask).setup().visible().get();
        // Each pane has a field2_btn, and the loop keeps the last shown one it finds, so the
        // panes' order in the view tree decides which choice is tapped.
        View address = null; // the address pane's second choice: the stored contact's
        for (View choice : all(View.class, merge.getWindow().getDecorView()))
            if (choice.getId() == R.id.field2_btn && choice.isShown()) address = choice;
        tap(address);
        await(merge::isFinishing);
        // The merge screen's own result code and data are handed back to the edit screen, which
        // then saves and finishes.
        shadowOf(edit).receiveResult(ask, shadowOf(merge).getResultCode(), shadowOf(merge).getResultIntent());
        await(edit::isFinishing);

        // The saved contact's id comes back in the "contactid" result extra.
        Contact merged = app.getHelper().getContactDataDao().queryForId(shadowOf(edit).getResultIntent().getIntExtra("contactid", -1));
        BCRUtil.refreshContact(app.getHelper(), merged, app);
        // Exactly one address, with the stored contact's city, shows the stored address won over
        // the form's.
        assertEquals(1, merged.getAddress().size());
        assertEquals("Oslo", merged.getAddress().get(0).getCity());
        // The form's empty company and title fields add no rows, so the stored ones come first.
        DetailContactActivity detail = Robolectric.buildActivity(DetailContactActivity.class,
                new Intent(app, DetailContactActivity.class).putExtra("contactid", merged.getCid())).setup().visible().get();
        // The detail screen fills in asynchronously; a non-empty name shows the data is in place.
        await(() -> ((TextView) detail.findViewById(R.id.detail_name)).length() > 0);
        assertEquals("Globex Inc", ((TextView) detail.findViewById(R.id.detail_company)).getText().toString().trim());
        assertEquals("CTO", ((TextView) detail.findViewById(R.id.detail_job)).getText().toString().trim());
    }

    /** A custom field's option sheets, recreated by the system (a rotation) without their field, close instead of crashing. */
    @Test
    public void optionSheetsRecreatedByTheSystemClose() {
        // A bare AppCompatActivity hosts the sheets so recreation can be tested apart from the
        // edit screen.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CustomField field = new CustomField();
        field.setFieldLabel("Interests");
        PickListOption golf = new PickListOption();
        golf.setOptionName("Golf");
        // This listener ignores every update; the sheets only need one to be set.
        CustomFieldItemView.CustomFieldUpdateListener chosen = new CustomFieldItemView.CustomFieldUpdateListener() {
            @Override
            public void onFieldUpdateListener(String newValue) {
            }

            @Override
            public void onLookupFieldUpdateListener(String newDisplayValue, String newFieldValue) {
            }
        };
        // Set up and shown as EditContactActivity shows them.
        MultiSelectionListBottomSheet multi = new MultiSelectionListBottomSheet();
        multi.setCustomFieldUpdateListener(chosen);
        multi.setCustomField(field);
        // The options are wrapped in an ArrayList because List.of returns an unmodifiable list.
        multi.setPickListOptionList(new ArrayList<>(List.of(golf)));
        multi.show(host.get().getSupportFragmentManager(), "multi");
        PickListBottomSheet single = new PickListBottomSheet();
        single.setCustomFieldUpdateListener(chosen);
        single.setCustomField(field);
        single.setPickListOptionList(new ArrayList<>(List.of(golf)));
        single.show(host.get().getSupportFragmentManager(), "single");
        // Idling runs the pending fragment transactions, so both sheets are added before the host
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds it again from saved state; the fragment
        // manager restores the sheets, but without the values given through their setters.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        // Null for both tags shows each restored sheet removed itself rather than staying open.
        assertNull(fragments.findFragmentByTag("multi"));
        assertNull(fragments.findFragmentByTag("single"));
    }
}
