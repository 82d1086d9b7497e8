/*
 * Supplies images for HTML rendered into a TextView. Each img source gets an empty placeholder
 * drawable straight away, and the image is downloaded in the background. An IO coroutine opens the
 * URL, decodes a bitmap and sizes it. It then places the bitmap inside the placeholder and
 * invalidates the TextView on the main thread so it redraws. A failed download leaves the
 * placeholder empty with no error surfaced.
 */
package app.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.InputStream
import java.net.URI
import kotlin.coroutines.CoroutineContext

class HtmlImageGetter(private val textView: TextView): Html.ImageGetter {
    override fun getDrawable(url: String?): Drawable {
        // A missing or empty source gets a transparent drawable, and no load is started.
        if (url == null || url.isEmpty())
            return ColorDrawable(Color.TRANSPARENT)
        else {
            // Create a drawable for the image
            val urlDrawable = UrlDrawable()
            // Load the image on a separate thread using coroutines
            val loader = ImageGetterCoroutine(urlDrawable, textView)
            // Returns at once; the placeholder stays empty until the coroutine fills it.
            loader.execute(url)
            // Return the drawable that will eventually hold the image
            return urlDrawable
        }
    }

    /**
     * Placeholder returned to Html. It draws the wrapped drawable once one is set and draws
     * nothing before that.
     */
    class UrlDrawable: BitmapDrawable() {
        private var drawable: Drawable? = null

        fun setDrawable(drawable: Drawable?) {
            this.drawable = drawable
        }

        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                drawable?.draw(canvas)
            }
        }
    }

    private class ImageGetterCoroutine(private val urlDrawable: UrlDrawable,
                                               private val container: View
                                        ): CoroutineScope {
        /**
         * Each loader has its own Job, combined with the IO dispatcher below, so every image loads
         * on a background thread.
         */
        private val job = Job()
        private var scale: Float = 0.0F
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + job

        fun execute(source: String) = launch {
            val drawable = loadDrawable(source)
            updateDrawable(drawable)
        }

        private fun loadDrawable(source: String): Drawable? {
            // Null resources, for example when the container has none, skip decoding and yield no
            // drawable.
            return container.resources?.let {
                decodeDrawable(it, source)
            }
        }

        private fun openStream(source: String): InputStream {
            // Resolves the URL and reads its content; the cast fails if that content is not an
            // InputStream.
            return URI.create(source).toURL().content as InputStream
        }

        private fun decodeDrawable(resources: Resources, source: String): Drawable? {
            var drawable: Drawable? = null
            try {
                // use closes the stream once the bitmap has been decoded.
                drawable = openStream(source).use { BitmapDrawable(resources, it) }
                // With a scale of 1.0, the bounds equal the bitmap's own size; for example, a
                // 300×200 image gets bounds 0,0,300,200.
                scale = 1.0f
                drawable!!.setBounds(
                    0,
                    0,
                    (drawable.intrinsicWidth * scale).toInt(),
                    (drawable.intrinsicHeight * scale).toInt()
                )
            } catch (e: Exception) {
                // Any failure, whether a bad URL, a network error, a failed cast or failed
                // decoding, ends up here as null.
                drawable = null
            }
            return drawable
        }

        private fun updateDrawable(drawable: Drawable?) {
            if (drawable == null) return

            // The placeholder takes the image's size so it occupies that area once redrawn.
            urlDrawable.setBounds(
                0,
                0,
                (drawable.intrinsicWidth * scale).toInt(),
                (drawable.intrinsicHeight * scale).toInt()
            )
            urlDrawable.setDrawable(drawable)

            // Invalidating a view must happen on the main thread, but this method runs on the IO
            // dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                container.invalidate()
            }
        }
    }
}
