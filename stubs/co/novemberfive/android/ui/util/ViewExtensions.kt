// Stand-in for the View extensions: named padding, one-shot after-layout, click lambda.
package co.novemberfive.android.ui.util

import android.view.View

/** Sets only the sides named; the others keep their current padding. */
fun View.setPaddingK(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) = setPadding(left, top, right, bottom)

/** Runs [action] once, after the next layout of this view. */
fun View.afterLayout(action: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            v.removeOnLayoutChangeListener(this)
            action()
        }
    })
}

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)
