package com.zoho.bcr.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MigrationWorkerTest {

    /** A contact whose card and photo lie in the old storage location is moved to the new one. */
    @Test
    public void migrationMovesTheImagesAndUpdatesTheContact() throws Exception {
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        StorageUtils storageUtils = new StorageUtils(app);
        File oldDir = new File(storageUtils.getOldPreferredStorageLocation());
        assertTrue(oldDir.mkdirs() || oldDir.isDirectory());
        File front = new File(oldDir, "card_front.jpg"), thumb = new File(oldDir, "thumb.jpg");
        Files.write(front.toPath(), new byte[]{1, 2, 3});
        Files.write(thumb.toPath(), new byte[]{4, 5});

        DatabaseHelper helper = new DatabaseHelper(app);
        Contact contact = DatabaseHelperTest.contact("Ana", "Ray", "+1 555 0100", "ana@example.com");
        contact.setCardFrontImagePath(front.getPath());
        contact.setContactThumbImagePath(thumb.getPath());
        new CardProcessHelper(helper, app).saveContact(contact);

        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null, null);
        ListenableWorker.Result result = new MigrationWorker(app, parameters).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        Contact moved = helper.getContactDao().queryForId(contact.getCid());
        String newDir = storageUtils.getPreferredStorageLocation();
        assertTrue(moved.getCardFrontImagePath(), moved.getCardFrontImagePath().startsWith(newDir));
        assertTrue(moved.getContactThumbImagePath().startsWith(newDir));
        assertEquals(3, new File(moved.getCardFrontImagePath()).length());
        assertFalse(front.exists());
        assertFalse(thumb.exists());
        assertTrue(PrefUtil.isStorageMigrated(app));
        helper.close();
    }
}
