/*
 * Runs one HTTP call on a new thread per execute call and delivers the result on the handler's
 * thread as a Message whose data bundle holds the body under "response". The constructor fixes
 * every setting. execute starts the thread, which calls request and then sends the message only if
 * there is a handler. request opens the connection, writes the body, and reads either the success
 * or the error stream into a UTF-8 string, returning null on any exception.
 */
package com.zoho.bcr.ssologin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request on a background thread and hands the response body to the handler as
 * the "response" string of a Message (null when the request failed). The body is sent form
 * encoded, or as JSON when isJson is set. A null handler means nobody waits for the answer.
 */
public class HTTPAsyncTask {

    private final String url;
    private final String method;
    private final String body;
    private final boolean isJson;
    private final Handler handler;
    /**
     * Extra request headers, or null for none. They are set after Content-Type, so an entry named
     * Content-Type replaces the default.
     */
    private final HashMap<String, String> headers;

    public HTTPAsyncTask(String url, String method, String body, boolean isJson, Handler handler) {
        this(url, method, body, isJson, handler, null);
    }

    public HTTPAsyncTask(String url, String method, String body, boolean isJson, Handler handler,
                         HashMap<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.isJson = isJson;
        this.handler = handler;
        this.headers = headers;
    }

    /**
     * Returns at once; the answer arrives later on the handler's looper thread. Each call starts
     * another thread and sends another request.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = request();
                if (handler != null) {
                    // obtainMessage gives a message aimed at this handler, so sendMessage delivers
                    // it on that handler's thread.
                    Message message = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("response", response);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }, "HTTPAsyncTask").start();
    }

    private String request() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connect and read each wait up to 30 s before the call fails with a null response.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type",
                    isJson ? "application/json" : "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body is written only when it is non-empty and the method is not GET. For GET the
            // body is dropped; it is not added to the URL.
            if (body != null && !body.isEmpty() && !"GET".equals(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Status 400 and above read the error stream, so the handler gets the server's error
            // body. A response with no error stream gives null.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered and then decoded as UTF-8, whatever charset the response
            // declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, including a bad URL or a timeout, reaches the handler as a null
            // response.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
