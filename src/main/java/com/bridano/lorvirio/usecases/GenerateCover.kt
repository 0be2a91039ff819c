/*
 * Builds a book cover from three drawable resources. The location image, blurred, fills the
 * background; then the location, funny object and hero are each cropped to a white-ringed circle,
 * rotated, shadowed and placed at fixed fractions of the location's size. The finished bitmap goes
 * to persistCover, which yields the File. Because the canvas takes the location image's
 * dimensions, every position, the circle diameter and the ring width scale with it.
 */
package com.bridano.lorvirio.usecases

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import app.mapper.Mapper
import shadow.Shadow
import usecase.SuspendUseCase
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

class GenerateCover(
  private val resources: Resources,
  private val bitmapToBlurredBitmapMapper: Mapper<Bitmap, Bitmap>,
  private val bitmapToShadowedBitmapMapper: Mapper<Shadow.Params, Bitmap>,
  private val persistCover: SuspendUseCase<Bitmap, File>,
  dispatcher: CoroutineDispatcher
) : UseCase<GenerateCover.GenerateCoverData, File>(dispatcher) {

  /**
   * Stretches bmp into a circleSize square, clips it to a circle, and rings it with a white stroke
   * drawn 5 pixels inside the edge. It then rotates the result by rotation degrees, adds a black
   * shadow, and draws it with its top-left corner at (x, y).
   */
  private fun drawCircleBitmap(
    canvas: Canvas,
    bmp: Bitmap,
    x: Float,
    y: Float,
    rotation: Float,
    circleSize: Int,
    stroke: Float
  ) {
    val bitmap = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply {
      clipPath(Path().apply {
        addCircle(circleSize / 2f, circleSize / 2f, circleSize / 2f, Path.Direction.CW)
      })
      drawBitmap(bmp, null, Rect(0, 0, circleSize, circleSize), null)
      val paint = Paint()
      paint.color = Color.WHITE
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = stroke
      drawCircle(circleSize / 2f, circleSize / 2f, circleSize / 2f - 5, paint)
    }

    val width = bitmap.width
    val height = bitmap.height
    val matrix = Matrix().apply { postRotate(rotation) }
    // Rotating by an angle other than a right angle enlarges the bounds, so the shadow is sized
    // from rotatedBitmap rather than circleSize.
    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    val shadowedBitmap = bitmapToShadowedBitmapMapper
      .map(
        Shadow.Params(
          bitmap = rotatedBitmap,
          height = rotatedBitmap.height,
          width = rotatedBitmap.width,
          color = Color.BLACK
        )
      )
    canvas.drawBitmap(shadowedBitmap, x, y, null)
  }

  override suspend fun suspendRun(arg: GenerateCoverData): File {
    val input = BitmapFactory.decodeResource(resources, arg.location)
    val blurredLocation = bitmapToBlurredBitmapMapper.map(input)
    // The location resource is decoded a second time for the sharp circle, separate from the
    // bitmap given to the blur mapper.
    val location = BitmapFactory.decodeResource(resources, arg.location)
    val hero = BitmapFactory.decodeResource(resources, arg.hero)
    val funnyObject = BitmapFactory.decodeResource(resources, arg.funnyObject)

    val width = location.width
    val height = location.height

    val initialWidth = location.width.toFloat()
    val initialHeight = location.height.toFloat()

    val coverBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(coverBitmap)
    canvas.apply {
      drawBitmap(blurredLocation, 0f, 0f, null)

      // For a 1000 by 1000 location, circles are 470 px across with a 20 px stroke, and the hero
      // sits at (50, 30).
      val circleSize = (initialWidth * 0.47).toInt()
      val stroke = initialWidth * 0.02f

      // The draw order sets the stacking: the hero, drawn last, overlaps the other two circles.
      drawCircleBitmap(this, location,
        initialWidth * 0.13f,
        initialHeight * 0.42f,
        7f,
        circleSize, stroke
      )
      drawCircleBitmap(this, funnyObject,
        initialWidth * 0.42f,
        initialHeight *  0.17f,
        11f,
        circleSize, stroke
      )
      drawCircleBitmap(this, hero,
        initialWidth * 0.05f,
        initialHeight * 0.03f,
        -11f,
        circleSize, stroke
      )

    }



    return persistCover(coverBitmap)
  }

  data class GenerateCoverData(
    val hero: Int,
    val location: Int,
    val funnyObject: Int
  )
}
