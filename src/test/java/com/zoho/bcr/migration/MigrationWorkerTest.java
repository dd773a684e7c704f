/*
 * Checks that the storage migration worker, started the way the app starts it, moves a saved
 * contact's card and thumbnail images from the old storage directory to the new one and repoints
 * the contact's stored paths. The test writes two small files and saves a contact that refers to
 * them through the shared database helper. It then enqueues the unique work and releases its
 * constraints through the WorkManager test driver. Finally it reads the contact back and checks
 * the files, the paths and the migrated flag.
 */
package com.zoho.bcr.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MigrationWorkerTest extends AppTestBase {

    /** A contact whose card and photo lie in the old storage location is moved to the new one. */
    @Test
    public void migrationMovesTheImagesAndUpdatesTheContact() throws Exception {
        StorageUtils storageUtils = new StorageUtils(app);
        File oldDir = new File(storageUtils.getOldPreferredStorageLocation());
        // mkdirs returns false when the directory already exists, so isDirectory covers that case;
        // the assertion fails only if the directory can be neither made nor found.
        assertTrue(oldDir.mkdirs() || oldDir.isDirectory());
        File front = new File(oldDir, "card_front.jpg"), thumb = new File(oldDir, "thumb.jpg");
        // Three bytes for the front image and two for the thumbnail, so the size check after the
        // move can tell which file landed at the front path.
        Files.write(front.toPath(), new byte[]{1, 2, 3});
        Files.write(thumb.toPath(), new byte[]{4, 5});

        DatabaseHelper helper = app.getHelper(); // the one helper the app's screens and the worker share
        Contact contact = DatabaseHelperTest.contact("Ana", "Ray", "+1 555 0100", "ana@example.com");
        contact.setCardFrontImagePath(front.getPath());
        contact.setContactThumbImagePath(thumb.getPath());
        new CardProcessHelper(helper, app).saveContact(contact);

        // As InitActivity starts it: the worker waits for a network, then runs.
        new StorageMigration(app).startMigrationFromOldToNewStorage();
        // The unique work name must match the one StorageMigration enqueues, and only the first
        // entry under it is used.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Storage_Migration").get().get(0);
        // Marks every constraint of that work as met, which lets the test driver run it; the next
        // line then requires that it finished successfully.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());

        Contact moved = helper.getContactDao().queryForId(contact.getCid());
        String newDir = storageUtils.getPreferredStorageLocation();
        assertTrue(moved.getCardFrontImagePath(), moved.getCardFrontImagePath().startsWith(newDir));
        assertTrue(moved.getContactThumbImagePath().startsWith(newDir));
        // The length of 3 is the front file's byte count, so this confirms that the content moved
        // along with the stored path.
        assertEquals(3, new File(moved.getCardFrontImagePath()).length());
        // Both originals must be gone, so the worker moves the files rather than copying them.
        assertFalse(front.exists());
        assertFalse(thumb.exists());
        assertTrue(PrefUtil.isStorageMigrated(app));
    }
}
