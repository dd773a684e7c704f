package stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in (README, "Stand-ins") for the phone's media store image loader (a Robolectric shadow of
 * MediaStore.Images.Media, named in @Config(shadows = ...)): getBitmap decodes the content the URI
 * names, as the platform does, instead of Robolectric's blank placeholder; with NATIVE graphics the
 * pixels are real.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
