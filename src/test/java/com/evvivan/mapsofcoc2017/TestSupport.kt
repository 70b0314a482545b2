package com.evvivan.mapsofcoc2017

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** Helpers shared by the tests: the database document, an image server and the main looper. */

fun idle() = ShadowLooper.shadowMainLooper().idle()

fun idleFor(millis: Long) = ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis))

/** Idles the main looper until work from a background thread has come, for at most 5 s. */
fun idleUntil(condition: () -> Boolean) {
    // After 5 s this returns even if the condition never held, so callers still assert it.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        idle()
        if (condition() || System.currentTimeMillis() > end) return
        // Gives the background thread time to work instead of spinning the looper.
        Thread.sleep(10)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Writes the database stand-in's JSON document and points its setting at it. */
fun useDatabase(json: String) {
    val file = File.createTempFile("database", ".json")
    // Files are removed only when the JVM exits, not after each test.
    file.deleteOnExit()
    file.writeText(json)
    // The setting stays for later tests until it is set again.
    System.setProperty("mapsofcoc.database", file.path)
}

/** AsyncTasks run only when the test says so, on the test's thread. */
fun pausedAsyncTasks(): PausedExecutorService {
    val executor = PausedExecutorService()
    ShadowPausedAsyncTask.overrideExecutor(executor)
    return executor
}

/** Runs every queued AsyncTask, then delivers its results on the main looper. */
fun PausedExecutorService.finish() {
    // Tasks run first because their results are posted to the main looper; idling before would
    // deliver nothing.
    runAll()
    idle()
}

/** Texts of the visible TextViews (buttons too) under a view, in order. */
fun texts(view: View): List<String> = when {
    // A hidden group hides its whole subtree, whatever its children's own visibility.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A solid PNG of the given size, for the image server and the gallery. */
fun pngBytes(width: Int = 4, height: Int = 4): ByteArray {
    fun chunk(type: String, data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val body = type.toByteArray() + data
        // Each chunk is a big-endian length of the data alone, then type and data, then a CRC over
        // type and data.
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(body)
        val crc = CRC32().apply { update(body) }.value.toInt()
        out.write(java.nio.ByteBuffer.allocate(4).putInt(crc).array())
        return out.toByteArray()
    }
    // IHDR: width, height, bit depth 8, colour type 2 (RGB), then compression, filter and
    // interlace all 0.
    val header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
        .put(8).put(2).put(0).put(0).put(0).array()
    val raw = ByteArrayOutputStream()
    DeflaterOutputStream(raw).use { z ->
        repeat(height) { z.write(0); repeat(width) { z.write(byteArrayOf(200.toByte(), 40, 40)) } }
    }
    return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) +
        chunk("IDAT", raw.toByteArray()) + chunk("IEND", ByteArray(0))
}

/** Serves PNGs on this machine under /maps/ and points BaseUrlProvider's setting at it. */
class ImageServer : AutoCloseable {
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the system pick a free port; the one it picked is read back for the base URL.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.rawPath)
            // The raw path is recorded as sent, escapes included; the decoded path is the one
            // matched.
            val body = if (exchange.requestURI.path.startsWith("/maps/")) pngBytes() else null
            // A length of -1 sends no body with the 404.
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        // The trailing slash lets relative paths be appended to this base.
        System.setProperty("mapsofcoc.baseUrl", "http://localhost:${server.address.port}/")
    }

    override fun close() {
        server.stop(0)
        // Cleared so later tests do not reach a server that is stopped.
        System.clearProperty("mapsofcoc.baseUrl")
    }
}
