/*
 * Gathers the app's file work around one storing directory, which getPreferredStorageLocation
 * resolves and keeps in the static currentStoringPath. storingPath resolves it lazily, so the
 * image writers need no earlier call. Images are written through writeBitmap, mostly via
 * writeOrNull, which turns failures into null paths. Exports go to an "export" folder in the cache
 * as contacts.csv or contacts.vcf, and readCSV and parseVCard read those formats back, passing
 * each contact to saveImported, which updates the static import counters. addToPhoneContacts
 * builds one ContentProvider batch for all contacts and writes the new raw contact ids back to the
 * database.
 */
package com.zoho.bcr.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's files: card images, photos and thumbnails in the storing directory, export of contacts
 * to CSV, vCard and password zip files, import from CSV and vCard files, and the copy of contacts
 * into the phone's address book.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";
    private static final String DIR_NAME = "BCR";
    /**
     * The names and order of the CSV export's columns. readCSV finds columns by these names and
     * fills value[] in this order, from 0 for first name to 13 for country.
     */
    private static final String[] CSV_HEADER = {"First Name", "Last Name", "Company", "Job Title", "Phone",
            "Mobile", "Fax", "Email", "Website", "Street", "City", "State", "Zip Code", "Country"};

    /**
     * The directory images are stored in, ending with a separator; set by
     * getPreferredStorageLocation.
     */
    public static String currentStoringPath;
    public static boolean isCardScanEnabled = true;
    /** Path of the contact photo last picked from the gallery on the edit screen. */
    public String lastSavedThumbPath;

    // Counts of the last import; SettingsActivity reads them from a new instance.
    private static int importSuccessCount;
    /**
     * Both are reset at the start of each readCSV and parseVCard and raised only in saveImported.
     */
    private static int importFailureCount;

    private final Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    /**
     * The app's own directory on external storage (internal storage when there is none); also
     * sets currentStoringPath.
     */
    public String getPreferredStorageLocation() {
        // getExternalFilesDir gives null when external storage is unavailable, which is why
        // internal storage is the fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DIR_NAME);
        // A directory that already exists is left as it is.
        dir.mkdirs();
        currentStoringPath = dir.getAbsolutePath() + File.separator;
        return currentStoringPath;
    }

    /**
     * The directory of earlier versions, on the shared external storage; the storage migration
     * moves images from it.
     */
    public String getOldPreferredStorageLocation() {
        // Only builds the path; it neither creates the directory nor touches currentStoringPath.
        return new File(Environment.getExternalStorageDirectory(), DIR_NAME).getAbsolutePath() + File.separator;
    }

    /**
     * Resolves the directory on first use and re-creates it if it has been removed since, so the
     * writers below get a path ending with a separator.
     */
    private String storingPath() {
        if (TextUtils.isEmpty(currentStoringPath)) {
            getPreferredStorageLocation();
        }
        new File(currentStoringPath).mkdirs();
        return currentStoringPath;
    }

    /**
     * Copies the file into the storing directory and returns the copy's path. The copy keeps the
     * file's name unless that would be the file itself or another file, then a random prefix is
     * added.
     */
    public String copyFileToBCRDir(String path) throws IOException {
        return copyFileToBCRDir(new File(path));
    }

    public String copyFileToBCRDir(File source) throws IOException {
        File target = new File(storingPath(), source.getName());
        // For example, copying card.jpg into a directory that already holds card.jpg gives a
        // randomly prefixed name such as <random>_card.jpg. This also covers a source that already
        // lives in the directory.
        if (target.exists()) {
            target = new File(storingPath(), RandomUtil.randomstring() + "_" + source.getName());
        }
        // Both streams are closed even when copying fails. A failure leaves a partial target and
        // the IOException propagates.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
        return target.getAbsolutePath();
    }

    /**
     * An empty path is ignored, and a failed delete is not reported.
     */
    public void deleteImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * Deletes the square thumbnail written by writeSquareThumbImage under the name of this
     * thumbnail (a leading dot of a hidden circular thumbnail is not part of the name).
     */
    public void deleteSquareThumb(String thumbPath) {
        if (!TextUtils.isEmpty(thumbPath)) {
            // For example, the thumbnail .abc.png removes square_abc.jpg.
            new File(squareThumbPath(baseName(thumbPath))).delete();
        }
    }

    /**
     * For example, ".abc.png" gives "abc" and "photo.jpg" gives "photo". A name with no dot after
     * its first character is kept whole.
     */
    private static String baseName(String path) {
        String name = new File(path).getName();
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private String squareThumbPath(String name) {
        // writeSquareThumbImage and deleteSquareThumb both build their path here, so the two agree
        // on the file name.
        return storingPath() + "square_" + name + ".jpg";
    }

    public String saveImageCard(Bitmap bitmap) {
        // Each save gets a new random name. A null result means the write failed.
        return writeOrNull(bitmap, storingPath() + "card_" + RandomUtil.randomstring() + ".jpg");
    }

    public String saveDetectedFace(Bitmap bitmap) {
        return writeOrNull(bitmap, storingPath() + "face_" + RandomUtil.randomstring() + ".jpg");
    }

    /**
     * Writes the bitmap to path: PNG when it has transparency (circular thumbnails), JPEG
     * otherwise.
     */
    public void writeBitmap(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            // Thrown as an IOException so that writeOrNull handles a null bitmap like a failed
            // write.
            throw new IOException("no bitmap for " + path);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // Whether the bitmap has alpha picks the format. The quality of 90 affects JPEG; PNG
            // is lossless and ignores it.
            if (!bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("bitmap not written to " + path);
            }
        }
    }

    /**
     * writeBitmap that returns null instead of throwing, else path.
     */
    private String writeOrNull(Bitmap bitmap, String path) {
        try {
            writeBitmap(bitmap, path);
            return path;
        } catch (IOException e) {
            Log.e(TAG, "writeBitmap " + path, e);
            return null;
        }
    }

    public void saveImageToPath(Bitmap bitmap, String path) {
        // Failures are only logged; the caller gets no result.
        writeOrNull(bitmap, path);
    }

    /**
     * Writes the bitmap to a new file of the storing directory and returns its path.
     */
    public String writeRotatedBitmap(Bitmap bitmap) {
        return writeOrNull(bitmap, storingPath() + RandomUtil.randomstring() + ".jpg");
    }

    /**
     * Writes the centred square of the image as the square thumbnail of name and returns its path.
     */
    public String writeSquareThumbImage(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops from the centre. For example, a 400x300 bitmap gives a 300x300 square starting at
        // x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        return writeOrNull(square, squareThumbPath(name));
    }

    public String writeSquareThumbImage(byte[] image, String name) {
        // Bytes that cannot be decoded give a null bitmap and so a null path.
        return writeSquareThumbImage(BitmapFactory.decodeByteArray(image, 0, image.length), name);
    }

    /**
     * Writes the image bytes as the thumbnail of name and returns its path.
     */
    public String writeThumbImage(byte[] image, String name) throws IOException {
        // The bytes are stored exactly as given, with no decoding or compression.
        String path = storingPath() + name + ".jpg";
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(image);
        }
        return path;
    }

    /**
     * decodeFile gives null for a missing or undecodable file.
     */
    public Bitmap getImageFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public File getProfilePicStoringDir() {
        return new File(storingPath());
    }

    /**
     * Hidden mode keeps the stored images out of the phone's gallery (a .nomedia file in the
     * storing directory).
     */
    public void setHiddenStoreModeEnabled(boolean hidden) {
        // Media scanners skip a directory that holds a .nomedia file, which is what keeps the
        // images out of the gallery.
        File noMedia = new File(storingPath(), ".nomedia");
        try {
            if (hidden) {
                // createNewFile leaves an existing file alone, so enabling twice has the same
                // effect as once.
                noMedia.createNewFile();
            } else {
                noMedia.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "setHiddenStoreModeEnabled", e);
        }
    }

    public void addImageToGallery(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The gallery entry is created first and then filled. A null URI means nothing is copied.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        // Both streams are closed when the copy ends, whether it succeeds or fails.
        try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "addImageToGallery", e);
        }
    }

    /**
     * The file path of a file: or media URI, else null.
     */
    public String getPathFromURI(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Providers may lack the DATA column or hold null in it; both cases give null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getPathFromURI", e);
        }
        return null;
    }

    /**
     * Copies the content of the URI into the app's cache and returns the copy's path (a file: URI
     * gives its own path), or null when it could not be copied.
     */
    public String getFilePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The display name is read from column 0, the only column requested.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFilePath", e);
        }
        // Only the last path part of the display name is used, so the copy lands directly in the
        // cache directory. Without a name, a random .jpg name is used. An existing file of the
        // same name is overwritten.
        File target = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? RandomUtil.randomstring() + ".jpg" : new File(name).getName());
        // A null input stream makes copy throw, and that is caught below like any other failure.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (Exception e) {
            Log.e(TAG, "getFilePath", e);
            // A partly written copy is removed before returning null.
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies the file at filePath as a new JPEG document called name into the directory the user
     * picked (a document tree URI).
     */
    public void copyAndSaveWithName(String filePath, Uri treeUri, String name) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // The tree URI names the picked directory. The directory's own document URI is needed
            // before a child can be created in it.
            Uri dir = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            Uri document = DocumentsContract.createDocument(resolver, dir, "image/jpeg", name);
            if (document == null) {
                return;
            }
            try (InputStream in = new FileInputStream(filePath); OutputStream out = resolver.openOutputStream(document)) {
                copy(in, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyAndSaveWithName", e);
        }
    }

    /**
     * Copies until end of stream. Neither stream is closed here; callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // ---- export ----

    private File exportFile(String name) {
        // Each export goes to the same cache folder under a fixed name, so it replaces the
        // previous export of that type.
        File dir = new File(context.getCacheDir(), "export");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static String first(List<String> values) {
        // An empty list gives an empty string, which keeps the CSV columns aligned.
        return values.isEmpty() ? "" : values.get(0);
    }

    private static String joined(List<String> values) {
        return TextUtils.join(";", values);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * One line per contact under a header line (CSV_HEADER); several values of a kind are joined
     * with ";". Returns the file's URI, or null when it could not be written.
     */
    public Uri writeCSV(List<Contact> contacts) {
        File file = exportFile("contacts.csv");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeCsvLine(writer, Arrays.asList(CSV_HEADER));
            for (Contact contact : contacts) {
                // Only the first address is exported. A contact without one gets a blank Address,
                // so the five address columns are still written.
                Address address = contact.getAddress().isEmpty() ? new Address() : contact.getAddress().get(0);
                writeCsvLine(writer, Arrays.asList(nonNull(contact.getName().getFname()), nonNull(contact.getName().getLname()),
                        first(contact.getCompanyAsStringList()), first(contact.getJobAsStringList()),
                        joined(contact.getPhoneAsStringList()), joined(contact.getMobileAsStringList()),
                        joined(contact.getFaxAsStringList()), joined(contact.getEmailAsStringList()),
                        joined(contact.getWebsiteAsStringList()), nonNull(address.getStreet()), nonNull(address.getCity()),
                        nonNull(address.getState()), nonNull(address.getZipCode()), nonNull(address.getCountry())));
            }
        } catch (IOException e) {
            Log.e(TAG, "writeCSV", e);
            return null;
        }
        return Uri.fromFile(file);
    }

    private static void writeCsvLine(Writer writer, List<String> values) throws IOException {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            // Every field is quoted and inner quotes are doubled, so Say "Hi" becomes "Say
            // ""Hi""". Commas and line breaks stay inside the field.
            writer.write('"' + values.get(i).replace("\"", "\"\"") + '"');
        }
        // Lines end in CRLF; parseCsv drops the \r when reading back.
        writer.write("\r\n");
    }

    /**
     * vCard 3.0, one card per contact. Returns the file's URI, or null when it could not be
     * written.
     */
    public Uri writeVcardFile(List<Contact> contacts) {
        File file = exportFile("contacts.vcf");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Contact contact : contacts) {
                String fname = nonNull(contact.getName().getFname()), lname = nonNull(contact.getName().getLname());
                writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
                // N holds the family name, then the given name, with the other three parts empty.
                writer.write("N:" + vEscape(lname) + ";" + vEscape(fname) + ";;;\r\n");
                // The given and family names are joined by a space and trimmed, so a contact with
                // only the family name Lee gets FN:Lee.
                writer.write("FN:" + vEscape((fname + " " + lname).trim()) + "\r\n");
                for (String company : contact.getCompanyAsStringList()) {
                    writer.write("ORG:" + vEscape(company) + "\r\n");
                }
                for (String title : contact.getJobAsStringList()) {
                    writer.write("TITLE:" + vEscape(title) + "\r\n");
                }
                for (Phone phone : contact.getPhone()) {
                    // The low two bits of the category pick the type: 0 WORK, 1 FAX, 2 CELL, 3
                    // OTHER. Any category indexes the array, so category 6 also gives CELL.
                    writer.write("TEL;TYPE=" + new String[]{"WORK", "FAX", "CELL", "OTHER"}[phone.getCategory() & 3] + ":" + vEscape(nonNull(phone.getPhone())) + "\r\n");
                }
                for (String email : contact.getEmailAsStringList()) {
                    writer.write("EMAIL;TYPE=INTERNET:" + vEscape(email) + "\r\n");
                }
                for (String site : contact.getWebsiteAsStringList()) {
                    writer.write("URL:" + vEscape(site) + "\r\n");
                }
                for (Address address : contact.getAddress()) {
                    writer.write("ADR;TYPE=WORK:;;" + vEscape(nonNull(address.getStreet())) + ";" + vEscape(nonNull(address.getCity())) + ";"
                            + vEscape(nonNull(address.getState())) + ";" + vEscape(nonNull(address.getZipCode())) + ";"
                            + vEscape(nonNull(address.getCountry())) + "\r\n");
                }
                writer.write("END:VCARD\r\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "writeVcardFile", e);
            return null;
        }
        return Uri.fromFile(file);
    }

    private static String vEscape(String value) {
        // The backslash is escaped first so the backslashes added for ;, , and newline are not
        // doubled. vSplit undoes this.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /**
     * Puts the file at path into an AES-encrypted zip beside it, opened by password, and returns
     * the zip's URI, or null when the zip could not be written.
     */
    public Uri writeZip(String path, String password) {
        File source = new File(path);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // For example, /x/contacts.csv gives /x/contacts.zip. Any older zip of that name is
        // deleted first.
        File zip = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".zip");
        zip.delete();
        String written = ZipArchive.zip(path, zip.getAbsolutePath(), password);
        // ZipArchive.zip gives the written path or null, and null is passed on as failure.
        return written == null ? null : Uri.fromFile(new File(written));
    }

    // ---- import ----

    public int getImportSuccessCount() {
        return importSuccessCount;
    }

    public int getImportFailureCount() {
        return importFailureCount;
    }

    /**
     * Reads a file written by writeCSV (columns found by their header names) and saves one contact
     * per line. A line without a first or last name counts as a failure. True when at least one
     * contact was saved.
     */
    public boolean readCSV(String path, DatabaseHelper helper) throws IOException {
        // The counters are reset before reading, so a file that cannot be read throws with both
        // counters at zero.
        importSuccessCount = 0;
        importFailureCount = 0;
        List<List<String>> rows;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            rows = parseCsv(reader);
        }
        if (rows.isEmpty()) {
            // An empty file has no header line and imports nothing.
            return false;
        }
        List<String> header = rows.get(0);
        CardProcessHelper saver = new CardProcessHelper(helper, context);
        for (List<String> row : rows.subList(1, rows.size())) {
            Contact contact = new Contact();
            String[] value = new String[CSV_HEADER.length];
            for (int i = 0; i < CSV_HEADER.length; i++) {
                // Columns are looked up by exact header text, so a file with reordered or extra
                // columns still imports. A missing column, or a row too short to reach it, reads
                // as empty.
                int column = header.indexOf(CSV_HEADER[i]);
                value[i] = column >= 0 && column < row.size() ? row.get(column).trim() : "";
            }
            contact.getName().setFname(value[0]);
            contact.getName().setLname(value[1]);
            if (!TextUtils.isEmpty(value[2])) contact.getCompany().add(new Company(value[2]));
            if (!TextUtils.isEmpty(value[3])) contact.getJob().add(new Job(value[3]));
            // The Phone, Mobile and Fax columns map to categories 0, 2 and 1, the codes the vCard
            // export writes as WORK, CELL and FAX.
            int[] categories = {0, 2, 1};
            for (int k = 0; k < 3; k++) {
                // Each phone's last argument is its running index over all the contact's phones.
                // For example, two Phone numbers and one Mobile get 0, 1 and 2.
                for (String number : split(value[4 + k])) contact.getPhone().add(new Phone(number, categories[k], contact.getPhone().size()));
            }
            for (String email : split(value[7])) contact.getEmail().add(new Email(email, contact.getEmail().size()));
            for (String site : split(value[8])) contact.getWebsite().add(new Website(site, contact.getWebsite().size()));
            // The five fields joined together are empty only when all of them are, so an address
            // is added when any one of them has text.
            if (!TextUtils.isEmpty(value[9] + value[10] + value[11] + value[12] + value[13])) {
                Address address = new Address();
                address.setStreet(value[9]);
                address.setCity(value[10]);
                address.setState(value[11]);
                address.setZipCode(value[12]);
                address.setCountry(value[13]);
                contact.getAddress().add(address);
            }
            saveImported(saver, contact);
        }
        // A file with only a header line returns false with both counters at zero.
        return importSuccessCount > 0;
    }

    private static List<String> split(String joined) {
        List<String> values = new ArrayList<>();
        // Blank parts are dropped and the others trimmed, so "a; ;b;" gives [a, b].
        for (String value : joined.split(";")) {
            if (!value.trim().isEmpty()) values.add(value.trim());
        }
        return values;
    }

    private void saveImported(CardProcessHelper saver, Contact contact) {
        // A contact with neither a first nor a last name is counted as a failure and not saved.
        if (TextUtils.isEmpty(contact.getName().getFname()) && TextUtils.isEmpty(contact.getName().getLname())) {
            importFailureCount++;
            return;
        }
        try {
            // The display name is built from the parsed name parts, and the contact is flagged
            // toBeSynced before it is saved.
            contact.setContactName(contact.getName().getName());
            contact.setToBeSynced(true);
            saver.saveContact(contact);
            importSuccessCount++;
        } catch (RuntimeException e) {
            Log.e(TAG, "import", e);
            importFailureCount++;
        }
    }

    /**
     * RFC 4180 CSV: quoted fields may hold commas, line breaks and doubled quotes.
     */
    private static List<List<String>> parseCsv(BufferedReader reader) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        // any tracks whether the current line has a character. A last line without a newline is
        // still kept, while a trailing newline adds no empty row.
        boolean quoted = false, any = false;
        int c;
        while ((c = reader.read()) != -1) {
            any = true;
            if (quoted) {
                if (c == '"') {
                    // mark(1) and reset let the loop peek at the character after a quote. A second
                    // quote becomes a literal quote; anything else ends the quoted part and is
                    // read again as normal input.
                    reader.mark(1);
                    if (reader.read() == '"') {
                        field.append('"');
                    } else {
                        reader.reset();
                        quoted = false;
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == '"') {
                // A quote outside quotes starts quoting even in the middle of a field, and text
                // before it stays in the field.
                quoted = true;
            } else if (c == ',') {
                row.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                // A newline ends the row only outside quotes. Inside quotes it was appended above
                // as part of the field.
                row.add(field.toString());
                field.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
                any = false;
            } else if (c != '\r') {
                field.append((char) c);
            }
        }
        if (any) {
            row.add(field.toString());
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads vCards (N, FN, ORG, TITLE, TEL, EMAIL, URL, ADR) and saves one contact per card. A
     * card without a name counts as a failure. True when at least one contact was saved.
     */
    public boolean parseVCard(String path, DatabaseHelper helper) {
        importSuccessCount = 0;
        importFailureCount = 0;
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line starting with a space or tab continues the previous one.
                if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                    // Only the single leading space or tab is removed before the line is joined to
                    // the previous one.
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "parseVCard", e);
            return false;
        }
        CardProcessHelper saver = new CardProcessHelper(helper, context);
        Contact contact = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            // Property names and parameters are upper-cased for matching, while the value keeps
            // its case.
            String[] params = line.substring(0, colon).toUpperCase().split(";");
            // A group prefix is stripped, so item1.EMAIL becomes EMAIL.
            String property = params[0].contains(".") ? params[0].substring(params[0].indexOf('.') + 1) : params[0];
            String value = line.substring(colon + 1);
            // BEGIN starts a new contact and drops any card left open without END. Lines outside a
            // card are skipped.
            if (property.equals("BEGIN")) {
                contact = new Contact();
            } else if (contact == null) {
                continue;
            } else if (property.equals("END")) {
                saveImported(saver, contact);
                contact = null;
            } else if (property.equals("N")) {
                List<String> parts = vSplit(value);
                contact.getName().setLname(parts.get(0));
                contact.getName().setFname(parts.size() > 1 ? parts.get(1) : "");
            } else if (property.equals("FN") && TextUtils.isEmpty(contact.getName().getFname()) && TextUtils.isEmpty(contact.getName().getLname())) {
                contact.getName().setFname(vSplit(value).get(0));
            } else if (property.equals("ORG")) {
                // Only the first ;-separated part is kept, so ORG:North;Sales gives North.
                contact.getCompany().add(new Company(vSplit(value).get(0)));
            } else if (property.equals("TITLE")) {
                contact.getJob().add(new Job(vSplit(value).get(0)));
            } else if (property.equals("TEL")) {
                // The parameters are searched as text. FAX wins over CELL, CELL wins over WORK or
                // VOICE, and no match gives 3. For example, TEL;TYPE=CELL,VOICE gives 2.
                String types = Arrays.toString(params);
                int category = types.contains("FAX") ? 1 : types.contains("CELL") ? 2 : types.contains("WORK") || types.contains("VOICE") ? 0 : 3;
                contact.getPhone().add(new Phone(vSplit(value).get(0), category, contact.getPhone().size()));
            } else if (property.equals("EMAIL")) {
                contact.getEmail().add(new Email(vSplit(value).get(0), contact.getEmail().size()));
            } else if (property.equals("URL")) {
                contact.getWebsite().add(new Website(vSplit(value).get(0), contact.getWebsite().size()));
            } else if (property.equals("ADR")) {
                List<String> parts = vSplit(value);
                while (parts.size() < 7) parts.add("");
                Address address = new Address();
                address.setStreet(parts.get(2));
                address.setCity(parts.get(3));
                address.setState(parts.get(4));
                address.setZipCode(parts.get(5));
                address.setCountry(parts.get(6));
                contact.getAddress().add(address);
            }
        }
        // True only when at least one card reached END and was saved.
        return importSuccessCount > 0;
    }

    /**
     * Splits a vCard value at unescaped ";" and unescapes each part.
     */
    private static List<String> vSplit(String value) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // \n or \N gives a newline, and any other escaped character is kept as is, so \; gives
            // a literal ;. A backslash at the very end is kept literally.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so an empty value gives one empty part and callers can
        // read get(0).
        parts.add(part.toString());
        return parts;
    }

    // ---- phone address book ----

    /**
     * Adds each contact as a new raw contact of the phone's address book (name, organization,
     * phones, e-mails, websites, addresses), all in one batch, and keeps the new raw contact's id
     * on the contact. Each contact starts a yield point, so the provider's limit of operations
     * between yield points holds for one contact, not the whole batch. Returns false when the batch
     * fails.
     */
    public boolean addToPhoneContacts(List<Contact> contacts, DatabaseHelper helper, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // firstOps.get(i) is the batch index of contact i's raw-contact insert; it is used to
        // match the results back to the contacts.
        List<Integer> firstOps = new ArrayList<>();
        for (Contact contact : contacts) {
            int rawIndex = ops.size();
            firstOps.add(rawIndex);
            // Null account type and name make a raw contact not tied to any account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withYieldAllowed(true)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            // Each data row refers to its raw contact by batch index, because the raw contact id
            // is known only once the batch runs.
            ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rawIndex)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getName().getFname())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getName().getLname()).build());
            // Only the first company and the first title are copied.
            if (!contact.getCompanyAsStringList().isEmpty() || !contact.getJobAsStringList().isEmpty()) {
                ops.add(data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, rawIndex)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, first(contact.getCompanyAsStringList()))
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, first(contact.getJobAsStringList()))
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
            }
            // Indexed by the low two bits of the category: 0 gives TYPE_HOME, 1 TYPE_FAX_WORK, 2
            // TYPE_MOBILE and 3 TYPE_OTHER.
            int[] phoneTypes = {ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER};
            for (Phone phone : contact.getPhone()) {
                ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rawIndex)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhone())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneTypes[phone.getCategory() & 3]).build());
            }
            List<String> emails = contact.getEmailAsStringList();
            for (int i = 0; i < emails.size(); i++) { // as the edit screen copies them: the first one work, the rest other
                ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, rawIndex)
                        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emails.get(i))
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, i == 0 ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : ContactsContract.CommonDataKinds.Email.TYPE_OTHER).build());
            }
            for (String site : contact.getWebsiteAsStringList()) {
                ops.add(data(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, rawIndex)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, site)
                        .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK).build());
            }
            for (Address address : contact.getAddress()) {
                ops.add(data(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, rawIndex)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
            }
        }
        try {
            // applyBatch returns one result per operation in order, so a raw contact's result sits
            // at its batch index.
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            for (int i = 0; i < contacts.size(); i++) {
                int rawIndex = firstOps.get(i);
                // The raw contact id is the last segment of the inserted row's URI. The contact is
                // then updated in the app database.
                if (rawIndex < results.length && results[rawIndex].uri != null) {
                    contacts.get(i).setRawContactId(results[rawIndex].uri.getLastPathSegment());
                    contacts.get(i).update(helper);
                }
            }
        } catch (Exception e) {
            // A failed batch, or a failed database update, returns false. Contacts updated before
            // the failure keep their ids.
            Log.e(TAG, "addToPhoneContacts", e);
            return false;
        }
        return true;
    }

    /**
     * A builder for one data row linked to the raw contact inserted at rawIndex; callers add the
     * kind's values and build it.
     */
    private static ContentProviderOperation.Builder data(String mimeType, int rawIndex) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
