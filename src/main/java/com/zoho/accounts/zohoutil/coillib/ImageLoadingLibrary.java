package com.zoho.accounts.zohoutil.coillib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;
import coil.target.Target;
import coil.transform.Transformation;

import com.zoho.accounts.zohoutil.ImageUtilConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Coil wrapper class
 *
 *
 */


public final class ImageLoadingLibrary {

    /**
     * helper method for creating request
     *
     * @param context
     * @param imageData
     * @param headers for sending extra information to server(Autharization headers)
     * @param cacheKey provide stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param forceFetch provide value to pass it to the caller
     * @param callback is used for listening to the complete
     *
     */
    private ImageRequest.Builder getImageRequestBuilder(@NonNull Context context, @NonNull ImageData imageData, @NonNull HashMap<String, String> headers, @NonNull PhotoFetchCallback callback, @NonNull String cacheKey, @Nullable Transformation transformation, boolean forceFetch) {
        // Headers are added after the inner builder has set the data, policies, keys, listener and
        // target; a null transformation leaves transformations unset.
        return getImageRequestBuilder(headers,getImageRequestBuilder(context, imageData, callback,cacheKey, transformation, forceFetch));
    }

    /**
     *
     * this returns a new request builder with headers passed
     *
     * @param headers for sending extra information to server(Autharization headers)
     * @param builder request will get added to a builder
     *
     */
    private ImageRequest.Builder getImageRequestBuilder(HashMap<String, String> headers, ImageRequest.Builder builder) {
        // An empty map adds no headers; each entry becomes one request header.
        for(Map.Entry<String, String> pair : headers.entrySet()){
            builder.addHeader(pair.getKey(), pair.getValue());
        }
        return builder;
    }

    /**
     * this is a default implementation without cacheKey
     *
     *
     * @param context
     * @param imageData
     * this has value for preparing a default cache key
     * @param callback is used for listening to the complete
     *
     */
    private ImageRequest.Builder getImageRequestBuilder(@NonNull Context context, @NonNull ImageData imageData, @NonNull PhotoFetchCallback callback) {
        // With no caller key, the image URL is both the memory and the disk cache key, so
        // clearCache(context, url) removes this image.
        return new ImageRequest.Builder(context)
                .data(imageData.getImageUrl())
                .memoryCachePolicy(ImageUtilConfig.Companion.getInstance().getMemoryCachePolicy())
                .diskCachePolicy(ImageUtilConfig.Companion.getInstance().getDiskCachePolicy())
                .networkCachePolicy(ImageUtilConfig.Companion.getInstance().getNetworkCachePolicy())
                .memoryCacheKey(imageData.getImageUrl())
                .diskCacheKey(imageData.getImageUrl())
                .listener(new ImageRequest.Listener() {

                    // These overrides only forward to the listener's default behaviour; onError is
                    // the only one that calls the callback.
                    @Override
                    @MainThread
                    public void onCancel(@NonNull ImageRequest request) {
                        ImageRequest.Listener.DefaultImpls.onCancel(this, request);
                    }

                    @Override
                    public void onError(@NonNull ImageRequest request, @NonNull ErrorResult result) {
                        ImageRequest.Listener.DefaultImpls.onError(this, request, result);
                        // The throwable from the failed request is attached to the error code
                        // before it goes to the caller.
                        ImageErrorCodes imageError = ImageErrorCodes.PHOTO_FETCH_FAILED;
                        imageError.setTrace(result.getThrowable());
                        callback.photoFetchFailed(imageError);
                    }

                    @Override
                    @MainThread
                    public void onStart(@NonNull ImageRequest request) {
                        ImageRequest.Listener.DefaultImpls.onStart(this, request);
                    }

                    @Override
                    @MainThread
                    public void onSuccess(@NonNull ImageRequest request, @NonNull SuccessResult result) {
                        ImageRequest.Listener.DefaultImpls.onSuccess(this, request, result);
                    }
                })
                .target(new Target() {
                    @Override
                    public void onSuccess(@NonNull Drawable result) {
                        // This default path has no forceFetch argument and always reports false.
                        callback.photoFetchComplete(((BitmapDrawable) result).getBitmap(), false);
                    }

                    // The target ignores start and error; failures reach the caller only through
                    // the listener's onError.
                    @Override
                    public void onStart(Drawable placeholder) {
                    }

                    // Errors are left to the listener, so the callback is not told twice.
                    @Override
                    public void onError(Drawable error) {}

                });
    }

