/*
 * Writes camera images to files and to the app cache, moves a file into the cache, rotates bitmaps
 * and produces half-size bitmaps. storeBitmapInFilePath encodes and writes on a background task
 * and reports to an ImageStoreInFileCallBack on the main thread, while the other methods run on
 * the caller's thread. Cache files get fixed names, so a later call that builds the same name
 * replaces the earlier file.
 */
package com.zoho.scanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.zoho.zlog.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtil {

    public static void storeBitmapInFilePath(final Bitmap imgData, final String imgPath,
                                             final ImageStoreInFileCallBack inFileCallBack,
                                             final Long imageId) {
        // The image id travels through execute as the task argument and is kept in the field so
        // onPostExecute can pass it back with the path.
        new AsyncTask<Long, Bitmap, String>() {
            private Long id;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Long... imageIds) {
                id = imageIds[0];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole JPEG at quality 100 is built in memory first, then written to the file
                // in one call.
                imgData.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(new File(imgPath));
                    outStream.write(out.toByteArray());
                    outStream.flush();
                    return imgPath;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The bitmap is recycled on every path, including failure, so the caller must
                    // not draw or reuse imgData after this call.
                    imgData.recycle();
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }


            @Override
            protected void onPostExecute(final String imageFilePath) {
                super.onPostExecute(imageFilePath);
                if (imageFilePath != null) {
                    inFileCallBack.storeImageFileInSuccess(imageFilePath, id);
                } else {
                    inFileCallBack.storeImageFileInFailure("Bitmap to file reading failed");
                }
            }

        }.execute(imageId);


    }

    public static String copyTo(Context context, File fileToStore) {
        // Every call targets the same cache file name, so each copy replaces the previous one.
        File cacheFile = new File(context.getCacheDir(), "image_business_card.jpg");
        InputStream from = null;
        OutputStream to = null;
        boolean copied = false;
        try {
            if (cacheFile.exists()) cacheFile.delete();
            cacheFile.createNewFile();
            from = new BufferedInputStream(new FileInputStream(fileToStore));
            to = new BufferedOutputStream(new FileOutputStream(cacheFile));
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int byteRead; (byteRead = from.read(buffer)) > 0; ) {
                to.write(buffer, 0, byteRead);
                to.flush();
            }
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (from != null) try {
                from.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (to != null) try {
                to.close();
                // The source is deleted only after the whole source was copied and the output stream
                // was closed without an exception.
                if (copied) fileToStore.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cache path is returned even when the copy failed, so the file there may be empty or
        // partly written.
        return cacheFile.getAbsolutePath();
    }

    public static String storeImageInCache(final Context context, byte[] imgBuffer, final Long imageId) {
        File filesDir = context.getCacheDir();
        // An id of 42 gives image_42.jpg, and a null id gives image.jpg, so calls that share an id
        // overwrite each other.
        String fileId = imageId != null ? "_" + imageId : "";
        File imageFile = new File(filesDir, "image" + fileId + ".jpg");

        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(imageFile));
            os.write(imgBuffer);
            os.flush();
            os.close();
        } catch (IOException e) {
            Log.e(context.getClass().getSimpleName(), "Error writing file", e);
            e.printStackTrace();
        } finally {
            if (os != null) try {
                os.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The path is returned whatever the write outcome, after the error is logged.
        return imageFile.getAbsolutePath();
    }

    /**
     * Nothing is written to disk here; the bitmap is rotated only when the angle is non-zero and
     * is then handed synchronously to the callback with the same id and angle.
     */
    public static void storeRotatedCameraImageInCache(Bitmap bitmap, final ImageBitmapRotatedCallBack bitmapRotatedCallBack, final Long imageId, int imageOrientationInDegrees) {
        if (imageOrientationInDegrees != 0) {
            bitmap = CameraUtils.getCameraRotateBitmap(bitmap, imageOrientationInDegrees);
        }
        bitmapRotatedCallBack.onImageRotated(bitmap, imageId, imageOrientationInDegrees);

    }

    public static Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Both axes are scaled by 0.5, so a 4000x3000 bitmap becomes 2000x1500; the filter flag is
        // false, so no smoothing is applied.
        float newWidth = width / 2.0f;
        float newHeight = height / 2.0f;

        // CALCULATE THE SCALE
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BITMAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    public static Bitmap getResizedBitmap(File f) {
        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options
                .inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Decoding already halves each side, and the matrix below halves again, so a 4000x3000
        // file ends as a 1000x750 bitmap.
        options.inSampleSize = 2;
        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
        bm = BitmapFactory.decodeFile(f.getPath(), options);

        int width = bm.getWidth();
        int height = bm.getHeight();
        float newWidth = width / 2.0f;
        float newHeight = height / 2.0f;

        // CALCULATE THE SCALE
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BITMAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * storeBitmapInFilePath calls exactly one of these methods once per call, on the main thread.
     */
    public interface ImageStoreInFileCallBack {
        void storeImageFileInSuccess(String path, Long imageId);

        void storeImageFileInFailure(String message);
    }

    /**
     * Receives the rotated bitmap, or the input bitmap when the angle was zero, together with the
     * caller's id and angle.
     */
    public interface ImageBitmapRotatedCallBack {
        void onImageRotated(Bitmap bitmap, Long imageId, int orientation);

    }

}
