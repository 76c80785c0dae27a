package com.briterio.selectfavorites

import android.content.Context
import com.briterio.base.IModule
import com.briterio.intake.IntakeStep
import com.briterio.selectfavorites.view.SelectFavoritesIntakeFragment

internal class Module : IModule {
    /**
     * Offers the favorites page, after the edition step (150), until the page's done button has
     * set "Intake.Seen" in this module's preferences. It can be skipped, so it is not required.
     */
    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        if (getModuleSharedPrefs(context).getBoolean("Intake.Seen", false)) {
            return super.getIntakeSteps(context)
        }
        return listOf(IntakeStep(200, true, false, SelectFavoritesIntakeFragment::class.java))
    }
}
