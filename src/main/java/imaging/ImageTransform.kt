/*
 * Rounds a bitmap's corners through Glide's TransformationUtils and gives the transformation an
 * identity based on its radius alone.
 */
package imaging

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/** A Glide transformation that rounds the image's corners by [radius] pixels. */
class ImageTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
        // The cache key is the class ID followed by the radius as four big-endian bytes, so radius
        // 8 and radius 16 cache separately.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    /**
     * Equality and hashCode use only the radius, matching the disk cache key.
     */
    override fun equals(other: Any?) = other is ImageTransform && other.radius == radius

    override fun hashCode() = ID.hashCode() * 31 + radius

    companion object {
        private const val ID = "imaging.ImageTransform"

        @JvmStatic
        fun rounded(radius: Int) = ImageTransform(radius)
    }
}
