/*
 * Runs business-card recognition on the device through the BCR SDK. init starts an AsyncTask that
 * copies two template files from the app assets into the SDK folder and starts the engine off the
 * main thread. When it succeeds, the task sets the static hasBCRInitSuccess flag, and it reports
 * the outcome to the optional listener. recognizeCard saves the request's language list to shared
 * preferences and accepts either a Bitmap, which is first written to a JPEG file, or a file path.
 * It then starts a RecognitionThread on a new thread with the path, the current cardImageID, the
 * languages and the local and AI flags.
 */
package com.zoho.scanner.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.BCRSDK;
import com.zoho.scanner.card.utils.Components;
import com.zoho.scanner.card.utils.RecognitionThread;
import com.zoho.scanner.card.utils.ZRecognitionLanguage;
import com.zoho.scanner.listeners.RecognizerInitListener;
import com.zoho.zlog.Log;
import com.zoho.scanner.utils.StorageUtil;
import com.zoho.scanner.zocr.RecognitionIntent;
import com.zoho.scanner.zocr.ZohoScanEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ZCardRecognizer {

    /**
     * Static bridge that the Bitmap store callback uses to reach the path-based recognizeText, so
     * a stored image takes the same route as a path request.
     */
    static void recognizeStoredText(ZCardRecognizer cardScanner, String imageStoredFilePath, Context applicationContext, int[] languages, boolean canProcessInBackGround, boolean canUseAi) {
        cardScanner.recognizeText(imageStoredFilePath, applicationContext, languages, canProcessInBackGround, canUseAi);
    }

    /**
     * The task's result is a status code: 0 when the engine started, 101 when no API key was set,
     * 207 when the native library could not be linked, and otherwise whatever InitEngine returned.
     */
    private static class CardEngineInitTask extends AsyncTask<Context, Void, Integer> {
        private static final int ERROR_NATIVE_LIB_NOT_FOUND = 207;
        private final RecognizerInitListener mListener;

        CardEngineInitTask(RecognizerInitListener listener) {
            this.mListener = listener;
        }

        /**
         * Copies the asset named by folderName to the path fileName and returns that absolute
         * path. A file already at the target is reused as it is, without copying again or checking
         * its contents. The same path is returned whether or not the copy succeeded.
         */
        private String copyTmpData(String fileName, String folderName, Context context) {
            File file = new File(fileName);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                int readBytes;
                in = context.getResources().getAssets().open(folderName);
                out = new FileOutputStream(file);
                // Copies in 1 KB chunks; only readBytes of each buffer are written, so the last
                // partial chunk carries no leftover bytes, and read returning -1 ends the loop.
                byte buffer[] = new byte[1024];
                while ((readBytes = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readBytes);
                }
                // Closing here and nulling the references stops the finally block from closing the
                // same streams a second time.
                out.close();
                out = null;
                in.close();
                in = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Removes the partial file so the next init sees no file and copies again instead
                // of reusing a truncated template.
                file.delete();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return file.getAbsolutePath();
        }


        @Override
        protected Integer doInBackground(Context... params) {
            // Checked before any file work, so a missing key skips folder creation and both asset
            // copies.
            if (ZohoScanEngine.bcrApiKey == null) {
                return 101;
            }
            Context context = params[0];
            File sdkPath = Components.getBcrSdkFolder(context);

            // Init BCR Engine
            if (!sdkPath.exists()) {
                // The folder must exist before the copies, because FileOutputStream does not
                // create parent directories.
                sdkPath.mkdirs();
            }
            int initSdkStatus;
            String templatePath, templatePathAdrs;
            String templateFile = sdkPath.getAbsolutePath() + File.separator + "IS_BCRAllTemplete.dat";
            // Both templates are copied before InitEngine, which receives their paths together
            // with the SDK folder and the key.
            templatePath = copyTmpData(templateFile, "IS_BCRAllTemplete.dat", context);
            String tempFolder_adrs = sdkPath.getAbsolutePath() + File.separator + "IS_BCRTemplete_AddressParse.dat";
            templatePathAdrs = copyTmpData(tempFolder_adrs, "IS_BCRTemplete_AddressParse.dat", context);
            try {
                initSdkStatus = BCRSDK.getInstance().InitEngine(
                        context,
                        sdkPath,
                        templatePath,
                        templatePathAdrs,
                        ZohoScanEngine.bcrApiKey,
                        new BCRSDK.OnUpdateCallback() {
                            // Engine update notifications are received and ignored.
                            @Override
                            public void onEngineUpdate(String filePath, String tips) {
                            }
                        }
                );
                Log.d("ZCardRecognizer", initSdkStatus + "");
                return initSdkStatus;
            } catch (UnsatisfiedLinkError e) {
                Log.e("ZCardRecognizer", "BCR native library not found", e);
                return ERROR_NATIVE_LIB_NOT_FOUND;
            } catch (NoSuchMethodError e) {
                Log.e("ZCardRecognizer", "BCR native library or ABI mismatch", e);
                return ERROR_NATIVE_LIB_NOT_FOUND;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Runs on the main thread once doInBackground has returned its status.
            super.onPostExecute(status);
            // The flag is set on status 0 whether or not a listener was given.
            if (status == 0) {
                ZCardRecognizer.hasBCRInitSuccess = true;
            }
            if (mListener != null) {
                if (status != 0) {
                    // The message is looked up by status in Components.initError, and a status
                    // with no entry gets the generic text below.
                    String errorMessage = new Components().initError.get(status);
                    if (errorMessage == null) {
                        errorMessage = "Init BCR failed";
                    }
                    mListener.onInitError("ZCardRecognizer: " + errorMessage, status);
                } else {
                    mListener.onInitSuccess("Bcr Initiated success");
                }
            }
        }
    }

    private static final String TAG = "ZCardRecognizer";
    /**
     * Written only by CardEngineInitTask after a status of 0; nothing in this class sets it back
     * to false.
     */
    public static boolean hasBCRInitSuccess = false;
    private static final String LANGUAGE_PREFS = "zcard_recognizer";
    private static final String LANGUAGES = "languages";
    /**
     * Image ID of the latest request, set by recognizeCard and read when a RecognitionThread is
     * built; the singleton shares it, so each new request replaces it.
     */
    private Long cardImageID = 0L;
    private static final int DEFAULT_LANG_SIZE = 3;
    private static ZCardRecognizer cardScanner;

    public static void ReleaseEngine() {
        BCREngine.ReleaseEngine();
    }

    public static ZCardRecognizer getInstance() {
        if(cardScanner == null){
            cardScanner = new ZCardRecognizer();
        }
        return cardScanner;
    }


    /**
     * Writes the bitmap to card.jpg in the app files directory. Recognition starts only from the
     * success callback, using the path StorageUtil reports; a failed store is only logged and no
     * recognition runs.
     */
    private void recognizeText(Bitmap imageToRecognize, final Context applicationContext, final int[] languages, final boolean canProcessInBackGround, final boolean canUseAi) {
        StorageUtil.storeBitmapInFilePath(imageToRecognize, applicationContext.getFilesDir().getAbsolutePath() + File.separator + "card.jpg", new StorageUtil.ImageStoreInFileCallBack() {
            @Override
            public void storeImageFileInFailure(String message) {
                Log.d("ScanTracker", "Card Mode storeImageFileInFailure");
            }

            @Override
            public void storeImageFileInSuccess(String path, Long imageID) {
                recognizeStoredText(ZCardRecognizer.this, path, applicationContext, languages, canProcessInBackGround, canUseAi);
            }
        },0L);
    }

    private void startCardRecognize(String imagePath, Context appContext, int[] languages, boolean isLocal, boolean canUseAi) {
        // isLocal receives the request's isLocal value, which callers pass as
        // canProcessInBackGround.
        new Thread(new RecognitionThread(appContext, imagePath, cardImageID, languages, isLocal, canUseAi)).start();
    }

    /**
     * The recognition languages of the last card request (ZRecognitionLanguage codes), English
     * when none was made yet.
     */
    public int[] geLanguages(Context context) {
        // Codes are stored comma-joined: for example, {1, 5} is saved as "1,5" and parsed back
        // here to {1, 5}.
        String stored = context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).getString(LANGUAGES, "");
        if (stored.isEmpty()) {
            return new int[]{ZRecognitionLanguage.ENGLISH};
        }
        String[] parts = stored.split(",");
        int[] languages = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            languages[i] = Integer.parseInt(parts[i]);
        }
        return languages;
    }

    private static void storeLanguages(Context context, int[] languages) {
        // Null or empty lists are not written, so the previously stored list stays in effect for
        // geLanguages.
        if (context != null && languages != null && languages.length > 0) {
            StringBuilder stored = new StringBuilder();
            for (int language : languages) {
                // The comma goes before every code except the first, so no leading or trailing
                // separator is stored.
                stored.append(stored.length() > 0 ? "," : "").append(language);
            }
            context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).edit().putString(LANGUAGES, stored.toString()).apply();
        }
    }

    public void init(Context context, RecognizerInitListener initListener) {
        // Returns at once; the result arrives later through the listener and hasBCRInitSuccess.
        new CardEngineInitTask(initListener).execute(context);
    }

    public void recognizeCard(RecognitionIntent recognitionIntent) {
        Log.d("ScanTracker","Recongnition request start");
        int[] languages = recognitionIntent.getLanguages();
        // Languages are saved before the object type is checked, so a request carrying any other
        // type still updates them.
        storeLanguages(recognitionIntent.getContext(), languages);
        boolean canProcessInBackGround = recognitionIntent.isLocal();
        boolean canUseAi = recognitionIntent.canUseAI();

        //If Object of Intent is bitmap
        if (recognitionIntent.getObjectToRecognize() instanceof Bitmap) {
            Bitmap imageToRecognize = (Bitmap) recognitionIntent.getObjectToRecognize();
            // Only Bitmap and String objects set cardImageID and start recognition; any other
            // object type ends here with nothing started.
            cardImageID = recognitionIntent.getImageID();
            if (imageToRecognize != null) {
                recognizeText(imageToRecognize, recognitionIntent.getContext(), languages, canProcessInBackGround, canUseAi);
            }
        }
        //If Object of Intent is image file path
        else if (recognitionIntent.getObjectToRecognize() instanceof String) {
            String imgPath = (String) recognitionIntent.getObjectToRecognize();
            cardImageID = recognitionIntent.getImageID();
            if (imgPath != null) {
                recognizeText(imgPath, recognitionIntent.getContext(), languages, canProcessInBackGround, canUseAi);
            }
        }
    }

    private void startCardRecognize(byte[] byteArray, Context appContext, int[] languages) {
        new Thread(new RecognitionThread(appContext, byteArray, cardImageID, languages)).start();
    }

    private void recognizeText(String imgPath, Context applicationContext, int[] languages, boolean canProcessInBackGround, boolean canUseAi) {
        // Path requests skip storage and go straight to a recognition thread.
        startCardRecognize(imgPath, applicationContext, languages, canProcessInBackGround, canUseAi);
    }
}
