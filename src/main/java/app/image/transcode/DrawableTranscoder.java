/*
 * Routes a drawable resource to one of two inner transcoders based on its runtime type. A
 * BitmapDrawable's bitmap is rewrapped as a pool-backed BitmapResource for the bitmap transcoder,
 * a GifDrawable resource goes as is to the gif transcoder, and any other drawable yields null.
 */
package app.image.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import load.Options;

public final class DrawableTranscoder implements ResourceTranscoder {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder bitmapTranscoder;
    private final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool, ResourceTranscoder bitmapTranscoder, ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        Drawable drawable = (Drawable) toTranscode.get();

        if (drawable instanceof BitmapDrawable) {
            // The bitmap is taken out of the drawable so that the bitmap transcoder receives a
            // Bitmap resource rather than a Drawable one.
            Resource object = BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);

            return bitmapTranscoder.transcode(object, options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(identity(toTranscode), options);
        }

        return null;
    }

    /**
     * Returns its argument unchanged, so the gif branch passes the original resource through.
     */
    private static Resource identity(Resource o) {
        return o;
    }
}
