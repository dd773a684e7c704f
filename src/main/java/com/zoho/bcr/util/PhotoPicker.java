package com.zoho.bcr.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class PhotoPicker {

    public static Intent createImagePickerIntent() {
        return createImagePickerIntent(false, 1);
    }

    /**
     * Create explicit intent for Picking image
     *
     * @param allowMultiple Allow multiple selection
     * @param maxCount      max number of allowed selection
     * @return intent for picking image
     */
    public static Intent createImagePickerIntent(boolean allowMultiple, int maxCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_PICK_IMAGES);
            // The photo picker accepts EXTRA_PICK_IMAGES_MAX only above 1 and up to
            // getPickImagesMaxLimit, so the count is clamped. Leaving the extra out keeps single
            // selection. If the limit cannot be read, the requested count is used as is.
            if (allowMultiple && maxCount > 1) {
                int max = maxCount;
                try {
                    max = Math.min(max, MediaStore.getPickImagesMaxLimit());
                } catch (Exception ignored) {
                }
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, max);
            }
            return intent;
        }

        // Below Android 13 the document picker is used instead. maxCount is ignored here, and
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * Whether <i>READ_EXTERNAL_STORAGE</i> is required on this OS.
     *
     * @return true if Android API < 33, false if not required
     */
    public static boolean requiresLegacyReadPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Whether <i>WRITE_EXTERNAL_STORAGE</i> is required on this OS.
     *
     * @return true if Android API < 29, false if not required
     */
    public static boolean requiresLegacyWritePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private static final int DEFAULT_COPY_BUFFER_SIZE = 8192;

    private static final int MAX_PATH_CANONICALIZE_DEPTH = 4;

    /**
     * Copies the content of a Uri into the current storing path and returns the real
     * filesystem path. File Uris are rejected.
     *
     * @param ctx    application context.
     * @param srcUri URI of the image to copy.
     * @return absolute path of the copied image, or <code>null</code> if the copy failed.
     */
    public static String copyUriToAppStorage(Context ctx, Uri srcUri) {

        if (ctx == null || srcUri == null)
            return null;
        // Only URIs read through the content resolver are copied; a file URI returns null.
        if ("file".equalsIgnoreCase(srcUri.getScheme()))
            return null;

        InputStream in = null;
        OutputStream out = null;
        File dst = null;
        try {
            in = ctx.getContentResolver().openInputStream(srcUri);
            if (in == null) return null;

            // Called when no storing path is set yet, because the path is read right after.
            if (StorageUtils.currentStoringPath == null) {
                StorageUtils su = new StorageUtils(ctx);
                su.getPreferredStorageLocation();
            }
            File dstDir = new File(StorageUtils.currentStoringPath);
            if (!dstDir.exists() && !dstDir.mkdirs()) return null;

            // The timestamp plus a random string keeps names distinct even for copies made in the
            // same millisecond.
            String fileName = "picker_" + System.currentTimeMillis() + "_" + RandomUtil.randomstring() + ".jpg";
            dst = new File(dstDir, fileName);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[DEFAULT_COPY_BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return dst.getAbsolutePath();
        } catch (Exception ignored) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        // Any exception during the copy returns null; both streams are closed in finally either
        // way.
        if (dst != null) dst.delete();
        return null;
    }

    /**
     * True only when a segment is exactly "..", after backslashes are turned into slashes.
     * "a/../b" and "a\.." match, but "a/..b" and "..." do not. The pass where i equals len handles
     * the last segment.
     */
    private static boolean containsPathTraversalSegment(String path) {
        String normalized = path.replace('\\', '/');
        int len = normalized.length();
        int segmentStart = 0;
        for (int i = 0; i <= len; i++) {
            boolean end = i == len;
            if (end || normalized.charAt(i) == '/') {
                int segLen = i - segmentStart;
                if (segLen == 2
                        && normalized.charAt(segmentStart) == '.'
                        && normalized.charAt(segmentStart + 1) == '.') {
                    return true;
                }
                segmentStart = i + 1;
            }
        }
        return false;
    }

    /**
     * Returns whether {@code path}'s canonical form lies under
     * {@link android.os.Environment#getExternalStorageDirectory()} or under the root of a
     * storage volume holding the app's external files directories.
     *
     * @param ctx  Application context.
     * @param path Path from an intent extra or other external source.
     * @return {@code true} if the path is allowed; {@code false} otherwise.
     */
    public static boolean isSafeResolvedMediaPath(Context ctx, String path) {
        if (ctx == null || TextUtils.isEmpty(path)) {
            return false;
        }
        // The raw path is checked before it is resolved and the canonical path after, so ".." is
        // refused even when it would resolve inside a root. Embedded NUL characters are refused
        // too.
        if (path.indexOf('\0') >= 0 || containsPathTraversalSegment(path)) {
            return false;
        }
        try {
            File f = new File(path);
            // Only existing regular files pass; directories and missing paths return false.
            if (!f.exists() || !f.isFile()) {
                return false;
            }
            String canonical = f.getCanonicalPath();
            if (TextUtils.isEmpty(canonical) || containsPathTraversalSegment(canonical)) {
                return false;
            }
            List<String> roots = getAllowedStorageRoots(ctx);
            for (String root : roots) {
                if (isCanonicalPathInside(canonical, root)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // Any failure while resolving paths counts as not allowed.
            return false;
        }
        return false;
    }

    /**
     * Builds the list of canonical directories within which media files are permitted to reside.
     * Uses canonical path strings for comparison so symlinked roots are resolved to real paths.
     *
     * @param ctx Application context; must not be null.
     * @return List of canonical absolute path strings.
     * @throws IOException if a canonical path cannot be determined.
     */
    private static List<String> getAllowedStorageRoots(Context ctx) throws IOException {
        List<String> roots = new ArrayList<>();
        File ext = Environment.getExternalStorageDirectory();
        if (ext != null) {
            addCanonicalRoot(roots, ext);
        }
        File[] extFilesDirs = ctx.getExternalFilesDirs(null);
        if (extFilesDirs != null) {
            for (File d : extFilesDirs) {
                // getExternalFilesDirs returns null entries for volumes that are not available.
                if (d == null) {
                    continue;
                }
                // walk up from the app's external files dir to the storage volume root
                File appExternalRoot = d;
                // For the usual layout, four parents lead from .../Android/data/<package>/files
                // through <package>, data and Android up to the volume root, such as
                // /storage/emulated/0.
                for (int i = 0; i < MAX_PATH_CANONICALIZE_DEPTH && appExternalRoot != null; i++) {
                    appExternalRoot = appExternalRoot.getParentFile();
                }
                if (appExternalRoot != null) {
                    addCanonicalRoot(roots, appExternalRoot);
                }
            }
        }
        return roots;
    }

    /**
     * Adds the canonical path string of {@code dir} to {@code out} if not already present.
     *
     * @param out List to add the canonical path string to; must not be null.
     * @param dir Directory whose canonical path should be added.
     * @throws IOException if a canonical path cannot be determined.
     */
    private static void addCanonicalRoot(List<String> out, File dir) throws IOException {
        String p = dir.getCanonicalPath();
        // Duplicates are skipped, since the primary volume usually appears from both sources.
        if (!TextUtils.isEmpty(p) && !out.contains(p)) {
            out.add(p);
        }
    }

    private static boolean isCanonicalPathInside(String childCanonicalPath, String rootCanonicalPath) {
        if (TextUtils.isEmpty(childCanonicalPath) || TextUtils.isEmpty(rootCanonicalPath)) {
            return false;
        }
        String root = rootCanonicalPath;
        // The trailing separator keeps "/storage/emulated/0" from matching
        // "/storage/emulated/01/x". A path equal to the root itself does not count as inside.
        if (!root.endsWith(File.separator)) {
            root = root + File.separator;
        }
        return childCanonicalPath.startsWith(root);
    }
}
