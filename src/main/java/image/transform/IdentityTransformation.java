package image.transform;

import android.content.Context;

import imageload.ResourceTransform;

import resource.ResourceHandle;

import java.security.MessageDigest;

/**
 * A {@link ResourceTransform} that performs no operation and returns the given resource as is.
 *
 * @param <T> The type of the resource.
 */
public final class IdentityTransformation<T> implements ResourceTransform<T> {
    /**
     * Stateless, so one shared instance serves every resource type.
     */
    public static final ResourceTransform<?> IDENTITY = new IdentityTransformation<>();

    /**
     * Adds no bytes to the digest, because the resource is unchanged.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
    }

    @Override
    public ResourceHandle<T> transform(Context context, ResourceHandle<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
