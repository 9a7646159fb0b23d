package image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Entry point for image loading: Glide's request manager for a context. */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
