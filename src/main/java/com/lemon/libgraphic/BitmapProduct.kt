/*
 * Receives exported RGBA pixel data through PixelsReceiver, turns it into an ARGB_8888 bitmap and
 * saves it as a PNG, named by the current time, under a photo-editor folder in external storage.
 * It then broadcasts a media-scanner request for the new file. Exceptions inside the save are
 * printed and swallowed, and the context is used only for that broadcast.
 */
package com.lemon.libgraphic

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.lemon.libgraphic.bridging.PixelsReceiver
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BitmapProduct(ctx: Context) : PixelsReceiver {
    var context = ctx

    override fun onExport(pixels: ByteArray?, width: Int, height: Int) {
        // The buffer holds four bytes per pixel to match ARGB_8888; for example, a 100x50 export
        // needs 20,000 bytes.
        val data = ByteBuffer.allocate(width * height * 4)
        data.put(pixels!!)
        try {
            // Rewind moves the position back to zero after put, so copyPixelsFromBuffer reads from
            // the first byte.
            data.rewind()
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bmp.copyPixelsFromBuffer(data)

            // The file name is a 14-digit timestamp to the second, so two exports in the same
            // second get the same name and the later one overwrites the earlier.
            val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(Date())
            val saveFile = File(Environment.getExternalStorageDirectory(), "photo-editor/" + time + ".png")
            try {
                // Creates the photo-editor directory when it is missing; mkdirs returns false
                // without throwing if it already exists.
                saveFile.parentFile.mkdirs()
                FileOutputStream(saveFile).use { fos ->
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveFile.absolutePath)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.stackTrace
            Log.i("BitmapProduct", "excepion:" + e)
        }
    }
}
