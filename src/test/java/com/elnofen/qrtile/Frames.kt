package com.elnofen.qrtile

import android.graphics.ImageFormat
import android.media.Image
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** The camera is a device: these are the YUV_420_888 frames it would hand to the analyser. */
object Frames {
    private const val SIZE = 240

    /** A frame whose Y plane shows [text] as a QR code, or nothing when [text] is null; each row padded by [padding] bytes. */
    fun frame(text: String?, padding: Int = 0): ImageProxy {
        val stride = SIZE + padding
        val luminance = ByteArray(stride * SIZE) { 0xFF.toByte() }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
            for (y in 0 until SIZE) for (x in 0 until SIZE) if (matrix[x, y]) luminance[y * stride + x] = 0
        }
        val plane = object : Image.Plane() {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        }
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = SIZE
            override fun getHeight() = SIZE
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane)
            override fun close() {}
        }
        return Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
            when (method.name) {
                "getImage" -> image
                "getFormat" -> ImageFormat.YUV_420_888
                "getWidth", "getHeight" -> SIZE
                else -> null
            }
        } as ImageProxy
    }
}
