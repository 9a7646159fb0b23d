/*
 * Passes each resource to LazyBitmapDrawableResource.obtain together with the Resources kept from
 * construction; that value first goes through Checks.checkNotNull and a cast.
 */
package app.image.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import load.Options;
import util.Checks;

public class ResourcesTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourcesTranscoder(Resources resources) {
        this.resources = (Resources) Checks.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource object, Options options) {
        return LazyBitmapDrawableResource.obtain(resources, object);
    }
}
