/*
 * Decodes barcodes with ZXing from three sources: camera1 preview frames given as NV21 bytes,
 * bitmaps pulled from a camera2 view or a CameraX manager, and still images passed in a
 * recognition intent as a Bitmap or a file path. init registers a frame callback with the camera1
 * manager. That callback passes frames on only when the stored camera mode is 3, and keeps at most
 * one decode task per camera path running at a time. Camera results go to the view's barcode data
 * callback, while still-image results go to the callback held by RecognitionManagerImpl. Every
 * task shares one lazily built MultiFormatReader and hint map and resets the reader after each
 * decode. cameraPreviewSize is written by the camera1 callback just before a task starts and read
 * by that task.
 */
package com.zoho.scanner.barcode;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;

import androidx.annotation.RequiresApi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.zoho.scanner.barcode.model.BarcodeData;
import com.zoho.scanner.camera.CameraManager;
import com.zoho.scanner.camera.ZCameraView;
import com.zoho.scanner.cameratwo.ZCameraTwoView;
import com.zoho.scanner.listeners.FrameCallback;
import com.zoho.scanner.listeners.ZCameraCallback;
import com.zoho.scanner.model.BarcodeContactInfoData;
import com.zoho.scanner.model.BarcodeDataModel;
import com.zoho.scanner.model.ImageBitmapModel;
import com.zoho.scanner.utils.CameraUtils;
import com.zoho.scanner.xcamera.CameraXManager;
import com.zoho.scanner.zocr.RecognitionError;
import com.zoho.scanner.zocr.RecognitionIntent;
import com.zoho.scanner.zocr.RecognitionManagerImpl;
import com.zoho.scanner.zocr.RecognitionResult;
import com.zoho.scanner.zocr.ZohoOCRPreference;
import com.zoho.scanner.zocr.ZohoScanEngine;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The shared instance comes from getInstance; the public constructor also allows separate
 * instances, each with its own reader, hints and task slots.
 */
public class ZBadgeRecognizer {
    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static ZBadgeRecognizer barcodeScanner;
    private final String regError = "Barcode recognition failed";
    /**
     * One reader shared by all decode tasks of this instance; each task calls reset on it in a
     * finally block once its decode attempts end.
     */
    private Reader reader = null;
    /**
     * Base hints listing every BarcodeFormat; the camera2 task copies this map before adding
     * TRY_HARDER, so the shared map keeps only POSSIBLE_FORMATS.
     */
    private Map<DecodeHintType, Object> decodeHintType = null;
    private boolean isBarcodeProcessing;
    /**
     * Set from the camera parameters on each camera1 frame that passes the mode check, before the
     * decode task for that frame is created, and read inside that task to size the YUV source.
     */
    private Camera.Size cameraPreviewSize;
    /**
     * Holds the latest camera1 task; executeCameraV1Detection replaces it only once it has
     * finished.
     */
    private ImageCameraV1BarcodeProcessor imageCamerav1BarcodeProcessor = null;
    /**
     * Shared by the camera2 and CameraX paths, so a running task from either one makes frames from
     * both get skipped.
     */
    private ImageCamera2BarcodeProcessor imageCamera2BarcodeProcessor = null;
    private ZohoOCRPreference ocrPreference = null;

    public ZBadgeRecognizer() {

    }

    public static ZBadgeRecognizer getInstance() {
        if (barcodeScanner == null)
            barcodeScanner = new ZBadgeRecognizer();
        return barcodeScanner;
    }

    /**
     * Created on first use and then reused for every camera mode check.
     */
    private ZohoOCRPreference getOcrPreference() {
        if (this.ocrPreference == null) {
            this.ocrPreference = new ZohoOCRPreference();
        }
        return this.ocrPreference;
    }

