/*
 * Asteroids live in the inner childContainer, so one scale animation on it pulses them all
 * together. Each asteroid is centred, then moved onto the circle by translation. start only runs
 * after isPulsing has been set to true.
 */
package com.briterio.selectfavorites.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import co.novemberfive.android.application.util.ScreenUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * The artists' images ("asteroids") set on a circle around the centre; the circle pulses while
 * [isPulsing].
 */
class GalaxyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val childContainer = FrameLayout(context).also { addView(it) }

    private var pulse: ValueAnimator? = null

    var isPulsing = false

    fun start() {
        // Does nothing unless pulsing is enabled, or while an animator is already running.
        if (!isPulsing || pulse?.isRunning == true) return
        pulse = ObjectAnimator.ofPropertyValuesHolder(childContainer,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.08f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.08f)).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            // REVERSE with INFINITE swings the scale 1 → 1.08 → 1, so one full pulse takes 2.4 s.
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /** The n-th asteroid goes 72° further round the circle than the one before. */
    fun addAsteroid(image: ImageView) {
        // The first asteroid (count 0) sits at -90°, the top, since y grows downward. The second
        // sits at -18°. The sixth comes back to the first one's place.
        val angle = Math.toRadians(childContainer.childCount * 72.0 - 90.0)
        val radius = ScreenUtils.dp2px(context, 56f)
        image.translationX = (radius * cos(angle)).toFloat()
        image.translationY = (radius * sin(angle)).toFloat()
        // The width and height are copied from the image's layout params, and it is centred; the
        // translation above then moves it off centre.
        childContainer.addView(image, LayoutParams(image.layoutParams).apply { gravity = Gravity.CENTER })
    }

    fun removeAllAsteroids() = childContainer.removeAllViews()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless animation; after a cancel isRunning is false, so a later start builds
        // a new animator.
        pulse?.cancel()
    }
}
