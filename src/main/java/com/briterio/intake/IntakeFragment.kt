package com.briterio.intake

import com.briterio.base.view.CoreFragment
import com.briterio.intake.view.IntakeActivity

/** A page of the intake; also usable on its own, outside IntakeActivity. */
open class IntakeFragment : CoreFragment() {

    /** False on the last page (the intake then ends) or outside the intake. */
    open fun moveToNextPage(): Boolean = (activity as? IntakeActivity)?.moveToNextPage() ?: false

    fun setIndicatorShown(shown: Boolean) {
        (activity as? IntakeActivity)?.setIndicatorShown(shown)
    }
}
