package image.transform;

import android.content.Context;

import app.image.options.Transformation;
import app.image.resource.Resource;

import java.security.MessageDigest;

/**
 * A {@link Transformation} that performs no operation and returns the given resource as is.
 *
 * @param <T> The type of the resource.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * Stateless, so one shared instance serves every resource type.
     */
    public static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    /**
     * Adds no bytes to the digest, because the resource is unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
