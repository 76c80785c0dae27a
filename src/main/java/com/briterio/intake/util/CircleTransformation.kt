package com.briterio.intake.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops an image to the circle in its centre. */
class CircleTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val result = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (square != source) square.recycle()
        source.recycle()
        return result
    }

    override fun key(): String = "circle"
}
