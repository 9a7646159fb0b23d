/*
 * Turns a bitmap resource into a byte-array resource by compressing the bitmap into memory with a
 * fixed format and quality.
 */
package app.image.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import bytes.ByteArrayResource;
import load.Options;

public class BitmapCompressTranscoder implements ResourceTranscoder {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapCompressTranscoder() {
        // 100 is the top of Bitmap.compress's 0 to 100 quality scale; lossless formats such as PNG
        // ignore the quality.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapCompressTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource object, Options options) {
        Bitmap bitmap = (Bitmap) object.get();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, byteArrayOutputStream);
        // The input's a() is called only after compress has finished reading the bitmap, and the
        // returned resource holds just the bytes.
        object.a();

        return new ByteArrayResource(byteArrayOutputStream.toByteArray());
    }
}
