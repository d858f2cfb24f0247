/*
 * Decodes QR codes from camera frames: it copies the luminance plane of each YUV frame into a
 * packed array, lets ZXing binarise and decode it, and passes the decoded text to onQr.
 */
package com.elnofen.qrtile

import android.graphics.ImageFormat
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class QRAnalyser(
    val onQr: (String) -> Unit,
) : ImageAnalysis.Analyzer {

    val reader = QRCodeReader()

    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { mediaImage ->
            if (mediaImage.format == ImageFormat.YUV_420_888) {
                // Plane 0 of YUV_420_888 holds the luminance samples, which is all the QR reader
                // needs.
                val buffer = mediaImage.planes[0].buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                // Rows may be padded beyond the image's width: each row starts at a multiple of rowStride.
                val rowStride = mediaImage.planes[0].rowStride
                val width = mediaImage.width
                val luminances = IntArray(width * mediaImage.height)
                for (i in luminances.indices) {
                    // Maps packed index i to row i / width and column i % width; with width 640
                    // and rowStride 704, i = 645 reads byte 704 + 5 = 709.
                    luminances[i] = bytes[i / width * rowStride + i % width].toInt() and 0xFF // Convert signed byte to unsigned
                }
                val source = RGBLuminanceSource(mediaImage.width, mediaImage.height, luminances)
                val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
                try {
                    val result = reader.decode(binaryBitmap)
                    onQr(result.text)
                } catch (e: Exception) {
                    // QR code not found
                } finally {
                    // Closing in finally releases the frame whether decoding succeeds or fails, so
                    // the camera can deliver the next one.
                    imageProxy.close()
                }
            } else {
                Log.e("QRScanner", "Unsupported image format: ${mediaImage.format}")
                imageProxy.close()
            }
        }
    }
}
