/*
 * Robolectric shadow of PdfDocument's native calls, which arrive in order: create, then start and
 * finish for each page, then write and close. Only finishing a page changes state, so the count
 * written is the number of pages finished before writeTo.
 */
package com.example

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's PDF engine, which Robolectric lacks (its PdfDocument reads as closed):
 * pages are drawn on Robolectric's canvas and writeTo writes a minimal PDF that counts them.
 */
@Implements(PdfDocument::class)
class PdfEngineStandIn {
    /**
     * The count is held per shadowed document, so one document's pages never add to another's.
     */
    private var pages = 0

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        pages++
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        // The chunk buffer goes unused. The whole output is written in a single call.
        out.write("%PDF-1.4\n% $pages page(s)\n%%EOF\n".toByteArray())
    }

    @Implementation
    protected fun nativeClose(document: Long) = Unit

    companion object {
        // Each page takes a canvas that Robolectric registers for it alone: finishing the page releases it.
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            Canvas::class.java.getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType)
                .apply { isAccessible = true }.invoke(null, 0L) as Long
    }
}
