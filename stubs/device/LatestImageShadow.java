package device;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;

/**
 * Stand-in for the device's image reader queue: under Robolectric acquireLatestImage never returns
 * a frame, so here it takes the next one, the only one that a single drawn frame leaves.
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class LatestImageShadow extends ShadowNativeImageReader {
    @RealObject
    public ImageReader reader;

    @Implementation
    protected Image acquireLatestImage() {
        return reader.acquireNextImage();
    }
}
