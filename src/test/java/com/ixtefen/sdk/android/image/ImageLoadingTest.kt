/*
 * Tests the image pipeline. ImageLoader is checked against a JDK HttpServer that counts downloads,
 * which shows a second load comes from the caches. ImageDiskCache's keys and storage are checked
 * on their own, and so is Bitmap.toCompressedBytes under a size limit. View loads finish on the
 * main looper, which awaitMain pumps, while suspend calls run inside runBlocking.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.activity.ComponentActivity
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.exts.toCompressedBytes
import com.ixtefen.sdk.android.utils.ImageLoader
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ImageLoadingTest {

    @Test
    fun anImageIsDownloadedOnceThenComesFromTheCaches() {
        SdkStart.start()
        // A 4x4 bitmap encoded once as PNG and served as the response body.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        var downloads = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/avatar.png") { exchange ->
                downloads++
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            start()
        }
        try {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            val url = "http://127.0.0.1:${server.address.port}/avatar.png"
            val first = ImageView(activity)
            activity.setContentView(first)

            ImageLoader.load(url).into(first)
            // Right after into(), before any download finishes, the view shows a ColorDrawable
            // placeholder.
            assertTrue(first.drawable is ColorDrawable) // the placeholder meanwhile
            awaitMain { first.drawable is BitmapDrawable }
            val second = ImageView(activity)
            ImageLoader.load(url).isCircular(true).into(second)
            awaitMain { second.drawable !is ColorDrawable }

            assertEquals(1, downloads)
        } finally {
            // Stops the server even if an assertion failed.
            server.stop(0)
        }
    }

    @Test
    fun theDiskCacheKeepsImagesUnderKeysOfTheWholeDigest() = runBlocking {
        val app = SdkStart.start()
        val dir = File(app.cacheDir, "images")
        // The key is derived from the whole URI.
        val key = ImageDiskCache(dir).generateKey(Uri.parse("https://cdn.example/Avatar.png"))
        // 32 digest bytes give 43 base64 characters, all within DiskLruCache's key rule.
        assertEquals(43, key.length)
        // Only lowercase letters, digits, underscore and hyphen.
        assertTrue(key.matches(Regex("[a-z0-9_-]+")))

        ImageDiskCache(dir).put(key, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertNotNull(ImageDiskCache(dir).get(key))
        assertNull(ImageDiskCache(dir).get("other"))
    }

    @Test
    fun aBitmapOverTheMaxSizeIsCompressedBelowIt() = runBlocking {
        SdkStart.start()
        // A fixed seed gives the same noise every run, and OR-ing in 0xFF000000 makes each pixel
        // opaque.
        val random = java.util.Random(1)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        for (x in 0 until 64) for (y in 0 until 64) bitmap.setPixel(x, y, random.nextInt() or 0xFF000000.toInt())
        // A limit of Int.MAX_VALUE leaves the output unconstrained, giving the baseline size.
        val whole = bitmap.toCompressedBytes(Int.MAX_VALUE)!!.size

        // Half the baseline forces the compression path, and the result must fit within that
        // limit.
        assertTrue(bitmap.toCompressedBytes(whole / 2)!!.size <= whole / 2)
    }
}