    /**
     * Null is ignored; after recycling, the pixels can no longer be read, so this runs only once
     * decoding of that bitmap is over.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Copies each non-null field of a ZXing address-book result onto a new contact model. A null
     * argument yields an empty model, and a null field leaves that model property at its default.
     */
    private BarcodeContactInfoData parseBarcode(final com.google.zxing.client.result.AddressBookParsedResult barcode) {
        BarcodeContactInfoData barcodeContactInfoData = new BarcodeContactInfoData();

        if (barcode != null) {
            if (barcode.getNames() != null) {
                barcodeContactInfoData.setNames(barcode.getNames());
            }
            if (barcode.getNicknames() != null) {
                barcodeContactInfoData.setNickname(barcode.getNicknames());
            }
            if (barcode.getPhoneNumbers() != null) {
                barcodeContactInfoData.setPhoneNumber(barcode.getPhoneNumbers());
            }
            if (barcode.getPhoneTypes() != null) {
                barcodeContactInfoData.setPhoneType(barcode.getPhoneTypes());
            }
            if (barcode.getEmails() != null) {
                barcodeContactInfoData.setEmail(barcode.getEmails());
            }
            if (barcode.getEmailTypes() != null) {
                barcodeContactInfoData.setEmailType(barcode.getEmailTypes());
            }
            if (barcode.getAddresses() != null) {
                barcodeContactInfoData.setAddress(barcode.getAddresses());
            }
            if (barcode.getAddressTypes() != null) {
                barcodeContactInfoData.setAddressType(barcode.getAddressTypes());
            }
            if (barcode.getBirthday() != null) {
                barcodeContactInfoData.setBirthday(barcode.getBirthday());
            }
            if (barcode.getOrg() != null) {
                barcodeContactInfoData.setOrg(barcode.getOrg());
            }
            if (barcode.getNote() != null) {
                barcodeContactInfoData.setNote(barcode.getNote());
            }
            if (barcode.getInstantMessenger() != null) {
                barcodeContactInfoData.setInstantMessenger(barcode.getInstantMessenger());
            }
            if (barcode.getGeo() != null) {
                barcodeContactInfoData.setGeo(barcode.getGeo());
            }
            if (barcode.getPronunciation() != null) {
                barcodeContactInfoData.setPronunciation(barcode.getPronunciation());
            }
            if (barcode.getTitle() != null) {
                barcodeContactInfoData.setTitle(barcode.getTitle());
            }
            if (barcode.getURLs() != null) {
                barcodeContactInfoData.setWebsite(barcode.getURLs());
            }
        }


        return barcodeContactInfoData;
    }

    /**
     * Called from RecognizeBarcode.onPostExecute, so the still-image result reaches the registered
     * callback on the main thread.
     */
    private void sendResult(RecognitionResult result) {

        RecognitionManagerImpl.getInstance().getCallBack().onRecognitionCompleted(result);

    }

    /**
     * With POSSIBLE_FORMATS set to all formats, MultiFormatReader tries each of its format readers
     * on a decode.
     */
    public Map<DecodeHintType, Object> getDecodeHintType() {
        if (decodeHintType == null) {
            decodeHintType = new EnumMap<>(DecodeHintType.class);
            decodeHintType.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        }
        return decodeHintType;

    }

    /**
     * Lazily created; init calls this so the reader exists before the first frame arrives.
     */
    public Reader getReader() {
        if (reader == null) {
            reader = new MultiFormatReader();
        }
        return reader;
    }

    private Camera.Size getCameraPreviewSize() {
        return cameraPreviewSize;
    }

