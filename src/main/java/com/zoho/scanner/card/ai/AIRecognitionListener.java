package com.zoho.scanner.card.ai;

import com.zoho.scanner.card.ai.model.AIResponse;

/*AIRecognitionListener.java :
This Java interface is used for listening to the response of AI Recognition API.
*/
public interface AIRecognitionListener {
    /**
     * Callback method that is invoked when AI business card recognition is successful.
     * @param aiResponse The AI response object containing the recognized business card data.
     */
    void onRecognitionSuccess(AIResponse aiResponse);

    /**
     * Callback method that is invoked when AI business card recognition fails.
     * @param errorMessage The error message describing the reason for the failure.
     */
    void onRecognitionFailure(String errorMessage);
}
