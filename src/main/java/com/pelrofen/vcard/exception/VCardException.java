package com.pelrofen.vcard.exception;

/** A vCard could not be read or written. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
