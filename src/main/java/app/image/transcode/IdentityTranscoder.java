/*
 * Returns each resource unchanged; getInstance hands out one shared instance, which holds no
 * state.
 */
package app.image.transcode;

import com.bumptech.glide.load.engine.Resource;

import load.Options;

public class IdentityTranscoder implements ResourceTranscoder {

    private static final IdentityTranscoder instance = new IdentityTranscoder();

    public static ResourceTranscoder getInstance() {
        return instance;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        return toTranscode;
    }
}
