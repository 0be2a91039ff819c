package shadow

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.mapper.Mapper

/**
 * Draws a bitmap over a soft drop shadow of its own shape, in the given colour. The result keeps
 * the given size plus a margin on every side for the shadow.
 */
class Shadow : Mapper<Shadow.Params, Bitmap> {

    override fun map(arg: Params): Bitmap {
        val radius = maxOf(1f, minOf(arg.width, arg.height) * 0.03f)
        val margin = (radius * 2).toInt()
        val result = Bitmap.createBitmap(arg.width + 2 * margin, arg.height + 2 * margin, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(arg.color, PorterDuff.Mode.SRC_IN)
            alpha = 0x80
            maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        }
        Canvas(result).apply {
            drawBitmap(arg.bitmap, margin + radius / 2, margin + radius / 2, paint)
            drawBitmap(arg.bitmap, margin.toFloat(), margin.toFloat(), null)
        }
        return result
    }

    data class Params(val bitmap: Bitmap, val height: Int, val width: Int, val color: Int)
}
