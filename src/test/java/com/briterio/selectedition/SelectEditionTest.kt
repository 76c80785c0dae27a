/*
 * UI test for choosing a child edition, in the intake flow and in the edition switcher. It also
 * covers the switcher's widget factory. Log lines are captured from the listed logging service
 * before each test. `started` drains started activities until one of the given class. `waitUntil`
 * advances the main looper in 50 ms steps while waiting for background work. `rows` reads the
 * edition rows of a screen. The selection test is one ordered sequence, and each step starts from
 * the edition stored by the step before.
 */
package com.briterio.selectedition

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.WidgetFactory
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.view.IntakeActivity
import com.briterio.selectedition.view.ChildEditionView
import com.briterio.selectedition.view.SelectEditionIntakeActivity
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

class SelectEditionTest : AppTestCase() {

    /**
     * A list that tolerates concurrent writes, since the logger may be called from threads other
     * than the test's.
     */
    private val logs = CopyOnWriteArrayList<String>()
    private val editions get() = DataProviders.from(app).get(EditionDataProvider::class.java)

    /**
     * Adds a logger to the `ListLoggingService` that collects every message into `logs`, so the
     * tracking assertions can search them.
     */
    @Before
    fun captureLogs() = (ServiceProvider.get(LoggingService::class.java) as ListLoggingService)
        .add(object : LoggingService { override fun log(message: String) { logs += message } })

    private fun child(id: String, alias: String, priority: Int, default: Boolean = false) =
        """{"route_identifier":"$id","edition_alias":"$alias","priority":$priority,"is_default_child":$default}"""

    /**
     * If no started activity of that class is queued, the sequence ends at null and `first`
     * throws.
     */
    private fun started(activity: Class<out Activity>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == activity.name }

    private fun waitUntil(condition: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) as ChildEditionView } }

    @Test
    fun selectsEditionInIntakeAndSwitcher() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intake activity is built from the intent that starting `MainActivity` queued.
        val intake = Robolectric.buildActivity(IntakeActivity::class.java, started(IntakeActivity::class.java)).setup().get()
        val pager = intake.findViewById<ViewPager>(R.id.intake_pager)

        // No edition: after a sync the error shows; done (off, nothing chosen) does nothing.
        editions.sync()
        // No edition is served yet, so after the sync the intake shows its error text.
        waitUntil { intake.findViewById<View>(R.id.txtError).visibility == View.VISIBLE }
        val done = intake.findViewById<View>(R.id.btnSelectEdition)
        assertFalse(done.isEnabled)
        done.performClick()
        // With nothing chosen, the disabled done button does not move the pager off its first
        // page.
        assertEquals(0, pager.currentItem)

        // Children by priority, the default child chosen; another pick is stored, tracked, in the analytics environment.
        serve("/api/festival/festival2023", """{"route_identifier":"festival2023","children":[${child("w1", "Weekend 1", 2, true)},
            ${child("w2", "Weekend 2", 1)},${child("roskilde2022volunteers", "Crew", 3)}]}""")
        // The app's sync stores the edition, then its check for a selection picks the default child.
        app.refresh(true)
        // Polls for up to 500 × 20 ms = 10 s until w1 is stored, sleeping only while it is not.
        repeat(500) { if (editions.edition?.route_identifier != "w1") Thread.sleep(20) }
        waitUntil { rows(intake).size == 3 }
        // Rows are sorted by ascending priority: w2 (1), w1 (2), then the volunteers' edition (3).
        assertEquals(listOf("Weekend 2", "Weekend 1", "Crew"), rows(intake).map { it.findViewById<TextView>(R.id.txtName).text.toString() })
        // The default child w1 is the one marked selected.
        assertEquals(listOf(false, true, false), rows(intake).map { it.isSelected })
        rows(intake)[0].performClick()
        done.performClick()
        waitUntil { pager.currentItem == 1 }
        assertEquals("w2", editions.edition?.route_identifier)
        assertEquals("w2", Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier)
        // The logged `edition_select` event names both the new and the previous route identifier.
        assertTrue(logs.any { "] edition_select {" in it && "selected_edition_route_identifier=w2" in it && "previous_edition_route_identifier=w1" in it })

        // The switcher: the earlier choice, not the default, selected; the volunteers' edition needs a signed-in volunteer.
        app.open(main, Uri.parse("briterio://editionswitcher"))
        val switcher = Robolectric.buildActivity(SelectEditionIntakeActivity::class.java, started(SelectEditionIntakeActivity::class.java)).setup().get()
        waitUntil { rows(switcher).size == 3 }
        // The switcher marks the stored w2 as selected, not the default w1.
        assertEquals(listOf(true, false, false), rows(switcher).map { it.isSelected })
        val switcherDone = switcher.findViewById<View>(R.id.btnSelectEdition)
        // The third row is the volunteers' edition. Choosing it shows a dialog and leaves w2
        // stored.
        rows(switcher)[2].performClick()
        switcherDone.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("w2", editions.edition?.route_identifier)
        ShadowDialog.getLatestDialog().dismiss()

        // Keeping the earlier choice: not tracked again, refreshed, home.
        val editionRequests = { requests.count { it.requestUrl!!.encodedPath == "/api/festival/festival2023" } }
        val before = editionRequests()
        logs.clear()
        rows(switcher)[0].performClick()
        switcherDone.performClick()
        assertEquals("w2", editions.edition?.route_identifier)
        // Choosing the edition that is already stored logs no new `edition_select` event.
        assertTrue(logs.none { "] edition_select {" in it })
        assertTrue(switcher.isFinishing)
        started(MainActivity::class.java)
        // Keeping the choice closes the switcher, starts `MainActivity`, and triggers a new
        // edition fetch.
        waitUntil { editionRequests() > before }
    }

    @Test
    fun toggleWidgetOpensSwitcher() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The widget factory is looked up as a feature of the `com.briterio.selectedition` module.
        val factory = app.getModuleFeature("com.briterio.selectedition", WidgetFactory::class.java)!!
        // An unknown widget type builds nothing.
        assertNull(factory.build(main, "other", null, null))
        // The "featuretoggle" widget opens the switcher when clicked, and `started` fails if it
        // does not.
        factory.build(main, "featuretoggle", FrameLayout(main), null)!!.performClick()
        started(SelectEditionIntakeActivity::class.java)
    }
}
