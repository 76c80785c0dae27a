package com.briterio.selectfavorites

import android.view.View
import com.briterio.base.tabs.MainActivity
import com.briterio.intake.IntakeStep
import com.briterio.intake.view.IntakeActivity
import com.briterio.selectfavorites.view.SelectFavoritesIntakeFragment
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SelectFavoritesModuleTest : AppTestCase() {

    @Test
    fun offersItsIntakeStepUntilThePageIsDone() {
        fun steps() = IntakeActivity.getSteps(app).filter { it.fragmentClass == SelectFavoritesIntakeFragment::class.java }
        assertEquals(listOf(IntakeStep(200, true, false, SelectFavoritesIntakeFragment::class.java)), steps())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = SelectFavoritesIntakeFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.container, page).commitNow()
        page.requireView().findViewById<View>(R.id.btnDone)!!.performClick()

        assertTrue(activity.isFinishing)
        assertTrue(steps().isEmpty())
    }
}
