/*
 * Runs one business-card recognition job off the main thread and reports the outcome to the
 * recognition manager's callback. run chooses either the AI service or the card SDK, and the SDK
 * branch can fall back to the ML Kit text recognizer when the SDK never initialized and the image
 * came from a file. Each branch wraps a BCRContact or a RecognitionError in a RecognitionResult
 * tagged with cardImageID and passes it to sendResult. The SDK branch is asynchronous: this object
 * is its own ResultCallback, and onRecognize stores the contact that onImageProcessed later turns
 * into the result.
 */
package com.zoho.scanner.card.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;
import com.zoho.scanner.card.ZCardRecognizer;
import com.zoho.scanner.card.ai.AIRecognitionListener;
import com.zoho.scanner.card.ai.AIRecognitionManager;
import com.zoho.scanner.card.ai.model.AIResponse;
import com.zoho.scanner.model.BCRContact;
import com.zoho.zlog.Log;
import com.zoho.scanner.utils.StorageUtil;
import com.zoho.scanner.zocr.RecognitionError;
import com.zoho.scanner.zocr.RecognitionManagerImpl;
import com.zoho.scanner.zocr.RecognitionResult;

import java.io.File;
import java.io.IOException;

public class RecognitionThread implements Runnable, BCRSDK.ResultCallback {

    private Context mContext;
    private byte[] mImgArr;
    private String mPath;
    /**
     * Engine language codes from ZRecognitionLanguage; when this is null or empty, the SDK branch
     * uses English.
     */
    private int[] mLanguages;
    private Long cardImageID;
    private boolean isLocal = false;
    private boolean useAI = false;
    /**
     * Created only in runGoogleOcr and closed by whichever ML Kit listener fires, so each OCR run
     * gets a fresh client.
     */
    private TextRecognizer recognizer;
    /**
     * Set by onRecognize and read by onImageProcessed, carrying the parsed contact between the two
     * SDK callbacks; it stays null if recognition only reported negative codes.
     */
    private ContactInfo mContactInfo = null;

    private static final String TAG = "ScanTracker";

    /**
     * Byte-array source: useAI and isLocal stay false, so run always takes the SDK branch, and the
     * OCR fallback can never apply because it needs mPath.
     */
    public RecognitionThread(Context mContext, byte[] mImgArr, Long cardImageID, int[] mLanguages) {
        this.mContext = mContext;
        this.mImgArr = mImgArr;
        this.cardImageID = cardImageID;
        this.mLanguages = mLanguages;
    }

    /**
     * File source: mPath feeds the AI service, the SDK and the OCR fallback alike, while isLocal
     * is only forwarded to the AI manager.
     */
    public RecognitionThread(Context mContext, String mPath, Long cardImageID, int[] mLanguages, boolean isLocal, boolean useAI) {
        this.mContext = mContext;
        this.mPath = mPath;
        this.cardImageID = cardImageID;
        this.mLanguages = mLanguages;
        this.useAI = useAI;
        this.isLocal = isLocal;
    }

