/*
 * Wraps a response body so that reading it reports progress. Length and type are delegated to the
 * wrapped body. source() lazily builds a single buffered source around a
 * ProgressResponseBodySource, which calls the listener on each read.
 */
package com.zoho.cardscanner.sync.api;

import com.zoho.cardscanner.sync.api.listeners.CloudCallListener;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public final class ProgressResponseBody extends ResponseBody {

    final ResponseBody responseBody;
    final CloudCallListener progressListener;


    /**
     * Built on the first source() call and reused afterwards, so every read shares one running
     * total.
     */
    private BufferedSource bufferedSource;


    public ProgressResponseBody(ResponseBody responseBody, CloudCallListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        // Returns 0 when no body is wrapped; a wrapped body itself reports -1 when its length is
        // unknown.
        if (responseBody != null)
            return responseBody.contentLength();
        else
            return 0;
    }

    @Override
    public MediaType contentType() {
        if (responseBody != null)
            return responseBody.contentType();
        else
            return null;
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            if (responseBody != null)
                bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        // With no wrapped body there is nothing to read, so the method throws rather than
        // returning null.
        if (bufferedSource == null) throw new NullPointerException();
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ProgressResponseBodySource(source, this);
    }

}
