package com.briterio.intake

/**
 * One intake page: pages are shown by [order]; [showIndicator] shows the page indicator on it;
 * a [required] page has no skip action (a non-required one can be skipped).
 */
data class IntakeStep(
    val order: Int,
    val showIndicator: Boolean,
    val required: Boolean,
    val fragmentClass: Class<out IntakeFragment>,
)
