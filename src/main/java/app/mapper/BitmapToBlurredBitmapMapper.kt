package app.mapper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import jp.wasabeef.blurry.Blurry

/**
 * Blurs a bitmap with Blurry (radius 25, sampling 2, as the app's blurred backgrounds); the result
 * has the size of the source.
 */
class BitmapToBlurredBitmapMapper(private val context: Context) : Mapper<Bitmap, Bitmap> {

    override fun map(arg: Bitmap): Bitmap {
        val target = ImageView(context)
        Blurry.with(context).radius(25).sampling(2).from(arg).into(target)
        return (target.drawable as BitmapDrawable).bitmap
    }
}
