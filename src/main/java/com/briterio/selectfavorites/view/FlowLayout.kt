/*
 * onMeasure decides where each row breaks and records the index of each row's first child in rows.
 * onLayout reuses those indexes, so it relies on a measure pass having run with the same children.
 */
package com.briterio.selectfavorites.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import co.novemberfive.android.application.util.ScreenUtils

/**
 * Lays its children out in centred rows that wrap. Each child gets 10dp on either side and 5dp
 * above and below, the room that SelectFavoritesIntakeFragment reserves when it fills a page.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val gap = ScreenUtils.dp2px(context, 10f).toInt()
    private val rowGap = ScreenUtils.dp2px(context, 5f).toInt()

    /** Start indexes of the rows, computed by onMeasure for onLayout. */
    private val rows = ArrayList<Int>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width available to the rows; padding is excluded here and added back to the height
        // below.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        rows.clear()
        var rowWidth = 0
        var rowHeight = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A child may be no wider than the row, and its height is unconstrained.
            measureChild(child, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            val w = child.measuredWidth + gap * 2
            // Example: with maxWidth 300, gap 10 and three children 100 wide, each takes 120. The
            // first two fill 240, and the third would reach 360, so it starts a new row.
            if (rows.isEmpty() || rowWidth + w > maxWidth) {
                rows.add(i)
                // Closes the previous row; for the first child rowHeight is still 0, so nothing is
                // added.
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += w
            rowHeight = maxOf(rowHeight, child.measuredHeight + rowGap * 2)
        }
        // The last row is never closed inside the loop, so it is added here; with no children the
        // height is the padding alone.
        height += rowHeight + paddingTop + paddingBottom
        // The width is the spec's size whatever its mode; resolveSize respects an EXACTLY or
        // AT_MOST height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val innerWidth = r - l - paddingLeft - paddingRight
        var top = paddingTop
        rows.forEachIndexed { row, start ->
            val end = if (row + 1 < rows.size) rows[row + 1] else childCount
            val children = (start until end).map { getChildAt(it) }
            // Centres the row. With innerWidth 300 and two 120-wide slots, left starts at padding
            // plus 30; a row wider than innerWidth starts left of the padding.
            var left = paddingLeft + (innerWidth - children.sumOf { it.measuredWidth + gap * 2 }) / 2
            // The row's height is its tallest child plus the vertical gaps, as in onMeasure.
            val rowHeight = children.maxOf { it.measuredHeight + rowGap * 2 }
            for (child in children) {
                child.layout(left + gap, top + rowGap, left + gap + child.measuredWidth, top + rowGap + child.measuredHeight)
                left += child.measuredWidth + gap * 2
            }
            top += rowHeight
        }
    }
}