    /**
     *
     * Creates an ImageRequest.Builder
     *
     * @param context
     * @param imageData provides stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param headers extra Http headers
     * @param transformation add transformation for the image
     * @param callback is used for listening to the complete
     * @param cacheKey provide stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param forceFetch provide value to pass it to the caller
     *
     *
     */
    private ImageRequest.Builder getImageRequestBuilder(@NonNull Context context, @NonNull ImageData imageData, @NonNull HashMap<String, String> headers, @NonNull Transformation transformation, @NonNull PhotoFetchCallback callback, @NonNull String cacheKey, boolean forceFetch) {
        // The inner builder has already been given this non-null transformation; calling
        // transformations again sets the list to this single transformation.
        return getImageRequestBuilder(context, imageData, headers, callback, cacheKey, transformation, forceFetch).transformations(transformation);
    }

    /**
     *
     * Creates an ImageRequest.Builder
     *
     *
     * @param context
     * @param imageData provides stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param callback is used for listening to the complete
     * @param cacheKey provide stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param transformation optional transformation for the image
     * @param forceFetch provide value to pass it to the caller
     *
     *
     */
    private ImageRequest.Builder getImageRequestBuilder(@NonNull Context context, @NonNull ImageData imageData, @NonNull PhotoFetchCallback callback, @NonNull String cacheKey, @Nullable Transformation transformation,boolean forceFetch) {
        ImageRequest.Builder builder = new ImageRequest.Builder(context)
                .data(imageData.getImageUrl());
        // Transformations are applied only when one is given; getImage without a transformation
        // passes null here.
        if (transformation != null) {
            builder.transformations(transformation);
        }
        return builder
                .memoryCachePolicy(ImageUtilConfig.Companion.getInstance().getMemoryCachePolicy())
                .diskCachePolicy(ImageUtilConfig.Companion.getInstance().getDiskCachePolicy())
                .networkCachePolicy(ImageUtilConfig.Companion.getInstance().getNetworkCachePolicy())
                .memoryCacheKey(cacheKey)
                .diskCacheKey(cacheKey)
                .listener(new ImageRequest.Listener() {

                    @Override
                    @MainThread
                    public void onCancel(@NonNull ImageRequest request) {
                        ImageRequest.Listener.DefaultImpls.onCancel(this, request);
                    }

                    @Override
                    public void onError(@NonNull ImageRequest request, @NonNull ErrorResult result) {
                        ImageRequest.Listener.DefaultImpls.onError(this, request, result);
                        // The throwable from the failed request is attached to the error code
                        // before it goes to the caller.
                        ImageErrorCodes imageError =ImageErrorCodes.PHOTO_FETCH_FAILED;
                        imageError.setTrace(result.getThrowable());
                        callback.photoFetchFailed(imageError);
                    }

                    @Override
                    @MainThread
                    public void onStart(@NonNull ImageRequest request) {
                        ImageRequest.Listener.DefaultImpls.onStart(this, request);
                    }

                    @Override
                    @MainThread
                    public void onSuccess(@NonNull ImageRequest request, @NonNull SuccessResult result) {
                        ImageRequest.Listener.DefaultImpls.onSuccess(this, request, result);
                    }
                })
                .target(new Target() {
                    @Override
                    public void onSuccess(@NonNull Drawable result) {
                        // forceFetch is only handed back to the caller; it does not change the
                        // cache policies, which always come from ImageUtilConfig.
                        callback.photoFetchComplete(((BitmapDrawable) result).getBitmap(), forceFetch);
                    }

                    @Override
                    public void onStart(Drawable placeholder) {
                    }

                    @Override
                    public void onError(Drawable error) {}

                });
    }

    /**
     * load the request
     *
     * @param context
     * @param requestBuilder
     *
     */
    private void load(Context context, ImageRequest.Builder requestBuilder){
        // Builds a fresh loader on every call and ignores server cache headers, so the disk cache
        // follows only the policies from ImageUtilConfig.
        ImageLoader imageLoader = new ImageLoader.Builder(context)
                .respectCacheHeaders(false)
                .build();
        // Installing it as Coil's singleton before enqueueing lets clearCache reach, through
        // Coil.imageLoader, the caches this request writes to.
        Coil.setImageLoader(imageLoader);
        imageLoader.enqueue(requestBuilder.build());
    }

