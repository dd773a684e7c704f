package com.zoho.bcr.abbyy;

import com.zoho.scanner.model.BCRContact;

/**
 * Hands the last recognized card from the scan screens to the contact screens.
 */
public class RecognitionService {
	public static BCRContact businessCardResult;
}
