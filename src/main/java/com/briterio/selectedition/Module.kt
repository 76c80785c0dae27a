/*
 * Adds one intake step showing the edition picker, but only while no edition is selected. Once one
 * is selected, the interface's default step list is returned instead.
 */
package com.briterio.selectedition

import android.content.Context
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.IntakeStep
import com.briterio.selectedition.view.SelectEditionIntakeFragment

class Module : IModule {
    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        if (!DataProviders.from(context).get(EditionDataProvider::class.java).hasSelectedEdition())
        {
            return listOf(IntakeStep(150, true, true, SelectEditionIntakeFragment::class.java))
        }

        return super.getIntakeSteps(context)
    }
}