    /**
     * get image with no transformation
     *
     * @param context
     * @param imageData
     * @param headers can be passed for including extra headers
     * @param callback is used for listening to the complete
     * @param cacheKey provide stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param forceFetch provide value to pass it to the caller
     *
     */
    public final void getImage(@NonNull Context context, @NonNull ImageData imageData, @NonNull HashMap<String, String> headers,@NonNull PhotoFetchCallback callback, @NonNull String cacheKey, boolean forceFetch){
        // Passing null means no transformation is applied.
        load(context, getImageRequestBuilder(context, imageData, headers, callback, cacheKey, null, forceFetch));
    }

    /**
     * get image with transformation
     *
     * @param context
     * @param imageData
     * @param headers can be passed for including extra headers
     * @param transformation add transformation for the image
     * @param callback is used for listening to the complete
     * @param cacheKey provide stable cache key -> modified date (if given) is for file comparison, if more detailed image caching is needed
     * @param forceFetch provide value to pass it to the caller
     *
     */
    public final void getImage(@NonNull Context context, @NonNull ImageData imageData, @NonNull HashMap<String, String> headers, @NonNull Transformation transformation, @NonNull PhotoFetchCallback callback, @NonNull String cacheKey, boolean forceFetch){
        load(context, getImageRequestBuilder(context, imageData, headers, transformation, callback, cacheKey, forceFetch));
    }

    /**
     * get image with no transformation
     *
     * @param context
     * @param imageData
     * @param callback is used for listening to the complete
     *
     */
    public final void getImage(@NonNull Context context, @NonNull ImageData imageData, @NonNull PhotoFetchCallback callback){
        // Uses the URL as the cache key, sends no extra headers and always reports forceFetch as
        // false.
        load(context, getImageRequestBuilder(context, imageData, callback));
    }

    /**
     * clear the cache (disk + memory)
     *
     * @param context
     *
     */
    public final void clearCache(@NonNull Context context){
        // Returns the loader last installed by load; before any load, Coil supplies its own
        // default loader.
        ImageLoader imageLoader = Coil.imageLoader(context);
        // Each cache is cleared in its own try, so a failure on the memory cache still lets the
        // disk cache be cleared.
        try {
            MemoryCache memoryCache = imageLoader.getMemoryCache();
            // A loader may have no memory cache, and then there is nothing to clear.
            if(memoryCache != null) {
                memoryCache.clear();
            }
        } catch (Exception ignored) {
        }
        try {
            DiskCache diskCache = imageLoader.getDiskCache();
            if(diskCache != null) {
                diskCache.clear();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * clear a particular cache based on the key
     *
     * @param context
     * @param cacheKey key for extracting the cache
     *
     */
    public final void clearCache(@NonNull Context context, @NonNull String cacheKey) {
        ImageLoader imageLoader = Coil.imageLoader(context);
        // The disk entry is removed first; a failure there is swallowed and the memory entry is
        // still removed.
        try {
            DiskCache diskCache = imageLoader.getDiskCache();
            if(diskCache != null) {
                diskCache.remove(cacheKey);
            }
        } catch (Exception ignored) {
        }
        try {
            MemoryCache memoryCache = imageLoader.getMemoryCache();
            if(memoryCache != null) {
                // The key is built with empty extras so that it equals the key made from the plain
                // string passed to memoryCacheKey.
                memoryCache.remove(new MemoryCache.Key(cacheKey, Collections.emptyMap()));
            }
        } catch (Exception e){
        }
    }

    /**
     * Both methods are driven by the request built above: photoFetchComplete from the target on
     * success, photoFetchFailed from the listener on error.
     */
    public interface PhotoFetchCallback {
        /**
         *
         * Notifies via this callback when a photo is fetched
         *
         * @param bitmap bitmap of the photo
         * @param forceFetch Boolean value for forwarding information
         *
         */
        void photoFetchComplete(Bitmap bitmap, boolean forceFetch);
        /**
         * Notifies via this callback when a photo fetch fails
         *
         */
        void photoFetchFailed(@NonNull ImageErrorCodes errorCode);
    }


}
