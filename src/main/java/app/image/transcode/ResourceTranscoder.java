package app.image.transcode;

import com.bumptech.glide.load.engine.Resource;

import load.Options;

/**
 * The result may be of another type, or null, as DrawableTranscoder returns for unsupported
 * drawables.
 */
public interface ResourceTranscoder {

    /**
     * Transcodes the given resource from one resource type to another and returns a <code>Resource</code> for the
     * transcoded resource.
     *
     * @param toTranscode The resource to convert.
     * @param options     Options.
     */
    Resource transcode(Resource toTranscode, Options options);
}
