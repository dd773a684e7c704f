package com.zoho.scanner.zocr;

/** Settings an app may give the recognition manager; none are defined yet. */
public class RecognitionConfiguration {
}
