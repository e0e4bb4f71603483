/*
 * Stream helpers: copyStream moves bytes in 16 KiB chunks until end of stream without closing
 * either stream, and closeQuietly closes a resource, logging failures instead of throwing.
 */
package com.adivery.sdk

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal object IoUtils {
    @Throws(IOException::class)
    fun copyStream(from: InputStream?, to: OutputStream?) {
        if (from == null || to == null) throw IOException("Unable to copy from or to a null stream.")
        val buffer = ByteArray(1024 * 16)
        while (true) {
            val count = from.read(buffer)
            // read returns -1 at end of stream; shorter reads write only count bytes.
            if (count == -1) {
                break
            }
            to.write(buffer, 0, count)
        }
    }

    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
            Logger.instance.log("close stream failed")
        }
    }
}
