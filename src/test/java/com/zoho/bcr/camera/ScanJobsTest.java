package com.zoho.bcr.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.NewProcessRunner;
import com.zoho.bcr.activities.BusinessCardExtractionActivity;
import com.zoho.bcr.activities.DefaultServicesActivity;
import com.zoho.bcr.activities.DetailContactActivity;
import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.activities.InitActivity;
import com.zoho.bcr.activities.NewContactListActivity;
import com.zoho.bcr.activities.RecognitionErrorAlertActivity;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.scanner.ZCameraViewManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.CameraDevice;
import stubs.MediaStoreImages;

/**
 * The scan jobs from the camera screen to a stored contact, each screen opened with the intent the app gives it
 * and each result handed back to the screen that asked for it: camera, gallery, badge, back side, failure alert.
 */
@RunWith(NewProcessRunner.class) // each test a fresh process of the app: the scan engine is process-wide
@Config(shadows = {CameraDevice.class, CameraDevice.Preview.class, MediaStoreImages.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends AppTestBase {
    private final Map<Activity, Activity> openedBy = new HashMap<>();
    private final Map<Activity, Intent> openedWith = new HashMap<>();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Robolectric starts no content provider by itself: do what ML Kit's start-up provider does.
        MlKitContext.initializeIfNeeded(app);
    }

    private static Bitmap card(String... lines) {
        Bitmap card = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 130 + i * 130, paint);
        }
        return card;
    }

    private File file(Bitmap picture, String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The camera (device) sees the picture; its preview surface becomes available to the camera screen. */
    private void lookAt(ZCamera camera, Bitmap picture) throws IOException {
        System.setProperty(CameraDevice.PICTURE, file(picture, "camera.jpg").getPath());
        TextureView texture = ZCameraViewManagerTest.findTexture(camera.getWindow().getDecorView());
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
    }

    /** The screen that {@code from} opened (other screens it opened aside), made from the app's intent. */
    private <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = started(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        openedBy.put(screen, from);
        openedWith.put(screen, intent);
        return screen;
    }

    /** The screen ends and its result goes back to the screen that opened it. */
    private void back(Activity screen) throws InterruptedException {
        // Extraction takes longer than await allows: its reveal animation, recognition and status timers.
        for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(screen.getClass().getSimpleName() + " is still open", screen.isFinishing());
        shadowOf(openedBy.get(screen)).receiveResult(openedWith.get(screen), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** The gallery that the camera screen opens hands back the picked picture. */
    private void pick(ZCamera camera, File picture) throws InterruptedException {
        tap(camera.findViewById(R.id.camera_gallery_container));
        Intent gallery = started(camera, i -> i.getComponent() == null);
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static List<DraggableEditText> fields(View view, List<DraggableEditText> found) {
        if (view instanceof DraggableEditText) {
            found.add((DraggableEditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The fields of a form pane of the edit screen, once its form loader has filled it. */
    private static List<DraggableEditText> fields(EditContactActivity edit, int pane) throws InterruptedException {
        View form = edit.findViewById(pane);
        await(() -> !fields(form, new ArrayList<>()).isEmpty());
        return fields(form, new ArrayList<>());
    }

    /** Save on a new contact: the screen asking where to save comes first, and the user saves on the phone only. */
    private void saveNew(EditContactActivity edit) throws InterruptedException {
        tap(edit.findViewById(R.id.save_btn));
        DefaultServicesActivity services = open(edit, DefaultServicesActivity.class);
        tap(services.findViewById(R.id.skipandsave_btn));
        back(services);
    }

    private static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private List<Contact> storedContacts() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        List<Contact> contacts = helper.getContactDao().queryForAll();
        for (Contact contact : contacts) {
            BCRUtil.refreshContact(helper, contact, app);
        }
        return contacts;
    }

    @Test
    public void aCardCapturedWithTheCameraIsSavedAndShownOnTheDetailScreen() throws Exception {
        ZCamera camera = Robolectric.buildActivity(ZCamera.class).setup().get();
        lookAt(camera, card("jane@acme.example", "800-234-7890"));
        tap(camera.findViewById(R.id.camera_capture_layout));
        back(open(camera, BusinessCardExtractionActivity.class));
        EditContactActivity edit = open(camera, EditContactActivity.class);
        List<DraggableEditText> name = fields(edit, R.id.personalpane_form);
        // The card's lines are offered as tags to drag onto the fields.
        await(() -> !tags(edit.findViewById(R.id.smart_container), new ArrayList<>()).isEmpty());
        assertEquals("jane@acme.example", tags(edit.findViewById(R.id.smart_container), new ArrayList<>()).get(0));
        name.get(0).setText("Jane");
        name.get(1).setText("Doe");
        saveNew(edit);
        back(edit);

        DetailContactActivity detail = open(camera, DetailContactActivity.class);
        assertEquals("Jane Doe", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString().trim());
        // Saved on the phone alone: the detail screen says so, with an OK button only.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nodefaultservice_alert), message(notice));
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Stored where the contact list reads it, with the card's e-mail.
        List<Contact> contacts = storedContacts();
        assertEquals(1, contacts.size());
        assertEquals("jane@acme.example", contacts.get(0).getEmail().get(0).getEmail());
        assertEquals("jane@acme.example,800-234-7890", contacts.get(0).getCardAsText());
        assertTrue(new File(contacts.get(0).getCardFrontImagePath()).isFile());
    }

    @Test
    public void theFirstScreensListShowsTheCardsScannedWithTheCameraItOpens() throws Exception {
        app.getSharedPreferences("onboard", 0).edit().putBoolean("onboardshow", true).commit();
        new SettingsUtil(app).saveStartWithCameraPref(false);
        NewContactListActivity list = open(Robolectric.buildActivity(InitActivity.class).setup().get(), NewContactListActivity.class);
        tap(list.findViewById(R.id.scancard_btn));
        assertFalse(list.isFinishing());
        ZCamera camera = open(list, ZCamera.class);
        String[][] cards = {{"Jane", "Doe", "jane@acme.example"}, {"Raj", "Iyer", "raj@globex.example"}};
        for (String[] card : cards) {
            lookAt(camera, card(card[2], "800-234-7890"));
            tap(camera.findViewById(R.id.camera_capture_layout));
            back(open(camera, BusinessCardExtractionActivity.class));
            EditContactActivity edit = open(camera, EditContactActivity.class);
            List<DraggableEditText> name = fields(edit, R.id.personalpane_form);
            name.get(0).setText(card[0]);
            name.get(1).setText(card[1]);
            saveNew(edit);
            back(edit);
        }

        tap(camera.findViewById(R.id.camera_contact_container));
        back(camera); // back to this list, not a second one
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) shown.add(list.getAdapter().getItem(i).getContactName());
        shown.sort(null);
        assertEquals(List.of("Jane Doe", "Raj Iyer"), shown);
    }

    @Test
    public void aGalleryPictureIsSavedOnceTheRefusedEmptyLastNameIsFilled() throws Exception {
        ZCamera camera = Robolectric.buildActivity(ZCamera.class).setup().get();
        pick(camera, file(card("Acme Corp", "sales@acme.example"), "gallery.jpg"));
        back(open(camera, BusinessCardExtractionActivity.class));
        EditContactActivity edit = open(camera, EditContactActivity.class);

        saveNew(edit);
        assertEquals(app.getString(R.string.lastnameempty_alert), message(ShadowDialog.getLatestDialog()));
        assertFalse(edit.isFinishing());
        assertTrue(storedContacts().isEmpty());

        fields(edit, R.id.personalpane_form).get(1).setText("Ray");
        saveNew(edit);
        back(edit);
        List<Contact> contacts = storedContacts();
        assertEquals(1, contacts.size());
        assertEquals("Ray", contacts.get(0).getName().getLname());
        assertEquals("sales@acme.example", contacts.get(0).getEmail().get(0).getEmail());
    }

    @Test
    public void aVCardBadgeBecomesASavedContact() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nFN:Jane Doe\nORG:Acme Corp\n"
                + "EMAIL:jane@acme.example\nTEL;TYPE=WORK:800-234-7890\nEND:VCARD", BarcodeFormat.QR_CODE, 440, 440);
        Bitmap badge = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        badge.eraseColor(Color.WHITE);
        for (int x = 0; x < qr.getWidth(); x++) {
            for (int y = 0; y < qr.getHeight(); y++) {
                badge.setPixel(100 + x, 20 + y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ZCamera camera = Robolectric.buildActivity(ZCamera.class).setup().get();
        tap(camera.findViewById(R.id.scan_badge_txt));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tab's animation
        lookAt(camera, badge);

        EditContactActivity edit = open(camera, EditContactActivity.class);
        // The vCard's full name fills the first name; the last name is typed.
        List<DraggableEditText> name = fields(edit, R.id.personalpane_form);
        assertEquals("Jane Doe", name.get(0).getText().toString());
        name.get(1).setText("Doe");
        saveNew(edit);
        back(edit);
        List<Contact> contacts = storedContacts();
        assertEquals(1, contacts.size());
        assertEquals("jane@acme.example", contacts.get(0).getEmail().get(0).getEmail());
        assertEquals("800-234-7890", contacts.get(0).getPhone().get(0).getPhone());
        assertEquals("Acme Corp", contacts.get(0).getCompany().get(0).getName());
    }

    /**
     * The saved contact's edit form, opened from its detail screen, once the back side scanned from the given card
     * has come back to it.
     */
    private EditContactActivity editWithBackSide(Contact saved, Bitmap backSide) throws Exception {
        new CardProcessHelper(OpenHelperManager.getHelper(app, DatabaseHelper.class), app).saveContact(saved);
        DetailContactActivity detail = Robolectric.buildActivity(DetailContactActivity.class,
                new Intent(app, DetailContactActivity.class).putExtra("contactid", saved.getCid())).setup().get();
        tap(detail.findViewById(R.id.edit_textview));
        EditContactActivity edit = open(detail, EditContactActivity.class);
        fields(edit, R.id.add_contact_form);
        tap(edit.findViewById(R.id.backcard_view));

        ZCamera camera = open(edit, ZCamera.class);
        lookAt(camera, backSide);
        tap(camera.findViewById(R.id.camera_capture_layout));
        back(open(camera, BusinessCardExtractionActivity.class));
        back(camera);
        await(() -> edit.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return edit;
    }

    @Test
    public void aBackSideAddedToAContactKeepsItsTitleReadable() throws Exception {
        // The app has started (its camera screen migrates any older data once), then a scanned contact was saved
        // from the edit screen with its title field left empty (the screen saves an empty title).
        Robolectric.buildActivity(ZCamera.class).setup();
        Contact saved = DatabaseHelperTest.contact("Jane", "Doe", "800-234-7890", "jane@acme.example");
        saved.setCardFrontImagePath(file(card("Jane Doe"), "front.jpg").getPath());
        saved.getJob().add(new Job(""));
        EditContactActivity edit = editWithBackSide(saved, card("Sales Office", "+1 555 0142"));

        // The edit form comes back with the back side; its title field is still empty, not ciphertext.
        DraggableEditText title = fields(edit, R.id.add_contact_form).get(0);
        assertEquals("", title.getText().toString());
        title.setText("Sales Manager");
        tap(edit.findViewById(R.id.save_btn));
        back(edit);

        Contact stored = storedContacts().get(0);
        assertEquals(List.of("Sales Manager"), stored.getJobAsStringList());
        assertEquals("Sales Manager", stored.getJob().get(0).getJob()); // the title the detail screen shows
        assertTrue(new File(stored.getCardBackImagePath()).isFile());
    }

    @Test
    public void aBackSideRepeatingTheStoredEmailStillAddsItsNewPhone() throws Exception {
        Robolectric.buildActivity(ZCamera.class).setup();
        Contact saved = DatabaseHelperTest.contact("Jane", "Doe", "800-234-7890", "jane@acme.example");
        EditContactActivity edit = editWithBackSide(saved, card("jane@acme.example", "800-555-0142"));
        tap(edit.findViewById(R.id.save_btn));
        back(edit);

        List<String> phones = new ArrayList<>();
        for (com.zoho.bcr.data.Phone phone : storedContacts().get(0).getPhone()) phones.add(phone.getPhone());
        assertTrue(phones.toString(), phones.contains("800-555-0142"));
    }

    @Test
    public void aContactWithOnlyABackSideShowsItOnTheDetailScreen() throws Exception {
        // A contact typed in by hand, with only its back side scanned later.
        Contact saved = DatabaseHelperTest.contact("Jane", "Doe", "800-234-7890", "jane@acme.example");
        saved.setCardBackImagePath(file(card("Sales Office"), "back.jpg").getPath());
        new CardProcessHelper(OpenHelperManager.getHelper(app, DatabaseHelper.class), app).saveContact(saved);
        DetailContactActivity detail = Robolectric.buildActivity(DetailContactActivity.class,
                new Intent(app, DetailContactActivity.class).putExtra("contactid", saved.getCid())).setup().get();
        assertEquals("Jane Doe", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString().trim());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());

        // A swipe to the left shows the back side, after the name page.
        ViewGroup pager = detail.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        ImageView back = pager.findViewById(R.id.detail_card_image);
        await(() -> back != null && back.getDrawable() != null);
        assertTrue(back.getDrawable() != null);
    }

    @Test
    public void theFailureAlertsManualChoiceSwitchesTheCameraToManualMode() throws Exception {
        ZCamera camera = Robolectric.buildActivity(ZCamera.class).setup().get();
        // A picture the recognizer can't read: a strip wider than it takes.
        pick(camera, file(Bitmap.createBitmap(40000, 8, Bitmap.Config.ARGB_8888), "strip.png"));
        BusinessCardExtractionActivity extraction = open(camera, BusinessCardExtractionActivity.class);
        RecognitionErrorAlertActivity alert = open(extraction, RecognitionErrorAlertActivity.class);
        tap(alert.findViewById(R.id.switch_manual_mode_btn));
        back(alert);
        back(extraction);

        assertEquals(app.getString(R.string.manual_capt), ((TextView) camera.findViewById(R.id.camera_mode_txt)).getText());
        assertEquals(1, new com.zoho.scanner.zocr.ZohoOCRPreference().getCameraMode(app));

        // A later failure, the camera already manual: the alert no longer offers the switch.
        pick(camera, file(Bitmap.createBitmap(40000, 8, Bitmap.Config.ARGB_8888), "strip.png"));
        alert = open(open(camera, BusinessCardExtractionActivity.class), RecognitionErrorAlertActivity.class);
        assertEquals(View.GONE, alert.findViewById(R.id.switch_manual_mode_btn).getVisibility());
    }

    /** The texts of the card-text tags shown in the view. */
    private static List<String> tags(View view, List<String> found) {
        if (view instanceof com.zoho.bcr.widget.DraggableTag) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tags(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
