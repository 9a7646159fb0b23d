/*
 * Reads the ByteBuffer behind a GifDrawable and copies it, through ByteBuffers.toBytes, into a new
 * byte-array resource, so the stored GIF bytes are passed on without being re-encoded.
 */
package app.image.transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import bytes.ByteArrayResource;
import load.Options;
import util.ByteBuffers;

public class GifBytesTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource object, Options options) {
        GifDrawable gif = (GifDrawable) object.get();
        ByteBuffer buffer = gif.getBuffer();

        return new ByteArrayResource(ByteBuffers.toBytes(buffer));
    }
}
