package com.zoho.scanner.model;

import com.zoho.scanner.barcode.model.BarcodeData;

/**
 * The live-frame barcode result (content, format, contact data). It is the same record as
 * {@link BarcodeData}, which the still-image path gives.
 */
public class BarcodeDataModel extends BarcodeData {
}
