/*
 * Checks the select-favorites intake against served artist data. The first test starts
 * MainActivity, follows it into IntakeActivity, and then checks the flow layout page by page:
 * tapping a cell toggles the favorite, the tracked event and the cell state, More shows the rest,
 * and Done sets the seen flag. It runs the main looper through AppTestCase.waitFor, and waitUntil
 * also moves the looper clock forward. The second test hosts the fragment alone and checks that
 * its intake step is offered only until Done.
 */
package com.briterio.selectfavorites

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.intake.IntakeStep
import com.briterio.intake.view.IntakeActivity
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.selectfavorites.view.SelectFavoritesIntakeFragment
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The page counts asserted below, such as eight cells on the first page, hold for this screen
 * size.
 */
@Config(qualifiers = "w400dp-h1000dp")
class SelectFavoritesIntakeTest : AppTestCase() {

    @Test
    fun picksFavoriteArtists() {
        // Collects every logged message so tracked() can search them; the copy-on-write list can
        // be read while another thread adds to it.
        val logs = CopyOnWriteArrayList<String>()
        (ServiceProvider.get(LoggingService::class.java) as ListLoggingService)
            .add(object : LoggingService { override fun log(message: String) { logs += message } })
        // Serves the festival first and then its artists: ten with show_in_intake true (a1 to a10)
        // and two without it (x1, x2).
        serve("/api/festival/festival2023", """{"route_identifier":"festival2023"}""")
        serve("/api/festival/festival2023/artists", ((1..10).map { """{"id":"a$it","name":"Artist $it","show_in_intake":true}""" } +
            (1..2).map { """{"id":"x$it","name":"Other $it"}""" }).joinToString(",", "[", "]"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // All twelve artists are stored, including the two that the intake must not show.
        waitFor { DataProviders.from(app).get(ArtistDataProvider::class.java).all.size == 12 }
        // Pops started intents until one targets IntakeActivity; once the queue is empty the
        // sequence ends and first throws.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == IntakeActivity::class.java.name }
        val intake = Robolectric.buildActivity(IntakeActivity::class.java, intent).setup().get()
        val flow = intake.findViewById<ViewGroup>(R.id.flowlayout)
        val names = { (0 until flow.childCount).map { flow.getChildAt(it).findViewById<TextView>(R.id.active_title).text.toString() } }
        // Each round moves the main looper clock on by 50 ms, so delayed posts run as well, not
        // only the work that is already due.
        val waitUntil = { condition: () -> Boolean -> waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() } }

        waitUntil { flow.childCount > 0 }
        val first = names()
        // Eight of the ten intake artists fit on the first page.
        assertEquals(8, first.size)

        // A tap makes the artist a favorite (stored, tracked) and shows the cell active; another removes it.
        val cell = flow.getChildAt(0)
        // Maps the shown title back to its id, e.g. "Artist 3" becomes "a3", matching the served
        // ids.
        val favorite = { DataProviders.from(app).get(FavoritesDataProvider::class.java).isFavoritedArtist("a" + first[0].removePrefix("Artist ")) }
        // Finds a logged event by the "] name {" part of the message together with its artist_name
        // attribute.
        fun tracked(event: String) = logs.any { "] $event {" in it && "artist_name=${first[0]}" in it }
        cell.performClick()
        assertTrue(favorite())
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.active_container).visibility)
        assertEquals(View.GONE, cell.findViewById<View>(R.id.inactive_container).visibility)
        assertTrue(tracked("artist_favourite_add"))
        cell.performClick()
        assertFalse(favorite())
        assertTrue(tracked("artist_favourite_remove"))

        // "More" shows the two intake artists left, then hides itself.
        val more = intake.findViewById<View>(R.id.btnMore)
        more.performClick()
        // After More, the page holds the 10 − 8 = 2 intake artists that are left.
        waitUntil { names().size == 2 }
        // Both pages together give exactly the ten intake artists, so x1 and x2 never appear.
        assertEquals((1..10).map { "Artist $it" }.toSet(), (first + names()).toSet())
        assertEquals(View.INVISIBLE, more.visibility)

        // Done on the last page sets the seen flag and ends the intake.
        intake.findViewById<View>(R.id.btnDone).performClick()
        // The seen flag is read from this module's shared preferences under "Intake.Seen".
        assertTrue(app.getModuleFeature("com.briterio.selectfavorites", IModule::class.java)!!
            .getModuleSharedPrefs(app).getBoolean("Intake.Seen", false))
        assertTrue(intake.isFinishing)
    }

    @Test
    fun offersItsIntakeStepUntilThePageIsDone() {
        fun steps() = IntakeActivity.getSteps(app).filter { it.fragmentClass == SelectFavoritesIntakeFragment::class.java }
        // Before the page is done, getSteps lists exactly one step for this fragment.
        assertEquals(listOf(IntakeStep(200, true, false, SelectFavoritesIntakeFragment::class.java)), steps())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = SelectFavoritesIntakeFragment()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, page).commitNow()
        page.requireView().findViewById<View>(R.id.btnDone)!!.performClick()

        assertTrue(activity.isFinishing)
        // Once Done has been tapped, getSteps no longer offers the step.
        assertTrue(steps().isEmpty())
    }
}