    /**
     * Runs the ML Kit recognizer asynchronously. On success the raw text is parsed with regular
     * expressions into a BCRContact pointing at the image file. On failure, code 404 is sent with
     * the 'No text line' message stored under -8.
     */
    private void recognizeText(InputImage img, File file) {

        Log.d(TAG, "Google OCR processing image: " + file.getPath());

        recognizer.process(img).addOnSuccessListener(new OnSuccessListener<Text>() {
            @Override
            public void onSuccess(Text result) {
                Log.d(TAG, "Google OCR success, textLength=" + result.getText().length());
                recognizer.close();
                BCRContact card = BusinessCardParser.parseCardWithRegex(result.getText());
                card.setImgPath(file.getPath());
                RecognitionResult resultObj = new RecognitionResult(card, true);
                resultObj.setImageID(cardImageID);
                sendResult(resultObj);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "Google OCR failure: " + e.getMessage());
                recognizer.close();
                Components components = new Components();
                RecognitionError error = new RecognitionError(404, components.recError.get(-8));
                RecognitionResult recognitionResult = new RecognitionResult(error, false);
                recognitionResult.setImageID(cardImageID);
                recognitionResult.setSuccess(false);
                sendResult(recognitionResult);

            }
        });
    }

    /**
     * Needs a file path because the AI manager takes a path; with none, it fails at once through
     * sendAIRecognitionFailure.
     */
    private void recognizeUsingAI() {
        Log.d(TAG, "AI recognition started, isLocal=" + isLocal + ", path=" + mPath);
        if (mPath == null) {
            Log.e(TAG, "AI recognition failed, image path not available");
            sendAIRecognitionFailure("Image path not available");
            return;
        }
        AIRecognitionManager.INSTANCE.recognizeBusinessCard(mPath, isLocal, new AIRecognitionListener() {
            @Override
            public void onRecognitionFailure(String errorMsg) {
                Log.e(TAG, "AI recognition failure: " + errorMsg);
                sendAIRecognitionFailure(errorMsg);
            }

            @Override
            public void onRecognitionSuccess(AIResponse response) {
                Log.d(TAG, "AI recognition success, status=" + response.getStatus() + ", code=" + response.getCode());
                // The contact is parsed from the AI response and tied to mPath as its image.
                BCRContact card = BusinessCardParser.parseCard(response, mPath);
                RecognitionResult resultObj = new RecognitionResult(card, true);
                resultObj.setImageID(cardImageID);
                sendResult(resultObj);
            }
        });
    }

    private void recognizeUsingBCRSDK() {
        Log.d(TAG, "BCR SDK recognition started");
        // ret stays 0 when neither source exists, so that case logs and sends nothing.
        int ret = 0;
        int[] langs = mLanguages;
        // Example: a null or empty mLanguages becomes {ENGLISH}, that is {11}.
        if ((langs == null) || (langs.length == 0)) {
            langs = new int[]{ZRecognitionLanguage.ENGLISH};
        }
        if (mPath != null) {
            Log.d(TAG, "BCR SDK recognizing from path: " + mPath);
            // Any non-zero return is treated as failure below; on zero the outcome is left to the
            // callbacks on this object.
            ret = BCRSDK.getInstance().RecognizeCard(mPath, langs, true, false, this);
        } else if (mImgArr != null) {
            Log.d(TAG, "BCR SDK recognizing from byte array, size=" + mImgArr.length);
            ret = BCRSDK.getInstance().RecognizeCard(mImgArr, langs, true, false, this);
        } else {
            Log.d(TAG, "BCR SDK recognition skipped, no image source available");
        }

        if (ret != 0) {
            Log.d(TAG, "BCR SDK recognition failed, ret=" + ret);
            Components components = new Components();
            // When the SDK had initialized, the engine code is reported as is. For example, -7
            // gives 'It’s not a Business Card image'.
            if (ZCardRecognizer.hasBCRInitSuccess) {
                RecognitionError error = new RecognitionError(ret, components.recError.get(ret));
                RecognitionResult result = new RecognitionResult(error, false);
                result.setImageID(cardImageID);
                result.setSuccess(false);
                sendResult(result);
            } else {
                Log.d(TAG, "BCR SDK not initialized, falling back to Google OCR");
                // Only a path can be retried with on-device OCR. For a byte array no result is
                // sent; an IOException or a missing file reports the engine code.
                if (mPath != null) {
                    try {
                        runGoogleOcr(mPath);
                    } catch (IOException e) {
                        Log.e(TAG, "Google OCR failed to start: " + e.getMessage());
                        e.printStackTrace();
                        RecognitionError error = new RecognitionError(ret, components.recError.get(ret));
                        RecognitionResult result = new RecognitionResult(error, false);
                        result.setImageID(cardImageID);
                        result.setSuccess(false);
                        sendResult(result);
                    }
                }
            }
        }
    }

    /**
     * Turns the file into an ML Kit InputImage, creates a fresh recognizer and starts
     * recognizeText. A missing file throws IOException, and fromFilePath can throw it too; in
     * either case the caller reports the SDK code instead.
     */
    private void runGoogleOcr(String filepath) throws IOException {
        Log.d(TAG, "Google OCR started for path: " + filepath);
        File file = new File(filepath);
        if (file.exists()) {
            InputImage image =
                    InputImage.fromFilePath(mContext, Uri.fromFile(file));
            recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            recognizeText(image, file);
        } else {
            Log.e(TAG, "Google OCR failed, file does not exist: " + filepath);
            throw new IOException("File does not exist: " + filepath);
        }
    }

    private void sendAIRecognitionFailure(String errorStr) {
        Log.d(TAG, "Sending AI recognition failure result, error=" + errorStr);
        // All AI failures use -13, the 'Inner Error' code, but carry the service's own message
        // instead of the map text.
        RecognitionError error = new RecognitionError(-13, errorStr);
        RecognitionResult recognitionResult = new RecognitionResult(error, false);
        recognitionResult.setImageID(cardImageID);
        recognitionResult.setSuccess(false);
        sendResult(recognitionResult);
    }

    //Callback

    @Override
    public boolean onRecognize(int ret, ContactInfo contactInfo) {
        // Only non-negative codes store the contact. A negative code leaves any earlier value in
        // place, and the method returns true either way.
        Log.d(TAG, "BCR SDK onRecognize, code=" + ret);
        if (ret >= 0) {
            mContactInfo = contactInfo;
        }
        return true;
    }

    @Override
    public boolean onImageProcessed(int ret, String path) {
        Log.d(TAG, "BCR SDK onImageProcessed, code=" + ret + ", path=" + path);
        // A result is sent only when the image step succeeded and onRecognize supplied contact
        // info; otherwise nothing reaches the caller from this callback.
        if (ret >= 0) {
            if (mContactInfo != null) {
                Log.d(TAG, "BCR SDK parsing contact and sending result");
                // The value StorageUtil.copyTo returns for the processed image is what parseCard
                // attaches to the card.
                BCRContact card = BusinessCardParser.parseCard(mContactInfo, StorageUtil.copyTo(mContext, new File(path)));
                RecognitionResult resultObj = new RecognitionResult(card, true);
                resultObj.setImageID(cardImageID);
                sendResult(resultObj);
            } else {
                Log.e(TAG, "BCR SDK onImageProcessed skipped, contact info is null");
            }
        }
        return true;
    }

    @Override
    public boolean onReceivePrecisedResult(int ret, ContactInfo contactInfo) {
        Log.d(TAG, "BCR SDK onReceivePrecisedResult, code=" + ret + ", contactInfo=" + contactInfo);
        // Precise results are only logged and are never turned into a RecognitionResult.
        return false;
    }

    private void sendResult(final RecognitionResult result) {
        Log.d(TAG, "Card result sent, success=" + result.isSuccess() + ", imageID=" + cardImageID);
        // Posting to the main Looper makes the manager's callback run on the UI thread, whichever
        // thread finished recognition.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecognitionManagerImpl manager = RecognitionManagerImpl.getInstance();
                manager.getCallBack().onRecognitionCompleted(result);
            }
        });

    }


    @Override
    public synchronized void run() {
        // Because run is synchronized, two threads using the same object cannot overlap. useAI
        // alone chooses the branch.
        Log.d(TAG, "Recognition start, useAI=" + useAI + ", isLocal=" + isLocal + ", imageID=" + cardImageID + ", path=" + mPath);
        if (useAI)
            recognizeUsingAI();
        else
            recognizeUsingBCRSDK();
    }

}
