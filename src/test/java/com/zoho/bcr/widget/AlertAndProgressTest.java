/*
 * Checks BCRAlert and ProgressDialog inside a bare AppCompatActivity themed with the app's theme.
 * Each alert is fetched as Robolectric's latest dialog, one of its buttons is tapped, and the main
 * looper is drained so the listener has run before the assertions. The listener appends "yes" or
 * "no" to heard, so that list records order as well as count.
 */
package com.zoho.bcr.widget;

import static com.zoho.bcr.AppTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zoho.android.cardscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The alert and progress dialogs that the screens show, in an activity with the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class AlertAndProgressTest {

    private AppCompatActivity activity;
    private final List<String> heard = new ArrayList<>();
    private final BCRAlert.AlertListener listener = new BCRAlert.AlertListener() {
        @Override
        public void onYes() {
            heard.add("yes");
        }

        @Override
        public void onNo() {
            heard.add("no");
        }
    };

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set after build and before setup runs onCreate, because an AppCompat
        // activity needs an AppCompat theme when it creates its window.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
    }

    private AlertDialog shownAlert() {
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AlertDialog dialog, int which) {
        tap(dialog.getButton(which));
        // Idles the main looper so that any work the tap posted runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yesAndNoReachTheListener() {
        // Constructing the alert is enough to show it, because no show call follows.
        new BCRAlert(activity, "Card Scanner", "Do you want to exit?", "Yes", "No", listener);
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("yes"), heard);

        // The resource-id constructor takes the title, the message and the two button captions as
        // string ids.
        new BCRAlert(activity, R.string.crmlead, R.string.fname_mergealert, R.string.crmcontact, R.string.crmlead, listener);
        press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("yes", "no"), heard);
    }

    @Test
    public void anAlertWithoutANoCaptionHasOnlyTheYesButton() {
        new BCRAlert(activity, "", "No organization found", "OK", "", false, listener);
        AlertDialog dialog = shownAlert();

        // An empty no caption still leaves a negative button, but one that is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("yes"), heard);
        // Pressing the positive button also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theProgressDialogShowsAndHides() {
        ProgressDialog progress = new ProgressDialog(activity, R.style.AppProgressDialogTheme);
        progress.setMessage("Please wait");
        progress.setCancelable(false);
        progress.show();

        // The same instance is Robolectric's latest dialog, so the widget's ProgressDialog is
        // tracked as a Dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(progress.isShowing());
        progress.dismiss();
        assertFalse(progress.isShowing());
    }
}