    /**
     * Builds the reader and hints, registers the frame callback, then reports success to the scan
     * engine's init listener. Only the three preview-frame methods of the callback do work, and
     * the others are empty.
     */
    public void init() {

        getReader();
        getDecodeHintType();

        CameraManager.getInstance().addBarcodeCallback(new FrameCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera, ZCameraView zCameraView) {

                // Frames are dropped unless the stored mode for this context is 3. The preview
                // size is read on every frame, so a changed size is in place before the task for
                // that frame is built.
                if (getOcrPreference().getCameraMode(zCameraView.getContext()) != 3) {
                    return;
                }
                cameraPreviewSize = camera.getParameters().getPreviewSize();

                executeCameraV1Detection(data, zCameraView);

            }

            @Override
            public void onDestroy() {

            }

            @Override
            @RequiresApi
            public void onPreviewFrame(ZCameraTwoView zCameraTwoView) {

                if (getOcrPreference().getCameraMode(zCameraTwoView.getContext()) != 3) {
                    return;
                }
                executeCameraV2Detection(zCameraTwoView);

            }

            @Override
            public void onPreviewCameraXFrame(CameraXManager cameraXManager) {

                // CameraX frames go through the camera2 processor, which accepts either view type
                // and tells them apart in doInBackground.
                if (getOcrPreference().getCameraMode(cameraXManager.getContext()) != 3) {
                    return;
                }
                executeCameraV2Detection(cameraXManager);

            }

            @Override
            public void getCameraOnePreviewCallback(ZCameraView zCameraView) {

            }

            @Override
            public void getCameraTwoPreviewCallback(ZCameraTwoView zCameraTwoView) {

            }

            @Override
            public void getCameraXPreviewCallback(CameraXManager cameraXManager) {

            }

            @Override
            public void cancellingTimer() {

            }

            @Override
            public ImageBitmapModel getCameraCropPoints(Long imageID, int rotatedAngle, Bitmap croppedBitmap) {
                return null;
            }

            @Override
            public void getEdgeDataCallback(RecognitionIntent pointsData, WeakReference zCameraViewWeakReference, boolean cropBitmap) {

            }

            // Starts a new decode task unless one is already running.
            private void executeCameraV1Detection(byte[] data, ZCameraView zCameraView) {
                // The first frame creates the task, and the PENDING case below then starts it.
                if (imageCamerav1BarcodeProcessor == null) {
                    imageCamerav1BarcodeProcessor = new ImageCameraV1BarcodeProcessor(data, zCameraView, ZBadgeRecognizer.this);
                }

                // An AsyncTask can be executed only once, so a FINISHED task is replaced by a new
                // one built on the current frame. While the task is RUNNING the frame is dropped,
                // which limits decoding to one frame at a time.
                switch (imageCamerav1BarcodeProcessor.getStatus()) {
                    case PENDING:
                        imageCamerav1BarcodeProcessor.execute();
                        break;
                    case FINISHED:
                        imageCamerav1BarcodeProcessor = new ImageCameraV1BarcodeProcessor(data, zCameraView, ZBadgeRecognizer.this);
                        imageCamerav1BarcodeProcessor.execute();
                        break;
                    case RUNNING:
                    default:
                        break;
                }
            }

            // Starts a new decode task unless one is already running.
            private void executeCameraV2Detection(Object zCameraView) {
                // The Object argument is either a ZCameraTwoView or a CameraXManager; it is stored
                // only as a weak reference inside the task.
                if (imageCamera2BarcodeProcessor == null) {
                    imageCamera2BarcodeProcessor = new ImageCamera2BarcodeProcessor(zCameraView, ZBadgeRecognizer.this);
                }

                switch (imageCamera2BarcodeProcessor.getStatus()) {
                    case PENDING:
                        imageCamera2BarcodeProcessor.execute();
                        break;
                    case FINISHED:
                        imageCamera2BarcodeProcessor = new ImageCamera2BarcodeProcessor(zCameraView, ZBadgeRecognizer.this);
                        imageCamera2BarcodeProcessor.execute();
                        break;
                    case RUNNING:
                    default:
                        break;
                }
            }
        });

        ZohoScanEngine.getInstance().getInitListener().onInitSuccess("Barcode initiated success");

    }

    /**
     * Each call starts its own task, with no check for one already running. The intent's image ID
     * is the task argument, so the returned result carries it.
     */
    public void recognizeBarcode(RecognitionIntent recognitionIntent) {
        Long imageIntentID = recognitionIntent.getImageID();
        Object objectToRecognize = recognitionIntent.getObjectToRecognize();
        RecognizeBarcode recognizeBarcode = new RecognizeBarcode(this, objectToRecognize);
        recognizeBarcode.execute(imageIntentID);
    }


    /**
     * Decodes a bitmap taken from a camera2 view or a CameraX manager, and retries at three
     * rotations when the upright image fails. Both the view and the recognizer are held only
     * through weak references.
     */
    private static class ImageCamera2BarcodeProcessor extends AsyncTask<Long, Void, BarcodeDataModel> {

        WeakReference<Object> zCameraTwoViewWeakReference;
        WeakReference<ZBadgeRecognizer> zBadgeRecognizerWeakReference;
        /**
         * The grabbed preview bitmap; doInBackground's finally block recycles it after all
         * attempts.
         */
        Bitmap mImage;

        ImageCamera2BarcodeProcessor(Object zCameraTwoView, ZBadgeRecognizer zBadgeRecognizer) {
            zCameraTwoViewWeakReference = new WeakReference<>(zCameraTwoView);
            zBadgeRecognizerWeakReference = new WeakReference<>(zBadgeRecognizer);
        }

        /**
         * Returns null for a null or recycled bitmap and for any decode or parse failure, so
         * callers treat null as nothing found.
         */
        private BarcodeDataModel decodeBarcodeFromBitmap(final ZBadgeRecognizer zBadgeRecognizer, final Bitmap mImage) {

            if (mImage != null && !mImage.isRecycled()) {
                BarcodeDataModel barcodeModel;
                try {
                    int mWidth = mImage.getWidth();
                    int mHeight = mImage.getHeight();

                    // Holds the ARGB pixels of the whole bitmap; for example, 1280x720 gives
                    // 921,600 ints.
                    int[] mIntArray = new int[mWidth * mHeight];
                    mImage.getPixels(mIntArray, 0, mWidth, 0, 0, mWidth, mHeight);

                    LuminanceSource mSource = new RGBLuminanceSource(mWidth, mHeight, mIntArray);

                    Result result;
                    // A copy of the hints, so TRY_HARDER stays local to this call.
                    Map<DecodeHintType, Object> decodeHintType = new EnumMap<>(zBadgeRecognizer.getDecodeHintType());
                    decodeHintType.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

                    // HybridBinarizer is tried first. On NotFoundException the same luminance
                    // source is retried with GlobalHistogramBinarizer, and a second
                    // NotFoundException reaches the outer catch, which returns null.
                    try {
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(mSource));
                        result = zBadgeRecognizer.getReader().decode(binaryBitmap, decodeHintType);
                    } catch (NotFoundException exception) {
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(mSource));
                        result = zBadgeRecognizer.getReader().decode(binaryBitmap, decodeHintType);
                    }
                    barcodeModel = new BarcodeDataModel();
                    // Contact-type payloads such as vCard or MECARD parse to
                    // AddressBookParsedResult and also get structured fields; raw text and format
                    // name are set on every result.
                    ParsedResult parsedResult = ResultParser.parseResult(result);
                    if (parsedResult instanceof com.google.zxing.client.result.AddressBookParsedResult) {
                        com.google.zxing.client.result.AddressBookParsedResult customerCards = (com.google.zxing.client.result.AddressBookParsedResult) parsedResult;
                        BarcodeContactInfoData barcodeContactInfoData = zBadgeRecognizer.parseBarcode(customerCards);
                        barcodeModel.setBarcodeContactInfoData(barcodeContactInfoData);
                    }
                    barcodeModel.setContent(result.getText());
                    barcodeModel.setFormat(result.getBarcodeFormat().name());
                    return barcodeModel;
                } catch (Exception e) {
                    return null;
                } finally {
                    // Runs on success and on failure alike, so the shared reader starts clean for
                    // the next attempt.
                    zBadgeRecognizer.getReader().reset();
                }
            }
            return null;
        }

        @Override
        @SuppressLint("WrongThread")
        protected BarcodeDataModel doInBackground(Long... longs) {
            ZBadgeRecognizer zBadgeRecognizer = zBadgeRecognizerWeakReference.get();
            try {
                boolean isCameraTwoView;
                try {
                    // If the reference has been cleared, this test is false and the call in the
                    // CameraX branch fails; the outer catch turns that failure into a null result.
                    isCameraTwoView = zCameraTwoViewWeakReference.get() instanceof ZCameraTwoView;
                } catch (Exception exception) {
                    return null;
                }
                if (isCameraTwoView) {
                    ZCameraTwoView zCameraTwoView = (ZCameraTwoView) zCameraTwoViewWeakReference.get();
                    // The transformed image is used first, with the texture view's bitmap as the
                    // fallback.
                    mImage = zCameraTwoView.getTransformImage();
                    if (mImage == null) {
                        mImage = zCameraTwoView.getAutoFitTextureView().getBitmap();
                    }

                } else {
                    mImage = ((CameraXManager) zCameraTwoViewWeakReference.get()).getPreviewBitmap();
                }

                if (mImage == null || mImage.isRecycled()) {
                    return null;
                }

                BarcodeDataModel barcodeModel = decodeBarcodeFromBitmap(zBadgeRecognizer, mImage);

                // Used only when the upright decode fails. Rotations are tried in the order 90,
                // 180, 270, and the loop stops at the first success.
                int[] angles = {90, 180, 270};
                if (barcodeModel == null) {
                    for (int j = 0; j < angles.length; j++) {
                        Bitmap tempImage = CameraUtils.getCameraRotateBitmap(mImage, angles[j]);

                        // Only a non-null bitmap distinct from mImage is decoded and then
                        // recycled, so the original preview bitmap is never freed inside this
                        // loop.
                        if (tempImage != null && tempImage != mImage) {
                            try {
                                barcodeModel = decodeBarcodeFromBitmap(zBadgeRecognizer, tempImage);
                            } finally {
                                zBadgeRecognizer.clearBitmap(tempImage);
                            }
                            if (barcodeModel != null)
                                break;
                        }
                    }
                }
                return barcodeModel;

            } catch (Exception e) {
                return null;
            } finally {
                // Recycles the preview bitmap whether decoding succeeded, failed or threw.
                zBadgeRecognizer.clearBitmap(mImage);
                zBadgeRecognizer.getReader().reset();
            }
        }

        /**
         * Runs on the main thread. The callback is looked up on whichever view type is still
         * referenced, and it is called only for a non-null result, so a failed frame reports
         * nothing.
         */
        @Override
        protected void onPostExecute(BarcodeDataModel barcodeDataModel) {
            super.onPostExecute(barcodeDataModel);
            ZCameraCallback.BarcodeDataCallback barcodeDataCallback = null;
            boolean isCameraTwoView;
            Object cameraView = zCameraTwoViewWeakReference.get();
            isCameraTwoView = cameraView instanceof ZCameraTwoView;

            if (isCameraTwoView) {
                barcodeDataCallback = ((ZCameraTwoView) cameraView).getBarcodeDataCallback();
            } else if (cameraView != null) {
                barcodeDataCallback = ((CameraXManager) cameraView).getBarcodeDataCallback();
            }

            if (barcodeDataModel != null && barcodeDataCallback != null) {
                barcodeDataCallback.barcodeSuccess(barcodeDataModel);
            }

            // Cleared on every completion, including frames where nothing was found.
            zBadgeRecognizerWeakReference.get().isBarcodeProcessing = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            zBadgeRecognizerWeakReference.get().isBarcodeProcessing = true;
        }
    }

    /**
     * Decodes one camera1 preview frame kept as raw bytes by the task.
     */
    private static class ImageCameraV1BarcodeProcessor extends AsyncTask<Long, Void, BarcodeDataModel> {

        WeakReference<ZCameraView> zCameraViewWeakReference;
        WeakReference<ZBadgeRecognizer> zBadgeRecognizerWeakReference;
        byte[] nv1bytes;

        ImageCameraV1BarcodeProcessor(byte[] data, ZCameraView zCameraView, ZBadgeRecognizer zBadgeRecognizer) {
            zCameraViewWeakReference = new WeakReference<>(zCameraView);
            zBadgeRecognizerWeakReference = new WeakReference<>(zBadgeRecognizer);
            // The frame buffer is stored as given, and decoding reads it later on a background
            // thread.
            nv1bytes = data;
        }

        @Override
        protected BarcodeDataModel doInBackground(Long... longs) {

            ZBadgeRecognizer zBadgeRecognizer = zBadgeRecognizerWeakReference.get();
            Camera.Size size = zBadgeRecognizer.getCameraPreviewSize();
            // The full frame is the crop area, and only the luminance plane is read: width*height
            // bytes from the start of the buffer. For example, 1920x1080 reads 2,073,600 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv1bytes, size.width, size.height, 0, 0, size.width, size.height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            BarcodeDataModel barcodeModel;
            try {
                // A single attempt with the base hints, unlike the camera2 path: no TRY_HARDER, no
                // second binarizer and no rotation.
                Result result = zBadgeRecognizer.getReader().decode(bitmap, zBadgeRecognizer.getDecodeHintType());
                barcodeModel = new BarcodeDataModel();
                ParsedResult parsedResult = ResultParser.parseResult(result);
                if (parsedResult instanceof com.google.zxing.client.result.AddressBookParsedResult) {
                    com.google.zxing.client.result.AddressBookParsedResult customerCards = (com.google.zxing.client.result.AddressBookParsedResult) parsedResult;
                    BarcodeContactInfoData barcodeContactInfoData = zBadgeRecognizer.parseBarcode(customerCards);
                    barcodeModel.setBarcodeContactInfoData(barcodeContactInfoData);
                }
                barcodeModel.setContent(result.getText());
                barcodeModel.setFormat(result.getBarcodeFormat().name());
            } catch (Exception e) {
                return null;
            } finally {
                zBadgeRecognizer.getReader().reset();
            }
            return barcodeModel;
        }

        @Override
        protected void onPostExecute(BarcodeDataModel barcodeDataModel) {
            super.onPostExecute(barcodeDataModel);
            ZCameraView cameraView = zCameraViewWeakReference.get();
            // If the view is gone, the callback is null and the result is dropped.
            ZCameraCallback.BarcodeDataCallback barcodeDataCallback = cameraView != null ? cameraView.getBarcodeDataCallback() : null;

            if (barcodeDataModel != null && barcodeDataCallback != null) {
                barcodeDataCallback.barcodeSuccess(barcodeDataModel);
            }

            zBadgeRecognizerWeakReference.get().isBarcodeProcessing = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            zBadgeRecognizerWeakReference.get().isBarcodeProcessing = true;
        }
    }

    /**
     * Decodes a still image given as a Bitmap or a file path, shrinking large images first, and
     * wraps either outcome in a RecognitionResult tagged with the image ID.
     */
    private static class RecognizeBarcode extends AsyncTask<Long, Void, RecognitionResult> {

        WeakReference<ZBadgeRecognizer> zBadgeRecognizerWeakReference;
        Object mImage;
        /**
         * Longer-side thresholds in pixels; each one picks an integer divisor for downscaling.
         */
        int max = 4000;
        int medium = 3000;
        int small = 2000;

        RecognizeBarcode(ZBadgeRecognizer zBadgeRecognizer, Object image) {
            zBadgeRecognizerWeakReference = new WeakReference<>(zBadgeRecognizer);
            mImage = image;
        }

        private void clearBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected RecognitionResult doInBackground(Long... longs) {
            ZBadgeRecognizer zBadgeRecognizer = zBadgeRecognizerWeakReference.get();
            Bitmap sourceBitmap = null;
            Bitmap bitmap = null;
            try {
                // Any other object type leaves both bitmaps null, and the image is reported as bad
                // input.
                if (mImage instanceof Bitmap) {
                    sourceBitmap = (Bitmap) mImage;
                    bitmap = (Bitmap) mImage;
                } else if (mImage instanceof String) {
                    sourceBitmap = BitmapFactory.decodeFile((String) mImage);
                    bitmap = sourceBitmap;
                }

                if (sourceBitmap != null) {
                    int mWidth = sourceBitmap.getWidth();
                    int mHeight = sourceBitmap.getHeight();

                    // Worked examples: 4032x3024 has a longer side above 4000, so it is divided by
                    // 4 to 1008x756. 2500x1500 is divided by 2 to 1250x750. An image whose longer
                    // side is at most 2000 keeps its size. Integer division truncates odd sizes.
                    int longerSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    if (longerSide > max) {
                        mWidth = sourceBitmap.getWidth() / 4;
                        mHeight = sourceBitmap.getHeight() / 4;
                    } else if (longerSide > medium) {
                        mWidth = sourceBitmap.getWidth() / 3;
                        mHeight = sourceBitmap.getHeight() / 3;
                    } else if (longerSide > small) {
                        mWidth = sourceBitmap.getWidth() / 2;
                        mHeight = sourceBitmap.getHeight() / 2;
                    }

                    // The bitmap variable now points at the scaled image unless that is the
                    // caller's own bitmap, so the finally block recycles only one made here.
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, mWidth, mHeight, false);
                    bitmap = sourceBitmap != mImage ? sourceBitmap : null;

                    // Sized from the scaled dimensions, which are the width and height passed to
                    // createScaledBitmap.
                    int[] mIntArray = new int[mWidth * mHeight];
                    sourceBitmap.getPixels(mIntArray, 0, mWidth, 0, 0, mWidth, mHeight);

                    LuminanceSource mSource = new RGBLuminanceSource(mWidth, mHeight, mIntArray);
                    BinaryBitmap mBinaryBitmap = new BinaryBitmap(new HybridBinarizer(mSource));

                    // A fresh map with all formats and no TRY_HARDER; the shared hint map is not
                    // used here.
                    Map<DecodeHintType, Object> decodeHintType = new EnumMap<>(DecodeHintType.class);
                    decodeHintType.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                    // A single attempt with HybridBinarizer. NotFoundException or any other
                    // failure goes to the catch and becomes a failure result carrying the
                    // exception's message.
                    Result result = zBadgeRecognizer.getReader().decode(mBinaryBitmap, decodeHintType);

                    BarcodeData barcodeData = new BarcodeData();
                    ParsedResult parsedResult = ResultParser.parseResult(result);
                    if (parsedResult instanceof com.google.zxing.client.result.AddressBookParsedResult) {
                        com.google.zxing.client.result.AddressBookParsedResult customerCards = (com.google.zxing.client.result.AddressBookParsedResult) parsedResult;
                        BarcodeContactInfoData barcodeContactInfoData = zBadgeRecognizer.parseBarcode(customerCards);
                        barcodeData.setBarcodeContactInfoData(barcodeContactInfoData);
                    }
                    barcodeData.setContent(result.getText());
                    barcodeData.setFormat(result.getBarcodeFormat().name());

                    // longs[0] is the image ID passed to execute by recognizeBarcode.
                    return sendSuccessBarcodeResult(barcodeData, longs[0]);


                } else {
                    return sendFailureMessage(zBadgeRecognizer, "bad input data", longs[0]);

                }
            } catch (Exception e) {
                return sendFailureMessage(zBadgeRecognizer, e.getMessage(), longs[0]);
            } finally {
                // The reader is reset on every outcome; only the bitmap this task owns, as tracked
                // in the bitmap variable, is recycled.
                zBadgeRecognizer.getReader().reset();
                clearBitmap(bitmap);
            }
        }

        /**
         * Marks the result as successful and tags it with the image ID so the caller can match it
         * to its request.
         */
        private RecognitionResult sendSuccessBarcodeResult(BarcodeData barcodeData, Long imageID) {

            RecognitionResult recognitionResult = new RecognitionResult(barcodeData, true);
            recognitionResult.setImageID(imageID);
            return recognitionResult;
        }

        /**
         * The fixed title and the given message form the error; the result is marked failed and
         * tagged with the image ID.
         */
        private RecognitionResult sendFailureMessage(ZBadgeRecognizer zBadgeRecognizer, String exceptionMessage, Long imageID) {
            RecognitionError error = new RecognitionError("Barcode recognition failed", exceptionMessage);
            RecognitionResult result = new RecognitionResult(error, false);
            result.setImageID(imageID);
            return result;
        }

        @Override
        protected void onPostExecute(RecognitionResult result) {
            super.onPostExecute(result);
            // Every outcome, success or failure, is delivered through the recognizer on the main
            // thread.
            zBadgeRecognizerWeakReference.get().sendResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set when the task starts; no path in this task clears it.
            zBadgeRecognizerWeakReference.get().isBarcodeProcessing = true;
        }
    }


}
