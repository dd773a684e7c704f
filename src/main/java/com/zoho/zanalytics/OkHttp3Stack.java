/*
 * Sends one POST request through OkHttp and returns the response body as text. The client is built
 * first with TLSSocketFactory and the platform's default X509 trust manager, and it falls back to
 * a plain OkHttpClient when that setup throws one of the three caught checked exceptions. The
 * runtime type of serviceRequest then picks the body: a JSON string, a single multipart text file,
 * a PNG of a bitmap, or a list whose first two items are file requests. Any exception during the
 * call is printed and turns into a null result, and a null or unmatched serviceRequest also yields
 * null.
 */
package com.zoho.zanalytics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class OkHttp3Stack implements NetworkStack {

    @Override
    public String performRequestWithHeader(String url, String requestMethod, Object serviceRequest, HashMap<String, String> headerValues, String userAgent) {

        // A fresh client is built on every call, so no client configuration or connection pool is
        // reused between requests.
        OkHttpClient client;
        // Use the platform's default trust manager together with the TLS socket factory
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The two-argument sslSocketFactory call below takes one X509TrustManager, so anything
            // other than exactly one X509 manager is rejected. IllegalStateException is not among
            // the caught exceptions, so it leaves this method instead of falling back.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(new TLSSocketFactory(), trustManager);
            client = builder.build();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            // The fallback uses OkHttp's own default TLS settings, without TLSSocketFactory.
            client = new OkHttpClient();
        }

        Utils.printLog("ZAnalytics Running network operation in OkHttp3 Stack...");
        Utils.printLog(url);

        try {
            Response response;
            String dataString = null;

            if (serviceRequest != null) {
                if(serviceRequest instanceof JSONRequest) {
                    // The JSON string is sent unchanged as a UTF-8 body. A null data string makes
                    // create throw, which ends in the null return.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ((JSONRequest) serviceRequest).data);
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    if (headerValues != null) {
                        for (Map.Entry<String, String> entry : headerValues.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // addHeader appends rather than replaces, so a User-Agent inside headerValues
                    // is sent alongside this one.
                    builder.addHeader("User-Agent", userAgent);
                    builder.post(body);
                    // execute blocks until the response arrives. On Android's main thread the
                    // network call would throw, and this method would return null.
                    response = client.newCall(builder.build()).execute();
                    // OkHttp does not throw on HTTP error statuses, so a 4xx or 5xx body is
                    // returned just like a success body.
                    dataString = response.body().string();
                }
                else if(serviceRequest instanceof FileRequest){
                    MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain; charset=utf-8");
                    MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                    multipartBodyBuilder.setType(MultipartBody.FORM);
                    // The form part name is the file name up to its first dot, so "crash.txt"
                    // gives part "crash" with filename "crash.txt". A name without a dot is used
                    // whole.
                    multipartBodyBuilder.addFormDataPart(((FileRequest) serviceRequest).fileName.split("\\.")[0], ((FileRequest) serviceRequest).fileName,
                            RequestBody.create(MEDIA_TYPE_MARKDOWN, ((FileRequest) serviceRequest).data));

                    MultipartBody multipartBody = multipartBodyBuilder.build();
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    if (headerValues != null) {
                        for (Map.Entry<String, String> entry : headerValues.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    builder.addHeader("User-Agent", userAgent);
                    builder.post(multipartBody);
                    response = client.newCall(builder.build()).execute();
                    dataString = response.body().string();
                }
                else if(serviceRequest instanceof ImageRequest) {
                    MediaType screenShot = MediaType.parse("image/png");
                    byte[] emptyByte;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ((ImageRequest) serviceRequest).bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    emptyByte = stream.toByteArray();
                    if (emptyByte == null)
                        return null;
                    MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                    multipartBodyBuilder.setType(MultipartBody.FORM);
                    // The screenshot is always sent with part name and filename "bug". Here
                    // User-Agent is added before the caller's headers, but both end up on the
                    // request.
                    multipartBodyBuilder.addFormDataPart("bug", "bug",
                            RequestBody.create(screenShot, emptyByte));
                    MultipartBody multipartBody = multipartBodyBuilder.build();
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.addHeader("User-Agent", userAgent);
                    if (headerValues != null) {
                        for (Map.Entry<String, String> entry : headerValues.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    builder.post(multipartBody);
                    response = client.newCall(builder.build()).execute();
                    dataString = response.body().string();
                }
                else if(serviceRequest instanceof List) {
                    // The list needs at least two FileRequest items. A shorter list or another
                    // element type throws and yields null, and items after the second are not
                    // sent. Each part is named as in the single-file branch.
                    List<Object> list = (List)serviceRequest;

                    MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain; charset=utf-8");
                    MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                    multipartBodyBuilder.setType(MultipartBody.FORM);
                    multipartBodyBuilder.addFormDataPart(((FileRequest) list.get(0)).fileName.split("\\.")[0], ((FileRequest) list.get(0)).fileName,
                            RequestBody.create(MEDIA_TYPE_MARKDOWN, ((FileRequest) list.get(0)).data));
                    multipartBodyBuilder.addFormDataPart(((FileRequest) list.get(1)).fileName.split("\\.")[0], ((FileRequest) list.get(1)).fileName,
                            RequestBody.create(MEDIA_TYPE_MARKDOWN, ((FileRequest) list.get(1)).data));


                    MultipartBody multipartBody = multipartBodyBuilder.build();
                    Request.Builder builder = new Request.Builder();
                    // In this branch headerValues is not applied, and only User-Agent is set.
                    builder.addHeader("User-Agent", userAgent);
                    builder.url(url);
                    builder.post(multipartBody);
                    response = client.newCall(builder.build()).execute();
                    dataString = response.body().string();
                }
            }
            // dataString is still null here when serviceRequest was null or matched no branch.
            Utils.printLog(dataString);
            return dataString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
