/*
 * Tests the decoding rules directly on bitmaps. DecodeUtil must tell a QR code, a Data Matrix
 * label and a blank crop apart, DataPreProcess must read the decode parameters and judge a label,
 * and YUVUtils must turn padded YUV planes into NV21. Native graphics mode gives real pixel
 * drawing, so the symbols drawn by ScanningHost can actually be read. Each test sets
 * SeldeliaApplication.USB_CODE_DATA as it needs, and tearDown clears it.
 */
package com.seldelia.app

import android.graphics.Bitmap
import android.graphics.Color
import com.RenviRia.DataPreProcess
import com.google.zxing.common.BitMatrix
import com.seldelia.app.ScanningHost.label
import com.seldelia.app.ScanningHost.qr
import com.seldelia.app.bean.LBResult
import com.seldelia.app.host.AppHost
import com.seldelia.app.util.DecodeUtil
import com.seldelia.app.utils.YUVUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanningRulesTest {
    /** The decode parameters as the server gives them. */
    private val usbCode = AppHost.serverData.getProperty("usbcode")
    /**
     * A successful label read: the label text, a colon and 80 lower-case hex digits.
     */
    private val result = Regex("SD20250001:[0-9a-f]{80}")

    @After
    fun tearDown() {
        SeldeliaApplication.USB_CODE_DATA = null
    }

    /** A 548-px scan crop, as ScanActivity1 cuts it, with [symbol] in its middle. */
    private fun crop(symbol: BitMatrix?, module: Int = 0, paper: Int = Color.WHITE): Bitmap =
        ScanningHost.picture(symbol, module, 548, 548, 274, 274, paper = paper)

    /**
     * Flips the symbol left to right, so module x moves to width - 1 - x.
     */
    private fun BitMatrix.mirrored() = BitMatrix(width, height).also { m ->
        for (y in 0 until height) for (x in 0 until width) if (this[x, y]) m.set(width - 1 - x, y)
    }

    @Test
    fun decodeUtilTellsQrLabelAndNothingApart() {
        SeldeliaApplication.USB_CODE_DATA = usbCode
        // Type 1 marks a QR result, and three points come with the decoded text.
        val qr = DecodeUtil.decodeQR(crop(qr("SD-QR-100001"), 8))
        assertEquals(listOf(1, "SD-QR-100001", 3), listOf(qr.type, qr.result, qr.point!!.size))

        val labelled = crop(label("SD20250001"), 18)
        // The label is no QR code, so the result is type 1 with empty text and no points.
        val notQr = DecodeUtil.decodeQR(labelled)
        assertEquals(listOf(1, "", 0), listOf(notQr.type, notQr.result, notQr.point!!.size))
        val lb = DecodeUtil.decodeLB(labelled)
        assertEquals(2, lb.type)
        val read = lb.result as LBResult
        assertTrue(read.text, result.matches(read.text))
        assertEquals(listOf(0, 0), listOf(read.bitmap.width % 4, read.bitmap.height % 4))
        // A label seen from behind is read through the mirrored frame.
        assertTrue(result.matches((DecodeUtil.decodeLB(crop(label("SD20250001").mirrored(), 18)).result as LBResult).text))

        // A blank crop gives no QR text, and a label result of null rather than an error code.
        val blank = crop(null)
        val none = DecodeUtil.decodeQR(blank)
        assertEquals(listOf(1, "", 0), listOf(none.type, none.result, none.point!!.size))
        val noLabel = DecodeUtil.decodeLB(blank)
        assertEquals(2, noLabel.type)
        assertNull(noLabel.result)

        // Without decode parameters the label gives -1; with unreadable ones, "finish".
        SeldeliaApplication.USB_CODE_DATA = null
        assertEquals(-1, DecodeUtil.decodeLB(labelled).result)
        SeldeliaApplication.USB_CODE_DATA = "x;"
        assertEquals("finish", DecodeUtil.decodeLB(labelled).result)
    }

    @Test
    fun dataPreProcessParsesParametersAndReadsTheJudgement() {
        // Corners in slots 11..18 as x,y pairs: top-left, bottom-left, bottom-right, top-right.
        fun corners(x0: Int, y0: Int, x1: Int, y1: Int) =
            IntArray(20).also { p -> listOf(x0, y0, x0, y1, x1, y1, x1, y0).forEachIndexed { i, v -> p[11 + i] = v } }
        val labelled = crop(label("SD20250001"), 18)
        // The default is corners(100, 100, 200, 200): slots 11..18 hold 100,100, 100,200, 200,200
        // and 200,100 on the 548-px label crop.
        fun judge(points: IntArray = corners(100, 100, 200, 200), picture: Bitmap = labelled) =
            DataPreProcess().AnayDecodeData(points, "SD20250001".toByteArray(), picture, 548, 548)

        // Each of these parameter strings is refused alike, with ret 0, erData -1 and a null
        // strRet.
        for (bad in listOf(null, "4", ";12;", "2;12;12;24;24;1;")) {
            SeldeliaApplication.USB_CODE_DATA = bad
            val dc = judge()
            assertEquals(bad, listOf(0, -1, null), listOf(dc.ret, dc.erData, dc.strRet))
        }

        SeldeliaApplication.USB_CODE_DATA = usbCode
        val ok = judge()
        assertEquals(1, ok.ret)
        // Worked: 200 - 100 + 2 x 12 = 124, already a multiple of 4, so no rounding shows.
        assertTrue(result.matches(ok.strRet))
        // The crop reaches 12 px past the corners, its sides rounded down to a multiple of 4.
        assertEquals(listOf(124, 124), listOf(ok.retBmp.width, ok.retBmp.height))
        SeldeliaApplication.USB_CODE_DATA = "1;12;12;24;24;1;"
        // A different valid parameter string changes the judgement text, so the parameters feed
        // into it.
        assertNotEquals(ok.strRet, judge().strRet)

        // Short answers are error codes: "9" for a corner on the frame's edge, "10" for a flat crop.
        SeldeliaApplication.USB_CODE_DATA = usbCode
        // An x0 of 0 puts two corners on the left edge of the frame.
        val edge = judge(corners(0, 100, 100, 200))
        assertEquals(listOf(0, 9), listOf(edge.ret, edge.erData))
        // A uniformly grey crop has no contrast, which yields the flat-crop code.
        val flat = judge(picture = crop(null, paper = Color.GRAY))
        assertEquals(listOf(0, 10), listOf(flat.ret, flat.erData))
    }

    @Test
    fun yuvPlanesWithRowPaddingBecomeNv21() {
        // An 8x4 frame, its Y rows 16 bytes apart and its U and V rows 8 apart, 4 of them used.
        val u = byteArrayOf(10, 11, 12, 13, 0, 0, 0, 0, 14, 15, 16, 17)
        val v = byteArrayOf(20, 21, 22, 23, 0, 0, 0, 0, 24, 25, 26, 27)
        val nv21 = YUVUtils.yuv2nv21(ByteArray(56) { 1 }, u, v, 16, 8, 8, 1, 1, 1, 8, 4, ByteArray(48))
        // After the 32 Y bytes, V and U alternate with the padding left out.
        assertEquals((0..7).flatMap { listOf((20 + it).toByte(), (10 + it).toByte()) }, nv21.drop(32))
    }
}
