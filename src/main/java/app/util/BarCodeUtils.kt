/*
 * Turns a Barcode model into an Android Bitmap by matching its type string to a ZXing format and
 * drawing the encoded matrix pixel by pixel. createBarcodeBitmap picks the format and a size in
 * dp. encodeBarcode converts that size to pixels, encodes the content and paints each set module
 * black and the rest transparent. Encoding failures go to logBarcodeError and produce null instead
 * of an exception.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.BarcodeFormat.CODABAR
import com.google.zxing.BarcodeFormat.CODE_39
import com.google.zxing.BarcodeFormat.CODE_93
import com.google.zxing.BarcodeFormat.ITF
import com.google.zxing.BarcodeFormat.PDF_417
import com.google.zxing.BarcodeFormat.QR_CODE
import com.google.zxing.BarcodeFormat.RSS_14
import com.google.zxing.BarcodeFormat.RSS_EXPANDED
import com.google.zxing.BarcodeFormat.UPC_A
import com.google.zxing.BarcodeFormat.UPC_E
import com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.velsazo.mijnstucommapp.models.user.Barcode
import com.velsazo.mijnstucommapp.models.utils.BarCodeType

object BarCodeUtils {

    /**
     * Returns null when ZXing rejects the content or the format. The 250 x 40 dp default is used
     * for the linear formats, and createBarcodeBitmap overrides it for CODABAR and QR.
     */
    private fun encodeBarcode(format: BarcodeFormat, content: String, dpWidth: Int = 250, dpHeight: Int = 40): Bitmap? {
        val width = GeneralUtils.dpToPx(dpWidth)
        val height = GeneralUtils.dpToPx(dpHeight)

        var bitmap: Bitmap? = null

        try {
            // The pixel size is only a request, and the returned matrix can differ from it, so the
            // bitmap is sized from bitMatrix.width and height. A format with no writer throws
            // IllegalArgumentException, which is caught below.
            val bitMatrix: BitMatrix = MultiFormatWriter().encode(content, format, width, height)
            val w = bitMatrix.width
            val h = bitMatrix.height

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            for (x in 0 until w) {
                for (y in 0 until h)
                    // Unset modules are transparent rather than white, so whatever is behind the
                    // image shows through the gaps.
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.TRANSPARENT)
            }
        } catch (e: WriterException) {
            logBarcodeError(format, content, dpWidth, dpHeight, e)
        } catch (e: IllegalArgumentException) {
            logBarcodeError(format, content, dpWidth, dpHeight, e)
        }
        // Stays null when encoding threw before the bitmap was created.
        return bitmap
    }


    @JvmStatic
    fun createBarcodeBitmap(barcode: Barcode): Bitmap? {
        // barcode.type is compared with each BarCodeType's format value in turn. An unmatched type
        // falls to the else branch and renders as a 250 x 250 dp QR code.
        return when(barcode.type) {
            BarCodeType.CODE_39.getFormatValue() ->
                encodeBarcode(CODE_39, barcode.value)

            BarCodeType.CODE_93.getFormatValue() ->
                encodeBarcode(CODE_93, barcode.value)

            // CODABAR gets a larger 300 x 50 dp area than the other linear formats.
            BarCodeType.CODABAR.getFormatValue() ->
                encodeBarcode(CODABAR, barcode.value, 300, 50)

            BarCodeType.ITF.getFormatValue() ->
                encodeBarcode(ITF, barcode.value)

            // QR codes are square, so both sides are 250 dp.
            BarCodeType.QR_CODE.getFormatValue() ->
                encodeBarcode(QR_CODE, barcode.value, 250, 250)

            BarCodeType.PDF417.getFormatValue() ->
                encodeBarcode(PDF_417, barcode.value)

            BarCodeType.RSS14.getFormatValue() ->
                encodeBarcode(RSS_14, barcode.value)

            BarCodeType.RSS_EXPANDED.getFormatValue() ->
                encodeBarcode(RSS_EXPANDED, barcode.value)

            BarCodeType.UPC_A.getFormatValue() ->
                encodeBarcode(UPC_A, barcode.value)

            BarCodeType.UPC_E.getFormatValue() ->
                encodeBarcode(UPC_E, barcode.value)

            BarCodeType.UPC_EAN_EXTENSION.getFormatValue() ->
                encodeBarcode(UPC_EAN_EXTENSION, barcode.value)

            else ->
                encodeBarcode(QR_CODE, barcode.value, 250, 250)
        }
    }



    /**
     * The message includes the content and requested sizes, and the caught exception is wrapped as
     * the cause of a new Throwable.
     */
    private fun logBarcodeError(format: BarcodeFormat, content: String, dpWidth: Int, dpHeight: Int, e: Exception) =
        CrashReporter.logError("BarCodeUtils_generateBarCode() something went wrong " +
                "format: $format content: $content dpWidth: $dpWidth dpHeight: $dpHeight", Throwable(e))
}
