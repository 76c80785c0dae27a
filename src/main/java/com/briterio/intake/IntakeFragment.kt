package com.briterio.intake

import com.briterio.base.view.CoreFragment
import com.briterio.intake.view.IntakeActivity

/** A page of the intake; also usable on its own, outside IntakeActivity. */
open class IntakeFragment : CoreFragment() {

    /**
     * Shows the next intake page; false on the last page (the intake then ends and goes home) or
     * outside the intake.
     */
    open fun moveToNextPage(): Boolean = (activity as? IntakeActivity)?.moveToNextPage() ?: false

    /** Shows or hides the page indicator, on pages whose step shows it. */
    fun setIndicatorShown(shown: Boolean) {
        (activity as? IntakeActivity)?.setIndicatorShown(shown)
    }
}
